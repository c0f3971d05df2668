/*
 * Keeps the signed-in user's friend-request records in the applyRecord table of the shared
 * database and reads them back joined with the user table for nick and image. Every query, insert,
 * update and delete filters on whosRecord, which is read from the "userJid" preference on each
 * call. Several accounts can therefore share one database, and changing the stored value changes
 * which rows these methods see. saveApplyFriend is the write path: it checks for an existing row,
 * inserts if there is none, and otherwise may overwrite the row depending on its stored state.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.palmwenzhou.model.RosterApplay;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ApplayDbManager {
	private DbHelper dbHelper;
	private SQLiteDatabase db;
	
	private Context context;
	
	/**
	 * The database handle comes from the DbHelper singleton, so every manager shares one open
	 * connection; context is kept only for the preference lookups.
	 */
	public ApplayDbManager(Context context){
		dbHelper = DbHelper.getInstance(context);
		db = dbHelper.db;
		this.context = context;
	}
	
	/**
	 * 查看申请好友记录是否存在
	 * @param userId
	 * @return
	 */
	public boolean isExitApplyFriend(String userId){
		// Counts rows without joining user, so it also finds requests from applicants who have no
		// user row yet, which hasApplyRecord and getApplyRecord leave out.
		String sql = "select userId from applyRecord where whosRecord = ? and userId = ?";
		String[] selectArgs = new String[]{PreferenceUtil.readStringValue(context, "userJid"),userId};
		Cursor cursor = db.rawQuery(sql,selectArgs);
		int count = cursor.getCount();
		cursor.close();
		return count>0;
	}
	
	/**
	 *  获取某个用户的申请记录
	 * @param userId
	 * @return
	 */
	public RosterApplay hasApplyRecord(String userId){
		RosterApplay rosterApplay = null;
		String sql = " select a.userId,b.nick,b.image,a.creationDate,a.askMark,a.state "
				+" from applyRecord as a ,user as b "
				+" where a.userId = b.userId and a.whosRecord = ? and a.userId = ?";
		
		Cursor cursor = db.rawQuery(sql,new String[]{PreferenceUtil.readStringValue(context, "userJid"),userId});
		// If several rows match, the loop keeps the last one the cursor yields; with no match the
		// method returns null.
		while(cursor.moveToNext()){
			rosterApplay = new RosterApplay(cursor.getLong(0),cursor.getString(1),cursor.getString(2),
					cursor.getString(3),cursor.getString(4),cursor.getInt(5));
		}
		cursor.close();
		return rosterApplay;
	}
	
	/**
	 *  保存申请列表
	 * @param item
	 * @return
	 */
	public boolean saveApplyFriend(RosterApplay item){
		// True only when a new row is inserted; an update or a skipped request both return false.
		boolean flag = false;
		String userId = item.userId + "";
		if(!isExitApplyFriend(userId)){
			ContentValues values = new ContentValues();
			values.put("userId", item.userId);
			values.put("creationDate", item.creationDate);
			values.put("askMark", item.askMark);
			values.put("state", item.state);
			values.put("whosRecord", PreferenceUtil.readStringValue(context, "userJid"));
			db.insert("applyRecord", "_id", values);
			flag = true;
		} else {
			// The result is null when the applicant has no user row yet, because hasApplyRecord
			// joins user: such a record was saved pending and is overwritten like one.
			RosterApplay rosterApplay = hasApplyRecord(userId);
			// Only a stored state of 2 or 0 (or a missing join) leads to an overwrite; a stored
			// state such as 1 leaves the row as it is, and the incoming item is dropped.
			if(rosterApplay == null || rosterApplay.state == 2){
				updateApplyRecord(item);
			} else if(rosterApplay.state==0){
				updateApplyRecord(item);
			}
		}
		return flag;
	}
	
	/**
	 * 显示申请列表
	 * @return
	 */
	public List<RosterApplay> getApplyRecord(){
		List<RosterApplay> rosterApplays = new ArrayList<RosterApplay>();
		// creationDate is compared as stored text, so newest-first holds only if the date strings
		// sort in date order; applicants with no user row are left out by the join.
		String sql = " select a.userId,b.nick,b.image,a.creationDate,a.askMark,a.state "
				+" from applyRecord as a ,user as b "
				+" where a.userId = b.userId and a.whosRecord = ?  order by a.creationDate desc" ;
		Cursor cursor = db.rawQuery(sql,new String[]{PreferenceUtil.readStringValue(context, "userJid")});
		while(cursor.moveToNext()){
			RosterApplay rosterApplay = new RosterApplay(cursor.getLong(0),cursor.getString(1),cursor.getString(2),
					cursor.getString(3),cursor.getString(4),cursor.getInt(5));
			rosterApplays.add(rosterApplay);
		}
		cursor.close();
		return rosterApplays;
	}
	
	/**
	 * 更新申请列表的内容
	 * @param item
	 */
	public void updateApplyRecord(RosterApplay item){
		// Only state, creationDate and askMark change; whosRecord and userId select the rows, and
		// every matching row of this owner is updated.
		ContentValues values = new ContentValues();
		values.put("state", item.state);
		values.put("creationDate", item.creationDate);
		values.put("askMark", item.askMark);
		String selection = "whosRecord = ? and userId=?";
		String[] args = {PreferenceUtil.readStringValue(context, "userJid"),item.userId+""};
		db.update("applyRecord", values, selection, args);
	}
	
	/**
	 * 删除申请列表
	 * @param userId
	 */
	public void deleteApplayRecord(String userId){
		// Removes all rows for this applicant under the current owner; other owners' rows with the
		// same userId stay.
		String selection = "whosRecord = ? and userId=?";
		String[] args = {PreferenceUtil.readStringValue(context, "userJid"),userId};
		db.delete("applyRecord", selection, args);
	}
}
