/*
 * Runs a search screen over diary entries. Text in the input is searched on every edit, on the
 * keyboard search action and on the search button, and the matches fill the results list that the
 * adapter shows. A tap on a result opens it by its type as a link, an e-mail or a dial; a long
 * press offers edit, delete or share in a popup. All adapter positions index into the results
 * list, and each change to that list is followed by notifyDataSetChanged. onResume runs the search
 * again, so the list catches up after a return from the editor.
 */
package com.gardatix.chocolate.san.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.util.AppInitializer;
import com.gardatix.chocolate.san.util.DiaryDatabase;
import com.gardatix.chocolate.san.util.KeyboardUtil;
import com.gardatix.chocolate.san.adapter.DiaryAdapter;
import com.gardatix.chocolate.san.model.DiaryEntry;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult when the editor is launched.
     */
    private int editRequestCode = 1005;
    private RecyclerView resultList;
    private Context activityContext;
    /**
     * Handed to the adapter in onCreate and only ever cleared, refilled or trimmed in place, never
     * reassigned.
     */
    private ArrayList<DiaryEntry> results = new ArrayList<>();
    private DiaryDatabase database;
    private DiaryAdapter adapter;

    /**
     * Passes the id, text and list position of one result to EditorActivity; pos must be a valid
     * index into results.
     */
    private void openEditor(int pos) {
        Intent intent = new Intent(SearchActivity.this, EditorActivity.class);
        intent.putExtra("id", results.get(pos).getId());
        intent.putExtra("text", results.get(pos).getText());
        intent.putExtra("pos", pos);
        startActivityForResult(intent, editRequestCode);
    }

    /**
     * Null text counts as empty. An empty query returns early without clearing, so old matches
     * stay shown: type "a", then "ab", then delete both, and the matches for "a" remain.
     */
    private void performSearch() {
        String toSearch = searchInput.getText() == null ? "" : searchInput.getText().toString();
        if (toSearch.length() > 0) {
            results.clear();
            results.addAll(database.search(toSearch, 10));
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The query field that performSearch reads.
     */
    EditText searchInput;


    @Override
    public void onClick(View v) {
        // Only the search button is registered with this listener in onCreate.
        if (v.getId() == R.id.search_button) {
            KeyboardUtil.hideKeyboard(getApplicationContext(), searchInput);
            performSearch();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.search_main);
        database = new DiaryDatabase(this);
        AppInitializer.init(getApplicationContext());

        searchInput = (EditText)findViewById(R.id.search_input);
        // Focus and keyboard come up at once, so the user can type without tapping the field.
        searchInput.requestFocus();
        KeyboardUtil.showKeyboard(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.hideKeyboard(getApplicationContext(), searchInput);
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search on every change makes results follow typing without pressing search.
                performSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final View button = findViewById(R.id.search_button);
        button.setOnClickListener(this);

        resultList = (RecyclerView) findViewById(R.id.recycler_view_data);
        database = new DiaryDatabase(this);


        adapter = new DiaryAdapter(this, results, true);
        adapter.setItemClickListener(new DiaryAdapter.ItemClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                KeyboardUtil.hideKeyboard(activityContext, searchInput);
                PopupMenu popup = new PopupMenu(activityContext, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.item_menu, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        if (item.getItemId() == R.id.item_menu_edit) {
                            openEditor(position);
                        } else if (item.getItemId() == R.id.item_menu_delete) {
                            // The entry is deleted from the database by id before it is removed
                            // from the list, so both steps see the same index.
                            database.deleteEntry(results.get(position).getId());
                            results.remove(position);
                            adapter.notifyDataSetChanged();
                        } else if (item.getItemId() == R.id.item_menu_share) {
                            shareItem(activityContext, position);
                        }
                        return true;
                    }
                });
            }

            @Override
            public void onItemClick(View view, int position) {
                // 1 = web link, 2 = e-mail address, 3 = phone number
                int type = results.get(position).getType();
                // Any other type leaves intent null, and the tap does nothing.
                Intent intent = null;
                if (type == 1) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    String url = results.get(position).getText();
                    intent.setData(Uri.parse(url));
                } else if (type == 2) {
                    // The entry text becomes the scheme-specific part of a mailto URI.
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", results.get(position).getText(), null));
                } else if (type == 3) {
                    intent = new Intent(Intent.ACTION_DIAL);
                    // Text "5551234" gives "tel:5551234", which opens the dialer with the number
                    // filled in.
                    String phoneNum = "tel:" + results.get(position).getText();
                    intent.setData(Uri.parse(phoneNum));
                }
                if (intent != null)
                    startActivity(intent);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setStackFromEnd(true);
        // With reverse layout, the first result is drawn at the bottom of the list.
        manager.setReverseLayout(true);
        resultList.setLayoutManager(manager);
        resultList.setItemAnimator(new DefaultItemAnimator());
        resultList.setAdapter(adapter);
    }

    /**
     * Sends a result's text as plain text through a chooser; pos must be a valid index into
     * results.
     */
    public void shareItem(Context context, int pos) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, results.get(pos).getText());
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sendIntent, "Share With"));
    }

    /**
     * Runs after onCreate and after each return from another activity. With an empty query it
     * changes nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        performSearch();
    }


}
