/*
 * Gates each screen built on this activity behind the user's chosen lock, and lets the user choose
 * that lock. onCreate loads settings, seeds defaults on the first run and records whether
 * fingerprint can be offered. onStart compares the static lastAuthTime with the clock. When more
 * than a minute has passed, it opens the PIN or pattern lock screen, or shows the lock-type dialog
 * if no lock has been chosen yet. The dialog starts a set-up screen for a result, and
 * onActivityResult stores the chosen type and closes the dialog, so the dialog fields must outlive
 * that round trip.
 */
package com.gardatix.chocolate.san.activity.authontication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.activity.authontication.lock_activities.FingerPINActivity;
import com.gardatix.chocolate.san.activity.authontication.lock_activities.LockInitiateActivity;
import com.gardatix.chocolate.san.activity.authontication.pattern_activities.FingerPatternActivity;
import com.gardatix.chocolate.san.activity.authontication.pattern_activities.InitiatePattern;
import com.gardatix.chocolate.san.util.AppPrefs;
import com.gardatix.chocolate.san.util.DiaryDatabase;
import com.gardatix.chocolate.san.util.DiaryUtils;

public class AuthBaseActivity extends AppCompatActivity {

    /**
     * Milliseconds since the epoch of the last unlock, shared by every screen through this static
     * field; the PIN screen and the PIN set-up screen stamp it, and 0 means no unlock has been
     * counted.
     */
    public static Long lastAuthTime = 0L;
    /**
     * Request code that onActivityResult matches to know the pattern set-up screen answered; it
     * must differ from lockPinRequestCode.
     */
    private static int patternRequestCode = 102;
    private static int lockPinRequestCode = 101;
    private static boolean firstStartFlag = true;
    AppPrefs settings;
    private RadioButton noneRadio;
    private RadioButton pinRadio;
    private RadioButton patternRadio;
    private android.support.v7.app.AlertDialog lockTypeDialog;
    private android.support.v7.app.AlertDialog.Builder dialogBuilder;
    /**
     * Recomputed on every onStart from lastAuthTime before it is read, so its starting value never
     * matters.
     */
    private boolean authRequired = true;
    private DiaryDatabase firstRunSetup;

    /**
     * Runs only while the "isNotFirstTime" flag is unset. It sets the lock type to
     * LOCKTYPE_SET_NONE, the value that makes onStart show the lock-type dialog instead of a lock
     * screen.
     */
    private void initDefaults() {//stores the default settings on the first run
        if (!settings.getBoolean("isNotFirstTime")) {
            DiaryUtils.setLockRepeatFlag(settings, true);
            DiaryUtils.setLockType(settings, "LOCKTYPE_SET_NONE");
            DiaryUtils.setFingerprintDisabled(settings, false);

            settings.putBoolean("isNotFirstTime", true);
            firstRunSetup.insertDefaults();
        }
    }

