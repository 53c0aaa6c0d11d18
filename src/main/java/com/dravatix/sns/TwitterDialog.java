/*
 * Full-screen dialog that runs Twitter's PIN-based OAuth sign-in with twitter4j. Showing it starts
 * login on a background thread, which gets a request token and sends its authorization URL to
 * loginHandler for the WebView to load. After every page load a script hands the innerHTML of the
 * element oauth_pin to the PINCODE bridge, which exchanges the PIN for an access token and stores
 * token, secret and screen name in PREFERENCES. loginHandler then sets the login flag and calls
 * onComplete, or removes the token and calls onError. The close cross and cancelling the progress
 * dialog also call onError.
 */
package com.dravatix.sns;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravatix.viewer.R;
import com.dravatix.viewer.Utils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * 
  * @ClassName: TwitterDialog
  * @Description: Used for twitter login
  *
 */
public class TwitterDialog extends Dialog {
	private String mUrl;
	private SnsHandler.OnSnsListener mListener;
	private ProgressDialog pDailog;
	private WebView webView;
	private RelativeLayout mContent;
	private ImageView mCrossImage;
	/**
	 * Set by the login thread and read by getPinCode; the exchange uses the request token and
	 * client from the same login run.
	 */
	private RequestToken requestToken;
	private Twitter mTwitter;
	
