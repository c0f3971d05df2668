/*
 * Stores group membership for the current account in groupMemberRecord and joins it with the user
 * table for nick and image on reads. Each row is keyed by owner (whosRecord, from the "userJid"
 * preference), groupId and userId. saveGroupMember writes through updateGroupMem first and inserts
 * only when that update changed no row. The other setters change single fields of an existing row
 * and do nothing when none matches. Reads return only members that also have a user row.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.palmwenzhou.model.GroupMember;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员操作
 */
public class GroupMemberDbManager {
	private DbHelper dbHelper;
	private SQLiteDatabase db;
	private Context context;

	public GroupMemberDbManager(Context context) {
		this.dbHelper = DbHelper.getInstance(context);
		this.db = dbHelper.db;
		this.context = context;
	}

	/**
	 * 根据groupId和userId获取群成员信息
	 * 
	 * @param groupId
	 * @param userId
	 * @return
	 */
	public GroupMember getGroupMember(long groupId, long userId) {
		GroupMember groupMember = null;
		// Only nick and image come from user; the ids passed in are reused for the result instead
		// of being selected.
		String sql = " select b.nick,b.image,a.groupNick,a.isManager,a.isMaster,a.showName  from groupMemberRecord as a , user as b where a.userId = b.userId and a.whosRecord = ? and a.groupId = ? and a.userId = ?";
		Cursor cursor = db.rawQuery(sql,
				new String[] {
						PreferenceUtil.readStringValue(context, "userJid"),
						groupId + "", userId + "" });
		// Null when the member or its user row is missing; the last matching row wins.
		while (cursor.moveToNext()) {
			groupMember = new GroupMember(groupId, userId, cursor.getString(0),
					cursor.getString(1), cursor.getString(2),
					cursor.getInt(3), cursor.getInt(4), cursor.getString(5));
		}
		cursor.close();
		return groupMember;
	}

	/**
	 * 保存一条记录
	 * 
	 * @param groupMember
	 */
	public void saveGroupMember(GroupMember groupMember) {
		// The member row is matched on its own (not through getGroupMember, which needs a user
		// row), so a member whose user row isn't saved yet is updated, not inserted again.
		if (updateGroupMem(groupMember) == 0) {// 添加
			// Reached only when no row exists yet for this owner, group and user.
			ContentValues values = new ContentValues();
			values.put("groupId", groupMember.groupId);
			values.put("userId", groupMember.userId);
			values.put("groupNick", groupMember.groupNick);
			values.put("isManager", groupMember.isManager);
			values.put("isMaster", groupMember.isMaster);
			values.put("showName", groupMember.showName);
			values.put("whosRecord",
					PreferenceUtil.readStringValue(context, "userJid"));
			db.insert("groupMemberRecord", "_id", values);
		}
	}

	/**
	 * Rewrites the member's nick, roles and display name and returns the number of rows changed; 0
	 * tells saveGroupMember to insert.
	 */
	public int updateGroupMem(GroupMember groupMember) {
		ContentValues values = new ContentValues();
		values.put("groupNick", groupMember.groupNick);
		values.put("isManager", groupMember.isManager);
		values.put("isMaster", groupMember.isMaster);
		values.put("showName", groupMember.showName);
		String useSql = "whosRecord = ? and groupId = ? and userId = ?";
		String[] useArgs = { PreferenceUtil
				.readStringValue(context, "userJid"), groupMember.groupId + "",
				groupMember.userId + "" };
		return db.update("groupMemberRecord", values, useSql, useArgs);
	}

	/**
	 * 群里修改群昵称
	 * 
	 * @param groupId
	 * @param userId
	 * @param groupNick
	 */
	public void updateGroupNick(long groupId, long userId, String groupNick) {
		ContentValues values = new ContentValues();
		values.put("groupNick", groupNick);
		// The display name follows the new group nick, so both columns hold the same text
		// afterwards.
		values.put("showName", groupNick);
		String useSql = "whosRecord = ? and groupId = ? and userId = ?";
		String[] useArgs = { PreferenceUtil
				.readStringValue(context, "userJid"), groupId + "", userId + "" };
		db.update("groupMemberRecord", values, useSql, useArgs);
	}

	/**
	 * 设置群管理员[isManager=1设置成管理员;isManager=0设置成普通成员]
	 * 
	 * @param groupId
	 * @param userId
	 * @param isManager
	 */
	public void setGroupManager(long groupId, long userId, int isManager) {
		ContentValues values = new ContentValues();
		// Per the doc comment, 1 makes a manager and 0 an ordinary member; any other value is
		// stored as given, since nothing checks it.
		values.put("isManager", isManager);
		String useSql = "whosRecord = ? and groupId = ? and userId = ?";
		String[] useArgs = { PreferenceUtil
				.readStringValue(context, "userJid"), groupId + "", userId + "" };
		db.update("groupMemberRecord", values, useSql, useArgs);
	}

	/**
	 * 根据groupId 来获取该群下面的群成员
	 * 
	 * @param groupId
	 * @return
	 */
	public List<GroupMember> getGroupMemList(long groupId) {
		List<GroupMember> groupMembers = new ArrayList<GroupMember>();
		// Rows with isMaster 1 come before 0, then isManager orders them the same way; no further
		// order is set among equal rows.
		String sql = " select a.userId,b.nick,b.image,a.groupNick,a.isManager,a.isMaster,a.showName  from groupMemberRecord as a , user as b where a.userId = b.userId and a.whosRecord = ? and a.groupId = ? order by a.isMaster desc , isManager desc";
		Cursor cursor = db
				.rawQuery(sql, new String[] {
						PreferenceUtil.readStringValue(context, "userJid"),
						groupId + "" });
		while (cursor.moveToNext()) {
			// groupId comes from the argument and userId from column 0, so every later column sits
			// one index higher than in getGroupMember.
			GroupMember groupMember = new GroupMember(
					groupId, cursor.getLong(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getInt(4), cursor.getInt(5), cursor.getString(6));
			groupMembers.add(groupMember);
		}
		cursor.close();
		return groupMembers;
	}

	public void deleteGroupMemRecord(String groupId, String userId) {
		String useSql = " whosRecord = ? and groupId = ? and userId = ?";
		String[] useArgs = { PreferenceUtil.readStringValue(context,
				"userJid"), groupId, userId };
		// Removes a single member link; the user row is kept.
		db.delete("groupMemberRecord", useSql, useArgs);
	}
}
