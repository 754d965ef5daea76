/*
 * Binds a list of diary entries to rows inflated from diary_item, with each holder filling a text,
 * a time and an optional date. The adapter keeps the very list it is given, so its owner changes
 * that list and then notifies the adapter. Each holder passes taps and long presses, with the
 * row's layout position, to whatever listener was set last.
 */
package com.gardatix.chocolate.san.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatix.chocolate.san.R;
import com.gardatix.chocolate.san.model.DiaryEntry;
import com.gardatix.chocolate.san.util.DiaryUtils;

import java.util.ArrayList;

/**
 * One row an entry: its text and time, and its date too when showDate is set. A tap and a long
 * press reach the ItemClickListener with the row's position.
 */
public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final Context context;
    private final ArrayList<DiaryEntry> entries;
    private final boolean showDate;
    /**
     * May stay null, and taps and long presses are then ignored.
     */
    private ItemClickListener itemClickListener;

    public DiaryAdapter(Context context, ArrayList<DiaryEntry> entries, boolean showDate) {
        this.context = context;
        this.entries = entries;
        this.showDate = showDate;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached to the parent here, because RecyclerView adds it itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.diary_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DiaryEntry entry = entries.get(position);
        holder.text.setText(entry.getText());
        // Time and date both come from the same timestamp, formatted through DiaryUtils.
        holder.time.setText(DiaryUtils.formatTime(entry.getTimestamp()));
        if (showDate) {
            holder.date.setText(DiaryUtils.formatDate(entry.getTimestamp()));
        }
        // Set on every bind, so the date is gone whenever showDate is false, whatever the layout's
        // default is.
        holder.date.setVisibility(showDate ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView text;
        final TextView time;
        final TextView date;

        ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.item_text);
            time = (TextView) itemView.findViewById(R.id.item_time);
            date = (TextView) itemView.findViewById(R.id.item_date);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Reports the position as it was laid out at the moment of the tap.
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(v, getLayoutPosition());
            }
            // Always true, with or without a listener, so the long press is consumed and no click
            // follows it.
            return true;
        }
    }
}
