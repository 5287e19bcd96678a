/*
 * Lets the user pick a call-button theme from a two-column grid of the thumbnails listed in the
 * asset folder Constant.cthumbFolder. A tap saves the theme's thumbnail path and its accept and
 * decline icon paths to preferences, then returns RESULT_OK and closes. If an interstitial ad has
 * loaded, saving and closing wait until the ad is closed. Position 1 is saved with GIF icons and
 * every other position with PNG icons from the folder c<position> under Constant.callFolder, so
 * the order of the asset listing has to line up with those folders.
 */
package com.example.pc_6.Color_Call;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.Adapter.CallButtonAdapter;
import com.example.pc_6.Color_Call.Utils.Constant;
import com.example.pc_6.Color_Call.Utils.Helper;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.example.pc_6.Color_Call.Utils.RecyclerTouchListener;
import com.example.pc_6.Color_Call.googlead.GoogleNativeAdManager;
import com.example.pc_6.Color_Call.googlead.GoogleNativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

public class SelectButtonActivity extends AppCompatActivity {
    public Context context;
    public TextView headerText;
    public RecyclerView recyclerView;
    public ArrayList<String> thumbs = new ArrayList<>();
    public CallButtonAdapter adapter;
    public ArrayList<String> thumbList;
    public ImageView backImage;
    public Preference mPreference;
    public LinearLayout loutBack;

    public GoogleNativeAdView adView;
    public InterstitialAd iad;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_button);
        adView = findViewById(R.id.adView);
        // The native ad strip is fixed at 60dp before the ad is attached and shown.
        adView.setHeight(Helper.dpToPx(60));
        adView.setNativeAdLoader(GoogleNativeAdManager.getInstance().getNativeAd2(), true);
        adView.show();

        //admob full screen ads
        iad= new InterstitialAd(this);
        iad.setAdUnitId(this.getString(R.string.ad_full));
        // The interstitial starts loading when the screen is created, so by the first tap it may
        // already be ready.
        iad.loadAd(new AdRequest.Builder().build());

        mPreference = new Preference(this);
        context = this;
        headerText = findViewById(R.id.my_header_text);
        recyclerView = findViewById(R.id.rcvcall);
        backImage = findViewById(R.id.ivBack);
        loutBack = findViewById(R.id.loutBack);
        int pxW = this.getResources().getDisplayMetrics().widthPixels;
        int pxH = this.getResources().getDisplayMetrics().heightPixels;
        // init has to run after the view lookups above, because it uses headerText, recyclerView
        // and loutBack.
        init();
    }

    private void init() {
        headerText.setText(R.string.cbtn);
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        populateThumb();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                //admob full screen ads
                if (iad.isLoaded()) {
                    iad.show();
                } else {
                    // Only position 1 gets GIF icons; every other position, position 0 included,
                    // is saved as PNG.
                    if (position == 1) {
                        saveGifTheme(position);
                    } else {
                        savePngTheme(position);
                    }
                    // The result is set before finish so that the opening screen receives
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
                // A new listener is set on every tap and replaces the previous one, so onAdClosed
                // saves the position of the most recent tap.
                iad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (position == 1) {
                            saveGifTheme(position);
                        } else {
                            savePngTheme(position);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        loutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void populateThumb() {
        thumbs.clear();
        String[] _wallpapers = new String[0];
        try {
            // If the listing fails, the empty array stays in place and no thumbnails are added.
            _wallpapers = getApplicationContext().getResources().getAssets().list(Constant.cthumbFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String file : _wallpapers) {
            // thumbList shares the same list as thumbs
            thumbList = thumbs;
            thumbList.add(Constant.cthumbFolder + "/" + file);
        }
        adapter = new CallButtonAdapter(SelectButtonActivity.this, thumbList);
        recyclerView.setAdapter(adapter);
    }

    public void saveGifTheme(int position) {
        // The index into thumbs is the tapped grid position, so the thumbnail and the c<position>
        // icon folder refer to the same theme. Position 1 gives icons at callFolder/c1/0.gif and
        // callFolder/c1/1.gif.
        String _fullPathThumb = "file:///android_asset/" + thumbs.get(position);
        String _fullPathCb0 = "file:///android_asset/" + Constant.callFolder+"/c"+position+"/0.gif";
        String _fullPathCb1 = "file:///android_asset/" + Constant.callFolder+"/c"+position+"/1.gif";

        Log.i("CallButton_v1 : ", "Activity : " + _fullPathThumb);
        // Constant.scall is the key CallButtonAdapter compares against to mark the selected theme.
        // cgreen and cred are the keys CatListAdapter reads for its call icons.
        mPreference.setString(Constant.scall,_fullPathThumb);
        mPreference.setString(Constant.cgreen,_fullPathCb0);
        mPreference.setString(Constant.cred,_fullPathCb1);
        // CheckGIF is written false here and true by savePngTheme.
        mPreference.setBoolean("CheckGIF",false);
    }

    public void savePngTheme(int position) {
        String _fullPathThumb = "file:///android_asset/" + thumbs.get(position);
        // Position 0 gives callFolder/c0/0.png and c0/1.png, the same paths CatListAdapter uses as
        // its defaults.
        String _fullPathCb0 = "file:///android_asset/" + Constant.callFolder+"/c"+position+"/0.png";
        String _fullPathCb1 = "file:///android_asset/" + Constant.callFolder+"/c"+position+"/1.png";

        Log.i("CallButton_v1 : ", "Activity : " + _fullPathThumb);
        mPreference.setString(Constant.scall,_fullPathThumb);
        mPreference.setString(Constant.cgreen,_fullPathCb0);
        mPreference.setString(Constant.cred,_fullPathCb1);
        mPreference.setBoolean("CheckGIF",true);
    }
}
