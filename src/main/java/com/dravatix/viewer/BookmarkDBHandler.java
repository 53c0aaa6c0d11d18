/*
 * Stores page bookmarks per issue in the ISSUE_BOOKMARK table of the database that
 * BookmarkDBHelper opens. One shared instance holds a writable connection from open until close.
 * close also drops the shared instance, so the next open reconnects. Each row pairs an issue id
 * with a page name, and the methods add, remove, list and test these pairs.
 */
package com.dravatix.viewer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

public class BookmarkDBHandler {
	private final String[] bookmark_columns = { BookmarkDBHelper.ISSUE_ID, BookmarkDBHelper.PAGE_NAME };
	private final String BOOKMARK_PAGE_WHERE = "issue_id=? and page_name=?";
	private final String BOOKMARK_CONTENTS_WHERE = "issue_id=?";

	private SQLiteDatabase db;
	private BookmarkDBHelper helper;
	/**
	 * Set by open and cleared by close; once it exists, open ignores its context.
	 */
	public static BookmarkDBHandler handler;

	private BookmarkDBHandler(Context con) {
		helper = new BookmarkDBHelper(con);
		db = helper.getWritableDatabase();
	}

	public static BookmarkDBHandler open(Context context) {
		if(handler == null) {
			handler = new BookmarkDBHandler(context);
		}
		return handler;
	}

	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		
		if(handler != null) {	
			handler = null;
		}
	}

	public long addBookmark(String issue_id, String page_name) {
		long queryResult = -1;
		// Null arguments return -1 without a query; otherwise the result is the row id from
		// insert, which is -1 on error.
		if (issue_id != null && issue_id != "" && page_name != null && page_name != "") {
			ContentValues values = new ContentValues();
			values.put(BookmarkDBHelper.ISSUE_ID, issue_id);
			values.put(BookmarkDBHelper.PAGE_NAME, page_name);

			// The table has no unique constraint, so adding the same pair twice stores two rows.
			queryResult = db.insert(BookmarkDBHelper.TABLE_NAME_INFO, null, values);
		}
		return queryResult;
	}

	public long removeBookmark(String issue_id, String page_name) {
		long queryResult = -1;
		if (issue_id != null && issue_id != "" && page_name != null && page_name != "") {
			// Returns the number of rows deleted, so each copy of a duplicated pair is counted.
			queryResult = db.delete(BookmarkDBHelper.TABLE_NAME_INFO, BOOKMARK_PAGE_WHERE, new String[] { issue_id, page_name });
		}
		return queryResult;
	}

	public ArrayList<String> getBookmarks(String issue_id) {
		ArrayList<String> bookmarkList = new ArrayList<String>();
		if (issue_id != null && issue_id != "") {
			// Rows are ordered by page name as text, so "10" sorts before "9".
			Cursor cursor = db.query(BookmarkDBHelper.TABLE_NAME_INFO, bookmark_columns, BOOKMARK_CONTENTS_WHERE, new String[] { issue_id }, null, null, BookmarkDBHelper.PAGE_NAME);
			if (cursor != null) {
				int resultCount = cursor.getCount();
				cursor.moveToFirst();
				for (int i = 0; i < resultCount; i++) {
					// Column 1 is page_name, following the order in bookmark_columns.
					bookmarkList.add(cursor.getString(1));
					cursor.moveToNext();
				}
				cursor.close();
			}
		} else {
			// A null issue id returns null rather than an empty list.
			bookmarkList = null;
		}
		return bookmarkList;
	}
	public int deleteAllBookmarks(String issue_id) {
		int queryResult = 0;
		if (issue_id != null && issue_id != "") {
			queryResult = db.delete(BookmarkDBHelper.TABLE_NAME_INFO, BOOKMARK_CONTENTS_WHERE, new String[] { issue_id });
		}
		return queryResult;
	}
	
	public boolean isBookmark(String issue_id, String page_name)
	{
		if (issue_id != null && !TextUtils.isEmpty(issue_id) && page_name != null && !TextUtils.isEmpty(page_name)) {
			Cursor cursor = db.query(BookmarkDBHelper.TABLE_NAME_INFO, bookmark_columns, BOOKMARK_PAGE_WHERE, new String[] { issue_id, page_name }, null, null, BookmarkDBHelper.PAGE_NAME);
			if (cursor != null) {
				int resultCount = cursor.getCount();
				cursor.close();
				if (resultCount > 0) {
					return true;
				}
				else {
					return false;
				}
			}
		}
		return false;
	}
}
