/*
 * Adds a one-shot flag, duration and offset, each readable and writable, to the adapter view's
 * item properties.
 */
package com.dravatix.sdk.view;

public interface IN2GFrameAnimation extends IN2GAdapterView {
	public void setOneshot(boolean isOneshot);

	public boolean isOneshot();

	public void setDuration(int duration);

	public int getDuration();

	public void setOffset(int offset);

	public int getOffset();
}
