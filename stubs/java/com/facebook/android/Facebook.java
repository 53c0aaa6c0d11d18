/*
 * Stand-in for the old Facebook Android SDK's Facebook class (com.facebook.android), which no
 * registry serves; Facebook's sign-in and Graph service cannot be reached here. authorize()
 * completes with a made-up access token, request("me") answers the signed-in stand-in user, and
 * POSTs to me/photos, me/feed and me/videos are kept (getPosts()) and answered with their new id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Facebook {
	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	/**
	 * Not in the SDK. It is static, so every instance shares the kept posts.
	 */
	private static final List<Bundle> sPosts = new ArrayList<Bundle>();

	private String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		if (appId == null || appId.length() == 0) {
			throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
		}
		mAppId = appId;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	/** The time the token expires, in milliseconds; 0 never expires. */
	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * Shows no dialog and ignores the activity and permissions. The listener gets a token that
	 * never expires.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		mAccessToken = "standin-" + mAppId + "-" + System.currentTimeMillis();
		mAccessExpires = 0;
		final Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "0");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public String request(String graphPath) throws JSONException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws JSONException {
		if (!isSessionValid()) {
			return new JSONObject().put("error", new JSONObject().put("message", "An active access token must be used")).toString();
		}
		if ("GET".equals(httpMethod) && "me".equals(graphPath)) {
			return new JSONObject().put("id", "100000000000001").put("name", "Stand-in User").toString();
		}
		if ("POST".equals(httpMethod) && graphPath.matches("me/(photos|feed|videos)")) {
			synchronized (sPosts) {
				Bundle post = new Bundle(params);
				post.putString("graph_path", graphPath);
				sPosts.add(post);
				return new JSONObject().put("id", String.valueOf(sPosts.size())).toString();
			}
		}
		return new JSONObject().put("error", new JSONObject().put("message", "Unknown path " + graphPath)).toString();
	}

	public String logout(Context context) {
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	/** What was posted so far, each with its graph_path. */
	public static List<Bundle> getPosts() {
		synchronized (sPosts) {
			return new ArrayList<Bundle>(sPosts);
		}
	}
}
