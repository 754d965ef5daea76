package com.gardatix.chocolate.san.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Singleton whose post always moves delivery onto the main looper, so callers on any thread are
 * handled the same way.
 */
public class MainThreadBus extends com.squareup.otto.Bus {
    private Handler handler = new Handler(Looper.getMainLooper());
    private static MainThreadBus instance;

    public static synchronized MainThreadBus getInstance() {
        if (instance == null) {
            instance = new MainThreadBus();
        }
        return instance;
    }

    // hands the event to the bus on the main thread
    public void post(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Delivery goes through the Bus's own post; this class's post would only post again.
                MainThreadBus.super.post(event);
            }
        });
    }



}
