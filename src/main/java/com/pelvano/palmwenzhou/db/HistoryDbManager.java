/*
 * Keeps the current user's chat list in the historyRecord table, one row per conversation, keyed
 * by whosRecord, mainId and recordType. Every method reads the user's jid from preferences on each
 * call, so all reads and writes only touch that user's rows. saveTalking inserts a row, or hands
 * an existing one to updateMsg; the other setters each rewrite a few columns of one keyed row.
 * getHistoryMsg and getHistoryMsgs build HistoryMsg objects from the same nine-column select. All
 * methods share the database handle taken from the DbHelper instance.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.palmwenzhou.listener.DateUtil;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryDbManager {

    private DbHelper dbHelper;
    private SQLiteDatabase db;
    private Context context;

    /**
     * The database handle comes from DbHelper's shared instance. The context is kept because each
     * call reads userJid from preferences again, instead of caching it here.
     */
    public HistoryDbManager(Context context){
        dbHelper = DbHelper.getInstance(context);
        db = dbHelper.db;
        this.context = context;
    }

    /**
     * Returns null when no row matches. If several rows match, the loop overwrites historyMsg each
     * time, so the last row read is returned. The select's column order must match the HistoryMsg
     * constructor arguments: long, five strings, two ints, string.
     */
    public HistoryMsg getHistoryMsg(String mainId,String recordType){
        HistoryMsg historyMsg = null;
        String sql = " select mainId,name,image,date,stanza,msgType,noReadNum,orderNum,recordType from historyRecord where whosRecord = ? and mainId = ? and recordType = ? ";
        String userJid = PreferenceUtil.readStringValue(context,"userJid");
        Cursor cursor = db.rawQuery(sql, new String[]{userJid,mainId,recordType});
        while (cursor.moveToNext()){
            historyMsg = new HistoryMsg(cursor.getLong(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getInt(6),cursor.getInt(7),cursor.getString(8));
        }
        cursor.close();
        return historyMsg;
    }

    /**
     * Lists all of the user's rows, ordered by orderNum ascending and then by date descending. For
     * example, rows with orderNum 0 come before rows with orderNum 1, and inside each group larger
     * date values come first. Returns an empty list when the user has no rows.
     */
    public List<HistoryMsg> getHistoryMsgs(){
        List<HistoryMsg> historyMsgs = new ArrayList<HistoryMsg>();
        String sql = " select mainId,name,image,date,stanza,msgType,noReadNum,orderNum,recordType from historyRecord where whosRecord = ? order by orderNum asc,date desc";
        String userJid = PreferenceUtil.readStringValue(context,"userJid");
        Cursor cursor = db.rawQuery(sql, new String[]{userJid});
        while (cursor.moveToNext()){
            HistoryMsg historyMsg = new HistoryMsg(cursor.getLong(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getInt(6),cursor.getInt(7),cursor.getString(8));
            historyMsgs.add(historyMsg);
        }
        cursor.close();
        return historyMsgs;
    }

    /**
     * Removes every row matching the user, mainId and recordType; nothing happens when none match.
     */
    public void deleteChatItem(String mainId,String recordType){
        String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
        String userJid = PreferenceUtil.readStringValue(context,"userJid");
        String[] whereArgs = {userJid,mainId,recordType};
        db.delete("historyRecord",whereClause,whereArgs);
    }

    /**
     * Insert-or-update. The existence check goes through getHistoryMsg, which takes mainId as
     * text, so the long is turned into a string first. Only the insert branch writes orderNum,
     * recordType and whosRecord.
     */
    public void saveTalking(HistoryMsg msg){
        if(getHistoryMsg(msg.mainId+"",msg.recordType) == null){
            ContentValues values = new ContentValues();
            values.put("mainId",msg.mainId);
            values.put("name",msg.name);
            values.put("image",msg.image);
            values.put("date",msg.date);
            values.put("stanza",msg.stanza);
            values.put("msgType",msg.msgType);
            values.put("noReadNum",msg.noReadNum);
            values.put("orderNum", msg.orderNum);
            values.put("recordType", msg.recordType);
            String userJid = PreferenceUtil.readStringValue(context,"userJid");
            values.put("whosRecord",userJid);
            //参数2：如果你要添加的这一行，有些字段没有添加数据，SQLite的底层机制，会默认添加一个null字段值进去
            //根据字段名是否可以为null决定
            db.insert("historyRecord","_id",values);
        }else{
            // The row already exists, so only its display fields are refreshed.
            updateMsg(msg);
        }
    }

    /**
     * Rewrites the content columns but leaves orderNum alone, so a pinned ordering set by
     * updateTop survives new messages. If no row matches the key, no row changes.
     */
    public void updateMsg(HistoryMsg msg){
        ContentValues values = new ContentValues();
        values.put("name",msg.name);
        values.put("image",msg.image);
        values.put("date",msg.date);
        values.put("stanza",msg.stanza);
        values.put("msgType",msg.msgType);
        values.put("noReadNum",msg.noReadNum);
        String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
        String userJid = PreferenceUtil.readStringValue(context,"userJid");
        String[] whereArgs = {userJid,msg.mainId+"",msg.recordType};
        db.update("historyRecord", values, whereClause, whereArgs);
    }

    public void updateName(String name,String mainId,String recordType){
        ContentValues values = new ContentValues();
        values.put("name",name);
        String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
        String userJid = PreferenceUtil.readStringValue(context,"userJid");
        String[] whereArgs = {userJid,mainId,recordType};
        db.update("historyRecord", values, whereClause, whereArgs);
    }

    /**
     * Sets the row's orderNum and stamps the current time as its date. Because getHistoryMsgs
     * sorts by date descending within each orderNum, this row moves to the head of its group.
     */
    public void updateTop(int orderNum,long mainId,String recordType){
        ContentValues values = new ContentValues();
        values.put("orderNum",orderNum);
        values.put("date", DateUtil.now_yyyy_MM_dd_HH_mm_ss());
        String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
        String userJid = PreferenceUtil.readStringValue(context,"userJid");
        String[] whereArgs = {userJid,mainId+"",recordType};
        db.update("historyRecord", values, whereClause, whereArgs);
    }

    /**
     * Blanks only the last-message text (stanza); the row itself stays in the list.
     */
    public void clearLastChat(String mainId,String recordType){
        ContentValues values = new ContentValues();
        values.put("stanza","");
        String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
        String userJid = PreferenceUtil.readStringValue(context,"userJid");
        String[] whereArgs = {userJid,mainId,recordType};
        db.update("historyRecord", values, whereClause, whereArgs);
    }

    /**
     * Resets the unread counter of one conversation to 0; the other columns are unchanged.
     */
    public void clearNoReadNum(String mainId,String recordType){
        ContentValues values = new ContentValues();
        values.put("noReadNum",0);
        String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
        String userJid = PreferenceUtil.readStringValue(context,"userJid");
        String[] whereArgs = {userJid,mainId,recordType};
        db.update("historyRecord", values, whereClause, whereArgs);
    }

}
