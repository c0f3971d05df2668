/*
 * Keeps the current account's group inbox: join requests and invitations stored in
 * groupApplyRecord and told apart by the recordType string. A record is identified by owner
 * (whosRecord, from the "userJid" preference), groupId, userId and recordType.
 * saveGroupApplyInvite looks a record up by that key, then either inserts it or hands it to
 * updateApplyInviteRecord. Listing returns one type at a time, newest insert first. The delete
 * methods remove records by group, by group and user, or by group for invitations only.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.palmwenzhou.model.GroupApplyInvite;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群收件箱数据表操作
 */
public class GroupApplyDbManager {
	private DbHelper dbHelper;
	private SQLiteDatabase db;
	private Context context;

	public GroupApplyDbManager(Context context) {
		this.dbHelper = DbHelper.getInstance(context);
		this.db = dbHelper.db;
		this.context = context;
	}

	/**
	 * 获取一条申请或邀请信息
	 * 
	 * @param groupId
	 * @param userId
	 * @param recordType
	 * @return
	 */
	public GroupApplyInvite hasGroupApplyInviteRecord(String groupId,
			String userId, String recordType) {
		// Despite the name, returns the matching record or null; with duplicate rows the last one
		// read is kept.
		GroupApplyInvite applyInvite = null;
		String sql = " select groupId,groupName,groupImage,userId,userNick,userImage,creationDate,askMark,state from groupApplyRecord where whosRecord = ? and groupId = ? and userId = ? and recordType = ? ";
		Cursor cursor = db.rawQuery(sql, new String[] { PreferenceUtil
				.readStringValue(context, "userJid"), groupId, userId,
				recordType });
		while (cursor.moveToNext()) {
			// Arguments follow the select list: groupId, groupName, groupImage, userId, userNick,
			// userImage, creationDate, askMark, state.
			applyInvite = new GroupApplyInvite(cursor.getLong(0),
					cursor.getString(1), cursor.getString(2),
					cursor.getLong(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getInt(8));
		}
		cursor.close();
		return applyInvite;
	}

	/**
	 * 保存一条申请或邀请信息
	 * 
	 * @param applyInvite
	 * @param recordType
	 */
	public boolean saveGroupApplyInvite(GroupApplyInvite applyInvite,
			String recordType) {
		// The ids are turned into strings because rawQuery binds its arguments as strings.
		GroupApplyInvite invite = hasGroupApplyInviteRecord(applyInvite
				.getGroupId() + "", applyInvite.getUserId() + "", recordType);
		// 不存在则插入一条记录，已存在则更新该记录
		if (invite == null) {
			ContentValues values = new ContentValues();
			values.put("groupId", applyInvite.getGroupId());
			values.put("groupName", applyInvite.getGroupName());
			values.put("groupImage", applyInvite.getGroupImage());
			values.put("userId", applyInvite.getUserId());
			values.put("userNick", applyInvite.getUserNick());
			values.put("userImage", applyInvite.getUserImage());
			values.put("creationDate", applyInvite.getCreationDate());
			values.put("askMark", applyInvite.getAskMark());
			values.put("state", applyInvite.getState());
			values.put("recordType", recordType);
			values.put("whosRecord", PreferenceUtil.readStringValue(context,
					"userJid"));
			db.insert("groupApplyRecord", "_id", values);
		} else {
			// The update rewrites every field, including the key fields, with the same values used
			// to find the row.
			updateApplyInviteRecord(applyInvite, recordType);
		}
		// Always true; the insert's result is not checked.
		return true;
	}

	public void updateApplyInviteRecord(GroupApplyInvite applyInvite,
			String recordType) {
		ContentValues values = new ContentValues();
		values.put("groupId", applyInvite.getGroupId());
		values.put("groupName", applyInvite.getGroupName());
		values.put("groupImage", applyInvite.getGroupImage());
		values.put("userId", applyInvite.getUserId());
		values.put("userNick", applyInvite.getUserNick());
		values.put("userImage", applyInvite.getUserImage());
		values.put("creationDate", applyInvite.getCreationDate());
		values.put("askMark", applyInvite.getAskMark());
		values.put("state", applyInvite.getState());
		values.put("recordType", recordType);
		// Same four-part key as the lookup, so only that one record is rewritten; if none matches,
		// nothing is saved.
		String useSql = " whosRecord = ? and groupId = ? and userId = ? and recordType = ? ";
		String[] useArgs = { PreferenceUtil.readStringValue(context,
				"userJid"), applyInvite.getGroupId() + "",
				applyInvite.getUserId() + "", recordType };
		db.update("groupApplyRecord", values, useSql, useArgs);
	}

	public List<GroupApplyInvite> getGroupApplyInviteList(String recordType) {
		List<GroupApplyInvite> groupApplyInvites = new ArrayList<GroupApplyInvite>();
		// _id desc lists the newest insert first; an update keeps a row's _id, so an updated
		// record keeps its place.
		String sql = " select groupId,groupName,groupImage,userId,userNick,userImage,creationDate,askMark,state from groupApplyRecord where whosRecord = ? and recordType = ? order by _id desc";
		Cursor cursor = db.rawQuery(sql, new String[] { PreferenceUtil
				.readStringValue(context, "userJid"), recordType });
		while (cursor.moveToNext()) {
			GroupApplyInvite applyInvite = new GroupApplyInvite(
					cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getLong(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getString(6), cursor.getString(7), cursor.getInt(8));
			groupApplyInvites.add(applyInvite);
		}
		cursor.close();
		return groupApplyInvites;
	}

	public void deleteApplayInviteRecord(String groupId) {
		// Removes every record of the group for this account, of any type and from any user.
		String useSql = "whosRecord = ? and groupId = ?";
		String[] useArgs = { PreferenceUtil.readStringValue(context,
				"userJid"), groupId };
		db.delete("groupApplyRecord", useSql, useArgs);
	}

	public void deleteOneRecord(String groupId, String userId) {
		// Matches any recordType, so both a request and an invitation for this pair are removed.
		String useSql = "whosRecord = ? and groupId = ? and userId = ?";
		String[] useArgs = { PreferenceUtil.readStringValue(context,
				"userJid"), groupId, userId };
		db.delete("groupApplyRecord", useSql, useArgs);

	}

	public void deleteOneInviteRecord(String groupId) {
		// Only rows whose recordType is the string "invite" are removed, for every user of that
		// group.
		String useSql = "whosRecord = ? and groupId = ? and recordType = ? ";
		String[] useArgs = { PreferenceUtil.readStringValue(context,
				"userJid"), groupId, "invite" };
		db.delete("groupApplyRecord", useSql, useArgs);
	}
}
