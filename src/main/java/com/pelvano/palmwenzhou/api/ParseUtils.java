/*
 * Reads single typed values from an org.json JSONObject by key, putting a default in place of a
 * missing key so that models can be filled without a presence check before every read. Each reader
 * is a static method that takes the object and the key. The object must not be null. A value that
 * is present but can't be converted to the requested type still throws JSONException from the
 * library.
 */
package com.pelvano.palmwenzhou.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParseUtils
{

    /**
     * 
     * Description: 解析long
     */
    public static Long getJsonLong(JSONObject object, String key)
            throws JSONException {
        // A missing key and an explicit JSON null both give 0.
        if (object.has(key) && !object.isNull(key)) {
            return object.getLong(key);
        } else {
            return 0L;
        }
    }
    
    
    /**
     * 
     * Description: 解析Int
     */
    public static int getJsonInt(JSONObject object, String key) throws JSONException {
        if (object.has(key) && !object.isNull(key)) {
            return object.getInt(key);
        } else {
            return 0;
        }
    }


    /**
     * 
     * Description: 解析Double
     */
    public static double getJsonDouble(JSONObject object, String key)
            throws JSONException {
        // Only absence is checked here, so a key that holds JSON null is passed on to getDouble.
        if (object.has(key)) {
            return object.getDouble(key);
        } else {
            return 0;
        }
    }
    
    /**
     * 
     * Description: 解析Boolean
     */
    public static Boolean getJsonBoolean(JSONObject object, String key)
            throws JSONException {
        if (object.has(key)) {
            return object.getBoolean(key);
        } else {
            return false;
        }
    }


    /**
     * 
     * Description: 解析String
     */
    public static String getJsonString(JSONObject object, String key)
            throws JSONException {

        if (object.has(key) ) {
            return object.getString(key);
        } else {
            return "";
        }
    }

    /**
     * 
     * Description: 解析JSONArray
     */
    public static JSONArray getJsonArray(JSONObject object, String key)
            throws JSONException {
        // A missing key gives null rather than an empty array, so callers must check the result
        // before iterating.
        if (object.has(key) ) {
            return object.getJSONArray(key);
        } else {
            return null;
        }
    }


    /**
     *
     * Description: 解析 JSONObject
     */
    public static JSONObject getJsonObject(JSONObject object, String key)
            throws JSONException {

        if (object.has(key)) {
            return object.getJSONObject(key);
        } else {
            return null;
        }
    }
}
