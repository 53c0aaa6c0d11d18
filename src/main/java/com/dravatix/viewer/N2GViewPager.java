/*
 * Horizontal pager that decides interception from a flag instead of its own swipe detection,
 * shields the pager's touch handling from exceptions, relays tap events to a listener, and finds
 * the comic view inside a page. The flag is cleared at each new touch and whenever interception is
 * disallowed, and only requestAllowInterceptTouchEvent sets it. onInterceptTouchEvent therefore
 * takes over a gesture only after that call within the gesture.
 */
package com.dravatix.viewer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dravatix.sdk.N2GUtils;
import com.dravatix.sdk.view.IN2GAdapterViewer;
import com.dravatix.sdk.view.IN2GView;
import com.dravatix.sdk.view.N2GComicView;
import com.dravatix.sdk.view.OnTabListener;

public class N2GViewPager  extends ViewPager  implements IN2GView, IN2GAdapterViewer, OnTabListener {

	private boolean interceptMotion;
	private OnTabListener tabListener;
	
	public N2GViewPager(Context context) {
		this(context, null);
	}
	
	public N2GViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnTabListener(OnTabListener l) {
		tabListener = l;
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 터치 시작 시 가로채기 상태 초기화
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			interceptMotion = false;
		}
	
		try {
			// Still called so the pager records the gesture's start and drag state, but its
			// verdict is discarded in favour of the flag.
			super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			// Only the exception class is logged, and interception stays off for this event.
			Log.w("System.err", ""+e.getClass());
			interceptMotion = false;
		}
				
		return interceptMotion;
	}
	
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		
		if (disallowIntercept) {
			// Clearing the flag here keeps a child's disallow request from being overridden by an
			// earlier allow.
			interceptMotion = false;
		}
	}
	
	@Override
	public void requestAllowInterceptTouchEvent() {
		interceptMotion = true;
	}
	
	@Override
	public void passingTouchEventToParent(ViewParent parent) {
		N2GUtils.passingTouchEventToParent(parent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean isTouch = false;
		try {
			isTouch = super.onTouchEvent(event);
		} catch (Exception e) {
			// On an exception the event is reported as unhandled by returning false.
			Log.w("System.err", ""+e.getClass());
		}
		return isTouch;
	}
	
	@Override
	public boolean isHidden() {
		// ViewPager is absolutely view type.
		return false;
	}
	
	@Override
	public void setHidden(boolean isHidden) {
		// ViewPager can not use this method.
	}
	
	@Override
	public String getIndex() {
		// ViewPager can not use this method.
		return null;
	}
	
	@Override
	public void setIndex(String index) {
		// ViewPager can not use this method.
	}
	
	@Override
	public void startOperation() {
		// ViewPager can not use this method.
	}
	
	@Override
	public void stopOperation() {
		// ViewPager can not use this method.
	}
	
	//////////////////////////////////////////////////
	//////// Implementation of OnTabListener ////////
	////////////////////////////////////////////////
	
	@Override
	public void onTab() {
		// ZoomView에서 Tap 이벤트 발생시
		if (tabListener != null) {
			tabListener.onTab();
		}
	}
	
	@Override
	public void onDoubleTab() {
		// ZoomView에서 Double Tap 이벤트 발생시
		if (tabListener != null) {
			tabListener.onDoubleTab();
		}
	}

	@Override
	public void goNextPageScene() {
	}

	@Override
	public void goPreviousPageScene() {
	}

	@Override
	public N2GComicView findComicView(View view) {
		// Depth-first search: the view itself is checked before its children and the first match
		// in child order wins; leaves that are not comic views give null.
		if (view == null) {
			return null;
		} else if (view instanceof N2GComicView) {
			return (N2GComicView)view;
		} else if (view instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup)view;
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				N2GComicView findComicView = findComicView(parent.getChildAt(i));
				if (findComicView != null) {
					return findComicView;
				}
			}
		}
		return null;
	}
}
