package com.gardatix.chocolate.san.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.af;
import android.support.v7.widget.at;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.h;
import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.adapter.DiaryAdapter;
import com.gardatix.chocolate.san.model.DiaryEntry;
import com.gardatix.chocolate.san.util.ActivityResult;
import com.gardatix.chocolate.san.util.DiaryDatabase;
import com.gardatix.chocolate.san.util.DiaryUtils;
import com.gardatix.chocolate.san.util.EndlessRecyclerOnScrollListener;
import com.gardatix.chocolate.san.util.MainThreadBus;

import java.util.ArrayList;

/**
 * Lists the link entries, passing 1 as the second argument to every getEntries query, including
 * the pages loaded later.
 */
public class LinksDiaryFragment extends k {

    private RecyclerView recyclerView;
    private DiaryAdapter adapter;
    private ArrayList<DiaryEntry> entries;
    private EndlessRecyclerOnScrollListener scrollListener;
    private DiaryDatabase dbHelper;
    /**
     * The context is assigned again when the view is created, and that later value is the one
     * used.
     */
    private Context context = b();
    private int requestCode = 1007;

    /**
     * The position indexes the in-memory list. It returns as "id_pos" and updates whichever entry
     * sits at that index when the result arrives.
     */
    private void openEditor(int position) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("id", entries.get(position).getId());
        intent.putExtra("text", entries.get(position).getText());
        intent.putExtra("pos", position);
        // This is started from the host activity, so the result comes back through MainActivity
        // and the bus subscriber, not directly to this fragment.
        c().startActivityForResult(intent, requestCode);

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_diary_links, container, false);

        context = b();
        dbHelper = new DiaryDatabase(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_data_link);

        entries = dbHelper.getEntries(0,1);
        adapter = new DiaryAdapter(context, entries, false);

        adapter.setItemClickListener(new DiaryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {

                at popup = new at(context, v);
                MenuInflater mInflater = popup.b();
                mInflater.inflate(R.menu.item_menu, popup.a());

                popup.a(new at.b() {
                    @Override
                    public boolean a(MenuItem item) {

                        if (item.getItemId() == R.id.item_menu_edit) {
                            openEditor(position);
                        } else if (item.getItemId() == R.id.item_menu_delete) {
                            // The database id is read before the entry is removed from the list,
                            // because the index shifts afterwards.
                            int id = entries.get(position).getId();
                            dbHelper.deleteEntry(id);
                            entries.remove(position);
                            adapter.c();
                        } else if (item.getItemId() == R.id.item_menu_share) {
                            DiaryUtils.shareEntry(context,entries, position);
                        }
                        return true;
                    }
                });

                popup.c(); // showing popup menu
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });

        final LinearLayoutManager llManager = new LinearLayoutManager(context);
        llManager.a(true);
        llManager.b(true);



        scrollListener = new EndlessRecyclerOnScrollListener(llManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                // Later pages use the same second argument, 1, as the first page, and are appended
                // at the end.
                entries.addAll(dbHelper.getEntries(current_page,1));
                adapter.c();
            }
        };

        recyclerView.setLayoutManager(llManager);
        recyclerView.setItemAnimator(new af());
        recyclerView.setAdapter(adapter);
        recyclerView.a(0);
        recyclerView.setOnScrollListener(scrollListener);

        return view;
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        // Every fragment receives every forwarded result, and only request code 1007 belongs to
        // this one.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String modifedtext = data.getStringExtra("intentdata");
                int position = data.getIntExtra("id_pos", -1);
                // A missing "id_pos" gives -1, and the list is left unchanged.
                if (position != -1) {
                    entries.get(position).setText(modifedtext);
                    adapter.c();
                }
            }
        }
        super.a(requestCode, resultCode, data);
    }

    @Override
    public void j() {
        super.j();
        adapter.c();
        // The subscriber registered here is removed in m(); keep the two calls paired.
        MainThreadBus.getInstance().b(eventSubscriber);
    }

    @Override
    public void k() {
        adapter.c();
        super.k();
    }

    @Override
    public void m() {
        super.m();
        MainThreadBus.getInstance().c(eventSubscriber);
    }

    // Receives activity results that MainActivity forwards through the bus
    private Object eventSubscriber = new Object() {
        @h
        public void onActivityResultReceived(ActivityResult event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            a(requestCode, resultCode, data);
        }
    };
}
