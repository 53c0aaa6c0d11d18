/*
 * Reports a web view's load outcome to its AdWebViewResult at most once. Whichever of
 * page-finished or error arrives first is passed on, and the reported flag drops every later
 * callback.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;

/**
 * 광고 웹뷰의 로딩 완료/실패를 한 번 알린다.
 */
public class dispWebViewClient extends WebViewClient {
	private LGUDMPAdContainer mAdContainer;
	private AdWebViewResult mResult;
	private boolean reported;

	public dispWebViewClient(LGUDMPAdContainer adContainer, AdWebViewResult result) {
		mAdContainer = adContainer;
		mResult = result;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// A page-finished that follows an error is ignored, so a failed load is never also
		// reported as complete.
		if (!reported && mResult != null) {
			reported = true;
			mResult.onComplete(mAdContainer, view);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (!reported && mResult != null) {
			reported = true;
			mResult.onError(mAdContainer, view, errorCode);
		}
	}
}
