/*
 * Tests the storage screen's download, patch and delete flows, and holds the helpers the other
 * screen tests share. launched starts a StandInServer, takes the app from its logo screen to the
 * store and waits for the covers, which leaves the issue database filled. issue, downloadIntent
 * and downloaded then work on issues from that database, and dialogShows checks the newest alert
 * dialog. Each test keeps its server in a field for the @After method to stop.
 */
package com.dravatix.library.windowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dordalor.musicandtoys.R;
import com.dravatix.library.DEFINE;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.library.dbmanager.IssueHandler;
import com.dravatix.viewer.BookmarkDBHandler;
import com.dravatix.viewer.N2GViewerActivity;
import com.jalrorel.lib.LogoActivity;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {
	private StandInServer server;

	@After
	public void stop() {
		server.stop();
	}

	/** Launches the app to the store, so the database holds the server's issues. */
	static StandInServer launched() throws Exception {
		return launched(new File("stubs/server/data"));
	}

	static StandInServer launched(File data) throws Exception {
		StandInServer server = new StandInServer(data, 0).start();
		server.pointApp();
		// Waits up to 30 for the logo screen to hand over to the store.
		Activity store = Host.run(Robolectric.buildActivity(LogoActivity.class).setup().get(), a -> a instanceof StoreActivity, 30);
		// the store's own threads fetch the covers (and share the app's database handle) first
		File covers = new File(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY);
		// The wait ends once the cover directory holds exactly six files; list() gives null while
		// the directory is missing.
		Host.end(Host.run(store, a -> covers.list() != null && covers.list().length == 6, 20));
		return server;
	}

	/**
	 * Linear search of the database list by id. Returns null when no issue matches, which the
	 * delete test relies on.
	 */
	static Issue issue(String issueId) {
		for (Issue issue : IssueHandler.me().getDbList()) {
			if (issue.getIssueId().equals(issueId)) return issue;
		}
		return null;
	}

	/** As the issue detail screen and the patch check hand an issue to storage for download. */
	static Intent downloadIntent(String issueId) {
		Issue issue = issue(issueId);
		// The stopped flag is saved to the database as well as set on the object placed in the
		// extra.
		issue.setDownloadStopped("Y");
		IssueHandler.me().updateOneIssue(org.robolectric.RuntimeEnvironment.getApplication(), issue);
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StorageActivity.class).putExtra("download_issue", issue);
	}

	/** Downloads the issue on the storage screen, which is taken down once the download has finished. */
	static void downloaded(String issueId) throws Exception {
		// Both the extracted pages.xml and the finished dialog must be present before the storage
		// screen is ended.
		Host.end(Host.run(Robolectric.buildActivity(StorageActivity.class, downloadIntent(issueId)).setup().get(),
				a -> new File(DEFINE.DEF_MAGAZINE_DIRECTORY, issueId + "/pages.xml").exists()
						&& dialogShows(a.getString(R.string.download_finished_title)), 30));
	}

	static boolean dialogShows(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns false when no alert dialog has been made, when the newest one is closed, or when
		// its title is not exactly equal.
		return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void aStoppedDownloadResumesInstallsAndOpens() throws Exception {
		server = launched();
		// a stopped download left the first half of the file
		byte[] zip;
		// The whole archive is read from the server, then only its first half is written where the
		// download would leave it. For a 1001-byte archive, 500 bytes are written.
		try (InputStream in = new URL(server.url() + "/content/1002.zip").openStream()) {
			zip = in.readAllBytes();
		}
		try (FileOutputStream out = new FileOutputStream(new File(DEFINE.DEF_MAGAZINE_DIRECTORY, "1002.zip"))) {
			out.write(zip, 0, zip.length / 2);
		}
		Intent intent = downloadIntent("1002");
		Activity storage = Host.run(Robolectric.buildActivity(StorageActivity.class, intent).setup().get(),
				a -> dialogShows(a.getString(R.string.download_finished_title)), 30);

		// After the finished dialog, the archive is extracted under 1002/, the partial zip is
		// gone, and the stored content path is the directory with a trailing slash.
		assertTrue(new File(DEFINE.DEF_MAGAZINE_DIRECTORY, "1002/pages/c1.xml").exists());
		assertFalse(new File(DEFINE.DEF_MAGAZINE_DIRECTORY, "1002.zip").exists());
		assertEquals(DEFINE.DEF_MAGAZINE_DIRECTORY + "1002/", issue("1002").getMyContentPath());
		Host.run(storage, a -> !server.received("RequestIssueDownloadNotification").isEmpty(), 10);
		assertTrue(server.received("RequestIssueDownloadNotification").get(0).contains("<IssueID>1002</IssueID>"));
		assertEquals("Vol.2 Comic Special has been downloaded.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// "open" starts the viewer on the downloaded issue
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button's handler runs on the main looper, so the looper is idled before the started
		// activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent viewer = shadowOf(storage).getNextStartedActivity();
		assertEquals(N2GViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("1002", ((Issue) viewer.getParcelableExtra("issue")).getIssueId());
	}

	@Test
	public void aMajorPatchFoundOnOpeningDownloadsTheIssueAgain() throws Exception {
		// The stub data is copied to a temp directory so the version change leaves the shared
		// files untouched; content_version_name 1.1 becomes 2.0 in the catalogue.
		java.nio.file.Path data = java.nio.file.Files.createTempDirectory("standin");
		StoreActivityTest.copy(new File("stubs/server/data").toPath(), data);
		java.nio.file.Path catalogue = data.resolve("library/catalogue.json");
		java.nio.file.Files.write(catalogue, new String(java.nio.file.Files.readAllBytes(catalogue), "UTF-8")
				.replace("\"content_version_name\": \"1.1\"", "\"content_version_name\": \"2.0\"").getBytes("UTF-8"));
		server = launched(data.toFile());
		Activity storage = Host.run(Robolectric.buildActivity(StorageActivity.class, downloadIntent("1001")).setup().get(),
				a -> dialogShows(a.getString(R.string.download_finished_title)), 30);
		// Here the positive button is pressed, not the negative one that opens the viewer in the
		// test above, so the storage screen stays in use.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(storage, a -> server.received("RequestIssueDownloadNotification").size() == 1, 10);

		// opening it finds version 2.0: after the notice, the issue downloads again
		storage.findViewById(R.id.frame_left).performClick();
		// Opening the issue shows the notice titled normal_information. Its negative button starts
		// the second download, seen as a second download notification.
		Host.run(storage, a -> dialogShows(a.getString(R.string.normal_information)), 10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.run(storage, a -> server.received("RequestIssueDownloadNotification").size() == 2, 30);
		assertEquals(2, server.received("RequestIssueDownloadNotification").size());
		assertFalse(StorageActivity.isDownloadingProgressed());
	}

	@Test
	public void deleteModeRemovesAnIssue() throws Exception {
		server = launched();
		Intent intent = downloadIntent("1002");
		Activity storage = Host.run(Robolectric.buildActivity(StorageActivity.class, intent).setup().get(),
				a -> dialogShows(a.getString(R.string.download_finished_title)), 30);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The bookmark is added so the delete can be checked to remove it as well.
		BookmarkDBHandler.open(storage).addBookmark("1002", "c2.xml");

		// This button switches the screen into delete mode. A press on the issue then asks for
		// confirmation under the quoted issue name plus the delete label.
		storage.findViewById(R.id.btn_second_right).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		storage.findViewById(R.id.frame_left).performClick();
		assertTrue(dialogShows("\"Vol.2 Comic Special\" " + storage.getString(R.string.delete)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertFalse(new File(DEFINE.DEF_MAGAZINE_DIRECTORY, "1002").exists());
		assertNull(issue("1002"));
		assertFalse(BookmarkDBHandler.open(storage).isBookmark("1002", "c2.xml"));
	}
}
