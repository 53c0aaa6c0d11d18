/*
 * Implements the billing contract on top of an IabHelper, reporting each purchase, subscription,
 * restore or setup outcome through the caller's OnPurchaseListener as onSucceed or onFailed. Owned
 * product ids are cached in arrSKUs, and all ownership checks read only that list. Successful
 * purchases and subscriptions add their SKU to it, and a successful restore replaces its contents.
 * Prices come from the Inventory saved by restorePurchase, so they show as "?" until a restore has
 * succeeded. The host Activity's results are passed to mHelper through handleActivityResult.
 */
package com.dravatix.billing.playstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dravatix.billing.IN2GBilling;
import com.dravatix.billing.N2GBillingHandler;
import com.dravatix.billing.SubsSKU;
import com.dravatix.viewer.IIssue;
import com.dravatix.viewer.IMedia;
import com.dravatix.viewer.ISubsSKU;

import java.util.ArrayList;

/**
 * PlayStore billing
 *
 */

public class PlayStoreIAB implements IN2GBilling {
	private static final String TAG = "N2GBilling";
	/**
	 * Request code given to both launch flows; results carrying it are relayed to mHelper by
	 * handleActivityResult.
	 */
	private static final int REQ_PURCHASE = 5118370;
	private IabHelper mHelper;
	/**
	 * Product ids this instance treats as owned; appends are not de-duplicated, which
	 * contains-based checks tolerate.
	 */
	private ArrayList<String> arrSKUs;
	/**
	 * Stays null until restorePurchase succeeds; getPriceString absorbs the resulting exception.
	 */
	private Inventory inventory;

	public PlayStoreIAB(Context context, String key) {
		mHelper = new IabHelper(context, key);
		mHelper.enableDebugLogging(true);
		arrSKUs = new ArrayList<String>();
	}

