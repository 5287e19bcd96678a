/*
 * Runs the app's main screen: a home tab of video themes grouped by category, and a Mine tab with
 * the current theme and the contacts that have their own video. At start it binds the views.
 * loadData then either rebuilds the lists from the category JSON cached in Preference, or, when
 * the stored refresh time has passed or nothing is cached, reads a server address and password
 * from Firebase Remote Config and posts to that server through GetData; settabdata turns the
 * result into adapters. The VideoSave shared preferences map phone numbers to video paths and feed
 * the contact grid, which is rebuilt when a preview or crop screen returns. Activity results also
 * drive image picking, cropping and the default-dialer switch, and back presses pass through the
 * tabs, the drawer and the rating or exit dialogs.
 */
package com.example.pc_6.Color_Call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.pc_6.Color_Call.Adapter.CategoriesVideoAdapter;
import com.example.pc_6.Color_Call.Adapter.CollapseCategoryAdapter;
import com.example.pc_6.Color_Call.Adapter.HomeAdapter;
import com.example.pc_6.Color_Call.Adapter.SectionedGridRecyclerViewAdapter;
import com.example.pc_6.Color_Call.CallerId.extra.Constants;
import com.example.pc_6.Color_Call.CallerId.utils.ContactBean;
import com.example.pc_6.Color_Call.CallerId.utils.PreferenceUtils;
import com.example.pc_6.Color_Call.CallerId.utils.Utility;
import com.example.pc_6.Color_Call.Service.NetworkChangeReceiver;
import com.example.pc_6.Color_Call.Utils.CDialog;
import com.example.pc_6.Color_Call.Utils.Constant;
import com.example.pc_6.Color_Call.Utils.Helper;
import com.example.pc_6.Color_Call.Utils.HttpServiceHandler;
import com.example.pc_6.Color_Call.Utils.Item;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.example.pc_6.Color_Call.googlead.GoogleNativeAdManager;
import com.example.pc_6.Color_Call.googlead.GoogleNativeAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the network listener and as the app bar's offset listener. Most public
 * fields are set in bindViews or MineActivity and read later by the adapters and callbacks below.
 */
public class HomeActivity extends AppCompatActivity implements NetworkChangeReceiver.OnNetworkReadyListener, AppBarLayout.OnOffsetChangedListener {
    public TextView headerText;
    /**
     * Filled from Remote Config in fetchRemoteData; GetData posts to apiUrl with apiPassword, so
     * both must be set before it executes.
     */
    public String apiUrl, apiPassword;
    public Context context;
    public RecyclerView trendRecycler;
    /**
     * Built anew on each settabdata run; onActivityResult refreshes it only when non-null, that is
     * after a first successful build.
     */
    public HomeAdapter homeAdapter;
    public SectionedGridRecyclerViewAdapter sectionedAdapter;
    public RelativeLayout trendLayout;
    public LinearLayout mineLayout, homeLayout, mineButtonLayout, homeContentLayout;
    public RecyclerView videoCategoryRecycler, collapseCategoryRecycler;
    public ProgressBar progressBar;
    public DrawerLayout drawerLayout;
    public View toolTipView, expandingView, collapsingView;
    public static final int REQUEST_ID = 1;
    public Preference preference;
    /**
     * Base address from the server reply's "url" entry, handed to the adapters and to
     * AllChannelsActivity along with the category lists.
     */
    public String baseUrl = "";
    /**
     * Set only when loadData finds no cached list; onDestroy unregisters only when non-null, so it
     * must stay null unless it was registered.
     */
    public NetworkChangeReceiver networkChangeReceiver = null;
    public Toolbar toolbar;
    /**
     * Writes the next refresh time in GetData.onPostExecute and parses it back in callData; both
     * sides use this one pattern, so a change of pattern makes earlier stored values unparseable
     * and callData then only prints the error.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
    public Animation slideDownAnim, slideUpAnim;
    public TextView selectImageText, homeBottomText, mineBottomText;
    public View homeView, mineView;
    public ImageView pickImageView, allThemeImage;
    public LinearLayout backLayout, collapseLayout;
    public RecyclerView currentContRecycler;
    public TextView currentUseText;
    public static final int REQUEST_VIDEO_TRIMMER = 0x01;
    public String videoUri;
    /**
     * Preference opened by MineActivity and read again in onActivityResult, so MineActivity must
     * have run before any preview result arrives.
     */
    public Preference videoPrefs;
    public static boolean call;
    /**
     * Static; set in bindViews and switched between the on and off drawables by the caller-id
     * toggle and by onActivityResult.
     */
    public static ImageView img_callerIdIV;
    public LinearLayout callerIdLayout;
    /**
     * Remote Config keys whose values become apiUrl and apiPassword.
     */
    public String apiUrlKey = "API_URL_V2";
    public String passwordKey = "PassWord";

    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Native ad views: adView is the banner under the home screen, exitAdView the slot inside the
     * exit dialog.
     */
    public GoogleNativeAdView adView, exitAdView;
    public GoogleNativeAdManager adManager;
    public Runnable refreshRunnable;
    /**
     * Delay in milliseconds between ad refreshes; 60000 ms is one minute, and the refresh runnable
     * reposts itself with this same delay.
     */
    public int refreshInterval = 60000;
    /**
     * Created with the activity on the main thread, so it posts to the main looper; it carries the
     * ad refresh runnable.
     */
    public Handler handler = new Handler();

    /**
     * Theme video URI; the stored one when the alvideo flag is set, else the bundled raw resource.
     */
    public String defaultVideoUri;

    /**
     * Auto-start settings screen chosen by deviceCheck and opened by its dialog button; both stay
     * null until a maker or brand matches.
     */
    public String componentPackageName, componentClassName;
    public CurrentContAdapter currentContAdapter;

