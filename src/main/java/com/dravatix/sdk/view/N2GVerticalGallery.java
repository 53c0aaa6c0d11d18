/*
 * Vertical ListView that pages through numbered images, each page as high as the gallery, and
 * reports the page it settles on to a sibling page-control view. Each of the three item setters
 * calls makeAdapter, which installs a new adapter only once count, name and extension are all set.
 * startOperation finds the page control among the siblings. Whenever scrolling goes idle, the list
 * snaps to the nearer page and passes that position on. Multi-touch and clearly horizontal drags
 * go to the parent through N2GUtils, and children's touches are intercepted only after
 * requestAllowInterceptTouchEvent.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravatix.sdk.N2GUtils;

/**
 * Vertical paging gallery of the numbered files item_name1.item_exp .. item_nameN.item_exp under
 * the content's resources folder; a page-control view whose target is this index shows the page.
 */
public class N2GVerticalGallery extends ListView implements IN2GAdapterView, AbsListView.OnScrollListener {

	private String mPath;
	private boolean isHidden;
	private String index;
	private int itemCount = 0;
	private String itemName;
	private String itemExtension;
	private boolean interceptMotion;
	private float firstX;
	private float firstY;
	/**
	 * Found once by startOperation; while it is null, snapping still happens but nothing is
	 * reported.
	 */
	private N2GPageControlView pageControlView;

	public N2GVerticalGallery(Context context, String path) {
		super(context);
		mPath = path;
		setDivider(null);
		setOnScrollListener(this);
	}

	/**
	 * Layout params, when present, force both sizes exactly before ListView measures.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams p = getLayoutParams();
		if (p != null) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(p.width, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
		ViewGroup parent = (ViewGroup) getParent();
		// The search runs only while no page control is held and an index is set; if several
		// siblings match, the last one wins.
		if (pageControlView == null && parent != null && index != null) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (child instanceof N2GPageControlView && index.equals(((N2GPageControlView) child).getTarget())) {
					pageControlView = (N2GPageControlView) child;
				}
			}
		}
	}

	@Override
	public void stopOperation() {
		// Returns to the first page.
		setSelection(0);
	}

	@Override
	public void setItemCount(int count) {
		itemCount = count;
		makeAdapter();
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	@Override
	public void setItemName(String name) {
		itemName = name;
		makeAdapter();
	}

	@Override
	public String getItemName() {
		return itemName;
	}

	@Override
	public void setItemExtension(String extension) {
		itemExtension = extension;
		makeAdapter();
	}

	@Override
	public String getItemExtension() {
		return itemExtension;
	}

	private void makeAdapter() {
		// Until all three values are valid, no adapter is set; each later change builds a fresh
		// adapter.
		if (itemCount <= 0 || itemName == null || itemExtension == null) {
			return;
		}
		setAdapter(new BaseAdapter() {
			public int getCount() {
				return itemCount;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views are reused, so only layout, scale and bitmap are set on each
				// call.
				ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				// Every page is as high as the gallery, so one page shows at a time.
				imageView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getHeight()));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Position 0 with name "page" and extension "jpg" loads "page1.jpg", so the files
				// are numbered from 1.
				imageView.setImageBitmap(N2GUtils.getBitmap(mPath, itemName + (position + 1) + "." + itemExtension));
				return imageView;
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getChildCount() > 0) {
			// Snaps to the page that shows most, and tells the page control.
			int position = getFirstVisiblePosition();
			View first = getChildAt(0);
			// With the first page's top at -300 and a height of 500, 300 > 250, so the list moves
			// on to the next position.
			if (-first.getTop() > first.getHeight() / 2) {
				position++;
			}
			setSelection(position);
			if (pageControlView != null) {
				pageControlView.select(position);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);
		// Children keep their touches unless the parent has allowed interception.
		return interceptMotion && result;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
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
		if (ev.getPointerCount() > 1) {
			passingTouchEventToParent(getParent());
			return false;
		}
		// The DOWN point is the reference for each MOVE; for example, moving 120px across and 40px
		// down gives 120 > 90 and hands the drag up.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			firstX = ev.getX();
			firstY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - firstX) > Math.abs(ev.getY() - firstY) + 50) {
			// A clearly horizontal drag turns the magazine page instead.
			passingTouchEventToParent(getParent());
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void passingTouchEventToParent(ViewParent parent) {
		N2GUtils.passingTouchEventToParent(parent);
	}
}
