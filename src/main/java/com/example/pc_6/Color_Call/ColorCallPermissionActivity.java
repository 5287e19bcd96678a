/*
 * Walks the user through the setup steps needed before the home screen: a notification listener,
 * becoming the default app (checked through Utility, Android P and later), a group of runtime
 * permissions, and drawing over other apps. Each step has a row with two images, one shown while
 * the step is pending and one once it is done. A Preference flag (SetNotify, SetDefault, SetGen,
 * SetOverlay) records each step across launches. Row taps open system settings or a permission
 * request, and the result callbacks re-check, update the row and flag, then call
 * updateStartButton, which reveals the button that opens HomeActivity.
 */
package com.example.pc_6.Color_Call;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.example.pc_6.Color_Call.CallerId.utils.PreferenceUtils;
import com.example.pc_6.Color_Call.CallerId.utils.Utility;
import com.example.pc_6.Color_Call.Utils.Preference;

/**
 * Keeps no state of its own beyond view references and labels; whether a step is done lives in the
 * Preference flags, so a step finished on an earlier launch shows as done at once.
 */
public class ColorCallPermissionActivity extends AppCompatActivity {
    public Button btn_start;
    /**
     * Done markers, one per row; each is shown in place of the matching pending marker on the next
     * line, never both.
     */
    public ImageView phonePermissionImage, callerIdImage, generalPermissionImage, drawVideoImage;
    /**
     * Pending markers: despite their names these are ImageViews, visible while their step is still
     * open.
     */
    public ImageView phonePermissionText, callerIdText, generalPermissionText, drawVideoText;
    /**
     * Created first in onCreate; every flag read and write in this class goes through it.
     */
    public Preference mPreference;
    public String videoUri;
    public LinearLayout phonePermissionLayout, callerIdLayout, generalPermissionLayout, drawVideoLayout;
    /**
     * Built in bindViews, so checkOverlayPermission depends on bindViews having run first.
     */
    public ProgressDialog progressDialog;

    public String phoneStatePermission = android.Manifest.permission.READ_PHONE_STATE;
    public String contactsPermission = android.Manifest.permission.READ_CONTACTS;
    public String callPhonePermission = android.Manifest.permission.CALL_PHONE;
    public String readStoragePermission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
    public String writeStoragePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Set by checkContactPermission and read by openAlertDialog to list the denied permission
     * groups in bold.
     */
    public String otherLabel, mediaLabel, contactLabel, telephoneLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before bindViews, or every findViewById there finds nothing.
        setContentView(R.layout.color_call_permission_activity);
        mPreference = new Preference(ColorCallPermissionActivity.this);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        String manufacturer = Build.MANUFACTURER;

