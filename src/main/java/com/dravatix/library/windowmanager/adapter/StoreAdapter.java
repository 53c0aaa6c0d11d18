/*
 * Shows the store's issue list in a ListView. The issues come from the list returned by
 * IssueHandler.me().getDbList(), and each one shows its cover, title, description, badge and
 * action button. On a phone each row is one issue. On a tablet each row is a pair of issues, with
 * at least DEFAULT_LINE rows. Loaded covers are cached in bitmapList and indexed like issueList,
 * and bCheckServer marks the positions whose cover is loaded or already asked for. A missing cover
 * is asked for by sending message 6, carrying the Issue, to the supplied Handler. updateList
 * rebuilds both arrays and carries entries over by issue id, so it must run whenever the database
 * list changes.
 */
package com.dravatix.library.windowmanager.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordalor.musicandtoys.R;
import com.dravatix.billing.N2GBillingHandler;
import com.dravatix.library.DEFINE;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.library.dbmanager.IssueHandler;
import com.dravatix.library.filemanager.FileManager;

import java.util.ArrayList;

public class StoreAdapter extends BaseAdapter {

	/**
	 * Fewest rows the tablet list shows, so a short list is padded with blank rows.
	 */
	private final int					DEFAULT_LINE	= 6;

	private Context 					context 		= null;

	private ArrayList<Issue> 			issueList 		= null;			// 이슈 정보 리스트

	/**
	 * Ids passed to stopProgressBar. Only the tablet rows read them, and each entry is used up by
	 * the first row whose issue id it contains.
	 */
	private ArrayList<String> 			stoppedIssueID 	= new ArrayList<String>();

	private View.OnClickListener 		buttonClickListener;			// 버튼 클릭 리스너
	private View.OnClickListener 		imageClickListener;
	private View.OnClickListener 		publishRequestListener;

	/**
	 * Receives what 6 messages whose obj is the Issue whose cover should be fetched.
	 */
	private Handler 					handler;

	private N2GBillingHandler			billingHandler;

	/**
	 * Indexed like issueList. A null entry means no cover is cached for that position yet.
	 */
	private Drawable[] 					bitmapList;
	private Drawable[] 					backup_bitmapList;

	/**
	 * Set true once a position's cover is loaded from disk or requested, so each position sends at
	 * most one request until updateList resets it.
	 */
	private boolean[] 					bCheckServer;
	private boolean[] 					backup_bCheckServer;

	/**
	 * The issue ids that the cache arrays were sized for, by index. issueList is the database
	 * list itself and already holds the new order when updateList runs.
	 */
	private ArrayList<String> 			cachedIssueID 	= new ArrayList<String>();

	private LayoutInflater 				vi;				// 레이아웃 인플레이터

	/**
	 * Sizes both cache arrays to the current database list. They stay valid only until that list
	 * changes size or order without a call to updateList.
	 */
	public StoreAdapter(Context _context, View.OnClickListener onBtnClickListener, View.OnClickListener onImgClickLiener, View.OnClickListener onRequestClickListener, Handler _handler) {
		context = _context;
		issueList = (ArrayList<Issue>) IssueHandler.me().getDbList();
		if (issueList == null) {
			issueList = new ArrayList<Issue>();
		}
		buttonClickListener = onBtnClickListener;
		imageClickListener = onImgClickLiener;
		publishRequestListener = onRequestClickListener;
		handler = _handler;

		bitmapList = new Drawable[issueList.size()];
		bCheckServer = new boolean[issueList.size()];

		for (int i = 0; i < bitmapList.length; i++) {
			bitmapList[i] = null;
			bCheckServer[i] = false;
			cachedIssueID.add(issueList.get(i).getIssueId());
		}
		billingHandler = new N2GBillingHandler(context);
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Tablet rows skip the first issue and pair up the rest. With 4 issues this gives
		// (3/2)+(3%2)=2 rows, which is raised to 6, so rows 2 to 5 are blank.
		if (DEFINE.IS_TABLET) {
			if (issueList != null) {
				int count = (issueList.size() - 1) / 2;
				int yetCount = (issueList.size() - 1) % 2;
				// A leftover odd issue adds one more row, so 14 issues give 6 + 1 = 7 rows and 18
				// give 8 + 1 = 9.
				return count + yetCount > DEFAULT_LINE ? count + yetCount : DEFAULT_LINE;
			}
			return DEFAULT_LINE;
		}
		return issueList.size();
	}

