/*
 * Unlock screen that accepts either the saved nine-dot pattern or, unless fingerprint is turned
 * off in preferences, a fingerprint. onCreate wires the Lock9View callback, which compares the
 * drawn digits with the stored pattern. If the device passes isFingerprintAvailable, onCreate then
 * has createKey build a keystore key and initCipher prepare a cipher, and passes that cipher
 * inside a CryptoObject to FingerprintAuthCallback, which reports back through onAuthSucceeded.
 * Both success paths stamp AuthBaseActivity.lastAuthTime and finish. The cipher and keyStore
 * fields are shared, so createKey must run before initCipher.
 */
package com.gardatix.chocolate.san.activity.authontication.pattern_activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.activity.authontication.AuthBaseActivity;
import com.gardatix.chocolate.san.activity.authontication.FingerprintAuthCallback;
import com.gardatix.chocolate.san.activity.authontication.FingerprintListener;
import com.gardatix.chocolate.san.util.AppPrefs;
import com.gardatix.chocolate.san.util.DiaryUtils;
import com.takwolf.android.lock9.Lock9View;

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

public class FingerPatternActivity extends AppCompatActivity implements FingerprintListener {



    /**
     * Singleton preference store, set at the start of onCreate before the fingerprint flag or the
     * pattern callback reads it.
     */
    AppPrefs prefs;

    Lock9View patternView;
    TextView hintText;
    ImageView fingerIcon;

    FingerprintManager fingerprintManager;
    KeyguardManager keyguardManager;

    /**
     * Read once in onCreate; when true, no key, cipher or sensor listening is set up and only the
     * pattern unlocks.
     */
    private boolean fingerprintDisabled;
    /**
     * Stays null when fingerprint is disabled, unavailable or the cipher could not be initialised,
     * which is why onDestroy checks it before stopping.
     */
    private FingerprintAuthCallback fingerprintAuthCallback;






    /**
     * Tests four conditions in order: sensor hardware, at least one enrolled finger, the
     * USE_FINGERPRINT permission, and a secured lock screen. It returns false at the first one
     * that fails and logs which one it was. It also stores the FingerprintManager in the field
     * that onCreate later passes to startAuthentication.
     */
    private boolean isFingerprintAvailable() {


        KeyguardManager keyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        this.fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);





        // Device doesn't support Fingerprint
        try {
            if (!fingerprintManager.isHardwareDetected()) {
                Log.e("finger print ","hardware not detected");
                return false;
            }

            // There are no Fingerprints registered
            else if (!fingerprintManager.hasEnrolledFingerprints()) {
                Log.e("finger print ","has not enrolled");
                return false;
            }

            // Permission check
            else if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e("finger print ","permission not granted");
                return false;
            }

