package com.dravatix.sdk.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravatix.sdk.N2GData;
import com.dravatix.sdk.N2GUtils;

/**
 * Web page of a page: an address, or a file under the content's resources folder. With a
 * controller it shows zoom controls; BACK goes back in its history first.
 */
public class N2GWebView extends WebView implements IN2GWebView {

	/** When set (string pass_webview_horizontal_touch), horizontal drags turn the page instead. */
	public static boolean passHorizontalTouchEvent = false;

	private String mPath;
	private String url;
	private String index;
	private boolean isHidden;
	private boolean controller;
	private float firstX;
	private float firstY;

	public N2GWebView(Context context, String path) {
		super(context);
		mPath = path;
		setWebViewClient(new WebViewClient());
		// A plain WebViewClient keeps link loads inside this view instead of handing them to
		// another app.
		getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams p = getLayoutParams();
		// Only positive layout sizes replace the measured size. MATCH_PARENT and WRAP_CONTENT keep
		// what WebView measured.
		if (p != null && p.width > 0 && p.height > 0) {
			setMeasuredDimension(p.width, p.height);
		}
	}

	public void setUrl(String url) {
		// The url must not be null. An address with a scheme is kept as is; a bare name becomes a
		// file URL under mPath and PATH_RES.
		this.url = url.contains("://") ? url : "file://" + mPath + N2GData.PATH_RES + url;
	}

	@Override
	public boolean hasController() {
		return controller;
	}

	@Override
	public void setController(boolean controller) {
		this.controller = controller;
		getSettings().setBuiltInZoomControls(controller);
	}

	@Override
	public void startOperation() {
		// onResume comes first, so a page paused by stopOperation runs again. The address loads
		// only while nothing has loaded yet, so a restart keeps the current page and its history.
		onResume();
		if (url != null && getUrl() == null) {
			loadUrl(url);
		}
	}

	@Override
	public void stopOperation() {
		stopLoading();
		// Loading stops before the pause. The page itself stays, so startOperation resumes it
		// without reloading.
		onPause();
	}

	/** Pauses the page under a new window, keeping where it was. */
	public void onlyStopOperation() {
		onPause();
	}

	/** @return true when BACK went back in the page history */
	public boolean onInterceptBackPressed() {
		if (canGoBack()) {
			goBack();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			firstX = ev.getX();
			firstY = ev.getY();
			if (getParent() != null) {
				// By default the web page keeps the whole gesture. The parent gets it back only
				// through the horizontal check below.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (passHorizontalTouchEvent && ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - firstX) > Math.abs(ev.getY() - firstY) + 50) {
			passingTouchEventToParent(getParent());
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean isHidden() {
		return isHidden;
	}

	@Override
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
		if (isHidden) {
			setVisibility(INVISIBLE);
		}
	}

	@Override
	public String getIndex() {
		return index;
	}

	@Override
	public void setIndex(String index) {
		this.index = index;
	}

	@Override
	public void requestAllowInterceptTouchEvent() {
	}

	@Override
	public void passingTouchEventToParent(ViewParent parent) {
		N2GUtils.passingTouchEventToParent(parent);
	}
}
