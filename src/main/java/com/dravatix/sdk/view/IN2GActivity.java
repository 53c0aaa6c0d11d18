/*
 * Extends the video-controller contract with setting a link string and finishing.
 */
package com.dravatix.sdk.view;

public interface IN2GActivity extends IN2GApplication {
	public void setLink(String str);
	public void finish();
}
