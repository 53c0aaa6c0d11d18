/*
 * Handles C2DM push broadcasts. A registration result stores the registration id through DEFINE
 * and reports it to the server on a worker thread. A received message is shown only when DEFINE
 * says push notifications are on: it is URL-decoded and posted as a status-bar notification that
 * opens a launch activity. The static registration_id is shared between broadcasts and that worker
 * thread.
 */
package com.dravatix.library.messagemanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordalor.musicandtoys.R;
import com.dravatix.library.DEFINE;
import com.dravatix.library.networkmanager.RequestSender;
import com.dravatix.library.protocolmanager.JSONParser;
import com.dravatix.library.protocolmanager.XMLMaker;

import java.io.InputStream;
import java.net.URLDecoder;

public class PushServiceReceiver extends BroadcastReceiver {
	/**
	 * The worker thread reads this field when it runs, not when it is started, so it sees whatever
	 * the latest registration broadcast stored.
	 */
	static String registration_id = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than the two handled here is ignored.
		if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			getRegistration(context, intent);
		} else if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			if (DEFINE.getPushNoti() == true) {
				// Any exception, such as one from a message intent with no extras, is printed and
				// no notification is shown.
				try {
					String msg = intent.getExtras().getString("msg");
					msg =  URLDecoder.decode(msg);
	
					setNotification(context, msg);
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
		}
	}
	
	private void getRegistration(Context context, Intent intent) {
		registration_id = intent.getStringExtra("registration_id");
		if(DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "getRegistration : registration_id->" + registration_id);
		// The error and unregistered extras are checked before the id, so either one skips storing
		// and reporting even when an id is present.
		if(intent.getStringExtra("error") != null) {
			if(DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "getRegistration : ERROR!!!");
		} else if (intent.getStringExtra("unregistered") != null) {
			if(DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "unregistrated");
		} else if (registration_id != null) {
			// The id is stored before the server call, and stored again with the same arguments
			// only when the server's reply parses as success.
			DEFINE.setRegistrationId(registration_id, true);
			if(DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "getRegistration : getRegistration!!!");
			Thread thread = new Thread() {
				@Override
				public void run() {
					RequestSender rs = new RequestSender();
					InputStream is = rs.sendRequest(XMLMaker.me().SendRegistrationID(registration_id));
					if( JSONParser.me().parseResult(is) == true )
						DEFINE.setRegistrationId(registration_id, true);
				}
			};
			thread.start();
		}
	}
	
	private void setNotification(Context con, String msg) {
		NotificationManager notiMgr = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification noti = new Notification(android.R.drawable.stat_notify_error, con.getString(R.string.normal_information), System.currentTimeMillis());

		Intent intent = new Intent();
		intent.setClassName(DEFINE.DEF_PACKAGE_NAME, "com.jalrorel.lib.LogoActivity");
		PendingIntent content = PendingIntent.getActivity(con, 0, intent, 0);
		
		noti.icon = R.drawable.app_small;
		noti.setLatestEventInfo(con, con.getString(com.dravatix.billing.R.string.app_name), msg, content);
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 1 makes each new message replace the previous notification rather than add
		// another.
		notiMgr.notify(1, noti);
	}
}
