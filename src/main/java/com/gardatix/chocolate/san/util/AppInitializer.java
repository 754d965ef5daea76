/*
 * Creates or fetches the shared AppPrefs from the application context and drops the instance it
 * returns.
 */
package com.gardatix.chocolate.san.util;

import android.content.Context;

/**
 * Sets up the process-wide AppPrefs with the application context.
 */
public class AppInitializer {

    public static void init(Context context) {
        AppPrefs.getInstance(context.getApplicationContext());
    }
}
