/*
 * Signs in to Facebook through the Facebook SDK, keeps the session and account details in the
 * shared PREFERENCES file, and posts feed entries, photos and videos as that account. One instance
 * is shared. Its constructor restores a saved token and expiry, login saves them again with the
 * account id and name, and logout removes them. Posting, logout and the account lookup after login
 * run on new threads and report back through the inherited resultHandler, which calls the
 * listener's onComplete or onError on its own thread. isLogged needs both the saved login flag and
 * a valid SDK session.
 */
package com.dravatix.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class FacebookHandler extends SnsHandler {
	/**
	 * Built on the first getInstance call and reused afterwards, so contexts passed to later calls
	 * are ignored.
	 */
	private static FacebookHandler instance;
	
	/**
	 * Keys in the PREFERENCES file, all written together on a successful login and removed on
	 * logout; the expiry is stored as the decimal string of getAccessExpires.
	 */
	private static final String TOKEN = "facebook_access_token";
	private static final String EXPIRES = "facebook_expires_in";
	private static final String USER_ID = "FACEBOOK_ID";
	private static final String USER_NAME = "FACEBOOK_USER_NAME";
	
	private static final String IMAGE_URL_FORMAT = "http://graph.facebook.com/%s/picture";
	
	private Context mContext;
	private Facebook mFacebook;

	/**
	 * The saved session is restored only when both token and expiry are non-empty; otherwise the
	 * SDK object starts without a token.
	 */
	private FacebookHandler(Context context) {
		mContext = context;
		mFacebook = new Facebook(FACEBOOK_APP_ID);
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String access_token = pref.getString(TOKEN, null);
		String expires_in = pref.getString(EXPIRES, null);
		if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)) {
			mFacebook.setAccessToken(access_token);
			// Saved as the time the token expires, so a token that expired meanwhile stays expired.
			mFacebook.setAccessExpires(Long.parseLong(expires_in));
		}
	}
	
	public static FacebookHandler getInstance(Context context) {
		if (instance == null) {
			instance = new FacebookHandler(context);
		}
		
		return instance;
	}

	@Override
	public void login(Activity activity, final OnSnsListener listener) {
		login(activity, FACEBOOK_PERMISSIONS, listener);
	}
	
	public void login(Activity activity, String[] permissions, final OnSnsListener listener) {
		// The old token is dropped and the WebView cookies are removed, with syncing stopped
		// first, so that sign-in cookies from an earlier session are not reused.
		mFacebook.setAccessToken(null);
		
		// Clear cookie manager
		CookieManager cManager = CookieManager.getInstance();
		if (cManager != null) {
			CookieSyncManager syncMananger = CookieSyncManager.createInstance(activity);
			if (syncMananger != null) {
				syncMananger.stopSync();
			}
			cManager.removeAllCookie();
		}
		
		// The application context is captured for the background thread, so the thread does not
		// keep the activity alive.
		final Context context = activity.getApplicationContext();
		mFacebook.authorize(activity, permissions, new Facebook.DialogListener() {
			public void onComplete(final Bundle values) {
				// The account lookup is a blocking network request, so it runs on a new thread and
				// its result goes back through resultHandler.
				new Thread(new Runnable() {
					public void run() {
						try {
							// When getAccountInformation fails it returns null, and getString then
							// throws; a missing id or name key throws JSONException. Both land in
							// the catch below and report FAILED.
							JSONObject object = getAccountInformation();
							String id = object.getString("id");
							String name = object.getString("name");
							
							if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
								SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
								editor.putBoolean(FACEBOOK_LOGIN, true);
								editor.putString(TOKEN, values.getString("access_token"));
								editor.putString(EXPIRES, String.valueOf(mFacebook.getAccessExpires()));
								editor.putString(USER_ID, id);
								editor.putString(USER_NAME, name);
								editor.commit();
								
								resultHandler.obtainMessage(SUCCEED, listener).sendToTarget();
							}
							else {
								// Only the flag is reset here; token keys saved by an earlier
								// login stay, but isLogged already returns false through the flag.
								SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
								editor.putBoolean(FACEBOOK_LOGIN, false);				
								editor.commit();
								
								resultHandler.obtainMessage(FAILED, listener).sendToTarget();
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							
							SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
							editor.putBoolean(FACEBOOK_LOGIN, false);				
							editor.commit();
							
							resultHandler.obtainMessage(FAILED, listener).sendToTarget();
						}
					}
				}).start();
			}

			// Authorization errors and a cancelled dialog all call onError directly on the thread
			// that delivers the SDK callback, not through resultHandler.
			public void onFacebookError(FacebookError e) {
				if (listener != null) {
					listener.onError();
				}
			}

			public void onError(DialogError e) {
				if (listener != null) {
					listener.onError();
				}
			}

			public void onCancel() {
				if (listener != null) {
					listener.onError();
				}
			}
		});
	}
	
	public String getName() {
		SharedPreferences pref = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return pref.getString(USER_NAME, null);
	}
	
	public String getProfileImageUrl() {
		SharedPreferences pref = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = pref.getString(USER_ID, null);
		
		if (!TextUtils.isEmpty(id)) {
			return String.format(IMAGE_URL_FORMAT, id);
		}
		
		return null;
	}
	
	/**
	 * Blocks the calling thread for the Graph request on me and returns null if the request or
	 * JSON parsing fails, so callers must handle null.
	 */
	public JSONObject getAccountInformation() {
		JSONObject object = null;
		
		try {
			object = new JSONObject(mFacebook.request("me"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	public void postFacebook(final String name, final String msg, final String imgUrl, final String link, final OnSnsListener listener) {
		post(name, msg, imgUrl, link, listener);
	}
	
	public void postFacebook(final String name, final File file, final OnSnsListener listener) {
		post(name, file, listener);
	}
	
	/**
	 * Uploads the image to me/photos on a new thread; a null or missing file instead makes a feed
	 * post with the name and a null message, since the empty image URL and null link are skipped
	 * there.
	 */
	public void post(final String name, final File file, final OnSnsListener listener) {
		if (file != null && file.exists()) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Bundle params = new Bundle();
						if (!TextUtils.isEmpty(name)) {
							params.putString("name", name);
						}
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// decodeFile returns null for a file it cannot decode, and compress then
						// throws NullPointerException, reported as FAILED below; decodable images
						// are re-encoded as PNG.
						Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
						bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
						byte[] imgData = baos.toByteArray();
						// The path is both the value of source and the key of the image bytes, so
						// the two entries stay tied by that string.
						params.putString("source", file.getAbsolutePath());
						params.putByteArray(file.getAbsolutePath(), imgData);
						JSONObject object = new JSONObject(mFacebook.request("me/photos", params, "POST"));
						
						if (listener != null) {
							if (object.has("id")) {
								resultHandler.obtainMessage(SUCCEED, listener).sendToTarget();	
							}
							else {
								resultHandler.obtainMessage(FAILED, listener).sendToTarget();	
							}
						}
					}
					catch (Error e) {
						e.printStackTrace();
						
						if (listener != null) {
							resultHandler.obtainMessage(FAILED, listener).sendToTarget();	
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						
						if (listener != null) {
							resultHandler.obtainMessage(FAILED, listener).sendToTarget();	
						}
					}
				}
			}).start();
		}
		else {
			post(name, null, "", null, listener);
		}
	}
	
	public void post(final String name, final String msg, final String imgUrl, final String link, final OnSnsListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Bundle params = new Bundle();
					if (!TextUtils.isEmpty(name)) {
						params.putString("name", name);
					}
					// message is always put, even when null or empty, while name, picture and link
					// are added only when non-empty.
					params.putString("message", msg);
					
					if (!TextUtils.isEmpty(imgUrl)) {
						params.putString("picture", imgUrl);
					}
					if (!TextUtils.isEmpty(link)) {
						params.putString("link", link);
					}
					JSONObject object = new JSONObject(mFacebook.request("me/feed", params, "POST"));
					
					if (listener != null) {
						if (object.has("id")) {
							resultHandler.obtainMessage(SUCCEED, listener).sendToTarget();	
						}
						else {
							resultHandler.obtainMessage(FAILED, listener).sendToTarget();	
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					
					if (listener != null) {
						resultHandler.obtainMessage(FAILED, listener).sendToTarget();	
					}
				}
			}
		}).start();
	}
	
	/**
	 * Reads the whole file into memory and sends it to me/videos with the same path-keyed pair as
	 * photos; a null or missing file calls onError at once on the caller's thread.
	 */
	public void postVideo(final String name, final String msg, final File file, final OnSnsListener listener) {
		if (file != null && file.exists()) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Bundle params = new Bundle();
						if (!TextUtils.isEmpty(name)) {
							params.putString("name", name);
						}
						if (!TextUtils.isEmpty(msg)) {
							params.putString("description", msg);
						}
						FileInputStream fis = new FileInputStream(file);
						// The array is sized from available(), and the loop keeps reading because
						// one read may return fewer bytes: for 10 bytes, a read of 6 sets offset
						// to 6, then a read of 4 reaches 10 and stops.
						byte[] data = new byte[fis.available()];
						int offset = 0;
						int count;
						while (offset < data.length && (count = fis.read(data, offset, data.length - offset)) != -1) {
							offset += count;
						}
						fis.close();
						params.putString("source", file.getAbsolutePath());
						params.putByteArray(file.getAbsolutePath(), data);
						JSONObject object = new JSONObject(mFacebook.request("me/videos", params, "POST"));
						
						if (listener != null) {
							if (object.has("id")) {
								resultHandler.obtainMessage(SUCCEED, listener).sendToTarget();	
							}
							else {
								resultHandler.obtainMessage(FAILED, listener).sendToTarget();	
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						
						if (listener != null) {
							resultHandler.obtainMessage(FAILED, listener).sendToTarget();	
						}
					}
				}
			}).start();
		}
		else {
			if (listener != null) {
				listener.onError();
			}
		}
	}

	/**
	 * SDK logout runs on a new thread before the keys are cleared; if it throws, the saved keys
	 * stay and FAILED is reported.
	 */
	@Override
	public void logout(final Context context, final OnSnsListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					mFacebook.logout(context);
					
					SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
					editor.putBoolean(FACEBOOK_LOGIN, false);
					editor.remove(TOKEN);
					editor.remove(EXPIRES);
					editor.remove(USER_ID);
					editor.remove(USER_NAME);
					editor.commit();
					
					if (listener != null) {
						resultHandler.obtainMessage(SUCCEED, listener).sendToTarget();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					
					if (listener != null) {
						resultHandler.obtainMessage(FAILED, listener).sendToTarget();	
					}
				}
			}
		}).start();
	}

	@Override
	public boolean isLogged() {
		SharedPreferences pref = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// A flag left true while the SDK session is no longer valid still gives false.
		return pref.getBoolean(FACEBOOK_LOGIN, false) ? mFacebook.isSessionValid() : false;
	}
}
