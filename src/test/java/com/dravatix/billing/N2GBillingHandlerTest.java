/*
 * Robolectric tests for billing. They cover the store picked from the DEF_MARKET_TYPE string, Play
 * Store behaviour with nothing owned, and T store command JSON and refusal. Each test first calls
 * instanceSetFree, so a handler left in the static instance by another test cannot leak in.
 * Answers arrive in Result, whose succeeded stays null until a callback fires. await idles the
 * main looper so callbacks posted there get delivered.
 */
package com.dravatix.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.dravatix.billing.playstore.PlayStoreIAB;
import com.dravatix.billing.tstore.CommandBuilder;
import com.dravatix.billing.tstore.TStoreIAB;
import com.dravatix.library.Media;
import com.dravatix.library.dbmanager.Issue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class N2GBillingHandlerTest {

	static class Result implements N2GBillingHandler.OnPurchaseListener {
		/**
		 * A Boolean rather than a boolean, so null means no answer has arrived yet.
		 */
		Boolean succeeded;
		public void onSucceed() { succeeded = true; }
		public void onFailed() { succeeded = false; }
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freeInstance() {
		N2GBillingHandler.instanceSetFree();
	}

	/** Idles the main looper until the listener has heard back (the T store answers on a worker). */
	private static Result await(Result result) throws InterruptedException {
		// Polls at most 200 times with 10 ms sleeps, about two seconds, then returns whatever has
		// arrived, possibly still null.
		for (int i = 0; i < 200 && result.succeeded == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result;
	}

	private static Issue chargedIssue() {
		Issue issue = new Issue();
		issue.setIssueId("1003");
		issue.setChargedItem("Y");
		// A charged issue with an empty product id.
		issue.setProductId("");
		return issue;
	}

	@Test
	public void marketTypePicksTheStore() {
		new N2GBillingHandler(context);
		// With the app's own resources, the handler picks PlayStoreIAB.
		assertTrue(N2GBillingHandler.getInstance() instanceof PlayStoreIAB);

		N2GBillingHandler.instanceSetFree();
		// This looks up the resource id of the market-type string, so the override below can swap
		// just that one value.
		final int marketId = context.getResources().getIdentifier("DEF_MARKET_TYPE", "string", context.getPackageName());
		final Resources tstore = new Resources(context.getAssets(), context.getResources().getDisplayMetrics(),
				context.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				// Only DEF_MARKET_TYPE answers T_STORE; every other string still comes from the
				// real resources.
				return id == marketId ? N2GBillingHandler.T_STORE : super.getString(id);
			}
		};
		// The wrapper hands the patched Resources to the handler, which then picks TStoreIAB.
		new N2GBillingHandler(new ContextWrapper(context) {
			@Override
			public Resources getResources() {
				return tstore;
			}
		});
		assertTrue(N2GBillingHandler.getInstance() instanceof TStoreIAB);
	}

	@Test
	public void playStoreOwnsNothingAndRefusesPurchases() throws Exception {
		N2GBillingHandler billing = new N2GBillingHandler(context);
		// Each anonymous Result calls the API from its instance initializer, passing itself as the
		// listener.
		assertTrue(await(new Result() {{ billing.initialize(this); }}).succeeded);
		assertTrue(await(new Result() {{ billing.restorePurchase(new ArrayList<String>(Arrays.asList("p1003", "sub_1m")), this); }}).succeeded);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Issue issue = chargedIssue();
		assertFalse(await(new Result() {{ billing.requestIssuePurchase(activity, issue, this); }}).succeeded);
		assertFalse(billing.isIssuePurchased(issue));
		// "?" is the price given for an issue the store knows nothing about.
		assertEquals("?", billing.getIssuePrice(issue));

		Media media = new Media();
		media.addSubsSKU("sub_1m", "1 month");
		assertFalse(await(new Result() {{ billing.requestMediaSubscription(activity, media.getSubsSKUs().get(0), this); }}).succeeded);
		assertFalse(billing.hasMediaSubscription(media));
	}

	@Test
	public void tStoreCommandsAndRefusal() throws Exception {
		CommandBuilder builder = new CommandBuilder();
		JSONObject info = new JSONObject(builder.requestProductInfo("OA00001234"));
		assertEquals("request_product_info", info.getString("method"));
		assertEquals("OA00001234", info.getJSONObject("param").getString("appid"));
		// No product ids gives an empty array rather than a missing key.
		assertEquals(0, info.getJSONObject("param").getJSONArray("product_id").length());
		JSONObject history = new JSONObject(builder.requestPurchaseHistory("OA00001234", "0900001"));
		assertEquals("request_purchase_history", history.getString("method"));
		assertEquals("0900001", history.getJSONObject("param").getJSONArray("product_id").getString(0));
		// chnageProductProperties builds the cancel_subscription command for one product.
		JSONObject cancel = new JSONObject(builder.chnageProductProperties("OA00001234", "cancel_subscription", "0900002"));
		assertEquals("cancel_subscription", cancel.getJSONObject("param").getString("action"));

		TStoreIAB store = new TStoreIAB(context, "OA00001234");
		// A T store restore with an empty list reports failure.
		assertFalse(await(new Result() {{ store.restorePurchase(new ArrayList<String>(), this); }}).succeeded);
		assertFalse(store.isPurchased("0900001"));
	}
}