	public TwitterDialog(
			Context context, 
			SnsHandler.OnSnsListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mListener = listener;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown until the first page finishes loading; cancelling it reports onError to the
		// listener.
		pDailog = new ProgressDialog(getContext());
		pDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pDailog.setMessage("Loading...");
		pDailog.show();
	   
		pDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onError();
				}
			}
		});
		
		// Window features must be requested before content is added, so this precedes
		// addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new  RelativeLayout(getContext());
		mContent.setVisibility(View.GONE);
		initLayout();
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Started after initLayout because the URL message from the login thread calls setUrl,
		// which needs webView.
		login();
	}
	
	private void initLayout() {
		createCrossImage();
		// The frame is inset by half the cross width, so the cross, placed at the top-left of
		// mContent, overlaps the frame's corner: a 40-pixel drawable gives a 20-pixel margin.
		int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
		int margin = crossWidth / 2;
		
		RelativeLayout frame = new RelativeLayout(getContext());
		frame.setBackgroundColor(Color.BLACK);
		int boxBorder = Utils.convertDpToPixel(1, getContext());
		frame.setPadding(boxBorder, boxBorder, boxBorder, boxBorder);
		
		ViewGroup.MarginLayoutParams frameLayoutParams = 
			new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);
		
		frameLayoutParams.leftMargin = margin;
		frameLayoutParams.topMargin = margin;
		frameLayoutParams.rightMargin = margin;
		frameLayoutParams.bottomMargin = margin;
		frame.setLayoutParams(new RelativeLayout.LayoutParams(frameLayoutParams));
		
		RelativeLayout frameInside = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams insideParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, 
			ViewGroup.LayoutParams.FILL_PARENT);
		frameInside.setLayoutParams(insideParams);
		frameInside.setBackgroundColor(Color.WHITE);
		
		webView = new WebView(new ContextThemeWrapper(getContext(), R.style.Theme_Viewer));
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes the bridge as window.PINCODE, the name the script in onPageFinished calls.
		webView.addJavascriptInterface(new JavaScriptInterface(), "PINCODE");
		
		webView.setWebViewClient(new WebViewClient()	{
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.requestFocus(130);
				mContent.setVisibility(View.VISIBLE);
				
				if (pDailog != null && pDailog.isShowing()) {
					pDailog.dismiss();
				}
				
				// Runs on every page; where no oauth_pin element exists, getElementById returns
				// null and the script fails before calling getPinCode.
				view.loadUrl("javascript:window.PINCODE.getPinCode(document.getElementById('oauth_pin').innerHTML);");
                if (url != null) {
                    if (url.equals("http://mobile.twitter.com/")) {
                    }
                }
                
				mCrossImage.setVisibility(View.VISIBLE);
			}
			
		});
		
		frame.addView(frameInside);
		frameInside.addView(webView);
		mContent.addView(frame);
		mContent.addView(mCrossImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
	
	public class JavaScriptInterface {
		@JavascriptInterface
		public void getPinCode(String pin) {
			// pin is the element's HTML: for <code>1234567</code>, the first delete leaves
			// 1234567</code>, tagBack is 7, and the second delete leaves 1234567.
			if (pin.length() > 0) {
				int tagFront = pin.indexOf("<code>") + 6;
				
				StringBuilder sb = new StringBuilder(pin);
				sb = sb.delete(0, tagFront);

				String reminderStr = sb.toString();
				int tagBack = reminderStr.indexOf("</code>");
				// Without a closing tag the rest is kept, and the exchange below reports failure.
				if (tagBack >= 0)
					sb = sb.delete(tagBack, reminderStr.length());
				
				try {
					// Bridge methods are called on a WebView background thread, so this network
					// exchange does not block the UI, and outcomes go through loginHandler to the
					// dialog's thread.
					AccessToken accessToken = mTwitter.getOAuthAccessToken(requestToken, sb.toString());
					String token = accessToken.getToken();
					String tokenSecret = accessToken.getTokenSecret();
					
					if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
						SharedPreferences.Editor editor = getContext().getSharedPreferences(SnsHandler.PREFERENCES, Context.MODE_PRIVATE).edit();
						editor.putString("twitter_access_token", accessToken.getToken());
						editor.putString("twitter_access_token_secret", accessToken.getTokenSecret());
						editor.putString("TWITTER_SCREEN_NAME", mTwitter.getScreenName());
						editor.commit();
						
						// Tokens are saved here; the login flag is set only when loginHandler
						// handles SUCCEED.
						dismiss();
						loginHandler.obtainMessage(SnsHandler.SUCCEED).sendToTarget();
					}
					else {
						loginHandler.obtainMessage(SnsHandler.FAILED).sendToTarget();

					}
				} 
				catch (TwitterException e) {
					e.printStackTrace();
					loginHandler.obtainMessage(SnsHandler.FAILED).sendToTarget();
				}
			}
		}
	}
	
	private void createCrossImage() {
		mCrossImage = new ImageView(getContext());
		// Dismiss the dialog when user click on the 'x'
		mCrossImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (mListener != null) {
						mListener.onError();
					}
					
					TwitterDialog.this.dismiss();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Drawable crossDrawable = getContext().getResources().getDrawable(R.drawable.viewer_res_sns_close);
		mCrossImage.setImageDrawable(crossDrawable);
		// Hidden until the first page finishes, when onPageFinished shows it.
		mCrossImage.setVisibility(View.INVISIBLE);
    }
	
	/**
	 * Created on the thread that builds the dialog, so listener calls and WebView work happen
	 * there; code 10 carries the authorization URL from the login thread.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SnsHandler.SUCCEED:
				SharedPreferences.Editor edit = getContext().getSharedPreferences(SnsHandler.PREFERENCES, Context.MODE_PRIVATE).edit();
				edit.putBoolean(SnsHandler.TWITTER_LOGIN, true);
				edit.commit();
				
				if (mListener != null) {
					mListener.onComplete();
				}
				
				break;
				
			case SnsHandler.FAILED:
				SharedPreferences.Editor editor = getContext().getSharedPreferences(SnsHandler.PREFERENCES, Context.MODE_PRIVATE).edit();
				// The screen name is left in place; only token and secret are removed.
				editor.remove("twitter_access_token");
				editor.remove("twitter_access_token_secret");
				editor.commit();
				
				// The failure is told once, and the dialog and its spinner close with it.
				dismiss();
				if (mListener != null) {
					mListener.onError();
				}
				
				break;
				
			case 10:
				setUrl(msg.obj.toString());
				break;
				
			default:
			}
		}
	};
	
	/**
	 * Requesting the token is a network call, so it runs off the UI thread; the consumer key and
	 * secret statics must be set beforehand, and any failure becomes FAILED.
	 */
	private void login() {
		new Thread(new Runnable() {
			public void run() {
				try {
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey(SnsHandler.TWITTER_CONSUMER_KEY);
					builder.setOAuthConsumerSecret(SnsHandler.TWITTER_CONSUMER_SECRET);
					Configuration configuration = builder.build();
					TwitterFactory factory = new TwitterFactory(configuration);
					mTwitter = factory.getInstance();
					
					requestToken = mTwitter.getOAuthRequestToken();
					String url = requestToken.getAuthorizationURL();
					loginHandler.obtainMessage(10, url).sendToTarget();
				}
				catch (Exception e) {
					e.printStackTrace();
					loginHandler.obtainMessage(SnsHandler.FAILED).sendToTarget();
				}
			}
		}).start();
	}
	
	public void setUrl(String url) {
		mUrl = url;
		webView.loadUrl(mUrl);
	}
	
	/**
	 * Also closes the progress dialog, so it does not stay on screen when the flow ends before a
	 * page finishes.
	 */
	public void dismiss() {
		super.dismiss();
		
		if (pDailog != null && pDailog.isShowing()) {
			pDailog.dismiss();
		}
	}
}
