/*
 * Shows a paged list of diary entries fetched from DiaryDatabase with second argument 1, and lets
 * each row be edited, deleted or shared from a popup. The entries list is shared with DiaryAdapter
 * and is changed in place by paging, deletes and editor results, with notifyDataSetChanged after
 * each. EditorActivity is started from the host activity, and its result comes back as an
 * ActivityResult on MainThreadBus. Only results with request code 1007 are applied here. The bus
 * subscriber is active between onStart and onStop.
 */
package com.gardatix.chocolate.san.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.adapter.DiaryAdapter;
import com.gardatix.chocolate.san.model.DiaryEntry;
import com.gardatix.chocolate.san.util.ActivityResult;
import com.gardatix.chocolate.san.util.DiaryDatabase;
import com.gardatix.chocolate.san.util.DiaryUtils;
import com.gardatix.chocolate.san.util.EndlessRecyclerOnScrollListener;
import com.gardatix.chocolate.san.util.MainThreadBus;

import java.util.ArrayList;

public class LinksDiaryFragment extends Fragment {

    private RecyclerView recyclerView;
    private DiaryAdapter adapter;
    private ArrayList<DiaryEntry> entries;
    private EndlessRecyclerOnScrollListener scrollListener;
    private DiaryDatabase dbHelper;
    private Context context;
    /**
     * 1007 sets these editor results apart from the other two fragments' 1005 and 1006.
     */
    private int requestCode = 1007;

    /**
     * Gives the editor the entry's id, text and list index; the index returned as "id_pos" picks
     * the element to update.
     */
    private void openEditor(int position) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("id", entries.get(position).getId());
        intent.putExtra("text", entries.get(position).getText());
        intent.putExtra("pos", position);
        // Started through the activity, so the result reaches the host's onActivityResult and
        // comes back here over the bus.
        getActivity().startActivityForResult(intent, requestCode);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_diary_links, container, false);

        context = getContext();
        dbHelper = new DiaryDatabase(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_data_link);

        // First page at offset 0 with second argument 1; later pages keep the 1 and use the list
        // size as their offset.
        entries = dbHelper.getEntries(0,1);
        // Handing over the list itself lets in-place changes show after the adapter is notified.
        adapter = new DiaryAdapter(context, entries, false);

        adapter.setItemClickListener(new DiaryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {

                // Each click builds its own popup; the final position binds its actions to that
                // row.
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater mInflater = popup.getMenuInflater();
                mInflater.inflate(R.menu.item_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.item_menu_edit) {
                            openEditor(position);
                        } else if (item.getItemId() == R.id.item_menu_delete) {
                            // Deleting by id in the database and by index in the list keeps the
                            // two in step; later rows move down one index.
                            int id = entries.get(position).getId();
                            dbHelper.deleteEntry(id);
                            entries.remove(position);
                            adapter.notifyDataSetChanged();
                        } else if (item.getItemId() == R.id.item_menu_share) {
                            DiaryUtils.shareEntry(context,entries, position);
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
        // Index 0 is drawn at the bottom, and appended pages extend the list upward.
        llManager.setReverseLayout(true);
        llManager.setStackFromEnd(true);



        // The callback ignores its parameters and reads the offset from entries.size().
        scrollListener = new EndlessRecyclerOnScrollListener(llManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                // Later pages use the same second argument, 1, as the first page, and are appended
                // at the end, after the entries loaded now.
                entries.addAll(dbHelper.getEntries(entries.size(),1));
                adapter.notifyDataSetChanged();
            }
        };

        recyclerView.setLayoutManager(llManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
        recyclerView.setOnScrollListener(scrollListener);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the other fragments' editors, 1005 or 1006, are passed to super without
        // changing the list.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String modifedtext = data.getStringExtra("intentdata");
                int position = data.getIntExtra("id_pos", -1);
                // -1 is the fallback when no position came back, so nothing is updated.
                if (position != -1) {
                    // EditorActivity has already saved the text to the database; this updates only
                    // the in-memory copy the adapter shows.
                    entries.get(position).setText(modifedtext);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinding on each start refreshes the rows after returning from the editor.
        adapter.notifyDataSetChanged();
        // The subscriber registered here is removed in onStop(); keep the two calls paired.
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

    // Receives activity results that MainActivity forwards through the bus
    private Object eventSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResult event) {
            // Every registered fragment receives each event; onActivityResult decides whether it
            // belongs here.
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }
    };
}
