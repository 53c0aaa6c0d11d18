/*
 * Keeps a single SQLite table of issue records, creating it at version 6 and upgrading older
 * databases in place. onUpgrade adds the columns introduced by later versions with ALTER TABLE.
 * For one media id it rebuilds the table instead: getAllIssuesFromDB and getIssueFromCursor read
 * every row into Issue objects, the table is dropped and recreated, and insertIssueToDB writes the
 * rows back. The column constants, COLUMNS and CREATE_TABLE must list the same columns in the same
 * order, because the cursor is read by position.
 */
package com.dravatix.library.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravatix.library.DEFINE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryDBHelper extends SQLiteOpenHelper {

	private static String 		dbName = "libDB";
	/**
	 * Passed to SQLiteOpenHelper. A new database goes straight to onCreate at this version, and a
	 * stored database with a lower version goes through onUpgrade.
	 */
	private static int 			dbVersion = 6;	
	private static int 			DBUPDATE_ADDED_COLUMN_FOR_MAGAZINE_ORDER = 4;
	private static int 			DBUPDATE_ADDED_COLUMN_FOR_MAGAZINE_SKU_OLD = 5;
	private static int 			DBUPDATE_ADDED_COLUMN_FOR_MAGAZINE_SKU = 6;
	


	/**
	 * SQLiteOpenHelper opens the database lazily, so onCreate or onUpgrade runs on the first
	 * getWritableDatabase or getReadableDatabase call, not here.
	 */
	public LibraryDBHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}


	public final static String  TABLE_NAME_INFO="CONTNET_INFO";       //호수정보
	
	/**
	 * The autoincrement primary key. insertIssueToDB does not write it, so rows copied back during
	 * a rebuild get keys assigned by SQLite, which may differ from their old ones.
	 */
	public final static String SEQ="_key";
	public final static String ISSUE_ID="issue_id";
	public final static String ISSUE_NAME="issue_name";
	public final static String ISSUE_DESC="issue_desc";
	public final static String PUBLISH_YEAR="publish_year";
	public final static String PUBLISH_MONTH="publish_month";
	public final static String STATUS="status";
	public final static String EVENT_BADGE="event_badge";
	public final static String CHARGED_ITEM = "charged_item";
	//호수 컨텐츠 정보
	public final static String CONTENT_URL="content_url";
	public final static String CONTENT_VERSION_NAME="content_version_name";
	public final static String CONTENT_MAJOR_VERSION="content_major_version";
	public final static String CONTENT_MINOR_VERSION="content_minor_version";
	public final static String REQUIRED_VIEWER_VERSION_NAME="required_viewer_version_name";
	public final static String REQUIRED_VIEWER_MAJOR_VERSION="required_viewer_major_version";
	public final static String REQUIRED_VIEWER_MINOR_VERSION="required_viewer_minor_version";
	public final static String LARGE_COVER_URL="large_cover_url";
	public final static String SMALL_COVER_URL="small_cover_url";
	public final static String PREVIEW_URL1="preview_url1";
	public final static String PREVIEW_URL2="preview_url2";
	public final static String PREVIEW_URL3="preview_url3";
	public final static String DOWNLOAD_STOPPED="download_stopped";
	public final static String REMEMBER_LAST_VIEW="remember_lastview";
	//호수 저장경로
	public final static String MY_CONTENT_URL="my_content_path";
	public final static String MY_LARGE_COVER_URL="my_large_cover_path";
	public final static String MY_SMALL_COVER_URL="my_small_cover_path";
	public final static String MY_PREVIEW_URL1="my_preview_path1";
	public final static String MY_PREVIEW_URL2="my_preview_path2";
	public final static String MY_PREVIEW_URL3="my_preview_path3";

	public final static String MY_CONTENT_MAJOR_VERSION="my_content_major_version";
	public final static String MY_CONTENT_MINOR_VERSION="my_content_minor_version";
	
	public final static String ISSUE_ORDER = "issue_order";
	
	public final static String PRODUCT_ID = "product_id";

	/** The columns of CREATE_TABLE, in its order. */
	private static final String[] COLUMNS = { SEQ, ISSUE_ID, ISSUE_NAME, ISSUE_DESC, PUBLISH_YEAR, PUBLISH_MONTH, STATUS,
			EVENT_BADGE, CHARGED_ITEM, CONTENT_URL, CONTENT_VERSION_NAME, CONTENT_MAJOR_VERSION, CONTENT_MINOR_VERSION,
			REQUIRED_VIEWER_VERSION_NAME, REQUIRED_VIEWER_MAJOR_VERSION, REQUIRED_VIEWER_MINOR_VERSION, LARGE_COVER_URL,
			SMALL_COVER_URL, PREVIEW_URL1, PREVIEW_URL2, PREVIEW_URL3, DOWNLOAD_STOPPED, REMEMBER_LAST_VIEW, MY_CONTENT_URL,
			MY_LARGE_COVER_URL, MY_SMALL_COVER_URL, MY_PREVIEW_URL1, MY_PREVIEW_URL2, MY_PREVIEW_URL3,
			MY_CONTENT_MAJOR_VERSION, MY_CONTENT_MINOR_VERSION, ISSUE_ORDER, PRODUCT_ID };

	/**
	 * Every column except _key and issue_order is TEXT, so version numbers and flags are stored as
	 * strings. COLUMNS repeats this column order and getIssueFromCursor reads in it.
	 */
	private final String CREATE_TABLE ="CREATE TABLE "+TABLE_NAME_INFO+" ("
			+SEQ+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ISSUE_ID+" TEXT,"
			+ISSUE_NAME+" TEXT,"
			+ISSUE_DESC+" TEXT,"
			+PUBLISH_YEAR+" TEXT,"
			+PUBLISH_MONTH+" TEXT,"
			+STATUS+" TEXT,"
			+EVENT_BADGE+" TEXT,"
			+CHARGED_ITEM+" TEXT,"
			+CONTENT_URL+" TEXT,"
			+CONTENT_VERSION_NAME+" TEXT,"
			+CONTENT_MAJOR_VERSION+" TEXT,"
			+CONTENT_MINOR_VERSION+" TEXT,"
			+REQUIRED_VIEWER_VERSION_NAME+" TEXT,"
			+REQUIRED_VIEWER_MAJOR_VERSION+" TEXT,"
			+REQUIRED_VIEWER_MINOR_VERSION+" TEXT,"
			+LARGE_COVER_URL+" TEXT,"
			+SMALL_COVER_URL+" TEXT,"
			+PREVIEW_URL1+" TEXT,"
			+PREVIEW_URL2+" TEXT,"
			+PREVIEW_URL3+" TEXT,"
			+DOWNLOAD_STOPPED+" TEXT,"
			+REMEMBER_LAST_VIEW+" TEXT,"
			+MY_CONTENT_URL+" TEXT,"
			+MY_LARGE_COVER_URL+" TEXT,"
			+MY_SMALL_COVER_URL+" TEXT,"
			+MY_PREVIEW_URL1+" TEXT,"
			+MY_PREVIEW_URL2+" TEXT,"
			+MY_PREVIEW_URL3+" TEXT,"
			+MY_CONTENT_MAJOR_VERSION+" TEXT,"
			+MY_CONTENT_MINOR_VERSION+" TEXT,"
			+ISSUE_ORDER+" INTEGER,"
			+PRODUCT_ID+" TEXT"
			+");";






	@Override
	public void onCreate(SQLiteDatabase db) {
		// Called by SQLiteOpenHelper when no database exists yet, and called directly after a drop
		// in onUpgrade and updateDBOnlyCine21.
		db.execSQL(CREATE_TABLE);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step tests oldVersion with <= rather than ==, so a database several versions behind
		// runs every later step in turn. From version 3 it adds issue_order and then runs the
		// version-5 step; from version 4 only the version-5 step runs.
		if(oldVersion < newVersion)
		{
			if(DEFINE.DEBUG) Log.d(DEFINE.DEF_TAG, "DB onUpgrade");
			if( newVersion > oldVersion) {
				try {
					if( oldVersion <= 2)	{
						// ADD COLUMN appends the column after the existing ones, so an upgraded
						// table can hold its columns in a different order from CREATE_TABLE.
						db.execSQL("ALTER TABLE " +TABLE_NAME_INFO+" ADD COLUMN "+CHARGED_ITEM);
					}
					if( oldVersion <= 3)	{
						db.execSQL("ALTER TABLE " +TABLE_NAME_INFO+" ADD COLUMN "+ISSUE_ORDER);
					}
					// Databases at version 4 and at version 5 both reach this step, so product_id
					// is added for either.
					if( oldVersion <= 5)	
					{
						// For this media id the table is recreated from CREATE_TABLE rather than
						// altered, so the rows end up with its declared types and column order.
						if ("20004".equals(DEFINE.DEF_MEDIA_ID))
						{
							updateDBOnlyCine21(db);
						}
						else
						{
							db.execSQL("ALTER TABLE " +TABLE_NAME_INFO+" ADD COLUMN "+PRODUCT_ID);
						}
					}
				} catch ( Exception e) {
					// If any step throws, the table is dropped and recreated empty, and the stored
					// issues are lost.
					e.printStackTrace();
					db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INFO);
					onCreate(db);
				}
			} else {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INFO);
				onCreate(db);
			}
		}
	}


	/**
	 * The order of steps matters: rows are read while the old table still exists, then it is
	 * dropped and recreated, then rows are inserted. If an insert throws, the rows after it are
	 * not restored, and the method still returns normally.
	 */
	private void updateDBOnlyCine21(SQLiteDatabase db)
	{
		ArrayList<Issue> arrIssues = null;


		try
		{
			arrIssues = getAllIssuesFromDB(db);
		}
		catch(Exception e)
		{
			// If reading fails, the rows are kept and the column is added as for the other media
			// ids, instead of dropping the table.
			e.printStackTrace();
			db.execSQL("ALTER TABLE " +TABLE_NAME_INFO+" ADD COLUMN "+PRODUCT_ID);
			return;
		}

		// From this point on, the old rows exist only in arrIssues.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INFO);
		onCreate(db);

		if (arrIssues != null)
		{
			try
			{
				insertAllIssuesToDB(db, arrIssues);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Reads the rows with the columns named in CREATE_TABLE order, so the positions used in
	 * getIssueFromCursor hold whatever order ALTER gave the old table; a column the old table
	 * lacks reads as null.
	 */
	private ArrayList<Issue> getAllIssuesFromDB(SQLiteDatabase db)
	{
		ArrayList<Issue> issueList = new ArrayList<Issue>();
		// This limit-1 query only collects the column names the old table actually has.
		Cursor old = db.query(TABLE_NAME_INFO, null, null, null, null, null, null, "1");
		List<String> oldColumns = Arrays.asList(old.getColumnNames());
		old.close();
		String[] columns = new String[COLUMNS.length];
		// For example, a version-5 table lacks product_id, so its entry becomes "NULL AS
		// product_id", and the cursor still returns all 33 columns in COLUMNS order.
		for (int i = 0; i < COLUMNS.length; i++)
			columns[i] = oldColumns.contains(COLUMNS[i]) ? COLUMNS[i] : "NULL AS " + COLUMNS[i];
		Cursor cursor = db.query(TABLE_NAME_INFO, columns, null, null, null, null, null);
		
		if (cursor != null) 
		{
			while (cursor.moveToNext()) 
			{
				issueList.add(getIssueFromCursor(cursor));
			}

			cursor.close();
		}
		return issueList;		
	}
	
	private void insertAllIssuesToDB(SQLiteDatabase db, ArrayList<Issue> arrIssues)
	{
		for (Issue issue : arrIssues)
		{
			insertIssueToDB(db, issue);
		}
	}
	
	/**
	 * Reads strictly by column position: index 0 is _key and index 32 is product_id, as
	 * getAllIssuesFromDB selects them.
	 */
	private Issue getIssueFromCursor(Cursor cursor)
	{
		Issue issue = new Issue();
		// cursorPos advances once per read, so these reads must follow COLUMNS order exactly. A
		// column inserted anywhere but the end shifts every read after it.
		int cursorPos = 0;
		
		issue.setSeq(cursor.getInt(cursorPos++));
		issue.setIssueId(cursor.getString(cursorPos++));
		issue.setIssueName(cursor.getString(cursorPos++));
		issue.setIssueDesc(cursor.getString(cursorPos++));
		issue.setPublishYear(cursor.getString(cursorPos++));
		issue.setPublishMonth(cursor.getString(cursorPos++));
		issue.setStatus(cursor.getString(cursorPos++));
		issue.setEventBadge(cursor.getString(cursorPos++));
		issue.setChargedItem(cursor.getString(cursorPos++));
		issue.setContentUrl(cursor.getString(cursorPos++));
		issue.setContentVersionName(cursor.getString(cursorPos++));
		issue.setContentMajorVersion(cursor.getString(cursorPos++));
		issue.setContentMinorVersion(cursor.getString(cursorPos++));
		issue.setRequiredViewerVersionName(cursor.getString(cursorPos++));
		issue.setRequiredViewerMajorVersion(cursor.getString(cursorPos++));
		issue.setRequiredViewerMinorVersion(cursor.getString(cursorPos++));
		issue.setLargeCoverUrl(cursor.getString(cursorPos++));
		issue.setSmallCoverUrl(cursor.getString(cursorPos++));
		issue.setPreviewUrl1(cursor.getString(cursorPos++));
		issue.setPreviewUrl2(cursor.getString(cursorPos++));
		issue.setPreviewUrl3(cursor.getString(cursorPos++));
		issue.setDownloadStopped(cursor.getString(cursorPos++));
		issue.setRememberLastView(cursor.getString(cursorPos++));
		issue.setMyContentPath(cursor.getString(cursorPos++));
		issue.setMyLargeCoverPath(cursor.getString(cursorPos++));
		issue.setMySmallCoverPath(cursor.getString(cursorPos++));
		issue.setMyPreviewPath1(cursor.getString(cursorPos++));
		issue.setMyPreviewPath2(cursor.getString(cursorPos++));
		issue.setMyPreviewPath3(cursor.getString(cursorPos++));
		issue.setMyContentMajorVersion(cursor.getString(cursorPos++));
		issue.setMyContentMinorVersion(cursor.getString(cursorPos++));
		issue.setIssueOrder(cursor.getInt(cursorPos++));
		issue.setProductId(cursor.getString(cursorPos++));

		return issue;
	}
	
	/*
	 * 한개 데이터 삽입
	 */
	private void insertIssueToDB(SQLiteDatabase db, Issue issue)
	{
		// Every column in COLUMNS except SEQ is put here, so a column added to the table needs a
		// matching put.
		ContentValues values = new ContentValues();

		values.put(ISSUE_ID, issue.getIssueId());
		values.put(ISSUE_NAME, issue.getIssueName());
		values.put(ISSUE_DESC, issue.getIssueDesc());
		values.put(PUBLISH_YEAR, issue.getPublishYear());
		values.put(PUBLISH_MONTH, issue.getPublishMonth());
		values.put(STATUS, issue.getStatus());
		values.put(EVENT_BADGE, issue.getEventBadge());
		values.put(CHARGED_ITEM, issue.getChargedItem());
		values.put(CONTENT_URL, issue.getContentUrl());
		values.put(CONTENT_VERSION_NAME, issue.getContentVersionName());
		values.put(CONTENT_MAJOR_VERSION, issue.getContentMajorVersion());
		values.put(CONTENT_MINOR_VERSION, issue.getContentMinorVersion());
		values.put(REQUIRED_VIEWER_VERSION_NAME, issue.getRequiredViewerVersionName());
		values.put(REQUIRED_VIEWER_MAJOR_VERSION, issue.getRequiredViewerMajorVersion());
		values.put(REQUIRED_VIEWER_MINOR_VERSION, issue.getRequiredViewerMinorVersion());
		values.put(LARGE_COVER_URL, issue.getLargeCoverUrl());
		values.put(SMALL_COVER_URL, issue.getSmallCoverUrl());
		values.put(PREVIEW_URL1 , issue.getPreviewUrl1());
		values.put(PREVIEW_URL2, issue.getPreviewUrl2());
		values.put(PREVIEW_URL3, issue.getPreviewUrl3());
		values.put(DOWNLOAD_STOPPED, issue.getDownloadStoped());
		values.put(REMEMBER_LAST_VIEW, issue.getRememberLastView());
		values.put(MY_CONTENT_URL, issue.getMyContentPath());
		values.put(MY_LARGE_COVER_URL, issue.getMyLargeCoverPath());
		values.put(MY_SMALL_COVER_URL, issue.getMySmallCoverPath());
		values.put(MY_PREVIEW_URL1, issue.getMyPreviewPath1());
		values.put(MY_PREVIEW_URL2, issue.getMyPreviewPath2());
		values.put(MY_PREVIEW_URL3, issue.getMyPreviewPath3());
		values.put(MY_CONTENT_MAJOR_VERSION, issue.getMyContentMajorVersion());
		values.put(MY_CONTENT_MINOR_VERSION, issue.getMyContentMinorVersion());
		values.put(ISSUE_ORDER, issue.getIssueOrder());
		values.put(PRODUCT_ID, issue.getProductId());
		
		// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so the
		// catch in updateDBOnlyCine21 does not see such failures.
		db.insert(TABLE_NAME_INFO, null, values);
	}

	
}
