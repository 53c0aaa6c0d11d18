/*
 * Base for the network handlers: it holds the shared result codes, network ids, PREFERENCES file
 * name, login-flag keys and API keys assigned at runtime, plus a ResultHandler that turns SUCCEED
 * or FAILED messages into listener calls.
 */
package com.dravatix.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class SnsHandler {
	public static final int SUCCEED = 0;
	public static final int FAILED = 1;
	
	public static final int FACEBOOK = 0;	
	public static final int TWITTER = 1;
	public static final String PREFERENCES = "sns_state";
	
	public static final String FACEBOOK_LOGIN = "facebook_login";
	public static final String TWITTER_LOGIN = "twitter_login";
			
	public static String TWITTER_CONSUMER_KEY;
	public static String TWITTER_CONSUMER_SECRET;
	public static String TWITPIC_API_KEY;
	
	public static final String[] FACEBOOK_PERMISSIONS = new String[] {"publish_stream","read_stream","offline_access"};
	/**
	 * Read by FacebookHandler's constructor, so it must be assigned before the first getInstance
	 * call.
	 */
	public static String FACEBOOK_APP_ID;
	
	
	public abstract void login(Activity activity, OnSnsListener listener);
	public abstract void logout(Context context, OnSnsListener listener);
	public abstract boolean isLogged();
	
	/**
	 * Created with the no-argument Handler constructor, so callbacks run on the looper of the
	 * thread that constructs the subclass.
	 */
	ResultHandler resultHandler = new ResultHandler();
	
	public interface OnSnsListener {
		public abstract void onComplete();
		public abstract void onError();
	}
	
	static class ResultHandler extends Handler {
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			
			// Any what other than SUCCEED calls onError.
			if (obj != null && obj instanceof OnSnsListener) {
				OnSnsListener listener = (OnSnsListener) msg.obj;
				
				if (listener != null) {
					if (msg.what == SUCCEED) {
						listener.onComplete();
					}
					else { 
						listener.onError();
					}
				}
			}
		}
	};
}
