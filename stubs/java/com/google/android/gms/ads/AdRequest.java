/* Stand-in for Google Play services' AdRequest and its Builder: an ad request with no options. */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
