/*
 * Vertical list of pages that reports the row lying fully on screen as the current page, and
 * relays tap and double-tap events to a registered listener. The current row is recomputed on
 * every scroll change, and the page listener fires only when that row's view changes.
 */
package com.dravatix.viewer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravatix.sdk.view.IN2GAdapterViewer;
import com.dravatix.sdk.view.N2GComicView;
import com.dravatix.sdk.view.N2GZoomView;
import com.dravatix.sdk.view.OnTabListener;

public class N2GVerticalViewer extends ListView implements IN2GAdapterViewer {

	private int currentPosition = 0;
	private View currentChild;
	private OnPageListener mPageListener;
	private OnTabListener mTabListener;
	
	public N2GVerticalViewer(Context context) {
		this(context, null, 0);
	}
	
	public N2GVerticalViewer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public N2GVerticalViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setVerticalScrollBarEnabled(false);
		// A zero cache color hint is transparent, so rows are drawn over whatever lies behind the
		// list.
		setCacheColorHint(0);
	}
	
	@Override
	public void onTab() {
		// ZoomView에서 Tab 이벤트 발생시 
		if (mTabListener != null) 
			mTabListener.onTab();
	}
	
	@Override
	public void onDoubleTab() {
		// ZoomView에서 Double Tab 이벤트 발생시 
		if (mTabListener != null) 
			mTabListener.onDoubleTab();
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			Rect rect = new Rect();
			child.getHitRect(rect);
			
			// 세로 스크롤 리스트에서 선택된 페이지 설정 (리스트 영역 안에 완전히 들어온 페이지를 현재 보여지고 있는 페이지로 설정한다)
			if (rect.top >= this.getTop() && rect.bottom <= this.getBottom()) {
				currentPosition = this.getFirstVisiblePosition() + i;
				if (currentChild != child) {
					currentChild = child;
					// 변경이 일어난 경우 페이지 변경 이벤트 처리
					if (mPageListener != null) {
						// The row's first child is passed as the zoom view, matching rows whose
						// container holds the page view as its first child.
						mPageListener.onPageChanged((N2GZoomView) ((ViewGroup)currentChild).getChildAt(0), this.getFirstVisiblePosition() + i);
					}
				}
			}
		}
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}
	
	@Override
	public void goNextPageScene() {
	}

	@Override
	public void goPreviousPageScene() {
	}
	
	@Override
	public N2GComicView findComicView(View view) {
		return null;
	}
	
	@Override
	public void setOnTabListener(OnTabListener l) {
		mTabListener = l;
	}
	
	public void setOnPageListener(OnPageListener mPageListener) {
		this.mPageListener = mPageListener;
	}
	
	public interface OnPageListener {
		void onPageChanged(N2GZoomView view, int index);
	}
}
