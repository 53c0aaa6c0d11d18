/*
 * Opens the ad's landing URL in LGUDMPActivity's web screen, passing the whole adContent as the
 * parcelable "item" extra.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import kr.co.lanleno.dmpcontrol.LGUDMPActivity;
import kr.co.lanleno.dmpcontrol.main.adContent;

/**
 * 광고의 랜딩 페이지(url)를 LGUDMPActivity 의 웹 화면으로 연다.
 */
public class toWeb extends action {

	public toWeb(adContent content) {
		super(content);
	}

	@Override
	public void doAction(View v) {
		// Without a view, content or url, it returns silently.
		if (v == null || mContent == null || TextUtils.isEmpty(mContent.get("url"))) {
			return;
		}
		Intent intent = new Intent(v.getContext(), LGUDMPActivity.class);
		intent.putExtra(LGUDMPActivity.LANDING_TYPE, LGUDMPActivity.LANDING_TYPES.WEB);
		intent.putExtra("item", mContent);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(v.getContext() instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		v.getContext().startActivity(intent);
	}
}
