/*
 * Stand-in for SK planet's T store in-app payment plugin, whose store app this host lacks. It
 * answers unpaid: every payment and every command (purchase history, product info, product
 * changes) gets a response with a non-success result code. Answers come on a worker thread, as
 * the plugin's may.
 */
package com.skplanet.dodo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {
	public static final String CODE_NOT_AVAILABLE = "9100";

	public interface RequestCallback {
		public void onResponse(IapResponse response);
		public void onError(String errorcode, String errormsg, String errordetail);
	}

	private String mMode;

	private IapPlugin(String mode) {
		mMode = mode;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin(mode);
	}

	public Object sendPaymentRequest(String params, RequestCallback callback) {
		answer("payment", callback);
		return null;
	}

	public Object sendCommandRequest(String json, RequestCallback callback) {
		String method;
		try {
			method = new JSONObject(json).getString("method");
		} catch (JSONException e) {
			callback.onError("9000", "malformed command", e.getMessage());
			return null;
		}
		answer(method, callback);
		return null;
	}

	private void answer(final String method, final RequestCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject result = new JSONObject().put("code", CODE_NOT_AVAILABLE)
							.put("message", "T store is not available (" + mMode + ")");
					callback.onResponse(new IapResponse(new JSONObject().put("method", method).put("result", result).toString()));
				} catch (JSONException e) {
					callback.onError("9000", "answer failed", e.getMessage());
				}
			}
		}).start();
	}

	public void exit() {
	}
}
