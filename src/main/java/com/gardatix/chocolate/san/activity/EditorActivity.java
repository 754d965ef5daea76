/*
 * Edits the text of one diary entry, named by the "id", "text" and "pos" extras. A save with
 * non-empty text writes the database and returns RESULT_OK, carrying the new text and the list
 * position. Each exit path stamps AuthBaseActivity.lastAuthTime with the current time.
 */
package com.gardatix.chocolate.san.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.activity.authontication.AuthBaseActivity;
import com.gardatix.chocolate.san.util.AppPrefs;
import com.gardatix.chocolate.san.util.DiaryDatabase;

public class EditorActivity extends AppCompatActivity implements View.OnClickListener {
    AppPrefs preferences;
    public TextView saveView;
    public ImageView backView;
    public EditText editText;
    DiaryDatabase dbHelper;
    String text;
    int entryId, position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        dbHelper = new DiaryDatabase(getApplicationContext());
        preferences = AppPrefs.getInstance(EditorActivity.this);
        // -1 is the fallback for missing "id" and "pos"; the position is only passed back, never
        // used here.
        entryId = getIntent().getIntExtra("id", -1);
        text = getIntent().getStringExtra("text");
        position = getIntent().getIntExtra("pos", -1);

        editText = (EditText) findViewById(R.id.item_edi_activity);
        editText.setFocusableInTouchMode(true);
        editText.setText(text);
        // Puts the cursor after the last character of the loaded text.
        editText.setSelection(editText.getText().length());
        editText.setFocusable(true);
        saveView = (TextView) findViewById(R.id.save_edit_data);
        backView = (ImageView) findViewById(R.id.editor_back);
        saveView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping also stamps the time, so moving away without saving or pressing back still
        // updates lastAuthTime.
        AuthBaseActivity.lastAuthTime=System.currentTimeMillis();
        Log.e("Onstop", "OnStop editor");
    }

    @Override
    public void onBackPressed() {
        // finish() runs without setResult, so the caller gets the default RESULT_CANCELED and the
        // fragments leave their lists unchanged.
        AuthBaseActivity.lastAuthTime=System.currentTimeMillis();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_edit_data:
                String str = editText.getText().toString();
                // An empty save does nothing and the editor stays open.
                if (str.length() > 0) {
                    dbHelper.updateEntry(str, entryId);
                    // The launching intent is reused as the result, so "intentdata" and "id_pos"
                    // travel alongside the original extras.
                    Intent data = getIntent();
                    data.putExtra("intentdata", str);
                    data.putExtra("id_pos", position);
                    setResult(RESULT_OK, data);
                    AuthBaseActivity.lastAuthTime=System.currentTimeMillis();
                    finish();
                }


                break;

            case R.id.editor_back:
                AuthBaseActivity.lastAuthTime=System.currentTimeMillis();
                finish();
                break;

        }


    }
}
