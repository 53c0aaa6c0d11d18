/*
 * Stores and reads issue records in one SQLite table, CONTNET_INFO, through one shared writable
 * database. Callers get the instance from open, which builds it once and reuses it until close
 * clears it. Writes fall into three groups: full inserts and full-row updates keyed by issue_id,
 * server-field updates keyed by the row's _key, and narrow version updates. Every read goes
 * through getIssueFromCursor, which maps columns by position into Issue objects. updateIssuesInDB
 * combines these to merge a server list into the table, inserting, updating or deleting each issue
 * in turn.
 */
package com.dravatix.library.dbmanager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravatix.library.DEFINE;

import java.util.ArrayList;

public class LibraryDBHandler {
    /**
     * Shared instance. open fills it and close sets it back to null, so after close the next open
     * builds a new helper and database.
     */
    public static LibraryDBHandler handler;
    /**
     * Writable database opened once in the constructor. Every query and write in this class goes
     * through it until close.
     */
    private SQLiteDatabase db;
    private LibraryDBHelper helper;

    private LibraryDBHandler(Context context) {
        helper = new LibraryDBHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Lazy singleton accessor. Only the first call's context reaches the helper; later calls
     * return the cached instance and ignore their argument.
     */
    public static LibraryDBHandler open(Context context) {
        if (handler == null) {
            handler = new LibraryDBHandler(context);
        }
        return handler;
    }

    @SuppressLint("NewApi")
    public void close() {
        // The isOpen check keeps a second close call from acting on a database that is already
        // closed.
        if (db != null) {
            if (db.isOpen())
                db.close();
        }
        if (handler != null) {
            handler = null;
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, -1 if the insert fails, and -1 for a null
     * issue without touching the database. None of the my_* local path or local version columns
     * are written here.
     */
    public long insertIssue(Issue issue) {
        if (issue == null)
            return -1;
        ContentValues values = new ContentValues();
        values.put("issue_id", issue.getIssueId());
        values.put("issue_name", issue.getIssueName());
        values.put("issue_desc", issue.getIssueDesc());
        values.put("publish_year", issue.getPublishYear());
        values.put("publish_month", issue.getPublishMonth());
        values.put("status", issue.getStatus());
        values.put("event_badge", issue.getEventBadge());
        values.put("charged_item", issue.getChargedItem());
        values.put("content_url", issue.getContentUrl());
        values.put("content_version_name", issue.getContentVersionName());
        values.put("content_major_version", issue.getContentMajorVersion());
        values.put("content_minor_version", issue.getContentMinorVersion());
        values.put("required_viewer_version_name", issue.getRequiredViewerVersionName());
        values.put("required_viewer_major_version", issue.getRequiredViewerMajorVersion());
        values.put("required_viewer_minor_version", issue.getRequiredViewerMinorVersion());
        values.put("large_cover_url", issue.getLargeCoverUrl());
        values.put("small_cover_url", issue.getSmallCoverUrl());
        values.put("preview_url1", issue.getPreviewUrl1());
        values.put("preview_url2", issue.getPreviewUrl2());
        values.put("preview_url3", issue.getPreviewUrl3());
        values.put("download_stopped", issue.getDownloadStoped());
        values.put("remember_lastview", issue.getRememberLastView());
        values.put("issue_order", issue.getIssueOrder());
        values.put("product_id", issue.getProductId());

        // Logs only when the DEBUG flag is set.
        if (DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "add insertIssue=>" + issue.getIssueId());

        return db.insert("CONTNET_INFO", null, values);
    }

    /**
     * Inserts one at a time and stops at the first failure. There is no transaction, so rows
     * inserted before the failure stay in the table. Returns false for a null list or a failed
     * insert, and true for an empty list.
     */
    public boolean insertAllIssues(ArrayList<Issue> issueList) {
        boolean bResult = false;
        if (issueList == null)
            return bResult;
        for (Issue i : issueList)
            if (insertIssue(i) == -1)
                return bResult;
        return true;
    }

    /**
     * For each server issue, looks up the stored row by issue_id. A status containing "CX" sends
     * the stored issue to IssueHandler for deletion; otherwise the issue is inserted when absent
     * or merged when present. The caller's list is changed in place. Every non-null list yields
     * true, whichever branch runs.
     */
    public boolean updateIssuesInDB(Context context, ArrayList<Issue> issueList) { // 서버에서 가져온 이슈 리스트로 DB 업데이트
        ArrayList<Issue> deleteList = new ArrayList<Issue>();
        boolean bResult = false;
        if (issueList == null)
            return bResult;

        for (int i = 0; i < issueList.size(); i++) {
            Issue serverIssue = issueList.get(i);
            // Looked up before the status check, so the delete branch and the update branch both
            // use the row stored under the same issue_id.
            Issue oldIssue = getIssueFromDB(serverIssue.getIssueId());
            if (serverIssue.getStatus().contains("CX")) { //삭제된 이슈 처리
                deleteList.add(serverIssue);
                IssueHandler.me().deleteIssue(context, oldIssue);
            } else {
                if (oldIssue == null) {
                    insertIssue(serverIssue);
                } else {
                    // Uses the two-argument server update. It leaves download_stopped,
                    // remember_lastview and the my_* columns alone, so local download state
                    // survives a refresh.
                    updateIssueFromServer(oldIssue, serverIssue);
                }
            }
        }
        // Removal happens after the loop rather than inside it, so the index-based loop above is
        // not disturbed while it walks the list.
        if (deleteList.size() > 0) { //삭제된 이슈를 목록에서 제거하여 화면에 보이지 않도록 한다.
            for (Issue i : deleteList) {
                issueList.remove(i);
            }
            return true;
        }
        return true;
    }

    /**
     * Returns the first row whose issue_id matches, or null when none does. The cursor is closed
     * in both cases.
     */
    public Issue getIssueFromDB(String issueID) {
        Issue issue = null;
        String query = "select * from CONTNET_INFO where issue_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{issueID});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                issue = getIssueFromCursor(cursor);

            }
            cursor.close();
        }
        return issue;
    }

    /**
     * Newest first: publish year, then month, then issue_id, all descending.
     */
    public ArrayList<Issue> getAllIssuesFromDBbyPublishDate() {
        ArrayList<Issue> issuesList = new ArrayList<Issue>();
        String query = "select * from CONTNET_INFO order by publish_year desc, "
                + "publish_month desc, issue_id desc";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Issue issue = getIssueFromCursor(cursor);
                issuesList.add(issue);
            }
            cursor.close();
        }
        return issuesList;
    }

    /**
     * Same ordering, capped at count rows. The check runs after each add, so a count of zero or
     * less still returns one issue when the table has any rows. For example, with count 0 the
     * first row makes myCount 1, 1 >= 0 breaks, and the list holds one item.
     */
    public ArrayList<Issue> getAllIssuesFromDBbyPublishDate(int count) {
        int myCount = 0;

        ArrayList<Issue> issuesList = new ArrayList<Issue>();
        String query = "select * from CONTNET_INFO order by publish_year desc, "
                + "publish_month desc, issue_id desc";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                myCount++;
                Issue issue = getIssueFromCursor(cursor);
                issuesList.add(issue);
                if (myCount >= count)
                    break;
            }
            cursor.close();
        }
        return issuesList;
    }

    /**
     * Ordered only by issue_order, largest first.
     */
    public ArrayList<Issue> getAllIssuesFromOrder() {
        ArrayList<Issue> issuesList = new ArrayList<Issue>();
        String query = "select * from CONTNET_INFO order by issue_order desc";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Issue issue = getIssueFromCursor(cursor);
                issuesList.add(issue);
            }
            cursor.close();
        }
        return issuesList;
    }

    /**
     * Same cap rule as the dated variant: with count 3 and ten rows, myCount reaches 3 on the
     * third row and the loop breaks with three issues.
     */
    public ArrayList<Issue> getAllIssuesFromOrder(int count) {
        int myCount = 0;
        ArrayList<Issue> issuesList = new ArrayList<Issue>();
        String query = "select * from CONTNET_INFO order by issue_order desc";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                myCount++;
                Issue issue = getIssueFromCursor(cursor);
                issuesList.add(issue);
                if (myCount >= count)
                    break;
            }
            cursor.close();
        }
        return issuesList;
    }

    /**
     * Counts rows by running a full select and reading the cursor's count, then closes the cursor.
     */
    public int getAllIssueCounter() {
        String query = "select * from CONTNET_INFO";
        int result = 0;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * Matches rows that either have download_stopped equal to "Y" or have a local content path
     * set, ordered by issue_order descending.
     */
    public ArrayList<Issue> getAllIssuesDownloaded() {
        ArrayList<Issue> issuesList = new ArrayList<Issue>();
        String query = "select * from CONTNET_INFO where "
                + "download_stopped = ? OR my_content_path is not null order by issue_order desc";
        Cursor cursor = db.rawQuery(query, new String[]{"Y"});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Issue issue = getIssueFromCursor(cursor);
                issuesList.add(issue);
            }
            cursor.close();
        }
        return issuesList;
    }

    /**
     * Writes every column, including local paths and local versions, to all rows whose issue_id
     * matches issue's id. The caller therefore needs a fully populated Issue, since any null field
     * overwrites the stored value.
     */
    public boolean updateIssue(Issue issue) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("issue_id", issue.getIssueId());
        values.put("issue_name", issue.getIssueName());
        values.put("issue_desc", issue.getIssueDesc());
        values.put("publish_year", issue.getPublishYear());
        values.put("publish_month", issue.getPublishMonth());
        values.put("status", issue.getStatus());
        values.put("event_badge", issue.getEventBadge());
        values.put("charged_item", issue.getChargedItem());
        values.put("content_url", issue.getContentUrl());
        values.put("content_version_name", issue.getContentVersionName());
        values.put("content_major_version", issue.getContentMajorVersion());
        values.put("content_minor_version", issue.getContentMinorVersion());
        values.put("required_viewer_version_name", issue.getRequiredViewerVersionName());
        values.put("required_viewer_major_version", issue.getRequiredViewerMajorVersion());
        values.put("required_viewer_minor_version", issue.getRequiredViewerMinorVersion());
        values.put("large_cover_url", issue.getLargeCoverUrl());
        values.put("small_cover_url", issue.getSmallCoverUrl());
        values.put("preview_url1", issue.getPreviewUrl1());
        values.put("preview_url2", issue.getPreviewUrl2());
        values.put("preview_url3", issue.getPreviewUrl3());
        values.put("download_stopped", issue.getDownloadStoped());
        values.put("remember_lastview", issue.getRememberLastView());
        values.put("my_content_path", issue.getMyContentPath());
        values.put("my_large_cover_path", issue.getMyLargeCoverPath());
        values.put("my_small_cover_path", issue.getMySmallCoverPath());
        values.put("my_preview_path1", issue.getMyPreviewPath1());
        values.put("my_preview_path2", issue.getMyPreviewPath2());
        values.put("my_preview_path3", issue.getMyPreviewPath3());
        values.put("my_content_major_version", issue.getMyContentMajorVersion());
        values.put("my_content_minor_version", issue.getMyContentMinorVersion());
        values.put("issue_order", issue.getIssueOrder());
        values.put("product_id", issue.getProductId());
        String args[] = new String[]{issue.getIssueId()};
        String where = "issue_id = ?";
        if (db.update("CONTNET_INFO", values, where, args) != -1)
            result = true;

        return result;
    }

    /**
     * Writes only server-supplied columns and matches the row by oldIssue's seq against _key. That
     * lets issue_id itself change, while local paths, local versions, download_stopped and
     * remember_lastview keep their stored values.
     */
    public boolean updateIssue(Issue oldIssue, Issue newIssue) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("issue_id", newIssue.getIssueId());
        values.put("issue_name", newIssue.getIssueName());
        values.put("issue_desc", newIssue.getIssueDesc());
        values.put("publish_year", newIssue.getPublishYear());
        values.put("publish_month", newIssue.getPublishMonth());
        values.put("status", newIssue.getStatus());
        values.put("event_badge", newIssue.getEventBadge());
        values.put("charged_item", newIssue.getChargedItem());
        values.put("content_url", newIssue.getContentUrl());
        values.put("content_version_name", newIssue.getContentVersionName());
        values.put("content_major_version", newIssue.getContentMajorVersion());
        values.put("content_minor_version", newIssue.getContentMinorVersion());
        values.put("required_viewer_version_name", newIssue.getRequiredViewerVersionName());
        values.put("required_viewer_major_version", newIssue.getRequiredViewerMajorVersion());
        values.put("required_viewer_minor_version", newIssue.getRequiredViewerMinorVersion());
        values.put("large_cover_url", newIssue.getLargeCoverUrl());
        values.put("small_cover_url", newIssue.getSmallCoverUrl());
        values.put("preview_url1", newIssue.getPreviewUrl1());
        values.put("preview_url2", newIssue.getPreviewUrl2());
        values.put("preview_url3", newIssue.getPreviewUrl3());
        values.put("issue_order", newIssue.getIssueOrder());
        values.put("product_id", newIssue.getProductId());
        // The seq value comes from column 0 in getIssueFromCursor, so oldIssue should be an Issue
        // read back from this table.
        String args[] = new String[]{String.valueOf(oldIssue.getSeq())};
        String where = "_key = ?";
        if (db.update("CONTNET_INFO", values, where, args) != -1)
            result = true;

        return result;
    }

    /**
     * Same server-field update as the two-argument form, but keyed by the seq carried in
     * serverIssue itself. It touches a row only when that seq equals an existing _key.
     */
    public boolean updateIssueFromServer(Issue serverIssue) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("issue_id", serverIssue.getIssueId());
        values.put("issue_name", serverIssue.getIssueName());
        values.put("issue_desc", serverIssue.getIssueDesc());
        values.put("publish_year", serverIssue.getPublishYear());
        values.put("publish_month", serverIssue.getPublishMonth());
        values.put("status", serverIssue.getStatus());
        values.put("event_badge", serverIssue.getEventBadge());
        values.put("charged_item", serverIssue.getChargedItem());
        values.put("content_url", serverIssue.getContentUrl());
        values.put("content_version_name", serverIssue.getContentVersionName());
        values.put("content_major_version", serverIssue.getContentMajorVersion());
        values.put("content_minor_version", serverIssue.getContentMinorVersion());
        values.put("required_viewer_version_name", serverIssue.getRequiredViewerVersionName());
        values.put("required_viewer_major_version", serverIssue.getRequiredViewerMajorVersion());
        values.put("required_viewer_minor_version", serverIssue.getRequiredViewerMinorVersion());
        values.put("large_cover_url", serverIssue.getLargeCoverUrl());
        values.put("small_cover_url", serverIssue.getSmallCoverUrl());
        values.put("preview_url1", serverIssue.getPreviewUrl1());
        values.put("preview_url2", serverIssue.getPreviewUrl2());
        values.put("preview_url3", serverIssue.getPreviewUrl3());
        values.put("issue_order", serverIssue.getIssueOrder());
        values.put("product_id", serverIssue.getProductId());
        String args[] = new String[]{String.valueOf(serverIssue.getSeq())};
        String where = "_key = ?";
        if (db.update("CONTNET_INFO", values, where, args) != -1)
            result = true;

        return result;
    }

    /**
     * Identical to updateIssue(oldIssue, newIssue): server columns from newIssue, row chosen by
     * oldIssue's seq. updateIssuesInDB uses this form for issues that already exist.
     */
    public boolean updateIssueFromServer(Issue oldIssue, Issue newIssue) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("issue_id", newIssue.getIssueId());
        values.put("issue_name", newIssue.getIssueName());
        values.put("issue_desc", newIssue.getIssueDesc());
        values.put("publish_year", newIssue.getPublishYear());
        values.put("publish_month", newIssue.getPublishMonth());
        values.put("status", newIssue.getStatus());
        values.put("event_badge", newIssue.getEventBadge());
        values.put("charged_item", newIssue.getChargedItem());
        values.put("content_url", newIssue.getContentUrl());
        values.put("content_version_name", newIssue.getContentVersionName());
        values.put("content_major_version", newIssue.getContentMajorVersion());
        values.put("content_minor_version", newIssue.getContentMinorVersion());
        values.put("required_viewer_version_name", newIssue.getRequiredViewerVersionName());
        values.put("required_viewer_major_version", newIssue.getRequiredViewerMajorVersion());
        values.put("required_viewer_minor_version", newIssue.getRequiredViewerMinorVersion());
        values.put("large_cover_url", newIssue.getLargeCoverUrl());
        values.put("small_cover_url", newIssue.getSmallCoverUrl());
        values.put("preview_url1", newIssue.getPreviewUrl1());
        values.put("preview_url2", newIssue.getPreviewUrl2());
        values.put("preview_url3", newIssue.getPreviewUrl3());
        values.put("issue_order", newIssue.getIssueOrder());
        values.put("product_id", newIssue.getProductId());

        String args[] = new String[]{String.valueOf(oldIssue.getSeq())};
        String where = "_key = ?";
        if (db.update("CONTNET_INFO", values, where, args) != -1)
            result = true;

        return result;
    }

    /**
     * Deletes every row with this issue's id, not just the row behind its seq.
     */
    public boolean deleteOneIssueInDB(Issue issue) {
        String whereClause = "issue_id =?";
        String whereArgs[] = {issue.getIssueId()};
        int updateCount = db.delete("CONTNET_INFO", whereClause, whereArgs);
        return (updateCount != -1) ? true : false;
    }

    /**
     * Records the locally held content version for an issue. issue_id is written back with the
     * same value, so only the two my_content_* columns actually change.
     */
    public boolean updateMyVersion(String issueID, String major, String minor) {
        ContentValues values = new ContentValues();
        values.put("issue_id", issueID);
        values.put("my_content_major_version", major);
        values.put("my_content_minor_version", minor);

        String args[] = new String[]{issueID};
        String where = "issue_id = ?";
        int ret = db.update("CONTNET_INFO", values, where, args);
        if (ret != -1)
            return true;

        return false;
    }

    /**
     * Sets the server-side content version fields for an issue and returns the number of rows
     * update reports as changed.
     */
    public long updateServerVersion(String issueID, String versionName, String major, String minor) {
        ContentValues values = new ContentValues();
        values.put("issue_id", issueID);
        values.put("content_major_version", major);
        values.put("content_minor_version", minor);
        values.put("content_version_name", versionName);
        String args[] = new String[]{issueID};
        String where = "issue_id = ?";
        return db.update("CONTNET_INFO", values, where, args);
    }

    /**
     * Maps columns by position, which depends on select * returning the table's columns in
     * declared order: 0 is the row key read into seq, 1 to 30 are strings, 31 is issue_order as an
     * int, and 32 is product_id. Adding or reordering table columns means updating these indices.
     */
    private Issue getIssueFromCursor(Cursor cursor) {
        Issue issue = new Issue();
        // seq holds the key that the _key-based updates match against.
        issue.setSeq(cursor.getInt(0));
        issue.setIssueId(cursor.getString(1));
        issue.setIssueName(cursor.getString(2));
        issue.setIssueDesc(cursor.getString(3));
        issue.setPublishYear(cursor.getString(4));
        issue.setPublishMonth(cursor.getString(5));
        issue.setStatus(cursor.getString(6));
        issue.setEventBadge(cursor.getString(7));
        issue.setChargedItem(cursor.getString(8));
        issue.setContentUrl(cursor.getString(9));
        issue.setContentVersionName(cursor.getString(10));
        issue.setContentMajorVersion(cursor.getString(11));
        issue.setContentMinorVersion(cursor.getString(12));
        issue.setRequiredViewerVersionName(cursor.getString(13));
        issue.setRequiredViewerMajorVersion(cursor.getString(14));
        issue.setRequiredViewerMinorVersion(cursor.getString(15));
        issue.setLargeCoverUrl(cursor.getString(16));
        issue.setSmallCoverUrl(cursor.getString(17));
        issue.setPreviewUrl1(cursor.getString(18));
        issue.setPreviewUrl2(cursor.getString(19));
        issue.setPreviewUrl3(cursor.getString(20));
        issue.setDownloadStopped(cursor.getString(21));
        issue.setRememberLastView(cursor.getString(22));
        issue.setMyContentPath(cursor.getString(23));
        issue.setMyLargeCoverPath(cursor.getString(24));
        issue.setMySmallCoverPath(cursor.getString(25));
        issue.setMyPreviewPath1(cursor.getString(26));
        issue.setMyPreviewPath2(cursor.getString(27));
        issue.setMyPreviewPath3(cursor.getString(28));
        issue.setMyContentMajorVersion(cursor.getString(29));
        issue.setMyContentMinorVersion(cursor.getString(30));
        // Read as an int, unlike the other fields, so the value sorts numerically in the
        // issue_order queries.
        issue.setIssueOrder(cursor.getInt(31));
        issue.setProductId(cursor.getString(32));
        return issue;
    }

    /**
     * Empties the table but keeps its schema and this open connection.
     */
    public void deleteDB() {
        db.execSQL("DELETE FROM CONTNET_INFO");
    }
}
