/*
 * Holds the view ids of the six cell slots of the tablet storage rows, one array per kind of
 * widget, so that entry i of every array belongs to slot i.
 */
package com.dravatix.library.windowmanager.adapter;

import com.dordalor.musicandtoys.R;

/**
 * StorageAdapter.getTabletView reads these arrays with slot indexes 0 to 5, so each must keep at
 * least six entries in the same slot order.
 */
public class StorageItemView {
    public static int[] cover_group = {
            R.id.iv_1_cover, R.id.iv_2_cover,
            R.id.iv_3_cover, R.id.iv_4_cover,
            R.id.iv_5_cover, R.id.iv_6_cover
    };

    public static int[] download_group = {
            R.id.ib_1_download, R.id.ib_2_download,
            R.id.ib_3_download, R.id.ib_4_download,
            R.id.ib_5_download, R.id.ib_6_download
    };

    public static int[] sb_group = {
            R.id.sb_1_progress, R.id.sb_2_progress,
            R.id.sb_3_progress, R.id.sb_4_progress,
            R.id.sb_5_progress, R.id.sb_6_progress
    };

    /**
     * The percent label shown beside the seek bar during a download.
     */
    public static int[] percentageText_group = {
            R.id.tv_1_percent, R.id.tv_2_percent,
            R.id.tv_3_percent, R.id.tv_4_percent,
            R.id.tv_5_percent, R.id.tv_6_percent
    };

    public static int[] pb_group = {
            R.id.pb_1_install, R.id.pb_2_install,
            R.id.pb_3_install, R.id.pb_4_install,
            R.id.pb_5_install, R.id.pb_6_install
    };

    public static int[] redownload_group = {
            R.id.tv_1_redownload, R.id.tv_2_redownload,
            R.id.tv_3_redownload, R.id.tv_4_redownload,
            R.id.tv_5_redownload, R.id.tv_6_redownload
    };

    public static int[] delete_group = {
            R.id.ib_1_delete, R.id.ib_2_delete,
            R.id.ib_3_delete, R.id.ib_4_delete,
            R.id.ib_5_delete, R.id.ib_6_delete
    };

    public static int[] installingText_group = {
            R.id.tv_1_install, R.id.tv_2_install,
            R.id.tv_3_install, R.id.tv_4_install,
            R.id.tv_5_install, R.id.tv_6_install
    };

    /**
     * Looked up as a RelativeLayout; its background is cleared for slots past the end of the issue
     * list.
     */
    public static int[] default_cover_group = {
            R.id.iv_1_default_cover, R.id.iv_2_default_cover,
            R.id.iv_3_default_cover, R.id.iv_4_default_cover,
            R.id.iv_5_default_cover, R.id.iv_6_default_cover
    };
}
