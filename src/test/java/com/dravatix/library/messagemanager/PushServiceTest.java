/*
 * Exercises push messaging through PushServiceRegister and PushServiceReceiver under Robolectric.
 * Registering and unregistering are read back as the services they start. A registration answer is
 * checked twice: in the id DEFINE keeps, and in the notification a StandInServer receives. A
 * pushed message is checked against the notification manager, first with push switched off in
 * DEFINE and then with it on.
 */
package com.dravatix.library.messagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registerAsksThePushServiceWithTheSenderId() {
		PushServiceRegister.me().registerPushService(app);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(DEFINE.DEF_PUSH_SENDER_ID, register.getStringExtra("sender"));
		// The "app" extra only has to be present; its content is not checked.
		assertNotNull(register.getParcelableExtra("app"));

		PushServiceRegister.me().unregisterPushService(app);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void registrationIsStoredAndSentToTheLibraryServer() throws Exception {
		// The finally block stops the server even when an assertion fails.
		StandInServer server = new StandInServer(new File("stubs/server/data"), 0).start();
		try {
			server.pointApp();
			new PushServiceReceiver().onReceive(app,
					new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "REG-42"));
			assertEquals("REG-42", DEFINE.getRegistartionId());
			// The notification reaches the server off the test thread. The loop polls at most 100
			// times with 50 ms sleeps, about 5 seconds, before the first message is read.
			for (int i = 0; i < 100 && server.received("RequestRegistrationIDNotification").isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertTrue(server.received("RequestRegistrationIDNotification").get(0).contains("registrationId=\"REG-42\""));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aPushMessageShowsANotificationOnlyWithPushOn() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "New+issue+out");

		// With push off, notification id 1 must stay empty. The same intent is then delivered
		// again with push on.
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
