/*
 * Supplies a vertical list with page views and merges ad pages into the issue's own pages. The
 * constructor copies the own pages into arrPages and then calls setAdvertisement, which inserts
 * each ad right after the page it targets, so positions in arrPages count ads too. getView builds
 * each row as a fresh container that holds either an ad view or a bookmarked zoom view, and
 * records that view by position in weak references that getViewByPosition reads back. Page names
 * are resolved to positions by matching their absolute path under the issue's pages folder against
 * each page's source.
 */
package com.dravatix.viewer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.dravatix.sdk.N2GData;
import com.dravatix.sdk.ad.ADHandler;
import com.dravatix.sdk.view.N2GZoomView;
import com.dravatix.sdk.view.ViewBinder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class N2GVerticalAdapter extends BaseAdapter implements IN2GViewerAdapter {

	private Context mContext;
	private IIssue mIssue;
	private LayoutInflater inflater;
	/**
	 * Pages in display order, with own pages plus ads at their inserted positions; every
	 * position-based method indexes this list.
	 */
	private ArrayList<N2GViewerActivity.Page> arrPages;
	private ArrayList<N2GViewerActivity.Page> arrOwnPage;

	/**
	 * Maps a position to its page view. The views are held weakly so rows the list drops can be
	 * collected, and an entry is overwritten when its position is rebuilt.
	 */
	private SparseArray<WeakReference<N2GZoomView>> mapPages;
	private BookmarkDBHandler bookmarkDBHandler;
	private N2GZoomView.OnScaleDownListener scaleDownListener;
	private String lastPageName;

	public N2GVerticalAdapter(Context context, IIssue issue,
			BookmarkDBHandler bookmarkDBHandler,
			ArrayList<N2GViewerActivity.Page> arrOwnPage,
			ArrayList<N2GViewerActivity.Page> arrAds,
			N2GZoomView.OnScaleDownListener scaleDownListener) {
		mContext = context;
		mIssue = issue;
		this.bookmarkDBHandler = bookmarkDBHandler;

		// Advertisement제외한 목록
		this.arrOwnPage = arrOwnPage;
		if (this.arrOwnPage == null) {
			this.arrOwnPage = new ArrayList<N2GViewerActivity.Page>();
		}
		arrPages = new ArrayList<N2GViewerActivity.Page>();
		arrPages.addAll(this.arrOwnPage);

		mapPages = new SparseArray<WeakReference<N2GZoomView>>();
		// Must run after arrPages is filled, because ad placement looks up target pages in it.
		setAdvertisement(arrAds);
		
		this.scaleDownListener = scaleDownListener;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrPages.size();
	}

	@Override
	public N2GViewerActivity.Page getItem(int position) {
		return arrPages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 뷰 재사용시 Layer에 사용되는 이미지 메모리 해제
		if (convertView != null) 
			Utils.clearImageCache(convertView);

		// A new container is inflated on every call; convertView is only cleared, never returned.
		View empty = inflater.inflate(R.layout.viewer_res_layout_empty, parent, false);
		View childView;
		
		ViewBinder binder = new ViewBinder(mContext, scaleDownListener);
		N2GViewerActivity.Page page = arrPages.get(position);
		// type 2 : 광고 페이지
		if (page.type == 2) {
			childView = ADHandler.getInstance().getAdView(mIssue.getIssueId(), page.source);
		} else {
			childView = binder.getView(arrPages.get(position).source);
			if (childView != null) {
				// 북마크 설정
				N2GZoomView comicView = (N2GZoomView) childView;
				if (bookmarkDBHandler.isBookmark(mIssue.getIssueId(), comicView.getContentName())) {
					((N2GZoomView) childView).makeBookmark(R.drawable.viewer_res_bookmark);
				} else {
					((N2GZoomView) childView).removeBookmark();
				}
			}
		}
		if (childView != null) {
			((ViewGroup)empty).addView(childView);
			// Ad views and page views are both stored here under the row's position.
			mapPages.put(position, new WeakReference<N2GZoomView>((N2GZoomView)childView));
			((N2GZoomView)childView).setFitWidth(true);
		}
		
		// 생성된 페이지를 Fade In 애니메이션 효과 적용
		empty.setAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));

		return empty;
	}

	public void setLastPageName(String lastPageName) {
		// A name that resolves to position 0 is stored as empty, whether it names the first page
		// or matches no page; for example "p1.xml" for the first page gives "".
		if (!TextUtils.isEmpty(lastPageName) && getPositionByPageName(lastPageName) == 0) {
			this.lastPageName = "";
		} else {
			this.lastPageName = lastPageName;
		}
	}

	@Override
	public String getLastPageName() {
		return lastPageName;
	}

	// 페이지 이름으로 몇번째 페이지인지 찾는다
	@Override
	public int getPositionByPageName(String pageName) {
		if (!TextUtils.isEmpty(pageName)) {
			// File collapses the doubled slash, so content path "/c" and name "p3.xml" give
			// "/c/pages/p3.xml", which is compared exactly with each source.
			File file = new File(mIssue.getContentPath() + "/pages/" + "/" + pageName);

			int count = arrPages.size();
			for (int i = 0; i < count; i++) {
				N2GViewerActivity.Page page = arrPages.get(i);
				if (file.getAbsolutePath().equals(page.source)) {
					return i;
				}
			}
		}
		// Empty names and names with no match both end here, so a result of 0 cannot tell the
		// first page from a miss.
		return 0;
	}

	@Override
	public N2GViewerActivity.Page getPageByPosition(int position) {
		return arrPages.get(position);
	}

	@Override
	public N2GZoomView getViewByPosition(int position) {
		WeakReference<N2GZoomView> viewRef = mapPages.get(position);
		return viewRef != null ? viewRef.get() : null;
	}

	/******************************/
	/** Advertisement *************/
	/****************************/
	@Override
	public void setAdvertisement(ArrayList<N2GViewerActivity.Page> arrAds) {
		if (arrAds != null) {
			int adCount = arrAds.size();
			
			// 광고 역순 순회 (타겟 페이지 이름이 같은 경우, 타겟 페이지 뒤에 하나씩 들어가무로 역순으로 해야 광고 소팅이 보장됨)
			for (int i = adCount - 1; i >= 0; i--) {
				N2GViewerActivity.Page page = arrAds.get(i);
				if (N2GData.DEBUG) {
					Log.d("N2G_SDK", "Add AD (ISSUE:" + mIssue.getIssueId() + ") - " + page.source + " / " + page.ownPage);
				}

				if (page != null) {
					int adPageIndex = getPositionByPageName(page.ownPage);
					// An ad whose target is the last page is dropped, because it can only be
					// inserted before an existing page. The lookup gives 0 on a miss too, so an
					// ad for the first page must name it; one with no matching page is dropped.
					if (adPageIndex != -1 &&  arrPages.size() > adPageIndex + 1
							&& (adPageIndex != 0 || new File(mIssue.getContentPath() + "/pages/" + "/" + page.ownPage).getAbsolutePath().equals(arrPages.get(0).source))) {
						// Each insertion shifts every later position by one, and ads handled later
						// in the loop are looked up in the list with earlier ads already added.
						arrPages.add(adPageIndex + 1, page);
					}
				}
			}
		}
	}
}
