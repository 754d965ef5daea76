/*
 * Strings and booleans are read and written by key. A missing key reads as null for strings and
 * false for booleans. Writes use apply, so they reach storage asynchronously.
 */
package com.gardatix.chocolate.san.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton over the "diary" preferences file. Only the first caller's context is
 * used.
 */
public class AppPrefs {
    private static AppPrefs instance = null;
    private SharedPreferences prefs;

    private AppPrefs(Context context) {

        // Same file name that MyBackUpPlace registers for backup.
        prefs = context.getSharedPreferences("diary", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public Boolean getBoolean(String key){
        return prefs.getBoolean(key,false);
    }

    public void putBoolean(String key,Boolean b){
         prefs.edit().putBoolean(key,b).apply();
    }

    public void putString(String key,String value){
        prefs.edit().putString(key,value).apply();
    }



}
