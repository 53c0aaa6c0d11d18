/*
 * Exposes autoplay, source, controller, repeat count, full-screen and fill-after settings, each
 * readable and writable, plus a path that has no setter.
 */
package com.dravatix.sdk.view;

public interface IN2GSurfaceView extends IN2GView {

	public boolean isAutoPlay();

	public void setAutoPlay(boolean autoPlay);

	public String getSource();

	public void setSource(String source);
	
	public String getPath();

	public boolean hasController();

	public void setController(boolean controller);

	public int getRepeatCount();

	public void setRepeatCount(int repeatCount);

	public boolean isFullScreen();

	public void setFullScreen(boolean fullScreen);

	public boolean isFillAfter();

	public void setFillAfter(boolean fillAfter);
}
