/*
 * A RelativeLayout container that sizes itself from its children and passes most touch moves up to
 * its parent. Inside an N2GScrollRelativeLayout, an untagged instance takes the bounding box of
 * its children's ViewSizeInfo tags and applies it as its own layout params. Under any
 * RelativeLayout parent, the measured size is then forced to its layout params. It intercepts
 * touches only after requestAllowInterceptTouchEvent, until a child asks it not to. Multi-touch
 * and move events go to the parent through N2GUtils, while a gesture detector sees every
 * single-pointer event.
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

public class N2GRelativeLayout extends RelativeLayout implements IN2GView{

	/**
	 * interceptMotion starts false, so children get touches until requestAllowInterceptTouchEvent
	 * is called.
	 */
	private boolean interceptMotion,isHidden;
	/**
	 * restartValue is only stored and returned here.
	 */
	private String index,restartValue;
	private GestureDetector mDetector;
	
	public N2GRelativeLayout(Context context) {
		super(context);
		mDetector = N2GUtils.makeGestureDetector(this);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewParent parent = getParent();
		if(parent!=null){
			// The bounding-box pass runs only under the scrolling layout; other parents skip
			// straight to the size override.
			if(parent instanceof N2GScrollRelativeLayout){
				int count = getChildCount();
				// A layout that has its own tag keeps its layout params, and children without a
				// ViewSizeInfo tag do not count.
				if(getTag()==null && count>0){
					ViewSizeInfo info = null;
					View view = null;
					ViewSizeInfo sizeInfo = new ViewSizeInfo(0,0,0,0);
					for (int i = 0; i < count; i++) {
						view = getChildAt(i);
						info = (ViewSizeInfo) view.getTag();
						if(info!=null){
							// Right and bottom edges set the size: children at left 10 with width
							// 50 and left 40 with width 30 give width max(60, 70) = 70, and
							// heights work the same way.
							int temp = info.left + info.width;
							if(sizeInfo.width<temp){
								sizeInfo.width = temp;
							}
							temp = info.top + info.height;
							if(sizeInfo.height<temp){
								sizeInfo.height = temp;
							}
						}
					}
					// All four fields of sizeInfo start at 0, and only width and height are grown
					// before they are applied.
					sizeInfo.applyLayoutParams(this);
				}
			}		
			// The scrolling layout case also reaches here when it is a RelativeLayout, so the
			// params just applied then set the measured size.
			if(parent instanceof RelativeLayout){
				ViewGroup.LayoutParams p = getLayoutParams();
				if(p!=null){
					setMeasuredDimension(p.width, p.height);
				}
			}
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		// Intercepts only when the flag is set and RelativeLayout's own check also agrees.
		return interceptMotion && intercept;
	}
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		// A disallow request clears the flag, but a request with false does not set it again; only
		// requestAllowInterceptTouchEvent does.
		if(disallowIntercept){
			interceptMotion = false;
		}
	}
	@Override
	public void requestAllowInterceptTouchEvent() {
		interceptMotion = true;
		// After setting its own flag, it passes the request on to its parent.
		N2GUtils.passingTouchEventToParent(getParent());
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Multi-pointer events go to the parent and are reported unhandled here.
		if(event.getPointerCount()>1){
			passingTouchEventToParent(getParent());
		}else{
			mDetector.onTouchEvent(event);
			// Moves are passed up and reported unhandled, while down, up and the other actions get
			// RelativeLayout's normal handling.
			if(event.getAction() == MotionEvent.ACTION_MOVE){
				passingTouchEventToParent(getParent());
			}else{
				handled = super.onTouchEvent(event);
			}
		}
		return handled;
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
		// Only hides: setHidden(false) updates the flag but leaves visibility unchanged.
		if(isHidden){
			setVisibility(INVISIBLE);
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
	public void startOperation() {}
	@Override
	public void stopOperation() {}
	public void setRestartValue(String restartValue) {
		this.restartValue = restartValue;
	}
	public String getRestartValue() {
		return restartValue;
	}
}