    /**
     * Makes the screen's toolbar its action bar.
     */
    public void initToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * displays dialog box for selectin choice of lock type for the user
     */
    public void showLockTypeDialog() {
        // Rebuilds the dialog and rebinds the radio fields on every call, so onActivityResult and
        // the listeners act on the most recently shown dialog.
        View v = getLayoutInflater().inflate(R.layout.alert_lock_type, null);  //build the view of the alert dialog
        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        dialogBuilder.setView(v);
        pinRadio = (RadioButton) v.findViewById(R.id.lock_type_pin);
        patternRadio = (RadioButton) v.findViewById(R.id.lock_type_pattern);
        noneRadio = (RadioButton) v.findViewById(R.id.lock_type_none);
        //defining clicklistener for elements of dialog box
        pinRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {   //user the lock initiate class for setting up the lock
                Intent setOrRemoveLockIntent = new Intent(AuthBaseActivity.this, LockInitiateActivity.class);
                // The dialog stays open while the set-up screen runs; onActivityResult closes it
                // only if that screen returns RESULT_OK.
                startActivityForResult(setOrRemoveLockIntent, lockPinRequestCode);

            }
        });
        patternRadio.setOnClickListener(new View.OnClickListener() {   //user the pattern initiate class for setting up the pattern
            @Override
            public void onClick(View view) {    //if user selected pattern
                Intent setOrRemoveLockIntent = new Intent(AuthBaseActivity.this, InitiatePattern.class);
                startActivityForResult(setOrRemoveLockIntent, patternRequestCode);

            }
        });
        noneRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LOCKTYPE_NONE differs from the first-run LOCKTYPE_SET_NONE: onStart then leaves
                // the screen unlocked and no longer shows this dialog.
                DiaryUtils.setLockType(settings, "LOCKTYPE_NONE");
                Log.e("pattern is set", "got pattern reply  from on activity result");
                pinRadio.setTextColor(Color.BLACK);
                lockTypeDialog.dismiss();
            }
        });

        //mark the currently selected lock type in this dialog box

        if (DiaryUtils.getLockType(settings).equals("LOCKTYPE_PIN")) {
            patternRadio.setTextColor(Color.BLACK);
            pinRadio.setChecked(true);
        } else if (DiaryUtils.getLockType(settings).equals("LOCKTYPE_PATTERN")) {
            pinRadio.setTextColor(Color.BLACK);
            patternRadio.setChecked(true);
        } else if (DiaryUtils.getLockType(settings).equals("LOCKTYPE_NONE")) {
            noneRadio.setTextColor(Color.BLACK);
            noneRadio.setChecked(true);
        } else {
            patternRadio.setChecked(false);
            pinRadio.setChecked(false);
        }
        lockTypeDialog = dialogBuilder.create();
        // On the first run the dialog cannot be dismissed by back or by an outside touch, so the
        // user must pick an option before using the screen.
        if (DiaryUtils.getLockType(settings).equals("LOCKTYPE_SET_NONE")) {
            lockTypeDialog.setCanceledOnTouchOutside(false);
            lockTypeDialog.setCancelable(false);
        } else {
            lockTypeDialog.setCanceledOnTouchOutside(true);
            lockTypeDialog.setCancelable(true);
        }
        lockTypeDialog.show();
    }

    public void updateFingerprintSetting() {   //sets the status of fingerprint option according to the hardware
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isFingerprintHardwareAvailable()) {
                DiaryUtils.setFingerprintDisabled(settings, false);
            } else {
                DiaryUtils.setFingerprintDisabled(settings, true);
            }
        } else {
            DiaryUtils.setFingerprintDisabled(settings, true);
        }
    }

    /**
     * Precondition: API 23 or higher, because FINGERPRINT_SERVICE and FingerprintManager do not
     * exist below it. A device without the fingerprint feature has no such service.
     */
    public boolean isFingerprintHardwareAvailable() {
        FingerprintManager fingerprintManager = (FingerprintManager)   //create fingerprint manager object
                this.getSystemService(Context.FINGERPRINT_SERVICE);  //calling system service
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();  //identify if hardware scanner is detected
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  //result action if any
        // A cancelled set-up screen matches neither branch, so the lock type stays as it was and
        // the dialog stays open for another choice.
        if (requestCode == lockPinRequestCode && resultCode == RESULT_OK) {
            DiaryUtils.setLockType(settings, "LOCKTYPE_PIN");
            Log.e("lock is set", "got lock reply  from onactivity result");
            patternRadio.setTextColor(Color.BLACK);
            lockTypeDialog.dismiss();
        } else if (requestCode == patternRequestCode && resultCode == RESULT_OK) {
            DiaryUtils.setLockType(settings, "LOCKTYPE_PATTERN");
            Log.e("pattern is set", "got pattern reply  from on activity result");
            pinRadio.setTextColor(Color.BLACK);
            lockTypeDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // settings and firstRunSetup must be assigned before initDefaults and
        // updateFingerprintSetting, which both use them; onCreate also runs before onStart, which
        // reads settings.
        super.onCreate(savedInstanceState);
        settings = AppPrefs.getInstance(this);
        firstRunSetup = new DiaryDatabase(this);

        initDefaults();

        // Overwrites the stored fingerprint flag on every create, so the PIN screen reads a value
        // that matches this device's API level and hardware.
        updateFingerprintSetting();
        firstStartFlag = true;
        Log.e("oncreate ", "onCreate opened");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because lastAuthTime is static, clearing it here makes the next onStart of any screen
        // built on this class lock again, whatever time has passed.
        lastAuthTime = 0L;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Example: an unlock 30000 ms ago gives 30000 > 60000, false, so no lock. With
        // lastAuthTime at 0 the difference is the whole clock value, so the lock always shows.
        if (System.currentTimeMillis() - lastAuthTime > 60 * 1000)
            authRequired = true;
        else authRequired = false;
        if (authRequired) {
            // The PIN screen reports success only by setting lastAuthTime before it finishes; no
            // result comes back here.
            String lockType = DiaryUtils.getLockType(settings);
            if (lockType.equals("LOCKTYPE_PIN")) {
                firstStartFlag = false;
                Log.e("AuthBase", "auth base OnCreateactivity called Flag " + firstStartFlag);
                startActivity(new Intent(this, FingerPINActivity.class));
            } else if (lockType.equals("LOCKTYPE_PATTERN")) {
                firstStartFlag = false;
                Log.e("AuthBase", "auth base OnCreateactivity called Flag " + firstStartFlag);
                startActivity(new Intent(this, FingerPatternActivity.class));
            } else if (lockType.equals("LOCKTYPE_NONE")) {
                // do nothing
            } else if (lockType.equals("LOCKTYPE_SET_NONE")
                    && (lockTypeDialog == null || !lockTypeDialog.isShowing())) {
                // First use after install: choose a lock instead of being locked. Coming back from
                // a set-up screen, the dialog that started it is still open and takes its result.
                showLockTypeDialog();
            }
        }
    }

}
