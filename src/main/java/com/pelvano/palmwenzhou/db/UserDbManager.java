/*
 * Caches friend profiles in the user table, one row per userId, stored as text. saveUser checks
 * hasUser and then either inserts a full row or calls updateUser. Unlike the chat and shield
 * tables, rows here are not scoped to the current user.
 */
package com.pelvano.palmwenzhou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvano.palmwenzhou.model.FriendInfo;

public class UserDbManager {

    private DbHelper dbHelper;
    private SQLiteDatabase db;

    public final static String dbName = "user";

    public UserDbManager(Context context){
        dbHelper = DbHelper.getInstance(context);
        db = dbHelper.db;
    }

    //查询朋友
    public boolean hasUser(String userId){
        String sql = "select * from user where userId = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{userId});
        int num = cursor.getCount();
        cursor.close();
        return num > 0;
    }

    //添加朋友
    public void saveUser(FriendInfo userInfo){
        // Numeric fields are converted with +"" before storing, so userId is saved as the same
        // text hasUser later matches.
        if(hasUser(userInfo.userId+"")){//已经存在
            updateUser(userInfo);
        }else{
            ContentValues values = new ContentValues();
            values.put("userId",userInfo.userId+"");
            values.put("nick",userInfo.nick);
            values.put("image",userInfo.image);
            values.put("personalitySign",userInfo.personalitySign);
            values.put("birthday",userInfo.birthday);
            values.put("sex",userInfo.sex+"");
            values.put("job",userInfo.job);
            values.put("education",userInfo.education+"");
            values.put("provinceId",userInfo.provinceId+"");
            values.put("cityId",userInfo.cityId+"");
            values.put("shopUrl",userInfo.shopUrl+"");
            values.put("date",userInfo.date);
            db.insert("user","_id",values);
        }
    }

    /**
     * Rewrites every profile column except userId on the rows whose userId text matches; nothing
     * changes when none match.
     */
    public void updateUser(FriendInfo userInfo){
        ContentValues values = new ContentValues();
        values.put("nick",userInfo.nick);
        values.put("image",userInfo.image);
        values.put("personalitySign",userInfo.personalitySign);
        values.put("birthday",userInfo.birthday);
        values.put("sex",userInfo.sex+"");
        values.put("job",userInfo.job);
        values.put("education",userInfo.education+"");
        values.put("provinceId",userInfo.provinceId+"");
        values.put("cityId",userInfo.cityId+"");
        values.put("shopUrl",userInfo.shopUrl+"");
        values.put("date",userInfo.date);
        String whereClause = "userId = ?";
        String[] whereArgs = {userInfo.userId+""};
        db.update("user", values, whereClause, whereArgs);
    }

}