            else  if (!keyguard.isKeyguardSecure()) {
                Log.e("finger print ","key is not secured");

                return false;
            }


        }catch (SecurityException e){
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Called through FingerprintListener when a finger matches; the icon switches to the submit
     * image first so the user sees the check before the screen closes.
     */
    @Override
    public void onAuthSucceeded() {
        fingerIcon.setVisibility(View.VISIBLE);
        fingerIcon.setImageResource(R.drawable.submit);
        // The 300 ms delay leaves the check mark on screen; only then is the shared unlock time
        // stamped and the activity finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AuthBaseActivity.lastAuthTime = System.currentTimeMillis();
                finish();
            }
        }, 300);
    }



    //for fingerprint->call this function when authentication setup starts
    @TargetApi(Build.VERSION_CODES.M)
    protected void createKey() {

        //create a keystore instance

        try
        {keyStore = KeyStore.getInstance("AndroidKeyStore");
        }catch(Exception e)
        {
            e.printStackTrace();
        }


        //create an instance of keygenerator
        KeyGenerator keyGenerator;


        // Gets an AES key generator backed by the Android keystore; without one no key can be
        // made, so a failure is rethrown unchecked.
        try {
            // Use AES Algo for generation
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        // The key is made under KEY_NAME for both encrypt and decrypt, in CBC mode with PKCS7
        // padding, and requires user authentication, so it only works through a
        // fingerprint-authorised cipher.
        try {
            // A KeyStore must be loaded before use; for the Android keystore the null argument
            // means no stream and no password.
            keyStore.load(null);


            // Initialize key generator and configure CBC mode
            // -> PKCS7 padding mode

            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());


            //construct the secret key from keyGenerator
            keyGenerator.generateKey();

        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {

            // Any failure to load the store or configure the generator ends in an unchecked
            // exception out of onCreate.
            throw new RuntimeException(exc);
        }
    }
    //to init cipher
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {

        //create cipher instance with cipher algorithm
        try {
            // The transformation must match the block mode and padding the key was generated with,
            // otherwise init rejects the key.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }


        // init cipher instance with key
        try {
            // Reloads the keyStore field that createKey assigned, which is why initCipher has to
            // run after createKey.
            keyStore.load(null);
            // Looked up by the same alias createKey used, with no password.
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME,
                    null);
            // An encrypting cipher bound to an authentication-required key is what the sensor
            // unlocks; onCreate reads it from the cipher field.
            cipher.init(Cipher.ENCRYPT_MODE, key);


            //return true if successfully initiated
            return true;






        } catch (KeyPermanentlyInvalidatedException e) {

            // The keystore invalidates such a key, for instance after new fingerprints are
            // enrolled; false makes onCreate skip fingerprint listening, leaving only the pattern.
            return false;
        } catch (KeyStoreException
                | CertificateException | UnrecoverableKeyException
                | IOException
                | NoSuchAlgorithmException
                | InvalidKeyException e) {
            // Any other keystore or key error is rethrown unchecked.
            throw new RuntimeException("Failed to init Cipher", e);
        }

    }

    /**
     * Set by initCipher and wrapped into the CryptoObject in onCreate.
     */
    private Cipher cipher;
    /**
     * Assigned in createKey and reloaded in initCipher.
     */
    private KeyStore keyStore;
    /**
     * Alias shared by createKey and initCipher so both reach the same key.
     */
    private static final String KEY_NAME="androidHive";














    /**
     * Leaving by back does not count as an unlock. lastAuthTime is left unchanged, and the
     * lock-repeat flag is raised so the lock shows again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //if back is pressed ,lock again
        DiaryUtils.setLockRepeatFlag(prefs,true);

        //go to home screen instead of the lock screen

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        // The home category together with FLAG_ACTIVITY_NEW_TASK brings up the launcher instead of
        // the app screen that sits under this one.
        homeIntent.addCategory( Intent.CATEGORY_HOME );
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);


        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_unlock);

        // Must be set before isFingerprintDisabled and the pattern callback use it.
        prefs = AppPrefs.getInstance(FingerPatternActivity.this);


        fingerprintDisabled= DiaryUtils.isFingerprintDisabled(prefs);

        patternView = (Lock9View) findViewById(R.id.lock_9_view);
        hintText = (TextView) findViewById(R.id.hint_pattern_text_unlock);
        fingerIcon=(ImageView)findViewById(R.id.finger_check_icon_pattern);
        hintText.setText(R.string.set_pattern);






        patternView.setGestureCallback(new Lock9View.GestureCallback() {
            @Override
            public void onNodeConnected(int[] password) {

            }

            @Override
            public void onGestureFinished(int[] gesturePassword) {
                // Joins the node numbers into one string; for example, nodes 1, 5, 9 give "159",
                // the same form InitiatePattern saves.
                StringBuffer buffer = new StringBuffer();
                for (int aGesturePassword : gesturePassword) {
                    buffer.append(aGesturePassword);
                }

                String gPattern = buffer.toString();


                Log.e("gesture pattern","gesture pattern entered");

                // The stored string is used as a regular expression; a stored string of digits
                // only matches exactly the same digits.
                if(gPattern.matches(DiaryUtils.getPatternLock(prefs))) {
                    // Same unlock stamp as the fingerprint path, so the screens below treat the
                    // user as just authenticated.
                    AuthBaseActivity.lastAuthTime = System.currentTimeMillis();
                    finish();
                }else hintText.setText(R.string.wrong_pattern);

            }
        });

            // Both managers are kept in fields; isFingerprintAvailable fetches the fingerprint
            // manager again before use.
            this.keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            this.fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);









        if (!fingerprintDisabled) {
            fingerIcon.setVisibility(View.VISIBLE);
            fingerIcon.setImageDrawable(getDrawable(R.drawable.fingerprint));


            // If fingerprint available from device

            if (isFingerprintAvailable()) {

                // Create Encrypt key

                createKey();

                //init cipher with key
                boolean cryptoInited = initCipher();
                // When the key was invalidated, nothing listens, though the icon still shows the
                // fingerprint image.
                if (cryptoInited) {



                    //wrap the cipher in a crypto object for authentication
                    FingerprintManager.CryptoObject cryptoObject =
                            new
                                    FingerprintManager.CryptoObject(cipher);

                    // This activity serves as both the context and the listener that receives
                    // onAuthSucceeded.
                    fingerprintAuthCallback = new FingerprintAuthCallback(this, this);


                    // Sensor listening starts with the authentication-bound cipher; a match calls
                    // back into onAuthSucceeded.
                    fingerprintAuthCallback.startAuthentication(fingerprintManager, cryptoObject);
                }



            }
        }else Log.e("Fingerprint", "Fingerprint disabled");
    }





    /**
     * Each time the screen goes to the background, the navigation bar is asked to hide.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //triggered when app is in background

        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlocked or left: the sensor stops listening for this screen.
        if (fingerprintAuthCallback != null) {
            fingerprintAuthCallback.stopAuthentication();
        }
    }
}
