/*
 * Shows an issue's pages as a cover thumbnail beside a horizontal thumbnail gallery, with a
 * bookmark view that filters the gallery and an edit view that deletes bookmarks. Entry 0 of
 * arrPages is the cover thumb path and is left out of the full gallery list. Taps on the cover or
 * a thumbnail turn the thumb path into its page file name and pass it to onPageSelected; setPage
 * carries the shown page back to select, highlight and number the thumbs. The mode field is shared
 * by setThumbMode and the adapter's getView, which shows delete buttons only in edit mode.
 */
package com.dravatix.viewer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class N2GMagazineFragment extends N2GViewerFragment {
	public static final int MODE_MAGAZINE = 0;
	public static final int MODE_BOOKMARK = 1;
	public static final int MODE_EDIT = 2;

	private int mode = MODE_MAGAZINE;

	private View btnBack, btnMode, btnBookmark, btnShare;
	private View btnThumbMagazine, btnThumbBookmark, btnEditBookmarkDone;

	private N2GMagazineThumbGallery mThumbGallery;
	private ThumbPagerAdapter mAdapter;

	private View coverPage, coverLayout, coverNumber;
	private Context mContext;
	/**
	 * A gallery tap sets this so the next setPage does not scroll the gallery to the thumb just
	 * tapped; setPage clears it only when the page maps to a thumb path.
	 */
	private boolean flag;
	private int lastIndex;

	public N2GMagazineFragment() {
	}

	public N2GMagazineFragment(IIssue issue, ArrayList<N2GViewerActivity.Page> arrPage,
			BookmarkDBHandler dbHandler) {
		super(issue, arrPage, dbHandler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = new ContextThemeWrapper(getActivity(), R.style.Theme_Viewer);
		
		View v = inflater.inflate(R.layout.viewer_res_layout_fragment_magazine, container, false);

		initLayout(v);

		return v;
	}

	private void initLayout(View v) {
		// Setting for ThumbGallery
		mThumbGallery = (N2GMagazineThumbGallery) v.findViewById(R.id.gal_thumb);
		mAdapter = new ThumbPagerAdapter();
		mThumbGallery.setAdapter(mAdapter);

		btnBack = v.findViewById(R.id.iv_title_library);
		btnMode = v.findViewById(R.id.iv_title_mode);
		// The mode button gets one of two drawables, chosen by whether the device type string
		// equals androidtab.
		btnMode.setBackgroundResource("androidtab".equals(getString(R.string.DEF_DEVICE_TYPE)) ? R.drawable.viewer_res_selector_viewer_btn_3d : R.drawable.viewer_res_selector_viewer_btn_vertical);
		btnBookmark = v.findViewById(R.id.iv_title_bookmark);
		btnShare = v.findViewById(R.id.iv_title_share);
		((N2GViewerActivity) getActivity()).setOnTitleBarListener(btnBack, btnMode, btnBookmark, btnShare, null);

		coverPage = v.findViewById(R.id.iv_cover_thumb);
		coverPage.setOnClickListener(coverPageClickListener);
		coverLayout = v.findViewById(R.id.relative_cover_layout);
		coverNumber = v.findViewById(R.id.tv_cover_page_number);

		ImageView ivCoverPage = (ImageView) v.findViewById(R.id.iv_cover_thumb);
		// The cover image comes from the first thumb path, so arrPages must not be empty here.
		Utils.setImageByPath(ivCoverPage, arrPages.get(0));

		mThumbGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						flag = true;

						coverPage.setSelected(false);
						// The tapped item is a thumb path; onPageSelected receives the file name
						// of its matching page.
						String thumbPath = mAdapter.getItem(position);
						File xmlPathFile = new File(
								getXmlPathByThumbPath(thumbPath));
						onPageSelected(xmlPathFile.getName());
					}
				});

		// The posted refresh runs after the first layout pass, when children have real widths for
		// the gallery's margin calculation in onMeasure.
		mThumbGallery.post(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});

		btnThumbMagazine = v.findViewById(R.id.iv_thumb_magazine);
		btnThumbMagazine.setSelected(true);
		btnThumbMagazine.setOnClickListener(thumbModeClickListener);
		btnThumbBookmark = v.findViewById(R.id.iv_thumb_bookmark);
		btnThumbBookmark.setOnClickListener(thumbModeClickListener);
		btnEditBookmarkDone = v.findViewById(R.id.iv_edit_bookmark);
		btnEditBookmarkDone.setOnClickListener(thumbModeClickListener);

		// Brochure issues hide the magazine and bookmark switches and the back and bookmark
		// buttons, leaving only the full gallery.
		if ("brochure".equals(mIssue.getMediaId())) {
			btnThumbMagazine.setVisibility(View.GONE);
			btnThumbBookmark.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			btnBookmark.setVisibility(View.GONE);
		}

		ArrayList<String> items = new ArrayList<String>();
		if (arrPages != null && arrPages.size() > 0) {
			items.addAll(arrPages);
			items.remove(0);
			mAdapter.setItems(items);
		}
		
		DispatchRelativeLayout dispatchThumbAreaLayout = (DispatchRelativeLayout) v.findViewById(R.id.relative_thumb_area);
		// Any touch in the thumb area, scrolls included, sets the activity's tab-hidden flag.
		dispatchThumbAreaLayout.setOnDispatchTouchListener(new DispatchRelativeLayout.OnDispatchTouchListener() {
			@Override
			public void dispatchTouchEvent(MotionEvent ev) {
				((N2GViewerActivity) getActivity()).setTabHiddenFlag(true);
			}
		});
	}

	// 썸네일 갤러리 모드 변경
	// MODE_MAGAZINE: CoverPage Thumb 보임, PageNumber 보임, '잡지' Selected, ThumbGallery 전부
	// MODE_BOOKMARK: CoverPage Thumb 숨김, PageNumber 숨김, '북마크' Selected, ThumbGallery filtering
	// MODE_EDIT: '북마크' Selected, ThumbGallery filtering, 삭제 버튼 보임, '완료'버튼 보임
	private void setThumbMode(int toBeMode) {
		// mode is stored before any refresh because getView reads it to show or hide delete
		// buttons.
		mode = toBeMode;
		switch (toBeMode) {
		case MODE_MAGAZINE:
			coverLayout.setVisibility(View.VISIBLE);
			coverNumber.setVisibility(View.VISIBLE);

			btnThumbMagazine.setSelected(true);
			btnThumbBookmark.setSelected(false);
			btnEditBookmarkDone.setVisibility(View.GONE);
			btnEditBookmarkDone.setSelected(false);

			ArrayList<String> thumbItems = new ArrayList<String>();
			if (arrPages != null && arrPages.size() > 0) { 
				thumbItems.addAll(arrPages);
				thumbItems.remove(0);
				mAdapter.setItems(thumbItems);
			}

			// setMode makes the gallery re-measure its left margin for the new mode; the posted
			// refresh redraws the thumbs after that layout.
			mThumbGallery.setMode(toBeMode);
			mThumbGallery.post(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});

			break;
		case MODE_BOOKMARK:
			coverLayout.setVisibility(View.GONE);
			coverNumber.setVisibility(View.GONE);

			btnThumbBookmark.setSelected(true);
			btnThumbMagazine.setSelected(false);
			// In bookmark mode the done button is visible and selected, so its next tap enters
			// edit mode; edit mode clears the selection, so the tap after that returns here.
			btnEditBookmarkDone.setSelected(true);
			btnEditBookmarkDone.setVisibility(View.VISIBLE);

			ArrayList<String> bookmarkItems = new ArrayList<String>();
			if (arrPages != null && arrPages.size() > 0) {
				// Unlike the magazine list this loop includes the cover, so a bookmarked cover
				// shows in the gallery; thumbs whose page path is empty are skipped.
				for (String thumbPath : arrPages) {
					String xmlPath = getXmlPathByThumbPath(thumbPath);
					if (!TextUtils.isEmpty(xmlPath)
							&& bookmarkHandler.isBookmark(mIssue.getIssueId(), new File(xmlPath).getName())) {
						bookmarkItems.add(thumbPath);
					}
				}
				// setItems refreshes on its own and keeps this very list, which edit-mode deletes
				// then shrink.
				mAdapter.setItems(bookmarkItems);
			}

			mThumbGallery.setMode(toBeMode);
			break;
		case MODE_EDIT:
			// Edit mode keeps the bookmark list and the gallery's mode and only redraws, so
			// getView adds the delete buttons.
			btnEditBookmarkDone.setSelected(false);
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	private View.OnClickListener coverPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isSelected = v.isSelected();
			// A tap on an already selected cover only scrolls the gallery back to its start,
			// without selecting the page again.
			if (!isSelected) {
				v.setSelected(true);
				onPageSelected(new File(getXmlPathByThumbPath(arrPages.get(0))).getName());
			}
			mThumbGallery.setSelection(0, true);
		}
	};

	private View.OnClickListener thumbModeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The magazine and bookmark buttons act only when not already selected; the done
			// button switches between edit and bookmark by its selected state.
			if (v == btnThumbMagazine) {
				if (!v.isSelected())
					setThumbMode(MODE_MAGAZINE);
			} else if (v == btnThumbBookmark) {
				if (!v.isSelected())
					setThumbMode(MODE_BOOKMARK);
			} else if (v == btnEditBookmarkDone) {
				if (v.isSelected())
					setThumbMode(MODE_EDIT);
				else
					setThumbMode(MODE_BOOKMARK);
			}
		}
	};

	@Override
	public void setPage(String pageName) {
		// An empty thumb path leaves the cover, the gallery and flag untouched.
		String thumbPath = getThumbPathByXmlPath(pageName);

		if (!TextUtils.isEmpty(thumbPath)) {
			if (arrPages.size() > 0) {
				if (arrPages.get(0).equals(thumbPath)) {
					coverPage.setSelected(true);
					mThumbGallery.setSelection(0, true);
				} else {
					coverPage.setSelected(false);
					// lastIndex follows the page order without the cover, as the magazine gallery
					// does; the gallery itself is selected at its own position, which in bookmark
					// mode differs.
					lastIndex = arrPages.indexOf(thumbPath) - 1;
					// This is the thumb's place in the current gallery list, -1 when bookmark mode
					// leaves it out, and then the gallery is not scrolled.
					int position = mAdapter.getItems().indexOf(thumbPath);

					if (!flag && position != -1) {
						mThumbGallery.setSelection(position, true);
					}
				}
				// The highlight moves even when the gallery is not scrolled.
				mThumbGallery.setCurrentPage(thumbPath);
			}

			flag = false;
		}
	}

	@Override
	public int getPageNumber() {
		// Cover is page 1; lastIndex 0 is page 2. Example: lastIndex 3 gives page 5.
		return coverPage.isSelected() ? 1 : (lastIndex + 2);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding the fragment during edit mode falls back to bookmark mode, so delete buttons are
		// off when it is shown again.
		if (hidden) {
			if (mode == MODE_EDIT) {
				setThumbMode(MODE_BOOKMARK);
			}
		}
	}

	// 공용으로 Adapter 사용/설정
	public class ThumbPagerAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> arrItems;

		public ThumbPagerAdapter() {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arrItems = new ArrayList<String>();
		}

		public void setItems(ArrayList<String> items) {
			// The given list is kept, not copied, so removals in getView change the caller's list;
			// null becomes an empty list.
			arrItems = items;

			if (arrItems == null)
				arrItems = new ArrayList<String>();

			notifyDataSetChanged();
		}

		public ArrayList<String> getItems() {
			return arrItems;
		}

		@Override
		public int getCount() {
			return arrItems.size();
		}

		@Override
		public String getItem(int position) {
			return arrItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = inflater.inflate(R.layout.viewer_res_item_thumb_gal, parent, false);

			// The tag holds the thumb path that the gallery compares with its current page to set
			// the highlight.
			view.setTag(getItem(position));

			// set thumb image
			ImageView ivThumb = (ImageView) view.findViewById(R.id.iv_thumb);
			Utils.setImageByPath(ivThumb, getItem(position));

			// set page number
			TextView tvPageNum = (TextView) view.findViewById(R.id.tv_page_number);
			// Numbers count in the full list with the cover as 1, so bookmark mode keeps magazine
			// numbers: with arrPages [cover, a, b], thumb b shows 3.
			tvPageNum.setText("" + (arrPages.indexOf(getItem(position)) + 1));

			// set button delete
			Button btnDelete = (Button) view.findViewById(R.id.btn_delete);
			// Recycled views keep old state, so the delete button's visibility and listener are
			// set on every call.
			if (mode == MODE_EDIT) {
				// the tag holds the thumb path of the bookmark to remove
				btnDelete.setTag(getItem(position));
				// bookmark 정보 삭제
				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String thumbPath = (v.getTag() != null) ? v.getTag().toString() : null;

						if (!TextUtils.isEmpty(thumbPath)) {
							// The bookmark is removed through the activity by page file name; the
							// thumb then leaves only this adapter's list, not arrPages.
							String xmlName = new File(getXmlPathByThumbPath(thumbPath)).getName();
							((N2GViewerActivity) getActivity()).removeBookmark(xmlName);
							arrItems.remove(thumbPath);
							notifyDataSetChanged();
						}
					}
				});
				btnDelete.setVisibility(View.VISIBLE);
			} else {
				btnDelete.setVisibility(View.GONE);
			}

			return view;
		}
	}
}
