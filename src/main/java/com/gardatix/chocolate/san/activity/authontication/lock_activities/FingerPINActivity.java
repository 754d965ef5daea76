package com.gardatix.chocolate.san.activity.authontication.lock_activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.activity.authontication.AuthBaseActivity;
import com.gardatix.chocolate.san.activity.authontication.FingerprintAuthCallback;
import com.gardatix.chocolate.san.activity.authontication.FingerprintListener;
import com.gardatix.chocolate.san.util.AppPrefs;
import com.gardatix.chocolate.san.util.DiaryUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Lock screen for the PIN lock type. A 4-digit PIN or a fingerprint unlocks it by stamping
 * AuthBaseActivity.lastAuthTime and finishing.
 */
public class FingerPINActivity extends AppCompatActivity implements View.OnClickListener, FingerprintListener {

    ImageButton backButton;
    String enteredPin;

    Button button0, button1, button2, button3, button4, button5,
            button6, button7, button8, button9;

    EditText pinEditText;
    TextView statusText;
    AppPrefs settings;
    boolean pinEnabled = true;
    boolean patternEnabled = false;
    /**
     * Replaced with the stored PIN on every key press before any comparison.
     */
    String pinCode = "1234";   //pre pin
    final int pinLength = 4;
    ImageView fingerCheckIcon;
    /**
     * Used for android api level >= 23 :- For fingerprint authentication
     */
    FingerprintManager fingerprintManager;
    KeyguardManager keyguardManager;
    private KeyStore keyStore;
    private Cipher cipher;
    private boolean fingerprintDisabled;
    private FingerprintAuthCallback fingerprintAuthCallback;

