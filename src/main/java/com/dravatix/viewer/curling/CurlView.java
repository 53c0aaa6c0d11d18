/*
 * Stand-in for the OpenGL page-curl view: the GL renderer is not rebuilt here. It keeps the page
 * logic: one or two pages (view mode) from the PageProvider, drawn flat on a Canvas; a swipe
 * turns the page, a tap reaches the OnTabListener.
 */
package com.dravatix.viewer.curling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dravatix.sdk.view.OnTabListener;

public class CurlView extends View {
	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;

	/**
	 * updatePage is called on every draw with the pixel size of the whole area, or of half of it
	 * in two-page mode.
	 */
	public interface PageProvider {
		public int getPageCount();
		public void updatePage(CurlPage page, int width, int height, int index);
	}

	/**
	 * onPageNotChanged fires when a swipe would go past either end.
	 */
	public interface OnPageViewListener {
		public void onPageNotChanged();
		public void onPageChanged(int currentIndex);
	}

	private PageProvider mPageProvider;
	private OnPageViewListener mPageViewListener;
	private OnTabListener mTabListener;
	private GestureDetector mDetector;
	/**
	 * A single page object, refilled by the provider before each draw.
	 */
	private CurlPage mPage = new CurlPage();
	private int mViewMode = SHOW_ONE_PAGE;
	private int mCurrentIndex = 0;
	/**
	 * When false, turnPage's upper bound drops by one.
	 */
	private boolean mAllowLastPageCurl = true;
	private float mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;
	private float mDownX;

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A confirmed single tap waits out the double-tap time, so a double tap does not also call
		// onTab.
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTabListener != null) {
					mTabListener.onTab();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mTabListener != null) {
					mTabListener.onDoubleTab();
				}
				return true;
			}
		});
	}

	public void setPageProvider(PageProvider pageProvider) {
		mPageProvider = pageProvider;
		invalidate();
	}

	public void setOnPageViewListener(OnPageViewListener listener) {
		mPageViewListener = listener;
	}

	public void setOnTabListener(OnTabListener listener) {
		mTabListener = listener;
	}

	public void setAllowLastPageCurl(boolean allowLastPageCurl) {
		mAllowLastPageCurl = allowLastPageCurl;
	}

	public void setMargins(float left, float top, float right, float bottom) {
		mMarginLeft = left;
		mMarginTop = top;
		mMarginRight = right;
		mMarginBottom = bottom;
		invalidate();
	}

	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
		invalidate();
	}

	public int getViewMode() {
		return mViewMode;
	}

	/**
	 * The index is clamped to the page range: with 10 pages, 12 becomes 9; with no provider or no
	 * pages it becomes 0.
	 */
	public void setCurrentIndex(int index) {
		int count = mPageProvider == null ? 0 : mPageProvider.getPageCount();
		mCurrentIndex = Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	/** Nothing to pause: there is no GL thread here. */
	public void onPause() {
	}

	/**
	 * Only redraws the current page.
	 */
	public void onResume() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPageProvider == null || mPageProvider.getPageCount() == 0) {
			return;
		}
		// Margins are truncated to whole pixels before the drawing area is cut.
		Rect area = new Rect((int) mMarginLeft, (int) mMarginTop, getWidth() - (int) mMarginRight,
				getHeight() - (int) mMarginBottom);
		if (mViewMode == SHOW_TWO_PAGES) {
			// The provider puts the left page on the front and the right page on the back.
			int half = area.width() / 2;
			// A width of 1001 gives 500 to the left page and 501 to the right.
			mPageProvider.updatePage(mPage, half, area.height(), mCurrentIndex);
			mPage.draw(canvas, new Rect(area.left, area.top, area.left + half, area.bottom), CurlPage.SIDE_FRONT);
			mPage.draw(canvas, new Rect(area.left + half, area.top, area.right, area.bottom), CurlPage.SIDE_BACK);
		} else {
			mPageProvider.updatePage(mPage, area.width(), area.height(), mCurrentIndex);
			mPage.draw(canvas, area, CurlPage.SIDE_FRONT);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		// A swipe counts only past a quarter of the width: at a width of 800, dx -250 turns
		// forward and dx 150 does nothing.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > getWidth() / 4f) {
				turnPage(dx < 0 ? 1 : -1);
			}
		}
		// Always consumes the event, so the detector and the UP event keep arriving.
		return true;
	}

	private void turnPage(int direction) {
		int step = mViewMode == SHOW_TWO_PAGES ? 2 : 1;
		int count = mPageProvider == null ? 0 : mPageProvider.getPageCount();
		// Without last-page curl the last page stays on screen.
		int last = mAllowLastPageCurl ? count : count - 1;
		// Two-page mode steps by 2: from 4 forward gives 6, which is accepted with 6 pages when
		// last-page curl is on (last 6) and rejected when it is off (last 5).
		int index = mCurrentIndex + direction * step;
		if (index < 0 || index > last) {
			if (mPageViewListener != null) {
				mPageViewListener.onPageNotChanged();
			}
			return;
		}
		mCurrentIndex = index;
		invalidate();
		if (mPageViewListener != null) {
			mPageViewListener.onPageChanged(mCurrentIndex);
		}
	}
}
