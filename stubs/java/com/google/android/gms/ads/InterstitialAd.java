/*
 * Stand-in for Google Play services' InterstitialAd. No ad service is reachable here, so no ad is
 * ever loaded: isLoaded() stays false, and show() only tells the listener the ad was closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/**
	 * Calls onAdClosed even though nothing was loaded, whereas the real one shows nothing before a
	 * load.
	 */
	public void show() {
		if (mAdListener != null) {
			mAdListener.onAdClosed();
		}
	}
}
