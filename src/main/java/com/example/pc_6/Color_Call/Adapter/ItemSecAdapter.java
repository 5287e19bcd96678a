/*
 * Shows a list of strings, one section_item row each, with the text placed in tvItem.
 */
package com.example.pc_6.Color_Call.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.R;

import java.util.List;

public class ItemSecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public List<String> items;

    public ItemSecAdapter(Activity activity, List<String> secName) {
        // Only the list reference is stored, so later changes to that list show up once the
        // adapter is notified.
        this.items = secName;
    }

    @Override
    public int getItemCount() {
        // The row count is the size of that list, so the list must be non-null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        NoteViewHolder itemHeader = (NoteViewHolder) recyclerHolder;
        String item = items.get(position);
        // Each bind overwrites the recycled row's text, so no other state needs resetting.
        itemHeader.tvItem.setText(item.toString());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null root means the row's root layout_ attributes are not applied; RecyclerView gives
        // it default params.
        View vGrid_rows = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_item, null);
        RecyclerView.ViewHolder viewHolder = new NoteViewHolder(vGrid_rows);
        return viewHolder;
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        public TextView tvItem;

        public NoteViewHolder(View itemView) {
            super(itemView);
            tvItem = (TextView) itemView.findViewById(R.id.tvItem);
        }
    }

}
