/*
 * Binds a grid of video previews. For each position it pairs a folder name with a thumbnail file
 * name and sizes the card to a two-column 450:800 cell. It then loads the thumbnail and the chosen
 * answer and decline icons, and marks the row whose thumbnail URL matches the one stored under
 * "videoThumb". When a network is connected, a tap opens PreviewSetActivity with request code 9.
 * Offline, it searches the app's private directory for a downloaded .mp4 of the same name and
 * opens the preview only if one is found. thumbNames and folderNames are parallel lists read at
 * the same index.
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

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
    public Activity activity;
    public String basePath;
    public ArrayList<String> thumbNames = new ArrayList<>();
    public ArrayList<String> folderNames = new ArrayList<>();
    public File cacheDir;
    public List<File> listFiles;
    public View rootView;
    public String contactNumber;
    public Preference preference;
    /**
     * listPreference is a second Preference on the same activity; bind writes "result" and
     * "listData" through it while reading through preference.
     */
    public Preference listPreference;
    public String defaultGreenUri, defaultRedUri;
    public int imageWidth, imageHeight;
    public float density;

    public HomeAdapter(Activity activity, ArrayList<String> thumbNames, ArrayList<String> folderNames, String basePath, View rootView, String contactNumber) {
        this.activity = activity;
        this.thumbNames = thumbNames;
        this.folderNames = folderNames;
        this.basePath = basePath;
        this.rootView = rootView;
        this.contactNumber = contactNumber;

        preference = new Preference(activity);


        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        density = activity.getResources().getDisplayMetrics().density;
        // 48 dp of horizontal spacing is subtracted before halving into two columns, and the
        // height keeps a 450:800 ratio. For example, 1080 px wide at density 3 gives 1080 - 144 =
        // 936, halved to 468, and a height of 468 * 800 / 450 = 832.
        imageWidth = (int) (metrics.widthPixels - (48 * density));
        imageWidth /= 2;
        imageHeight = (imageWidth * 800) / 450;


        listPreference = new Preference(activity);

    }

    @Override
    public int getItemCount() {
        // The row count comes from thumbNames, so folderNames must have at least as many entries,
        // since bind reads both at the same position.
        return thumbNames.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView vidImage,declineImage,acceptImage,playImage, selectedImage;
        public RelativeLayout parentLayout;
        public CardView cardView;
        public LinearLayout videoLayout, selectedLayout, defaultLayout;
        public TextView titleText;

        public MyViewHolder(View view) {
            super(view);

            vidImage = (ImageView) view.findViewById(R.id.vidImage);
            selectedImage = (ImageView) view.findViewById(R.id.imgSelected);
            selectedLayout = (LinearLayout) view.findViewById(R.id.loutSelected);
            defaultLayout = (LinearLayout) view.findViewById(R.id.loutDefault);
            videoLayout = (LinearLayout) view.findViewById(R.id.relvid);
            playImage = (ImageView) view.findViewById(R.id.ivplay);
            acceptImage = (ImageView) view.findViewById(R.id.imgAcceptCall);
            declineImage = (ImageView) view.findViewById(R.id.imgDeclineCall);
            parentLayout = (RelativeLayout) view.findViewById(R.id.parentLyt);
            titleText = (TextView) view.findViewById(R.id.txtThumbTitle);
            cardView = (CardView) view.findViewById(R.id.card);

        }
    }

    @Override
    public HomeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against parent without attaching lets the row's root layout_ attributes
        // resolve; RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.svideo_row_trend, parent, false);

        return new HomeAdapter.MyViewHolder(view);
    }

    public String removeFirstChar(String s) {
        // Drops the first character: "a" gives "", while an empty string throws
        // StringIndexOutOfBoundsException.
        return s.substring(1);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        LinearLayout.LayoutParams params;
        // The size is set on every bind because recycled rows reuse their card; selectedImage is
        // reset for the same reason.
        params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        myViewHolder.cardView.setLayoutParams(params);
        myViewHolder.selectedImage.setVisibility(View.INVISIBLE);

        String folderName = folderNames.get(position);
        String thumbName = thumbNames.get(position);
        // thumbName must contain a dot, or lastIndexOf returns -1 and substring throws. For
        // "abc_Love.jpg", Name is "abc_Love" and UriVName is "abc_Love.mp4".
        String Name = thumbName.substring(0, thumbName.lastIndexOf('.'));
        String UriVName = Name + ".mp4";
        // Only spaces are escaped, as %20; the folder name is used unescaped.
        String UriThumb = basePath + "/" + folderName + "/thum/" + thumbName.replace(" ", "%20");
        Log.i("D-K_", " : ThumbName : " + thumbName);
        Log.i("D-K_", " : name : " + Name);
        Log.i("D-K_", " : Vname : " + UriVName);
        Log.i("D-K_", " : ThumbUri : " + UriThumb);
        Log.i("D-K_", " : FinalPath : " + basePath + "/" + UriVName.replace(" ", "%20"));

        String videoThumb = preference.getString("videoThumb");
        boolean doneClick = preference.getBoolean("doneClick", false);


        // The heading is the text after the last underscore, so "abc_Love" shows "Love". With no
        // underscore, lastIndexOf gives -1 and the whole name is shown.
        String JustHeading = Name.substring(Name.lastIndexOf("_") + 1);
        myViewHolder.titleText.setText("" + JustHeading);

        // These asset URIs are passed as the defaults to the Constant.cgreen and Constant.cred
        // lookups below.
        defaultGreenUri = "file:///android_asset/" + Constant.callFolder + "/" + "c0/0.png";
        defaultRedUri = "file:///android_asset/" + Constant.callFolder + "/" + "c0/1.png";
        String answer = preference.getString(Constant.cgreen, defaultGreenUri);
        String decline = preference.getString(Constant.cred, defaultRedUri);
        // With "AnswerLeft" unset or true, the answer icon goes into acceptImage; false swaps the
        // two icons between the image views.
        if (preference.getBoolean("AnswerLeft", true)) {
            Glide.with(activity).load(Uri.parse(answer)).into(myViewHolder.acceptImage);
            Glide.with(activity).load(Uri.parse(decline)).into(myViewHolder.declineImage);
        } else {
            Glide.with(activity).load(Uri.parse(decline)).into(myViewHolder.acceptImage);
            Glide.with(activity).load(Uri.parse(answer)).into(myViewHolder.declineImage);
        }

        Log.i("Vid-C", " : ResultThumbUri : " + videoThumb);
        // Hidden first so a recycled row never keeps the marker from its previous position.
        myViewHolder.defaultLayout.setVisibility(View.GONE);
        // A stored videoThumb picks the marked row by exact URL match. Only when none is stored
        // does the row named Constant.defaultVidName get the marker.
        if (videoThumb != null) {
            if (videoThumb.equals(UriThumb)) {
                myViewHolder.defaultLayout.setVisibility(View.VISIBLE);
                // The stored value is true inside this branch; the matching URL is recorded under
                // "listData".
                listPreference.setBoolean("result", videoThumb.equals(UriThumb));
                listPreference.setString("listData", UriThumb);
            }

        } else if (Name.equals(Constant.defaultVidName)) {
            myViewHolder.defaultLayout.setVisibility(View.VISIBLE);

        }

        Glide.with(activity)  // context
                .load(UriThumb)
                .apply(Constant.thumoption)
                .into(myViewHolder.vidImage);

        myViewHolder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Online, the preview gets the remote video URL built from basePath, folderName
                // and the escaped UriVName.
                if (isNetworkAvailable()) {

                    Intent intent = new Intent(activity, PreviewSetActivity.class);
                    intent.putExtra("title", Name);
                    intent.putExtra("path", basePath + "/" + folderName + "/" + UriVName.replace(" ", "%20"));
                    intent.putExtra("thumb", UriThumb);
                    intent.putExtra("ContactNumber", contactNumber);
                    activity.startActivityForResult(intent, 9);



                } else {
                    // offline: look for an already downloaded copy of this video
                    ContextWrapper cw = new ContextWrapper(activity);
                    // getDir returns the app-private directory named after the app_name string and
                    // creates it if needed; mkdir below runs only if it still does not exist.
                    cacheDir = cw.getDir(activity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdir();
                    }

                    // Collects .mp4 files from the whole tree under cacheDir, depth first, so
                    // videoIndex below is a position in that combined list.
                    listFiles = getListFiles(cacheDir);

                    // The first local .mp4 whose file name equals UriVName launches the preview.
                    // With none, the snackbar is shown and this screen stays.
                    boolean found = false;
                    for (int i = 0; !found && i < listFiles.size(); i++) {

                        int videoIndex = i;
                        Log.i("get_Dir_Path : ", " : " + listFiles.get(i).getAbsolutePath());
                        String filePath = listFiles.get(i).getAbsolutePath();

                        // Takes the part after the last "/" so that only the bare file name is
                        // compared.
                        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

                        Log.i("Vid_Check__", " : getUri : " + filePath);
                        Log.i("Vid_Check__", " : videoCollection : " + fileName);


                        if (UriVName.equals(fileName)) {
                                found = true;
                                Intent intent = new Intent(activity, PreviewSetActivity.class);
                                intent.putExtra("title", Name);
                                // The path extra is still the remote URL; the local match travels
                                // as videoIndex.
                                intent.putExtra("path", basePath + "/" + folderName + "/" + UriVName.replace(" ", "%20"));
                                intent.putExtra("thumb", UriThumb);
                                intent.putExtra("ContactNumber", contactNumber);
                                intent.putExtra("videoIndex", videoIndex);
                                activity.startActivityForResult(intent, 9);

                        }
                    }
                    if (!found) {
                        Snackbar snackbar = Snackbar.make(rootView, "No Internet Connection", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        return;
                    }
                }

                // Once a preview is opened, the activity finishes unless contactNumber is
                // "checkNum".
                if (!contactNumber.equals("checkNum")) {
                    activity.finish();
                }
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected; no active network
        // gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Walks parentDir recursively into every subdirectory and keeps files whose name ends in
     * ".mp4". The match is case-sensitive, so ".MP4" is skipped.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        Log.i("parentDir : ", " : " + parentDir.toString());
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if (file.getName().endsWith(".mp4")) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        // strName is resolved by AssetManager.open relative to the assets root.
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(strName);

            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return bitmap;
    }
}
