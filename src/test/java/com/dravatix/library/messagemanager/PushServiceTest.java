package com.dravatix.library.messagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dravatix.library.DEFINE;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registerAsksThePushServiceWithTheSenderId() {
		PushServiceRegister.me().registerPushService(app);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(DEFINE.DEF_PUSH_SENDER_ID, register.getStringExtra("sender"));
		assertNotNull(register.getParcelableExtra("app"));

		PushServiceRegister.me().unregisterPushService(app);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void aPushMessageShowsANotificationOnlyWithPushOn() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "New+issue+out");

		DEFINE.setPushNoti(false, true);
		new PushServiceReceiver().onReceive(app, push);
		assertNull(shadowOf(manager).getNotification(1));

		DEFINE.setPushNoti(true, true);
		new PushServiceReceiver().onReceive(app, push);
		Notification notification = shadowOf(manager).getNotification(1);
		assertNotNull(notification);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.jalrorel.lib.LogoActivity", opens.getComponent().getClassName());
	}
}
