/*
 * Stores a date for each chat message in chatDateRecord, keyed by owner, record type and message
 * id (historyId), and grouped by conversation through mainId. Dates are read back either for one
 * message or for the newest message of a conversation. Like the other managers, every statement
 * filters on whosRecord taken from the "userJid" preference at call time. saveChatDate relies on
 * hasRecord to skip duplicates, and lookups that find nothing return an empty string, not null.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.palmwenzhou.utils.PreferenceUtil;

public class ChatDateDbManager {

	private DbHelper dbHelper;
	private SQLiteDatabase db;

	private Context context;

	public ChatDateDbManager(Context context) {
		dbHelper = DbHelper.getInstance(context);
		db = dbHelper.db;
		this.context = context;
	}

	/**
	 * 记录是否存在，返回记录条数
	 * 
	 * @return
	 */
	public int hasRecord(String recordType, String historyId) {
		// The check does not filter on mainId: a historyId already saved under the same type in
		// another conversation counts as present. The result is a row count, and 0 means absent.
		String sql = " select * from chatDateRecord where whosRecord = ? and recordType = ? and historyId = ?";
		String[] selectionArgs = new String[] {
				PreferenceUtil.readStringValue(context, "userJid"),
				recordType, historyId };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		int record = cursor.getCount();
		cursor.close();
		return record;
	}

	/**
	 * 保存聊天日期
	 * @param recordType 聊天记录类型
	 * @param mainId
	 * @param historyId
	 * @param date
	 */
	public void saveChatDate(String recordType, String mainId,
			String historyId, String date) {
		// A new row is inserted only when none exists; an existing row is never updated, so a
		// second call with another date for the same message changes nothing.
		if (hasRecord(recordType, historyId) == 0) {
			ContentValues values = new ContentValues();
			values.put("recordType", recordType);
			values.put("mainId", mainId);
			values.put("historyId", historyId);
			values.put("date", date);
			values.put("whosRecord",
					PreferenceUtil.readStringValue(context, "userJid"));
			db.insert("chatDateRecord", "_id", values);
		}
	}
	
	/**
	 * 得到聊天记录里的最后一个日期
	 * @param recordType
	 * @param mainId
	 * @return
	 */
	public String getLastChatDate(String recordType,String mainId){
		String date = "";
		// Takes the row with the largest historyId. The column is declared long, which SQLite
		// gives NUMERIC affinity, so numeric ids compare as numbers and 120 ranks above 99. LIMIT
		// 0,1 means offset 0 and one row.
		String sql = " select date from chatDateRecord where whosRecord = ? and recordType = ? and mainId = ? order by historyId desc LIMIT 0,1";
		String[] selectionArgs = new String[] {
				PreferenceUtil.readStringValue(context, "userJid"),
				recordType, mainId };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// At most one row comes back; when the conversation has no dates, date stays "".
		while(cursor.moveToNext()){
			date = cursor.getString(0);
		}
		cursor.close();
		return  date;
	}
	
	/**
	 * 通过消息ID得到当前消息的日期
	 * @param recordType
	 * @param mainId
	 * @param historyId
	 * @return
	 */
	public String getChatDateByMessageId(String recordType,String mainId,String historyId){
		String date = "";
		String sql = " select date from chatDateRecord where whosRecord = ? and recordType = ? and mainId = ? and historyId = ?";
		String[] selectionArgs = new String[] {
				PreferenceUtil.readStringValue(context, "userJid"),
				recordType, mainId, historyId};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// Should several rows match, the last one the cursor yields wins; with none, "" is
		// returned.
		while(cursor.moveToNext()){
			date = cursor.getString(0);
		}
		cursor.close();
		return  date;
	}
	
	/**
	 * 删除某个会话时对应的所有时间记录
	 * @param recordType
	 * @param mainId
	 */
	public void deleteChatDateRecord(String recordType,String mainId){
		// Clears the dates of the whole conversation for the current owner only.
		String selection = " whosRecord = ? and recordType = ?  and mainId = ?";
		String[] deletArgs = new String[] {
				PreferenceUtil.readStringValue(context, "userJid"),
				recordType, mainId };
		db.delete("chatDateRecord", selection, deletArgs);
	}
	
}
