/* Stand-in for the Google Play billing helper's SkuDetails: a product's price text. */
package com.dravatix.billing.playstore;

public class SkuDetails {
	private String mPrice;

	/**
	 * Always null here, unlike the real SkuDetails, which reads the price from the store's answer.
	 */
	public String getPrice() {
		return mPrice;
	}
}
