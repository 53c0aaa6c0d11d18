/* Stand-in for the Google Play billing helper's Purchase; the billing stand-in never makes one. */
package com.dravatix.billing.playstore;

public class Purchase {
	private String mSku;

	/**
	 * Always null here, because nothing sets mSku, unlike the real Purchase, which reads it from
	 * the purchase data.
	 */
	public String getSku() {
		return mSku;
	}

	public String toString() {
		return "PurchaseInfo: " + mSku;
	}
}
