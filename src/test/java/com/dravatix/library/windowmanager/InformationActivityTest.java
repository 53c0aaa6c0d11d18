/*
 * Drives the information screen, its settings mode and the dialogs reached from them, with
 * Robolectric activities. Tests that need issues get a server from StorageActivityTest.launched,
 * which also fills the issue database. They keep it in a field so the @After method can stop it;
 * the null check there lets tests without a server pass. Dialog buttons post their work to the
 * main looper, so idle runs it before file or intent checks. Settings state lives in DEFINE and is
 * read back from there.
 */
package com.dravatix.library.windowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalor.musicandtoys.R;
import com.dravatix.library.DEFINE;
import com.dravatix.sns.FacebookHandler;
import com.dravatix.viewer.N2GViewerShareActivity;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {
	private StandInServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	/**
	 * Runs every task queued on the paused main looper, so work posted by a dialog button finishes
	 * before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the detail screen with mode "setting", the same extra the information screen's
	 * settings row is checked to send.
	 */
	private static Activity settings() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity.class).putExtra("mode", "setting");
		return Robolectric.buildActivity(InformationDetailActivity.class, intent).setup().get();
	}

	@Test
	public void informationShowsVersionsAndOpensSettingsAndTheMarket() {
		Activity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
		assertEquals(info.getString(R.string.current_version) + " 1.0",
				((TextView) info.findViewById(R.id.tv_current_version)).getText().toString());
		info.findViewById(R.id.relative_setting).performClick();
		assertEquals("setting", shadowOf(info).getNextStartedActivity().getStringExtra("mode"));
		info.findViewById(R.id.iv_market).performClick();
		assertEquals("market://details?id=com.dordalor.musicandtoys", shadowOf(info).getNextStartedActivity().getDataString());
	}

	@Test
	public void settingsTogglesPersistAndPushFollows() {
		DEFINE.setPushNoti(true, true);
		Activity settings = settings();
		// Services started during setup are cleared, so the next started service is the one the
		// checkbox click caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		((CheckBox) settings.findViewById(R.id.cb_push)).performClick();
		assertFalse(DEFINE.getPushNoti());
		assertEquals("com.google.android.c2dm.intent.UNREGISTER",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
		((CheckBox) settings.findViewById(R.id.cb_push)).performClick();
		assertEquals("com.google.android.c2dm.intent.REGISTER",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

		boolean warn3g = DEFINE.get3gNetworkNoti();
		((CheckBox) settings.findViewById(R.id.cb_connect)).performClick();
		// The values are read again before each check, so the assertion sees what the toggle
		// stored rather than only a field changed in memory.
		DEFINE.readSettingValue();
		assertEquals(!warn3g, DEFINE.get3gNetworkNoti());
		boolean continueReading = DEFINE.getMagazineSaveLastView();
		((CheckBox) settings.findViewById(R.id.cb_continue)).performClick();
		DEFINE.readSettingValue();
		assertEquals(!continueReading, DEFINE.getMagazineSaveLastView());

		// Only the label prefix is checked, since the size after it depends on the files on disk.
		assertTrue(((TextView) settings.findViewById(R.id.tv_total_space)).getText().toString()
				.startsWith(settings.getString(R.string.current_total_size)));
	}

	@Test
	public void deleteAllRemovesDownloadedIssues() throws Exception {
		server = StorageActivityTest.launched();
		StorageActivityTest.downloaded("1002");
		Activity settings = settings();
		settings.findViewById(R.id.ib_delete_all).performClick();
		// In this dialog the negative button is the one pressed to confirm the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(new File(DEFINE.DEF_MAGAZINE_DIRECTORY, "1002").exists());
	}

	@Test
	public void shareSectionSignsInSharesAndMails() throws Exception {
		server = StorageActivityTest.launched();
		Activity settings = settings();
		settings.findViewById(R.id.relative_email).performClick();
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Vol.3 Collector's Edition"));

		// Facebook: signs in first, then the SNS dialog shares the newest issue
		settings.findViewById(R.id.relative_facebook).performClick();
		// The first click only signs in. The test waits for that before the second click opens the
		// SNS dialog, whose button then reads logout.
		Host.run(settings, a -> FacebookHandler.getInstance(a).isLogged(), 10);
		settings.findViewById(R.id.relative_facebook).performClick();
		Dialog sns = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.sns_logout), ((TextView) sns.findViewById(R.id.logintxt)).getText().toString());
		sns.findViewById(R.id.share).performClick();
		Intent share = shadowOf(settings).getNextStartedActivity();
		assertEquals(N2GViewerShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Vol.3 Collector's Edition", share.getStringExtra("message"));

		// and logs out
		settings.findViewById(R.id.relative_facebook).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_out).performClick();
		Host.run(settings, a -> !FacebookHandler.getInstance(a).isLogged(), 10);
		assertFalse(FacebookHandler.getInstance(settings).isLogged());

		// logged out, the dialog's button reads login and signs in
		SnsDialog login = SnsDialog.build(settings, 0);
		login.show();
		assertEquals(settings.getString(R.string.sns_login), ((TextView) login.findViewById(R.id.logintxt)).getText().toString());
		login.findViewById(R.id.login_out).performClick();
		Host.run(settings, a -> FacebookHandler.getInstance(a).isLogged(), 10);
		assertTrue(FacebookHandler.getInstance(settings).isLogged());
	}

	@Test
	public void sixQuickTapsListPaidIssuesWhosePurchaseIsRefused() throws Exception {
		server = StorageActivityTest.launched();
		Activity settings = settings();
		// Six taps in a row on the alert text open the paid-issue dialog.
		for (int i = 0; i < 6; i++) {
			settings.findViewById(R.id.tv_alert).performClick();
		}
		Dialog paid = ShadowDialog.getLatestDialog();
		// Exactly one paginated paid-issue request is expected, and the dialog's list must fill to
		// one row before that row is clicked.
		Host.run(settings, a -> server.received("RequestPaginatedPaidIssueList").size() == 1, 10);
		Host.run(settings, a -> findList(paid.getWindow().getDecorView()).getCount() == 1, 10);
		ListView list = findList(paid.getWindow().getDecorView());
		list.performItemClick(null, 0, 0);
		// The condition never holds, so the whole span passes before the check that the refused
		// purchase started no activity.
		Host.run(settings, a -> false, 1);
		assertTrue(shadowOf(settings).getNextStartedActivity() == null);
	}

	/**
	 * Depth-first search of the view tree. Returns the view itself if it is a ListView, else the
	 * first ListView found among its children in order, or null when there is none.
	 */
	private static ListView findList(android.view.View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void genderAndAgeDialogsKeepTheChoice() {
		// A plain activity is enough to host both dialogs.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GenderDialog gender = GenderDialog.build(activity);
		gender.show();
		gender.findViewById(R.id.button2).performClick();
		assertEquals("F", DEFINE.getGender());
		AgeDialog age = AgeDialog.build(activity);
		age.show();
		age.findViewById(R.id.button3).performClick();
		assertEquals("30", DEFINE.getAgeGroup());
		// Choosing an age group is expected to close the age dialog as well as store "30".
		assertFalse(age.isShowing());
	}
}
