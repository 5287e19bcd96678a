/*
 * Previews a call theme behind a mock incoming-call screen and lets the user apply it to every
 * contact or to chosen numbers. The theme is either a downloaded video or a cropped image.
 * onCreate reads the intent extras and loads the thumbnails. It then plays a cached .mp4 from the
 * app's private directory or starts ProgressVideoDownload, whose onPostExecute starts playback,
 * the flash blink and the button bounce. Applying writes theme keys through Preference, or
 * number-to-video entries in the "VideoSave" SharedPreferences, after an optional interstitial ad
 * and the default-dialer or permission checks. The flash blink runs as a Handler runnable that
 * FlashOff removes, with torch mode above API 23 and the legacy Camera API otherwise.
 */
package com.example.pc_6.Color_Call;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.example.pc_6.Color_Call.CallerId.utils.PreferenceUtils;
import com.example.pc_6.Color_Call.CallerId.utils.Utility;
import com.example.pc_6.Color_Call.Utils.Constant;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX.PurePlayerView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One screen per theme. The intent extras "title", "path", "thumb", "ImageCropPath" and
 * "ContactNumber" choose what is previewed and where an applied theme is stored.
 */
public class PreviewSetActivity extends AppCompatActivity {
    public PurePlayerView videoView;
    public RelativeLayout videoLayout, incomingLayout;
    public CircleImageView photoView;
    public ImageView thumbIV, acceptIV, declineIV, themeBgView;
    public LinearLayout reportLayout;
    public LinearLayout backLayout, loutProgressBar;
    public TextView nameView, numberView;
    public TextView txtLoadingProcess;
    public LinearLayout dataLayout, buttonLayout;
    public String title;
    public String videoPath;
    public String thumbPath;
    public String videoUri;
    public Context context;
    public View spaceView;
    public Button btnSetForAll;
    public String mCameraId;
    public CameraManager mCameraManager;
    public InterstitialAd iad;
    public LinearLayout nameLayout;
    public Preference mPreference;
    public String fontName = "Roboto-Medium.ttf";
    public Typeface typeface;
    public ProgressBar progressBar;
    public static int from;
    public String videoFileName;
    public Animation slideright, slideDown;
    public Handler handler;
    public Runnable flashRunnable;
    /**
     * torchOn tracks the torch state for the CameraManager path; flashEnabled is the stored
     * "flash" preference and decides whether blinking starts at all.
     */
    public boolean torchOn, flashEnabled;
    /**
     * Read from the "result" preference. Together with savedListData equal to thumbPath, it marks
     * the previewed theme as the one already applied.
     */
    public Boolean appliedFlag;
    /**
     * Value of the "listData" preference. The apply button compares it with thumbPath to decide
     * whether this theme is already current.
     */
    public String savedListData;
    /**
     * Extra "ContactNumber" with every space removed, so "98 76 54" becomes "987654". The value
     * "checkNum" means no single contact was given and the apply button opens the all/individual
     * dialog. Any other value is the key under which videoUri is saved in "VideoSave".
     */
    public String contactNumber;
    public int videoIndex;
    /**
     * True while the back and apply controls are meant to be visible. Taps on incomingLayout flip
     * it, and it is set back to true whenever the controls slide in after loading.
     */
    public Boolean controlsShown = true;
    /**
     * 100 tags the runtime permission request. 101 tags the ContactListActivity result handled in
     * onActivityResult.
     */
    public int PERMISSIONS_REQUEST_READ_CONTACTS = 100, contactRequestCode = 101;
    public String reportEmail = "feedback@mail.example", mailScheme = "mailto";
    /**
     * Set by FlashOff on the API 24+ path. The blink runnable then skips toggling the torch.
     */
    public boolean flashStopped = false;
    /**
     * Legacy Camera handle for API 23 and below. It is opened lazily by getCamera, and FlashOff
     * releases it and resets it to null so the next use reopens it.
     */
    public Camera camera = null;
    public Camera.Parameters cameraParams;
    /**
     * Legacy-path flash state, flipped only after the camera calls in turnOnFlash or turnOffFlash
     * succeed. The blink runnable reads it to choose the next toggle.
     */
    public boolean flashOn;
    /**
     * Every entry must be granted before the pre-Android-9 apply paths skip the permission
     * prompts. hasPermissions stops at the first one that is missing.
     */
    public String[] requiredPermissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS",
            "android.permission.CALL_PHONE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Moves the view from its place downward by 5.2 times its own height over 800 ms, speeding up
     * as it goes. It is used to hide the apply button.
     */
    private Animation SlideToDown() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 5.2f);
        animation.setDuration(800);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * storageDir is the private directory obtained from getDir with the app_name string.
     * Downloaded videos are written there as title + ".mp4", and downloadedFile is the download
     * target inside it.
     */
    public File storageDir, downloadedFile;
    public List<File> listFiles;
    /**
     * Absolute path of a cached .mp4 whose file name equals videoFileName. It stays empty when no
     * such file exists.
     */
    public String downloadedPath = "";
    /**
     * Cleared only when a cached file matches, which lets onCreate play at once instead of
     * starting the download task.
     */
    public Boolean needDownload = true;
    /**
     * Percent written by the download thread and read on the UI thread by onPostExecute and
     * onBackPressed. Only the value 100 counts as a finished download.
     */
    public int downloadProgress = 0;
    /**
     * The running download task. onBackPressed cancels it while downloadProgress is below 100.
     */
    public AsyncTask mMyTask;

    /**
     * Builds the whole preview. It binds views, reads extras, then takes one of three routes: a
     * cropped image when "thumb" is absent, a cached or downloaded video when "path" is present,
     * or only the thumbnail otherwise. Click listeners for report, apply and the tap-to-toggle
     * controls are attached afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_set);
        // FLAG_LAYOUT_NO_LIMITS lets the layout extend under the system bars, so the preview fills
        // the screen like a real incoming call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The interstitial starts loading here. Every apply path later checks isLoaded and shows
        // it only if it has finished loading by then.
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.ad_full));
        iad.loadAd(new AdRequest.Builder().build());
        mPreference = new Preference(this);
        // bindViews also sets context, which the Glide calls below use, so it must run before them
        // and before setTypeface.
        bindViews();
        setTypeface();
        // An exception at any step inside this block is caught at the end of onCreate, and every
        // later setup step is skipped.
        try {
            title = getIntent().getStringExtra("title");
            videoPath = getIntent().getStringExtra("path");
            thumbPath = getIntent().getStringExtra("thumb");
            videoIndex = getIntent().getIntExtra("videoIndex", 0);
            Log.i("D-K_", " : Title : " + title);
            Log.i("D-K_", " : Path : " + videoPath);
            Log.i("D-K_", " : Thumb : " + thumbPath);
            Log.i("D-K_", " : videoIndex : " + videoIndex);
            thumbIV.setVisibility(View.VISIBLE);
            // Stored "flash" setting. Blinking starts only when it is true.
            flashEnabled = mPreference.getBoolean("flash");
            // Created on the main thread, so the flash runnables posted to it run on the UI
            // thread.
            handler = new Handler();
            // Shows an error dialog whose OK button finishes the activity when the flash
            // preference is on and the device reports no camera flash.
            if (flashEnabled && !getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                showNoFlashError();
            // Only the API 24+ path uses CameraManager. It takes the first id from getCameraIdList
            // for torch mode, and on older versions mCameraManager stays null.
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                    mCameraId = mCameraManager.getCameraIdList()[0];
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same thumbnail goes into the foreground image and the full-screen background
            // image, both with the shared request options from Constant.
            Glide.with(context).load(thumbPath).apply(Constant.thumbVideoPrepare).into(thumbIV);
            Glide.with(context).load(thumbPath).apply(Constant.thumbVideoPrepare).into(themeBgView);

            // The cache key for the downloaded video, for example title "Rain" gives "Rain.mp4".
            videoFileName = title + ".mp4";
            // The button shows Current_Theme only when a theme was applied before and the saved
            // "listData" equals this thumbnail path.
            appliedFlag = mPreference.getBoolean("result", false);
            savedListData = mPreference.getString("listData");
            if (appliedFlag && savedListData.equals(thumbPath))
                btnSetForAll.setText(getResources().getString(R.string.Current_Theme));

            // This call throws when the extra is absent, which ends setup through the outer catch.
            // Any value other than "checkNum" switches the label to Apply and overrides
            // Current_Theme.
            contactNumber = getIntent().getStringExtra("ContactNumber");
            contactNumber = contactNumber.replace(" ", "");
            if(!contactNumber.equals("checkNum"))
                btnSetForAll.setText(getResources().getString(R.string.Apply));
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Check Internal Memory Space full or not
            if (getAvailableInternalMemorySize() >= getTotalInternalMemorySize())
                new android.app.AlertDialog.Builder(this).setTitle("Alert for Memory").setMessage("Please Clear Your Internal Memory Storage!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's system details screen in a new task and closes
                                // the preview. Both sizes are block counts from StatFs on the data
                                // directory.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }).show();

            // Set Theme from Crop Image Activity
            if (thumbPath == null) {
                // No "thumb" extra means the theme came from image cropping. The cropped path
                // serves as both thumbnail and videoUri, the video layout is hidden, and the
                // controls are shown straight away.
                thumbPath = getIntent().getStringExtra("ImageCropPath");
                Log.i("uriCropVVV", " 2 : " + thumbPath);
                videoUri = thumbPath;
                startBounceAnimation();
                videoLayout.setVisibility(View.GONE);
                // The visibility check stops the slide-in animations from replaying when the
                // controls are already visible.
                if (backLayout.getVisibility() == View.GONE && btnSetForAll.getVisibility() == View.GONE) {
                    backLayout.setVisibility(View.VISIBLE);
                    btnSetForAll.setVisibility(View.VISIBLE);
                    backLayout.startAnimation(slideright);
                    btnSetForAll.startAnimation(slideDown);
                    controlsShown = true;
                }
            }
            // Loads the thumbnail again after the crop branch may have replaced thumbPath with the
            // cropped image.
            thumbIV.setVisibility(View.VISIBLE);
            Glide.with(context).load(thumbPath).apply(Constant.thumbVideoPrepare).into(thumbIV);
            Glide.with(context).load(thumbPath).apply(Constant.thumbVideoPrepare).into(themeBgView);

            videoFileName = title + ".mp4";

            // Check Internal Memory Space full or not
            if (getAvailableInternalMemorySize() >= getTotalInternalMemorySize())
                new android.app.AlertDialog.Builder(this).setTitle("Alert for Memory")
                        .setMessage("Please Clear Your Internal Memory Storage!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }).show();

            // A video theme first looks for an existing copy. getListFiles walks storageDir
            // recursively and returns only .mp4 files, and a file matches on its name alone.
            if (videoPath != null) {
                ContextWrapper cw = new ContextWrapper(this);
                // getDir creates the directory if needed and returns it, so the exists check below
                // rarely creates anything.
                storageDir = cw.getDir(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                if (!storageDir.exists())
                    storageDir.mkdir();

                listFiles = getListFiles(storageDir);

                for (int i = 0; i < listFiles.size(); i++) {
                    Log.i("get_Dir_Path : ", " : " + listFiles.get(i).getAbsolutePath());
                    String downlodedFilePath = listFiles.get(i).getAbsolutePath();
                    // Keeps the text after the last '/', so ".../Rain.mp4" becomes "Rain.mp4" for
                    // comparison with videoFileName.
                    String name = downlodedFilePath.substring(downlodedFilePath.lastIndexOf("/") + 1);
                    if (videoFileName.equals(name)) {
                        downloadedPath = downlodedFilePath;
                        needDownload = false;
                    }
                }
                // On a cache hit, playback, flash blinking and the icon bounce start at once, in
                // the same order onPostExecute uses after a download.
                if (!needDownload) {
                    videoUri = downloadedPath;
                    videoView.setVideoPath(videoUri);
                    videoView.onStart();
                    videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    setFlash();
                    startBounceAnimation();
                    if (backLayout.getVisibility() == View.GONE && btnSetForAll.getVisibility() == View.GONE) {
                        backLayout.setVisibility(View.VISIBLE);
                        btnSetForAll.setVisibility(View.VISIBLE);
                        backLayout.startAnimation(slideright);
                        btnSetForAll.startAnimation(slideDown);
                        controlsShown = true;
                    }
                } else
                    mMyTask = new ProgressVideoDownload().execute();  //Download Video

            } else
                thumbIV.setVisibility(View.GONE);

            String acceptUrl;
            String declineUrl;
            // Default accept and decline icons are assets under Constant.callFolder. They are used
            // when the preferences Constant.cgreen and Constant.cred hold nothing.
            acceptDefaultUrl = "file:///android_asset/" + Constant.callFolder + "/c0/0.png";
            declineDefaultUrl = "file:///android_asset/" + Constant.callFolder + "/c0/1.png";
            acceptUrl = mPreference.getString(Constant.cgreen, acceptDefaultUrl);
            declineUrl = mPreference.getString(Constant.cred, declineDefaultUrl);
            // "AnswerLeft" defaults to true and keeps the accept icon in the accept slot. False
            // swaps the two images between the views.
            if (mPreference.getBoolean("AnswerLeft", true)) {
                Glide.with(context).load(Uri.parse(acceptUrl)).into(acceptIV);
                Glide.with(context).load(Uri.parse(declineUrl)).into(declineIV);
            } else {
                Glide.with(context).load(Uri.parse(declineUrl)).into(acceptIV);
                Glide.with(context).load(Uri.parse(acceptUrl)).into(declineIV);
            }

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // The report menu offers report_issue, which opens an email chooser with the app name
            // in the subject and the video's file name in the body. Every item click is consumed
            // by returning true.
            reportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PopupMenu popup;
                        // The three-argument PopupMenu constructor with gravity exists only from
                        // API 19, so older devices use the two-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            popup = new PopupMenu(v.getContext(), v, Gravity.RIGHT);
                        } else {
                            popup = new PopupMenu(v.getContext(), v);
                        }
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.menu_report, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                int itemId = item.getItemId();
                                if (itemId == R.id.report_issue) {
                                    String emailsubject = getResources().getString(R.string.app_name) + " - Feedback";
                                    String emailbody = "I want to remove the " + title + ".mp4 video. ** Write your reason below // ";
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(mailScheme, reportEmail, null));
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailsubject);
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, emailbody);
                                    context.startActivity(Intent.createChooser(emailIntent, null));
                                }
                                return true;
                            }
                        });
                        popup.show();//showing popup menu
                    } catch (Exception e) {
                    }
                }
            });

            acceptIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            declineIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // With a specific contact, the video is saved under that number in "VideoSave" and the
            // screen finishes when the success dialog is dismissed. Without one, an
            // already-current theme only shows a toast, and any other case opens the
            // all/individual dialog.
            btnSetForAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!contactNumber.equals("checkNum")) {
                            btnSetForAll.setText(getResources().getString(R.string.Apply));
                            SharedPreferences.Editor editor = getSharedPreferences("VideoSave", MODE_PRIVATE).edit();
                            editor.putString(contactNumber, videoUri);
                            editor.apply();
                            editor.commit();
                            Toast.makeText(PreviewSetActivity.this, "Video is set Successfully", Toast.LENGTH_SHORT).show();
                            SharedPreferences prefsForAll = getSharedPreferences("VideoSave", MODE_PRIVATE);
                            Log.i("getStringCont", " ContactNumber : " + contactNumber);
                            Log.i("getStringCont", " Valuevvvvv : " + prefsForAll.getString(contactNumber, null));

                            // Logs every stored number-to-video pair after the write, for checking
                            // what "VideoSave" now holds.
                            Map<String, ?> allEntries = prefsForAll.getAll();
                            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                                Log.i("D-K-SharedPreferences", " : " + entry.getKey() + " : " + entry.getValue().toString());
                            }

                            SweetAlertDialog pDialog = new SweetAlertDialog(PreviewSetActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.setTitleText("Color Theme!")
                                    .setContentText("Your Theme Set Successfully!")
                                    .show();
                            // Finishing is tied to the dialog's dismissal, so the success message
                            // stays on screen until the user closes it.
                            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        } else {
                            if (appliedFlag) {
                                if (savedListData.equals(thumbPath)) {
                                    btnSetForAll.setText(getResources().getString(R.string.Current_Theme));
                                    Toast.makeText(context, "Current Applied Theme", Toast.LENGTH_SHORT).show();
                                } else {
                                    showContactDialog();
                                }
                            } else {
                                showContactDialog();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            slideright = AnimationUtils.loadAnimation(PreviewSetActivity.this, R.anim.slideright);
            slideDown = AnimationUtils.loadAnimation(PreviewSetActivity.this, R.anim.slidedown);
            // A tap anywhere on the call layout toggles the controls. Hiding sets them GONE and
            // plays SlideToDown and outToLeftAnimation. Showing plays the loaded slide-in
            // animations.
            incomingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both views must already be in the expected state before anything changes, so
                    // a tap during a mismatched state leaves controlsShown unchanged.
                    if (controlsShown) {
                        if (backLayout.getVisibility() == View.VISIBLE && btnSetForAll.getVisibility() == View.VISIBLE) {
                            backLayout.setVisibility(View.GONE);
                            btnSetForAll.setVisibility(View.GONE);
                            btnSetForAll.startAnimation(SlideToDown());
                            backLayout.startAnimation(outToLeftAnimation());
                            controlsShown = false;
                        }
                    } else {
                        if (backLayout.getVisibility() == View.GONE && btnSetForAll.getVisibility() == View.GONE) {
                            backLayout.setVisibility(View.VISIBLE);
                            btnSetForAll.setVisibility(View.VISIBLE);
                            backLayout.startAnimation(slideright);
                            btnSetForAll.startAnimation(slideDown);
                            controlsShown = true;
                        }
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Applies the asset font named by fontName to the caller name, number and apply button. The
     * views must be bound first.
     */
    private void setTypeface() {
        typeface = Typeface.createFromAsset(getAssets(), fontName);
        nameView.setTypeface(typeface);
        numberView.setTypeface(typeface);
        btnSetForAll.setTypeface(typeface);
    }

    /**
     * True only when an active network exists and reports itself connected. It is false when there
     * is no active network at all.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen by any path stops the flash blink.
        FlashOff();
        if (videoView != null)
            videoView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.onPause();
    }

    /**
     * The player is given videoUri and zoom mode again on every resume, because onPause paused it.
     * Before a download finishes, videoUri may still be null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
            videoView.setVideoPath(videoUri);
            videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        }
    }

    /**
     * Looks up every view from activity_preview_set and sets context to this activity. The Glide
     * loads and the report email chooser use that context.
     */
    private void bindViews() {
        context = this;
        videoView = (PurePlayerView) findViewById(R.id.videoView);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLay);
        incomingLayout = (RelativeLayout) findViewById(R.id.incomingLay);
        photoView = (CircleImageView) findViewById(R.id.photoIV);
        thumbIV = (ImageView) findViewById(R.id.ivthumb);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        themeBgView = (ImageView) findViewById(R.id.themeBG);
        acceptIV = (ImageView) findViewById(R.id.accept);
        declineIV = (ImageView) findViewById(R.id.decline);
        nameView = (TextView) findViewById(R.id.nameTV);
        numberView = (TextView) findViewById(R.id.numberTV);
        dataLayout = (LinearLayout) findViewById(R.id.lineardata);
        buttonLayout = (LinearLayout) findViewById(R.id.linearbtn);
        backLayout = (LinearLayout) findViewById(R.id.ivBack);
        btnSetForAll = (Button) findViewById(R.id.btnSetForAll);
        nameLayout = (LinearLayout) findViewById(R.id.linearname);
        loutProgressBar = (LinearLayout) findViewById(R.id.loutProgressBar);
        spaceView = findViewById(R.id.vspace);
        txtLoadingProcess = (TextView) findViewById(R.id.txtLoadingProcess);
        reportLayout = (LinearLayout) findViewById(R.id.imgMailReport);
    }

    /**
     * Applies the theme globally. It saves videoUri and thumbPath under the keys other screens
     * read, with "alvideo" set true and "isColor" and "boolTheme" set false, and relabels the
     * button. It then shows the ad if loaded, or a success toast.
     */
    public void DonePreview() {
        try {
            Log.i("video : ", " : VideoUri..V1");
            mPreference.setString("videouri", videoUri);
            mPreference.setBoolean("alvideo", true);
            mPreference.setBoolean("isColor", false);
            setResult(RESULT_OK);
            //set incall background
            mPreference.setString("videoThumb", thumbPath);
            mPreference.setBoolean("doneClick", true);
            mPreference.setString("bgThemePath", thumbPath);
            mPreference.setBoolean("boolTheme", false);
            btnSetForAll.setText(getResources().getString(R.string.Current_Theme));
            if (iad.isLoaded()) {
                iad.show();
            } else {
                Toast.makeText(this, "Video is set Successfully", Toast.LENGTH_SHORT).show();
            }
            // When the ad is showing, the success toast appears only after the user closes it.
            iad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Toast.makeText(PreviewSetActivity.this, "Video is set Successfully", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } catch (Exception E) {
        }
    }

    /**
     * On API 24 and up this stops the blink loop and turns off the torch. On older versions it
     * stops the blink loop, opens the camera if needed, then switches the flash off and releases
     * the camera.
     */
    public void FlashOff() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    flashStopped = true;
                    mCameraManager.setTorchMode(mCameraId, false);
                    handler.removeCallbacks(flashRunnable);
                } catch (Exception e) {
                }
            } else {
                handler.removeCallbacks(flashRunnable);
                // On the legacy path the camera is opened even if blinking never ran, so the flash
                // mode can be set to off. The camera is then released and reset to null so a later
                // getCamera opens it again.
                if (camera == null||cameraParams==null) {
                    getCamera();
                }
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only sets the result and shows the ad or the toast. The caller, onActivityResult, stores the
     * chosen numbers itself.
     */
    public void IndividualDonePreview() {

        setResult(RESULT_OK);
        if (iad.isLoaded())
            iad.show();
        else
            Toast.makeText(PreviewSetActivity.this, "Video is set Successfully", Toast.LENGTH_SHORT).show();

        iad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Toast.makeText(PreviewSetActivity.this, "Video is set Successfully", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Asks whether the theme applies to all contacts or to chosen ones. Each choice pauses the
     * video, shows the interstitial if loaded, and runs the next step either directly or from
     * onAdClosed.
     */
    public void showContactDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        LinearLayout allContact = (LinearLayout) dialog.findViewById(R.id.loutAllContacts);
        LinearLayout individualContact = (LinearLayout) dialog.findViewById(R.id.loutAnIndividual);

        allContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.onPause();
                // Marks the all-contacts choice in preferences before any ad or permission step,
                // so the flag is set even if the user stops at a settings screen.
                mPreference.setBoolean("checkAllConService", true);
                if (iad.isLoaded()) {
                    iad.show();
                } else {
                    applyOrRequestPermissions();
                }
                iad.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        applyOrRequestPermissions();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
                dialog.dismiss();
            }
        });

        individualContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.onPause();
                // While the ad shows, the dialog stays open and is dismissed in onAdClosed. The
                // flash is switched off both here and when the ad opens.
                if (iad.isLoaded()) {
                    iad.show();
                    FlashOff();
                } else {
                    openContactListOrRequestPermissions();
                    dialog.dismiss();
                }

                iad.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        openContactListOrRequestPermissions();
                        dialog.dismiss();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        FlashOff();
                    }
                });

            }
        });

        dialog.show();
    }

    /**
     * Cancels an unfinished download and turns off the flash. It deletes the partial file when no
     * playback source has been set yet. super.onBackPressed already finishes the activity, and the
     * explicit finish and player teardown follow it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("getProgressUpdateValue"," Set : "+downloadProgress);
        // A progress value of 100 means the file is complete, so a finished download is left alone
        // rather than cancelled.
        if (mMyTask != null && downloadProgress != 100)
            mMyTask.cancel(true);

        // videoUri is still null only while the download has produced no playable source. In that
        // state the file under videoFileName is removed so no partial .mp4 is later mistaken for a
        // cached one.
        if(videoUri==null){
            File file = new File(storageDir, videoFileName);
            if (file.exists())
                file.delete();
        }
        setResult(RESULT_OK);
        FlashOff();
        finish();
        videoView.onDestroy();
    }

    /**
     * Returns to HomeActivity. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
     * HomeActivity instance.
     */
    public void gotoMain() {
        Intent intent = new Intent(PreviewSetActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Downloads videoPath into storageDir under videoFileName on a background thread. It reports
     * percent progress to the UI and leaves the result in downloadProgress for onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public class ProgressVideoDownload extends AsyncTask<String, String, String> {
        private ProgressVideoDownload() {
        }

        @Override
        public String doInBackground(String... f_url) {
            try {
                // Only spaces in the URL are escaped to %20, and every other character is passed
                // as given.
                URL url = new URL(videoPath.replace(" ", "%20"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();

                // This is -1 when the server sends no length. No progress is then published
                // while reading, and a stream read to its end counts as complete.
                int lengthOfFile = connection.getContentLength();

                // Any earlier file with the same name is overwritten from the start.
                downloadedFile = new File(storageDir, videoFileName);
                FileOutputStream fos = new FileOutputStream(downloadedFile);
                InputStream is = connection.getInputStream();
                int size = 1024;
                byte[] buffer = new byte[size];
                int len = 0;
                long total = 0;
                // Reads in 1024-byte chunks. The percent uses long arithmetic, so 512000 of
                // 1024000 bytes gives 50, and it reaches 100 only when total equals the server's
                // length.
                while ((len = is.read(buffer)) > 0) {
                    total += len;
                    if (lengthOfFile > 0) {
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        Log.i("lenghtOfFile", "Progress" + (int) ((total * 100) / lengthOfFile));
                        downloadProgress = (int) ((total * 100) / lengthOfFile);
                    }
                    fos.write(buffer, 0, len);
                    // Cancellation is checked after each chunk is written, so at most one more
                    // chunk lands in the file before the loop stops.
                    if (isCancelled())
                        break;
                }
                fos.close();
                // Without a known length, a stream read to its end with no cancel is treated as
                // 100 percent.
                if (lengthOfFile <= 0 && !isCancelled())
                    downloadProgress = 100;

            } catch (Exception e) {
                // Any network or file error returns "false". onPostExecute decides by
                // downloadProgress, so a failed download stays below 100 and takes the error
                // branch.
                storageDir.delete();
                return "false";

            }

            return "true";
        }

        @Override
        public void onPreExecute() {
            btnSetForAll.setVisibility(View.GONE);
            backLayout.setVisibility(View.GONE);
            loutProgressBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancelled() {
            Log.i("PreviewSetVVV1", " : onCancelled_Out");
            File file = new File(storageDir, videoFileName);
            if (file.exists())
                file.delete();
        }

        @Override
        public void onProgressUpdate(String... values) {
            progressBar.setProgress(Integer.parseInt(values[0]));
            txtLoadingProcess.setText("Loading " + downloadProgress + "%");
        }

        @Override
        public void onPostExecute(String result) {
            try {
                progressBar.setVisibility(View.GONE);
                loutProgressBar.setVisibility(View.GONE);
                thumbIV.setVisibility(View.GONE);
                // Always storageDir + "/" + title + ".mp4", the same file doInBackground wrote. It
                // is set even when the download failed.
                videoUri = storageDir.getAbsolutePath() + "/" + title + ".mp4";
                Log.i("NetworkCheck", " : getProgressUpdateValue : " + downloadProgress);

                // Only exactly 100 counts as success. A cancelled or failed download deletes the
                // file and offers to go back.
                if (downloadProgress == 100) {
                    Log.i("RootFile", " : Cancel : VideoUri " + videoUri);
                    videoView.setVideoPath(videoUri);
                    videoView.onStart();
                    videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    setFlash();
                    startBounceAnimation();
                    if (backLayout.getVisibility() == View.GONE && btnSetForAll.getVisibility() == View.GONE) {
                        backLayout.setVisibility(View.VISIBLE);
                        btnSetForAll.setVisibility(View.VISIBLE);
                        backLayout.startAnimation(slideright);
                        btnSetForAll.startAnimation(slideDown);
                        controlsShown = true;
                    }
                } else {
                    File file = new File(storageDir, videoFileName);
                    if (file.exists())
                        file.delete();
                    // The only button calls onBackPressed, which deletes nothing more here because
                    // videoUri is already set, then turns off the flash and finishes.
                    new AlertDialog.Builder(PreviewSetActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(getResources().getString(R.string.please_check_your_internet_connection)).setPositiveButton(getResources().getString(R.string.ok_alert),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Final step of the all-contacts choice. On Android 9+ the app must be the default dialer,
     * otherwise the default-app dialog opens and nothing is applied. Below 9, a missing overlay,
     * notification-listener or runtime permission only opens the matching screens, and the user
     * must choose again.
     */
    public void applyOrRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!Utility.isAppDefaultSet(this)) {
                Utility.openDefaultAppDialog(this);
            } else {
                FlashOff();
                DonePreview();
                setResult(RESULT_OK);
                finish();
            }

        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) || !NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName()) || !hasPermissions(this, requiredPermissions)) {
            // The flash is turned off before the settings screens or the permission dialog cover
            // this activity.
            FlashOff();

            // Request code 410 opens the notification-listener settings screen. onActivityResult
            // has no branch for 410.
            if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
                //If notification listener permission is not enabled
                startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 410);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(getApplicationContext(), "Please Enable application Permission", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
            // Asks for every entry in requiredPermissions at once, tagged with
            // PERMISSIONS_REQUEST_READ_CONTACTS.
            if (!hasPermissions(this, requiredPermissions))
                ActivityCompat.requestPermissions(this, requiredPermissions, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            // Every permission is already in place, so the theme is applied for all contacts and
            // the screen closes.
            FlashOff();
            DonePreview();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Uses the same default-dialer and permission gates as applyOrRequestPermissions. When they
     * pass, it opens ContactListActivity with videoUri as "SetVideoURI" and waits for the chosen
     * numbers under contactRequestCode.
     */
    public void openContactListOrRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!Utility.isAppDefaultSet(this)) {
                Utility.openDefaultAppDialog(this);
            } else {
                FlashOff();
                Intent intent = new Intent(PreviewSetActivity.this, ContactListActivity.class).putExtra("SetVideoURI", videoUri);
                startActivityForResult(intent, contactRequestCode);
            }

        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) || !NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName()) || !hasPermissions(this, requiredPermissions)) {
            FlashOff();

            // This check runs only from API 22 up. In the else-if condition above, the listener
            // check is not limited by version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
                    //If notification listener permission is not enabled
                    startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 410);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(getApplicationContext(), "Please Enable application Permission", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
            if (!hasPermissions(this, requiredPermissions))
                ActivityCompat.requestPermissions(this, requiredPermissions, PERMISSIONS_REQUEST_READ_CONTACTS);

        } else {
            FlashOff();
            Intent intent = new Intent(PreviewSetActivity.this, ContactListActivity.class).putExtra("SetVideoURI", videoUri);
            startActivityForResult(intent, contactRequestCode);
        }
    }

    /**
     * Handles two results. A contact-list result either applies to everyone or stores each chosen
     * number. On Android 9+ a default-dialer result updates "inCall" or asks again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == contactRequestCode) {
            SharedPreferences.Editor editor = getSharedPreferences("VideoSave", MODE_PRIVATE).edit();
            // "CheckAllSelect" from ContactListActivity chooses between the all-contacts and the
            // per-number branch.
            Boolean allSelect = data.getExtras().getBoolean("CheckAllSelect");
            Log.i("AllCheck", " AllDone : " + allSelect);
            if (allSelect) {
                // Clearing "VideoSave" drops every per-number video, so the global theme saved by
                // DonePreview applies to all callers.
                editor.clear();
                editor.commit();
                DonePreview();
                mPreference.setBoolean("checkAllConService", true);
                finish();
            } else {
                IndividualDonePreview();
                ArrayList<String> selectedNumbers = (ArrayList<String>) data.getSerializableExtra("Data_V");
                Log.i("CheckContact", " : VideoUri " + videoUri);
                // With no "Data_V" list, nothing is stored and the activity stays open.
                if (selectedNumbers != null) {
                    for (int i = 0; i < selectedNumbers.size(); i++) {
                        Log.i("GetNumber", " : " + selectedNumbers.get(i));
                        // Each number is stored without spaces, matching how contactNumber is
                        // normalised in onCreate, and maps to the current videoUri.
                        editor.putString(selectedNumbers.get(i).replace(" ", ""), videoUri);
                        editor.apply();
                        editor.commit();
                    }
                    Toast.makeText(PreviewSetActivity.this, "Video is set Sucessfully", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // DEFAULT_APP_REQ is the default-dialer request. A refusal shows the dialog again
            // unless "default_dailer_failed" is set. Acceptance sets inCall.
            if (requestCode == Utility.DEFAULT_APP_REQ && !PreferenceUtils.getInstance().getBoolean("default_dailer_failed") && !Utility.isAppDefaultSet(this)) {
                Log.i("Default_Dialog_oN", " : True");
                mPreference.setBoolean("inCall", false);
                Utility.showDialogForDefaultApp(this);
            }
            if (requestCode == Utility.DEFAULT_APP_REQ && Utility.isAppDefaultSet(this)) {
                Log.i("Default_Dialog_oN", " vvvvv : False");
                mPreference.setBoolean("inCall", true);
            }
        }
    }

    /**
     * Returns false at the first permission not granted. It returns true when every one is
     * granted, when the array is empty, or when context or the array is null.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Divides by 1024 at most twice with integer truncation, then inserts commas every three
     * digits. 2000000000 gives 1953125 KB, then 1907, printed as "1,907MB". Values below 1024 keep
     * no suffix, for example 500 gives "500".
     */
    public static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // The first comma goes three digits from the right end, then every three digits further
        // left. For "1907" the offset is 1, which gives "1,907".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    public String acceptDefaultUrl, declineDefaultUrl;

    /**
     * Bounces the accept and decline icons with bounce_jump, using a damped interpolator with
     * amplitude 0.2 and frequency 20. One Animation instance drives both views. It runs only while
     * the "CheckGIF" preference is true, which is its default.
     */
    public void startBounceAnimation() {
        //bounce animation on accept and decline buttons
        final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_jump);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        if (mPreference.getBoolean("CheckGIF", true)) {
            acceptIV.startAnimation(myAnim);
            declineIV.startAnimation(myAnim);
        }
    }

    // bounce animation Interpolator
    public class MyBounceInterpolator implements Interpolator {
        /**
         * mAmplitude sets how quickly the swing dies out, and mFrequency sets how fast it
         * oscillates. Both are replaced by the constructor.
         */
        public double mAmplitude = 1;
        public double mFrequency = 10;

        public MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        @Override
        public float getInterpolation(float time) {

            // Computes 1 - e^(-t/A)·cos(F·t). With A=0.2 and F=20 it starts at 0, overshoots to
            // about 1.456 at t=π/20, and is about 0.997 at t=1.
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude)
                    * Math.cos(mFrequency * time) + 1);
        }
    }

    /**
     * Returns free blocks, not bytes, from StatFs on the data directory. Below API 18 it returns
     * 0.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
        }
        return availableBlocks;
    }

    /**
     * Returns the total block count of the data directory, also 0 below API 18. It is used only in
     * the comparison with the available count.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long totalBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBlocks = stat.getBlockCountLong();
        }
        return totalBlocks;
    }

    /**
     * Returns every file ending in ".mp4" under parentDir, including files in nested directories,
     * in the order listFiles gives.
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
     * Slides the view left by its own width over 800 ms, speeding up as it goes. It is used to
     * hide the back control.
     */
    private Animation outToLeftAnimation() {
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        outToLeft.setDuration(800);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    /**
     * Starts blinking for the device's API level. On API 24+ blinkFlash toggles the torch every
     * 400 ms. Older versions toggle the legacy camera flash every 300 ms. Either way the runnable
     * is created first, and it is posted only when flashEnabled is true.
     */
    public void setFlash() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Log.i("PIECheck", " : PIE true");
                blinkFlash();
            } else {
                Log.i("PIECheck", " : PIE False");
                // Each run flips the flash according to flashOn. FlashOff stops the loop by
                // removing this runnable from the handler.
                flashRunnable = new Runnable() {
                    public void run() {
                        if(flashOn)
                            turnOffFlash();
                        else
                            turnOnFlash();
                        // The runnable reposts itself until FlashOff removes it.
                        handler.postDelayed(this, 300);
                    }
                };
                if (flashEnabled)
                    startAction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the camera only when none is held, and reads its parameters. On failure camera stays
     * null, and the callers' later camera calls throw inside their own catch blocks.
     */
    public void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParams = camera.getParameters();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A zero delay makes the first toggle run on the next main-loop pass rather than inside the
     * current call.
     */
    public void startAction() {
        handler.postDelayed(flashRunnable, 0);
    }

    /**
     * The dialog's OK button closes the preview.
     */
    public void showNoFlashError() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .create();
        alert.setTitle("Oops!");
        alert.setMessage("Flash not available in this device...");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alert.show();
    }

    /**
     * Each run switches the torch to the opposite state and reposts itself, giving a cycle of 400
     * ms on and 400 ms off. The runnable stops toggling once flashStopped is set.
     */
    private void blinkFlash() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            flashRunnable = new Runnable() {
                public void run() {
                    // Skipping the toggle after FlashOff keeps a run that is already queued from
                    // switching the torch back on.
                    if (!flashStopped) {
                        if (torchOn)
                            flashLightOff();
                        else
                            flashLightOn();
                    }
                    handler.postDelayed(this, 400);
                }
            };
            if (flashEnabled)
                startAction();
        }
    }

    /**
     * setTorchMode is called only when the torch is on. torchOn changes only if that call did not
     * throw.
     */
    private void flashLightOff() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                if (torchOn) {
                    mCameraManager.setTorchMode(mCameraId, false);
                    torchOn = false;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns the torch on only when it is off, so repeated calls do nothing. A failed setTorchMode
     * leaves torchOn false, and the next run tries again.
     */
    private void flashLightOn() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                if (!torchOn) {
                    mCameraManager.setTorchMode(mCameraId, true);
                    torchOn = true;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The legacy torch needs FLASH_MODE_TORCH applied and the preview started. flashOn is set only
     * after both succeed.
     */
    public void turnOnFlash() {
        try {
            if (!flashOn ) {
                Log.i("FlashLight", " :Flash Helper :  On");
                if (camera == null||cameraParams==null) {
                    getCamera();
                }
                // Parameters are read fresh each time, so a camera reopened after FlashOff gets
                // its own settings before the mode change.
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                camera.startPreview();
                flashOn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets FLASH_MODE_OFF and stops the preview but keeps the camera open for the next blink. Only
     * FlashOff releases it.
     */
    public void turnOffFlash() {
        try {
            if (flashOn ) {
                Log.i("FlashLight", " :Flash Helper :  Off");
                if (camera == null||cameraParams==null) {
                    getCamera();
                }
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();
                flashOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
