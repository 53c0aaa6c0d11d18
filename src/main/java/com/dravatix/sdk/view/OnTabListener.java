package com.dravatix.sdk.view;

/**
 * Told when a page is tapped or double tapped.
 */
public interface OnTabListener {
	/**
	 * CurlView calls this only for a confirmed single tap, so it never fires as part of a double
	 * tap.
	 */
	public void onTab();
	public void onDoubleTab();
}
