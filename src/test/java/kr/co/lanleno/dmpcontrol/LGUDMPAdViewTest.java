package kr.co.lanleno.dmpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravatix.library.DEFINE;
import com.dravatix.library.ad.N2GAdHandler;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LGUDMPAdViewTest {
	private StandInServer server;
	private Activity activity;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, and url() reports the port that was actually
		// bound.
		server = new StandInServer(new File("stubs/server/data"), 0).start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Polls at most 100 times, about 5 s of wall time. Each pass runs the main looper so that work
	 * posted from other threads can finish. The final assert fails the test if the condition never
	 * held.
	 */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** As N2GAdHandler builds its banner. */
	private LGUDMPAdView banner(String slot) {
		LGUDMPAdView view = new LGUDMPAdView(activity);
		// Points the view at the server's delivery handler, which answers from uad/slots.json.
		view.setDeliveryURL(server.url() + "/uad/delivery");
		view.setSlotID(slot);
		view.setHouseAD(true);
		activity.setContentView(view);
		view.execute();
		return view;
	}

	/**
	 * Returns the first direct child that is a WebView, or null if there is none.
	 */
	private static WebView webView(ViewGroup container) {
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof WebView) return (WebView) container.getChildAt(i);
		}
		return null;
	}

	@Test
	public void bannerShowsAndTheNextRequestFollowsTheInterval() throws Exception {
		LGUDMPAdView view = banner("UAD1001");
		await(() -> view.getChildCount() > 0 && view.getChildAt(0) instanceof LGUDMPAdContainer);
		LGUDMPAdContainer container = (LGUDMPAdContainer) view.getChildAt(0);
		WebView web = webView(container);
		assertNotNull(web);
		// The server replaces a file name in the slot's ad with its own /uad/files/ address, so
		// the loaded page's base URL ends with that address.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.endsWith("/uad/files/banner.png"));
		// Expects the slot data to give a 30 s interval; the timing checks below depend on it.
		assertEquals(30, container.getAdElem().getInterval());

		// the page loads: the ad shows, and the next ad is asked for 30 s later
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		assertEquals(0, AdStateManage.getInstance("UAD1001").getError());
		// a request within a second of the last one is skipped, and the timed one still goes
		view.requestAd();
		assertEquals(1, server.received("uaddelivery").size());
		Thread.sleep(1100); // the view sends no two requests within a second of wall time
		// After 29 s of looper time the timed request is not yet due, so the count stays at 1. Two
		// more seconds reach 31 s, past the interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(1, server.received("uaddelivery").size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> server.received("uaddelivery").size() == 2);
		// the device id the server gave is sent back
		assertTrue(server.received("uaddelivery").get(1).contains("var09=UD"));
	}

	@Test
	public void unknownAndEmptySlotsShowNoAd() throws Exception {
		// The server answers HTTP 320 for a slot it lacks and 330 for a slot without an ad; the
		// test expects error states 10 and 11 for these.
		LGUDMPAdView unknown = banner("UAD9999");
		await(() -> AdStateManage.getInstance("UAD9999").getError() == 10);
		LGUDMPAdView empty = banner("UAD0000");
		await(() -> AdStateManage.getInstance("UAD0000").getError() == 11);
		assertEquals(0, unknown.getChildCount());
		assertEquals(0, empty.getChildCount());
	}

	@Test
	public void loadingAdOpensFullScreenAndCloses() throws Exception {
		// the app's loading ad, with the U+ type, asks the delivery address the stand-in points at
		server.pointApp();
		// These DEFINE fields are static, so they must be set before showLoadingAd reads them.
		DEFINE.DEF_AD_TYPE = "uplus";
		DEFINE.DEF_UAD_SLOT_ID_LOADING = activity.getString(com.dordalor.musicandtoys.R.string.DEF_UAD_SLOT_ID_LOADING);
		N2GAdHandler.getInstance().showLoadingAd(activity);
		// Robolectric only records the started activity, so the test builds it from the intent
		// itself.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LGUDMPActivity.class.getName(), intent.getComponent().getClassName());
		LGUDMPActivity landing = Robolectric.buildActivity(LGUDMPActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) landing.findViewById(android.R.id.content);
		// The ad view is expected as the first child of the content frame's first child.
		LGUDMPAdView view = (LGUDMPAdView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
		await(() -> view.getChildCount() > 0 && view.getChildAt(0) instanceof LGUDMPAdContainer);
		LGUDMPAdContainer container = (LGUDMPAdContainer) view.getChildAt(0);
		// var02 carries the slot ID taken from the app's resource string.
		assertTrue(server.received("uaddelivery").get(0).contains("var02=UAD1002"));
		WebView web = webView(container);
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		// The close button is looked up by view ID 102.
		View close = container.findViewById(102);
		assertNotNull("close button", close);
		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(landing.isFinishing());
	}

	@Test
	public void videoAdPlayLogReachesTheServer() throws Exception {
		LGUDMPAdView view = banner("UAD1003");
		await(() -> ShadowDialog.getLatestDialog() != null);
		// the data-charge warning: the viewer declines, and the play log is sent
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> !server.received("uadlog").isEmpty());
		// The server keeps the raw query of each /uad/log request. The slot part comes from the
		// log address that the server wrote into the ad at delivery.
		assertEquals("slot=UAD1003&playTime=0", server.received("uadlog").get(0));
	}
}
