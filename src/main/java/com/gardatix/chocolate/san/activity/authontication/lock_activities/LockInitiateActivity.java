package com.gardatix.chocolate.san.activity.authontication.lock_activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.activity.authontication.AuthBaseActivity;
import com.gardatix.chocolate.san.util.AppPrefs;
import com.gardatix.chocolate.san.util.DiaryUtils;

/**
 * Two-step PIN setup: enter 4 digits, then enter them again. A match saves the PIN and returns
 * RESULT_OK, and AuthBaseActivity then sets the lock type to PIN. A mismatch starts over from the
 * first entry.
 */
public class LockInitiateActivity extends AppCompatActivity {   //starting the 4 digit pin lock
    ImageButton backButton, successButton;
    String enteredPin;
    Button button0, button1, button2, button3, button4, button5,
            button6, button7, button8, button9;
    EditText pinEditText;
    TextView statusText;
    RelativeLayout pinLayout;
    String defaultPin = "1111";
    boolean isFirstEntry = true;
    boolean isConfirming = false;
    final int pinLength = 4;
    Context context;
    String firstPin;
    ImageView fingerCheckIcon;
    public AppPrefs settings;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LockInitiateActivity.this.finish();

    }

    @Override
    public void onBackPressed() {
        // Leaving with back returns the default RESULT_CANCELED, so the caller keeps its current
        // lock type.
        super.onBackPressed();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        context = this;
        enteredPin = "";

        pinLayout = (RelativeLayout) findViewById(R.id.pin_activity_relativelayout);  //layout holding the pin views
        settings = AppPrefs.getInstance(this);

        successButton = (ImageButton) findViewById(R.id.but_success);   //success button of the pin screen
        backButton = (ImageButton) findViewById(R.id.popup_back);       //back button for deleting the last entered digit
        pinEditText = (EditText) findViewById(R.id.popup_edit_text);  //edit text obtaining the textbox same as in lock screen
        statusText = (TextView) findViewById(R.id.status_info);   //status info if the sdetected pin entered is correct or not
        fingerCheckIcon = (ImageView) findViewById(R.id.finger_check_icon);   //fingerprint icon in that pin section
        //hide the status info
        statusText.setVisibility(View.GONE);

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
    }

    @Override
    protected void onStart() {

        super.onStart();


    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    //method for the defined keypad button listener and its functionality
    View.OnClickListener keypadListener = new View.OnClickListener() {  //defining onclick listener to key pads of pin

        @Override
        public void onClick(View v) {

            // get the ende d pin as string
            enteredPin = pinEditText.getText().toString();
            Button pressed = (Button) v;//get the button pressed
            enteredPin += pressed.getText().toString();//add the right digit
            Log.e("user entered", "user entered a digit");
            pinEditText.setText(enteredPin);


            // Acts only at exactly 4 characters. The flags step from first entry to confirming; on
            // a mismatch they go back to first entry.
            if (enteredPin.length() == pinLength) {


                //Send the entered pin
                statusText.setVisibility(View.VISIBLE);
                //create all the status messages of pin lengths
                if (isFirstEntry) {

                    firstPin = enteredPin;
                    isFirstEntry = false;
                    isConfirming = true;

                    statusText.setText(R.string.re_set_pin);
                    pinEditText.setText("");
                } else if (isConfirming) {


                    // firstPin is used as a regex pattern. For a string of plain digits this is
                    // the same as an exact match.
                    if (!firstPin.matches(enteredPin)) {
                        isFirstEntry = true;
                        isConfirming = false;
                        pinEditText.setText("");
                        statusText.setText(R.string.set_pin);
                        pinEditText.setText("");
                        // Overrides the set_pin text just above, so pin_error is what the user
                        // sees.
                        statusText.setText(R.string.pin_error);
                    } else {
                        //if new pin is set successfully
                        DiaryUtils.setPin(settings, firstPin);  //set up the first pin as the lock of screen
                        pinEditText.setText("");
                        // The launching intent is returned without extras; the caller reads only
                        // the result code.
                        Intent replyIntent = getIntent();
                        setResult(RESULT_OK, replyIntent);
                        // Stamped like every way out of the editor, so the screen below is not
                        // locked at once.
                        AuthBaseActivity.lastAuthTime = System.currentTimeMillis();
                        Log.e("lock is set", "lock is set from lock");
                        finish();
                    }//end if

                } //end if confirm for first emtry

            }//mianin end il

        }//end onclick

    }; //,on click listened ends here


}//end of lock initial screen clacc
