/*
 * Holds one ad as a RelativeLayout and picks how it is drawn. Content with any of urlWF, url3G or
 * url4G gets a video display, and anything else gets a web view. Both displays receive this
 * container and the load-result callback. removeBefore, UseSensor and setDpEvent forward to that
 * display, and do nothing when the container was built without an element. setDpEvent starts a
 * chain of delayed posts whose timing comes from the display's own return values.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import kr.co.lanleno.dmpcontrol.display.dispVideo;
import kr.co.lanleno.dmpcontrol.display.dispView;
import kr.co.lanleno.dmpcontrol.display.dispWebView;
import kr.co.lanleno.dmpcontrol.main.adInfo;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;

/**
 * 광고 한 건을 담는 영역. 광고 내용에 따라 동영상(dispVideo) 또는 웹뷰(dispWebView)로 출력한다.
 * 광고 없이 만들면 기본 광고 페이지를 담는다.
 */
public class LGUDMPAdContainer extends RelativeLayout {
	public static int DEFAULT_TEXT_COLOR = LGUDMPAdView.DEFAULT_TEXT_COLOR;
	public static int DEFAULT_BACKGROUND_COLOR = LGUDMPAdView.DEFAULT_BACKGROUND_COLOR;

	private LGUDMPAdElem mAdElem;
	private dispView mDispView;
	private int mTextColor = DEFAULT_TEXT_COLOR;

	public LGUDMPAdContainer(LGUDMPAdElem elem, Context context, AdWebViewResult result) throws Exception {
		super(context);
		mAdElem = elem;
		if (elem != null) {
			adInfo info = elem.getAdInfo();
			// Any one non-empty network URL is enough. For example, content with only url4G set
			// still gets a dispVideo.
			boolean video = !TextUtils.isEmpty(info.getContent().get("urlWF")) || !TextUtils.isEmpty(info.getContent().get("url3G"))
					|| !TextUtils.isEmpty(info.getContent().get("url4G"));
			// A display constructor throws when its init fails, so this constructor throws too and
			// no half-built container is returned.
			mDispView = video ? new dispVideo(this, info, result) : new dispWebView(this, info, result);
		}
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public LGUDMPAdElem getAdElem() {
		return mAdElem;
	}

	public dispView getDispView() {
		return mDispView;
	}

	public void removeBefore(LGUDMPAdView adView) {
		if (mDispView != null) {
			mDispView.removeBefore(adView);
		}
	}

	public boolean UseSensor(LGUDMPAdView adView) {
		return mDispView != null && mDispView.UseSensor(adView);
	}

	/** Runs the display's timed events (a full-screen ad closes after its dpTime). */
	public void setDpEvent() {
		if (mDispView != null) {
			// Action 0 asks the display for its first delay in ms. A result of 0 or less schedules
			// nothing.
			scheduleDpEvent(mDispView.handleMessage(0));
		}
	}

	private void scheduleDpEvent(int delay) {
		if (delay > 0) {
			postDelayed(new Runnable() {
				public void run() {
					// Each run sends DP_EVENT and reschedules with the delay it returns, so the
					// chain stops once the display answers 0. mDispView is non-null here because
					// scheduling only starts after setDpEvent's check.
					scheduleDpEvent(mDispView.handleMessage(dispView.DP_EVENT));
				}
			}, delay);
		}
	}
}