        bindViews();
        // On P and later the default-app flag is part of the requirement; below P only three flags
        // are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mPreference.getBoolean("SetDefault") && mPreference.getBoolean("SetNotify") && mPreference.getBoolean("SetGen") && mPreference.getBoolean("SetOverlay")) {
                btn_start.setVisibility(View.VISIBLE);
            } else {
                btn_start.setVisibility(View.GONE);
            }
        } else {
            if (mPreference.getBoolean("SetOverlay") && mPreference.getBoolean("SetNotify") && mPreference.getBoolean("SetGen")) {
                btn_start.setVisibility(View.VISIBLE);
            } else {
                btn_start.setVisibility(View.GONE);
            }
        }

        // The caller ID row counts as done if the app is already default, even when SetDefault was
        // never stored.
        if (!Utility.isAppDefaultSet(ColorCallPermissionActivity.this)) {
            if (mPreference.getBoolean("SetDefault")) {
                callerIdText.setVisibility(View.GONE);
                callerIdImage.setVisibility(View.VISIBLE);
            } else {
                callerIdText.setVisibility(View.VISIBLE);
                callerIdImage.setVisibility(View.GONE);
            }
        } else {
            callerIdText.setVisibility(View.GONE);
            callerIdImage.setVisibility(View.VISIBLE);
        }

        if (mPreference.getBoolean("SetNotify")) {
            phonePermissionText.setVisibility(View.GONE);
            phonePermissionImage.setVisibility(View.VISIBLE);
        } else {
            phonePermissionText.setVisibility(View.VISIBLE);
            phonePermissionImage.setVisibility(View.GONE);
        }

        if (mPreference.getBoolean("SetOverlay")){
            drawVideoText.setVisibility(View.GONE);
            drawVideoImage.setVisibility(View.VISIBLE);
        }else {
            drawVideoText.setVisibility(View.VISIBLE);
            drawVideoImage.setVisibility(View.GONE);
        }

        // The start button begins hidden here, whatever the checks above decided. Only
        // updateStartButton can make it visible again: at the end of onCreate, once the rows have
        // recorded what is already granted, and after each permission result.
        btn_start.setVisibility(View.GONE);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ColorCallPermissionActivity.this, HomeActivity.class));
                finish();
            }
        });

        // Below M overlay drawing needs no grant, so the flag is stored as true and the row
        // hidden; on M and later the row shows only while permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            drawVideoLayout.setVisibility(View.VISIBLE);
        } else {
            mPreference.setBoolean("SetOverlay", true);
            drawVideoLayout.setVisibility(View.GONE);
        }

        drawVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grant is checked again at tap time because the user may have allowed it in
                // settings since onCreate ran.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(ColorCallPermissionActivity.this)) {
                    Toast.makeText(getApplicationContext(), "Please Enable application Permission", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    // Request code 420 sends the return to checkOverlayPermission through
                    // onActivityResult.
                    startActivityForResult(intent, 420);
                } else {
                    mPreference.setBoolean("SetOverlay", true);
                    drawVideoText.setVisibility(View.GONE);
                    drawVideoImage.setVisibility(View.VISIBLE);
                }
            }
        });


        // If the system already lists this package as an enabled notification listener, the step
        // is recorded and its row hidden without user action.
        if (NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
            phonePermissionLayout.setVisibility(View.GONE);
            mPreference.setBoolean("SetNotify", true);
        }

        phonePermissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    // Request code 410; onActivityResult re-checks the listener list, since the
                    // settings screen gives no usable result code.
                    startActivityForResult(intent, 410);
                } else {
                    markNotificationSet();
                }
            }
        });

        // The caller ID step exists only on P and later, matching the version split in
        // updateStartButton.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            callerIdLayout.setVisibility(View.VISIBLE);
        } else {
            callerIdLayout.setVisibility(View.GONE);
        }

        callerIdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptDefaultApp();
            }
        });

        // Runtime permissions only exist from M, so the row is hidden on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            generalPermissionLayout.setVisibility(View.GONE);
        }

        generalPermissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkContactPermission also refreshes the labels, so openAlertDialog in the next
                // branch lists the current denials. isDenied defaults to false, so the first tap
                // with missing permissions requests them.
                if (checkContactPermission()) {
                    generalPermissionText.setVisibility(View.GONE);
                    generalPermissionImage.setVisibility(View.VISIBLE);
                    mPreference.setBoolean("SetGen", true);
                    updateStartButton();
                } else if (mPreference.getBoolean("isDenied",false)) {
                    openAlertDialog();
                } else {
                    requestContactPermission();
                }
            }
        });

        // A stored video URI is read only when alvideo says one was saved earlier.
        if (mPreference.getBoolean("alvideo",false)) {
            videoUri = mPreference.getString("videouri");
        }
        // With nothing read, the bundled raw resource becomes the default video and is stored, so
        // later launches take the first branch.
        if (videoUri == null) {
            videoUri = "android.resource://" + getPackageName() + "/" + R.raw.one;
            mPreference.setString("videouri", videoUri);
            mPreference.setBoolean("alvideo", true);
        }
        // The only place in onCreate that can reveal the start button, after the rows above have
        // stored any steps already complete.
        updateStartButton();

    }

    /**
     * Shows the notification row as done and stores SetNotify; called from the row tap when
     * already enabled and from onActivityResult for request 410.
     */
    public void markNotificationSet() {
        phonePermissionImage.setVisibility(View.VISIBLE);
        phonePermissionText.setVisibility(View.GONE);
        mPreference.setBoolean("SetNotify", true);
        // Below M this alone ends setup: the screen jumps straight to HomeActivity without waiting
        // for the start button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startActivity(new Intent(ColorCallPermissionActivity.this, HomeActivity.class));
            finish();
        }
    }

    /**
     * True only when all five permissions are granted. The labels are reset on every call. A label
     * is set when either permission of its pair is denied.
     */
    public boolean checkContactPermission() {
        // Example: storage and phone-state granted, contacts and CALL_PHONE denied gives
        // contactLabel and telephoneLabel set, mediaLabel empty, and a false result.
        boolean isPermited = false;
        mediaLabel = "";
        contactLabel = "";
        telephoneLabel = "";
        otherLabel = "";

        int readMedia = ContextCompat.checkSelfPermission(this, readStoragePermission);
        int writeMedia = ContextCompat.checkSelfPermission(this, writeStoragePermission);
        int readPhoneState = ContextCompat.checkSelfPermission(this, phoneStatePermission);
        int readContact = ContextCompat.checkSelfPermission(this, contactsPermission);
        int CallPhone = ContextCompat.checkSelfPermission(this, callPhonePermission);
        if (readMedia != PackageManager.PERMISSION_GRANTED || writeMedia != PackageManager.PERMISSION_GRANTED) {
            mediaLabel = " Media, ";
        }
        if (readPhoneState != PackageManager.PERMISSION_GRANTED || readContact != PackageManager.PERMISSION_GRANTED) {
            contactLabel = " Contact, ";
        }
        if (CallPhone != PackageManager.PERMISSION_GRANTED) {
            telephoneLabel = " Telephone or Phone, ";
        }

        if ((readMedia == PackageManager.PERMISSION_GRANTED) && (writeMedia == PackageManager.PERMISSION_GRANTED) && (readPhoneState == PackageManager.PERMISSION_GRANTED) && (readContact == PackageManager.PERMISSION_GRANTED) && (CallPhone == PackageManager.PERMISSION_GRANTED)) {
            isPermited = true;
        }
        return isPermited;
    }

    /**
     * Re-checks overlay permission after returning from the overlay settings screen, then marks
     * the row and flag when granted.
     */
    public void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the check runs one second later behind the progress dialog, then
            // refreshes the start button itself before dismissing it.
            progressDialog.show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (Settings.canDrawOverlays(ColorCallPermissionActivity.this)) {
                        drawVideoText.setVisibility(View.GONE);
                        drawVideoImage.setVisibility(View.VISIBLE);
                        mPreference.setBoolean("SetOverlay", true);
                    }
                    updateStartButton();
                    progressDialog.dismiss();
                }
            }, 1000);
        } else {
            // Below O the check is immediate; it does not call updateStartButton, relying on
            // onActivityResult calling it right after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(ColorCallPermissionActivity.this)) {
                drawVideoText.setVisibility(View.GONE);
                drawVideoImage.setVisibility(View.VISIBLE);
                mPreference.setBoolean("SetOverlay", true);
            }
        }
    }

    /**
     * Does nothing below P or when the app is already default; otherwise Utility shows its dialog,
     * whose result is handled under Utility.DEFAULT_APP_REQ in onActivityResult.
     */
    public void promptDefaultApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!Utility.isAppDefaultSet(ColorCallPermissionActivity.this)) {
                Utility.openDefaultAppDialog(ColorCallPermissionActivity.this);
            }
        }
    }

    /**
     * Only ever makes the button visible and never hides it, so it can be called after any change
     * without undoing an earlier reveal.
     */
    public void updateStartButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // When the app is not default, SetDefault must also be true; once the app is default,
            // the other three flags are enough even if SetDefault was never stored.
            if (!Utility.isAppDefaultSet(ColorCallPermissionActivity.this)) {
                if (mPreference.getBoolean("SetDefault") && mPreference.getBoolean("SetNotify") && mPreference.getBoolean("SetGen") && mPreference.getBoolean("SetOverlay")) {
                    btn_start.setVisibility(View.VISIBLE);

                }
            } else {
                if (mPreference.getBoolean("SetNotify") && mPreference.getBoolean("SetGen") && mPreference.getBoolean("SetOverlay")) {
                    btn_start.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mPreference.getBoolean("SetOverlay") && mPreference.getBoolean("SetNotify") && mPreference.getBoolean("SetGen")) {
                btn_start.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener list is checked rather than resultCode; if the user returns without
        // enabling it, the row simply stays pending.
        if (requestCode == 410) {
            if (NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
                markNotificationSet();
            }
        }
        if (requestCode == 420) {
            checkOverlayPermission();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // For DEFAULT_APP_REQ, the caller ID row is reset to pending when the app did not become
            // default and default_dailer_failed is not set.
            if (requestCode == Utility.DEFAULT_APP_REQ && !PreferenceUtils.getInstance().getBoolean("default_dailer_failed") && !Utility.isAppDefaultSet(ColorCallPermissionActivity.this)) {
                mPreference.setBoolean("inCall", false);
                callerIdText.setVisibility(View.VISIBLE);
                callerIdImage.setVisibility(View.GONE);
            }
            // Becoming default stores both SetDefault and inCall and marks the row done; this runs
            // after the reset above, which only applies when the app is not default.
            if (requestCode == Utility.DEFAULT_APP_REQ) {
                if (Utility.isAppDefaultSet(ColorCallPermissionActivity.this)) {
                    mPreference.setBoolean("SetDefault", true);
                    mPreference.setBoolean("inCall", true);
                    callerIdText.setVisibility(View.GONE);
                    callerIdImage.setVisibility(View.VISIBLE);
                }
            }
        }
        // Runs for every request code, covering the overlay path below O that does not refresh the
        // button itself.
        updateStartButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Must run before any view is touched; onCreate calls it right after setContentView.
     */
    private void bindViews() {
        btn_start = (Button) findViewById(R.id.btn_start);
        phonePermissionImage = (ImageView) findViewById(R.id.imgPhonePermission);
        callerIdImage = (ImageView) findViewById(R.id.imgCallerId);
        generalPermissionImage = (ImageView) findViewById(R.id.imgGeneralPer);
        drawVideoImage = (ImageView) findViewById(R.id.imgDrawVideo);

        phonePermissionText = (ImageView) findViewById(R.id.txtPhonePermission);
        callerIdText = (ImageView) findViewById(R.id.txtCallerId);
        generalPermissionText = (ImageView) findViewById(R.id.txtGeneralPer);
        drawVideoText = (ImageView) findViewById(R.id.txtDrawVideo);

        phonePermissionLayout = (LinearLayout) findViewById(R.id.loutPhonePer);
        callerIdLayout = (LinearLayout) findViewById(R.id.loutCallerID);
        generalPermissionLayout = (LinearLayout) findViewById(R.id.loutGeneralPer);
        drawVideoLayout = (LinearLayout) findViewById(R.id.loutDrawVideoPer);

        // Created once and reused for every overlay re-check; its message comes from
        // R.string.Check_Overlay.
        progressDialog = new ProgressDialog(ColorCallPermissionActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.Check_Overlay));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean hasAllPermission = false;

        // Request code 1 comes from requestContactPermission, so the result indexes follow its
        // array order: read storage, write storage, phone state, contacts, call phone.
        if (requestCode == 1 && grantResults.length > 0) {
            boolean readMedia = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeMedia = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean readPhoneState = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            boolean readContact = grantResults[3] == PackageManager.PERMISSION_GRANTED;
            boolean CallPhone = grantResults[4] == PackageManager.PERMISSION_GRANTED;
            hasAllPermission = (readMedia && writeMedia && readPhoneState && readContact && CallPhone);

            // Only a full grant marks the row done; a partial grant leaves SetGen unchanged, so
            // the row stays pending.
            if (hasAllPermission) {
                generalPermissionText.setVisibility(View.GONE);
                generalPermissionImage.setVisibility(View.VISIBLE);
                mPreference.setBoolean("SetGen", true);
            } else {
                // After a denial, shouldShowRequestPermissionRationale returns false once the user
                // has chosen not to be asked again (and for a granted permission, which is not
                // counted). One such denied permission is enough to set isDenied. From then on, a
                // tap on the row opens the settings dialog instead of requesting again.
                if ((!readMedia && !ActivityCompat.shouldShowRequestPermissionRationale(this, readStoragePermission)) ||
                        (!writeMedia && !ActivityCompat.shouldShowRequestPermissionRationale(this, writeStoragePermission)) ||
                        (!readPhoneState && !ActivityCompat.shouldShowRequestPermissionRationale(this, phoneStatePermission)) ||
                        (!readContact && !ActivityCompat.shouldShowRequestPermissionRationale(this, contactsPermission)) ||
                        (!CallPhone && !ActivityCompat.shouldShowRequestPermissionRationale(this, callPhonePermission))) {
                    Log.i("CheckPerVVV", " : onRequest if ");
                    mPreference.setBoolean("isDenied", true);
                }
            }
        }
        // Called even for other request codes or an empty result; harmless since it only reveals
        // the button.
        updateStartButton();
    }

    /**
     * Shown instead of a new request once isDenied is set, because the system no longer shows its
     * own prompt for those permissions.
     */
    public void openAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ColorCallPermissionActivity.this);
        builder.setPositiveButton(getString(R.string.mGoToSettings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                // The activity finishes when settings open, so returning later starts onCreate
                // again and the rows are re-checked.
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.mCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setTitle("Permission Required");
        // The denied groups appear in bold between the two string resources; for example, with
        // only CALL_PHONE denied the bold part is " Telephone or Phone, ".
        builder.setMessage(Html.fromHtml(getString(R.string.mRequestSettingsPre) + "<b>" + mediaLabel + contactLabel + telephoneLabel + otherLabel + "</b>" + getString(R.string.mRequestSettingsPost)));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void requestContactPermission() {
        // Below M the request is skipped, matching the general row being hidden there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] params = new String[5];
            params[0] = readStoragePermission;
            params[1] = writeStoragePermission;
            params[2] = phoneStatePermission;
            params[3] = contactsPermission;
            params[4] = callPhonePermission;
            // Request code 1 routes the answer to onRequestPermissionsResult; the array order
            // there must match this one.
            ActivityCompat.requestPermissions(ColorCallPermissionActivity.this, params, 1);
        }
    }
}
