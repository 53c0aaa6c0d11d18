/*
 * Screen that shows the current and newest app version names, a settings row that opens
 * InformationDetailActivity, a store image and a back button. onCreate gets an analytics tracker
 * from the application and sends one screen view, then sets the layout and calls initPhoneView to
 * fill it. onStart and onStop report the activity's visibility to GoogleAnalytics. Clicks take two
 * routes: the settings and info rows go to phoneClickListener, and the store image and back button
 * go to the activity's own onClick.
 */
package com.dravatix.library.windowmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalor.musicandtoys.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalrorel.lib.LogoActivity;
import com.dravatix.library.DEFINE;

public class InformationActivity extends Activity implements View.OnClickListener {
	private ImageButton cancelBT;
	private TextView my_app_version, my_newest_version;
	private ImageView goMarket;

	Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mTracker is an instance field, so it is null for every newly created instance, and one
		// screen view is sent each time the activity is created.
		if (mTracker == null) {
			// The cast needs the app's Application class to be DEFINE; with any other class this
			// throws ClassCastException.
			mTracker = ((DEFINE) getApplication())
					.getTracker(com.dravatix.library.DEFINE.TrackerName.APP_TRACKER);
			mTracker.setScreenName(this.getClass().getSimpleName());
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		}
		setContentView(R.layout.information_activity_phone);
		// Has to follow setContentView, because initPhoneView finds views in that layout.
		initPhoneView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(InformationActivity.this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(InformationActivity.this).reportActivityStop(this);
	}
	
	private void initPhoneView() {
		DEFINE.initTitleLayout(getWindow(), DEFINE.MODE_INFOMATION);
		DEFINE.readSettingValue();

		cancelBT = (ImageButton) findViewById(R.id.btn_first_left);
		cancelBT.setOnClickListener(this);

		findViewById(R.id.relative_setting).setOnClickListener(
				phoneClickListener);
		findViewById(R.id.relative_info).setOnClickListener(phoneClickListener);

		/** 정보사용 안함 */
		findViewById(R.id.relative_info).setVisibility(View.GONE);

		// 현재 버전
		my_app_version = (TextView) findViewById(R.id.tv_current_version);
		my_app_version.setTypeface(DEFINE.nanum_face);
		my_app_version.setText(getString(R.string.current_version) + " "
				+ DEFINE.DEF_APP_VERSION_NAME);

		// 최신 버전
		my_newest_version = (TextView) findViewById(R.id.tv_newest_version);
		my_newest_version.setTypeface(DEFINE.nanum_face);
		my_newest_version.setText(getString(R.string.newest_version) + " "
				+ DEFINE.DEF_NEWEST_APP_VERSION_NAME);

		// 설명
		((TextView) findViewById(R.id.tv_version_desc))
				.setTypeface(DEFINE.nanum_face);


		/** 마켓 연결 이미지 셋팅 */
		goMarket = (ImageView) findViewById(R.id.iv_market);
		// Only the Play Store and no-market types change the image. Other market types keep
		// whatever image the layout gives iv_market.
		if (DEFINE.DEF_MARKET_TYPE == DEFINE.MARKET_TYPE_PLAY_STORE
				|| DEFINE.DEF_MARKET_TYPE == DEFINE.MARKET_TYPE_NONE) {
			goMarket.setImageResource(R.drawable.infosetting_btn_android_playstore);
		} 
		goMarket.setOnClickListener(this);
	}

	/**
	 * As a field initializer, this is assigned when the instance is built, before onCreate, so it
	 * is not null when initPhoneView registers it.
	 */
	private View.OnClickListener phoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(InformationActivity.this, InformationDetailActivity.class);
			// The "mode" extra tells the detail screen what to show. A view id outside these cases
			// still starts the activity, just without a mode extra.
			switch (v.getId()) {
			case R.id.relative_setting:
				intent.putExtra("mode", "setting");
				break;
			case R.id.relative_info:
				intent.putExtra("mode", "info");
				break;
			}
			startActivity(intent);
		}
	};
	
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_market:
			LogoActivity.goToStore(this, null);
			break;
		case R.id.btn_first_left:
			finish();
			// Called after finish so the closing runs the down animation, with no enter animation
			// (0) for the screen underneath.
			overridePendingTransition(0, R.anim.down);
			break;
		}
	}
}
