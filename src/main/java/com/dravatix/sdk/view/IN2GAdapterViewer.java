/*
 * Adds child access, comic-view lookup by tab, and next or previous page-scene stepping to the
 * tab-listener contract.
 */
package com.dravatix.sdk.view;

import android.view.View;

public interface IN2GAdapterViewer extends OnTabListener {
	public void setOnTabListener(OnTabListener listener);
	
	public N2GComicView findComicView(View tab);
	
	public View getChildAt(int index);
	
	public int getChildCount();
	
	public void goNextPageScene();
	
	public void goPreviousPageScene();
}
