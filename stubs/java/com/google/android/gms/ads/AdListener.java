/* Stand-in for Google Play services' AdListener: told when a full-screen ad is closed. */
package com.google.android.gms.ads;

public class AdListener {
	public void onAdClosed() {
	}
}
