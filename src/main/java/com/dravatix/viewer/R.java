package com.dravatix.viewer;

public final class R {
    public static final class color {
        public static final int viewer_res_bg_title=0x7f080017;
        public static final int viewer_res_bg_thumb_gal=0x7f080018;
        public static final int viewer_res_bg_thumb_highlight=0x7f080019;
    }
    public static final class dimen {
        /**  Share Dialog  */
        public static final int viewer_res_share_box_height=0x7f0a0002;
        public static final int viewer_res_share_box_width=0x7f0a0001;
        public static final int viewer_res_share_text_size=0x7f0a0000;
        public static final int viewer_res_share_thumb_height=0x7f0a0003;
        /**  Title  */
        public static final int viewer_res_title_btn_width=0x7f0a0004;
        public static final int viewer_res_title_thumb_height=0x7f0a0007;
        public static final int viewer_res_title_thumb_layout_height=0x7f0a0005;
        public static final int viewer_res_title_thumb_width=0x7f0a0006;
    }
    public static final class drawable {
        public static final int dravatix_progress=0x7f0200bd;
        public static final int dravatix_progress_background=0x7f0200be;
        public static final int dravatix_progress_primary=0x7f0200bf;
        public static final int dravatix_progress_secondary=0x7f0200c0;
        public static final int dravatix_thumb=0x7f0200c1;
        public static final int dravatix_thumb_disabled=0x7f0200c2;
        public static final int dravatix_thumb_focused=0x7f0200c3;
        public static final int dravatix_thumb_normal=0x7f0200c4;
        public static final int dravatix_thumb_pressed=0x7f0200c5;
        public static final int title_bar_logo=0x7f0200fc;
        public static final int viewer_res_back=0x7f0200fe;
        public static final int viewer_res_ball=0x7f0200ff;
        public static final int viewer_res_bookmark=0x7f020100;
        public static final int viewer_res_btn_bookmark_normal=0x7f020101;
        public static final int viewer_res_btn_bookmark_on_normal=0x7f020102;
        public static final int viewer_res_btn_bookmark_on_press=0x7f020103;
        public static final int viewer_res_btn_bookmark_press=0x7f020104;
        public static final int viewer_res_btn_close_normal=0x7f020105;
        public static final int viewer_res_btn_close_press=0x7f020106;
        public static final int viewer_res_btn_edit_normal=0x7f020107;
        public static final int viewer_res_btn_edit_press=0x7f020108;
        public static final int viewer_res_btn_end_normal=0x7f020109;
        public static final int viewer_res_btn_end_press=0x7f02010a;
        public static final int viewer_res_btn_library_normal=0x7f02010b;
        public static final int viewer_res_btn_library_press=0x7f02010c;
        public static final int viewer_res_btn_mode_bookmark_dim=0x7f02010d;
        public static final int viewer_res_btn_mode_bookmark_normal=0x7f02010e;
        public static final int viewer_res_btn_mode_bookmark_press=0x7f02010f;
        public static final int viewer_res_btn_mode_library_dim=0x7f020110;
        public static final int viewer_res_btn_mode_library_normal=0x7f020111;
        public static final int viewer_res_btn_mode_library_press=0x7f020112;
        public static final int viewer_res_btn_share_normal=0x7f020113;
        public static final int viewer_res_btn_share_press=0x7f020114;
        public static final int viewer_res_btn_viwermode_3d_normal=0x7f020115;
        public static final int viewer_res_btn_viwermode_3d_press=0x7f020116;
        public static final int viewer_res_btn_viwermode_normal_normal=0x7f020117;
        public static final int viewer_res_btn_viwermode_normal_press=0x7f020118;
        public static final int viewer_res_controller_bg=0x7f020119;
        public static final int viewer_res_full=0x7f02011a;
        public static final int viewer_res_pause=0x7f02011b;
        public static final int viewer_res_play=0x7f02011c;
        public static final int viewer_res_popup_main_title=0x7f02011d;
        public static final int viewer_res_progress=0x7f02011e;
        public static final int viewer_res_progress_bg=0x7f02011f;
        public static final int viewer_res_progress_horizontal=0x7f020120;
        public static final int viewer_res_progressbar_horizontal_custom=0x7f020121;
        public static final int viewer_res_selector_delete_bookmark=0x7f020122;
        public static final int viewer_res_selector_edit_bookmark=0x7f020123;
        public static final int viewer_res_selector_img_3d=0x7f020124;
        public static final int viewer_res_selector_img_bookmark=0x7f020125;
        public static final int viewer_res_selector_img_library=0x7f020126;
        public static final int viewer_res_selector_img_share=0x7f020127;
        public static final int viewer_res_selector_share_cancel=0x7f020128;
        public static final int viewer_res_selector_share_done=0x7f020129;
        public static final int viewer_res_selector_thumb_bookmark=0x7f02012a;
        public static final int viewer_res_selector_thumb_highlight=0x7f02012b;
        public static final int viewer_res_selector_thumb_magazine=0x7f02012c;
        public static final int viewer_res_selector_viewer_btn_3d=0x7f02012d;
        public static final int viewer_res_selector_viewer_btn_back=0x7f02012e;
        public static final int viewer_res_selector_viewer_btn_close=0x7f02012f;
        public static final int viewer_res_selector_viewer_btn_share=0x7f020130;
        public static final int viewer_res_selector_viewer_btn_thumbnail=0x7f020131;
        public static final int viewer_res_selector_viewer_btn_vertical=0x7f020132;
        public static final int viewer_res_selector_viewer_share_btn_close=0x7f020133;
        public static final int viewer_res_selector_viewer_share_btn_email=0x7f020134;
        public static final int viewer_res_selector_viewer_share_btn_facebook=0x7f020135;
        public static final int viewer_res_selector_viewer_share_btn_twitter=0x7f020136;
        public static final int viewer_res_share_bg=0x7f020137;
        public static final int viewer_res_share_btn_cancel_normal=0x7f020138;
        public static final int viewer_res_share_btn_cancel_select=0x7f020139;
        public static final int viewer_res_share_btn_send_normal=0x7f02013a;
        public static final int viewer_res_share_btn_send_select=0x7f02013b;
        public static final int viewer_res_share_editbox=0x7f02013c;
        public static final int viewer_res_sns_close=0x7f02013d;
        public static final int viewer_res_thumb=0x7f02013e;
        public static final int viewer_res_viewer_common_bar_bg=0x7f02013f;
        public static final int viewer_res_viewer_share_bg=0x7f020140;
        public static final int viewer_res_viewer_share_btn_facebook_normal=0x7f020141;
        public static final int viewer_res_viewer_share_btn_facebook_select=0x7f020142;
        public static final int viewer_res_viewer_share_btn_mail_normal=0x7f020143;
        public static final int viewer_res_viewer_share_btn_mail_select=0x7f020144;
        public static final int viewer_res_viewer_share_btn_twitter_normal=0x7f020145;
        public static final int viewer_res_viewer_share_btn_twitter_select=0x7f020146;
        public static final int viewer_res_viewer_sharebtn_close_normal=0x7f020147;
        public static final int viewer_res_viewer_sharebtn_close_select=0x7f020148;
        public static final int viewer_res_viewer_title_btn_3d_n=0x7f020149;
        public static final int viewer_res_viewer_title_btn_3d_s=0x7f02014a;
        public static final int viewer_res_viewer_title_btn_back_n=0x7f02014b;
        public static final int viewer_res_viewer_title_btn_back_s=0x7f02014c;
        public static final int viewer_res_viewer_title_btn_close_n=0x7f02014d;
        public static final int viewer_res_viewer_title_btn_close_s=0x7f02014e;
        public static final int viewer_res_viewer_title_btn_normal_n=0x7f02014f;
        public static final int viewer_res_viewer_title_btn_normal_s=0x7f020150;
        public static final int viewer_res_viewer_title_btn_share_n=0x7f020151;
        public static final int viewer_res_viewer_title_btn_share_s=0x7f020152;
        public static final int viewer_res_viewer_title_btn_thumbnail_n=0x7f020153;
        public static final int viewer_res_viewer_title_btn_thumbnail_s=0x7f020154;
        public static final int viewer_res_viewer_title_btn_vertical_n=0x7f020155;
        public static final int viewer_res_viewer_title_btn_vertical_s=0x7f020156;
    }
    public static final class id {
        public static final int btn_cancel=0x7f0b0145;
        public static final int btn_delete=0x7f0b0126;
        public static final int btn_full=0x7f0b012b;
        public static final int btn_play=0x7f0b0129;
        public static final int btn_send=0x7f0b0146;
        public static final int btn_title_back=0x7f0b012f;
        public static final int btn_title_mode=0x7f0b0130;
        public static final int btn_title_share=0x7f0b0132;
        public static final int btn_title_thumb=0x7f0b0131;
        public static final int curl=0x7f0b014c;
        public static final int et_content=0x7f0b0148;
        public static final int gal_thumb=0x7f0b0141;
        public static final int grid_thumb=0x7f0b0143;
        public static final int iv_close=0x7f0b0144;
        public static final int iv_cover_thumb=0x7f0b0140;
        public static final int iv_edit_bookmark=0x7f0b013e;
        public static final int iv_email=0x7f0b0099;
        public static final int iv_facebook=0x7f0b0095;
        public static final int iv_thumb=0x7f0b0125;
        public static final int iv_thumb_bookmark=0x7f0b013d;
        public static final int iv_thumb_magazine=0x7f0b013c;
        public static final int iv_title_bookmark=0x7f0b0139;
        public static final int iv_title_library=0x7f0b0136;
        public static final int iv_title_logo=0x7f0b012e;
        public static final int iv_title_mode=0x7f0b0137;
        public static final int iv_title_share=0x7f0b013a;
        public static final int iv_twitter=0x7f0b0097;
        public static final int list_main=0x7f0b014b;
        public static final int pager_main=0x7f0b014a;
        public static final int relative_bottom_menu=0x7f0b013b;
        public static final int relative_controller=0x7f0b0128;
        public static final int relative_cover_layout=0x7f0b013f;
        public static final int relative_root=0x7f0b0149;
        public static final int relative_thumb_area=0x7f0b0133;
        public static final int relative_thumb_layout=0x7f0b0124;
        public static final int relative_title=0x7f0b0138;
        public static final int seek_bottom_page=0x7f0b0134;
        public static final int seekbar=0x7f0b012d;
        public static final int tv_bottom_page=0x7f0b0135;
        public static final int tv_cover_page_number=0x7f0b0142;
        public static final int tv_page_number=0x7f0b0127;
        public static final int tv_size=0x7f0b0147;
        public static final int txt_current=0x7f0b012a;
        public static final int txt_total=0x7f0b012c;
    }
    public static final class layout {
        public static final int viewer_res_item_thumb_gal=0x7f030021;
        public static final int viewer_res_item_thumb_grid=0x7f030022;
        public static final int viewer_res_layout_controller=0x7f030023;
        public static final int viewer_res_layout_empty=0x7f030024;
        public static final int viewer_res_layout_fragment_comic=0x7f030025;
        public static final int viewer_res_layout_fragment_magazine=0x7f030026;
        public static final int viewer_res_layout_fragment_thumb=0x7f030027;
        public static final int viewer_res_layout_share_dialog=0x7f030028;
        public static final int viewer_res_layout_share_editor=0x7f030029;
        public static final int viewer_res_layout_viewer_main=0x7f03002a;
    }
    public static final class string {
        public static final int DEF_DEVICE_TYPE=0x7f070021;
        public static final int DEF_MAGAZINE_HTTP_URI=0x7f070024;
        public static final int app_name=0x7f070020;
        public static final int noti_scaled_image=0x7f070022;
        public static final int share_download_message=0x7f070025;
        public static final int share_fail=0x7f070026;
        public static final int share_title=0x7f070023;
        public static final int viewer_res_current_time=0x7f070027;
        public static final int viewer_res_default_time=0x7f070028;
        public static final int viewer_res_number_1=0x7f070029;
    }
    public static final class style {
        public static final int Progress=0x7f060008;
        public static final int ShareDialog=0x7f060006;
        public static final int Theme_Share=0x7f060007;
        public static final int Theme_Viewer=0x7f060005;
    }
}
