/*
 * Stand-in for Google Play services' AdMob banner (com.google.android.gms.ads.AdView), which no
 * registry serves here and whose ad service cannot be reached: an empty frame that serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
		removeAllViews();
	}
}
