/*
 * Builds the grid of videos in one category. Each cell shows the video's thumbnail from the
 * server, a title cut from the file name, the accept and decline icons of the saved button theme,
 * and a mark on the video currently chosen. A tap opens PreviewSetActivity with the video's server
 * path when a network is connected. Offline, the tap searches the app's private directory for a
 * downloaded .mp4 with the same name and shows a snackbar if there is none. State comes from
 * preferences (videoThumb, AnswerLeft and the icon keys SelectButtonActivity writes), and a
 * matching cell writes result and listData back.
 */
package com.example.pc_6.Color_Call.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.pc_6.Color_Call.PreviewSetActivity;
import com.example.pc_6.Color_Call.R;
import com.example.pc_6.Color_Call.Utils.Constant;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CatListAdapter extends RecyclerView.Adapter<CatListAdapter.MyViewHolder> {
    public String contactNumber;
    public Activity activity;
    public ArrayList<String> videoNames = new ArrayList<>();
    public String categoryFolder;
    public String basePath;
    public int itemWidth;
    public int itemHeight;
    public float density;
    public Preference preference;
    public Preference savedPreference;
    public View rootView;
    public String defaultGreenUri;
    public String defaultRedUri;
    public File cacheDir;
    public List<File> listFiles;
    /**
     * videoNames holds thumbnail file names. The video file name, the thumbnail URL and the video
     * URL are all derived from them together with basePath and categoryFolder.
     */
    public CatListAdapter(Activity activity, ArrayList<String> videoNames, String basePath, View rootView, String categoryFolder, String contactNumber) {
        this.activity = activity;
        this.videoNames = videoNames;
        this.categoryFolder=categoryFolder;
        this.basePath=basePath;
        this.rootView=rootView;
        this.contactNumber=contactNumber;

        preference = new Preference(activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = activity.getResources().getDisplayMetrics().density;
        // two columns with 48dp of total spacing, 450:800 aspect ratio
        itemWidth = (int) (dm.widthPixels - (48 * density)) / 2;
        itemHeight = itemWidth * 800 / 450;

        // A second Preference on the same activity: the bind reads through preference and writes
        // result and listData through this one.
        savedPreference=new Preference(activity);

    }

    @Override
    public int getItemCount() {
        return videoNames.size();
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.category_video, parent, false);
        return new MyViewHolder(convertView);
    }


    /**
     * Returns the string without its first character; an empty string makes substring(1) throw.
     */
    public String removeFirstChar(String str) {
        return str.substring(1);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Any exception during binding is caught and dropped, leaving the cell with whatever was
        // set before the failure.
        try{
            LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            holder.cardView.setLayoutParams(rparams);
            holder.selectedImage.setVisibility(View.INVISIBLE);
            String videoThumbName=videoNames.get(position);
            // A name with no '.' makes lastIndexOf return -1, and substring(0, -1) throws into the
            // outer catch. For example, "Love_Red rose.jpg" gives name "Love_Red rose", vName
            // "Love_Red rose.mp4" and a thumbnail URL ending "/thum/Love_Red%20rose.jpg".
            final String name = videoThumbName.substring(0, videoThumbName.lastIndexOf('.'));
            String videoName=name;
            final String vName = name + ".mp4";
            final String thumbUri=basePath+"/"+categoryFolder+"/thum/"+videoThumbName.replace(" ", "%20");
            Log.i("D-K_", " : ThumbName : " + videoThumbName);
            Log.i("D-K_", " : name : " + name);
            Log.i("D-K_", " : Vname : " + vName);
            Log.i("D-K_", " : ThumbUri : " + thumbUri);
            Log.i("D-K_", " : FinalPath : " + basePath + "/"  + vName.replace(" ", "%20"));
            String resultThumbUri=preference.getString("videoThumb");
            boolean isDone=preference.getBoolean("doneClick",false);
            // The title is the part after the last underscore, so "Love_Red rose" shows "Red
            // rose". With no underscore, idx is -1 and the whole name is kept.
            int idx = videoName.lastIndexOf("_");
            videoName = videoName.substring(idx + 1);
            String titleName=videoName;
            holder.titleText.setText(""+titleName);
            // The defaults are the c0 icons, the same paths savePngTheme writes for position 0, so
            // a cell without a saved theme looks as if the first button theme were chosen.
            defaultGreenUri = "file:///android_asset/" + Constant.callFolder + "/c0/0.png";
            defaultRedUri = "file:///android_asset/" + Constant.callFolder + "/c0/1.png";
            String greenIconFullPath = preference.getString(Constant.cgreen, defaultGreenUri);
            String redIconFullPath = preference.getString(Constant.cred, defaultRedUri);


            // AnswerLeft defaults to true. When it is false, the two icons swap slots, so the red
            // icon appears where accept normally sits.
            boolean isAnswerLeft = preference.getBoolean("AnswerLeft", true);
            if(isAnswerLeft) {
                Glide.with(activity).load(Uri.parse(greenIconFullPath))
                        .into(holder.acceptCallImage);
                Glide.with(activity).load(Uri.parse(redIconFullPath))
                        .into(holder.declineCallImage);
            }
            else{
                Glide.with(activity).load(Uri.parse(redIconFullPath))
                        .into(holder.acceptCallImage);
                Glide.with(activity).load(Uri.parse(greenIconFullPath))
                        .into(holder.declineCallImage);
            }
            Log.i("Dev-K", " : ResultThumbUri : " + resultThumbUri);
            // The default mark is hidden first because holders are recycled, then shown only for
            // the cell that matches.
            holder.defaultLayout.setVisibility(View.GONE);

            // A stored thumbnail URL must equal this cell's URL exactly, including %20 encoding
            // and basePath. Only when none is stored does the name fall back to a comparison with
            // Constant.defaultVidName.
            if (resultThumbUri!=null) {
                if (resultThumbUri.equals(thumbUri)){
                    holder.defaultLayout.setVisibility(View.VISIBLE);
                    boolean value=resultThumbUri.equals(thumbUri);
                    // value is always true here because it repeats the enclosing test. Every bind
                    // of the matching cell writes both keys again.
                    savedPreference.setBoolean("result",value);
                    savedPreference.setString("listData",thumbUri);
                }
            }else{
                String defaultValue= Constant.defaultVidName;
                if(name.equals(defaultValue)){
                    holder.defaultLayout.setVisibility(View.VISIBLE);
                }
            }
            Glide.with(activity).load(thumbUri).apply(Constant.thumoption).into(holder.thumbImage);
            // A fresh listener on each bind captures this cell's name, vName and thumbUri, so a
            // recycled cell opens its current video.
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exceptions thrown while handling the tap are caught and dropped, so a
                    // failure leaves the screen as it is without any message.
                    try{
                        boolean connectionStatus=isNetworkAvailable();
                        if(connectionStatus) {
                            Intent intent = new Intent(activity, PreviewSetActivity.class);
                            intent.putExtra("title", name);
                            // Unlike the thumbnail, the video sits directly in the category folder
                            // without /thum/. Request code 9 is how the result of the preview
                            // reaches the activity.
                            intent.putExtra("path",basePath+"/"+categoryFolder+"/"+vName.replace(" ", "%20"));
                            intent.putExtra("thumb",thumbUri);
                            intent.putExtra("ContactNumber",contactNumber);
                            activity.startActivityForResult(intent,9);
                        }else{
                            // offline: look for the video among the already downloaded files
                            ContextWrapper cw = new ContextWrapper(activity);
                            // The directory is named after the app's app_name string inside the
                            // app's private storage, where downloaded videos are looked for.
                            cacheDir = cw.getDir(activity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                            if (!cacheDir.exists()) {
                                cacheDir.mkdir();
                            }
                            // Collects every .mp4 at any depth under the directory, so a copy in a
                            // subfolder still counts.
                            listFiles = getListFiles(cacheDir);
                            boolean found = false;
                            for (int i = 0; !found && i < listFiles.size(); i++) {
                                Log.i("get_Dir_Path : ", " : " + listFiles.get(i).getAbsolutePath());
                                String filePath = listFiles.get(i).getAbsolutePath();
                                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                                Log.i("Dev_Jordan__", " : getUri : " + filePath);
                                Log.i("Dev_Jordan__", " : videoCollection : " + fileName);
                                // A match is by file name alone, and the first match starts the
                                // preview.
                                if (vName.equals(fileName)) {
                                    found = true;
                                    Intent intent = new Intent(activity, PreviewSetActivity.class);
                                    intent.putExtra("title", name);
                                    intent.putExtra("path",basePath+"/"+categoryFolder+"/"+vName.replace(" ", "%20"));
                                    intent.putExtra("thumb",thumbUri);
                                    intent.putExtra("ContactNumber",contactNumber);
                                    // videoIndex is the match's position in the flattened list,
                                    // whose order follows the order in which the directory listing
                                    // returns its entries.
                                    intent.putExtra("videoIndex",i);
                                    activity.startActivityForResult(intent,9);
                                }
                            }
                            // With no downloaded copy the snackbar appears and this screen stays.
                            if (!found) {
                                Snackbar.make(rootView, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Once a preview is opened, the activity is closed unless it was opened
                        // with the contact number "checkNum".
                        if(!contactNumber.equals("checkNum")){
                            // Runs on the online path and after an offline match alike; the
                            // no-match path has already returned.
                            activity.finish();
                        }
                    }catch (Exception e){

                    }
                }
            });
        }catch (Exception e){

        }

    }

    /**
     * Holds every view lookup for one cell; binding uses the thumbnail, title, call icons, card,
     * default mark and tap area.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage, selectedImage;
        public ImageView playIcon;
        public ImageView acceptCallImage;
        public ImageView declineCallImage;
        public LinearLayout selectedLayout;
        public LinearLayout defaultLayout;
        public LinearLayout videoLayout;
        public CardView cardView;
        public RelativeLayout parentLayout;
        public TextView titleText;
        public MyViewHolder(View convertView) {
            super(convertView);
            thumbImage = convertView.findViewById(R.id.vidImage);
            selectedImage = convertView.findViewById(R.id.imgSelected);
            selectedLayout = convertView.findViewById(R.id.loutSelected);
            defaultLayout = convertView.findViewById(R.id.loutDefault);
            videoLayout = convertView.findViewById(R.id.relvid);
            playIcon = convertView.findViewById(R.id.ivplay);
            acceptCallImage = convertView.findViewById(R.id.imgAcceptCall);
            declineCallImage = convertView.findViewById(R.id.imgDeclineCall);
            cardView = convertView.findViewById(R.id.card);
            parentLayout = convertView.findViewById(R.id.parentLyt);
            titleText = convertView.findViewById(R.id.txtThumbTitle);
        }
    }

    /**
     * Walks the tree depth first, descending into each subdirectory and keeping only files whose
     * names end in ".mp4", case-sensitively.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFlist = new ArrayList<File>();
        Log.i("parentDir : ", " : " + parentDir.toString());
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFlist.addAll(getListFiles(file));
            } else {
                if (file.getName().endsWith(".mp4")) {
                    inFlist.add(file);
                }
            }
        }
        return inFlist;
    }

    /**
     * strName is a path relative to the assets root. A failure to open returns null, and
     * BitmapFactory also yields null for data it cannot decode. An error while closing the stream
     * is ignored and the bitmap is still returned.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open(strName);
        } catch (IOException e) {
            // Returns null when the asset cannot be opened.
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * True only when there is an active network and it reports itself as connected; it does not
     * test whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
