/*
 * RelativeLayout that reports every touch event reaching its dispatchTouchEvent to an optional
 * listener before normal dispatch.
 */
package com.dravatix.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells a listener of every touch it dispatches to its children.
 */
public class DispatchRelativeLayout extends RelativeLayout {

	public interface OnDispatchTouchListener {
		public void dispatchTouchEvent(MotionEvent ev);
	}

	private OnDispatchTouchListener mListener;

	public DispatchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener sees each event first and cannot change its routing; with no listener,
		// dispatch is unchanged.
		if (mListener != null) {
			mListener.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
