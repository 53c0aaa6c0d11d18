/*
 * Feeds a list of stored issues into an Android list as rows of cover cells. Phone rows hold two
 * cells; on a tablet the first row holds two fewer cells than each later row. getView picks the
 * phone or tablet path from DEFINE.IS_TABLET. Phone cells are recorded as ItemStorage in mapItems
 * by issue id, tablet cells as ItemView in itemView, and built tablet rows are cached in myView by
 * row index. statusList is read in parallel with issueList by index, and updateView both writes a
 * new status into it and redraws the matching phone cell, while refreshIssueList drops the tablet
 * caches so rows are rebuilt from the new list.
 */
package com.dravatix.library.windowmanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordalor.musicandtoys.R;
import com.dravatix.library.DEFINE;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.library.filemanager.FileManager;
import com.dravatix.library.windowmanager.StorageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Listeners supplied by the caller are attached to cells according to each issue's status and the
 * delete mode, and the issue itself travels to them as the view tag.
 */
public class StorageAdapter extends BaseAdapter {
    private LayoutInflater vi;
    public Handler myHandler;

    private ArrayList<Issue> issueList = null;
    /**
     * Status codes parallel to issueList: entry k is the StorageActivity status of issueList entry
     * k.
     */
    private ArrayList<Integer> statusList = null;
    /**
     * Tablet cell holders, at most one per issue id, searched linearly by getItemView and cleared
     * by refreshIssueList.
     */
    private ArrayList<ItemView> itemView = null;
    /**
     * When true, cells show a delete button and clicks go to deleteClickListener instead of the
     * download, stop or view listeners.
     */
    private Boolean bShowDeleteState = false;
    private Context context;
    /**
     * Cells per full tablet row, with the first row holding columnCount - 2; getTabletView picks
     * the four-cell layout family when this is 4 and the six-cell family for any other value.
     */
    private int columnCount = 0;

    private View.OnClickListener downloadClickListener;
    private View.OnClickListener stopClickListener;
    private View.OnClickListener deleteClickListener;
    private View.OnClickListener viewClickListener;

    /**
     * Tablet rows cached by row index, with null in slots for rows not built yet.
     */
    private ArrayList<View> myView = null;

    /**
     * Phone cells keyed by issue id; updateView redraws only issues found here.
     */
    private HashMap<String, ItemStorage> mapItems;

