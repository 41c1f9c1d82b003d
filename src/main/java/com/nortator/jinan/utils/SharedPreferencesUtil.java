/*
 * A static wrapper that MyApp initialises once with its SharedPreferences; every read and write
 * then goes through the one field. Writes commit right away.
 */
package com.nortator.jinan.utils;

import android.content.SharedPreferences;

/**
 * The app's settings, in the SharedPreferences MyApp hands in ("jinan").
 */
public class SharedPreferencesUtil {
    /**
     * Stays null until initSharedPreferences runs, so any query or keep made before that throws a
     * NullPointerException.
     */
    private static SharedPreferences sp;

    public static void initSharedPreferences(SharedPreferences preferences) {
        sp = preferences;
    }

    public static String queryValue(String key) {
        return queryValue(key, "");
    }

    /**
     * Any stored type comes back as its string ("appid" is stored as int 0 on log-out).
     */
    public static String queryValue(String key, String defValue) {
        // Reading through getAll avoids the ClassCastException that getString throws when the key
        // holds an int.
        Object value = sp.getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public static int queryIntValue(String key) {
        return queryIntValue(key, 0);
    }

    public static int queryIntValue(String key, int defValue) {
        // getInt throws ClassCastException if the key was stored as a String.
        return sp.getInt(key, defValue);
    }

    public static boolean queryBooleanValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void keepShared(String key, String value) {
        // commit writes synchronously, and its boolean result is not used.
        sp.edit().putString(key, value).commit();
    }

    public static void keepShared(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public static void keepShared(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
