/*
 * Drives N2GViewerActivity under Robolectric against issues copied from sample data into the app's
 * external mag folder. It checks paging by links, thumbnails, seek bar, swipes and pinches, as
 * well as bookmarks, the vertical and 3D curl modes, state restore, and sharing by e-mail,
 * Facebook and Twitter. Each test first calls downloaded to lay out the files and build an Issue,
 * then open to start the activity with it. After each action the test runs idle, or await for work
 * done on other threads, because results only reach the views through the main looper.
 */
package com.dravatix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.Map;
import org.robolectric.shadows.ShadowDialog;
import com.dravatix.sns.FacebookHandler;
import com.dravatix.sns.SnsHandler;
import com.dravatix.sns.TwitterHandler;
import com.dravatix.viewer.curling.CurlView;
import com.facebook.android.Facebook;
import standin.StandInServer;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravatix.library.Media;
import com.dravatix.library.dbmanager.Issue;

/**
 * The plain Application stands in for the app's own. Native graphics mode makes drawing yield real
 * pixels, which the share test's non-empty capture file depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class N2GViewerActivityTest {

	/** Lays a sample issue out as a download leaves it, under mag/. */
	static Issue downloaded(String issueId) throws IOException {
		// The sample pages are read relative to the working directory, from
		// stubs/server/data/issues/<issueId>.
		Path from = new File("stubs/server/data/issues/" + issueId).toPath();
		// The copy lands in <external files>/mag/<issueId>, where the viewer is pointed through
		// the content path set below.
		Path to = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("mag"), issueId).toPath();
		// Try-with-resources closes the walk's directory handles. The walk visits a directory
		// before its entries, so each folder is created before files are copied into it.
		try (Stream<Path> files = Files.walk(from)) {
			// The stream is turned into an Iterable so a plain loop can call Files.copy, whose
			// checked IOException a forEach lambda could not throw.
			for (Path f : (Iterable<Path>) files::iterator) {
				// Each source path keeps its place relative to the issue root, e.g.
				// issues/1001/p3.xml becomes mag/1001/p3.xml. The walk's first entry is the root
				// itself, which maps to the destination folder.
				Path target = to.resolve(from.relativize(f).toString());
				// REPLACE_EXISTING lets a later test copy the same issue over an earlier copy
				// without failing.
				if (Files.isDirectory(f)) Files.createDirectories(target);
				else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Issue issue = new Issue();
		issue.setIssueId(issueId);
		issue.setIssueName("Vol." + issueId);
		issue.setProductId("");
		issue.setMyContentPath(to.toString() + "/");
		return issue;
	}

	/**
	 * Starts the viewer the way a launcher would: 3D and sharing are on, and comic picks the comic
	 * or magazine layout. An empty pageName opens at index 0, as the first test asserts.
	 */
	static ActivityController<N2GViewerActivity> open(Issue issue, boolean comic, String pageName) {
		Media media = new Media();
		media.isComic = comic;
		media.has3D = true;
		media.hasShared = true;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), N2GViewerActivity.class)
				.putExtra("issue", issue).putExtra("pageName", pageName).putExtra("media", media);
		// setup takes the activity through create, start, resume and visible, and the idle that
		// follows runs whatever those steps posted.
		ActivityController<N2GViewerActivity> controller = Robolectric.buildActivity(N2GViewerActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Robolectric's paused main looper runs posted tasks only when it is idled, so every click
	 * that posts its effect needs this before asserting.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (workers post their results there). */
	static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// This allows at most 100 rounds of 50 ms, about five seconds. The real sleep gives worker
		// threads time to finish, and the idle delivers what they posted.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		// The condition is checked once more, so a timeout fails the test here rather than at a
		// later, less clear assertion.
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void magazinePagesLinksThumbnailsAndBookmarks() throws Exception {
		ActivityController<N2GViewerActivity> controller = open(downloaded("1001"), false, "");
		N2GViewerActivity activity = controller.get();
		N2GViewPager pager = (N2GViewPager) activity.findViewById(R.id.pager_main);
		N2GHorizontalAdapter adapter = (N2GHorizontalAdapter) pager.getAdapter();
		assertEquals(0, pager.getCurrentItem());
		// Sample issue 1001 has three pages, p1.xml to p3.xml, at pager indexes 0 to 2.
		assertEquals(3, adapter.getCount());

		// the first page's link button goes to p3.xml
		ViewGroup page = (ViewGroup) adapter.getViewByPosition(0).getChildAt(0);
		// Child 0 of the page content is the link button, and its target p3.xml is index 2.
		page.getChildAt(0).performClick();
		idle();
		assertEquals(2, pager.getCurrentItem());

		// the thumbnail strip (pages after the cover) selects p2.xml
		N2GMagazineThumbGallery strip = (N2GMagazineThumbGallery) activity.findViewById(R.id.gal_thumb);
		// The strip skips the cover, so strip item 0 is p2.xml, pager index 1.
		strip.performItemClick(null, 0, 0);
		idle();
		assertEquals(1, pager.getCurrentItem());

		// a bookmark from the title bar is stored, listed in bookmark mode and deleted in edit mode
		activity.findViewById(R.id.iv_title_bookmark).performClick();
		// The bookmark database is opened directly, so the stored row is checked independently of
		// what the strip shows.
		BookmarkDBHandler bookmarks = BookmarkDBHandler.open(activity);
		assertTrue(bookmarks.isBookmark("1001", "p2.xml"));
		// Bookmark mode lists only bookmarked pages, and edit mode adds a delete button to each,
		// so the strip now holds just the one bookmark.
		activity.findViewById(R.id.iv_thumb_bookmark).performClick();
		activity.findViewById(R.id.iv_edit_bookmark).performClick();
		idle();
		assertEquals(1, strip.getAdapter().getCount());
		// The item view is built straight from the adapter to reach its delete button.
		View item = strip.getAdapter().getView(0, null, strip);
		item.findViewById(R.id.btn_delete).performClick();
		assertFalse(bookmarks.isBookmark("1001", "p2.xml"));

		// leaving tells the caller where the reader stopped
		activity.onBackPressed();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("1001", result.getStringExtra("issueId"));
		assertEquals("p2.xml", result.getStringExtra("pageName"));
		assertTrue(result.getIntExtra("pageCount", 0) >= 3);
	}

	@Test
	public void aPageChosenInBookmarkModeIsSharedWithItsNumber() throws Exception {
		N2GViewerActivity activity = open(downloaded("1001"), false, "").get();
		N2GViewPager pager = (N2GViewPager) activity.findViewById(R.id.pager_main);
		N2GHorizontalAdapter adapter = (N2GHorizontalAdapter) pager.getAdapter();
		// p3 is bookmarked, then the reader goes back to p1 by its link
		((ViewGroup) adapter.getViewByPosition(0).getChildAt(0)).getChildAt(0).performClick();
		idle();
		activity.findViewById(R.id.iv_title_bookmark).performClick();
		((ViewGroup) adapter.getViewByPosition(2).getChildAt(0)).getChildAt(0).performClick();
		idle();
		assertEquals(0, pager.getCurrentItem());

		// p3, the first bookmark, is chosen in bookmark mode and shared as page 3
		activity.findViewById(R.id.iv_thumb_bookmark).performClick();
		idle();
		((N2GMagazineThumbGallery) activity.findViewById(R.id.gal_thumb)).performItemClick(null, 0, 0);
		idle();
		assertEquals(2, pager.getCurrentItem());
		activity.findViewById(R.id.iv_title_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_email).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The shared text carries the one-based page number: index 2 is written as " 3page".
		assertTrue(text, text.trim().endsWith(" 3page"));
	}

	/** A finger drag from (x, y), ten moves of dx pixels 20 ms apart, through the activity. */
	static void drag(N2GViewerActivity activity, int x, int y, int dx) {
		// Every event shares down time t. Moves follow 20 ms apart and the up comes 20 ms after
		// the last move, so with dx = -36 the finger travels 360 px left in 200 ms, while dx = 0
		// acts as a tap.
		long t = SystemClock.uptimeMillis();
		// Events go through the activity rather than a view, so the same interception path as a
		// real touch decides whether the pager or the page gets them.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx * 10, y, 0));
		idle();
	}

	@Test
	public void swipeTurnsThePage() throws Exception {
		N2GViewerActivity activity = open(downloaded("1001"), false, "").get();
		N2GViewPager pager = (N2GViewPager) activity.findViewById(R.id.pager_main);
		N2GHorizontalAdapter adapter = (N2GHorizontalAdapter) pager.getAdapter();
		// a tap still reaches the page's "show" button, which shows the star
		ViewGroup page = (ViewGroup) adapter.getViewByPosition(0).getChildAt(0);
		int[] at = new int[2];
		// Child 1 is the page's show button. Its window position gives the tap point, offset 5 px
		// to land inside it.
		page.getChildAt(1).getLocationInWindow(at);
		drag(activity, at[0] + 5, at[1] + 5, 0);
		assertEquals(View.VISIBLE, page.getChildAt(2).getVisibility());

		// A 360 px leftward drag is enough to turn from index 0 to index 1.
		drag(activity, 250, 250, -36);
		assertEquals(1, pager.getCurrentItem());

		// pinched open, the page pans to its edge first; the next drag turns the page
		View content = ((ViewGroup) adapter.getViewByPosition(1)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// There are two pointers with ids 0 and 1; the second gets id 1 explicitly, since new
		// properties start at 0.
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		for (int i = 0; i <= 6; i++) {
			MotionEvent.PointerCoords[] points = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			// The fingers start 20 px apart (150 and 170) and each moves out 10 px per step,
			// ending at 90 and 230, 140 px apart: a spread that zooms the page in.
			points[0].x = 150 - 10 * i; points[0].y = points[1].y = 250; points[1].x = 170 + 10 * i;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
			// At i = 0 a one-pointer ACTION_DOWN is sent first, then the pointer-down for index 1
			// with both pointers at the same time. Later steps are two-pointer moves 20 ms apart.
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : action, i == 0 ? 1 : 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
			if (i == 0) activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// CANCEL ends the pinch without an up, so no tap or fling is taken from it.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		idle();
		// After the zoom, the first drag only pans the enlarged content: the page stays at 1 and
		// the left margin goes negative. Only the drag made once the content sits at its edge
		// turns the page.
		drag(activity, 250, 250, -36);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((ViewGroup.MarginLayoutParams) content.getLayoutParams()).leftMargin < 0);
		drag(activity, 250, 250, -36);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void comicSeekBarThumbnailGridAndCurl() throws Exception {
		ActivityController<N2GViewerActivity> controller = open(downloaded("1002"), true, "");
		N2GViewerActivity activity = controller.get();
		N2GViewPager pager = (N2GViewPager) activity.findViewById(R.id.pager_main);
		SeekBar seek = (SeekBar) activity.findViewById(R.id.seek_bottom_page);
		// Comic issue 1002 has three pages, so the seek bar runs 0 to 2.
		assertEquals(2, seek.getMax());
		seek.setProgress(2);
		// setProgress does not fire onStopTrackingTouch, so the listener is called by hand. That
		// callback is where the pager jumps to index 2.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idle();
		assertEquals(2, pager.getCurrentItem());

		// the thumbnail grid jumps to the first page
		activity.findViewById(R.id.btn_title_thumb).performClick();
		idle();
		GridView grid = (GridView) activity.findViewById(R.id.grid_thumb);
		grid.performItemClick(null, 0, 0);
		idle();
		assertEquals(0, pager.getCurrentItem());

		// 3D mode: the curl view shows, and a swipe turns to the next page
		activity.findViewById(R.id.btn_title_mode).performClick();
		idle();
		CurlView curl = (CurlView) activity.findViewById(R.id.curl);
		assertEquals(View.VISIBLE, curl.getVisibility());
		// The curl view is given a 400×600 size so the touch coordinates below fall on the page.
		curl.layout(0, 0, 400, 600);
		long t = SystemClock.uptimeMillis();
		// The drag goes from x = 350 near the right edge to x = 50, right to left within 100 ms,
		// and is expected to turn from page 0 to page 1.
		curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 300, 0));
		curl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
		idle();
		assertEquals(1, seek.getProgress());

		// restored by the system with the thumbnail grid open, the viewer comes back whole
		activity.findViewById(R.id.btn_title_thumb).performClick();
		idle();
		// State is saved while the thumbnail grid is open. A new activity is then built from the
		// same intent with that bundle, and it must rebuild all three pages.
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		N2GViewerActivity restored = Robolectric.buildActivity(N2GViewerActivity.class, activity.getIntent()).setup(saved).get();
		assertEquals(3, ((N2GViewPager) restored.findViewById(R.id.pager_main)).getAdapter().getCount());
	}

	@Test
	public void magazineVerticalMode() throws Exception {
		Issue issue = downloaded("1001");
		// This Media leaves comic and has3D at their defaults, unlike the one open builds, so the
		// mode button switches to the vertical list.
		Media media = new Media();
		media.hasShared = true;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), N2GViewerActivity.class)
				.putExtra("issue", issue).putExtra("pageName", "").putExtra("media", media);
		N2GViewerActivity activity = Robolectric.buildActivity(N2GViewerActivity.class, intent).setup().get();
		idle();
		activity.findViewById(R.id.iv_title_mode).performClick();
		idle();
		N2GVerticalViewer list = (N2GVerticalViewer) activity.findViewById(R.id.list_main);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pager_main).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void sharingCapturesThePageAndPosts() throws Exception {
		// A Facebook app id is set on SnsHandler before the viewer opens.
		SnsHandler.FACEBOOK_APP_ID = "100000000000001";
		N2GViewerActivity activity = open(downloaded("1001"), false, "").get();
		activity.findViewById(R.id.iv_title_share).performClick();
		// Pressing share writes the current page to capture.jpg in the external cache folder
		// before the dialog appears.
		File capture = new File(activity.getExternalCacheDir(), "capture.jpg");
		assertTrue(capture.length() > 0);

		// e-mail
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.iv_email).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The e-mail intent attaches that same capture as its stream.
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("capture.jpg"));

		// Facebook: the first press signs in, the second opens the share editor
		activity.findViewById(R.id.iv_title_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_facebook).performClick();
		await(() -> FacebookHandler.getInstance(activity).isLogged());
		activity.findViewById(R.id.iv_title_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_facebook).performClick();
		// Robolectric records started activities instead of launching them, so the share editor is
		// built by hand from the recorded intent.
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(N2GViewerShareActivity.class.getName(), edit.getComponent().getClassName());
		N2GViewerShareActivity editor = Robolectric.buildActivity(N2GViewerShareActivity.class, edit).setup().get();
		editor.findViewById(R.id.btn_send).performClick();
		await(editor::isFinishing);
		// The last entry of Facebook.getPosts() is the photo upload, sent to me/photos with the
		// capture file as its source.
		Bundle photo = Facebook.getPosts().get(Facebook.getPosts().size() - 1);
		assertEquals("me/photos", photo.getString("graph_path"));
		assertEquals(capture.getAbsolutePath(), photo.getString("source"));
	}

	@Test
	public void shareEditorPostsTextToTwitter() throws Exception {
		StandInServer server = new StandInServer(new File("stubs/server/data"), 0).start();
		try {
			// twitter4j reads its configuration from twitter4j.* system properties, so copying the
			// server's settings there points the client at it.
			for (Map.Entry<String, String> e : server.twitter4jSettings().entrySet()) {
				System.setProperty(e.getKey(), e.getValue());
			}
			// no request token can be had: the sign-in closes and fails once
			System.setProperty("twitter4j.oauth.requestTokenURL", server.url() + "/oauth/none");
			N2GViewerActivity activity = open(downloaded("1001"), false, "").get();
			// A one-element array lets the anonymous listener count errors, since a captured local
			// must be effectively final.
			int[] errors = { 0 };
			TwitterHandler.getInstance(activity).login(activity, new SnsHandler.OnSnsListener() {
				public void onComplete() { }
				public void onError() { errors[0]++; }
			});
			await(() -> errors[0] > 0);
			// Every dialog the sign-in opened must be closed after the failure, and the listener
			// must have reported it exactly once.
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				assertFalse(shown.isShowing());
			}
			assertEquals(1, errors[0]);

			SnsHandler.TWITTER_CONSUMER_KEY = "key";
			SnsHandler.TWITTER_CONSUMER_SECRET = "secret";
			Application app = RuntimeEnvironment.getApplication();
			// as a Twitter sign-in leaves it
			app.getSharedPreferences(SnsHandler.PREFERENCES, 0).edit().putBoolean(SnsHandler.TWITTER_LOGIN, true)
					.putString(TwitterHandler.TOKEN, "at1").putString(TwitterHandler.TOKEN_SECRET, "as1").commit();
			Intent edit = new Intent(app, N2GViewerShareActivity.class).putExtra("type", 1).putExtra("title", "Share Vol.1001");
			N2GViewerShareActivity editor = Robolectric.buildActivity(N2GViewerShareActivity.class, edit).setup().get();
			assertEquals("126", ((TextView) editor.findViewById(R.id.tv_size)).getText().toString());
			editor.findViewById(R.id.btn_send).performClick();
			await(editor::isFinishing);
			// The server must have received exactly one status, the editor's title text.
			assertEquals("[Share Vol.1001]", server.received("status").toString());
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running
			// for the next test.
			server.stop();
		}
	}
}
