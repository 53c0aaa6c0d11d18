/*
 * Adds tagged advertisements and looks up pages by path, by position, or as the current view.
 */
package com.dravatix.sdk.view;

import android.view.View;

public interface IN2GPagerAdapter {
	public void addAdvertisement(String ad, String tag);

	public int getPositionByPath(String path);

	public View getViewByPosition(int position);
	
	public View getCurrentView();
}
