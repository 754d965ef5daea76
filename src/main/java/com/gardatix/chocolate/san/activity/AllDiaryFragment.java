/*
 * Shows diary entries in a reversed, paged list with an input box for writing new ones, and lets
 * each row be edited, deleted or shared from a popup menu. onCreateView loads the first page from
 * DiaryDatabase into the entries list that DiaryAdapter displays. Saves, deletes, later pages and
 * editor results all change that list in place and then notify the adapter. Edits run in
 * EditorActivity, launched through the host activity, so the result returns as an ActivityResult
 * event on MainThreadBus. This fragment applies it only when the request code is its own 1005.
 */
package com.gardatix.chocolate.san.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.squareup.otto.Subscribe;
import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.adapter.DiaryAdapter;
import com.gardatix.chocolate.san.model.DiaryEntry;
import com.gardatix.chocolate.san.util.ActivityResult;
import com.gardatix.chocolate.san.util.DiaryDatabase;
import com.gardatix.chocolate.san.util.EndlessRecyclerOnScrollListener;
import com.gardatix.chocolate.san.util.MainThreadBus;

import java.util.ArrayList;
import java.util.Calendar;

public class AllDiaryFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private DiaryAdapter adapter;
    private Context context;
    private DiaryDatabase dbHelper;
    private ImageButton saveButton;
    /**
     * The adapter holds this same list, so an index here is also an adapter position, as used by
     * openEditor, delete, share and editor results.
     */
    private ArrayList<DiaryEntry> entries;
    private EditText editText;
    private EndlessRecyclerOnScrollListener scrollListener;
    /**
     * Marks editor results as this fragment's; the links and calls fragments use 1007 and 1006, so
     * their events fail the check in onActivityResult.
     */
    private int requestCode = 1005;

    /**
     * Sends the entry's id, text and list index to the editor; the index comes back as "id_pos" so
     * the same element can be updated. The editor is started from the activity, so the result
     * reaches the host's onActivityResult, not this fragment.
     */
    private void openEditor(int position) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("id", entries.get(position).getId());
        intent.putExtra("text", entries.get(position).getText());
        intent.putExtra("pos", position);
        getActivity().startActivityForResult(intent, requestCode);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_diary_all, container, false);
        context = getContext();
        dbHelper = new DiaryDatabase(context);

        saveButton = (ImageButton) view.findViewById(R.id.text_save_box);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_data);
        editText = (EditText) view.findViewById(R.id.text_edit_box);
        // Hovering, touching or clicking the box all scroll to index 0, which the reversed layout
        // draws at the bottom edge.
        editText.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                recyclerView.scrollToPosition(0);
                return false;
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places the cursor.
                recyclerView.scrollToPosition(0);
                return false;
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }
        });


        // The first page starts at offset 0; the second argument, 0, stays the same for every
        // later page.
        entries = dbHelper.getEntries(0,0);
        saveButton.setOnClickListener(this);

        // The adapter is given the list object itself, so later add, remove and setText calls show
        // after notifyDataSetChanged.
        adapter = new DiaryAdapter(context, entries, true);
        adapter.setItemClickListener(new DiaryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater mInflater = popup.getMenuInflater();
                mInflater.inflate(R.menu.item_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.item_menu_edit) {
                            openEditor(position);
                        } else if (item.getItemId() == R.id.item_menu_delete) {
                            // The row is deleted in the database by its id and in the list by its
                            // index; every later row moves down one index, e.g. removing index 2
                            // makes the old index 3 the new 2.
                            int id = entries.get(position).getId();
                            dbHelper.deleteEntry(id);
                            entries.remove(position);
                            adapter.notifyDataSetChanged();

                        } else if (item.getItemId() == R.id.item_menu_share) {
                            shareEntry(context, position);
                        }
                        return true;
                    }
                });
                popup.show(); // showing popup menu
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });

        final LinearLayoutManager llManager = new LinearLayoutManager(context);
        // With reverse layout and stack-from-end, index 0 sits at the bottom, so an entry inserted
        // at index 0 appears there and pages appended to the end extend the list upward.
        llManager.setReverseLayout(true);
        llManager.setStackFromEnd(true);


        // onLoadMore ignores its parameters and takes its offset from the current list size.
        scrollListener = new EndlessRecyclerOnScrollListener(llManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                // Each later page is appended after the entries already loaded, counted now, as
                // saves and deletes change them.
                entries.addAll(dbHelper.getEntries(entries.size(),0));
                adapter.notifyDataSetChanged();
            }
        };

        recyclerView.setLayoutManager(llManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
        recyclerView.setOnScrollListener(scrollListener);
        // Opens the premium app's store page
        view.findViewById(R.id.nbubble_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goAdpro = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.gardatix.chocolate.nm.premium"));
                context.startActivity(goAdpro);
            }
        });

        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from this fragment's editor with a real position changes the list.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String modifedtext = data.getStringExtra("intentdata");
                int position = data.getIntExtra("id_pos", -1);
                // -1 is the default for a missing "id_pos"; the editor itself sends -1 if it was
                // started without "pos".
                if (position != -1) {
                    // Only the in-memory text is changed here, because EditorActivity has already
                    // written the new text with updateEntry.
                    entries.get(position).setText(modifedtext);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void shareEntry(Context context, int position) {

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Sends the entry's text as plain text, and the chooser titled "Share With" lets the user
        // pick the receiving app.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, entries.get(position).getText());
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sharingIntent, "Share With"));

    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds every row when the fragment starts again, for example on returning from the
        // editor.
        adapter.notifyDataSetChanged();
        // The subscriber registered here is removed again in onStop(), so the two calls must stay
        // paired.
        MainThreadBus.getInstance().register(eventSubscriber);
    }

    @Override
    public void onPause() {
        adapter.notifyDataSetChanged();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        MainThreadBus.getInstance().unregister(eventSubscriber);
    }

    /**
     * Input of length zero is ignored. Otherwise the entry gets the current time in milliseconds
     * and is inserted into the database. It is then put at index 0 and scrolled into view at the
     * bottom, and the box is cleared.
     */
    public void saveNewEntry() {
        String str = editText.getText().toString();
        if (str.length() > 0) {

            Calendar cal = Calendar.getInstance();
            DiaryEntry entry = new DiaryEntry();
            entry.setText(str);
            entry.setTimestamp(cal.getTimeInMillis());
            dbHelper.insertEntry(entry);
            entries.add(0, entry);
            recyclerView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
            editText.setText("");

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_save_box:
                saveNewEntry();
                break;
            case R.id.text_edit_box:

                    if (adapter.getItemCount() > 0) {
                        recyclerView.scrollToPosition(0);
                        adapter.notifyDataSetChanged();
                    }

                break;

        }
    }

    // Receives activity results that MainActivity forwards through the bus
    private Object eventSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResult event) {
            // Every registered fragment gets each event; onActivityResult then picks out this
            // fragment's request code.
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }
    };
}
