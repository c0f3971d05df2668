/*
 * Maps a resource link to a local file path in the resCacheRecord table, shared by all users.
 * isExists decides whether a caller should insert or update, and whether getFilePath can be used.
 * Every method works on rows matched by the exact resLink text.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ResCacheDbManager {

    private DbHelper dbHelper;
    private SQLiteDatabase db;

    public ResCacheDbManager(Context context){
        dbHelper = DbHelper.getInstance(context);
        db = dbHelper.db;

    }

    /**
     * True when at least one row has this resLink.
     */
    public boolean isExists(String resLink){
        String sql = "select _id from resCacheRecord where resLink = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{resLink});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Inserts without checking for an existing row, so callers check isExists first and otherwise
     * use update to keep one row per link.
     */
    public void insert(String resLink,String filePath){
        ContentValues values = new ContentValues();
        values.put("resLink",resLink);
        values.put("filePath",filePath);
        //参数2：如果你要添加的这一行，有些字段没有添加数据，SQLite的底层机制，会默认添加一个null字段值进去
        //根据字段名是否可以为null决定
        db.insert("resCacheRecord","_id",values);
    }

    /**
     * Reads the first matching row. The link must already exist (check with isExists), because the
     * cursor is read without testing moveToFirst's result.
     */
    public String getFilePath(String resLink){
        String sql = "select filePath from resCacheRecord where resLink = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{resLink});
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }

    /**
     * Writes filePath on every row with this resLink; resLink itself is written back unchanged.
     */
    public void update(String resLink,String filePath){
        ContentValues values = new ContentValues();
        values.put("resLink",resLink);
        values.put("filePath",filePath);
        String whereClause = "resLink = ?";
        String[] whereArgs = {resLink};
        db.update("resCacheRecord", values, whereClause, whereArgs);
    }

    public void delete(String resLink){
        String whereClause = " resLink = ?";
        String[] whereArgs = {resLink};
        db.delete("resCacheRecord",whereClause,whereArgs);
    }

}
