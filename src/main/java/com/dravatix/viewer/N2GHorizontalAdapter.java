/*
 * Supplies a ViewPager with one view per page of an issue, with ad pages inserted after the page
 * each one belongs to. The constructor copies the page list into arrPages and lets
 * setAdvertisement splice ads into it, so pager positions count ads too. instantiateItem builds a
 * zoomable content view or asks ADHandler for an ad view, sets the bookmark badge, and keeps the
 * view in mapPages until destroyItem drops it. setPrimaryItem keeps lastPageName in step with the
 * page on screen.
 */
package com.dravatix.viewer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dravatix.sdk.N2GData;
import com.dravatix.sdk.N2GUtils;
import com.dravatix.sdk.ad.ADHandler;
import com.dravatix.sdk.view.N2GZoomView;
import com.dravatix.sdk.view.N2GZoomView.OnScaleDownListener;
import com.dravatix.sdk.view.ViewBinder;
import com.dravatix.viewer.N2GViewerActivity.Page;

import java.io.File;
import java.util.ArrayList;

public class N2GHorizontalAdapter extends PagerAdapter implements IN2GViewerAdapter {
	private Context mContext;
	private IIssue mIssue;
	private BookmarkDBHandler bookmarkDBHandler;
	/**
	 * arrOwnPage is not changed here; arrPages starts as its copy and grows only by ad inserts.
	 */
	private ArrayList<Page> arrOwnPage, // 온전한 페이지(순서)
			arrPages; // 온전한 페이지 + 광고 페이지(순서)
	/**
	 * Only views currently instantiated are kept, keyed by position, so getViewByPosition gives
	 * null for any other position.
	 */
	private SparseArray<View> mapPages; // 문서의 페이지(XML or Ad)와 이 페이지에 해당하는 View
	private OnScaleDownListener scaleDownListener;
	/**
	 * Starting at 0 means lastPageName stays null until the primary position first moves off 0.
	 */
	private int primaryPosition = 0;
	private String lastPageName;

	public N2GHorizontalAdapter(Context context, IIssue issue,
			BookmarkDBHandler dbHandler, ArrayList<Page> pageList,
			ArrayList<Page> arrAds, OnScaleDownListener scaleListener) {
		mContext = context;
		mIssue = issue;
		bookmarkDBHandler = dbHandler;
		arrOwnPage = pageList;

		if (arrOwnPage == null)
			arrOwnPage = new ArrayList<Page>();

		arrPages = new ArrayList<Page>();
		arrPages.addAll(arrOwnPage);

		mapPages = new SparseArray<View>();

		setAdvertisement(arrAds);
		scaleDownListener = scaleListener;
	}

	@Override
	public int getCount() {
		return arrPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (primaryPosition != position) {
			primaryPosition = position;
			N2GZoomView zoomView = (N2GZoomView) object;
			Page tmpPage = arrPages.get(position);
			// Type 2 pages leave lastPageName as it is; the first own page resets it to empty, and
			// any other page stores its content name.
			if (tmpPage.type != 2) {
				if (arrOwnPage.size() > 0
						&& !arrOwnPage.get(0).equals(tmpPage)) {
					lastPageName = zoomView.getContentName();
				} else {
					lastPageName = "";
				}
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (N2GData.DEBUG)
			Log.d("N2G_SDK", "(N2GPagerAdapter) instantiateItem() - "
					+ arrPages.get(position).source);

		ViewBinder binder = new ViewBinder(mContext, scaleDownListener);
		View view = null;

		Page tmpPage = arrPages.get(position);
		// Type 2 pages come from ADHandler by issue id and source; other pages are built by
		// ViewBinder and get their bookmark badge set or cleared from the database.
		if (tmpPage.type == 2) {
			view = ADHandler.getInstance().getAdView(mIssue.getIssueId(),
					tmpPage.source);
		} else {
			view = binder.getView(arrPages.get(position).source);

			if (view != null) {
				if (bookmarkDBHandler.isBookmark(mIssue.getIssueId(),
						((N2GZoomView) view).getContentName())) {
					((N2GZoomView) view)
							.makeBookmark(R.drawable.viewer_res_bookmark);
				} else {
					((N2GZoomView) view).removeBookmark();
				}
			}
		}

		// A null view is neither added nor tracked, and null is returned as the page object.
		if (view != null) {
			container.addView(view);
			mapPages.put(position, view);
		}

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The map entry goes first so getViewByPosition never returns a view that has left the
		// pager.
		mapPages.remove(position);

		container.removeView((View) object);
		N2GUtils.clearImageCache((View) object);

		System.gc();
	}

	@Override
	public N2GZoomView getViewByPosition(int pos) {
		return mapPages.get(pos) != null ? (N2GZoomView) mapPages.get(pos)
				: null;
	}

	@Override
	public Page getPageByPosition(int position) {
		return arrPages.get(position);
	}

	@Override
	public String getLastPageName() {
		return lastPageName;
	}

	// Page Name으로 Position을 리턴
	@Override
	public int getPositionByPageName(String pageName) {
		// Both an empty name and an unmatched name give 0, the same as the first page.
		int position = 0;

		if (!TextUtils.isEmpty(pageName)) {
			// java.io.File collapses the doubled separator, so content path /data/x and name
			// p3.xml compare as /data/x/pages/p3.xml; page sources must be stored in that absolute
			// form.
			File xmlFile = new File(mIssue.getContentPath() + "/pages/"
					+ "/" + pageName);
			int size = arrPages.size();
			for (int i = 0; i < size; i++) {
				Page tmpPage = arrPages.get(i);
				if (xmlFile.getAbsolutePath().equals(tmpPage.source)) {
					position = i;
					break;
				}
			}
		}

		return position;
	}

	@Override
	public void setAdvertisement(ArrayList<Page> arrAds) {
		if (arrAds != null) {
			// Walking backwards keeps listed order for ads sharing an owner: with A then B after
			// page k, B goes in at k+1, then A at k+1 pushes B to k+2.
			for (int i = arrAds.size() - 1; i >= 0; i--) {
				Page ad = arrAds.get(i);
				if (N2GData.DEBUG) {
					Log.d("N2G_SDK", "Add AD (ISSUE:" + mIssue.getIssueId() + ") - "
							+ ad.source + " / " + ad.ownPage);
				}

				if (ad != null) {
					int index = getPositionByPageName(ad.ownPage);
					// No ad is placed after the last page. The lookup returns 0 on a miss too, so
					// an ad for the first page must name it; one with an unknown owner is dropped.
					if (index != -1 && arrPages.size() > index + 1
							&& (index != 0 || new File(mIssue.getContentPath() + "/pages/" + "/" + ad.ownPage).getAbsolutePath().equals(arrPages.get(0).source))) {
						arrPages.add(index + 1, ad);
					}
				}
			}
		}
	}
}