    /**
     * Returns false at the first missing requirement: hardware, then enrolled fingers, then
     * permission, then a secure lock screen. Requires API 23.
     */
    private boolean checkFingerprintPrerequisites() {   //check if the fingerprint hardware, enrolled fingerprints, permission and keyguard are available
        keyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);  //create a keyguard manager object
        fingerprintManager = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);//system level finger print  service calling it
        try {

            if (!fingerprintManager.isHardwareDetected()) {   //if finger print hardware is not detected
                Log.e("finger print ", "hardware not detected");
                return false;


            }

            if (!fingerprintManager.hasEnrolledFingerprints()) {//check if user not enrolled for fingerprint even tho' hardware and permissions are proper
                Log.e("finger print ", "has not enrolled");
                return false;

            }

            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT); //check for user permisssion for using fingerprint of the device
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Log.e("finger print ", "permission not granted");
                return false;

            }
            if (!keyguardManager.isKeyguardSecure()) { //if keyguard is not secured
                Log.e("finger print ", "key is not secured");
                return false;

            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }


        return true;


    }  //end of checkFingerprint Prequisites method


    @Override
    public void onAuthSucceeded() {    //if finger print success
        // Finishing is delayed 300 ms so the changed icon is visible before the screen closes.
        fingerCheckIcon.setImageResource(R.drawable.submit); //change icon to the submit image

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stamped just before finish, so AuthBaseActivity.onStart, which runs next, sees
                // less than 60 s and does not lock again.
                AuthBaseActivity.lastAuthTime = System.currentTimeMillis();
                finish();
            }
        }, 300);

        Log.e("Fingerprint activity", "Finger print activity");
    }//method end


    /**
     * Runs on every onCreate where fingerprint is usable. It generates the AES/CBC/PKCS7 key that
     * initCipher looks up under the same alias.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void createKey() {   //create the key used by the fingerprint crypto object


        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }


        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException |
                NoSuchProviderException e) {
            // Keystore and algorithm failures are fatal here; they are rethrown unchecked.
            throw new RuntimeException(
                    "Failed to get KeyGenerator instance", e);
        }


        try {
            keyStore.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("androidHive",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }//end of method create key

    /**
     * Returns false when the keystore reports the key permanently invalidated; fingerprint is then
     * skipped and only the PIN works. Any other failure throws.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {   //initializes the cipher with the stored key; false if the key was invalidated
        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }


        try {
            keyStore.load(null);
            // Alias must match the one used in createKey.
            SecretKey key = (SecretKey) keyStore.getKey("androidHive",
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (
                KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException
                | CertificateException | UnrecoverableKeyException
                | IOException | NoSuchAlgorithmException
                | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
        return true;
    }//end of mehtod init Cipher

    @Override
    public void onBackPressed() {//go to the home screen instead of back

        DiaryUtils.setLockRepeatFlag(settings, true);

        Intent startNew = new Intent(Intent.ACTION_MAIN);
        startNew.addCategory(Intent.CATEGORY_HOME);
        startNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startNew);

        finish();//finish the lock screen activity

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        settings = AppPrefs.getInstance(this);
        // Read once per creation. AuthBaseActivity.updateFingerprintSetting derives it from the
        // hardware.
        fingerprintDisabled = DiaryUtils.isFingerprintDisabled(settings);

        //get the package
        ComponentName cn = this.getComponentName();
        String pName = cn.getPackageName();
        Log.e("Fingerprint activity", "finger OnCreate called with package name" + pName);

        backButton = (ImageButton) findViewById(R.id.popup_back);
        pinEditText = (EditText) findViewById(R.id.popup_edit_text);
        statusText = (TextView) findViewById(R.id.status_info);
        fingerCheckIcon = (ImageView) findViewById(R.id.finger_check_icon);  //obtain the icon for finger print

        backButton.setOnClickListener(this);

        statusText.setText(R.string.enter_pincode);


        button0 = (Button) findViewById(R.id.but_0);
        button1 = (Button) findViewById(R.id.but_1);
        button2 = (Button) findViewById(R.id.but_2);
        button3 = (Button) findViewById(R.id.but_3);
        button4 = (Button) findViewById(R.id.but_4);
        button5 = (Button) findViewById(R.id.but_5);
        button6 = (Button) findViewById(R.id.but_6);
        button7 = (Button) findViewById(R.id.but_7);
        button8 = (Button) findViewById(R.id.but_8);
        button9 = (Button) findViewById(R.id.but_9);

        button0.setOnClickListener(keypadListener);
        button1.setOnClickListener(keypadListener);
        button2.setOnClickListener(keypadListener);
        button3.setOnClickListener(keypadListener);
        button4.setOnClickListener(keypadListener);
        button5.setOnClickListener(keypadListener);
        button6.setOnClickListener(keypadListener);
        button7.setOnClickListener(keypadListener);
        button8.setOnClickListener(keypadListener);
        button9.setOnClickListener(keypadListener);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This method deletes the last character.

                String inScreen = pinEditText.getText().toString();
                int inScreenSize = inScreen.length();


                // Lengths 0 and 1 both end up empty, so substring is never called on an empty
                // string.
                if (inScreenSize > 1) {

                    pinEditText.setText(inScreen.substring(0, inScreen.length() - 1));

                } else {

                    pinEditText.setText("");

                }

            }//end onclick

        }); //end listener


        keyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);  //create a keyguard manager object
        fingerprintManager = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);//system level finger print  service calling it

        // A fingerprint scan starts only when the setting allows it, every prerequisite holds, the
        // device is API 23 or higher, and the cipher initialises.
        if (!fingerprintDisabled) {
            fingerCheckIcon.setVisibility(View.VISIBLE);   //show the fingerprint image
            Drawable drawableFingerprint = FingerPINActivity.this.getDrawable(R.drawable.fingerprint);
            fingerCheckIcon.setImageDrawable(drawableFingerprint);
            Boolean fingerActivated = checkFingerprintPrerequisites();  //check whether the fingerprint options are enabled or disalbed
            if (fingerActivated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //if the fingerprint is activated in the device
                createKey();
                boolean cryptoInited = initCipher();
                // When the key is invalidated no scan is started, and the PIN pad still works.
                if (cryptoInited) {
                    //initilaize the encryption mechanism
                    FingerprintManager.CryptoObject cryptoObject = new
                            FingerprintManager.CryptoObject(cipher); //wrap the cipher in a crypto object
                    fingerprintAuthCallback =
                            new FingerprintAuthCallback(this, this); //call the authontication call back
                    fingerprintAuthCallback.startAuthentication(fingerprintManager,
                            cryptoObject);  // call start authontication method form fingerprint authentication class
                }
            }
        } else {
            fingerCheckIcon.setVisibility(View.GONE);   //hide the fingerprint image
            Log.e("Fingerprint", "Fingerprint disabled");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlocked or left: the sensor stops listening for this screen.
        if (fingerprintAuthCallback != null) {
            fingerprintAuthCallback.stopAuthentication();
        }
    }

    /**
     * Appends the pressed button's text. The stored PIN is checked only when exactly 4 characters
     * have been entered. For example, "123" plus "4" gives "1234", which is compared; a stored PIN
     * of any other length can never match.
     */
    public View.OnClickListener keypadListener = new View.OnClickListener()//defineing a listerner action for pin pad (tou ch action)
    {

        public void onClick(View v)
        {
            enteredPin = pinEditText.getText().toString();
            Button pressed = (Button) v;


            enteredPin += pressed.getText().toString();
            // Read on each press, so the PIN last saved by LockInitiateActivity is the one
            // checked.
            pinCode = DiaryUtils.getPin(settings);

            Log.e("user entered", "user entered a digit");

            pinEditText.setText(enteredPin);
            String inScreen = pinEditText.getText().toString();
            Log.e("user saved pin", "entered digits: " + inScreen.length());

            if (enteredPin.length() == pinLength) { //if the pin lenfth is entered properly then perform check option
                if (enteredPin.equals(pinCode)) {
                    statusText.setText(R.string.pin_correct);
                    Log.e("PinView", "Correct PIN");
                    // Stamped before finish so AuthBaseActivity does not relaunch the lock.
                    AuthBaseActivity.lastAuthTime = System.currentTimeMillis();
                    FingerPINActivity.this.finish();
                }
                else if (!enteredPin.equals(pinCode)) { //if the entered pind oesnt match properly
                    statusText.setText(R.string.wrong_pin);
                    Log.e("PinView", "Wrong PIN");
                }
                // Cleared after every 4-digit attempt, right or wrong, so the next attempt starts
                // empty.
                pinEditText.setText("");
            }
        }}; //,on click listened ends here


}//end of class finger print PinActivity
