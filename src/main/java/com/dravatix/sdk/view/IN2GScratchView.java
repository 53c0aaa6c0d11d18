/*
 * Base view contract plus a single action-string setter.
 */
package com.dravatix.sdk.view;

public interface IN2GScratchView extends IN2GView {
	public void setAction(String action);
}
