/*
 * Base view contract plus a readable and writable controller flag.
 */
package com.dravatix.sdk.view;

public interface IN2GWebView extends IN2GView {
	public boolean hasController();

	public void setController(boolean controller);
}
