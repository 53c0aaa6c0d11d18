/* Stand-in for the Google Play billing helper's IabResult: a response code and its message. */
package com.dravatix.billing.playstore;

public class IabResult {
	private int mResponse;
	private String mMessage;

	/**
	 * Keeps the message as given, whereas the real IabResult appends the response's description to
	 * it.
	 */
	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
