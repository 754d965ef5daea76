/*
 * Static helpers that read and write the lock settings through AppPrefs: PIN, pattern, lock type,
 * repeat flag and fingerprint switch. They also format times and dates and start intents to rate
 * or share the app or one entry. Each getter uses the same preference key as its setter, so
 * readers see what writers stored.
 */
package com.gardatix.chocolate.san.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.gardatix.chocolate.san.model.DiaryEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DiaryUtils {
    public static String getPin(AppPrefs prefs) {
        return prefs.getString("LOCK_PIN");
    }

    /**
     * 12-hour clock with AM/PM in the default locale and time zone; for example, 14:05 becomes
     * "02:05 PM". A new formatter is built on each call.
     */
    public static String formatTime(long time){
       SimpleDateFormat format=new SimpleDateFormat("hh:mm a");

        Date date=new Date(time);

        Log.e("date",format.format(date));
        Log.e("date millis",""+time);

        return format.format(date);
    }

    /**
     * Day, short month name and four-digit year joined by hyphens, in the default locale and time
     * zone.
     */
    public static String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");

        Date date = new Date(time);

        Log.e("date", format.format(date));

        return format.format(date);
    }



    public static void setPin(AppPrefs prefs, String pin) {
        prefs.putString("LOCK_PIN", pin);
    }

    public static void setPatternLock(AppPrefs prefs, String pin) {
        prefs.putString("PATTERN_LOCK", pin);
    }

    public static void setLockType(AppPrefs prefs, String type) {
        prefs.putString("LOCKTYPE", type);
    }



    public static void setLockRepeatFlag(AppPrefs prefs,boolean flag) {
        prefs.putBoolean("LOCK_REPEAT_FLAG", flag);
    }

    /**
     * Null until InitiatePattern has saved a pattern.
     */
    public static String getPatternLock(AppPrefs prefs) {
        return prefs.getString("PATTERN_LOCK");
    }

    public static String getLockType(AppPrefs prefs) {
        return prefs.getString("LOCKTYPE");
    }

    public static void setFingerprintDisabled(AppPrefs prefs, boolean flag) {
        prefs.putBoolean("DISABLE_FINGERPRINT", flag);
    }

    /**
     * Reads false when never set, so fingerprint unlock is on by default.
     */
    public static boolean isFingerprintDisabled(AppPrefs prefs) {
        return prefs.getBoolean("DISABLE_FINGERPRINT");
    }

    /**
     * Opens the store page for this app's package name through ACTION_VIEW.
     */
    public static void rateApp(Context activity){

        Intent browse = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id="+activity.getPackageName()));

        activity.startActivity(browse);
    }

    public static void shareApp(Context activity){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Diary + Note + Pocket - Download at \n"+"https://play.google.com/store/apps/details?id="+activity.getPackageName());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share With"));

    }

    /**
     * position must be a valid index into entries; only that entry's text is shared.
     */
    public static void shareEntry(Context activity, ArrayList<DiaryEntry>entries, int position){

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, entries.get(position).getText());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share With"));

    }




}
