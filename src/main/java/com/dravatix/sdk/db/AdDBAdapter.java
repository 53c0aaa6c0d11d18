/*
 * Stores the raw ad info JSON for each issue id in one SQLite table and rebuilds slots from it
 * with ADHandler.parseSlots. Callers open an adapter, use it and close it around each access;
 * ADHandler does this under a lock on Object.class.
 */
package com.dravatix.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravatix.sdk.ad.ADHandler;
import com.dravatix.sdk.ad.Slot;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last ad information the ad server gave for each issue.
 */
public class AdDBAdapter {
	private static final String DB_NAME = "adDB";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "AD_INFO";

	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDB;

	public AdDBAdapter(Context context) {
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (issue_id TEXT PRIMARY KEY, info TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// A version change drops the stored answers instead of migrating them; they come
				// back with the next ad info answer.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE);
				onCreate(db);
			}
		};
	}

	public AdDBAdapter open() {
		// mDB stays null until open, so every query method needs open to have been called first.
		mDB = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	public void putIssueInfo(String issueId, String info) {
		ContentValues values = new ContentValues();
		values.put("issue_id", issueId);
		values.put("info", info);
		// replace overwrites any row with the same issue_id, so each issue keeps one answer.
		mDB.replace(TABLE, null, values);
	}

	public List<Slot> getSlotObjectByIssue(String issueId) {
		List<Slot> slots = new ArrayList<Slot>();
		Cursor c = mDB.query(TABLE, new String[] { "info" }, "issue_id = ?", new String[] { issueId }, null, null, null);
		try {
			if (c.moveToFirst()) {
				// issue_id is the primary key, so at most one row matches.
				slots = ADHandler.parseSlots(issueId, new JSONObject(c.getString(0)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return slots;
	}

	public void deleteIssue(String issueId) {
		mDB.delete(TABLE, "issue_id = ?", new String[] { issueId });
	}
}
