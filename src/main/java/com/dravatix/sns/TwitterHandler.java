/*
 * Handles Twitter sign-in, sign-out and posting through one shared instance. Session state lives
 * in the private "sns_state" preferences: postTwitter, getName and getProfileImageUrl read the
 * stored access token pair and screen name from there, and logout clears only the login flag and
 * the WebView cookies. postTwitter builds a twitter4j configuration from the token pair and can
 * upload an image through TwitPic. It then posts the status on a worker thread and reports the
 * outcome through resultHandler.
 */
package com.dravatix.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TwitterHandler extends SnsHandler {
	private static final String IMAGE_URL_FORMAT = "https://api.twitter.com/1/users/profile_image?screen_name=%s&size=bigger";
	
	/**
	 * Preference keys in "sns_state" under which the access token, its secret and the screen name
	 * are read.
	 */
	public static final String TOKEN = "twitter_access_token";
	public static final String TOKEN_SECRET = "twitter_access_token_secret";
	public static final String SCREEN_NAME = "TWITTER_SCREEN_NAME";

	private Context mContext;
	private TwitterDialog loginDialog;
	
	private static TwitterHandler instance = null;
	
	private TwitterHandler(Context context) {
		mContext = context;
	}
	
	/**
	 * Only the first call's context is stored; every later call returns that same instance and
	 * ignores its argument.
	 */
	public static TwitterHandler getInstance(Context context) {
		if(instance == null)
			instance = new TwitterHandler(context);
		return instance;
	}
	
	@Override
	public void login(Activity activity, OnSnsListener listener) {
		// Remove All Cookie
		CookieManager cManager = CookieManager.getInstance();
		// Syncing is stopped before every cookie is removed, so no earlier WebView session cookies
		// remain when the dialog opens.
		if (cManager != null) {
			CookieSyncManager syncMananger = CookieSyncManager
					.createInstance(activity);
			if (syncMananger != null) {
				syncMananger.stopSync();
			}
			cManager.removeAllCookie();
		}

		// login returns as soon as the dialog is shown; it passes the listener on and calls none
		// of its methods itself.
		loginDialog = new TwitterDialog(activity, listener);
		loginDialog.show();
	}

	@Override
	public void logout(Context context, final OnSnsListener listener) {
		try {
			CookieManager cManager = CookieManager.getInstance();
			if (cManager != null) {
				CookieSyncManager syncMananger = CookieSyncManager
						.createInstance(context);
				if (syncMananger != null) {
					syncMananger.stopSync();
				}
				cManager.removeAllCookie();
				// Only the login flag is reset; the stored token pair and screen name stay in the
				// preferences.
				SharedPreferences sp = context.getSharedPreferences("sns_state", Activity.MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				e.putBoolean("twitter_login", false);
				e.commit();
						
				// onComplete fires only when the CookieManager exists and every step succeeded; a
				// missing manager or any exception calls onError instead.
				if(listener != null)
					listener.onComplete();
				
			} else {
				if(listener != null)
					listener.onError();
			}
		} catch (Exception e) {
			e.printStackTrace();					
			if(listener != null)
				listener.onError();
		}
	}

	public void postTwitter(final String msg, final String imgPath, final OnSnsListener listener) {
		// Each call starts a new thread, so the method returns at once and the outcome arrives
		// later as a SUCCEED or FAILED message on resultHandler carrying the listener.
		new Thread(new Runnable() {
			public void run() {
				InputStream is = null;
				try {
					ConfigurationBuilder cb = new ConfigurationBuilder();
					
					SharedPreferences pref = mContext.getSharedPreferences("sns_state", Activity.MODE_PRIVATE);
					String token = pref.getString(TOKEN, "");
					String tokenSecret = pref.getString(TOKEN_SECRET, "");
					
					AccessToken at = null;
					// An AccessToken is built only when both the token and its secret are
					// non-empty.
					if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
						at = new AccessToken(token, tokenSecret);
					}
					
					String oAuthAccessToken = at.getToken();
					String oAuthAccessTokenSecret = at.getTokenSecret();
					String oAuthConsumerKey = TWITTER_CONSUMER_KEY;
					String oAuthConsumerSecret = TWITTER_CONSUMER_SECRET;

					cb.setOAuthAccessToken(oAuthAccessToken);
					cb.setOAuthAccessTokenSecret(oAuthAccessTokenSecret);
					cb.setOAuthConsumerKey(oAuthConsumerKey);
					cb.setOAuthConsumerSecret(oAuthConsumerSecret);

					Configuration config = cb.build();

					String result = "";
					File imgFile = null;
					if (!TextUtils.isEmpty(imgPath)) {
						imgFile = new File(imgPath);
					}
					// An empty path or a missing file posts the message text alone, with no length
					// check.
					if (imgFile == null || !imgFile.exists()) {
						result = msg;
					} else {
						is = new FileInputStream(imgFile);
						OAuthAuthorization auth = new OAuthAuthorization(config);
						// The upload uses its own configuration holding only the TwitPic API key,
						// while authorization comes from the user's token configuration.
						ImageUploadFactory iFactory = new ImageUploadFactory(
								new ConfigurationBuilder().setMediaProviderAPIKey(TWITPIC_API_KEY).build());
						ImageUpload upload = iFactory.getInstance(MediaProvider.TWITPIC, auth);

						String strSend = msg;

						// Text over 140 characters is cut to its first 137 before the upload, e.g.
						// a 200-character message is sent with 137.
						if (strSend.length() > 140) {
							strSend = strSend.substring(0, 137);
						}

						String strResult = upload.upload("SnsImage.jpg", is, strSend);

						String strSub = strSend + " " + strResult;
						// Shortens the text so text, space and returned link fit 140 characters,
						// with "..." appended; e.g. a 20-character link leaves 116 characters of
						// text plus "...", so 116 + 3 + 1 + 20 = 140.
						if (strSub.length() > 140) {
							strSend = strSend.substring(0, 136 - strResult.length());
							strSend = strSend + "...";
						}

						result = strSend + " " + strResult;
					}

					Twitter twitter = new TwitterFactory(config).getInstance();
					twitter.updateStatus(result);
					
					resultHandler.obtainMessage(SUCCEED, listener).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while reading the tokens, uploading or posting is reported as
					// FAILED.
					resultHandler.obtainMessage(FAILED, listener).sendToTarget();
				} finally {
					// The image stream is closed whether posting succeeded or failed, and any
					// error from close is ignored.
					if (is != null) {
						try {
							is.close();
						} catch (Exception ex) {
						}
					}
				}
			}
		}).start();
	}
	
	@Override
	public boolean isLogged() {
		return mContext.getSharedPreferences("sns_state", Activity.MODE_PRIVATE)
				.getBoolean("twitter_login", false);
	}
	
	public String getName() {	
		SharedPreferences sp = mContext.getSharedPreferences("sns_state", Activity.MODE_PRIVATE);
		return sp.getString(SCREEN_NAME, null);
	}
	
	public String getProfileImageUrl() {	
		String url = null;
		SharedPreferences sp = mContext.getSharedPreferences("sns_state", Activity.MODE_PRIVATE);
		String name = sp.getString(SCREEN_NAME, null);
		// An absent or empty screen name yields null instead of a URL.
		if(!TextUtils.isEmpty(name)){
			try {
				// Encoding makes the name URL-safe, e.g. "a b" becomes "a+b"; if it failed, the
				// raw name would be used.
				name = URLEncoder.encode(name, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url = String.format(IMAGE_URL_FORMAT, name);
		}
		return url;
	}
}
