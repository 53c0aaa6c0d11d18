/*
 * Builds a version 3 library table by hand with one charged issue. It then opens the database
 * through LibraryDBHandler under another media id, and checks that the issue's fields survive the
 * upgrade.
 */
package com.dravatix.library.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravatix.library.DEFINE;

@RunWith(RobolectricTestRunner.class)
public class LibraryDBHelperTest {

	@Test
	public void anOldTableRebuiltForItsMediaKeepsItsIssues() {
		Context context = RuntimeEnvironment.getApplication();
		// a version 3 table: charged_item was appended by ALTER, issue_order and product_id come later
		StringBuilder columns = new StringBuilder(LibraryDBHelper.SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : new String[] { LibraryDBHelper.ISSUE_ID, LibraryDBHelper.ISSUE_NAME, LibraryDBHelper.ISSUE_DESC,
				LibraryDBHelper.PUBLISH_YEAR, LibraryDBHelper.PUBLISH_MONTH, LibraryDBHelper.STATUS, LibraryDBHelper.EVENT_BADGE,
				LibraryDBHelper.CONTENT_URL, LibraryDBHelper.CONTENT_VERSION_NAME, LibraryDBHelper.CONTENT_MAJOR_VERSION,
				LibraryDBHelper.CONTENT_MINOR_VERSION, LibraryDBHelper.REQUIRED_VIEWER_VERSION_NAME,
				LibraryDBHelper.REQUIRED_VIEWER_MAJOR_VERSION, LibraryDBHelper.REQUIRED_VIEWER_MINOR_VERSION,
				LibraryDBHelper.LARGE_COVER_URL, LibraryDBHelper.SMALL_COVER_URL, LibraryDBHelper.PREVIEW_URL1,
				LibraryDBHelper.PREVIEW_URL2, LibraryDBHelper.PREVIEW_URL3, LibraryDBHelper.DOWNLOAD_STOPPED,
				LibraryDBHelper.REMEMBER_LAST_VIEW, LibraryDBHelper.MY_CONTENT_URL, LibraryDBHelper.MY_LARGE_COVER_URL,
				LibraryDBHelper.MY_SMALL_COVER_URL, LibraryDBHelper.MY_PREVIEW_URL1, LibraryDBHelper.MY_PREVIEW_URL2,
				LibraryDBHelper.MY_PREVIEW_URL3, LibraryDBHelper.MY_CONTENT_MAJOR_VERSION, LibraryDBHelper.MY_CONTENT_MINOR_VERSION,
				LibraryDBHelper.CHARGED_ITEM }) {
			// Every column after SEQ is declared TEXT.
			columns.append(", ").append(column).append(" TEXT");
		}
		// The file name must match the database LibraryDBHandler opens, so the helper finds this
		// old table.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("libDB"), null);
		db.execSQL("CREATE TABLE " + LibraryDBHelper.TABLE_NAME_INFO + " (" + columns + ")");
		ContentValues values = new ContentValues();
		values.put(LibraryDBHelper.ISSUE_ID, "1001");
		values.put(LibraryDBHelper.ISSUE_NAME, "Vol.1 Toy Fair");
		values.put(LibraryDBHelper.CONTENT_URL, "http://127.0.0.1/content/1001.zip");
		values.put(LibraryDBHelper.MY_CONTENT_URL, "/mag/1001/");
		values.put(LibraryDBHelper.CHARGED_ITEM, "Y");
		db.insert(LibraryDBHelper.TABLE_NAME_INFO, null, values);
		// Marking the file as version 3 makes the helper treat it as an old schema on open.
		db.setVersion(3);
		db.close();

		// The media id is changed before open, so the helper opens this old table under media
		// 20004.
		DEFINE.DEF_MEDIA_ID = "20004";
		// This opening step is where the old table meets the helper for the first time.
		Issue issue = LibraryDBHandler.open(context).getIssueFromDB("1001");
		assertNotNull(issue);
		assertEquals("Vol.1 Toy Fair", issue.getIssueName());
		assertEquals("http://127.0.0.1/content/1001.zip", issue.getContentUrl());
		assertEquals("/mag/1001/", issue.getMyContentPath());
		// charged_item, added to the old table by ALTER, must still read "Y" after the rebuild.
		assertEquals("Y", issue.getChargedItem());
	}
}
