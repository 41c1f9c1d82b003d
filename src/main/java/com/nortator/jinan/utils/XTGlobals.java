/*
 * Each call fetches the private "jinan_hosts" preferences from MyApp, and each edit commits right
 * away. getAllProperty returns a fresh map of every entry as text.
 */
package com.nortator.jinan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortator.jinan.MyApp;

import java.util.HashMap;
import java.util.Map;

/**
 * The stored hosts: Host JSON by host mac, in their own SharedPreferences file.
 */
public class XTGlobals {
    private static final String PREFS = "jinan_hosts";

    private static SharedPreferences getPreferences() {
        return MyApp.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Map<String, String> getAllProperty() {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : getPreferences().getAll().entrySet()) {
            // String.valueOf turns any stored type into text, so non-string values do not throw.
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    public static void setProperty(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static void deleteProperty(String key) {
        // Removing a key that is absent changes nothing.
        getPreferences().edit().remove(key).commit();
    }
}