	/**
	 * Returns the position, not the Issue. Callers find the issue through the view tags set in
	 * getPhoneView and getTabletView.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (DEFINE.IS_TABLET) {
			return getTabletView(position, convertView, parent);
		} else return getPhoneView(position, convertView, parent);
	}

	private class ViewHolder {
		ImageButton ibDownload;
		ImageButton ibRequest;
		ImageView ivCover;
		ImageView ivClip;
		ProgressBar progress;
		TextView tvTitle;
		TextView tvContent;
	}

	/**
	 * Builds one phone row. The cover, badge, title colour, download button and (in check-app
	 * mode) the publish-request button all come from the Issue at this position, and position 0 is
	 * styled as the newest issue.
	 */
	private View getPhoneView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		// In check-app mode, row 0 uses a different layout from the others, so a fresh view is
		// always inflated and a recycled row of the other layout is never reused.
		if (!DEFINE.DEF_CHECK_APP) {
			if (v == null) {
				v = vi.inflate(R.layout.store_item_phone, parent,	false);

			}
		} else {
			if (position == 0) {
				v = vi.inflate(R.layout.store_item_publish_phone, parent,	false);

			} else {
				v = vi.inflate(R.layout.store_item_phone, parent,	false);

			}
		}
		Issue rss = issueList.get(position);
		holder = new ViewHolder();

		// The default cover is set first, so a recycled view never keeps another issue's cover
		// while this one is missing.
		holder.ivCover = (ImageView) v.findViewById(R.id.img_cover);
		holder.ivCover.setImageResource(R.drawable.main_newbooks_cover_default);
		holder.ivCover.setTag(rss);


		Drawable bitmapToCover = bitmapList[position];
		String smallCoverPath = rss.getMySmallCoverPath();

		// A cover is read from DEF_MAGAZINE_COVER_DIRECTORY only when FileManager says the stored
		// small-cover path matches the issue's current cover URL. Otherwise the default stays and
		// a request is sent below.
		if (bitmapToCover == null && smallCoverPath != null ) {
			if (FileManager.isEqualCoverPath(rss.getSmallCoverUrl(), smallCoverPath)) {
				bitmapToCover = BitmapDrawable.createFromPath(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + smallCoverPath);
				if (bitmapToCover != null) {
					bitmapList[position] = bitmapToCover;
					bCheckServer[position] = true;
					holder.ivCover.setImageDrawable(bitmapToCover);
				}
			}
		}

		if (bitmapToCover != null) {

			bitmapList[position] = bitmapToCover;
			bCheckServer[position] = true;
			holder.ivCover.setImageDrawable(bitmapToCover);
		}

		holder.progress = (ProgressBar) v.findViewById(R.id.progress_cover);
		// The flag is set before the message is sent, so later redraws of this row do not request
		// the same cover again.
		if (!bCheckServer[position]) {
			bCheckServer[position] = true;
			holder.progress.setVisibility(View.VISIBLE);
			handler.sendMessage(Message.obtain(handler, 6, issueList.get(position)));
		} else
			holder.progress.setVisibility(View.GONE);
		holder.ivClip = (ImageView) v.findViewById(R.id.img_clip);
		// The first issue always shows a tag, the event or new variant depending on the badge.
		// Other rows show a tag only for an event badge.
		if (position == 0) {
			if (rss.getEventBadge().contains("Y")) {
				holder.ivClip
						.setImageResource(R.drawable.main_newbooks_tag_new_event);
			} else {
				holder.ivClip.setImageResource(R.drawable.main_newbooks_tag_new);
			}
			holder.ivClip.setVisibility(View.VISIBLE);
		} else {
			if (rss.getEventBadge().contains("Y")) {
				holder.ivClip.setVisibility(View.VISIBLE);
				holder.ivClip
						.setImageResource(R.drawable.main_newbooks_tag_event);
			} else {
				holder.ivClip.setVisibility(View.GONE);
			}
		}

		holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
		holder.tvTitle.setSelected(true);
		holder.tvTitle.setTypeface(DEFINE.nanum_bold_face);
		if (position == 0) {
			holder.tvTitle.setTextColor(context.getResources().getColor(R.color.light_blue_text));
		} else {
			holder.tvTitle.setTextColor(context.getResources().getColor(android.R.color.white));
		}

		String s = rss.getIssueName();
		if (s != null) {
			holder.tvTitle.setText(s);
		} else {
			holder.tvTitle.setText("");
		}

		holder.tvContent = (TextView) v.findViewById(R.id.tv_content);
		holder.tvContent.setTypeface(DEFINE.nanum_face);
		s = rss.getIssueDesc();
		if (s != null) {
			holder.tvContent.setText(s);
		} else {
			holder.tvContent.setText("");
		}

		holder.ibDownload = (ImageButton) v.findViewById(R.id.ib_download);
		holder.ibDownload.setOnClickListener(buttonClickListener);

		// Outside check-app mode, a charged item ("Y") that is neither bought nor covered by a
		// subscription to DEFINE.mMedia gets the purchase image. Any other issue shows the view
		// button if its content file is valid, or the download button if not. In check-app mode,
		// billing is not checked.
		if (DEFINE.DEF_CHECK_APP == false) {
			if ("Y".equals(rss.getChargedItem())) {
				if (!billingHandler.isIssuePurchased(rss) && !billingHandler.hasMediaSubscription(DEFINE.mMedia)) {
					holder.ibDownload.setImageResource(R.drawable.button_contents_txt_purchased);
					holder.ibDownload.setBackgroundResource(R.drawable.button_normal_black_round);
				} else {
					String contentFilepath;
					contentFilepath = rss.getMyContentPath();
					if (FileManager.isValidIssuePath(contentFilepath)) {
						holder.ibDownload.setImageResource(R.drawable.button_contents_txt_showme);
						holder.ibDownload.setBackgroundResource(R.drawable.button_normal_blue_round);
					} else {
						holder.ibDownload.setImageResource(R.drawable.button_contents_txt_download);
						holder.ibDownload.setBackgroundResource(R.drawable.button_normal_black_round);
					}
				}
			} else {
				String contentFilepath;
				contentFilepath = rss.getMyContentPath();
				if (FileManager.isValidIssuePath(contentFilepath)) {
					holder.ibDownload.setImageResource(R.drawable.button_contents_txt_showme);
					holder.ibDownload.setBackgroundResource(R.drawable.button_normal_blue_round);
				} else {
					holder.ibDownload.setImageResource(R.drawable.button_contents_txt_download);
					holder.ibDownload.setBackgroundResource(R.drawable.button_normal_black_round);
				}
			}
		} else {
			String contentFilepath;
			contentFilepath = rss.getMyContentPath();
			if (FileManager.isValidIssuePath(contentFilepath)) {
				holder.ibDownload.setImageResource(R.drawable.button_contents_txt_showme);
				holder.ibDownload.setBackgroundResource(R.drawable.button_normal_blue_round);
			} else {
				holder.ibDownload.setImageResource(R.drawable.button_contents_txt_download);
				holder.ibDownload.setBackgroundResource(R.drawable.button_normal_black_round);
			}
		}

		// The request button exists only in the row-0 publish layout. Status "CF" shows the
		// request-publishing image, and any other status shows the complete-publishing image.
		if (DEFINE.DEF_CHECK_APP) {
			if (position == 0) {
				holder.ibRequest = (ImageButton) v.findViewById(R.id.ib_request);
				holder.ibRequest.setOnClickListener(publishRequestListener);
				holder.ibRequest.setVisibility(View.VISIBLE);
				if (issueList.size() > 0) {
					if (rss.getStatus().equals("CF")) {
						holder.ibRequest.setImageResource(R.drawable.button_contents_txt_request_publishing);
						holder.ibRequest.setBackgroundResource(R.drawable.button_normal_black_round);
					} else {
						holder.ibRequest.setImageResource(R.drawable.button_contents_txt_complete_publishing);
						holder.ibRequest.setBackgroundResource(R.drawable.button_normal_blue_round);
					}
				}
			} else {
				holder.ibRequest = null;
			}
		} else {
			holder.ibRequest = null;
		}
		// Click listeners read the Issue from this tag.
		holder.ibDownload.setTag(rss);