    /**
     * Mirror of the "inCall" preference, which reads as true when it was never written.
     */
    public boolean inCall = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        preference = new Preference(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        // Runs once, while the flag still has its default of true: empties Glide's caches, resets
        // the stored next-refresh time, then clears the flag so later launches skip this.
        if (preference.getBoolean("GlideCache", true)) {
            clearGlideCache();
            preference.setString("videoNextCallDt", null);
            preference.setBoolean("GlideCache", false);
        }
        // bindViews must run before loadData, because settabdata and the tab methods use the
        // recyclers and layouts it finds.
        bindViews();
        // Static hook the receiver calls back through; onDestroy clears it only if it still points
        // at this activity.
        NetworkChangeReceiver.mListener = this;
        try {
            // An incoming ContactNumber extra replaces the default "checkNum" and is then passed
            // to every adapter and preview screen started from here.
            if (getIntent().getStringExtra("ContactNumber") != null) {
                contactNumber = getIntent().getStringExtra("ContactNumber");
            }
            // An offline start shows Constant.open's prompt but still goes on to loadData, which
            // can build the screen from a cached list.
            if (!Constant.isOnline(this)) {
                Constant.open(this);
            }
            loadData();

            //Ad Implementation
            adView = (GoogleNativeAdView) findViewById(R.id.adView);
            // 60 dp banner fed by the shared manager's first native ad; onResume refreshes that
            // same ad every refreshInterval.
            adView.setHeight(Helper.dpToPx(60));
            adManager = GoogleNativeAdManager.getInstance();
            adView.setNativeAdLoader(adManager.getNativeAd1(), true);
            adView.show();

            // The stored video is read only once the alvideo flag is set; without the flag, or
            // with no stored URI, the bundled video becomes the default and is saved together with
            // the flag so later launches read it back.
            if (preference.getBoolean("alvideo", false)) {
                defaultVideoUri = preference.getString("videouri");
            }
            // Fall back to the bundled video resource
            if (defaultVideoUri == null) {
                defaultVideoUri = "android.resource://" + getPackageName() + "/" + R.raw.a5;
                preference.setString("videouri", defaultVideoUri);
                preference.setBoolean("alvideo", true);
            }
            // Built only for what its constructor does: it binds the Mine tab views and fills
            // recentNumbers and the contact grid; the instance itself is not kept.
            new MineActivity();
        } catch (Exception e) {
        }
    }

