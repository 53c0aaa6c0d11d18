/*
 * Sends C2DM register and unregister requests to the platform's push service from one shared
 * instance. Both requests go through startService, which addresses the intent to the push package
 * and attaches a PendingIntent for this app.
 */
package com.dravatix.library.messagemanager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravatix.library.DEFINE;

/**
 * C2DM 푸시 등록/해제 요청. 결과는 PushServiceReceiver 가 REGISTRATION 으로 받는다.
 */
public class PushServiceRegister {

	private static PushServiceRegister _instance = null;

	public static synchronized PushServiceRegister me() {
		if (_instance == null) {
			_instance = new PushServiceRegister();
		}
		return _instance;
	}

	public void registerPushService(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("sender", DEFINE.DEF_PUSH_SENDER_ID);
		startService(context, intent);
	}

	public void unregisterPushService(Context context) {
		startService(context, new Intent("com.google.android.c2dm.intent.UNREGISTER"));
	}

	/**
	 * The platform's push service answers by broadcast; asking does not block.
	 */
	private void startService(Context context, Intent intent) {
		intent.setPackage("com.google.android.gsf");
		// The push service reads the calling app's identity from the PendingIntent in the "app"
		// extra.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		try {
			context.startService(intent);
		} catch (Exception e) {
			// Any failure to start the service is swallowed; it is logged only when DEFINE.DEBUG
			// is set.
			if (DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "push service : " + e);
		}
	}
}
