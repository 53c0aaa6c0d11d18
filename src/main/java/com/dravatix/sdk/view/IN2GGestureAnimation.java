/*
 * Adds rotation and vertical-direction flags, a start frame, and image-cache clearing to the
 * adapter view's item properties.
 */
package com.dravatix.sdk.view;

public interface IN2GGestureAnimation extends IN2GAdapterView {
	public void setRotation(boolean rotated);

	public boolean isRotated();

	public void setVerticalDirection(boolean verticalDirection);

	public boolean isVerticalDirection();

	public void setStartFrame(int startFrame);

	public int getStartFrame();

	public void clearImageCache();
}
