/*
 * Backup agent that registers the "diary" preferences file used by AppPrefs with the platform
 * backup service, under the key "diary".
 */
package com.gardatix.chocolate.san.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class MyBackUpPlace extends BackupAgentHelper {
    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper=new SharedPreferencesBackupHelper(this,"diary");
        addHelper("diary",helper);
    }
}
