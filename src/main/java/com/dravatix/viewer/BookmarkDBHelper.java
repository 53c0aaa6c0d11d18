/*
 * Creates the bookmark database with a single ISSUE_BOOKMARK table, which holds an autoincrement
 * key and text columns for issue id and page name.
 */
package com.dravatix.viewer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this value makes onUpgrade drop the table and recreate it empty, so every stored
	 * bookmark is lost.
	 */
	private static int dbVersion = 1;
	private static String dbName = "bookmarkDB";

	public static final String TABLE_NAME_INFO = "ISSUE_BOOKMARK";
	public static final String SEQ = "_key";
	public static final String ISSUE_ID = "issue_id";
	public static final String PAGE_NAME = "page_name";

	private final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME_INFO 
			+ " ("
			+ SEQ	+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ISSUE_ID + " TEXT,"
			+ PAGE_NAME + " TEXT" 
			+ ");";

	public BookmarkDBHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		if (oldV < newV) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INFO);
			this.onCreate(db);
		}
	}
}
