/*
 * Lists plain category names, one text row each, and turns a tap into a launch of
 * CategoriesVideoActivity with request code 50, passing the category name and contactNumber as
 * extras. After the launch the hosting activity finishes unless contactNumber is "checkNum".
 */
package com.example.pc_6.Color_Call.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.CategoriesVideoActivity;
import com.example.pc_6.Color_Call.R;

import java.util.ArrayList;

public class CollapseCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public ArrayList<String> categories = new ArrayList<>();
    public String contactNumber;

    public CollapseCategoryAdapter(Activity activity, ArrayList<String> categories, String contactNumber) {
        this.activity = activity;
        this.categories = categories;
        this.contactNumber = contactNumber;

    }

    @Override
    public int getItemCount() {
        // There is one row per category string, so duplicate names produce duplicate rows that
        // each open the same category.
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            NoteViewHolder itemHeader = (NoteViewHolder) holder;
            // category is final so the listener can capture the name for this position; rebinding
            // a recycled row replaces the listener.
            final String category = categories.get(position).toString();
            itemHeader.tvVideoCat.setText(category);

            itemHeader.loutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, CategoriesVideoActivity.class);
                    intent.putExtra("categoryName", category);
                    intent.putExtra("ContactNumber", contactNumber);
                    activity.startActivityForResult(intent, 50);
                    // contactNumber must be non-null, since equals is called on it. With
                    // "checkNum" the current screen stays open beneath the new one.
                    if (!contactNumber.equals("checkNum")) {
                        activity.finish();
                    }
                    
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the row's root layout_ attributes are not applied and
        // RecyclerView supplies default params.
        View vGrid_rows = LayoutInflater.from(parent.getContext()).inflate(R.layout.collapse_cat_items, null);
        RecyclerView.ViewHolder viewHolder = new NoteViewHolder(vGrid_rows);
        return viewHolder;
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        public TextView tvVideoCat;
        public LinearLayout loutMain;

        public NoteViewHolder(View itemView) {
            super(itemView);
            tvVideoCat = (TextView) itemView.findViewById(R.id.tvVideoCat);
            loutMain = (LinearLayout) itemView.findViewById(R.id.loutMain);

        }
    }
}
