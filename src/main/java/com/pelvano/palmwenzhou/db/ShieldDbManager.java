/*
 * Records which mainId and recordType pairs the current user has shielded, in the shieldRecord
 * table. Each call reads userJid from preferences, so rows are scoped to the user signed in at
 * that moment. Rows are added with insertRecord, removed with deleteRecord, and counted with
 * isShield.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.palmwenzhou.utils.PreferenceUtil;

public class ShieldDbManager {

    private DbHelper dbHelper;
    private SQLiteDatabase db;
    private Context context;

    public ShieldDbManager(Context context){
        dbHelper = DbHelper.getInstance(context);
        db = dbHelper.db;
        this.context = context;
    }

    /**
     * Adds a row without checking for one already present, so repeated calls make duplicate rows.
     */
    public void insertRecord(String mainId,String recordType){
        ContentValues values = new ContentValues();
        values.put("mainId",mainId);
        values.put("recordType",recordType);
        String userJid = PreferenceUtil.readStringValue(context,"userJid");
        values.put("whosRecord",userJid);
        db.insert("shieldRecord","_id",values);
    }

    /**
     * Deletes every matching row, including any duplicates left by insertRecord.
     */
    public void deleteRecord(String mainId,String recordType){
        String whereClause = "whosRecord = ? and mainId = ? and recordType = ?";
        String userJid = PreferenceUtil.readStringValue(context,"userJid");
        String[] whereArgs = {userJid,mainId,recordType};
        db.delete("shieldRecord", whereClause,whereArgs);
    }

    /**
     * Returns the number of matching rows, not a flag: 0 means not shielded, and any value above 0
     * means shielded.
     */
    public int isShield(String mainId,String recordType){
        String sql = "select * from shieldRecord where whosRecord = ? and mainId = ? and recordType = ?";
        String userJid = PreferenceUtil.readStringValue(context,"userJid");
        Cursor cursor = db.rawQuery(sql, new String[]{userJid,mainId,recordType});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
