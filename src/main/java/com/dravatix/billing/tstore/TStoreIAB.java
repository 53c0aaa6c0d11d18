/*
 * Connects the app's billing interface to the T store in-app plugin, and keeps a local cache of
 * owned product ids and product details. The constructor gets the plugin and a Handler; requests
 * are built as command strings and sent to the plugin, and results come back through
 * RequestCallback objects. Each callback parses the JSON reply into a Response, treats code "0000"
 * as success, updates arrSKUs and mapProductInfo, and posts the listener call through mHandler.
 * restorePurchase should run before purchases or price lookups, because requestPurchase and
 * getPriceString read only the cached product map.
 */
package com.dravatix.billing.tstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dravatix.billing.IN2GBilling;
import com.dravatix.billing.N2GBillingHandler.OnPurchaseListener;
import com.dravatix.billing.SubsSKU;
import com.dravatix.viewer.IIssue;
import com.dravatix.viewer.IMedia;
import com.dravatix.viewer.ISubsSKU;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapPlugin.RequestCallback;
import com.skplanet.dodo.IapResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Ownership checks read only the local cache, so they answer correctly only after restorePurchase,
 * a purchase or a cancellation has refreshed it.
 */
public class TStoreIAB implements IN2GBilling {

    private Context mContext;
    /**
     * Product ids treated as owned. This is a list, so getProductInfo can add the same id more
     * than once; contains() still gives the right answer.
     */
    private ArrayList<String> arrSKUs;
    /**
     * Product details by id, taken from history and catalog replies. requestPurchase,
     * getPriceString and the end-date logic in showSubscriptionDialog read from it.
     */
    private HashMap<String, Response.Product> mapProductInfo;
    private String appid;
    private String pid;
    private IapPlugin mPlugin;
    /**
     * A Handler created with no arguments binds to the Looper of the constructing thread. Every
     * listener call is posted through it, so listeners run on that thread.
     */
    private Handler mHandler;
    private CommandBuilder mBuilder;

    public TStoreIAB(Context context, String appid) {
        mContext = context;
        this.appid = appid;
        // Built from "00" plus appid with its first two characters removed. For example, "AB1234"
        // gives "001234". An empty appid, or one shorter than 6 characters, uses "unavailable"
        // instead, which gives "00available".
        pid = "00"
                + ((TextUtils.isEmpty(appid) || appid.length() < 6) ? "unavailable"
                        : appid).substring(2);
        mPlugin = IapPlugin.getPlugin(context, "release");
        mHandler = new Handler();
        mBuilder = new CommandBuilder();
        arrSKUs = new ArrayList<String>();
        mapProductInfo = new HashMap<String, Response.Product>();
    }

    @Override
    public void initialize(final OnPurchaseListener listener) {
        // The plugin was already obtained in the constructor, so there is nothing to wait for and
        // success is reported at once.
        listener.onSucceed();
    }

