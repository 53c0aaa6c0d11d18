/*
 * Shows the comic-mode viewer screen, built on N2GViewerFragment. It inflates its layout and hands
 * the title bar buttons to the hosting N2GViewerActivity. A seek bar, whose position is the
 * zero-based index into arrPages, drives page navigation. Dragging only updates the page label,
 * releasing the bar selects the page, and setPage moves the bar to the page of a given XML path.
 */
package com.dravatix.viewer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class N2GComicFragment extends N2GViewerFragment {

	private Button btnLibrary, btnMode, btnThumb, btnShare;

	private TextView tvPageNum;
	private SeekBar seekPage;
	/**
	 * Zero-padded to three digits, e.g. page 5 of 120 shows "005 / 120".
	 */
	private static final String PAGE_NUMBER_FORMAT = "%03d / %03d";
	
	/**
	 * The empty constructor lets Android recreate the fragment from saved state.
	 */
	public N2GComicFragment() {
		super();
	}

	public N2GComicFragment(IIssue issue, ArrayList<N2GViewerActivity.Page> arrPages, BookmarkDBHandler dbHandler) {
		super(issue, arrPages, dbHandler);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.viewer_res_layout_fragment_comic, container, false);
		initLayout(v);
		return v;
	}
	
	private void initLayout(View v) {
		btnLibrary = (Button) v.findViewById(R.id.btn_title_back);
		btnMode = (Button) v.findViewById(R.id.btn_title_mode);
		// The mode button shows the 3D artwork when the media has 3D, and otherwise the vertical
		// one.
		btnMode.setBackgroundResource(((N2GViewerActivity)getActivity()).getMedia().has3D() ? R.drawable.viewer_res_selector_viewer_btn_3d : R.drawable.viewer_res_selector_viewer_btn_vertical);
		btnThumb = (Button) v.findViewById(R.id.btn_title_thumb);
		btnShare = (Button) v.findViewById(R.id.btn_title_share);
		
		((N2GViewerActivity) getActivity()).setOnTitleBarListener(btnLibrary, btnMode, null, btnShare, btnThumb);

		tvPageNum = (TextView) v.findViewById(R.id.tv_bottom_page);

		seekPage = (SeekBar) v.findViewById(R.id.seek_bottom_page);
		seekPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The page is selected only when the finger lifts; onPageSelected gets the XML
				// file name for the page at the bar's position.
				File xmlFile = new File(getXmlPathByThumbPath(arrPages.get(seekBar.getProgress())));
				onPageSelected(xmlFile.getName());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is zero-based, hence the +1 for display.
				tvPageNum.setText(String.format(PAGE_NUMBER_FORMAT, (progress + 1), arrPages.size()));
			}
		});
		
		// Max is the last index, so progress spans 0 to size - 1.
		seekPage.setMax(arrPages.size() - 1);
		
		DispatchRelativeLayout dispatchRelativeLayout = (DispatchRelativeLayout) v.findViewById(R.id.relative_thumb_area);
		dispatchRelativeLayout.setOnDispatchTouchListener(new DispatchRelativeLayout.OnDispatchTouchListener() {
			@Override
			public void dispatchTouchEvent(MotionEvent ev) {
				((N2GViewerActivity) getActivity()).setTabHiddenFlag(true);
			}
		});
	}

	public void setPage(String xmlPath) {
		String thumbPath = getThumbPathByXmlPath(xmlPath);
		if (!TextUtils.isEmpty(thumbPath)) {
			int index = arrPages.indexOf(thumbPath);
			if (index >= 0) {
				// View.post queues the update to run on the UI thread, so setPage may be called
				// from other threads.
				seekPage.post(new Runnable() {					
					@Override
					public void run() {
						seekPage.setProgress(index);
					}
				});
			}
		}
	}
	
	public int getPageNumber() {
		return seekPage.getProgress();
	}
}
