/*
 * Carries one issue's catalog metadata, local download state and reading position as plain string
 * and int fields with getters and setters. It implements IIssue for the viewer and Parcelable for
 * passing between Android components. Two IIssue calls map onto stored fields: getContentPath
 * returns the local content path, and getLastPageName returns the remembered last view.
 * writeToParcel and readFromParcel walk the same 33 fields in the same order, so both lists must
 * change together whenever a field is added, removed or moved.
 */
package com.dravatix.library.dbmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravatix.viewer.IIssue;

public class Issue implements Parcelable, IIssue {
    
    /**
     * Written and read first, as the Parcel's leading int; nothing in this class reads it beyond
     * storing and parcelling it.
     */
    private int seq;

    /**
     * Every field except seq and issue_order is a String, so an unset field is null, and Parcel
     * writes that null and reads it back as null.
     */
    private String issue_id;
    
    private String issue_name;
    
    private String issue_desc;
    
    /**
     * Year and month are separate strings rather than a date, so nothing here validates them; "13"
     * is stored as a month as readily as "1".
     */
    private String publish_year;
    
    private String publish_month;
    
    private String status;
    
    private String event_badge;
    
    private String charged_item;
    
    private String content_url;
    
    /**
     * Versions are kept as strings, so comparing them as text misleads: "10" sorts before "9". Any
     * ordering of versions needs the values parsed to numbers first.
     */
    private String content_version_name;
    
    private String content_major_version;
    
    private String content_minor_version;
    
    /**
     * Same name, major and minor layout as the content version group, and parcelled directly after
     * it in that order.
     */
    private String required_viewer_version_name;
    
    private String required_viewer_major_version;
    
    private String required_viewer_minor_version;
    
    /**
     * Remote cover and preview locations; the my_ fields further down hold matching local values,
     * set independently, since nothing in this class links one to the other.
     */
    private String large_cover_url;
    
    private String small_cover_url;
    
    private String preview_url1;

    private String preview_url2;

	private String preview_url3;

	// download
    private String my_content_path;
    
    /**
     * Local counterparts of the remote covers, parcelled in the same large-then-small order as
     * large_cover_url and small_cover_url.
     */
    private String my_large_cover_path;
    
    private String my_small_cover_path;

	private String my_preview_path1;

	private String my_preview_path2;

	private String my_preview_path3;
    
    /**
     * Kept as a String rather than a boolean, so whatever text a caller stores passes through the
     * Parcel unchanged.
     */
    private String download_stopped;

    /**
     * Returned through getLastPageName, so setRememberLastView is what changes the value IIssue
     * callers see as the last page name.
     */
    private String remember_lastview;
    
    /**
     * Never compared with content_major_version or content_minor_version in this class; the local
     * and remote pairs are only stored and parcelled.
     */
    private String my_content_major_version;
    
    private String my_content_minor_version;
    
    /**
     * The second int in the Parcel, written after all thirty strings and before product_id, the
     * final value.
     */
    private int issue_order;
    
    private String product_id;

    public Issue() {
    }

    public Issue(Parcel source) {
        readFromParcel(source);
    }

	/**
	 * Returns a fixed literal instead of a stored field, so every Issue reports the same media id
	 * whatever its state.
	 */
	public String getMediaId() { return ""; }

    /**
     * Delegates to getMyContentPath, so the IIssue path is the local download path, not
     * content_url.
     */
    @Override
    public String getContentPath() {
        return getMyContentPath();
    }

    /**
     * Delegates to getRememberLastView, the only source of the last page name.
     */
    @Override
    public String getLastPageName() {
        return getRememberLastView();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 33 values: seq as an int, thirty strings from issue_id through
     * my_content_minor_version, then issue_order as an int and product_id as the last string. The
     * flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seq);

        dest.writeString(issue_id);
        dest.writeString(issue_name);
        dest.writeString(issue_desc);
        dest.writeString(publish_year);
        dest.writeString(publish_month);
        dest.writeString(status);
        dest.writeString(event_badge);
        dest.writeString(charged_item);
        dest.writeString(content_url);
        dest.writeString(content_version_name);
        dest.writeString(content_major_version);
        dest.writeString(content_minor_version);
        dest.writeString(required_viewer_version_name);
        dest.writeString(required_viewer_major_version);
        dest.writeString(required_viewer_minor_version);
        dest.writeString(large_cover_url);
        dest.writeString(small_cover_url);

