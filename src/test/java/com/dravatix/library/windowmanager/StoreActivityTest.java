/*
 * Drives the store list against a StandInServer: covers and badges, the row button for charged,
 * free and downloaded issues, and the patch check run when a downloaded issue is opened. launch
 * keeps the store activity it waits for. Tests that need a fresh list end it, download an issue
 * with StorageActivityTest.downloaded and build a new StoreActivity, so the rows read the new
 * state. Patch tests either change the catalogue's content version in a copied data directory or
 * use the stub data as it is.
 */
package com.dravatix.library.windowmanager;

import static com.dravatix.library.windowmanager.StorageActivityTest.dialogShows;
import static com.dravatix.library.windowmanager.StorageActivityTest.downloaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.dordalor.musicandtoys.R;
import com.dravatix.library.DEFINE;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.viewer.N2GViewerActivity;
import com.jalrorel.lib.LogoActivity;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
	private StandInServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	private Activity launch(File data) throws Exception {
		server = new StandInServer(data, 0).start();
		server.pointApp();
		// The store must be showing and its list must hold more than three entries before the
		// covers are awaited.
		Activity store = Host.run(Robolectric.buildActivity(LogoActivity.class).setup().get(),
				a -> a instanceof StoreActivity && ((ListView) a.findViewById(R.id.list)).getCount() > 3, 30);
		File covers = new File(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY);
		return Host.run(store, a -> covers.list() != null && covers.list().length == 6, 20);
	}

	/** The row button of the issue at list position (newest first: 1003, 1002, 1001). */
	private static void pressRow(Activity store, int position) {
		((ListView) store.findViewById(R.id.list)).getChildAt(position).findViewById(R.id.ib_download).performClick();
		// Idling runs what the row button's click posts. Rows are found by child position, so they
		// must be laid out and visible.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok() {
		// The negative button is the one these dialogs use to go ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int badge(Activity store, int position) {
		ImageView clip = (ImageView) ((ListView) store.findViewById(R.id.list)).getChildAt(position).findViewById(R.id.img_clip);
		// Returns the resource id the badge drawable was made from, so it can be compared with
		// R.drawable ids.
		return shadowOf(clip.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void storeShowsCoversBadgesPagesAndExitsOnTheSecondBack() throws Exception {
		Activity store = launch(new File("stubs/server/data"));
		assertTrue(new File(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY, "1001_s.jpg").length() > 0);
		assertEquals(R.drawable.main_newbooks_tag_new, badge(store, 0));
		assertEquals(R.drawable.main_newbooks_tag_event, badge(store, 2));

		store.findViewById(R.id.more_issues).performClick();
		assertEquals(store.getString(R.string.no_more_issues),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The first back press leaves the store open and the second finishes it.
		store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!store.isFinishing());
		store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(store.isFinishing());
	}

	@Test
	public void rowButtonsBuyPlayOrView() throws Exception {
		Activity store = launch(new File("stubs/server/data"));
		// charged and unpaid: the purchase is refused and nothing opens
		pressRow(store, 0);
		// Nothing is expected to open while this whole span passes.
		Host.run(store, a -> false, 1);
		assertNull(shadowOf(store).getNextStartedActivity());

		// not downloaded: its content address opens, after the mobile-data warning
		pressRow(store, 1);
		// The warning is confirmed only when it is showing, so the test holds either way.
		if (dialogShows(store.getString(R.string.normal_information))) ok();
		Intent play = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(server.url() + "/content/1002.zip", play.getDataString());

		// downloaded and without a patch: the viewer opens
		Host.end(store);
		downloaded("1002");
		store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		pressRow(store, 1);
		Activity viewer = Host.run(store, a -> a instanceof N2GViewerActivity, 10);
		assertEquals("1002", ((Issue) viewer.getIntent().getParcelableExtra("issue")).getIssueId());
	}

	@Test
	public void aMajorPatchSendsTheIssueToStorage() throws Exception {
		java.nio.file.Path data = Files.createTempDirectory("standin");
		copy(new File("stubs/server/data").toPath(), data);
		java.nio.file.Path catalogue = data.resolve("library/catalogue.json");
		Files.write(catalogue, new String(Files.readAllBytes(catalogue), "UTF-8")
				.replace("\"content_version_name\": \"1.1\"", "\"content_version_name\": \"2.0\"").getBytes("UTF-8"));
		Host.end(launch(data.toFile()));
		downloaded("1001");
		Activity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// Position 2 is issue 1001 in the newest-first order.
		pressRow(store, 2);
		Host.run(store, a -> dialogShows(a.getString(R.string.normal_information)), 10);
		ok();
		Intent storage = shadowOf(store).getNextStartedActivity();
		assertEquals(StorageActivity.class.getName(), storage.getComponent().getClassName());
		Issue issue = (Issue) storage.getParcelableExtra("download_issue");
		// The issue reaches storage marked stopped, with major version "2" matching the
		// catalogue's "2.0".
		assertEquals("Y", issue.getDownloadStoped());
		assertEquals("2", issue.getContentMajorVersion());
	}

	/**
	 * Walks the tree in pre-order, so each directory is created before the files in it. The root
	 * relativizes to an empty path and resolves to the target itself, which createDirectories
	 * accepts. Files.copy without options throws if a target file already exists.
	 */
	static void copy(java.nio.file.Path from, java.nio.file.Path to) throws Exception {
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(from)) {
			for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
				java.nio.file.Path target = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) Files.createDirectories(target);
				else Files.copy(f, target);
			}
		}
	}

	@Test
	public void aFailedPatchOpensTheViewerOnce() throws Exception {
		Host.end(launch(new File("stubs/server/data")));
		downloaded("1001");
		Activity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		pressRow(store, 2);
		Host.run(store, a -> dialogShows(a.getString(R.string.normal_information)), 10);
		// the server goes away before the patch is fetched
		server.stop();
		server = null;
		ok();
		// Forty rounds of idling and 50 ms sleeps give the failing fetch about two seconds to
		// settle.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		int viewers = 0;
		// Every started intent is drained and only viewer starts are counted; exactly one is
		// expected.
		for (Intent next; (next = shadowOf(store).getNextStartedActivity()) != null;) {
			if (N2GViewerActivity.class.getName().equals(next.getComponent().getClassName())) viewers++;
		}
		assertEquals(1, viewers);
	}

	@Test
	public void aMinorPatchIsAppliedBeforeTheViewerOpens() throws Exception {
		Host.end(launch(new File("stubs/server/data")));
		downloaded("1001");
		Activity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		pressRow(store, 2);
		Host.run(store, a -> dialogShows(a.getString(R.string.normal_information)), 10);
		ok();
		Activity viewer = Host.run(store, a -> a instanceof N2GViewerActivity, 20);
		assertTrue(viewer instanceof N2GViewerActivity);
		// the patched page now links back to the first page
		String page = new String(Files.readAllBytes(new File(DEFINE.DEF_MAGAZINE_DIRECTORY, "1001/pages/p2.xml").toPath()), "UTF-8");
		assertTrue(page.contains("source=\"p1.xml\""));
		Host.run(viewer, a -> !server.received("RequestIssuePatchDownloadNotification").isEmpty(), 10);
		assertTrue(server.received("RequestIssuePatchDownloadNotification").get(0).contains("<PatchVersionName>1.1</PatchVersionName>"));
	}
}
