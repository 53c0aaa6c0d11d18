/* Stand-in for the old Facebook Android SDK's DialogError: the sign-in dialog failed. */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
