/*
 * Reads and writes the current account's friend list in SQLite. The friendRecord table holds each
 * friend link (status, remark), and reads join it with the user table for profile fields. Every
 * friendRecord query, insert, update and delete is filtered by whosRecord, which is read from the
 * stored "userJid" preference on each call, so rows of different accounts share the table without
 * mixing. saveFriend uses getFriendInfo as its existence check and inserts only when that join
 * finds no row. Profile data in user is only read here, except the shop URL.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友管理数据库操作
 */
public class FriendDbManager {
	private DbHelper dbHelper;
	/**
	 * Database handle taken from the helper once, at construction; every method below works on it
	 * directly.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept so each call can read the current account id afresh; changing that preference changes
	 * which rows later calls see.
	 */
	private Context context;

	/**
	 * @param context
	 */
	public FriendDbManager(Context context) {
		this.dbHelper = DbHelper.getInstance(context);
		this.db = dbHelper.db;
		this.context = context;
	}

	/**
	 * 获取一个好友信息
	 * 
	 * @param uid
	 * @return
	 */
	public FriendInfo getFriendInfo(String uid) {
		FriendInfo info = null;
		String sql = " select b.userId,b.nick,a.remark,b.image,b.personalitySign,b.birthday,b.sex,b.job,b.education,b.provinceId,b.cityId,a.rstatus,b.shopUrl,b.date from friendRecord as a , user as b where a.userId = b.userId and a.whosRecord = ? and a.userId = ?";
		// Because of the join, a friend is found only when both its friendRecord row and its user
		// row exist.
		Cursor cursor = db.rawQuery(sql, new String[] { PreferenceUtil.readStringValue(context, "userJid"), uid });
		// If several rows match, the last one read wins; with none, info stays null.
		while (cursor.moveToNext()) {
			// Indexes follow the select list order, so moving or adding a selected column needs
			// the same change here and in the three list readers below.
			info = new FriendInfo(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getInt(6), cursor.getString(7), cursor.getInt(8),
					cursor.getLong(9), cursor.getLong(10), cursor.getInt(11),cursor.getString(12),cursor.getString(13));
		}
		cursor.close();
		return info;
	}

	/**
	 * 保存或更新好友信息
	 * 
	 * @param info
	 */
	public void saveFriend(FriendInfo info) {
		// Existence is checked through getFriendInfo's join, so this branch also runs when the
		// friend has no user row.
		if (getFriendInfo(info.userId + "") == null) {// 添加
			ContentValues values = new ContentValues();
			values.put("userId", info.userId);
			values.put("rstatus", info.rstatus);
			values.put("remark", info.remark);
			// The owner id ties the new row to the signed-in account, matching the filter every
			// other method here uses.
			values.put("whosRecord",
					PreferenceUtil.readStringValue(context, "userJid"));
			db.insert("friendRecord", "_id", values);
		} else {// 修改
			// Only status and remark change; userId and whosRecord form the match key.
			ContentValues values = new ContentValues();
			values.put("rstatus", info.rstatus);
			values.put("remark", info.remark);
			String useSql = "whosRecord = ? and userId= ?";
			String[] useArgs = { PreferenceUtil.readStringValue(context,
					"userJid"), info.userId + "" };
			db.update("friendRecord", values, useSql, useArgs);
		}
	}

	public void deleteFriend(String userId) {
		String useSql = "whosRecord = ? and userId=?";
		String[] useArgs = { PreferenceUtil.readStringValue(context, "userJid"), userId };
		// Removes just the link row; the friend's user row stays.
		db.delete("friendRecord", useSql, useArgs);
	}
	public void deleteAllFriend() {
		String useSql = " whosRecord = ?";
		String[] useArgs = { PreferenceUtil.readStringValue(context, "userJid")};
		// Clears every friend link of the current account; other accounts' rows are untouched.
		db.delete("friendRecord", useSql, useArgs);
	}

	public void updateMark(String mark,String userId) {
		ContentValues values = new ContentValues();
		values.put("remark", mark);
		String useSql = "whosRecord = ? and userId=?";
		String[] useArgs = { PreferenceUtil.readStringValue(context,
				"userJid"), userId };
		// Changes nothing when this account has no link to userId, since the update then matches
		// zero rows.
		db.update("friendRecord", values, useSql, useArgs);
	}
	public void updateShopUrl(String shopUrl,String userId) {
		ContentValues values = new ContentValues();
		values.put("shopUrl", shopUrl);
		String useSql = "userId=?";
		String[] useArgs = { userId };
		// Not filtered by whosRecord: the user table is shared, so the new URL applies to this
		// user under every account.
		db.update("user", values, useSql, useArgs);
	}

