/*
 * Sets visibility now or after a millisecond delay, and its seek listener type declares no
 * methods.
 */
package com.dravatix.sdk.view;

public interface IN2GVideoController {
	public static interface OnSeekListener {
		
	}

	public void setVisibility(int visibility);

	public void setVisibility(int visibility, int delayMillis);
}
