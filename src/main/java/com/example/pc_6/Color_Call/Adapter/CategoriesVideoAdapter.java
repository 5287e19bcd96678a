/*
 * Shows one row per Item in a RecyclerView, with the item's category as the label and a thumbnail
 * loaded by Glide from a URL built from basePath, the category and the item name. Tapping a row
 * opens CategoriesVideoActivity for that category and passes contactNumber along with it. The
 * hosting activity then finishes unless contactNumber is the marker value "checkNum".
 */
package com.example.pc_6.Color_Call.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.pc_6.Color_Call.CategoriesVideoActivity;
import com.example.pc_6.Color_Call.R;
import com.example.pc_6.Color_Call.Utils.Constant;
import com.example.pc_6.Color_Call.Utils.Item;

import java.util.ArrayList;

public class CategoriesVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public ArrayList<Item> items = new ArrayList<>();
    public String contactNumber, basePath;


    /**
     * Only activity, items, basePath and contactNumber are kept; categories and categoryThumbs are
     * accepted but never stored.
     */
    public CategoriesVideoAdapter(Activity activity, ArrayList<String> categories, ArrayList<Item> items, ArrayList<String> categoryThumbs, String basePath, String contactNumber) {
        this.activity = activity;
        this.items = items;
        this.contactNumber = contactNumber;
        this.basePath = basePath;
    }

    @Override
    public int getItemCount() {
        // The row count follows items alone, so items must be non-null here.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        NoteViewHolder gridImagesHolder = (NoteViewHolder) recyclerHolder;
        // category is final so the click listener below can capture it; each bind installs a fresh
        // listener, replacing the one left from the view's previous position.
        final String category = items.get(position).getCategory();
        gridImagesHolder.tvVideoCat.setText(category);

        gridImagesHolder.rLoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, CategoriesVideoActivity.class);
                intent.putExtra("categoryName", category);
                intent.putExtra("ContactNumber", contactNumber);
                // Request code 50 routes the result back to the hosting activity's
                // onActivityResult. contactNumber must be non-null, as equals is called on it.
                activity.startActivityForResult(intent, 50);
                if (!contactNumber.equals("checkNum")) {
                    activity.finish();
                }

            }
        });

        String catThumbName = items.get(position).getItemName();
        // Only spaces in the item name are escaped; the category is used as is. For example,
        // basePath "B", category "Love" and item name "red rose.jpg" give
        // "B/Love/thum/red%20rose.jpg".
        String catThumbUri = basePath + "/" + category + "/thum/" + catThumbName.replace(" ", "%20");

        Glide.with(this.activity)  // context
                .load(catThumbUri)
                .apply(Constant.thumoption)
                .into(gridImagesHolder.categoryImage);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the layout_ attributes on its root are not
        // applied and RecyclerView gives it default layout params.
        View vGrid_rows = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_top_item, null);
        RecyclerView.ViewHolder viewHolder = new NoteViewHolder(vGrid_rows);
        return viewHolder;
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rLoutMain;
        public TextView tvVideoCat;
        public ImageView categoryImage;

        public NoteViewHolder(View itemView) {
            super(itemView);
            tvVideoCat = (TextView) itemView.findViewById(R.id.tvVideoCat);
            rLoutMain = (LinearLayout) itemView.findViewById(R.id.rLoutMain);
            categoryImage = (ImageView) itemView.findViewById(R.id.imgCategory);
        }
    }
}
