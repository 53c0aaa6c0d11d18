/*
 * Callback for an ad web view's load. dispWebViewClient calls at most one of these per client.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.webkit.WebView;

import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;

/**
 * 광고 웹뷰의 로딩 결과.
 */
public interface AdWebViewResult {
	public void onComplete(LGUDMPAdContainer adContainer, WebView webview);
	public void onError(LGUDMPAdContainer adContainer, WebView webview, int errorCode);
}
