/*
 * Previews the call theme saved for one contact, shown with the contact's name and number from the
 * intent, and lets the user remove or replace it. A path containing ".mp4" plays in
 * PurePlayerView, and any other path is shown as an image URI. Removing deletes the contact's key
 * from the "VideoSave" preferences. Replacing opens a bottom sheet that either opens HomeActivity
 * for the contact, or picks a gallery image, crops it to 9:16 and hands the result to
 * PreviewSetActivity. The lifecycle methods pass pause, resume and destroy on to the player.
 */
package com.example.pc_6.Color_Call;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX.PurePlayerView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class IndividualPreviewActivity extends AppCompatActivity {
    public String videoPath, contactNumber, contactName;
    public TextView numberText, nameText;
    public Boolean fCheck = true;
    public PurePlayerView previewPlayer;

    public Animation slideright, slideDown;

    public Button changeThemeButton,removeThemeButton;
    public RelativeLayout videoLayout;

    public ImageView backButton,themeBackground;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.individual_preview);
        // Lets the window's layout extend past the screen's decor areas, so the preview can cover
        // them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // All setup shares one try block, so if any step throws, every step after it is skipped,
        // including the button listeners.
        try {
            videoPath = getIntent().getStringExtra("VideoPath");
            contactNumber = getIntent().getStringExtra("ContNumber");
            contactName = getIntent().getStringExtra("ContName");

            // Views must be bound before the texts and the player are set below.
            bindViews();

            numberText.setText(contactNumber);
            nameText.setText(contactName);
            // Only the ".mp4" substring picks video: "/x/a.mp4" plays, while "/x/photo.jpg" hides
            // the player and is shown as an image.
            if (videoPath.contains(".mp4")) {
                previewPlayer.setVideoPath(videoPath);
                previewPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                previewPlayer.onStart();
            }
            else {
                previewPlayer.setVisibility(View.GONE);
                themeBackground.setImageURI(Uri.parse(videoPath));

            }


            changeThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    changeThemeIndividual();
                }
            });

            removeThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        SharedPreferences prefs = getSharedPreferences("VideoSave", MODE_PRIVATE);
                        final SharedPreferences.Editor editor = prefs.edit();
                        // The contact number is the preference key, so it must match the key the
                        // theme was saved under.
                        editor.remove(contactNumber);
                        editor.apply();
                        editor.commit();

                        final SweetAlertDialog pDialog = new SweetAlertDialog(IndividualPreviewActivity.this, SweetAlertDialog.SUCCESS_TYPE);

                        pDialog.setTitleText("Color Theme!")
                                .setContentText("Your Theme Remove Successfully!")
                                .show();

                        // The activity finishes only once the success dialog is dismissed.
                        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    } catch (Exception e) {
                    }

                }
            });



            slideright = AnimationUtils.loadAnimation(this, R.anim.slideright);
            slideDown = AnimationUtils.loadAnimation(this, R.anim.slidedown);
            LinearLayout loutBottom = (LinearLayout) findViewById(R.id.loutBottom);


            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } catch (Exception e) {
        }

    }

    public void bindViews(){
        previewPlayer = (PurePlayerView) findViewById(R.id.videoWallpaper);
        changeThemeButton =findViewById(R.id.btnChangeTheme);
        removeThemeButton =findViewById(R.id.btnRemoveTheme);
        numberText = (TextView) findViewById(R.id.numberTV);
        nameText = (TextView) findViewById(R.id.nameTV);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLay);
        backButton =findViewById(R.id.ivBack);
        themeBackground =findViewById(R.id.themeBG);
    }


    /**
     * Slides a view from its own place to one full parent width to the left over 800 ms, speeding
     * up as it goes.
     */
    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(800);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Moves a view down by 5.2 times its parent's height over 800 ms, speeding up as it goes.
     */
    private Animation SlideToDown() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 5.2f);
        animation.setDuration(800);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Inflates the bottom sheet and wires its three choices. The theme choice opens HomeActivity
     * and finishes this activity, the photo choice starts the gallery pick, and cancel only
     * dismisses the sheet.
     */
    private void changeThemeIndividual() {
        try {
            View sheetview = getLayoutInflater().inflate(R.layout.change_theme_bottom_sheet, null);
            final BottomSheetDialog mbottomSheetDialog = new BottomSheetDialog(IndividualPreviewActivity.this, R.style.SheetDialog);
            mbottomSheetDialog.setContentView(sheetview);


            LinearLayout loutTheme = (LinearLayout) mbottomSheetDialog.findViewById(R.id.loutTheme);
            LinearLayout loutDiyPhoto = (LinearLayout) mbottomSheetDialog.findViewById(R.id.loutDiyPhoto);


            TextView txtIgnoreCancel = (TextView) mbottomSheetDialog.findViewById(R.id.txtIgnoreCancel);


            loutTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the contact number on as "ContactNumber" and closes this preview.
                    startActivity(new Intent(IndividualPreviewActivity.this, HomeActivity.class).putExtra("ContactNumber",contactNumber));
                    finish();

                }
            });

            loutDiyPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    galleryImage();

                }
            });

            txtIgnoreCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mbottomSheetDialog.dismiss();
                }
            });

            mbottomSheetDialog.show();
        } catch (Exception e) {
        }

    }

    public void galleryImage() {
        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setType("image/*");
        // Request code 40 must match the check in onActivityResult.
        startActivityForResult(gallery, 40);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // A picked image is accepted only when MediaStore gives a file path for it. The image
            // URI then goes to the cropper, and without a path a no-image message is shown.
            if (requestCode == 40  && resultCode == RESULT_OK) {
                Uri imageUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(imageUri,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // A provider without the DATA column gives no path, as a missing one does.
                    String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                    cursor.close();
                    if (picturePath != null)
                    {
                        // Sets this activity's own result to OK before the crop starts.
                        setResult(RESULT_OK);


                        // The crop frame keeps a width-to-height ratio of 9 to 16, so a crop 900
                        // pixels wide is 1600 pixels tall.
                        CropImage.activity(data.getData())
                                .setAspectRatio(9,16)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(this);

                    } else
                    {
                        setResult(RESULT_CANCELED);
                        Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                    }

                } else
                {
                    setResult(RESULT_CANCELED);
                    Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                }
            }

            // The cropper reports back under its own request code. On success, the cropped URI
            // goes to PreviewSetActivity both as a string and as a Uri, with custom set to true
            // and the contact number, and this activity finishes.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();

                    Log.i("uriCropVVV"," 1 : "+resultUri.toString());

                    Intent intent = new Intent(this, PreviewSetActivity.class);
                    intent.putExtra("ImageCropPath", resultUri.toString());
                    intent.putExtra("ImageCropUri", resultUri);
                    intent.putExtra("custom", true);
                    intent.putExtra("ContactNumber",contactNumber);
                    startActivity(intent);
                    finish();



                }
                else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // Any crop error gets the same no-image message as a failed pick.
                    Exception error = result.getError();
                    Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // previewPlayer is null until bindViews runs, so each lifecycle hook checks it before
        // forwarding.
        if (previewPlayer != null) {
            previewPlayer.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (previewPlayer != null) {
            previewPlayer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (previewPlayer != null) {

            // Resume applies the same path test as onCreate and sets the video source and zoom
            // mode again for ".mp4" paths.
            if (videoPath.contains(".mp4")) {
                previewPlayer.onResume();
                previewPlayer.setVideoPath(videoPath);
                previewPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

            }else {
                previewPlayer.setVisibility(View.GONE);
                themeBackground.setImageURI(Uri.parse(videoPath));


            }


        }
    }
}