    public StorageAdapter(Context c, View.OnClickListener downloadClickListener,
                          View.OnClickListener stopClickListener,
                          View.OnClickListener deleteClickListener,
                          View.OnClickListener viewClickListener,
                          ArrayList<Issue> issueList, ArrayList<Integer> statusList, int columnCount) {

        context = c;
        this.issueList = issueList;

        this.downloadClickListener = downloadClickListener;
        this.stopClickListener = stopClickListener;
        this.deleteClickListener = deleteClickListener;
        this.viewClickListener = viewClickListener;
        this.statusList = statusList;
        this.itemView = new ArrayList<ItemView>();
        this.myView = new ArrayList<View>();
        this.mapItems = new HashMap<String, ItemStorage>();
        this.columnCount = columnCount;
        this.vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the list and clears the tablet row and cell caches so every row is rebuilt on its next
     * getView; mapItems and statusList are left as they are, so a matching status list goes in
     * through setStatusList.
     */
    public void refreshIssueList(ArrayList<Issue> issueList) {
        this.issueList = issueList;
        this.myView.clear();
        this.itemView.clear();
    }

    /**
     * Cached tablet rows keep the layout they were built with until refreshIssueList clears them.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Read when cells are built, and by getTabletView each time it returns a cached row, so the
     * change shows on the next getView.
     */
    public void setDeleteState(Boolean delete) {
        bShowDeleteState = delete;
    }

    public boolean getDeleteState() {
        return this.bShowDeleteState;
    }

    /**
     * On a tablet the first row takes columnCount - 2 issues and each later row columnCount,
     * rounded up. For columnCount 4 and 9 issues: 9 > 2, so count = 7, and 7 % 4 = 3 gives 7/4 + 2
     * = 3 rows (indexes 0-1, 2-5, 6-8). Up to columnCount - 2 issues, none included, give one row.
     * On a phone two issues share a row, so 5 issues give (5 + 1) / 2 = 3 rows.
     */
    @Override
    public int getCount() {
        if (DEFINE.IS_TABLET) {
            if (issueList != null){
                if (issueList.size() <= columnCount-2) {
                    return 1;
                } else {
                    int count = issueList.size()-(columnCount-2);
                    if (count % columnCount != 0) {
                        return count/columnCount + 2;
                    } else {
                        return count/columnCount + 1;
                    }
                }
            } else {
                return 0;
            }
        } else {
            return (issueList.size() + 1) / 2;
        }
    }

    /**
     * Returns the row position itself, not an Issue.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (DEFINE.IS_TABLET) {
            return getTabletView(position, convertView, parent);
        } else {
            return getPhoneView(position, convertView, parent);
        }
    }

    /**
     * Inflates a new row on every call, ignoring convertView, and fills the left cell with issue
     * position*2 and the right cell with position*2 + 1 when that index exists; for row 2 of a
     * 5-issue list the left cell gets index 4 and the right frame stays empty.
     */
    private View getPhoneView(int position, View convertView, ViewGroup parent) {
        View v = vi.inflate(R.layout.item_storage_phone, parent, false);

        FrameLayout frameLeft = (FrameLayout) v.findViewById(R.id.frame_left);
        Issue leftIssue = issueList.get(position * 2);
        setStorageItemByIssue(frameLeft, leftIssue, statusList.get(position * 2));

        if (issueList.size() > position * 2 + 1) {
            FrameLayout frameRight = (FrameLayout) v.findViewById(R.id.frame_right);
            Issue rightIssue = issueList.get(position * 2 + 1);
            setStorageItemByIssue(frameRight, rightIssue, statusList.get(position * 2 + 1));
        }
        return v;
    }

    /**
     * Adds a cover cell to container and registers it in mapItems before calling updateView, since
     * updateView returns early for ids not found there. The container keeps the issue as its tag
     * for the click listeners. The delete check comes last so that deleteClickListener replaces
     * whatever listener updateView set for the status.
     */
    private void setStorageItemByIssue(ViewGroup container, Issue issue, int status) {

        if (container == null || issue == null) {
            return;
        }

        container.setTag(issue);

        View view = vi.inflate(R.layout.item_storage_cover, null);

        container.addView(view);
        container.setOnClickListener(downloadClickListener);
        container.setTag(issue);

        ItemStorage item = new ItemStorage();
        item.issue = issue;
        // A second issue with the same id replaces the earlier entry, so updateView then reaches
        // only the later cell.
        mapItems.put(issue.getIssueId(), item);

        item.ivCover = (ImageView) view.findViewById(R.id.iv_cover);

        // set Cover
        File coverFile = new File(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + "/" + issue.getMyLargeCoverPath());

        // Without a cover file the layout's own image stays.
        if (coverFile.exists()) {
            item.ivCover.setImageDrawable(Drawable.createFromPath(coverFile.getAbsolutePath()));
        }

        item.container = container;
        item.progressMain = (ProgressBar) view.findViewById(R.id.progress_main);
        item.progressInstall = (ProgressBar) view.findViewById(R.id.progress_install);
        item.tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        item.tvDownload = (TextView) view.findViewById(R.id.tv_download);
        item.ivDownload = (ImageView) view.findViewById(R.id.iv_download);
        updateView(issue.getIssueId(), status, 0);

        item.ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        if (bShowDeleteState) {
            item.ivDelete.setVisibility(View.VISIBLE);
            container.setOnClickListener(deleteClickListener);
        } else {
            item.ivDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Builds or returns the tablet row at position. Row 0 uses a layout with columnCount - 2
     * cells, later rows columnCount cells, and each slot i is looked up through the ids in
     * StorageItemView. Slots past the end of issueList are blanked; the rest get an ItemView, a
     * status-driven state, the cover, and the issue as tag on their clickable views. The finished
     * row is stored in myView, so later calls for the same position reuse it.
     */
    private View getTabletView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        int myCurrentViewItemCount = 0;

        // A row is built only when its position has not been cached yet; a cached row is returned
        // whether or not a recycled view is passed.
        if (myView.size() <= position || myView.get(position) == null) {
            // Four columns: two cells in the row-0 layout, then four per row; any other count:
            // four, then six.
            if (columnCount == 4) {
                if (position == 0) {
                    LayoutInflater vi;
                    vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.storage_ad2_item, null);
                    myCurrentViewItemCount = 2;
                } else {
                    LayoutInflater vi;
                    vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.storage_no_ad4_item, null);
                    myCurrentViewItemCount = 4;
                }
            } else {
                if (position == 0) {
                    LayoutInflater vi;
                    vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.storage_ad4_item, null);
                    myCurrentViewItemCount = 4;
                } else {
                    LayoutInflater vi;
                    vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.storage_no_ad6_item, null);
                    myCurrentViewItemCount = 6;
                }
            }
        } else {
            // A cached row keeps the state drawn when it was built; only the delete mode is
            // re-applied, and to every registered cell, not just this row's.
            v = myView.get(position);

            Iterator<ItemView> temp = itemView.iterator();
            while(temp.hasNext()) {
                ItemView iv = (ItemView) temp.next();
                if (bShowDeleteState) {
                    iv.delete.setVisibility(View.VISIBLE);
                    iv.delete.setOnClickListener(deleteClickListener);
                    iv.cover.setOnClickListener(null);

                    iv.redownload.setOnClickListener(null);

                    iv.ib.setOnClickListener(null);

                } else {
                    iv.delete.setVisibility(View.GONE);
                    iv.delete.setOnClickListener(null);
                    iv.cover.setOnClickListener(downloadClickListener);
                    iv.redownload.setOnClickListener(downloadClickListener);
                    iv.ib.setOnClickListener(downloadClickListener);
                }

            }

            return v;
        }

        // i indexes the StorageItemView id arrays, so their length bounds myCurrentViewItemCount
        // at six.
        for (int i = 0 ; i < myCurrentViewItemCount ; i++) {
            ImageView iv = (ImageView) v.findViewById(StorageItemView.cover_group[i]);
            iv.setOnClickListener(downloadClickListener);

            ImageButton ib = (ImageButton) v.findViewById(StorageItemView.download_group[i]);
            ib.setOnClickListener(downloadClickListener);

            SeekBar sb = (SeekBar) v.findViewById(StorageItemView.sb_group[i]);

            ProgressBar pb = (ProgressBar) v.findViewById(StorageItemView.pb_group[i]);

            TextView tv = (TextView) v.findViewById(StorageItemView.percentageText_group[i]);
            tv.setTypeface(DEFINE.nanum_face);

            TextView tv1 = (TextView) v.findViewById(StorageItemView.redownload_group[i]);
            tv1.setOnClickListener(downloadClickListener);
            tv.setTypeface(DEFINE.nanum_bold_face);

            ImageButton iv_delete = (ImageButton) v.findViewById(StorageItemView.delete_group[i]);

            TextView tv2 = (TextView) v.findViewById(StorageItemView.installingText_group[i]);

            RelativeLayout defaultCover = (RelativeLayout) v.findViewById(StorageItemView.default_cover_group[i]);

            // The bar only displays progress, so touch is turned off.
            sb.setEnabled(false);

            int currentItempositionInList = 0;

            // In delete mode only the delete button stays clickable; the cover, download button
            // and redownload text get no listener.
            if (bShowDeleteState) {
                iv_delete.setVisibility(View.VISIBLE);
                iv_delete.setOnClickListener(deleteClickListener);
                iv.setOnClickListener(null);
                tv1.setOnClickListener(null);
                ib.setOnClickListener(null);
            } else {
                iv_delete.setVisibility(View.GONE);
                iv_delete.setOnClickListener(null);
                iv.setOnClickListener(downloadClickListener);
                tv1.setOnClickListener(downloadClickListener);
                ib.setOnClickListener(downloadClickListener);
            }

            if (position == 0) {
                currentItempositionInList = i;
            } else {
                // Skips the columnCount - 2 issues of row 0 and the full rows before this one. For
                // columnCount 6, row 2, slot 3: 4 + 1*6 + 3 = 13.
                currentItempositionInList = (columnCount - 2) + (position - 1) * columnCount + i;
            }

            // Unused slots are cleared and left without listeners and without an ItemView, so no
            // state method ever reaches them.
            if (currentItempositionInList >= issueList.size() || issueList.size() == 0) {
                iv.setBackgroundDrawable(null);
                iv.setImageBitmap(null);
                tv1.setText("");
                iv.setOnClickListener(null);
                ib.setOnClickListener(null);
                tv1.setOnClickListener(null);
                ib.setBackgroundDrawable(null);
                iv_delete.setVisibility(View.GONE);
                defaultCover.setBackgroundDrawable(null);

                continue;
            } else {
                // Reuses the holder already registered for this issue id, so its widgets stay
                // those of the first row built for it until refreshIssueList clears itemView.
                ItemView temp = getItemView(issueList.get(currentItempositionInList).getIssueId());
                if (temp == null) {
                    temp = new ItemView();
                    temp.pb = pb;
                    temp.sb = sb;
                    temp.tv = tv;
                    temp.ib = ib;
                    temp.redownload = tv1;
                    temp.issue = issueList.get(currentItempositionInList);
                    temp.installingText = tv2;
                    temp.cover = iv;
                    temp.delete = iv_delete;
                    // Found again by issue id, so rows may be built in any order.
                    itemView.add(temp);
                }
            }

            Issue thisIssue = issueList.get(currentItempositionInList);

            if (position < statusList.size()) {
                ItemView currentItemView = getItemView(thisIssue.getIssueId());
                // Redraws the widgets held for this issue by status code; codes not listed fall to
                // the idle state without the continue text.
                if (currentItemView.issue.equals(thisIssue)) {
                    if (statusList.get(currentItempositionInList) == StorageActivity.STORAGE_ITEM_DOWNLOADING) {
                        setDownloadProgress(currentItemView);
                    } else if (statusList.get(currentItempositionInList) == StorageActivity.STORAGE_ITEM_INSTALLING) {
                        setInstallState(currentItemView);
                    } else if (statusList.get(currentItempositionInList) == StorageActivity.STORAGE_ITEM_DOWNLOADING_STOPPED) {
                        setIdleState(currentItemView, true);
                    } else if (statusList.get(currentItempositionInList) == StorageActivity.STORAGE_ITEM_VIEW_READY) {
                        setReadyState(currentItemView);
                    } else {
                        setIdleState(currentItemView, false);
                    }
                }

                if (currentItempositionInList < issueList.size()) {
                    Issue currentIssue = thisIssue;
                    // A null or empty cover path leaves the background unchanged.
                    if (currentIssue.getMyLargeCoverPath() != null && currentIssue.getMyLargeCoverPath().length() > 0) {
                        iv.setBackgroundDrawable(Drawable.createFromPath(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + currentIssue.getMyLargeCoverPath()));
                    }
                    if (FileManager.isValidIssuePath(currentIssue.getMyContentPath())) {
                        iv.setImageBitmap(null);
                    }
                    // The click listeners read the issue back from these tags.
                    iv.setTag(thisIssue);
                    ib.setTag(thisIssue);
                    tv1.setTag(thisIssue);
                    iv_delete.setTag(thisIssue);
                }
            }
        }

        // Cached at its row index; rows built out of order leave empty slots before it.
        while (myView.size() <= position)
            myView.add(null);
        myView.set(position, v);
        return v;
    }

    /**
     * Replaces the list that getTabletView reads and updateView writes; it has to line up index
     * for index with issueList.
     */
    public void setStatusList (ArrayList<Integer> statusList) {
        this.statusList = statusList;
    }

    /**
     * Redraws one phone cell for a new status and progress. Ids not in mapItems, which tablet
     * cells never enter, return without writing statusList. Otherwise the status is stored at the
     * list index of each issue with this id, so rows rebuilt later show it, and the switch sets
     * the container's listener: stop while downloading or installing, download when stopped, view
     * in every other case.
     */
    public void updateView(String issueId, int status, int progress) {

        if (issueId == null) {
            return;
        }

        ItemStorage item = mapItems.get(issueId);
        if (item == null) {
            return;
        }

        for (Issue issue : issueList) {
            if (issue.getIssueId().equals(issueId)) {
                statusList.set(issueList.indexOf(issue), status);
            }
        }

        switch(status) {
            case StorageActivity.STORAGE_ITEM_DOWNLOADING_STOPPED:
                item.container.setOnClickListener(downloadClickListener);
                // A stopped download shows the continue text through setReadyState with true.
                setReadyState(item, true);
                break;
            case StorageActivity.STORAGE_ITEM_DOWNLOADING:
                item.container.setOnClickListener(stopClickListener);
                setDownloadProgress(item, progress);
                break;
            case StorageActivity.STORAGE_ITEM_INSTALLING:
                item.container.setOnClickListener(stopClickListener);
                setInstallState(item);
                break;
            case StorageActivity.STORAGE_ITEM_VIEW_READY:
                item.container.setOnClickListener(viewClickListener);
                setReadyState(item, false);
                break;
            default:
                item.container.setOnClickListener(viewClickListener);
                setReadyState(item, false);
                break;
        }
    }

    /**
     * Shows the seek bar and percent text without touching their values; the overload taking
     * progress also sets them.
     */
    public void setDownloadProgress(ItemView item) {
        item.pb.setVisibility(View.GONE);
        item.installingText.setVisibility(View.GONE);
        item.ib.setVisibility(View.GONE);
        item.redownload.setVisibility(View.GONE);
        item.sb.setVisibility(View.VISIBLE);
        item.tv.setVisibility(View.VISIBLE);
    }

    public void setDownloadProgress(ItemStorage item) {

    }

    public void setDownloadProgress(ItemView item, int progress) {
        item.pb.setVisibility(View.GONE);
        item.installingText.setVisibility(View.GONE);
        item.ib.setVisibility(View.GONE);
        item.redownload.setVisibility(View.GONE);
        // Progress is read as a percentage: 37 puts the bar at 37 of 100 and the text at "37%".
        item.sb.setMax(100);
        item.sb.setVisibility(View.VISIBLE);
        item.sb.setProgress(progress);
        item.tv.setVisibility(View.VISIBLE);
        item.tv.setText(progress + "%");
    }

    public void setDownloadProgress(ItemStorage item, int progress) {
        item.progressMain.setVisibility(View.GONE);
        item.tvDownload.setVisibility(View.GONE);
        item.ivDownload.setVisibility(View.GONE);
        item.progressInstall.setVisibility(View.VISIBLE);
        item.tvProgress.setVisibility(View.VISIBLE);
        item.progressInstall.setProgress(progress);
        item.tvProgress.setText(progress + "%");
    }

    public void setInstallState(ItemView item) {
        item.pb.setVisibility(View.VISIBLE);
        item.installingText.setVisibility(View.VISIBLE);
        item.sb.setVisibility(View.GONE);
        item.tv.setVisibility(View.GONE);
        item.ib.setVisibility(View.GONE);
        item.redownload.setVisibility(View.GONE);
    }

    public void setInstallState(ItemStorage item) {
        item.progressMain.setVisibility(View.VISIBLE);
        item.tvDownload.setVisibility(View.VISIBLE);
        item.tvDownload.setText(R.string.installing);
        item.progressInstall.setVisibility(View.GONE);
        item.tvProgress.setVisibility(View.GONE);
        item.ivDownload.setVisibility(View.GONE);
    }

    /**
     * Shows the download button; the redownload text appears, with the continue label, only when
     * the download was stopped.
     */
    public void setIdleState(ItemView item, boolean bDownloadStopped) {
        item.pb.setVisibility(View.GONE);
        item.installingText.setVisibility(View.GONE);
        item.sb.setVisibility(View.GONE);
        item.tv.setVisibility(View.GONE);
        item.ib.setVisibility(View.VISIBLE);

        if (bDownloadStopped) {
            item.redownload.setVisibility(View.VISIBLE);
            item.redownload.setText(context.getString(R.string.download_continue));
        } else {
            item.redownload.setVisibility(View.GONE);
        }
    }

    public void setIdleState(ItemStorage item, boolean bDownloadStopped) {
        item.progressMain.setVisibility(View.GONE);
        item.progressInstall.setVisibility(View.GONE);
        item.tvProgress.setVisibility(View.GONE);
        item.ivDownload.setVisibility(View.VISIBLE);

        if (bDownloadStopped) {
            item.tvDownload.setVisibility(View.VISIBLE);
            item.tvDownload.setText(R.string.download_continue);
        } else {
            item.tvDownload.setVisibility(View.GONE);
        }
    }

    /**
     * Also clears the cover's foreground image so the background cover set in getTabletView shows
     * through.
     */
    public void setReadyState(ItemView item) {
        item.pb.setVisibility(View.GONE);
        item.installingText.setVisibility(View.GONE);
        item.sb.setVisibility(View.GONE);
        item.tv.setVisibility(View.GONE);
        item.ib.setVisibility(View.VISIBLE);
        item.cover.setImageBitmap(null);
        item.redownload.setVisibility(View.GONE);
    }

    /**
     * Hides both progress views and shows the download icon; tvDownload is hidden first and shown
     * again with the continue label only when bDownloadStopped is true.
     */
    public void setReadyState(ItemStorage item, boolean bDownloadStopped) {
        item.progressMain.setVisibility(View.GONE);
        item.tvProgress.setVisibility(View.GONE);
        item.progressInstall.setVisibility(View.GONE);
        item.tvDownload.setVisibility(View.GONE);
        item.ivDownload.setVisibility(View.VISIBLE);

        if (bDownloadStopped) {
            item.tvDownload.setVisibility(View.VISIBLE);
            item.tvDownload.setText(context.getString(R.string.download_continue));
        } else {
            item.tvDownload.setVisibility(View.GONE);
        }
    }


    /**
     * Widgets of one tablet slot, tied to the issue shown in it and found by issue id through
     * getItemView.
     */
    public class ItemView {
        public ProgressBar pb;
        public SeekBar sb;
        public TextView tv;
        public ImageButton ib;
        public TextView redownload;
        public TextView installingText;
        public Issue issue;
        public ImageView cover;
        public ImageButton delete;
    }

    /**
     * Widgets of one phone cell plus its container, whose click listener updateView switches with
     * the status.
     */
    public class ItemStorage {
        public ViewGroup container;
        public Issue issue;
        public ImageView ivCover;
        public ProgressBar progressMain;
        public ProgressBar progressInstall;
        public TextView tvProgress;
        public TextView tvDownload;
        public ImageView ivDownload;
        public ImageView ivDelete;
    }

    /**
     * Linear search over itemView for the first holder with this id; returns null when there is
     * none, as for phone cells or blank slots.
     */
    public ItemView getItemView(String issueId) {
        Iterator<ItemView> temp = itemView.iterator();
        while(temp.hasNext()) {
            ItemView iv = (ItemView) temp.next();
            if (iv.issue.getIssueId().equals(issueId)){
                return iv;
            }
        }
        return null;
    }

    /**
     * Looks up the phone cell by issue id; null until setStorageItemByIssue has built it.
     */
    public ItemStorage getPhoneItemView(String issueId) {
        return mapItems.get(issueId);
    }

}
