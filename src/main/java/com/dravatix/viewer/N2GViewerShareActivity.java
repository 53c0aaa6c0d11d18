/*
 * Activity that shows the image named by the file extra and fills an editable box from the title
 * extra. Send posts the text and the image through TwitterHandler when the type is
 * SnsHandler.TWITTER, and through FacebookHandler otherwise. It finishes on completion, or after a
 * failure toast. Any other click finishes it at once.
 */
package com.dravatix.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravatix.sns.FacebookHandler;
import com.dravatix.sns.SnsHandler;
import com.dravatix.sns.TwitterHandler;

import java.io.File;

/**
 * 공유 편집 화면: 이미지와 글을 보여주고 페이스북(type 0) 또는 트위터(type 1)에 올린다.
 * Extras: type, file (image path), page, title (text to post), message (issue name).
 */
public class N2GViewerShareActivity extends Activity implements View.OnClickListener {
	private static final int TWITTER_MAX_LENGTH = 140;

	private int type;
	private String file;
	private EditText etContent;
	private TextView tvSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewer_res_layout_share_editor);

		Intent i = getIntent();
		// A missing type falls back to Facebook, and any value other than Twitter takes the
		// Facebook path on send.
		type = i.getIntExtra("type", SnsHandler.FACEBOOK);
		file = i.getStringExtra("file");

		Utils.setImageByPath((ImageView) findViewById(R.id.iv_thumb), file);
		etContent = (EditText) findViewById(R.id.et_content);
		tvSize = (TextView) findViewById(R.id.tv_size);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		// Only Twitter limits the text; the counter shows the characters left.
		if (type == SnsHandler.TWITTER) {
			etContent.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				public void afterTextChanged(Editable s) {
					// The counter is not capped: 150 characters show -10.
					tvSize.setText(String.valueOf(TWITTER_MAX_LENGTH - s.length()));
				}
			});
		} else {
			tvSize.setVisibility(View.GONE);
		}
		String title = i.getStringExtra("title");
		// The watcher is added before this call, so for Twitter the counter is already filled in
		// for the starting text; a missing title gives an empty box.
		etContent.setText(title == null ? "" : title.trim());
	}

	@Override
	public void onClick(View v) {
		// Any click other than send, such as cancel, only closes the screen.
		if (v.getId() != R.id.btn_send) {
			finish();
			return;
		}
		// Disabled so that a second tap cannot post again while a post is running.
		v.setEnabled(false);
		String text = etContent.getText().toString();
		SnsHandler.OnSnsListener listener = new SnsHandler.OnSnsListener() {
			public void onComplete() {
				finish();
			}

			public void onError() {
				Toast.makeText(N2GViewerShareActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
				finish();
			}
		};
		if (type == SnsHandler.TWITTER) {
			TwitterHandler.getInstance(this).postTwitter(text, file, listener);
		} else {
			// A missing file extra is passed on as a null File.
			FacebookHandler.getInstance(this).postFacebook(text, file == null ? null : new File(file), listener);
		}
	}
}
