/*
 * Chooses one store-specific billing implementation from the app's string resources and keeps it
 * in a static field shared by every handler object. The constructor builds that implementation
 * once, and later constructions leave it untouched until instanceSetFree clears it. Every
 * interface method here just forwards to the shared implementation. Request, restore, initialize
 * and activity-result calls also log the method name. Callers holding either the handler or the
 * object from getInstance therefore reach the same state.
 */
package com.dravatix.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dravatix.billing.playstore.PlayStoreIAB;
import com.dravatix.billing.tstore.TStoreIAB;
import com.dravatix.viewer.IIssue;
import com.dravatix.viewer.IMedia;
import com.dravatix.viewer.ISubsSKU;

import java.util.ArrayList;

/**
 * 인앱 결제 처리 핸들러<br />
 * 스토어별 구분<br />
 * 자동구독 , 호단위 구매, 단권 구매등의 처리<br />
 * 세부 처리는 구현체로 위임<br />
 * 
 */
public class N2GBillingHandler implements IN2GBilling {

	public static final int REQUEST_CODE = 5118370;
	public static final String PLAY_STORE = "googleplay";
	public static final String T_STORE = "tstore";
	public static final String UPLUS_STORE = "uplusstore";
	public static final String OLLEH_MARKET = "ollehmarket";
	
	/**
	 * 감성결제 구독 주기
	 * 
	 */
	public enum Subscription {
		MONTHLY,
		ANNUAL;
		/**
		 * Maps an ordinal back to a constant, and any out-of-range index falls back to MONTHLY, so
		 * 1 gives ANNUAL while 2 or -1 give MONTHLY.
		 */
		public static Subscription valueOf(int value) {
            Subscription[] values = values();
            return value >= 0 && value < values.length ? values[value] : MONTHLY;
        }
    }
	
	/**
	 * in-app-billing 처리에 대한 callback 인터페이스
	 * 
	 */
	public interface OnPurchaseListener {
		/**
		 * Succeed in-app-billing , purchased, restored<br />
		 * usually download files
		 */
		public void onSucceed();
		public void onFailed();
	}
	
	/**
	 * Shared by all handler objects and returned by getInstance. It holds the store implementation
	 * itself, not a handler, so calls made on it do not pass back through this class.
	 */
	private static IN2GBilling instance = null;
	
	public static IN2GBilling getInstance() {
		return instance;
	}
	
	/**
	 * Only drops the reference; the next constructor call then reads the resources again and
	 * builds a fresh implementation.
	 */
	public static void instanceSetFree() {
		Log.d("N2GBilling", "billing handler instance set free!");
		instance = null;
	}
	
	/**
	 * 구글 플레이 스토어와 감성의 in-app-billing 구현체를 생성함<br />
	 * Create N2gBillings object, instanceof by android market. 
	 * @param context
	 */
	public N2GBillingHandler(Context context) {
		// A second handler built while an implementation exists reuses it, even if the resources
		// would now select a different store.
		if(instance == null) {
			// getIdentifier returns 0 when no string named DEF_MARKET_TYPE exists, which yields an
			// empty market type and sends control to the final Play Store branch.
			int resMarketId = context.getResources().getIdentifier("DEF_MARKET_TYPE", "string",  context.getPackageName());
			String marketType = (resMarketId > 0 ? context.getString(resMarketId) : "");			

			if(marketType.equals(N2GBillingHandler.T_STORE)) {
				
				int resAppId = context.getResources().getIdentifier("DEF_TSTORE_AID", "string",  context.getPackageName());
				String appId = (resAppId > 0 ? context.getString(resAppId) : "");
				
				// Built even when the app ID is empty; the toast below only warns and does not
				// stop creation.
				instance = new TStoreIAB(context, appId);
				Log.d("N2GBilling", "T store billing handler instance created!");
				
				if(TextUtils.isEmpty(appId)) {
					Toast.makeText(context, "DEF_TSTORE_AID is null", Toast.LENGTH_SHORT).show();
				}
				
			} else if(marketType.equals(N2GBillingHandler.UPLUS_STORE)) {
				
			} else if(marketType.equals(N2GBillingHandler.OLLEH_MARKET)) {
				
			} else {
				
				// Reached for an empty market type or any value other than the three named stores,
				// so Google Play is the default.
				int resBase64Id = context.getResources().getIdentifier("DEF_BILLING_KEY", "string",  context.getPackageName());
				String base64PublicKey = (resBase64Id > 0 ? context.getString(resBase64Id) : "");
				
				instance = new PlayStoreIAB(context, base64PublicKey);
				Log.d("N2GBilling", "Goole Play billing handler instance created!");
				
				if(TextUtils.isEmpty(base64PublicKey)) {
					Toast.makeText(context, "DEF_BILLING_KEY is null", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}

	@Override
	public void initialize(OnPurchaseListener listener) {
		Log.d("N2GBilling", "initialize()");
		// This and every other forwarding call need the shared implementation to be set by a
		// constructor since the last instanceSetFree.
		instance.initialize(listener);
	}

	@Override
	public void requestPurchase(Activity activity, String productId,
			OnPurchaseListener listener) {
		Log.d("N2GBilling", "requestPurchase()");
		instance.requestPurchase(activity, productId, listener);
	}
	
	@Override
	public void requestIssuePurchase(Activity activity, IIssue issue, OnPurchaseListener listener) {
		Log.d("N2GBilling", "requestIssuePurchase()");
		instance.requestIssuePurchase(activity, issue, listener);
	}
	
	@Override
	public void requestSubscription(Activity activity, String productId,
			OnPurchaseListener listener) {
		Log.d("N2GBilling", "requestSubscription()");
		instance.requestSubscription(activity, productId, listener);
	}
	
	@Override
	public void requestMediaSubscription(Activity activity, ISubsSKU subsSKU, 
			OnPurchaseListener listener) {
		Log.d("N2GBilling", "requestMediaSubscription()");
		instance.requestMediaSubscription(activity, subsSKU, listener);
	}
	
	@Override
	public void restorePurchase(ArrayList<String> arrProductIds, OnPurchaseListener listener) {
		Log.d("N2GBilling", "restorePurchase()");
		instance.restorePurchase(arrProductIds, listener);
	}
	
	@Override
	public boolean isPurchased(String productId) {
		return instance.isPurchased(productId);
	}

	@Override
	public boolean isIssuePurchased(IIssue issue) {
		return instance.isIssuePurchased(issue);
	}
	
	@Override
	public boolean hasSubscription(String productId) {
		return instance.hasSubscription(productId);
	}
	
	@Override
	public boolean hasMediaSubscription(IMedia media) {
		return instance.hasMediaSubscription(media);
	}
	
	@Override
	public String getPriceString(String productId) {
		return instance.getPriceString(productId);
	}
	
	@Override
	public String getIssuePrice(IIssue issue) {
		return instance.getIssuePrice(issue);
	}
	
	@Override
	public ArrayList<String> getSubscriptionPrice(IMedia media) {
		return instance.getSubscriptionPrice(media);
	}
	
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("N2GBilling", "handleActivityResult()");
		// Meant to be called from the parent activity's onActivityResult; the request code is
		// passed on unchanged and is not checked here.
		instance.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void showSubscriptionDialog(Activity activity, String strTitle, ArrayList<SubsSKU> arrSubsSKUs, OnPurchaseListener listener) {
		instance.showSubscriptionDialog(activity, strTitle, arrSubsSKUs, listener);
	}
	
}
