/*
 * Shows an ad in a WebView, loading either an image wrapped in generated HTML or a page URL, with
 * a thumbnail taking precedence over the banner. Layout depends on dpType: "F" fills the container
 * and reads a display time, while other types use a 50 dp strip. Pages may call initSensor through
 * the LGUPlusSDK JavaScript bridge to turn on sensor use. handleMessage turns display events into
 * delays and asks the handler in mHandler to close the ad once no action is running.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import kr.co.lanleno.dmpcontrol.AdStateManage;
import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.main.adInfo;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;
import kr.co.lanleno.dmpcontrol.util.Utils;

public class dispWebView extends dispView {
	private static final String TAG = "dispWebView";

	/**
	 * Set true only when the page calls initSensor through the JavaScript bridge.
	 */
	private boolean isSensor;
	/**
	 * Display time in seconds for "F" ads; stays 0 for other types.
	 */
	private int dpTime;

	public dispWebView(LGUDMPAdContainer adContainer, adInfo info, AdWebViewResult _adViewResult) throws Exception {
		super(adContainer, info, _adViewResult);
	}

	@Override
	protected boolean init(LGUDMPAdContainer adContainer, adInfo info, AdWebViewResult _adViewResult)
	{
		String htmlUrl = info.getContent().get("banner");
		String sDpType = info.getContent().get("dpType");
		
		dpTime = 0;
		isSensor = false;
		String sThumbnail = info.getContent().get("thumbnail");
		
		if (!TextUtils.isEmpty(sThumbnail))
		{
			// A non-empty thumbnail replaces the banner URL and also forces full-container layout
			// below.
			htmlUrl = sThumbnail;
		}

		if (!TextUtils.isEmpty(htmlUrl))
		{
			WebView webview = new WebView(adContainer.getContext());
			// The view takes no focus or clicks of its own.
			webview.setFocusable(false);
			webview.setClickable(false);
			webview.setLongClickable(false);
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.getSettings().setLoadsImagesAutomatically(true);
			webview.getSettings().setBlockNetworkImage(false);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setDomStorageEnabled(true);
			webview.getSettings().setDefaultTextEncodingName("euc-kr");
			// The bridge is exposed only where just its annotated methods reach the page (API 17+).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				webview.addJavascriptInterface(new AndroidFromJS(), "LGUPlusSDK");
			// Result discarded; for non-"F" types the call still sets the inherited width to the
			// screen width and height to 50 dp in pixels.
			getParam(adContainer.getContext(), sDpType);

			String img_Align = "width";
			RelativeLayout.LayoutParams params;
			
			if (!TextUtils.isEmpty(sThumbnail))
			{
				img_Align = "width";
				params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			else
			{
				params = getParam(adContainer.getContext(), sDpType);

				// Full-screen type: reads dpTime for handleMessage and makes the background
				// transparent.
				if (sDpType.equalsIgnoreCase("F"))
				{
					img_Align = "width";

					dpTime = info.getContent().getInt("dpTime");
					webview.setBackgroundColor(0);
				}
			}
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			adContainer.addView(webview, params);
			// Added hidden.
			webview.setVisibility(View.INVISIBLE);

			// Image URLs are wrapped in a centered HTML table with the image at 100% width; the
			// suffix check is case-sensitive, so ".Jpg" is loaded as a page.
			if (htmlUrl.endsWith(".jpg") || htmlUrl.endsWith(".JPG") || htmlUrl.endsWith(".png") || htmlUrl.endsWith(".PNG"))
			{
				// imageUrl
				String strData = ("<html><head>" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"
						+ "<meta name=\"viewport\" content=\"user-scalable=no\", " + "width=\"device-width\" />"
						+ "<style type=\"text/css\">body{margin:0;padding:0;}</style></head><body align=\"center\">"
						+ "<table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
						+ "<tr><td valign=\"middle\" align=\"center\"><img src=\"" + TextUtils.htmlEncode(htmlUrl) + "\" " + img_Align + "=\"100%\"/></td></tr></body></html>");
				webview.loadDataWithBaseURL(htmlUrl, strData, "text/html", "euc-kr", null);
			}
			else
			{
				webview.loadUrl(htmlUrl);
			}

			dispWebViewClient mWebViewClient = new dispWebViewClient(adContainer, _adViewResult);
			webview.setWebViewClient(mWebViewClient);

			return true;
		}
		else
		{
			// With no URL, records error code 2 for this slot and returns false.
			PhoneManager.Error(TAG, "WebViewLoad Error");
			String slotID = adContainer.getAdElem().getSlotID();
			AdStateManage.getInstance(slotID).setError(2);
			return false;
		}
	}
	
	/**
	 * "F" fills the parent; any other value uses wrap-content width and a 50 dp height, e.g. 100
	 * px at density 2.0.
	 */
	private RelativeLayout.LayoutParams getParam(Context context, String sDpType)
	{
		RelativeLayout.LayoutParams params;
		
		if (sDpType.equals("F"))
		{
			params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		else
		{
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			width = display.getWidth();
			height = Utils.PixelFromDP(context, 50.0F);
			params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, height);
		}
		return params;
	}

	/**
	 * Exposed to page script as LGUPlusSDK; only its annotated method is callable from the page.
	 */
	class AndroidFromJS
	{
		@JavascriptInterface
		public void initSensor()
		{
			isSensor = true;
		}
	}

	@Override
	public boolean UseSensor(LGUDMPAdView adView) {
		return isSensor;
	}

	/**
	 * Has nothing to set up after the view is added.
	 */
	@Override
	public void lateInit(LGUDMPAdView adView, LGUDMPAdContainer adContainer)
	{
	}

	/**
	 * Has nothing to tear down before removal.
	 */
	@Override
	public void removeBefore(LGUDMPAdView adView)
	{
	}

	@Override
	public int handleMessage(int action)
	{
		super.handleMessage(action);
		
		int delay = 0;
		
		if (action == 0)
		{
			// Delay for action 0 in milliseconds: e.g. dpTime 5 gives 5000; non-"F" ads give 0.
			delay = dpTime * 1000;
		}
		else if (action == DP_EVENT)
		{
			Handler h = mHandler.get();

			if (h != null)
			{
				// 액션 실행 중이면 1초 뒤 다시 확인
				if (isRunAction())
				{
					delay = 1000;
				}
				else
				{
					// No action is running, so it sends 102 to the handler in mHandler, the same
					// code dispVideo uses as CLOSE_ID.
					h.sendEmptyMessage(102);
				}
			}
		}
		// Delay in milliseconds; 0 when no wait is needed.
		return delay;
	}

}