    /**
     * Finds the views, wires the tab, drawer and app bar listeners, and runs the first-start
     * checks; all of it sits in one try, so a failure at any step silently skips every step after
     * it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void bindViews() {
        try {
            context = this;

            headerText = (TextView) findViewById(R.id.my_header_text);
            trendLayout = (RelativeLayout) findViewById(R.id.reltrendmain);
            trendRecycler = (RecyclerView) findViewById(R.id.rcvtrend);

            mineLayout = (LinearLayout) findViewById(R.id.loutMineLayout);
            homeLayout = (LinearLayout) findViewById(R.id.loutHome);
            mineButtonLayout = (LinearLayout) findViewById(R.id.loutMine);
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            toolTipView = findViewById(R.id.viewToolTip);

            expandingView = findViewById(R.id.expandingView);
            collapsingView = findViewById(R.id.collapsingView);

            homeContentLayout = (LinearLayout) findViewById(R.id.loutHomeContent);
            collapseLayout = (LinearLayout) findViewById(R.id.loutCollaps);

            //Mine Content
            selectImageText = (TextView) findViewById(R.id.txtSelectImage);
            pickImageView = (ImageView) findViewById(R.id.imgPickImage);

            homeView = findViewById(R.id.viewHome);
            mineView = findViewById(R.id.viewMine);

            // Home tab starts selected, with its indicator visible and its label in the highlight
            // colour, the reverse of what showMineTab sets.
            homeView.setVisibility(View.VISIBLE);
            mineView.setVisibility(View.INVISIBLE);

            homeBottomText = (TextView) findViewById(R.id.txtHomeBot);
            mineBottomText = (TextView) findViewById(R.id.txtMineBot);

            homeBottomText.setTextColor(getResources().getColor(R.color.spin_color));
            mineBottomText.setTextColor(getResources().getColor(R.color.ctextcolor));

            // Slide animations played on the Mine layout as the tabs switch.
            slideDownAnim = AnimationUtils.loadAnimation(this,
                    R.anim.action_down);
            slideUpAnim = AnimationUtils.loadAnimation(this,
                    R.anim.action_up);

            backLayout = (LinearLayout) findViewById(R.id.ivBack);
            TextView _heading = (TextView) findViewById(R.id.allHeaderText);
            Typeface customFont = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
            _heading.setTypeface(customFont);

            // The back arrow, Home button and Mine button all switch tabs through showHomeTab or
            // showMineTab, so the indicators, label colours and layouts change together.
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHomeTab();
                }
            });

            homeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHomeTab();
                }
            });

            mineButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMineTab();

                }
            });

            // Both the image and the text start the gallery pick, whose result returns under
            // request code 20.
            pickImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Called when user presses Select Images button
                    galleryImage();
                }
            });

            selectImageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Called when user presses Select Images text
                    galleryImage();
                }
            });

            // Offset changes drive the fade between the expanded header and the collapsed category
            // strip in innerOnOffsetChanged.
            AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appBarLayout);
            appBar.addOnOffsetChangedListener(this);

            // Two-column grid; settabdata later sets a SectionedGridRecyclerViewAdapter wrapping
            // HomeAdapter on this recycler.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

            trendRecycler.setLayoutManager(gridLayoutManager);
            trendRecycler.setVisibility(View.VISIBLE);

            videoCategoryRecycler = (RecyclerView) findViewById(R.id.rcvVideoCategory);
            collapseCategoryRecycler = (RecyclerView) findViewById(R.id.rcvCollapseCategory);
            videoCategoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            collapseCategoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

            drawerLayout.addDrawerListener(actionBarDrawerToggle);

            //calling sync state is necessary or else your hamburger icon wont show up
            actionBarDrawerToggle.syncState();

            toolbar.setNavigationIcon(R.drawable.ic_action_menu);

            toolbar.setElevation(0);

            callerIdLayout = (LinearLayout) findViewById(R.id.lout_CallerId);
            img_callerIdIV = (ImageView) findViewById(R.id.img_callerIdIV);

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            // Device Check Function

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (preference.getBoolean("Device_check", true)) {
                    deviceCheck();
                    preference.setBoolean("Device_check", false);
                }
            }

            //Notification Policy Access Dialog

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                // On Android 9 and up, NotificationPolicyAccess is shown whenever Do Not Disturb
                // access is missing, so the dialog returns on every start until access is granted.
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    NotificationPolicyAccess();
                }

            }


            // Also on Android 9 and up, asks to become the default dialer when the app is not one
            // already.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                promptDefaultApp();
            }

            // if caller id On Off
            inCall = preference.getBoolean("inCall", true);
            // The icon first follows the stored switch; on Android 9 and up it is then overridden
            // by whether the app really is the default dialer, so there the stored flag and the
            // icon can disagree.
            if (inCall) {
                img_callerIdIV.setImageResource(R.drawable.ic_on1);
            } else {
                img_callerIdIV.setImageResource(R.drawable.ic_off1);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (Utility.isAppDefaultSet(this)) {
                    img_callerIdIV.setImageResource(R.drawable.ic_on1);
                } else {
                    img_callerIdIV.setImageResource(R.drawable.ic_off1);
                }
            }

            //Caller Id Button Click Listener
            callerIdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inCall = preference.getBoolean("inCall", true);
                    if (inCall) {
                        preference.setBoolean("inCall", false);
                        img_callerIdIV.setImageResource(R.drawable.ic_off1);
                        // Turning the switch off hands calls back to the system dialer. Turning it
                        // on asks to become the default app; that result comes back under request
                        // code DEFAULT_APP_REQ.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            Utility.setSystemDailer(HomeActivity.this);
                        }
                    } else {
                        preference.setBoolean("inCall", true);
                        img_callerIdIV.setImageResource(R.drawable.ic_on1);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            Utility.openDefaultAppDialog(HomeActivity.this);
                        }
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Back closes the Mine tab first, then the drawer; only with both closed does it reach
     * ratingDialog, which shows a rating or exit dialog instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        try {

            if (mineLayout.getVisibility() == View.VISIBLE) {
                showHomeTab();
            } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                ratingDialog();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inner class used only as an initializer for the Mine tab: its constructor works on the
     * enclosing activity's fields, and onActivityResult repeats the same steps for requests 30, 9
     * and 50.
     */
    public class MineActivity {
        public MineActivity() {
            try {
                videoPrefs = new Preference(HomeActivity.this);

                findViewId();

                videoUri = videoPrefs.getString("videouri");

                // Shows one frame of the current theme video as its thumbnail; Glide's frame takes
                // microseconds, so 2000000 picks the frame at two seconds.
                Glide.with(HomeActivity.this)
                        .load(videoUri)
                        .frame(2000000)
                        .apply(Constant.thumoption).into(allThemeImage);

                // VideoSave holds one entry per contact, the key being the phone number and the
                // value the video path; the keys become recentNumbers, which the adapter reads by
                // position.
                SharedPreferences videoSavePrefs = getSharedPreferences("VideoSave", MODE_PRIVATE);

                Map<String, ?> allPreviousData = videoSavePrefs.getAll();
                // Cleared before filling, so a repeat run does not add the same numbers twice.
                if (recentNumbers != null) {
                    recentNumbers.clear();
                }
                for (Map.Entry<String, ?> entry : allPreviousData.entrySet()) {
                    Log.i("D-K-SharedPreferences", " : " + entry.getKey() + " : " + entry.getValue().toString());
                    recentNumbers.add(entry.getKey());
                }

            /*Current Cont Recycle*/
                currentContRecycler.setLayoutManager(new GridLayoutManager(HomeActivity.this, 3));
                // The heading shows only when at least one contact has a saved video; with none,
                // no adapter is set at all.
                if (recentNumbers != null && !recentNumbers.isEmpty()) {
                    currentUseText.setVisibility(View.VISIBLE);
                    currentContAdapter = new CurrentContAdapter(HomeActivity.this);
                    currentContRecycler.setAdapter(currentContAdapter);
                } else {
                    currentUseText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }

        private void findViewId() {
            currentContRecycler = (RecyclerView) findViewById(R.id.rcyCurrentCont);
            currentUseText = (TextView) findViewById(R.id.txtCurrentUse);
            allThemeImage = (ImageView) findViewById(R.id.imgAllTheme);
        }
    }

    /**
     * Numbers with a saved video. MineActivity, onActivityResult and CurrentContAdapter all use
     * this one list directly, so it must only change right before a new adapter is set.
     */
    public ArrayList<String> recentNumbers = new ArrayList<String>();

    /**
     * Grid of contacts with their own video; a cell shows a frame of the video, the number and the
     * contact name, and opens IndividualPreviewActivity under request code 30.
     */
    public class CurrentContAdapter extends RecyclerView.Adapter<CurrentContAdapter.MyViewHolder> {
        public Activity activity;
        public float density;
        public int width;
        public int height;
        public SharedPreferences videoSavePrefs;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public CardView cardView;
            public TextView numberText, nameText;
            public RelativeLayout parentLayout;

            public MyViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.vidImage);
                cardView = (CardView) view.findViewById(R.id.relMainView);
                parentLayout = (RelativeLayout) view.findViewById(R.id.parentLyt);
                numberText = (TextView) view.findViewById(R.id.numberTV);
                nameText = (TextView) view.findViewById(R.id.nameTV);
            }
        }


