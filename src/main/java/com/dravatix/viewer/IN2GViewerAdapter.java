/*
 * Page adapter contract mapping positions to zoom views and pages, and page names to positions,
 * with change notification and advertisement pages.
 */
package com.dravatix.viewer;

import com.dravatix.sdk.view.N2GZoomView;

import java.util.ArrayList;

public interface IN2GViewerAdapter {
	public void notifyDataSetChanged();
	public void setAdvertisement(ArrayList<N2GViewerActivity.Page> arrPages);
	public int getCount();
	public N2GZoomView getViewByPosition(int position);
	public N2GViewerActivity.Page getPageByPosition(int position);
	public int getPositionByPageName(String page);
	public String getLastPageName();
}
