/*
 * Pans its first child in both directions with scrollTo, clamped so the child's edges never move
 * inside the layout. When a drag cannot move the child, or several fingers touch, the gesture goes
 * to the nearest N2G view above through N2GUtils. The gesture detector reports single and double
 * taps to the enclosing pager. interceptMotion lets a child hand the gesture over to this layout,
 * and stopOperation scrolls back to the origin.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.dravatix.sdk.N2GUtils;

/**
 * Layout whose single child, larger than itself, can be dragged freely on both axes; a drag that
 * cannot move the child any further goes to the parent.
 */
public class N2GScrollRelativeLayout extends RelativeLayout implements IN2GView {

	private GestureDetector mDetector;
	private boolean interceptMotion;
	private boolean isHidden;
	private String index;
	private float lastX;
	private float lastY;

	public N2GScrollRelativeLayout(Context context) {
		super(context);
		mDetector = N2GUtils.makeGestureDetector(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			// The measured size comes from the layout params, not from the content, so the child
			// can be larger and is panned.
			setMeasuredDimension(params.width, params.height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Down is recorded here as well, because a child may consume it; moves that arrive
			// after interception still need a start point.
			lastX = ev.getX();
			lastY = ev.getY();
		}
		// True only after a child has handed over the gesture; a disallow request resets it.
		return interceptMotion;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		// A disallow request from a child cancels any earlier hand-off.
		if (disallowIntercept) {
			interceptMotion = false;
		}
	}

	@Override
	public void requestAllowInterceptTouchEvent() {
		interceptMotion = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With more than one finger, or nothing to pan, the gesture goes straight to the parent.
		if (ev.getPointerCount() > 1 || getChildCount() == 0) {
			passingTouchEventToParent(getParent());
			return false;
		}
		mDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			View child = getChildAt(0);
			// The furthest scroll on each axis; it is 0 when the child is no larger than the
			// layout.
			int maxX = Math.max(0, child.getWidth() - getWidth());
			int maxY = Math.max(0, child.getHeight() - getHeight());
			// The scroll moves opposite to the finger and is clamped: with maxX 300 and scrollX
			// 280, a 40 px drag to the left gives 320, clamped to 300.
			int x = Math.min(maxX, Math.max(0, getScrollX() + (int) (lastX - ev.getX())));
			int y = Math.min(maxY, Math.max(0, getScrollY() + (int) (lastY - ev.getY())));
			lastX = ev.getX();
			lastY = ev.getY();
			// The child is at its edge in the direction of the drag: the page may move instead.
			if (x == getScrollX() && y == getScrollY()) {
				passingTouchEventToParent(getParent());
				return false;
			}
			scrollTo(x, y);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void passingTouchEventToParent(ViewParent parent) {
		N2GUtils.passingTouchEventToParent(parent);
	}

	@Override
	public boolean isHidden() {
		return isHidden;
	}

	@Override
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
		if (isHidden) {
			setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public String getIndex() {
		return index;
	}

	@Override
	public void setIndex(String index) {
		this.index = index;
	}

	@Override
	public void startOperation() {
	}

	@Override
	public void stopOperation() {
		// Resets the pan, so the child starts at its top left next time.
		scrollTo(0, 0);
	}
}
