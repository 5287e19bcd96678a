package com.example.pc_6.Color_Call.Adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.pc_6.Color_Call.R;
import com.example.pc_6.Color_Call.Utils.Constant;
import com.example.pc_6.Color_Call.Utils.Preference;

import java.util.ArrayList;

public class CallButtonAdapter extends RecyclerView.Adapter<CallButtonAdapter.MyViewHolder> {
    public Activity activity;
    public ArrayList<String> asset_path;
    public int itemWidth;
    public int itemHeight;
    public float density;
    public Preference preference;

    public CallButtonAdapter(Activity activity, ArrayList<String> asset_path) {
        this.activity = activity;
        this.asset_path = asset_path;
        preference = new Preference(activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = activity.getResources().getDisplayMetrics().density;
        // two columns with 48dp of total spacing, 507:750 aspect ratio
        itemWidth = (int) (dm.widthPixels - (48 * density)) / 2;
        itemHeight = itemWidth * 750 / 507;
    }

    @Override
    public int getItemCount() {
        return asset_path.size();
    }

    /**
     * Reads the preference on every call, so each bind sees the latest saved theme. The default is
     * built from the first entry, which needs a non-empty list; binds only happen when the item
     * count is above zero.
     */
    public String getSavedThemePath(){
        String themeKey = Constant.scall;
        String firstAsset = asset_path.get(0);
        Log.i("CallButton_v1 : ", " Adapter : " + themeKey);
        String _fullPath = preference.getString(themeKey, "file:///android_asset/" + firstAsset);

        return _fullPath;
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Forces every cell to the size computed in the constructor, whatever the row layout
        // declares.
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        holder.parentLayout.setLayoutParams(rparams);
        // The mark is hidden before the check because holders are recycled; without the reset, a
        // reused cell could keep the mark of an earlier theme.
        holder.selectedLayout.setVisibility(View.GONE);
        String _fullPath = "file:///android_asset/" + asset_path.get(position).toString();

        if(getSavedThemePath().equals(_fullPath)){
            holder.selectedLayout.setVisibility(View.VISIBLE);
        }

        Glide.with(activity).load(Uri.parse(_fullPath))
                .into(holder.thumbImage);
    }

    @NonNull
    @Override
    public CallButtonAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false lets the row's layout attributes
        // resolve against the RecyclerView without adding the view twice.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.callbtn_row, parent, false);

        return new CallButtonAdapter.MyViewHolder(convertView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public CardView cardView;
        public RelativeLayout parentLayout;
        public LinearLayout selectedLayout;

        public MyViewHolder(View convertView) {
            super(convertView);
            thumbImage = convertView.findViewById(R.id.ivcallitem);
            selectedLayout = convertView.findViewById(R.id.loutSelected);
            cardView = convertView.findViewById(R.id.relcallitem);
            parentLayout = convertView.findViewById(R.id.parentLyt);
        }
    }
}
