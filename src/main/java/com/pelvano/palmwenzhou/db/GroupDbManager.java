/*
 * Caches the current account's groups in groupRecord, one row per owner and groupId, with the
 * owner taken from the "userJid" preference on each call. saveGroup checks for an existing row
 * with getGroupInfo, then either inserts all fields or updates every field except groupId. Both
 * readers map the same twelve selected columns into GroupInfo in the same order.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群名片管理
 */
public class GroupDbManager {
	private DbHelper dbHelper;
	private SQLiteDatabase db;
	private Context context;

	public GroupDbManager(Context context) {
		this.dbHelper = DbHelper.getInstance(context);
		this.db = dbHelper.db;
		this.context = context;
	}

	/**
	 * 保存一条群信息记录
	 * 
	 * @param group
	 */
	public void saveGroup(GroupInfo group) {
		// Upsert keyed on owner plus groupId, so saving the same group twice changes the first row
		// instead of adding a second.
		if (getGroupInfo(group.groupId + "") == null) {// 添加
			ContentValues values = new ContentValues();
			values.put("groupId", group.groupId);
			values.put("createUserId", group.createUserId);
			values.put("groupImage", group.groupImage);
			values.put("groupName", group.groupName);
			values.put("creationDate", group.creationDate);
			values.put("description", group.description);
			values.put("gstatus", group.gstatus);
			values.put("maxUser", group.maxUser);
			values.put("subject", group.subject);
			values.put("joinStatus", group.joinStatus);
			values.put("isManager", group.isManager);
			values.put("isMaster", group.isMaster);
			// Stamped with the signed-in account so that the reads below, which all filter on
			// whosRecord, find this row.
			values.put("whosRecord",
					PreferenceUtil.readStringValue(context, "userJid"));
			db.insert("groupRecord", "_id", values);
		} else {// 修改
			// groupId is left out because it is part of the match key.
			ContentValues values = new ContentValues();
			values.put("createUserId", group.createUserId);
			values.put("groupImage", group.groupImage);
			values.put("groupName", group.groupName);
			values.put("creationDate", group.creationDate);
			values.put("description", group.description);
			values.put("gstatus", group.gstatus);
			values.put("maxUser", group.maxUser);
			values.put("subject", group.subject);
			values.put("joinStatus", group.joinStatus);
			values.put("isManager", group.isManager);
			values.put("isMaster", group.isMaster);
			String useSql = "whosRecord = ? and groupId = ?";
			String[] useArgs = { PreferenceUtil
					.readStringValue(context, "userJid"), group.groupId + "" };
			db.update("groupRecord", values, useSql, useArgs);
		}
	}

	/**
	 * 获取一条群记录
	 * 
	 * @param groupId
	 * @return
	 */
	public GroupInfo getGroupInfo(String groupId) {
		GroupInfo group = null;
		String sql = " select groupId,createUserId,groupImage,groupName,creationDate,description,gstatus,maxUser,subject,joinStatus,isManager,isMaster from groupRecord where whosRecord = ? and groupId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { PreferenceUtil
				.readStringValue(context, "userJid"), groupId });
		// Returns null when the group is not cached; if several rows match, the last one read
		// wins.
		while (cursor.moveToNext()) {
			// Columns 6, 7, 9, 10 and 11 are read as ints, the two ids as longs and the rest as
			// strings, in select list order.
			group = new GroupInfo(cursor.getLong(0), cursor.getLong(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getInt(6), cursor.getInt(7), cursor.getString(8),
					cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
		}
		cursor.close();
		return group;
	}

	/**
	 * 获取联系人的群信息
	 * 
	 * @return
	 */
	public List<GroupInfo> getGroupInfos() {
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		// Rows with a higher isMaster, such as 1 before 0, come first; within each group of equal
		// isMaster, the newest insert leads.
		String sql = " select groupId,createUserId,groupImage,groupName,creationDate,description,gstatus,maxUser,subject,joinStatus,isManager,isMaster from groupRecord where whosRecord = ? order by isMaster desc, _id desc";
		Cursor cursor = db.rawQuery(sql, new String[] { PreferenceUtil
				.readStringValue(context, "userJid") });
		while (cursor.moveToNext()) {
			GroupInfo group = new GroupInfo(cursor.getLong(0),
					cursor.getLong(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4),
					cursor.getString(5), cursor.getInt(6), cursor.getInt(7),
					cursor.getString(8), cursor.getInt(9), cursor.getInt(10),
					cursor.getInt(11));
			groups.add(group);
		}
		cursor.close();
		return groups;
	}

	/**
	 * 删除当前用户的所有群记录
	 */
	public void deleteAllGroup() {
		String useSql = " whosRecord = ?";
		String[] useArgs = { PreferenceUtil
				.readStringValue(context, "userJid") };
		// Leaves other accounts' groups in place.
		db.delete("groupRecord", useSql, useArgs);
	}

	public void deleteGroup(String groupId) {
		String useSql = " whosRecord = ? and groupId = ?";
		String[] useArgs = { PreferenceUtil.readStringValue(context,
				"userJid"), groupId };
		// Only the group row is removed; member and inbox rows live in other tables and are not
		// touched here.
		db.delete("groupRecord", useSql, useArgs);
	}
}