	@Override
	public void initialize(final N2GBillingHandler.OnPurchaseListener listener) {
		try {
			// The result arrives later through this callback, so the listener fires asynchronously
			// on the normal path.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if(result.isSuccess()) {
						Log.d(TAG, "initialize - onSucceed");
						listener.onSucceed();
					}
					else {
						Log.w(TAG, "initialize - onFailed " + result.getMessage());
						listener.onFailed();
					}
				}
			});
		} catch (IllegalStateException e) {
			// An IllegalStateException from mHelper is reported as a failure right away, so the
			// listener is still called exactly once.
			e.printStackTrace();
			listener.onFailed();
		}
	}

	@Override
	public void requestPurchase(final Activity activity,
								String productId, final N2GBillingHandler.OnPurchaseListener listener) {


		try {
			mHelper.launchPurchaseFlow(activity, productId, REQ_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult result, Purchase info) {
					if (result.isFailure()) {
						Log.d(TAG, "requestPurchase - failed : " + result);
						// Marks mHelper's async operation as ended before reporting failure.
						mHelper.flagEndAsync();
						listener.onFailed();
					}
					else {
						// Recording the SKU here lets isPurchased return true without waiting for
						// a restore.
						arrSKUs.add(info.getSku());
						Log.d(TAG, "requestPurchase - succeed : " + info);
						Log.d(TAG, "requestPurchase - info.getSKu() : " + info.getSku());

						listener.onSucceed();
					}
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
			listener.onFailed();
		}
	}

	@Override
	public void requestIssuePurchase(Activity activity, IIssue issue,
									 N2GBillingHandler.OnPurchaseListener listener) {
		
		String productId;
		// TextUtils.isEmpty is true for null or "", so an issue with no product id and issue id 42
		// is sold as "p42"; isIssuePurchased and getIssuePrice derive the id the same way and must
		// stay in step.
		if (TextUtils.isEmpty(issue.getProductId())) {
			productId = "p" + issue.getIssueId();
		} else {
			productId = issue.getProductId();
		}
		
		requestPurchase(activity, productId, listener);
	}

	@Override
	public void requestSubscription(final Activity activity,
									String productId, final N2GBillingHandler.OnPurchaseListener listener) {
		try {
			mHelper.launchSubscriptionPurchaseFlow(activity, productId, REQ_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult result, Purchase info) {
					if (result.isFailure()) {
						Log.w(TAG, "requestSubscription - failed : " + result);
						listener.onFailed();
					}
					else {
						// Subscriptions share the purchase list, so hasSubscription and
						// isPurchased consult the same data.
						arrSKUs.add(info.getSku());
						Log.d(TAG, "requestSubscription - succeed : " + info);
						listener.onSucceed();
					}
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
			listener.onFailed();
		}
	}
	
	@Override
	public void requestMediaSubscription(Activity activity, ISubsSKU subsSKU, N2GBillingHandler.OnPurchaseListener listener) {
		requestSubscription(activity, subsSKU.getProductId(), listener);
	}

	@Override
	public void restorePurchase(ArrayList<String> arrProductIds, final N2GBillingHandler.OnPurchaseListener listener) {
		try {
			// The true flag asks for details of arrProductIds as well, which is what fills the
			// prices read by getPriceString.
			mHelper.queryInventoryAsync(true, arrProductIds , new IabHelper.QueryInventoryFinishedListener() {
				
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					if(!result.isFailure()) {
						inventory = inv;
						// Clearing first makes the restore authoritative: SKUs added by earlier
						// purchases are kept only if the inventory also reports them.
						arrSKUs.clear();
						for (String sku : inv.getAllOwnedSkus()) {
							arrSKUs.add(sku);
						}
						Log.d(TAG, "restorePurchase - succeed.");
						listener.onSucceed();
					}
					else {
						Log.w(TAG, "restorePurchase - failed : " + result);
						listener.onFailed();
					}
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
			listener.onFailed();
		}
	}

	@Override
	public boolean isPurchased(String productId) {
		// Exact, case-sensitive string match against the cached list.
		return arrSKUs.contains(productId);
	}

	@Override
	public boolean isIssuePurchased(IIssue issue) {
		String productId;
		if (TextUtils.isEmpty(issue.getProductId())) {
			productId = "p" + issue.getIssueId();
		} else {
			productId = issue.getProductId();

		}
		return isPurchased(productId);
	}

	@Override
	public boolean hasSubscription(String productId) {
		return arrSKUs.contains(productId);
	}
	
	@Override
	public boolean hasMediaSubscription(IMedia media) {
		boolean result = false;
		// Stops at the first owned SKU; a media with no SKUs yields false.
		for (ISubsSKU subsSKU : media.getSubsSKUs()) {
			if (hasSubscription(subsSKU.getProductId())) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void showSubscriptionDialog(final Activity activity, String title,
									   final ArrayList<SubsSKU> arrSubsSKUs, final N2GBillingHandler.OnPurchaseListener listener) {
		final int subsSize = arrSubsSKUs.size();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);
			
		// Two extra slots follow the SKU titles: with 2 SKUs, indices 0 and 1 subscribe, 2 opens
		// the store and 3 is cancel.
		CharSequence[] items = new CharSequence[subsSize + 2];
		
		for (int i=0; i<arrSubsSKUs.size(); i++) {
			SubsSKU subs = arrSubsSKUs.get(i);
			items[i] = subs.title;
		}
		
		items[subsSize] = "Play store";
		items[subsSize + 1] = activity.getString(android.R.string.cancel);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Branches follow that layout; any index past subsSize is the cancel item.
				if (which < subsSize) {
					requestSubscription(activity, arrSubsSKUs.get(which).productId, listener);
				} else if (which == subsSize) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The market: URI with this app's package name opens its store listing.
					intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
					activity.startActivity(intent);
				} else {
					dialog.dismiss();
				}
			}
		});
		
		builder.show();
	}
	
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getPriceString(String productId) {
		String price;
		
		try {
			// Any exception, including the null inventory before a restore, makes the price "?".
			SkuDetails skuDetail = inventory.getSkuDetails(productId);
			price = skuDetail.getPrice();
		} catch (Exception e) {
			e.printStackTrace();
			price = "?";
		}
		
		return price;
	}

	@Override
	public String getIssuePrice(IIssue issue) {
		String productId;
		if (TextUtils.isEmpty(issue.getProductId())) {
			productId = "p" + issue.getIssueId();
		} else {
			productId = issue.getProductId();
		}
		return getPriceString(productId);
	}

	@Override
	public ArrayList<String> getSubscriptionPrice(IMedia media) {
		String price;
		ArrayList<String> arrPrice = new ArrayList<String>();
		
		// One entry per SKU in media order, so indices line up with media.getSubsSKUs().
		for (ISubsSKU sku : media.getSubsSKUs()) {
			price = getPriceString(sku.getProductId());
			arrPrice.add(price);
		}
		
		return arrPrice;
	}
}
