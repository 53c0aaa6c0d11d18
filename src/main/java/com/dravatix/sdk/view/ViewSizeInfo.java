/*
 * Holds a page element's left, top, width and height, and turns them into RelativeLayout params
 * scaled by a factor.
 */
package com.dravatix.sdk.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Design-size geometry of a page element, kept as the view's tag.
 */
public class ViewSizeInfo {
	public int left;
	public int top;
	public int width;
	public int height;
	public Object tag;

	public ViewSizeInfo(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * Each value is scaled and truncated: at scale 1.5, left 10 gives a margin of 15 and width 101
	 * gives 151.
	 */
	public RelativeLayout.LayoutParams getLayoutParams(float scale) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * scale), (int) (height * scale));
		params.leftMargin = (int) (left * scale);
		params.topMargin = (int) (top * scale);
		return params;
	}

	public void applyLayoutParams(View v) {
		// A scale of 1 uses the stored values as pixels, and the tag lets later code read the
		// geometry back from the view.
		v.setLayoutParams(getLayoutParams(1f));
		v.setTag(this);
	}
}
