/*
 * Builds issue pages from XML with ViewBinder and drives the resulting views under Robolectric.
 * show wraps a page in Pager, a small IN2GAdapterViewer that counts taps and next-page steps. It
 * lays the page out at 768 by 1024 and starts it, so touches and scene steps reach a parent like
 * the viewer's pager. Pages come from the stub issues or from XML written to a temp directory. The
 * ad test starts a StandInServer, points the SDK's request and report URLs at it, and polls for
 * the ad, the loading slot's content and the reports.
 */
package com.dravatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dravatix.library.DEFINE;
import com.dravatix.library.ad.N2GAdHandler;
import com.dravatix.sdk.ad.ADHandler;
import com.dravatix.sdk.ad.Slot;
import com.dravatix.sdk.view.IN2GAdapterViewer;
import com.dravatix.sdk.view.N2GAudioPlayerView;
import com.dravatix.sdk.view.N2GComicView;
import com.dravatix.sdk.view.N2GFrameAnimation;
import com.dravatix.sdk.view.N2GGallery;
import com.dravatix.sdk.view.N2GImageView;
import com.dravatix.sdk.view.N2GNewWindow;
import com.dravatix.sdk.view.N2GPageControlView;
import com.dravatix.sdk.view.N2GScratchView;
import com.dravatix.sdk.view.N2GStopButton;
import com.dravatix.sdk.view.N2GSurfaceView;
import com.dravatix.sdk.view.N2GWebView;
import com.dravatix.sdk.view.N2GZoomView;
import com.dravatix.sdk.view.OnTabListener;
import com.dravatix.sdk.view.ViewBinder;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewBinderTest {
	private static final String PAGE = new File("stubs/server/data/issues/1001/pages/p1.xml").getAbsolutePath();

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** A pager as the viewer's: it hears the taps of its pages, finds their comic views and counts steps to the next page. */
	static class Pager extends FrameLayout implements IN2GAdapterViewer {
		/**
		 * taps counts onTab calls and nextPages counts goNextPageScene calls; the tests read both
		 * directly.
		 */
		int taps, nextPages;
		Pager(Activity a) { super(a); }
		public void onTab() { taps++; }
		public void onDoubleTab() { }
		public void setOnTabListener(OnTabListener listener) { }
		public N2GComicView findComicView(View tab) {
			// Returns the tab's first child when that is an N2GComicView. Any other view, or a tab
			// without children, gives null.
			View page = tab instanceof ViewGroup ? ((ViewGroup) tab).getChildAt(0) : null;
			return page instanceof N2GComicView ? (N2GComicView) page : null;
		}
		public void goNextPageScene() { nextPages++; }
		public void goPreviousPageScene() { }
	}

	/**
	 * The page must be an N2GZoomView, as ViewBinder.getView returns here, or the casts fail.
	 * Idling after setContentView lets layout run before startOperation, and idling again lets
	 * what it posts run.
	 */
	private static N2GZoomView show(Activity activity, View page) {
		Pager pager = new Pager(activity);
		pager.addView(page, new FrameLayout.LayoutParams(768, 1024));
		activity.setContentView(pager, new ViewGroup.LayoutParams(768, 1024));
		shadowOf(Looper.getMainLooper()).idle();
		((N2GZoomView) page).startOperation();
		shadowOf(Looper.getMainLooper()).idle();
		return (N2GZoomView) page;
	}

	/**
	 * Sends down, two moves and up, 10 ms apart. The first move is at the midpoint, so a drag from
	 * x 2 to x width-2 passes exactly through x width/2.
	 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void buildsAPageAndItsViewsAct() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		N2GZoomView zoom = show(activity, new ViewBinder(activity).getView(PAGE));
		ViewGroup page = (ViewGroup) zoom.getChildAt(0);
		// The stub page yields ten children, with the gallery, frame animation, web view and
		// surface view at indices 3, 6, 8 and 9.
		assertEquals(10, page.getChildCount());
		assertTrue(page.getChildAt(3) instanceof N2GGallery);
		assertTrue(page.getChildAt(6) instanceof N2GFrameAnimation);
		assertTrue(page.getChildAt(8) instanceof N2GWebView);
		assertTrue(page.getChildAt(9) instanceof N2GSurfaceView);

		// the frame animation keeps one frame per image when a setting is given again
		N2GFrameAnimation frames = (N2GFrameAnimation) page.getChildAt(6);
		frames.setDuration(900);
		frames.startOperation();
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(3, ((android.graphics.drawable.AnimationDrawable) frames.getDrawable()).getNumberOfFrames());
		// a sound whose file is missing plays nothing, and the page goes on
		N2GAudioPlayerView missing = new N2GAudioPlayerView(activity, new File(PAGE).getParentFile().getParent());
		missing.setSource("none.wav");
		missing.setAutoPlay(true);
		missing.startOperation();

		// "show" toggles the view whose index is its target
		View star = page.getChildAt(2);
		// The "show" action of image 1 targets index 2, which starts invisible.
		assertEquals(View.INVISIBLE, star.getVisibility());
		((N2GImageView) page.getChildAt(1)).performClick();
		assertEquals(View.VISIBLE, star.getVisibility());

		// the page control shows one dot per gallery item
		N2GPageControlView dots = (N2GPageControlView) page.getChildAt(4);
		assertEquals(3, ((LinearLayout) dots.getChildAt(0)).getChildCount());

		// play, then stop: the stop button resets its sibling controls
		ViewGroup audio = (ViewGroup) page.getChildAt(5);
		assertTrue(audio.getChildAt(0) instanceof N2GAudioPlayerView);
		audio.getChildAt(1).performClick();
		assertTrue(audio.getChildAt(1).isSelected());
		((N2GStopButton) audio.getChildAt(3)).performClick();
		assertFalse(audio.getChildAt(1).isSelected());
		// pause and stop reset each other
		audio.getChildAt(2).performClick();
		assertFalse(audio.getChildAt(3).isSelected());
		audio.getChildAt(3).performClick();
		assertFalse(audio.getChildAt(2).isSelected());

		// the web view loads its page from the issue's resources
		assertTrue(shadowOf((N2GWebView) page.getChildAt(8)).getLastLoadedUrl().endsWith("/resources/page.html"));

		// a finger erases the scratch card's front image
		N2GScratchView scratch = (N2GScratchView) page.getChildAt(7);
		// Center pixels are compared because the drag runs along the middle row and crosses the
		// center.
		Bitmap before = snapshot(scratch);
		drag(scratch, 2, scratch.getHeight() / 2f, scratch.getWidth() - 2, scratch.getHeight() / 2f);
		Bitmap after = snapshot(scratch);
		assertNotEquals(before.getPixel(scratch.getWidth() / 2, scratch.getHeight() / 2),
				after.getPixel(scratch.getWidth() / 2, scratch.getHeight() / 2));
	}

	@Test
	public void spreadViewsCloseAndImageAttributesHold() throws Exception {
		// The page is written into a pages directory under a fresh temp directory, like the stub
		// issues' pages directories.
		File pages = new File(java.nio.file.Files.createTempDirectory("issue").toFile(), "pages");
		pages.mkdirs();
		File xml = new File(pages, "t.xml");
		// A 200 by 200 relative layout holding a spread view and, 60 down, an image with a show
		// action, a restart flag and a 500 ms translate_fadein animation.
		java.nio.file.Files.write(xml.toPath(), ("<page><RelativeLayout x=\"0\" y=\"0\" w=\"200\" h=\"200\">"
				+ "<AutoSpreadView x=\"0\" y=\"0\" w=\"50\" h=\"50\" direction=\"left\"></AutoSpreadView>"
				+ "<MobiImageView x=\"0\" y=\"60\" w=\"50\" h=\"50\" action=\"show\" target=\"none\" restart=\"true\">"
				+ "<AnimationType type=\"translate_fadein\" duration=\"500\" /></MobiImageView>"
				+ "</RelativeLayout></page>").getBytes("UTF-8"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewGroup page = (ViewGroup) ((N2GZoomView) new ViewBinder(activity).getView(xml.getPath())).getChildAt(0);
		// the image after the spread view is its sibling, not its child
		assertEquals(2, page.getChildCount());
		N2GImageView image = (N2GImageView) page.getChildAt(1);
		assertEquals("true", image.getRestartValue());
		assertEquals(500, image.getAnimation().getDuration());
		// a "show" target that names no view, or none at all, does nothing
		image.performClick();
		N2GImageView noTarget = new N2GImageView(activity);
		page.addView(noTarget);
		noTarget.setAction("show");
		noTarget.performClick();
	}

	/**
	 * Calls onTouchEvent on the view itself at (200, 150), skipping dispatch to children, with the
	 * event and down times equal.
	 */
	private static void press(View v, int action, long time) {
		v.onTouchEvent(MotionEvent.obtain(time, time, action, 200, 150, 0));
	}

	@Test
	public void aComicLeftByDoubleTapStepsAgainFromItsFirstScene() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		N2GZoomView zoom = show(activity, new ViewBinder(activity).getView(
				new File("stubs/server/data/issues/1002/pages/c1.xml").getAbsolutePath()));
		N2GComicView comic = (N2GComicView) zoom.getChildAt(0);
		Pager pager = (Pager) zoom.getParent();
		// two presses outside any scene enter scene mode, a double tap leaves it
		long t = SystemClock.uptimeMillis();
		press(comic, MotionEvent.ACTION_DOWN, t);
		press(comic, MotionEvent.ACTION_DOWN, t);
		// Idling a second lets the comic's posted handlers for the double press run before the tap
		// sequence.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		t = SystemClock.uptimeMillis();
		press(comic, MotionEvent.ACTION_DOWN, t);
		// Down and up at 0 and 50 ms, then again at 150 and 200 ms, form the double tap.
		press(comic, MotionEvent.ACTION_UP, t + 50);
		press(comic, MotionEvent.ACTION_DOWN, t + 150);
		press(comic, MotionEvent.ACTION_UP, t + 200);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// the presses are timed by the wall clock: these come after the double-press window
		Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 100);
		press(comic, MotionEvent.ACTION_DOWN, t);
		press(comic, MotionEvent.ACTION_DOWN, t);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// back in scene mode, two steps show the page's two scenes before the next page
		comic.getNextScene();
		comic.getNextScene();
		assertEquals(0, pager.nextPages);
		// The third step runs past the second scene and asks the pager for the next page once.
		comic.getNextScene();
		assertEquals(1, pager.nextPages);
	}

	/**
	 * Draws the view into an ARGB_8888 bitmap of its current size. The view must be laid out
	 * first, since a zero width or height makes createBitmap throw.
	 */
	private static Bitmap snapshot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void aTapOnAPageReachesThePager() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		N2GZoomView zoom = show(activity, new ViewBinder(activity).getView(PAGE));
		Pager pager = (Pager) zoom.getParent();
		long t = SystemClock.uptimeMillis();
		// A single tap at (300, 900), inside the 768 by 1024 page. Idling a second lets the tap be
		// confirmed and passed up to the pager as one onTab.
		zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 900, 0));
		zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 900, 0));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(1, pager.taps);
	}

	@Test
	public void anAdFromTheServerIsShownAndReported() throws Exception {
		server = new StandInServer(new File("stubs/server/data"), 0).start();
		// The SDK's static URLs are pointed at the server before the handler makes any request.
		N2GData.REQUEST_URL = server.url() + "/Sdk/RequestListener";
		N2GData.REPORT_URL = server.url() + "/Logger/RequestListener";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ADHandler handler = ADHandler.getInstance();
		handler.initAdvertisement(activity, "AD1001");

		View ad = null;
		// Polls up to 100 times at 100 ms, about 10 seconds, until getAdView returns a view.
		for (int i = 0; i < 100 && ad == null; i++) {
			Thread.sleep(100);
			ad = handler.getAdView(activity, "AD1001", "BN1001");
		}
		assertNotNull("ad content downloaded", ad);
		Slot slot = handler.getSlot("AD1001", "BN1001");
		assertTrue(slot.isUseable() && slot.hasContent());
		// the loading slot on the same allotment got its content from that one answer too
		File loading = new File(handler.getSlot("AD1001", "LD1001").getCampaigns().get(0).getPath(), "pages/adinfo.xml");
		for (int i = 0; i < 100 && !loading.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(loading.exists());
		// Both slots got their content from a single ad-info request.
		assertEquals(1, server.received("RequestAdInfo").size());
		// These fields are set before showLoadingAd so it uses the AD1001 issue and its LD1001
		// slot.
		DEFINE.DEF_AD_TYPE = "n2g";
		DEFINE.DEF_SDKAD_ISSUE_ID = "AD1001";
		DEFINE.DEF_SDKAD_LD_SLOT_ID = "LD1001";
		N2GAdHandler.getInstance().showLoadingAd(activity);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("loading", intent.getStringExtra("mode"));
		N2GNewWindow window = Robolectric.buildActivity(N2GNewWindow.class, intent).setup().get();
		assertFalse(window.isFinishing());
		// a banner shows the ad in place of its default view
		AdView banner = new AdView(activity, "AD1001", "BN1001", false);
		// Idling lets the banner swap in the ad before isAdShown is checked.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(banner.isAdShown());

		N2GZoomView zoom = show(activity, ad);
		assertTrue(zoom.isAdvertisement());
		// The ad is left running for 2.1 seconds before it is stopped; the report is expected
		// after that stop.
		Thread.sleep(2100);
		zoom.onlyStopOperation();
		List<String> reports = null;
		for (int i = 0; i < 50 && (reports = server.received("RequestReportAdActivity")).isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).contains("<AllotmentID><![CDATA[A1001]]></AllotmentID>"));
		assertTrue(reports.get(0).contains("<LogType><![CDATA[I]]></LogType>"));

		// the logger's answer has no length; the report is still confirmed and its log dropped
		File kept = new File(N2GData.LOG_PATH);
		// Polls up to 5 seconds for the log file at LOG_PATH to be removed.
		for (int i = 0; i < 50 && kept.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(kept.exists());
		// a gender given later reaches the next report, which holds only its own log
		N2GData.GENDER = "F";
		zoom.startOperation();
		Thread.sleep(2100);
		zoom.onlyStopOperation();
		for (int i = 0; i < 50 && (reports = server.received("RequestReportAdActivity")).size() < 2; i++) {
			Thread.sleep(100);
		}
		assertTrue(reports.get(1).contains("gender=\"F\""));
		// Splitting on "<Log>" with limit -1 keeps trailing empty parts, so the part count minus
		// one is the number of tags. One tag gives two parts and a count of 1.
		assertEquals(1, reports.get(1).split("<Log>", -1).length - 1);
	}
}
