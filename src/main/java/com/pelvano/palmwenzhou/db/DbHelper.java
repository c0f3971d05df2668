/*
 * Owns the single SQLite database, "IMDB" at version 1, that the managers in this package read and
 * write. It is handed out through getInstance and opened writable as soon as the instance is
 * built. The inner SqlLiteHelper creates twelve tables on first open, nine of them with a
 * whosRecord column that the managers use to keep each account's rows apart. When the version
 * changes, onUpgrade drops all twelve tables and recreates them empty, so stored chats, requests
 * and caches are lost. closeDb closes the database handle and then the helper.
 */
package com.pelvano.palmwenzhou.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper {

	/**
	 * After the first getInstance the instance is kept for the life of the process, together with
	 * the context passed on that first call.
	 */
	private static DbHelper instance = null;

	private SqlLiteHelper helper;
	/**
	 * Public so the managers can copy the handle in their constructors.
	 */
	public SQLiteDatabase db;

	public DbHelper(Context context) {
		helper = new SqlLiteHelper(context);
		// getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade when
		// the stored version is lower, before the constructor returns.
		db = helper.getWritableDatabase();
	}

	public void closeDb() {
		db.close();
		helper.close();
	}

	/**
	 * Later calls return the cached instance and ignore the context they pass.
	 */
	public static DbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbHelper(context);
		}
		return instance;
	}
	
	
	private class SqlLiteHelper extends SQLiteOpenHelper{

		public SqlLiteHelper(Context context) {
			// Uses the default cursor factory (null); raising the version number triggers
			// onUpgrade, which wipes every table.
			super(context, "IMDB", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			//用户表
			String userSql = " CREATE TABLE IF NOT EXISTS user("
						+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "userId text , "
						+ "nick text , " 
						+ "image text , "
						+ "personalitySign text , "
						+ "birthday text , "
						+ "sex text , "
						+ "job text ,  "
						+ "education text , " 
						+ "provinceId text , "
						+ "cityId text  , "	
						+ "shopUrl text , " 
						+ "date text" + " )";
			db.execSQL(userSql);
			
			//聊天记录
			String chatRecordSql = " CREATE TABLE  IF NOT EXISTS chatRecord("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "historyId long , "
					+ "fromId long , "
					+ "creationDate text , "
					+ "stanza text , "
					+ "msgType integer , "
					+ " title text , "
					+ "resLink text , "
					+ "resTime integer , "
					+ "mainId long , "
					+ "recordType text  , "
					+ "whosRecord text" +") ";
			db.execSQL(chatRecordSql);
			
			//申请列表
			String applyRecordSql = " CREATE TABLE  IF NOT EXISTS applyRecord("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "userId text ,"
					+ "creationDate text , "
					+ "askMark text , " 
					+ "state text , " 
					+ "whosRecord text)";
			db.execSQL(applyRecordSql);
			
			//免打扰列表
			String shieldRecordSql =" CREATE TABLE  IF NOT EXISTS shieldRecord(" +
							" _id INTEGER PRIMARY KEY AUTOINCREMENT, "+
							"mainId long , "+
							"recordType text , "
							+ "whosRecord text )";
			db.execSQL(shieldRecordSql);
			
			//好友列表
			String friendRecordSql = " CREATE TABLE  IF NOT EXISTS friendRecord(" +
					" _id INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"userId text , "+
					"rstatus integer,"
					+ "remark text, "
					+"whosRecord text)";			
			db.execSQL(friendRecordSql);
			
			//收藏信息列表
			String collectedPostSql = " CREATE TABLE  IF NOT EXISTS collectedPost("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+"userId text,"
					+"postId text)";
			db.execSQL(collectedPostSql);
			
			//聊天日期存储
			String chatDateRecordSql = " CREATE TABLE  IF NOT EXISTS chatDateRecord("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "mainId long , "
					+"historyId long , "//对应的消息ID
					+ "date text , "
					+ "recordType text , " //记录类型
					+"whosRecord text)";//归属于哪个用户
			db.execSQL(chatDateRecordSql);
			
			//历史会话列表
			String historyRecordSql = " CREATE TABLE  IF NOT EXISTS historyRecord("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "mainId long  ,"
					+ "name text,"
					+ "image text,"
					+ "date text , "
					+ "stanza text , "
					+ "msgType text , "
					+ "noReadNum integer , "
					+ "orderNum integer , "
					+ "recordType text , " //记录类型
					+"whosRecord text )";//归属于哪个用户
			db.execSQL(historyRecordSql);
			
			//群组列表
			String groupRecordSql = " CREATE TABLE  IF NOT EXISTS groupRecord("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "groupId long , "
					+ "createUserId long , "
					+ "groupImage text , "
					+ "groupName text , "
					+ "creationDate text , "
					+ "description text , "
					+ "gstatus integer , "
					+ "maxUser integer , "
					+ "subject text , "
					+ "joinStatus integer , "
					+ "isManager integer,"//是否是管理员
					+ "isMaster integer , "
					+"whosRecord text )";//归属于哪个用户
			db.execSQL(groupRecordSql);
			
			//群组成员表
			String groupMemberRecordSql = " CREATE TABLE  IF NOT EXISTS groupMemberRecord("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "groupId long , "
					+ "userId long ,"
					+ "groupNick text , "  //对应的群昵称
					+ "isManager integer , "
					+ "isMaster integer , " 
					+ "showName text , "
					+ "whosRecord text )";//归属于哪个用户
			db.execSQL(groupMemberRecordSql);
			
			//资源缓存表
			String resCacheRecordSql = " CREATE TABLE IF NOT EXISTS resCacheRecord("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "resLink text , "
					+ "filePath text )";
			db.execSQL(resCacheRecordSql);
			
			//群组申请表
			String groupApplyRecordSql = " CREATE TABLE  IF NOT EXISTS groupApplyRecord("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "groupId long , "
					+ "groupName text , "
					+ "groupImage text , "
					+ "userId long ,"
					+ "userNick text , "
					+ "userImage text , "
					+ "creationDate text , "
					+ "askMark text , " 
					+ "state integer , "
					+ "recordType text , "
					+ "whosRecord text )";//归属于哪个用户
			db.execSQL(groupApplyRecordSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The tables must be dropped first, because CREATE TABLE IF NOT EXISTS would keep the
			// old schema. oldVersion and newVersion are ignored, so every upgrade is a full wipe.
			dropTable(db);
			onCreate(db);
		}
		
		/**
		 * This list has to name every table onCreate makes; a table added there but not here would
		 * keep its old columns across upgrades.
		 */
		private void dropTable(SQLiteDatabase db){
			String userSql = " DROP TABLE IF EXISTS user";
			db.execSQL(userSql);
			String chatRecordSql = " DROP TABLE IF EXISTS chatRecord";
			db.execSQL(chatRecordSql);
			String applyRecordSql = " DROP TABLE IF EXISTS applyRecord";
			db.execSQL(applyRecordSql);
			String shieldRecordSql = " DROP TABLE IF EXISTS shieldRecord";
			db.execSQL(shieldRecordSql);
			String friendRecordSql = " DROP TABLE IF EXISTS friendRecord";
			db.execSQL(friendRecordSql);
			String collectedPostSql = " DROP TABLE IF EXISTS collectedPost";
			db.execSQL(collectedPostSql);
			String chatDateRecordSql = " DROP TABLE IF EXISTS chatDateRecord";
			db.execSQL(chatDateRecordSql);
			String historyRecordSql = " DROP TABLE IF EXISTS historyRecord";
			db.execSQL(historyRecordSql);
			String groupRecordSql = " DROP TABLE IF EXISTS groupRecord";
			db.execSQL(groupRecordSql);
			String groupMemberRecordSql = " DROP TABLE IF EXISTS groupMemberRecord";
			db.execSQL(groupMemberRecordSql);
			String resCacheRecordSql = " DROP TABLE IF EXISTS resCacheRecord";
			db.execSQL(resCacheRecordSql);
			String groupApplyRecordSql = " DROP TABLE IF EXISTS groupApplyRecord";
			db.execSQL(groupApplyRecordSql);
		}
		
	}
}
