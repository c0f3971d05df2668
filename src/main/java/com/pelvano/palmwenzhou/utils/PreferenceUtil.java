/*
 * Reads and writes values in the private "config" SharedPreferences file. Every save uses commit,
 * so the write finishes before the call returns. Maps are stored as the Base64 text of their Java
 * serialization and read back the same way, so each value in a saved map must be Serializable and
 * its class still loadable when it is read.
 */
package com.pelvano.palmwenzhou.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * SharedPreferences 读写工具
 * 
 * Objects (a Map of Serializable values, e.g. "userInfo", "loginInfo", "city", "cityMap") are
 * stored as the Base64 text of their Java serialization.
 */
public class PreferenceUtil {

	private static final String PREFS_NAME = "config";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveStringValue(Context context, String key, String value) {
		// commit blocks the calling thread until the value is written; its boolean result is
		// dropped.
		getPrefs(context).edit().putString(key, value).commit();
	}

	/** 未保存时返回 "" */
	public static String readStringValue(Context context, String key) {
		return readStringValue(context, key, "");
	}

	public static String readStringValue(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void saveIntValue(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	/** 未保存时返回 0 */
	public static int readIntValue(Context context, String key) {
		return readIntValue(context, key, 0);
	}

	public static int readIntValue(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static void saveLongValue(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	/** 未保存时返回 0 */
	public static long readLongValue(Context context, String key) {
		// Unlike the int and String readers, there is no overload that takes a default.
		return getPrefs(context).getLong(key, 0);
	}

	/**
	 * 保存对象：序列化后以Base64文本保存
	 */
	@SuppressWarnings("rawtypes")
	public static void saveObject(Context context, String key, Map map) {
		// Any failure, such as a value that is not Serializable, is only printed; nothing is saved
		// and the caller is not told.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(map);
			oos.close();
			// Base64.DEFAULT inserts line breaks, and the decode in readObject uses the same flag
			// and accepts them.
			String text = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
			getPrefs(context).edit().putString(key, text).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取对象，未保存（或无法读取）时返回 null
	 */
	@SuppressWarnings("rawtypes")
	public static Map readObject(Context context, String key) {
		// A key written with saveStringValue reaches the decode below, fails there and returns
		// null.
		String text = getPrefs(context).getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(text, Base64.DEFAULT)));
			// Only the outer type is checked; an object that is not a Map throws
			// ClassCastException, which is caught below.
			Map map = (Map) ois.readObject();
			ois.close();
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