	/**
	 * 获取一个用户的好友列表
	 */
	public List<FriendInfo> getFriendInfos(){
		// Returns an empty list when the account has no friends; the order is whatever SQLite
		// yields, as the query has no order by.
		List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
		
		String sql = " select b.userId,b.nick,a.remark,b.image,b.personalitySign,b.birthday,b.sex,b.job,b.education,b.provinceId,b.cityId,a.rstatus,b.shopUrl,b.date from friendRecord as a ,user as b where a.userId = b.userId and  a.whosRecord = ?";
		Cursor cursor = db.rawQuery(sql, new String [] { PreferenceUtil.readStringValue(context, "userJid") });
		while (cursor.moveToNext()) {
			FriendInfo info = new FriendInfo(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getInt(6), cursor.getString(7), cursor.getInt(8),
					cursor.getLong(9), cursor.getLong(10), cursor.getInt(11),cursor.getString(12),cursor.getString(13));
			friendInfos.add(info);
		}
		cursor.close();
		return friendInfos;
	}
	
	/**
	 * 获取一个用户的好友列表
	 */
	public Map<String,FriendInfo> getFriendInfosForMap(){
		// A HashMap, so iteration order does not follow names or ids.
		Map<String,FriendInfo> friendInfos = new HashMap<String, FriendInfo>();
		String sql = " select b.userId,b.nick,a.remark,b.image,b.personalitySign,b.birthday,b.sex,b.job,b.education,b.provinceId,b.cityId,a.rstatus,b.shopUrl,b.date from friendRecord as a ,user as b where a.userId = b.userId and  a.whosRecord = ?";
		Cursor cursor = db.rawQuery(sql, new String [] { PreferenceUtil.readStringValue(context, "userJid") });
		while (cursor.moveToNext()) {
			FriendInfo info = new FriendInfo(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getInt(6), cursor.getString(7), cursor.getInt(8),
					cursor.getLong(9), cursor.getLong(10), cursor.getInt(11),cursor.getString(12),cursor.getString(13));
			// The key is the remark, else the nick, else the id, followed by "@_#_@" and the id;
			// for remark "Tom" and id 42 the key is "Tom@_#_@42". The id suffix keeps friends with
			// equal names from overwriting each other.
			if(!info.remark.equals("")){
				friendInfos.put(info.remark+"@_#_@"+info.userId, info);
			}else if(!info.nick.equals("")){
				friendInfos.put(info.nick+"@_#_@"+info.userId, info);
			}else{
				friendInfos.put(info.userId+"@_#_@"+info.userId, info);
			}
		}
		cursor.close();
		return friendInfos;
	}

	/**
	 * 通过关键字搜索联系人
	 * @param keyWord
	 * @return
	 */
	public List<FriendInfo> getFriendInfoByKey(String keyWord) {
		List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
		// A friend matches when the keyword equals its userId exactly, or appears anywhere in
		// nick, remark or personality signature.
		String sql = " select b.userId,b.nick,a.remark,b.image,b.personalitySign,b.birthday,b.sex,b.job,b.education,b.provinceId,b.cityId,a.rstatus,b.shopUrl,b.date from friendRecord as a,user as b where a.userId = b.userId and a.whosRecord = ? and (a.userId = ? or nick like ? or remark like ? or personalitySign like ?)";
		// For keyword "ab" the pattern is "%ab%"; SQLite's LIKE ignores case for ASCII letters by
		// default.
		String likeArg = "%" + keyWord + "%";
		Cursor cursor = db.rawQuery(sql, new String[] { PreferenceUtil.readStringValue(context, "userJid"), keyWord, likeArg, likeArg, likeArg });
		while (cursor.moveToNext()) {
			FriendInfo info = new FriendInfo(cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getInt(6), cursor.getString(7), cursor.getInt(8),
					cursor.getLong(9), cursor.getLong(10), cursor.getInt(11),cursor.getString(12),cursor.getString(13));
			friendInfos.add(info);
		}
		cursor.close();
		return friendInfos;
	}
	
}
