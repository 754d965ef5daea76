/*
 * Told by FingerprintAuthCallback when a fingerprint scan matches.
 */
package com.gardatix.chocolate.san.activity.authontication;

public interface FingerprintListener {
    void onAuthSucceeded();
}
