/*
 * Runs one fingerprint scan for a caller and passes only a match back, through
 * FingerprintListener; errors, misses and hints are just logged. The PIN screen builds it with
 * itself as both context and listener. It calls startAuthentication with a cipher-backed
 * CryptoObject when it opens, and stopAuthentication when it is destroyed.
 */
package com.gardatix.chocolate.san.activity.authontication;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class FingerprintAuthCallback extends
        FingerprintManager.AuthenticationCallback {

    private FingerprintListener listener;
    private Context context;
    private CancellationSignal cancellationSignal;

    /**
     * Leaves context and listener null; startAuthentication needs the context and
     * onAuthenticationSucceeded needs the listener, so scans need the two-argument constructor.
     */
    public FingerprintAuthCallback() {
    }

    public FingerprintAuthCallback(Context context, FingerprintListener listener) {
        this.context = context;
        this.listener = listener;
    }


    public void startAuthentication(FingerprintManager fingerprintManager,
                                    FingerprintManager.CryptoObject cryptoObject) {

        // A new signal is made on each call and kept, so stopAuthentication can cancel the scan.
        cancellationSignal = new CancellationSignal();
        cancellationSignal
                .setOnCancelListener(new CancellationSignal.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        Log.e("Authentication", "onCancelled");
                    }
                });

        // Start the authentication process without specifying a Handler
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.USE_FINGERPRINT);
        // Without the USE_FINGERPRINT permission no scan starts and no callback arrives, so the
        // caller sees nothing.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            try {
                fingerprintManager.authenticate(cryptoObject,
                        cancellationSignal, 0, this, null);
            } catch (Exception e) {
                // A failure to start is only printed, with the same silent outcome for the caller.
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the scan that startAuthentication began, if any.
     */
    public void stopAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // After this error the system sends no more callbacks for this scan.
        Log.e("Authentication", "onAuthenticationError" + errString);
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that does not match lands here; the scan keeps running, so the user can try
        // again.
        Log.e("Authentication", "onAuthenticationFailed ");
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Log.e("Authentication", "onAuthenticationHelp" + helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Log.e("Fingerprint", "Fingerprint authontication success");
        listener.onAuthSucceeded();
    }
}