        /**
         * Cell size is the screen width less 24 dp padding on each side, split in three, with
         * height at a 507:750 ratio. For a 1080 px screen at density 3 the padding is 72 px, width
         * is (1080 - 144) / 3 = 312 and height is 312 * 750 / 507 = 461 after integer division.
         */
        public CurrentContAdapter(Activity activity) {
            this.activity = activity;
            new Preference(activity);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = activity.getResources().getDisplayMetrics().density;
            float padding = 24 * density;
            width = (int) (metrics.widthPixels - (2 * padding));

            width = width / 3;

            height = (width * 750) / 507;

            // Read at bind time to turn a number into its video path.
            videoSavePrefs = getSharedPreferences("VideoSave", MODE_PRIVATE);

        }

        @Override
        public CurrentContAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.current_cont_item, parent, false);

            return new CurrentContAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final CurrentContAdapter.MyViewHolder holder, final int position) {
            try {
                // Every cell gets the size computed in the constructor, replacing the layout's own
                // size.
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width, height);
                holder.parentLayout.setLayoutParams(parms);

                Log.i("getStringCont", " vvvxxx : " + recentNumbers.get(position));

                // The position indexes recentNumbers directly, so getItemCount and this lookup
                // stay in step only while the list is unchanged.
                final String number = recentNumbers.get(position);
                Log.i("getStringCont", " Value : " + videoSavePrefs.getString(number, null));
                String videoPath = videoSavePrefs.getString(number, null);

                // Looks the contact up twice: the name goes into the cell, and the number, with
                // spaces removed, goes to the preview along with the video path.
                final String mName = getContactDisplayNameByNumber(number, HomeActivity.this).getName();
                final String mNo = getContactDisplayNameByNumber(number, HomeActivity.this).getNumber().replace(" ", "");
                holder.numberText.setText(number);
                holder.nameText.setText(mName);
                Glide.with(activity)
                        .asBitmap()
                        .load(videoPath)
                        .frame(2000000)
                        .apply(Constant.thumoption)
                        .into(holder.thumbnail);
                // The result under request code 30 makes onActivityResult reload the theme
                // thumbnail and rebuild this grid.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(HomeActivity.this, IndividualPreviewActivity.class)
                                .putExtra("VideoPath", videoPath)
                                .putExtra("ContNumber", mNo)
                                .putExtra("ContName", mName);
                        startActivityForResult(intent, 30);

                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public int getItemCount() {
            return recentNumbers.size();
        }
    }

    /**
     * Opens an image picker; onActivityResult handles request 20 by storing the file path and
     * handing the image to the cropper.
     */
    public void galleryImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 20);
    }


    /**
     * Handles the drawer entries by view id; closeDrawer runs after any id, including one that no
     * case matches.
     */
    public void NavItemClick(View v) {

        switch (v.getId()) {
            case R.id.loutSetting:
                // Settings returns under request 13, which has no branch of its own in
                // onActivityResult; only a RESULT_OK from it refreshes the home grid.
                Intent settingsIntent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivityForResult(settingsIntent, 13);

                break;
            case R.id.lout_CallBlock:
                Intent blockIntent = new Intent(HomeActivity.this, BlockActivity.class);
                startActivity(blockIntent);
                break;
            case R.id.lout_Share:

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the share-link string with the app id appended.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.menu_share_link) + "com.iApp.call.screen.theme");
                startActivity(Intent.createChooser(shareIntent, "Share link using"));
                break;
            case R.id.lout_RateUs:
                // Tries the store app's URI first and falls back to the web link when no activity
                // can handle it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.iApp.call.screen.theme")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.menu_share_link) + "com.iApp.call.screen.theme")));
                }

                break;
            case R.id.lout_Privacy_Policy:
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                privacyIntent.setData(Uri.parse(getResources().getString(R.string.policy_url)));
                startActivity(privacyIntent);
                break;

        }
        closeDrawer();
    }

    /**
     * The offset is 0 when fully expanded and goes negative as the bar collapses, so absOffset
     * grows from 0 up to totalScrollRange.
     */
    private void innerOnOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int absOffset = -offset;

        try {
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            int collapsingHeight = collapsingView.getMeasuredHeight();
            // The collapsed strip starts to appear after the first 10% of the scroll range.
            int tempOffset = (int) (0.1f * totalScrollRange);

            // Before layout either size can be 0; returning here avoids dividing by it below.
            if (totalScrollRange <= 0 || collapsingHeight <= 0)
                return;

            // EXPAND
            float alphaExpand = 1.0f - (((absOffset * 1.0f) / (totalScrollRange * 1.0f)));
            if (alphaExpand <= 0.0f) {
                alphaExpand = 0.0f;
            } else if (alphaExpand >= 1.0f) {
                alphaExpand = 1.0f;
            }
            expandingView.setAlpha(alphaExpand);

            // COLLAPSE
            if (absOffset >= tempOffset) {
                collapsingView.setVisibility(View.VISIBLE);
                float alphaCollapse = ((absOffset - tempOffset) * 1.0f) / (collapsingHeight * 1.0f);
                if (alphaCollapse <= 0.0f) {
                    alphaCollapse = 0.0f;
                } else if (alphaCollapse >= 1.0f) {
                    alphaCollapse = 1.0f;
                }
                collapseLayout.setAlpha(alphaCollapse);
            } else {
                collapsingView.setVisibility(View.INVISIBLE);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Posts the work as a message through mHandler, so it runs after the current callback returns;
     * the final parameters let the runnable capture the values.
     */
    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int offset) {
        // Handle the offset change on the main thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                innerOnOffsetChanged(appBarLayout, offset);
            }
        });
    }

    /**
     * Starts the slide-down on the Mine layout and hides it in the same call, then shows the home
     * content; the indicator views and label colours swap back to the home state.
     */
    public void showHomeTab() {
        try {
            mineLayout.startAnimation(slideDownAnim);
            mineLayout.setVisibility(View.INVISIBLE);
            videoCategoryRecycler.setVisibility(View.VISIBLE);
            homeContentLayout.setVisibility(View.VISIBLE);
            homeView.setVisibility(View.VISIBLE);
            mineView.setVisibility(View.INVISIBLE);
            homeBottomText.setTextColor(getResources().getColor(R.color.spin_color));
            mineBottomText.setTextColor(getResources().getColor(R.color.ctextcolor));
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of showMineTab's counterpart: slides the Mine layout up, hides the category strip and
     * home content, and moves the indicator and highlight colour to Mine.
     */
    public void showMineTab() {
        try {
            mineLayout.startAnimation(slideUpAnim);
            mineLayout.setVisibility(View.VISIBLE);
            videoCategoryRecycler.setVisibility(View.INVISIBLE);
            homeContentLayout.setVisibility(View.INVISIBLE);
            mineView.setVisibility(View.VISIBLE);
            homeView.setVisibility(View.INVISIBLE);
            homeBottomText.setTextColor(getResources().getColor(R.color.ctextcolor));
            mineBottomText.setTextColor(getResources().getColor(R.color.spin_color));

        } catch (Exception e) {
        }
    }

    /**
     * Queries the contacts PhoneLookup filter and returns the first match's display name and
     * number. It returns an empty bean when nothing matches or the query gives no cursor, and null
     * for a null or blank number or after any exception, so a caller that dereferences the result
     * must expect null.
     */
    public ContactBean getContactDisplayNameByNumber(String number, Context context) {

        try {
            ContactBean contactBean = new ContactBean();

            if (number != null && !number.trim().isEmpty()) {
                // The number is URI-encoded, so characters such as + or # stay inside a single
                // path segment.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

                Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER}, null, null,
                        null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Columns 0 and 1 follow the projection order: display name first, then
                        // number.
                        String name = cursor.getString(0);
                        String no = cursor.getString(1);
                        Log.i("ContactNumber", " : Form Data " + name);

                        contactBean.setName(name);
                        contactBean.setNumber(no);
                    }
                    cursor.close();
                }

                return contactBean;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Posts the stored cache number and the password to apiUrl in the background. A reply with
     * success 1 replaces the stored url, list and cache number, and onPostExecute rebuilds the
     * screen whatever the reply was.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetData extends AsyncTask<Void, Void, String> {
        public String response;
        public boolean success;

        /**
         * The context argument is not kept; the task works through the enclosing activity.
         */
        public GetData(Context context) {
        }

        @Override
        public String doInBackground(Void... params) {
            // The cache number saved from the last successful reply goes out in the request body
            // with the password.
            Integer cache = preference.getInteger("cache");
            Log.i("jsonObjectCache", "cache : " + cache);
            Log.i("jsonObjectCache", "GetURI : " + apiUrl);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cache", cache);
                jsonObject.put("password", apiPassword);
                // Creating service handler class instance
                HttpServiceHandler sh = new HttpServiceHandler();
                // Making a request to url and getting response
                response = sh.makeServiceCall(apiUrl, "POST", jsonObject);
                // A null response gives a null result, so onPostExecute leaves the refresh date
                // where it was.
                if (response != null) {
                    JSONObject jsonObj = new JSONObject(response);
                    Log.d(Constant.TAG, "jsonObject : " + jsonObj);
                    int iSuccess = jsonObj.getInt("success");
                    // Only success 1 changes the stored data; any other value still returns the
                    // response, so onPostExecute moves the refresh date but keeps the image
                    // caches.
                    if (iSuccess == 1) {
                        preference.setString("url", jsonObj.getString("url"));
                        preference.setString("list", jsonObj.getString("list"));
                        preference.setInteger("cache", jsonObj.getInt("cache"));
                        preference.setBoolean(Constant.data, false);
                        success = true;
                    }
                    return response;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            CDialog.showLoading(HomeActivity.this);
            success = false;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Builds the screen from whatever list is now stored, new or cached, before hiding
                // the loading dialog.
                settabdata();
                CDialog.hideLoading();
                if (s != null) {
                    // Stores the next refresh time as the value Constant.addDays returns for now
                    // and 1, in dateFormat's pattern; callData compares against it on the next
                    // start.
                    preference.setString("videoNextCallDt", dateFormat.format(Constant.addDays(new Date(), 1)));

                    // Glide's caches are cleared only when the stored data was actually replaced.
                    if (success)
                        clearGlideCache();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Glide requires clearDiskCache to run off the main thread and clearMemory on it, hence a new
     * thread for the first and a direct call for the second; the disk clear may still be running
     * when this returns.
     */
    public void clearGlideCache() {
        try {
            new Thread() {
                public void run() {
                    Glide.get(HomeActivity.this).clearDiskCache();
                }
            }.start();
            Glide.get(this).clearMemory();
        } catch (Exception ex) {
        }
    }

    /**
     * Takes the preference key of the next refresh time: when that value is missing or now is past
     * it, fresh data is fetched; otherwise the stored list is used. A time equal to now counts as
     * not yet due, since compareTo must be greater than 0.
     */
    public void callData(String key) {
        try {

            String videoNextCallDate = preference.getString(key);
            if (videoNextCallDate != null) {
                Date callDate = new Date();
                try {
                    if (callDate.compareTo(dateFormat.parse(videoNextCallDate)) > 0) {
                        fetchRemoteData();
                    } else {
                        settabdata();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else
                fetchRemoteData();
        } catch (Exception e) {
        }
    }

    /**
     * Turns the stored category JSON into the home lists. The list is an object whose keys are
     * category names and whose values are arrays of entries; each array is sorted, its first four
     * entries go to the trend grid and its first entry becomes the category thumbnail. Each
     * category needs at least four entries, since a shorter one throws and the catch then leaves
     * the previous adapters in place.
     */
    public void settabdata() {
        try {
            ArrayList<String> trendThumbs = new ArrayList<>();            //Trend Pic

            ArrayList<String> trendCategories = new ArrayList<>();            //Names
            ArrayList<String> cat = new ArrayList<>();              //category
            ArrayList<Item> items = new ArrayList<>();              //category Wise
            ArrayList<String> categoryThumbs = new ArrayList<>();              //category Header pic

            // names yields the category keys; jsonObj parses the same stored list again to read
            // each category's array.
            JSONObject jsonCategory = new JSONObject(preference.getString("list"));
            JSONArray dataCategory = jsonCategory.names();

            List<SectionedGridRecyclerViewAdapter.Section> sec = new ArrayList<SectionedGridRecyclerViewAdapter.Section>();

            int index_ = 0;
            JSONObject jsonObj = new JSONObject(preference.getStringEmpty("list"));
            baseUrl = preference.getString("url");
            int to = 0;
            for (int key = 0; key < dataCategory.length(); key++) {
                JSONArray json = jsonObj.getJSONArray(dataCategory.getString(key));

                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < json.length(); i++) {
                    list.add(json.getString(i));
                }
                // Sorted as plain strings, so the entries picked are the lowest in string order.
                java.util.Collections.sort(list);

                for (int i = 0; i < 4; i++) {
                    trendThumbs.add(list.get(i));
                    trendCategories.add(dataCategory.getString(key));
                }

                // The loop ends with index_ at the largest multiple of 4 below to, which is 4
                // times the category index: for the second category to is 8 and index_ is 4, so
                // each header sits just before that category's four trend items.
                to = to + 4;
                for (int h = 0; h < to; h++)
                    if (h % 4 == 0) {
                        index_ = h;
                    }
                sec.add(new SectionedGridRecyclerViewAdapter.Section(index_, dataCategory.getString(key)));
                cat.add(dataCategory.getString(key));                       //Name
                items.add(new Item(list.get(0), dataCategory.getString(key)));
                categoryThumbs.add(list.get(0));
            }

            // contactNumber goes to every adapter; it is "checkNum" unless the launching intent
            // carried a number.
            homeAdapter = new HomeAdapter(this, trendThumbs, trendCategories, baseUrl, trendLayout, contactNumber);
            sectionedAdapter = new SectionedGridRecyclerViewAdapter(this, R.layout.section_header, R.id.tvItem, trendRecycler, homeAdapter, contactNumber);
            // toArray with a presized array fills that array and returns it.
            SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sec.size()];
            sectionedAdapter.setSections(sec.toArray(dummy));
            trendRecycler.setAdapter(sectionedAdapter);

            CategoriesVideoAdapter categoriesVideoAdapter = new CategoriesVideoAdapter(this, cat, items, categoryThumbs, baseUrl, contactNumber);
            videoCategoryRecycler.setAdapter(categoriesVideoAdapter);

            CollapseCategoryAdapter collapseCategoryAdapter = new CollapseCategoryAdapter(this, cat, contactNumber);
            collapseCategoryRecycler.setAdapter(collapseCategoryAdapter);

            // "See all" opens every category with the lists built here.
            findViewById(R.id.txtAllCategories).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, AllChannelsActivity.class);
                    intent.putStringArrayListExtra("listCategories", cat);
                    intent.putStringArrayListExtra("listCategoriesWithOneThumb", categoryThumbs);
                    intent.putExtra("myUrl", baseUrl);
                    intent.putExtra("ContactNumber", contactNumber);
                    startActivity(intent);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With a cached list it checks the refresh time when online or builds from cache when offline.
     * With nothing cached it registers NetworkChangeReceiver, which calls onNetworkDataReady on
     * this activity through the static listener.
     */
    public void loadData() {
        try {
            if (preference.getString("list") != null) {
                if (Constant.isOnline(this)) {
                    callData("videoNextCallDt");
                } else {
                    settabdata();
                }
            } else {
                networkChangeReceiver = new NetworkChangeReceiver();
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(networkChangeReceiver, filter);
            }
        }catch (Exception e){}
    }

    /**
     * Acts only while no list is stored, so network events after the first successful fetch do
     * nothing. Offline it still calls settabdata and shows the offline prompt again.
     */
    @Override
    public void onNetworkDataReady() {
        try {
            if (preference.getString("list") == null) {
                if (Constant.isOnline(this)) {
                    fetchRemoteData();
                } else {
                    settabdata();
                    Constant.open(this);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Finds the drawer by id again instead of using the field, and closes it only if it is open.
     */
    private void closeDrawer() {
        try {
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Remote Fire Base

    public void fetchRemoteData() {

        try {
            // Shows the loading dialog until Remote Config completes; GetData then shows its own
            // while it runs.
            CDialog.showLoading(HomeActivity.this);
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Fetches are limited to one per 3600 seconds, an hour; within that window
            // fetchAndActivate activates the values fetched before.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {

                // Runs after success and failure alike, so apiUrl and apiPassword take whatever
                // values are active and GetData starts either way.
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {

                    apiUrl = mFirebaseRemoteConfig.getString(apiUrlKey);
                    apiPassword = mFirebaseRemoteConfig.getString(passwordKey);
                    Log.i("fetchRemoteData", " GetURI : " + apiUrl);
                    new GetData(HomeActivity.this).execute();

                    CDialog.hideLoading();

                }
            }).addOnFailureListener(new OnFailureListener() {
                // Only a toast on failure; the complete listener above still runs.
                @Override
                public void onFailure(@NonNull Exception e) {

                    Toast.makeText(context, getString(R.string.check_net), Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Handles every screen started here for a result: gallery 20, the cropper, preview 9, contact
     * preview 30, settings 13, the default-dialer prompt and request 50. The branches are not
     * exclusive, so one result can pass through several of them in the order written.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A result of 139, any RESULT_OK, or request 50 refreshes the home grid once
            // settabdata has built it.
            if ((resultCode == 139
                    || resultCode == RESULT_OK || requestCode == 50) && homeAdapter != null) {

                homeAdapter.notifyDataSetChanged();

            }

            // DEFAULT_APP_REQ is the default-dialer prompt. The icon and the "inCall" setting follow
            // whatever the system actually chose.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && requestCode == Utility.DEFAULT_APP_REQ) {
                // If the app was not set as the default dialer
                if (!Utility.isAppDefaultSet(HomeActivity.this) && !PreferenceUtils.getInstance().getBoolean("default_dailer_failed")) {
                    Log.i("Default_Dialog_oN", " : True");
                    preference.setBoolean("inCall", false);
                    img_callerIdIV.setImageResource(R.drawable.ic_off1);
                    Utility.showDialogForDefaultApp(HomeActivity.this);
                }
                // If the app is set as the default dialer
                if (requestCode == Utility.DEFAULT_APP_REQ && Utility.isAppDefaultSet(HomeActivity.this)) {
                    Log.i("Default_Dialog_oN", " vvvvv : False");
                    preference.setBoolean("inCall", true);
                    img_callerIdIV.setImageResource(R.drawable.ic_on1);
                }
            }

            // Reads the picked image's file path from the DATA column, stores it as the theme
            // background with both theme flags set, marks this activity's own result OK and opens
            // the cropper at 9:16 with guidelines; the crop returns under CropImage's request
            // code.
            if (requestCode == 20 && resultCode == RESULT_OK) {
                // Get the Image from data
                Uri selctedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Get the cursor
                Cursor cursor = getContentResolver().query(selctedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    // Move to first row
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // A provider without the DATA column gives no path, as a missing one does.
                    String imgDecodableString = columnIndex < 0 ? null : cursor.getString(columnIndex);
                    cursor.close();
                    if (imgDecodableString != null) {
                        preference.setString("bgThemePath", imgDecodableString);
                        preference.setBoolean("boolTheme", true);
                        preference.setBoolean("defaultCheck", true);
                        setResult(RESULT_OK);
                        CropImage.activity(data.getData())
                                .setAspectRatio(9, 16)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(this);
                    } else {
                        setResult(RESULT_CANCELED);
                        Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setResult(RESULT_CANCELED);
                    Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                }
            }
            // A finished crop goes to PreviewSetActivity under request 9, with the crop URI both
            // as text and as a Uri and custom set to true; a crop error only shows the no-image
            // toast.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    Log.i("uriCropVVV", " 1 : " + resultUri.toString());
                    Intent intent1 = new Intent(this, PreviewSetActivity.class);
                    intent1.putExtra("ImageCropPath", resultUri.toString());
                    intent1.putExtra("ImageCropUri", resultUri);
                    intent1.putExtra("custom", true);
                    intent1.putExtra("ContactNumber", contactNumber);
                    startActivityForResult(intent1, 9);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                }
            }

            // After either preview, or request 50, reloads the theme thumbnail and rebuilds the
            // contact grid from VideoSave, as MineActivity does; unlike there, the adapter is set
            // even for an empty list and the heading's visibility is left as it was.
            if (requestCode == 30 || requestCode == 9 || requestCode == 50) {

                videoUri = videoPrefs.getString("videouri");
                Glide.with(this)
                        .load(videoUri)
                        .frame(2000000)
                        .apply(Constant.thumoption).into(allThemeImage);

                SharedPreferences videoSavePrefs = getSharedPreferences("VideoSave", MODE_PRIVATE);

                Map<String, ?> allPreviousData = videoSavePrefs.getAll();
                if (recentNumbers != null) {
                    recentNumbers.clear();
                }
                for (Map.Entry<String, ?> entry : allPreviousData.entrySet()) {
                    recentNumbers.add(entry.getKey());
                }
                if (recentNumbers != null) {
                    currentContAdapter = new CurrentContAdapter(this);
                    currentContRecycler.setAdapter(currentContAdapter);
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * Starts a runnable that refreshes the first native ad and reposts itself every
     * refreshInterval; onPause removes it, so refreshing runs only while the activity is in the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    adManager.refreshAd1();
                    handler.postDelayed(refreshRunnable, refreshInterval);
                }
            };
            handler.postDelayed(refreshRunnable, refreshInterval);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver loadData registered and drops the static listener only if it
        // still points here, so a listener set by a newer activity stays.
        super.onDestroy();
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        if (NetworkChangeReceiver.mListener == this) {
            NetworkChangeReceiver.mListener = null;
        }
    }

    /**
     * Counts back presses that reach the dialogs. A stored count of 0 or of Constants.rateCnt
     * shows the rating dialog and resets the count to 1; any other count is raised by one and the
     * exit dialog shows. After the first rating prompt the counts run 1, 2 and so on until they
     * equal rateCnt, when the rating dialog appears again. Once rated, only the exit dialog shows.
     */
    public void ratingDialog() {
        if (!preference.getBoolean("ratingGiven", false)) {
            if (preference.getInteger("ratingCnt") == Constants.rateCnt || preference.getInteger("ratingCnt") == 0) {
                preference.setInteger("ratingCnt", 1);
                dialogBox();
            } else {
                preference.setInteger("ratingCnt", preference.getInteger("ratingCnt") + 1);
                showExitDialog();
            }
        } else {
            showExitDialog();
        }
    }

    /**
     * The rating dialog: the close control only dismisses, Okay opens the store page and finishes,
     * and Cancel finishes.
     */
    public void dialogBox() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.rate_d);
            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            Button okay = (Button) dialog.findViewById(R.id.okay);
            LinearLayout loutClose = dialog.findViewById(R.id.loutClose);
            TextView cancelText = (TextView) dialog.findViewById(R.id.cancel);

            loutClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marked as rated only when a network is available, so a tap while offline
                    // leaves the prompt in the cycle.
                    if (Helper.isNetworkAvailable(getApplicationContext())) {
                        preference.setBoolean("ratingGiven", true);
                    }

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.iApp.call.screen.theme")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.menu_share_link) + "com.iApp.call.screen.theme")));
                    }
                    dialog.dismiss();
                    finish();
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            dialog.show();
        }catch (Exception e){}
    }

    /**
     * Exit confirmation with the third native ad: Yes finishes the activity, No only dismisses,
     * and the more-apps row opens a store search for the developer name, falling back to the web
     * store.
     */
    public void showExitDialog() {

        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_dialog);
            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            Typeface customFont = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
            Typeface customFont2 = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
            TextView txtNo = (TextView) dialog.findViewById(R.id.txtNo);
            TextView txtYes = (TextView) dialog.findViewById(R.id.txtYes);
            TextView txtMore = (TextView) dialog.findViewById(R.id.txtMore);
            LinearLayout loutMoreApp = dialog.findViewById(R.id.loutMoreApp);

            txtNo.setTypeface(customFont2);
            txtYes.setTypeface(customFont2);
            txtMore.setTypeface(customFont2);

            //Ad Implementation
            exitAdView = (GoogleNativeAdView) dialog.findViewById(R.id.adView);
            exitAdView.setNativeAdLoader(GoogleNativeAdManager.getInstance().getNativeAd3(), false);
            exitAdView.show();

            txtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            txtYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            loutMoreApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getString(R.string.dev_name))));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getString(R.string.dev_name))));
                    }
                }
            });

            dialog.show();
        }catch (Exception e){}


    }

    /**
     * Non-cancelable explanation dialog; Okay opens the Do Not Disturb access settings after
     * checking again that access is still missing.
     */
    public void NotificationPolicyAccess() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.notification_policy);

            Button okay = (Button) dialog.findViewById(R.id.okay);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivity(intent);
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        }catch (Exception e){}
    }


    /**
     * On Android 9 and up, when the app is not the default dialer, opens the default-app prompt,
     * whose answer returns under DEFAULT_APP_REQ. The first such start only clears Device_check;
     * on later starts the drawer also opens beside the prompt.
     */
    public void promptDefaultApp() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!Utility.isAppDefaultSet(HomeActivity.this)) {
                    Utility.openDefaultAppDialog(HomeActivity.this);
                    if (preference.getBoolean("Device_check", true)) {
                        preference.setBoolean("Device_check", false);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Below Android 9, offers to open the maker's auto-start settings screen for this device,
     * unless the user ticked the skip box earlier.
     */
    public void deviceCheck() {
        String manufacturer = Build.MANUFACTURER;

        LayoutInflater linf = LayoutInflater.from(this);
        final View dialogView = linf.inflate(R.layout.checkbox, null);
        // skip holds the stored choice, "NOT checked" until the box was ticked once; the dialog
        // shows only while it differs from "checked".
        final String skip = preference.getString("skipMessage", "NOT checked");

        final Dialog dialog = new Dialog(this, R.style.Transparent);
        dialog.setContentView(dialogView);
        final TextView secGo = (TextView) dialogView.findViewById(R.id.tvallow);
        final TextView settingTV = (TextView) dialogView.findViewById(R.id.tvptext);
        settingTV.setText("Your device requires additional AUTO START permission to work efficiently.");
        final CheckBox skipCheck = (CheckBox) dialogView.findViewById(R.id.skip);
        // Saves the checkbox choice and opens the chosen component with an explicit intent; when
        // that component is not installed, startActivity throws and the catch skips the toast.
        secGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    String skipMessage = skip;
                    if (skipCheck.isChecked())
                        skipMessage = "checked";
                    preference.setString("skipMessage", skipMessage);
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(componentPackageName, componentClassName));
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "Turn on autostart for this app from the list", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        });
        // The manufacturer is checked first, then the brand; the first match sets the component
        // the dialog's button opens.
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            componentPackageName = "com.miui.securitycenter";
            componentClassName = "com.miui.permcenter.autostart.AutoStartManagementActivity";
            if (!skip.equals("checked"))
                dialog.show();
        } else if (Build.BRAND.equalsIgnoreCase("Letv")) {
            componentPackageName = "com.letv.android.letvsafe";
            componentClassName = "com.letv.android.letvsafe.AutobootManageActivity";
            if (!skip.equals("checked"))
                dialog.show();
        } else if (Build.BRAND.equalsIgnoreCase("Honor")) {
            componentPackageName = "com.huawei.systemmanager";
            componentClassName = "com.huawei.systemmanager.optimize.process.ProtectActivity";
            if (!skip.equals("checked"))
                dialog.show();
        } else if (Build.BRAND.equalsIgnoreCase("vivo")) {
            componentPackageName = "com.vivo.permissionmanager";
            componentClassName = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
            if (!skip.equals("checked"))
                dialog.show();
        } else if (Build.BRAND.equalsIgnoreCase("oppo")) {
            componentPackageName = "com.coloros.safecenter";
            componentClassName = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
            if (!skip.equals("checked"))
                dialog.show();
        } else if (Build.BRAND.equalsIgnoreCase("oneplus")) {
            componentPackageName = "com.oneplus.security";
            componentClassName = "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity";
            skip.equals("checked");
        }
    }

    /**
     * Bound explicitly to the main looper; onOffsetChanged posts through it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to "checkNum" when the launch intent gives no number; though declared last, it is
     * set when the instance is built, before onCreate reads or replaces it.
     */
    public String contactNumber = "checkNum";

}
