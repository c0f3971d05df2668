/*
 * Persists chat messages in chatRecord and reads them back in pages of 20. Pages are selected
 * newest first but returned oldest first within each page. Rows are scoped by owner (whosRecord,
 * read from the "userJid" preference per call), by record type and by conversation mainId, with
 * historyId as the message id. getChatMsg loads the first page and also registers its OneMessages
 * holder in IMApplication.AllMessageMapData under recordType + mainId. getMoreChatMsg loads page
 * dbPageNo without registering it. Sender images come from joining user on fromId, so messages
 * whose sender has no user row are not returned.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.ChatMsg;
import com.pelvano.palmwenzhou.model.OneMessages;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatDbManager {
	private DbHelper dbHelper;
	private SQLiteDatabase db;
	private Context context;

	
	public ChatDbManager(Context context) {
		dbHelper = DbHelper.getInstance(context);
		db = dbHelper.db;
		this.context = context;
	}
	
	
	/**
	 * 查看聊天记录是否存在
	 * 
	 * @param recordType
	 * @param historyId
	 * @return
	 */
	private int hasChatRecord(String recordType, String historyId) {
		// Filters on type and historyId but not mainId, and returns the number of matching rows,
		// with 0 meaning absent.
		String sql = " select * from chatRecord where whosRecord = ? and recordType = ? and historyId = ?";
		String[] selectionArgs = new String[] {
				PreferenceUtil.readStringValue(context, "userJid"),
				recordType, historyId };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		int record = cursor.getCount();
		cursor.close();
		return record;
	}

	/**
	 * 删除一条聊天记录
	 * 
	 * @param recordType
	 * @param historyId
	 * @return
	 */
	public boolean deleteChatMsg(String recordType, String historyId) {
		String selection = " whosRecord = ? and recordType = ? and historyId = ? ";
		String[] deletArgs = new String[] {
				PreferenceUtil.readStringValue(context, "userJid"),
				recordType, historyId };
		// True when at least one row was deleted, false when nothing matched.
		int deletSum = db.delete("chatRecord", selection, deletArgs);
		return deletSum > 0;
	}

	/**
	 * 保存聊天记录
	 * 
	 * @param item
	 */
	public void saveChatMsg(ChatMsg item, String mainId, String recordType) {
		// historyId is turned into text to fit the selection arguments; an already saved message
		// keeps its first values and is not rewritten.
		if (hasChatRecord(recordType, item.historyId+"") == 0) {
			ContentValues values = new ContentValues();
			values.put("historyId", item.historyId);
			values.put("fromId", item.fromId);
			values.put("creationDate", item.creationDate);
			values.put("stanza", item.stanza);
			values.put("msgType", item.msgType);
			values.put("title", item.title);
			values.put("resLink", item.resLink);
			values.put("resTime", item.resTime);
			values.put("mainId", mainId);
			values.put("recordType", recordType);
			values.put("whosRecord",
					PreferenceUtil.readStringValue(context, "userJid"));
			// insert gives the new row id, or -1 on failure; the value is only printed, not
			// returned.
			long result = db.insert("chatRecord", "_id", values);
			System.out.println("result =  "+result);
		}
	}
	
	/**
	 * 更新聊天记录中发送者的头像
	 * @param newImageUrl
	 * @param fromId
	 * @param mainId
	 * @param recordType
	 */
	public void updateChatMsg(String newImageUrl,long fromId,String mainId,String recordType){
		// Writes the new URL to every message from this sender in this conversation of the current
		// owner.
		ContentValues values = new ContentValues();
		values.put("chatMemImage",newImageUrl);
		String selection = "whosRecord = ? and mainId= ? and recordType= ? and fromId= ?";
		String[] args = {PreferenceUtil.readStringValue(context, "userJid"),mainId,recordType,fromId+""};
		db.update("chatRecord", values, selection, args);
	}

	/**
	 * 获取单人聊天记录
	 * 
	 * @param recordType
	 * @param mainId
	 * @return
	 */
	public OneMessages getChatMsg(String recordType, String mainId) {

		OneMessages oneMessages = new OneMessages();
		
		// The holder is put in the map before it is filled, and the same object is returned, so
		// messages added to it later are visible through the map; type "chat" with mainId "42" is
		// stored under "chat42".
		IMApplication.AllMessageMapData.put(recordType + mainId, oneMessages);

		
		// historyId desc with LIMIT 0,20 selects the 20 newest messages of the conversation.
		String sql = "select a.historyId,a.fromId,a.creationDate,a.stanza,a.msgType,a.title,a.resLink,a.resTime,a.mainId,a.recordType,b.image "
				+ " from chatRecord as a,user as b "
				+ " where a.fromId = b.userId "
				+ " and a.whosRecord = ? and a.recordType = ? and a.mainId = ?"
				+ " order by a.historyId desc LIMIT 0,20";

		Cursor cursor = db
				.rawQuery(sql, new String[] {
						PreferenceUtil.readStringValue(context, "userJid"),
						recordType, mainId });
		List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
		while (cursor.moveToNext()) {
			// Cursor indexes follow the select list, so index 8 is mainId, 9 is recordType and 10
			// is the sender image from user.
			ChatMsg chatMsg = new ChatMsg(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
					cursor.getString(3), cursor.getInt(4), cursor.getString(5),
					cursor.getString(6), cursor.getInt(7), cursor.getLong(8),
					cursor.getString(9), cursor.getString(10));
			// Adding at index 0 reverses the descending cursor, so ids read as 50, 49, 48 end up
			// in the list as 48, 49, 50.
			chatMsgs.add(0, chatMsg);
		}
		
		oneMessages.chatMsgs.addAll(chatMsgs);
		
		cursor.close();
		return oneMessages;
	}

	/**
	 * 获取更多聊天记录
	 * 
	 * @param recordType
	 * @param mainId
	 * @param dbPageNo
	 * @return
	 */
	public OneMessages getMoreChatMsg(String recordType, String mainId,int dbPageNo) {
		OneMessages oneMessages = new OneMessages();
		// The offset is dbPageNo*20: page 0 repeats the first page, and page 2 skips 40 rows and
		// returns the messages ranked 41 to 60 from newest.
		String sql = "select a.historyId,a.fromId,a.creationDate,a.stanza,a.msgType,a.title,a.resLink,a.resTime,a.mainId,a.recordType,b.image "
				+ " from chatRecord as a,user as b "
				+ " where a.fromId = b.userId "
				+ " and a.whosRecord = ? and a.recordType = ? and a.mainId = ?"
				+ " order by a.historyId desc LIMIT "+dbPageNo*20+",20";

		Cursor cursor = db
				.rawQuery(sql, new String[] {
						PreferenceUtil.readStringValue(context, "userJid"),
						recordType, mainId });
	    List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
	    while(cursor.moveToNext()){
	    	ChatMsg chatMsg = new ChatMsg(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
					cursor.getString(3), cursor.getInt(4), cursor.getString(5),
					cursor.getString(6), cursor.getInt(7), cursor.getLong(8),
					cursor.getString(9), cursor.getString(10));
			// Same reversal as in getChatMsg, so each page is returned oldest to newest.
			chatMsgs.add(0, chatMsg);
	    }
	    oneMessages.chatMsgs.addAll(chatMsgs);
		cursor.close();
		return oneMessages;
	}
	

	/**
	 * 删除聊天记录
	 * 
	 * @param recordType
	 * @param mainId
	 */
	public void deleteChatRecord(String recordType, String mainId) {
		// Removes every message of the conversation for the current owner.
		String selection = "whosRecord = ? and recordType = ? and mainId = ?";
		String[] deletArgs = new String[] {
				PreferenceUtil.readStringValue(context, "userJid"),
				recordType, mainId };
		db.delete("chatRecord", selection, deletArgs);
	}

}
