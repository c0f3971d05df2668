/*
 * Records which posts a user has collected in the collectedPost table, and addCollectPost inserts
 * only when isHave finds no row for that userId and postId pair. Unlike the other managers, it
 * takes the userId from the caller rather than from the "userJid" preference.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CollectPostManager {

	public static final String TABLE_NAME = "collectedPost";

	private DbHelper dbHelper;
	private SQLiteDatabase db;

	public CollectPostManager(Context context) {
		dbHelper = DbHelper.getInstance(context);

		db = dbHelper.db;
	}

	public boolean isHave(String userId, String postId) {
		String sql = "select * from " + TABLE_NAME
				+ " where userId = ? and postId = ?";
		String[] selectArgs = new String[] { userId, postId };
		Cursor cursor = db.rawQuery(sql, selectArgs);
		int count = cursor.getCount();	
		cursor.close();
		// True when one or more rows match the pair.
		return count>0;
	}

	public void addCollectPost(String userId, String postId) {
		if (!isHave(userId, postId)) {
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("postId", postId);
			db.insert(TABLE_NAME, "_id", values);
		}
	}

}
