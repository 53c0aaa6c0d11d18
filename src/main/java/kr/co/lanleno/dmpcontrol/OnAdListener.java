/*
 * Callbacks an ad view sends its host: status codes, failed or received ads, a new ad, charge info
 * and closing.
 */
package kr.co.lanleno.dmpcontrol;

/**
 * LGUDMPAdView 의 광고 수신/표시/종료 알림.
 */
public interface OnAdListener {
	public void onAdStatus(int status);
	public void onFailedToReceiveAd(LGUDMPAdView adView);
	public void onNewAd(LGUDMPAdView adView, boolean bFirst);
	public void onReceiveAd(LGUDMPAdView adView);
	public void onChargeInfo(LGUDMPAdView adView, boolean isFree);
	public void onCloseAd(LGUDMPAdView adView);
}
