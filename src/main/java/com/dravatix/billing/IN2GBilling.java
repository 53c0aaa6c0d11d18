package com.dravatix.billing;

import android.app.Activity;
import android.content.Intent;

import com.dravatix.billing.N2GBillingHandler.OnPurchaseListener;
import com.dravatix.viewer.IIssue;
import com.dravatix.viewer.IMedia;
import com.dravatix.viewer.ISubsSKU;

import java.util.ArrayList;

/**
 * 인앱 결제 처리를 위한 인터페이스 정의
 * 
 */
public interface IN2GBilling {
	
	/**
	 * initialize in-app-billing
	 * @param listener
	 */
	public void initialize(OnPurchaseListener listener);
	
	/**
	 * 한번 결제 요청
	 * @param activity
	 * @param productId for issue/item/etc...
	 * @param listener
	 */
	public void requestPurchase(Activity activity, String productId,
			OnPurchaseListener listener);
	
	/**
	 * 호수 구매 요청
	 * @param activity
	 * @param issue
	 * @param listener
	 */
	public void requestIssuePurchase(Activity activity, IIssue issue,
			OnPurchaseListener listener);
	
	/**
	 * 자동 결제 요청
	 * @param activity
	 * @param productId for Subscription
	 * @param listener
	 */
	public void requestSubscription(Activity activity, String productId,
			OnPurchaseListener listener);
	
	/**
	 * 자동 결제 요청
	 * @param activity
	 * @param subsSKU
	 * @param listener
	 */
	public void requestMediaSubscription(Activity activity, ISubsSKU subsSKU,
			OnPurchaseListener listener);
	
	/**
	 * 구매(구독) 이내력이 존재하는 아이템들을 복구(기기 변경때 등등에..)
	 * @param arrProductIds
	 * @param listener
	 */
	public void restorePurchase(ArrayList<String> arrProductIds, OnPurchaseListener listener);
	
	/**
	 * 게시물의 구매 여부 확인
	 * @param productId issue/item/etc...
	 * @return if true, user can read issue/item/etc.. if not false
	 */
	public boolean isPurchased(String productId);
	
	/**
	 * 게시물의 구매 여부 확인
	 * @param issue
	 * @return if true, user can read issue if not false
	 */
	public boolean isIssuePurchased(IIssue issue);
	
	/**
	 * 정기구독 여부
	 * @param productId for Subscription
	 * @return if true, user can read currents' subscription if not false
	 */
	public boolean hasSubscription(String productId);
	
	/**
	 * 정기구독 여부
	 * @param media
	 * @return if true, user can read currents' subscription if not false
	 */
	public boolean hasMediaSubscription(IMedia media);
	
	/**
	 * 스토어 내의 아이템 가격정보 획득
	 * @param productId
	 * @return
	 */
	public String getPriceString(String productId);
	
	/**
	 * 호수 구매 가격
	 * @param issue
	 * @return price
	 */
	public String getIssuePrice(IIssue issue);
	
	/**
	 * 자동결제 가격
	 * @param media
	 * @return subscription prices
	 */
	public ArrayList<String> getSubscriptionPrice(IMedia media);
	
	/**
	 * 부모 액티비티 onActivityResult 에서 호출하는 callback method
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * 감성(Tstore)에서 자동 결제 옵션 선택을 위한 Dialog show
	 * @param activity
	 * @param strTitle
	 * @param arrSubsSKUs
	 * @param listener
	 */
	public void showSubscriptionDialog(Activity activity, String strTitle, ArrayList<SubsSKU> arrSubsSKUs, OnPurchaseListener listener);
	
}
