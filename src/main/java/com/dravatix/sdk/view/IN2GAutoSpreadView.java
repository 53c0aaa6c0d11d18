/*
 * Write-only settings: direction, duration, offset, background visibility, background color as a
 * string, and fade-in.
 */
package com.dravatix.sdk.view;

public interface IN2GAutoSpreadView extends IN2GView {
	public void setDirection(String direction);

	public void setDuration(int duration);

	public void setOffset(int offset);
	
	public void setBgVisible(boolean visible);
	
	public void setBgColor(String color);
	
	public void setFadeIn(boolean fadeIn);
}
