/*
 * Base view contract: starting and stopping an operation, a hidden flag, a string index, and hooks
 * for letting a parent intercept touch events or receive them.
 */
package com.dravatix.sdk.view;

import android.view.ViewParent;

public interface IN2GView {
	
	public static final int PASSING_VALUE = 0x5;
	
	public void startOperation();

	public void stopOperation();

	public boolean isHidden();

	public void setHidden(boolean isHidden);

	public String getIndex();

	public void setIndex(String index);
	
	public void requestAllowInterceptTouchEvent();
	
	public void passingTouchEventToParent(ViewParent parent);
}
