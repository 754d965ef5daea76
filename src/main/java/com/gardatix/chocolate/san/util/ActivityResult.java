/*
 * Holder for an activity's result code, request code and returned Intent, set once in the
 * constructor and only read afterwards.
 */
package com.gardatix.chocolate.san.util;

import android.content.Intent;

public class ActivityResult {


    private int resultCode;
    private int requestCode;
    private Intent data;

    public ActivityResult(int resultCode,int requestCode,Intent data) {
        this.resultCode=resultCode;
        this.requestCode=requestCode;
        this.data=data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Intent getData() {
        return data;
    }
}
