/*
 * Launches LogoActivity against a StandInServer serving sample data and follows the app to
 * StoreActivity. Along the way it checks the listed catalogue, the update dialog, the check-app
 * login, a publication request, and the launch log that is kept when its upload is refused. serve
 * starts the server and points the app at it. After each test, stop shuts the server down and
 * clears the static DEFINE.DEF_CHECK_APP switch that one test turns on. Host.run is given the
 * starting activity, a condition and a limit, and later steps use the activity it returns.
 */
package com.jalrorel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalor.musicandtoys.R;
import com.dravatix.library.DEFINE;
import com.dravatix.library.windowmanager.StoreActivity;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
	private StandInServer server;

	private StandInServer serve(File data) throws Exception {
		server = new StandInServer(data, 0).start();
		server.pointApp();
		return server;
	}

	@After
	public void stop() {
		server.stop();
		DEFINE.DEF_CHECK_APP = false;
	}

	/**
	 * The list counts its footer row, so more than one row means at least one issue has loaded.
	 */
	private static boolean storeListed(Activity a) {
		return a instanceof StoreActivity && ((ListView) a.findViewById(R.id.list)).getCount() > 1;
	}

	private static int issuesListed(Activity store) {
		// the footer ("more issues") is counted by the list too
		return ((ListView) store.findViewById(R.id.list)).getCount() - 1;
	}

	@Test
	public void launchReachesTheStoreWithTheCatalogue() throws Exception {
		serve(new File("stubs/server/data"));
		Activity store = Host.run(Robolectric.buildActivity(LogoActivity.class).setup().get(), LogoActivityTest::storeListed, 30);
		assertTrue(store instanceof StoreActivity);
		assertEquals(3, issuesListed(store));
		// The launch sets DEFINE.uaid from the server's answer, and exactly one launch
		// notification must be sent.
		assertEquals("U1001", DEFINE.uaid);
		assertEquals(1, server.received("RequestMediaLaunchNotification").size());
	}

	@Test
	public void anUpdateAnswerShowsTheDialogAndCancelGoesOnToTheStore() throws Exception {
		// The data is copied to a fresh temp folder so the catalogue edit never touches the shared
		// sample files.
		Path data = Files.createTempDirectory("standin");
		copy(new File("stubs/server/data").toPath(), data);
		Path catalogue = data.resolve("library/catalogue.json");
		// The replace needs the exact text "media_version_name": "1.0" with this spacing; if the
		// file is written otherwise nothing changes and no update dialog appears.
		Files.write(catalogue, new String(Files.readAllBytes(catalogue), "UTF-8")
				.replace("\"media_version_name\": \"1.0\"", "\"media_version_name\": \"1.1\"").getBytes("UTF-8"));
		serve(data.toFile());
		Activity logo = Host.run(Robolectric.buildActivity(LogoActivity.class).setup().get(),
				a -> ShadowAlertDialog.getLatestAlertDialog() != null, 30);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) update.findViewById(android.R.id.message)).getText().toString().contains("A new version is out."));
		// Cancel dismisses the update and lets the launch go on to the store, while the newer
		// version name is still recorded.
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Activity store = Host.run(logo, LogoActivityTest::storeListed, 30);
		assertTrue(store instanceof StoreActivity);
		assertEquals("1.1", DEFINE.DEF_NEWEST_APP_VERSION_NAME);
	}

	@Test
	public void checkAppLogsInAndListsTheUsersIssues() throws Exception {
		serve(new File("stubs/server/data"));
		// With the check-app switch on, the launch stops at the login panel instead of going
		// straight to the store.
		DEFINE.DEF_CHECK_APP = true;
		Activity logo = Host.run(Robolectric.buildActivity(LogoActivity.class).setup().get(),
				a -> a.findViewById(R.id.login).getVisibility() == View.VISIBLE, 30);
		TextView warning = (TextView) logo.findViewById(R.id.login_warning);
		logo.findViewById(R.id.login_btn).performClick();
		// An empty id is caught before any request, showing the id_empty string.
		assertEquals(logo.getString(R.string.id_empty), warning.getText().toString());

		((EditText) logo.findViewById(R.id.login_id)).setText("reviewer");
		((EditText) logo.findViewById(R.id.login_pw)).setText("guess");
		logo.findViewById(R.id.login_btn).performClick();
		// A wrong password is rejected by the server, and its answer text is shown as the warning.
		Host.run(logo, a -> warning.getText().toString().equals("wrong password"), 10);
		assertEquals("wrong password", warning.getText().toString());

		((EditText) logo.findViewById(R.id.login_pw)).setText("secret");
		logo.findViewById(R.id.login_btn).performClick();
		Activity store = Host.run(logo, LogoActivityTest::storeListed, 30);
		assertEquals(2, issuesListed(store));
		// the user is kept, the password is not
		assertEquals("reviewer", android.preference.PreferenceManager.getDefaultSharedPreferences(store).getString("login_id", ""));
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(store).contains("login_password"));
		// the list is the reviewer's, asked for at the login address
		java.util.List<String> lists = server.received("RequestPaginatedIssueList");
		// The most recent list request must name the logged-in user.
		assertTrue(lists.get(lists.size() - 1).contains("userId=\"reviewer\""));

		// the newest waits for publishing: the reviewer asks for it
		((ListView) store.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.ib_request).performClick();
		// The negative button here is the one that goes ahead, since the test then waits for the
		// request_publish_ok message and checks the server got issue 1002.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.run(store, a -> ShadowAlertDialog.getLatestAlertDialog() != null && store.getString(R.string.request_publish_ok)
				.equals(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10);
		assertTrue(server.received("RequestIssuePublication").get(0).contains("issueId=\"1002\""));
	}

	@Test
	public void aFailedLaunchLogIsKeptAndSentWithTheNext() throws Exception {
		serve(new File("stubs/server/data"));
		// The server refuses the launch notification, so the log is left in llog.txt in the
		// magazine folder.
		server.setRefused("RequestMediaLaunchNotification", true);
		// The first launch is ended before the second begins.
		Host.end(Host.run(Robolectric.buildActivity(LogoActivity.class).setup().get(), LogoActivityTest::storeListed, 30));
		File kept = new File(DEFINE.DEF_MAGAZINE_DIRECTORY, "llog.txt");
		assertTrue(kept.exists());

		server.setRefused("RequestMediaLaunchNotification", false);
		Host.run(Robolectric.buildActivity(LogoActivity.class).setup().get(), LogoActivityTest::storeListed, 30);
		// The refused request is recorded too, so the second launch's body is at index 1.
		String sent = server.received("RequestMediaLaunchNotification").get(1);
		// A limit of -1 keeps trailing empty parts, so the part count minus one is exactly the
		// number of <Log> tags: the kept log plus the new one.
		assertEquals(2, sent.split("<Log>", -1).length - 1);
		assertFalse(kept.exists());
		// with no kept log, and with one, the bodies hold only their own log elements
		for (String body : server.received("RequestMediaLaunchNotification")) {
			// (?s) lets .*? span lines, and the lazy match removes each Log element separately; an
			// empty Logs element must remain, so no other content sits inside it.
			assertTrue(body, body.replaceAll("(?s)<Log>.*?</Log>\\s*", "").contains("<Logs></Logs>"));
		}
	}

	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				// The walk's root maps to the existing temp folder, which createDirectories
				// accepts. Plain copy without REPLACE_EXISTING works only because that folder
				// starts empty.
				Path target = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) Files.createDirectories(target);
				else Files.copy(f, target);
			}
		}
	}
}
