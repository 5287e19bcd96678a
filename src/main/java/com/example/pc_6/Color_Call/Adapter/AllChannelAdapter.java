/*
 * Shows one grid cell per category, pairing each category name with a thumbnail that Glide loads
 * from a server URL, and opens CategoriesVideoActivity for the tapped category. Both lists are
 * read at the same position, so thumbNames needs at least as many entries as categoryNames, which
 * alone sets the item count. The contact number given at construction is passed on unchanged to
 * every category screen it opens.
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

import java.util.ArrayList;

public class AllChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public ArrayList<String> categoryNames = new ArrayList<>();
    public ArrayList<String> thumbNames = new ArrayList<>();
    public String baseUrl;
    public String contactNumber;
    /**
     * The lists are kept as passed in, replacing the empty lists from the field initialisers;
     * baseUrl is the root that every thumbnail URL is built on.
     */
    public AllChannelAdapter(Activity activity, ArrayList<String> categoryNames, ArrayList<String> thumbNames, String baseUrl, String contactNumber){
        this.activity=activity;
        this.categoryNames=categoryNames;
        this.thumbNames=thumbNames;
        this.baseUrl=baseUrl;
        this.contactNumber=contactNumber;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent makes the inflater ignore the layout attributes on the item's root view.
        View vw= LayoutInflater.from(parent.getContext()).inflate(R.layout.all_channel_item,null);
        return new NoteViewHolder(vw);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoteViewHolder noteViewHolder = (NoteViewHolder) holder;
        final String categoryName=categoryNames.get(position).toString();
        noteViewHolder.tvVideoCat.setText(categoryName);
        String thumbName=thumbNames.get(position);
        // Only the thumbnail name has spaces encoded, and the category name goes into the URL as
        // it is. For example, category Love and thumbnail "red rose.jpg" give baseUrl +
        // "/Love/thum/red%20rose.jpg".
        thumbName=thumbName.replace(" ", "%20");
        String fnlThumbName=baseUrl+"/"+categoryName+"/thum/"+thumbName;
        Glide.with(activity).load(fnlThumbName).apply(Constant.thumoption).into(noteViewHolder.imgAllCat);
        // The listener is replaced on every bind, so a recycled cell opens the category it now
        // shows rather than an earlier one.
        noteViewHolder.loutAllChannelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity,CategoriesVideoActivity.class);
                intent.putExtra("categoryName",categoryName);
                intent.putExtra("ContactNumber",contactNumber);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryNames.size();
    }
    /**
     * Looks up the title, the thumbnail and the clickable row once per inflated view, so binding
     * does no view lookups.
     */
    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        public TextView tvVideoCat;
        public ImageView imgAllCat;
        public LinearLayout loutAllChannelItem;
        public NoteViewHolder(View v) {
            super(v);
            tvVideoCat = v.findViewById(R.id.tvVideoCat);
            imgAllCat = v.findViewById(R.id.imgAllCat);
            loutAllChannelItem = v.findViewById(R.id.loutAllChannelItem);
        }
    }
}
