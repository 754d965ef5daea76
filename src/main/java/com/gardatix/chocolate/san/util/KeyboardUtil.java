/*
 * Two static helpers, each looking up InputMethodManager from the given context on every call.
 */
package com.gardatix.chocolate.san.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard through InputMethodManager.
 */
public class KeyboardUtil {

    public static void showKeyboard(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A toggle rather than a plain show: if the keyboard is already up, this hides it, but
        // only when it was shown implicitly.
        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies a window token, so it must be attached to a window for the hide
        // to work.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