        dest.writeString(preview_url1);
        dest.writeString(preview_url2);
		dest.writeString(preview_url3);

        dest.writeString(my_content_path);
        dest.writeString(my_large_cover_path);
        dest.writeString(my_small_cover_path);

		dest.writeString(my_preview_path1);
		dest.writeString(my_preview_path2);
		dest.writeString(my_preview_path3);

        dest.writeString(download_stopped);
        dest.writeString(remember_lastview);

        dest.writeString(my_content_major_version);
        dest.writeString(my_content_minor_version);

        dest.writeInt(issue_order);
        dest.writeString(product_id);
    }

    /**
     * Must read types in exactly the order writeToParcel wrote them, because a Parcel has no field
     * names. For example, if a string were written after status on the write side only,
     * event_badge would receive that new value, and every later field would shift by one position.
     */
    public void readFromParcel(Parcel in) {
        seq = in.readInt();

        issue_id = in.readString();
        issue_name = in.readString();
        issue_desc = in.readString();
        publish_year = in.readString();
        publish_month = in.readString();
        status = in.readString();
        event_badge = in.readString();
        charged_item = in.readString();
        content_url = in.readString();
        content_version_name = in.readString();
        content_major_version = in.readString();
        content_minor_version = in.readString();
        required_viewer_version_name = in.readString();
        required_viewer_major_version = in.readString();
        required_viewer_minor_version = in.readString();
        large_cover_url = in.readString();
        small_cover_url = in.readString();

        preview_url1 = in.readString();
        preview_url2 = in.readString();
		preview_url3 = in.readString();
        
        // Local paths are read after the three preview URLs, matching the write order where the
        // remote group precedes the local one.
        my_content_path = in.readString();
        my_large_cover_path = in.readString();
        my_small_cover_path = in.readString();

		my_preview_path1 = in.readString();
		my_preview_path2 = in.readString();
		my_preview_path3 = in.readString();

        download_stopped = in.readString();
        remember_lastview = in.readString();

        my_content_major_version = in.readString();
        my_content_minor_version = in.readString();

        // Read as an int between my_content_minor_version and product_id, the same position it
        // holds in writeToParcel.
        issue_order = in.readInt();
        product_id = in.readString();

    }

    /**
     * Android uses this to rebuild Issue objects: createFromParcel goes through the Parcel
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Issue createFromParcel(Parcel source) {
            return new Issue(source);
        }

        @Override
        public Issue[] newArray(int size) {
            return new Issue[size];
        }
    };

    public int getSeq() {
        return seq;
    }
    
    public String getIssueId() {
        return issue_id;
    }
    
    public String getIssueName() {
        return issue_name;
    }
    
    public String getIssueDesc() {
        return issue_desc;
    }
    
    public String getPublishYear() {
        return publish_year;
    }
    
    public String getPublishMonth() {
        return publish_month;
    }
    
    public String getStatus() {
        return status;
    }
    
    public String getEventBadge() {
        return event_badge;
    }
    
    public String getChargedItem() {
        return charged_item;
    }
    
    public String getContentUrl() {
        return content_url;
    }
    
    public String getContentVersionName() {
        return content_version_name;
    }
    
    public String getContentMajorVersion() {
        return content_major_version;
    }
    
    public String getContentMinorVersion() {
        return content_minor_version;
    }
    
    public String getRequiredViewerVersionName() {
        return required_viewer_version_name;
    }
    
    public String getRequiredViewerMajorVersion() {
        return required_viewer_major_version;
    }
    
    public String getRequiredViewerMinorVersion() {
        return required_viewer_minor_version;
    }
    
    public String getLargeCoverUrl() {
        return large_cover_url;
    }
    
    public String getSmallCoverUrl() {
        return small_cover_url;
    }
    
    public String getPreviewUrl1() {
        return preview_url1;
    }
    
    public String getPreviewUrl2() {
        return preview_url2;
    }

	public String getPreviewUrl3() { return preview_url3; }

    public String getMyContentPath() {
        return my_content_path;
    }
    
    public String getMyLargeCoverPath() {
        return my_large_cover_path;
    }
    
    public String getMySmallCoverPath() {
        return my_small_cover_path;
    }
    
    public String getMyPreviewPath1() {
        return my_preview_path1;
    }
    
    public String getMyPreviewPath2() {
        return my_preview_path2;
    }

	public String getMyPreviewPath3() { return my_preview_path3; }

    public String getDownloadStoped() {
        return download_stopped;
    }
    
    public String getRememberLastView() {
        return remember_lastview;
    }
    
    public String getMyContentMajorVersion() {
        return my_content_major_version;
    }
    
    public String getMyContentMinorVersion() {
        return my_content_minor_version;
    }
    
    public int getIssueOrder() {
        return issue_order;
    }
    
    public String getProductId() {
        return product_id;
    }
    
    
    /**
     * Setters store values exactly as given, with no validation or trimming, so null and empty
     * strings are kept and parcelled as they are.
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }
    
    public void setIssueId(String issue_id) {
        this.issue_id = issue_id;
    }
    
    public void setIssueName(String issue_name) {
        this.issue_name = issue_name;
    }
    
    public void setIssueDesc(String issue_desc) {
        this.issue_desc = issue_desc;
    }
    
    public void setPublishYear(String publish_year) {
        this.publish_year = publish_year;
    }
    
    public void setPublishMonth(String publish_month) {
        this.publish_month = publish_month;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public void setEventBadge(String event_badge) {
        this.event_badge = event_badge;
    }
    
    public void setChargedItem(String charged_item) {
        this.charged_item = charged_item;
    }
    
    public void setContentUrl(String content_url) {
        this.content_url = content_url;
    }
    
    public void setContentVersionName(String content_version_name) {
        this.content_version_name = content_version_name;
    }
    
    public void setContentMajorVersion(String content_major_version) {
        this.content_major_version = content_major_version;
    }
    
    public void setContentMinorVersion(String content_minor_version) {
        this.content_minor_version = content_minor_version;
    }
    
    public void setRequiredViewerVersionName(String required_viewer_version_name) {
        this.required_viewer_version_name = required_viewer_version_name;
    }
    
    public void setRequiredViewerMajorVersion(String required_viewer_major_version) {
        this.required_viewer_major_version = required_viewer_major_version;
    }
    
    public void setRequiredViewerMinorVersion(String required_viewer_minor_version) {
        this.required_viewer_minor_version = required_viewer_minor_version;
    }
    
    public void setLargeCoverUrl(String large_cover_url) {
        this.large_cover_url = large_cover_url;
    }
    
    public void setSmallCoverUrl(String small_cover_url) {
        this.small_cover_url = small_cover_url;
    }
    
    public void setPreviewUrl1(String preview_url1) {
        this.preview_url1 = preview_url1;
    }
    
    public void setPreviewUrl2(String preview_url2) {
        this.preview_url2 = preview_url2;
    }

	public void setPreviewUrl3(String preview_url3) { this.preview_url3 = preview_url3; }

    public void setMyContentPath(String my_content_path) {
        this.my_content_path = my_content_path;
    }
    
    public void setMyLargeCoverPath(String my_large_cover_path) {
        this.my_large_cover_path = my_large_cover_path;
    }
    
    public void setMySmallCoverPath(String my_small_cover_path) {
        this.my_small_cover_path = my_small_cover_path;
    }
    
    public void setMyPreviewPath1(String my_preview_path1) {
        this.my_preview_path1 = my_preview_path1;
    }
    
    public void setMyPreviewPath2(String my_preview_path2) {
        this.my_preview_path2 = my_preview_path2;
    }

	public void setMyPreviewPath3(String my_preview_path3) { this.my_preview_path3 = my_preview_path3; }

    public void setDownloadStopped(String download_stopped) {
        this.download_stopped = download_stopped;
    }
    
    public void setRememberLastView(String remember_lastview) {
        this.remember_lastview = remember_lastview;
    }
    
    public void setMyContentMajorVersion(String my_content_major_version) {
        this.my_content_major_version = my_content_major_version;
    }
    
    public void setMyContentMinorVersion(String my_content_minor_version) {
        this.my_content_minor_version = my_content_minor_version;
    }
    
    public void setIssueOrder(int issue_order) {
        this.issue_order = issue_order;
    }
    
    public void setProductId(String product_id) {
        this.product_id = product_id;
    }
}
