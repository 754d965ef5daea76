/*
 * Sets a new unlock pattern by having the user draw it twice. The first gesture is kept in
 * firstPattern and the second is compared with it. On a match, the digit string is saved through
 * DiaryUtils.setPatternLock, RESULT_OK is returned with the launching intent, lastAuthTime is
 * stamped and the screen closes. A mismatch or the clear button puts the flags back to waiting for
 * a first drawing.
 */
package com.gardatix.chocolate.san.activity.authontication.pattern_activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.activity.authontication.AuthBaseActivity;
import com.gardatix.chocolate.san.util.AppPrefs;
import com.gardatix.chocolate.san.util.DiaryUtils;
import com.takwolf.android.lock9.Lock9View;

public class InitiatePattern extends AppCompatActivity {
    /**
     * First drawing, held until the confirming drawing is compared with it.
     */
    String firstPattern;
    /**
     * isFirstInput and isConfirming are always set opposite to each other, so exactly one of them
     * is true at any time.
     */
    boolean isFirstInput = true;
    boolean isConfirming = false;
    TextView clearButton;
    Lock9View patternView;
    TextView hintText;
    Intent intent;
    AppPrefs prefs;

    @Override
    public void onBackPressed() {
        // Back only closes the screen, returning whatever result was last set; after a mismatch
        // that is RESULT_CANCELED.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_initiate);
        prefs = AppPrefs.getInstance(getApplicationContext());

        clearButton = (TextView) findViewById(R.id.clear_pattern);
        patternView = (Lock9View) findViewById(R.id.lock_9_view);
        hintText = (TextView) findViewById(R.id.hint_pattern_text);

        // Stays disabled until something has been drawn, since there is nothing to clear before
        // that.
        clearButton.setEnabled(false);

        // The launching intent is handed back as the result data.
        intent=getIntent();



        //code for clear button
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstInput = true;
                isConfirming = false;
                hintText.setText(R.string.set_pattern);
                clearButton.setEnabled(false);
            }
        });

        //code for number pattern buttons
        patternView.setGestureCallback(new Lock9View.GestureCallback() {
            @Override
            public void onNodeConnected(int[] password) {

            }

            @Override
            public void onGestureFinished(int[] gesturePassword) {

                // Node numbers joined in order; for example, nodes 2, 4, 6 give "246", the form
                // FingerPatternActivity compares against.
                StringBuffer buffer = new StringBuffer();
                for (int aGesturePassword : gesturePassword) {
                    buffer.append(aGesturePassword);
                }

                String gPattern = buffer.toString();



                Log.e("gesture password","pattern entered");

                clearButton.setEnabled(true);
                if (isFirstInput) {
                    firstPattern = gPattern;
                    isFirstInput = false;
                    isConfirming = true;
                    hintText.setText(R.string.re_drawpattern);
                } else if (isConfirming) {
                    // Exact string equality: the second drawing must visit the same nodes in the
                    // same order.
                    if (firstPattern.equals(gPattern)) {
                        hintText.setText(R.string.pattern_success);
                        DiaryUtils.setPatternLock(prefs,gPattern);

                        //set return data to the starter activity
                        setResult(RESULT_OK,intent);
                        // Stamped like every way out of the editor, so the screen below is not
                        // locked at once.
                        AuthBaseActivity.lastAuthTime = System.currentTimeMillis();
                        Log.e("pattern match ","pattern match success");

                        finish();
                    } else {
                        // A mismatch throws away the first drawing, so the user has to start over
                        // with two drawings.
                        hintText.setText(R.string.pattern_fail);
                        isFirstInput = true;
                        isConfirming = false;
                        clearButton.setEnabled(false);
                        setResult(RESULT_CANCELED,intent);

                        Log.e("pattern match ","pattern match fail");

                    }
                }


            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