    @Override
    public void requestPurchase(final Activity activity, final String productId,
            final OnPurchaseListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Only products already loaded into the cache can be bought. For an unknown id the method
        // returns before any dialog is built.
        Response.Product product = mapProductInfo.get(productId);

        if (product == null)
            return;

        // The Korean prompt shows the product name and the price cast to int, so any fractional
        // part is dropped. It asks the user to confirm the charge in won.
        builder.setMessage(product.name + " 상품 구매는 "
                + (int) product.price + "원이 결제됩니다. 결제하시겠습니까?");
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The payment parameters send appid and the chosen product id, with empty
                        // strings for product_name, tid and bpinfo.
                        ParamsBuilder pb = new ParamsBuilder();
                        pb.put("appid", appid);
                        pb.put("product_id", productId);
                        pb.put("product_name", "");
                        pb.put("tid", "");
                        pb.put("bpinfo", "");
                        String parameter = pb.build();
                        Log.e("jsp", "parameter = " + parameter);
                        try {
                            mPlugin.sendPaymentRequest(parameter,
                                    new RequestCallback() {
                                        @Override
                                        public void onResponse(
                                                IapResponse response) {
                                            // A null or zero-length reply is only logged, and the
                                            // listener is not called on this path.
                                            if (response != null
                                                    && response
                                                            .getContentLength() > 0) {
                                                Response res = ConverterFactory
                                                        .getConverter()
                                                        .fromJson(
                                                                response.getContentToString());
                                                if (res.result.code
                                                        .equals("0000")) {
                                                    Log.d("N2GBilling",
                                                            "requestPurchase - succeed : "
                                                                    + res.result.message);
                                                    // Products in a successful payment reply are marked
                                                    // as owned right away. getProductInfo then asks for
                                                    // the purchase history of this one id and reports
                                                    // the final result to the listener.
                                                    for (Response.Product product : res.result.product) {
                                                        arrSKUs.add(product.id);
                                                        mapProductInfo.put(
                                                                product.id,
                                                                product);
                                                    }
                                                    getProductInfo(productId,
                                                            listener);
                                                } else {
                                                    Log.d("N2GBilling",
                                                            "requestPurchase - failed : "
                                                                    + res.result.message);
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            listener.onFailed();
                                                        }
                                                    });
                                                }
                                            } else {
                                                Log.e("jsp", "response is null");
                                            }
                                        }

                                        // Plugin errors are logged and reported as failure on the
                                        // handler thread.
                                        @Override
                                        public void onError(
                                                final String errorcode,
                                                final String errormsg,
                                                final String errordetail) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d("N2GBilling",
                                                            "requestPurchase - failed : "
                                                                    + errorcode
                                                                    + ", "
                                                                    + errormsg
                                                                    + ", "
                                                                    + errordetail);
                                                    listener.onFailed();
                                                }
                                            });
                                        }
                                    });
                        } catch (Exception e) {
                            // If sendPaymentRequest throws, the exception is logged and swallowed,
                            // and the listener is not told.
                            Log.e("jsp", "EXCEPTION !!!!!!!!!!!!");
                            e.printStackTrace();
                        }
                        Log.e("jsp", "req");
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the confirmation dialog counts as a failed purchase for the
                        // caller.
                        listener.onFailed();
                    }
                });
        builder.show();
    }

    @Override
    public void requestIssuePurchase(Activity activity, IIssue issue,
            OnPurchaseListener listener) {
        // Issues are ordinary products here, so the purchase path uses only the issue's product
        // id.
        requestPurchase(activity, issue.getProductId(), listener);
    }

    @Override
    public void requestSubscription(Activity activity, String productId,
            OnPurchaseListener listener) {
        // Subscriptions use the same confirm-and-pay flow as single purchases.
        requestPurchase(activity, productId, listener);
    }

    @Override
    public void requestMediaSubscription(Activity activity, ISubsSKU subsSKU,
            OnPurchaseListener listener) {
        requestSubscription(activity, subsSKU.getProductId(), listener);
    }

    @Override
    public void restorePurchase(final ArrayList<String> arrProductIds,
            final OnPurchaseListener listener) {
        // The full purchase history for appid is fetched first. Its reply decides which ids count
        // as owned before the catalog is loaded.
        String message = mBuilder.requestPurchaseHistory(appid);
        mPlugin.sendCommandRequest(message, new RequestCallback() {
            @Override
            public void onError(final String errorcode, final String errormsg,
                    final String errordetail) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("N2GBilling", "restorePurchase - failed : "
                                + errorcode + ", " + errormsg + ", "
                                + errordetail);
                        listener.onFailed();
                    }
                });
            }

            @Override
            public void onResponse(IapResponse response) {
                Response res = ConverterFactory
                        .getConverter()
                        .fromJson(response.getContentToString());
                // On success the cache is cleared before refilling, so ids missing from the new
                // history stop counting as owned.
                if (res.result.code.equals("0000")) {
                    Log.d("N2GBilling", "restorePurchase - succeed : "
                            + res.result.message);
                    arrSKUs.clear();
                    mapProductInfo.clear();
                    for (Response.Product p : res.result.product) {
                        arrSKUs.add(p.id);
                        mapProductInfo.put(p.id, p);
                    }
                    requestProductsInfo(listener);
                } else {
                    Log.d("N2GBilling", "restorePurchase - failed : "
                            + res.result.message);
                    // The catalog is still requested when the history fails, so prices are
                    // available. In that case the owned list keeps its earlier contents, and the
                    // listener's outcome comes from requestProductsInfo.
                    requestProductsInfo(listener);
                }
            }
        });
    }

    /**
     * Loads the catalog for appid and reports the final result of the restore flow to the
     * listener.
     */
    private void requestProductsInfo(final OnPurchaseListener listener) {
        String message = mBuilder.requestProductInfo(appid);
        mPlugin.sendCommandRequest(message, new RequestCallback() {
            @Override
            public void onError(final String errorcode, final String errormsg,
                    final String errordetail) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("N2GBilling", "requestProductsInfo - failed : "
                                + errorcode + ", " + errormsg + ", "
                                + errordetail);
                        listener.onFailed();
                    }
                });
            }

            @Override
            public void onResponse(IapResponse response) {
                Response res = ConverterFactory
                        .getConverter()
                        .fromJson(response.getContentToString());
                if (res.result.code.equals("0000")) {
                    Log.d("N2GBilling", "requestProductsInfo - succeed : "
                            + res.result.message);
                    for (Response.Product p : res.result.product) {
                        // Only ids not yet cached are added, so entries stored from the purchase
                        // history, including their endDate, are not replaced by catalog entries.
                        if (!mapProductInfo.containsKey(p.id)) {
                            mapProductInfo.put(p.id, p);
                        }
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSucceed();
                        }
                    });
                } else {
                    Log.d("N2GBilling",
                            "requestProductsInfo - failed : "
                                    + res.result.message);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isPurchased(String productId) {
        return arrSKUs.contains(productId);
    }

    @Override
    public boolean isIssuePurchased(IIssue issue) {
        return arrSKUs.contains(issue.getProductId());
    }

    @Override
    public boolean hasSubscription(String productId) {
        return arrSKUs.contains(productId);
    }

    @Override
    public boolean hasMediaSubscription(IMedia media) {
        // Returns true as soon as any one of the media's subscription SKUs is owned, and false
        // when the list is empty or none are owned.
        for (ISubsSKU sku : media.getSubsSKUs()) {
            if (hasSubscription(sku.getProductId()))
                return true;
        }
        return false;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void showSubscriptionDialog(final Activity activity, String title,
            final ArrayList<SubsSKU> arrSubsSKUs, final OnPurchaseListener listener) {
        // The list has one row per SKU plus a final cancel row. For example, 3 SKUs give 4 items,
        // and index 3 is cancel.
        final int subsSize = arrSubsSKUs.size();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        CharSequence[] items = new CharSequence[subsSize + 1];
        String buff;
        for (int i = 0; i < arrSubsSKUs.size(); i++) {
            SubsSKU subs = arrSubsSKUs.get(i);
            // Owned SKUs show their expiry. Unowned SKUs get a "subscribe" label (가입).
            if (arrSKUs.contains(subs.getProductId())) {
                buff = null;
                try {
                    // Takes the first 8 characters of endDate, the yyyyMMdd part of the
                    // yyyyMMddHHmmss value parsed later. If the entry or endDate is null, or the
                    // string is shorter than 8 characters, buff stays null.
                    buff = mapProductInfo.get(subs.getProductId()).endDate
                            .substring(0, 8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a readable date, a row of question marks stands in for it before the
                // expiry word (만료).
                items[i] = subs.title
                        + ((TextUtils.isEmpty(buff)) ? " (????????" : (" (" + buff))
                        + "만료)";
            } else {
                items[i] = subs.title + " 가입";
            }
        }
        items[subsSize] = activity.getString(android.R.string.cancel);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < subsSize) {
                    final String productId = arrSubsSKUs.get(which)
                            .getProductId();
                    // For an owned SKU, the choice depends on whether its end date has passed. An
                    // expired subscription is bought again; an active one is cancelled.
                    if (arrSKUs.contains(productId)) {
                        Response.Product product = mapProductInfo.get(productId);
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyyMMddHHmmss");
                        try {
                            // If parsing fails, for example because endDate is null or has another
                            // format, the exception is caught and the code falls through to
                            // cancellation.
                            Date endDate = sdf.parse(product.endDate);
                            if (endDate
                                    .before(new Date(System.currentTimeMillis()))) {
                                requestSubscription(activity, arrSubsSKUs
                                        .get(which).getProductId(), listener);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        requestCancelSubscription(activity, productId, listener);
                    } else {
                        requestSubscription(activity, arrSubsSKUs.get(which)
                                .getProductId(), listener);
                    }
                } else {
                    // The last row, the cancel entry, only closes the dialog and does not notify
                    // the listener.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Sends a cancel_subscription property change for one product. A successful reply leads to a
     * history refresh for that id and a dialog showing the store's message.
     */
    private void requestCancelSubscription(final Activity activity,
            final String productId, final OnPurchaseListener listener) {
        String message = mBuilder.chnageProductProperties(appid,
                "cancel_subscription", productId);
        mPlugin.sendCommandRequest(message, new RequestCallback() {
            @Override
            public void onResponse(IapResponse response) {
                Response res = ConverterFactory
                        .getConverter()
                        .fromJson(response.getContentToString());
                if (res.result.code.equals("0000")) {
                    Log.d("N2GBilling",
                            "cancel subscription - succeed : "
                                    + res.result.message);
                    // The refresh reports onSucceed or onFailed to the listener. The dialog below
                    // only shows the result message, and its OK button has no action.
                    getProductInfo(productId, listener);
                    final String result = res.result.message;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    activity);
                            builder.setMessage(result);
                            builder.setPositiveButton(android.R.string.ok,
                                    null);
                            builder.show();
                        }
                    });
                } else {
                    Log.d("N2GBilling",
                            "cancel subscription - failed : "
                                    + res.result.message);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
            }

            @Override
            public void onError(final String errorcode, final String errormsg,
                    final String errordetail) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("N2GBilling",
                                "cancel subscription - failed : " + errorcode
                                        + ", " + errormsg + ", " + errordetail);
                        listener.onFailed();
                    }
                });
            }
        });
    }

    @Override
    public String getPriceString(String productId) {
        Response.Product product = mapProductInfo.get(productId);
        // Unknown ids give "?원" rather than null, so callers can always display the result. A
        // cached price has its fractional part dropped by the int cast before "원" is appended.
        return product != null ? ((int) product.price + "원") : "?원";
    }

    @Override
    public String getIssuePrice(IIssue issue) {
        return getPriceString(issue.getProductId());
    }

    @Override
    public ArrayList<String> getSubscriptionPrice(IMedia media) {
        // Returns one price string per subscription SKU, in the media's SKU order.
        ArrayList<String> arrPrice = new ArrayList<String>();
        for (ISubsSKU sku : media.getSubsSKUs()) {
            arrPrice.add(getPriceString(sku.getProductId()));
        }
        return arrPrice;
    }

    private void getProductInfo(String productId, final OnPurchaseListener listener) {
        // Asks for the purchase history of a single product id, used after a payment or a
        // cancellation to refresh that product.
        String message = mBuilder.requestPurchaseHistory(appid, productId);
        mPlugin.sendCommandRequest(message, new RequestCallback() {
            @Override
            public void onError(final String errorcode, final String errormsg,
                    final String errordetail) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("N2GBilling", "getProductInfo - failed : "
                                + errorcode + ", " + errormsg + ", "
                                + errordetail);
                        listener.onFailed();
                    }
                });
            }

            @Override
            public void onResponse(IapResponse response) {
                Response res = ConverterFactory
                        .getConverter()
                        .fromJson(response.getContentToString());
                if (res.result.code.equals("0000")) {
                    Log.d("N2GBilling", "getProductInfo - succeed : "
                            + res.result.message);
                    // Ids are appended without a duplicate check, unlike restorePurchase, which
                    // clears the list first. Products are upserted in the map, so newer details
                    // replace older ones.
                    for (Response.Product p : res.result.product) {
                        arrSKUs.add(p.id);
                        mapProductInfo.put(p.id, p);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSucceed();
                        }
                    });
                } else {
                    Log.d("N2GBilling", "getProductInfo - failed : "
                            + res.result.message);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
            }
        });
    }

    public void exit() {
        // Passes shutdown to the plugin. Later requests on this instance go to a plugin that has
        // already been exited.
        mPlugin.exit();
    }
}