		return v;
	}

	/**
	 * Builds one tablet row holding two issue slots. Empty slots are blanked, so the padding rows
	 * that getCount adds render as empty.
	 */
	private View getTabletView(int position, View convertView, ViewGroup parent) {
		View currentView = null;
		Issue leftIssue = null;
		Issue rightIssue = null;

		ImageView leftCover = null;
		TextView leftTitle = null;
		TextView leftDescription = null;
		ImageButton leftButton = null;
		ImageView leftClip = null;
		ProgressBar leftProgress = null;

		ImageView rightCover = null;
		TextView rightTitle = null;
		TextView rightDescription = null;
		ImageButton rightButton = null;
		ImageView rightClip = null;
		ProgressBar rightProgress = null;

		// Unlike the phone path, a recycled row is reused here. That is why every listener, text
		// and visibility below is set again on each call.
		if (convertView == null) {
			currentView = vi.inflate(R.layout.store_item, null);
		} else {
			currentView = convertView;
		}

		leftCover = (ImageView) currentView.findViewById(R.id.left_cover);
		// Set again on each call because an empty slot clears this listener, and the view may
		// later be reused for a slot that has an issue.
		leftCover.setOnClickListener(imageClickListener);

		leftTitle = (TextView) currentView.findViewById(R.id.left_title);
		leftDescription = (TextView) currentView.findViewById(R.id.left_description);
		leftButton = (ImageButton) currentView.findViewById(R.id.left_button);
		leftButton.setOnClickListener(buttonClickListener);
		leftClip = (ImageView) currentView.findViewById(R.id.left_new_tag);
		leftProgress = (ProgressBar) currentView.findViewById(R.id.left_waiting_cover);

		leftTitle.setTypeface(DEFINE.nanum_bold_face);
		leftDescription.setTypeface(DEFINE.nanum_face);

		rightCover = (ImageView) currentView.findViewById(R.id.right_cover);
		rightCover.setOnClickListener(imageClickListener);
		rightTitle = (TextView) currentView.findViewById(R.id.right_title);
		rightDescription = (TextView) currentView.findViewById(R.id.right_description);
		rightButton = (ImageButton) currentView.findViewById(R.id.right_button);
		rightButton.setOnClickListener(buttonClickListener);
		rightClip = (ImageView) currentView.findViewById(R.id.right_new_tag);
		rightProgress = (ProgressBar) currentView.findViewById(R.id.right_waiting_cover);

		rightTitle.setTypeface(DEFINE.nanum_bold_face);
		rightDescription.setTypeface(DEFINE.nanum_face);

		// each row holds two issues, starting from the second issue in the list
		if (issueList.size() > (position * 2) + 1) {
			// Row p shows issues 2p+1 and 2p+2, so row 0 shows issues 1 and 2, and row 3 shows
			// issues 7 and 8.
			leftIssue = issueList.get((position * 2) + 1);
		}
		if (issueList.size() > (position * 2) + 2) {
			rightIssue = issueList.get((position * 2) + 2);
		}

		if (leftIssue != null) {

			String contentFilepath;
			contentFilepath = leftIssue.getMyContentPath();

			if (FileManager.isValidIssuePath(contentFilepath)) {
				leftButton.setImageResource(R.drawable.button_contents_txt_showme);
				leftButton.setBackgroundResource(R.drawable.button_contents_blue_square);
			} else {
				leftButton.setImageResource(R.drawable.button_contents_txt_download);
				leftButton.setBackgroundResource(R.drawable.button_contents_gray_square);
			}
			// With nothing cached, the cover is read from disk if the local file matches the URL.
			// Otherwise it is requested once, and while that request is pending the default cover
			// is shown.
			if (bitmapList[(position * 2) + 1] == null) {
				if (FileManager.isEqualCoverPath(leftIssue.getSmallCoverUrl(), leftIssue.getMySmallCoverPath())) {
					leftProgress.setVisibility(View.GONE);
					Drawable d = BitmapDrawable.createFromPath(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + leftIssue.getMySmallCoverPath());
					leftCover.setBackgroundDrawable(BitmapDrawable.createFromPath(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + leftIssue.getMySmallCoverPath()));
					bitmapList[(position * 2) + 1] = d;
					bCheckServer[(position * 2) + 1] = true;
				} else if (!bCheckServer[(position * 2) + 1]) {
					bCheckServer[(position * 2) + 1] = true;
					leftProgress.setVisibility(View.VISIBLE);
					handler.sendMessage(Message.obtain(handler, 6, issueList.get((position * 2) + 1)));
					leftCover.setImageBitmap(null);
					leftCover.setBackgroundResource(R.drawable.main_contents_cover_default);
				} else {
					// The request is pending: no old file is cached, as on the right side.
					leftProgress.setVisibility(View.GONE);
					leftCover.setImageBitmap(null);
					leftCover.setBackgroundResource(R.drawable.main_contents_cover_default);
				}
			} else {
				// The cached drawable is applied only when the stored path names a .jpg or .png
				// file.
				leftProgress.setVisibility(View.GONE);
				if( (leftIssue.getMySmallCoverPath()!= null
						&& leftIssue.getMySmallCoverPath().length() > 0)
						&&(leftIssue.getMySmallCoverPath().contains(".jpg")
								|| leftIssue.getMySmallCoverPath().contains(".png"))
				  )
				leftCover.setBackgroundDrawable(bitmapList[(position * 2) + 1]);
			}

			leftTitle.setText(leftIssue.getIssueName());
			leftDescription.setText(leftIssue.getIssueDesc());

			if (FileManager.isValidIssuePath(contentFilepath)) {
				leftButton.setImageResource(R.drawable.button_contents_txt_showme);
			} else {
				leftButton.setImageResource(R.drawable.button_contents_txt_download);
			}

			// Unlike the phone view, there is no extra tag for the first slot, only the event
			// badge. INVISIBLE keeps its space in the layout.
			if (leftIssue.getEventBadge().contains("Y")) {
				leftClip.setVisibility(View.VISIBLE);
			} else {
				leftClip.setVisibility(View.INVISIBLE);
			}

			leftButton.setTag(leftIssue);
			leftCover.setTag(leftIssue);

			// The match uses contains, so a stored string that holds the issue id also counts.
			for (String str : stoppedIssueID) {
				if (str.contains(leftIssue.getIssueId())) {
					leftProgress.setVisibility(View.GONE);
					// The loop breaks straight after the remove, which stops the for-each loop
					// from going on over a list that has just changed.
					stoppedIssueID.remove(str);
					break;
				}
			}
		} else {
			// Clears the slot and its tags, so clicks on padding rows carry no issue.
			leftTitle.setText("");
			leftDescription.setText("");
			leftCover.setBackgroundDrawable(null);
			leftCover.setOnClickListener(null);
			leftButton.setImageResource(R.drawable.button_contents_txt_download);
			leftButton.setBackgroundResource(R.drawable.button_contents_gray_square);
			leftProgress.setVisibility(View.GONE);
			leftButton.setTag(null);
			leftCover.setTag(null);
		}

		if (rightIssue != null) {

			String contentFilepath;
			contentFilepath = rightIssue.getMyContentPath();

			if (FileManager.isValidIssuePath(contentFilepath)) {
				rightButton.setImageResource(R.drawable.button_contents_txt_showme);
				rightButton.setBackgroundResource(R.drawable.button_contents_blue_square);
			} else {
				rightButton.setImageResource(R.drawable.button_contents_txt_download);
				rightButton.setBackgroundResource(R.drawable.button_contents_gray_square);
			}
			// Same cover logic as the left slot, at index 2p+2.
			if (bitmapList[(position * 2) + 2] == null) {
				if (FileManager.isEqualCoverPath(rightIssue.getSmallCoverUrl(), rightIssue.getMySmallCoverPath())) {
					rightProgress.setVisibility(View.GONE);
					Drawable d = BitmapDrawable.createFromPath(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + rightIssue.getMySmallCoverPath());
					rightCover.setBackgroundDrawable(BitmapDrawable.createFromPath(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + rightIssue.getMySmallCoverPath()));
					bitmapList[(position * 2) + 2] = d;
					bCheckServer[(position * 2) + 2] = true;
				} else if (!bCheckServer[(position * 2) + 2]) {
					bCheckServer[(position * 2) + 2] = true;
					rightProgress.setVisibility(View.VISIBLE);
					handler.sendMessage(Message.obtain(handler, 6, issueList.get((position * 2) + 2)));
					rightCover.setImageBitmap(null);
					rightCover.setBackgroundResource(R.drawable.main_contents_cover_default);
				} else {
					rightProgress.setVisibility(View.GONE);
					rightCover.setImageBitmap(null);
					rightCover.setBackgroundResource(R.drawable.main_contents_cover_default);
				}
			} else {
				rightProgress.setVisibility(View.GONE);

				if( (rightIssue.getMySmallCoverPath()!= null
						&& rightIssue.getMySmallCoverPath().length() > 0)
						&&(rightIssue.getMySmallCoverPath().contains(".jpg")
								|| rightIssue.getMySmallCoverPath().contains(".png"))
				  )
				rightCover.setBackgroundDrawable(bitmapList[(position * 2) + 2]);
			}

			rightTitle.setText(rightIssue.getIssueName());
			rightDescription.setText(rightIssue.getIssueDesc());

			if (FileManager.isValidIssuePath(contentFilepath)) {
				rightButton.setImageResource(R.drawable.button_contents_txt_showme);
			} else {
				rightButton.setImageResource(R.drawable.button_contents_txt_download);
			}

			if (rightIssue.getEventBadge().contains("Y")) {
				rightClip.setVisibility(View.VISIBLE);
			} else {
				rightClip.setVisibility(View.INVISIBLE);
			}

			rightButton.setTag(rightIssue);
			rightCover.setTag(rightIssue);

			for (String str : stoppedIssueID) {
				if (str.contains(rightIssue.getIssueId())) {
					rightProgress.setVisibility(View.GONE);
					stoppedIssueID.remove(str);
					break;
				}
			}
		} else {
			rightTitle.setText("");
			rightDescription.setText("");
			rightCover.setBackgroundDrawable(null);
			rightButton.setImageResource(R.drawable.button_contents_txt_download);
			rightButton.setBackgroundResource(R.drawable.button_contents_gray_square);
			rightCover.setOnClickListener(null);
			rightProgress.setVisibility(View.GONE);
			rightButton.setTag(null);
			rightCover.setTag(null);
		}

		return currentView;
	}

	/**
	 * Queues an id so that the next tablet row drawn for a matching issue hides its spinner. The
	 * phone rows do not read this list.
	 */
	public void stopProgressBar(String id) {
		stoppedIssueID.add(id);
	}

	/* 리스트 업데이트 */
	public void updateList() {
		// Invalidates before swapping the list and arrays, so the view drops its current rows
		// before the indexes change.
		this.notifyDataSetInvalidated();
		issueList = (ArrayList<Issue>) IssueHandler.me().getDbList();
		// As in the constructor, a missing database list is shown as an empty one.
		if (issueList == null) {
			issueList = new ArrayList<Issue>();
		}
		// New arrays sized to the new list keep every position that getView can reach within
		// range.
		backup_bitmapList = new Drawable[issueList.size()];
		backup_bCheckServer = new boolean[issueList.size()];

		for (int i = 0; i < backup_bitmapList.length; i++) {
			backup_bitmapList[i] = null;
			backup_bCheckServer[i] = false;
		}
		// Cached covers and request flags are carried over by issue id, so they stay with their
		// issue when the database list changes order.
		ArrayList<String> newIssueID = new ArrayList<String>();
		for (int i = 0; i < backup_bitmapList.length; i++) {
			newIssueID.add(issueList.get(i).getIssueId());
			// For example, old ids [A,B,C] and new ids [C,A,D] give caches [C's, A's, empty]. D
			// starts unflagged, so its cover is loaded or requested on its next draw.
			int old = cachedIssueID.indexOf(newIssueID.get(i));
			if (old >= 0) {
				backup_bitmapList[i] = bitmapList[old];
				backup_bCheckServer[i] = bCheckServer[old];
			}
		}
		// The id list is replaced together with the arrays, so the next update maps against this
		// order.
		cachedIssueID = newIssueID;
		bitmapList = backup_bitmapList;
		bCheckServer = backup_bCheckServer;
		backup_bitmapList = null;
		backup_bCheckServer = null;
	}
}
