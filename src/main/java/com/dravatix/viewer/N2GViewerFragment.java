/*
 * Base for page-navigation fragments of an issue. It requires an issue and a bookmark handler,
 * turns the given pages into thumbnail paths, and forwards nonempty page selections to a listener.
 * Subclasses implement setPage and getPageNumber, and page and thumbnail paths are converted by
 * swapping the folder and the extension.
 */
package com.dravatix.viewer;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class N2GViewerFragment extends Fragment {

	IIssue mIssue;
	BookmarkDBHandler bookmarkHandler;
	ArrayList<String> arrPages;
	OnPageChangeListener mPageListener;
	
	public N2GViewerFragment() {
		this(null, null, null);
	}

	public N2GViewerFragment(IIssue issue, ArrayList<N2GViewerActivity.Page> arrPages, BookmarkDBHandler bookmarkHandler) {
		mIssue = issue;
		if (mIssue == null) {
			throw new NullPointerException("(N2GViewerFragment) Issue is null!");
		}
		
		this.bookmarkHandler = bookmarkHandler;
		if (this.bookmarkHandler == null) {
			throw new NullPointerException("(N2GViewerFragment) BookmarkDBHandler is null!");
		}
		
		this.arrPages = new ArrayList<String>();
		if (arrPages != null) {
			for (N2GViewerActivity.Page page : arrPages) {
				// A page whose source is empty adds null, which keeps indexes aligned with the
				// given pages.
				String path = getThumbPathByXmlPath(page.source);
				this.arrPages.add(path);
			}
		}
	}

	public abstract void setPage(String targetPage);
	
	public abstract int getPageNumber();
	
	public void setOnPageChageListener(OnPageChangeListener listener) {
		mPageListener = listener;
	}
	
	void onPageSelected(String selectedPage) {
		if (mPageListener != null && TextUtils.isEmpty(selectedPage) == false) {
			mPageListener.onPageChanged(selectedPage);
		}
	}
	
	String getThumbPathByXmlPath(String xmlPath) {
		if (TextUtils.isEmpty(xmlPath)) {
			return null;
		}
		// For "/c/pages/p3.xml" with content path "/c" this gives "/c/thumbnails/p3.jpg"; every
		// ".xml" in the file name is replaced.
		String thumbName = new File(xmlPath).getName().replace(".xml", ".jpg");
		return new File(mIssue.getContentPath() + "/thumbnails/" + thumbName).getAbsolutePath();
	}
	
	String getXmlPathByThumbPath(String thumbPath) {
		if (TextUtils.isEmpty(thumbPath)) {
			return null;
		}
		String xmlPage = new File(thumbPath).getName().replace(".jpg", ".xml");
		// Inverse of the thumbnail mapping, producing the same pages path form that
		// N2GVerticalAdapter matches against page sources.
		return new File(mIssue.getContentPath() + "/pages/" + xmlPage).getAbsolutePath();
	}
	
	public interface OnPageChangeListener {
		void onPageChanged(String targetPage);
	}
}
