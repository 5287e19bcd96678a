/*
 * Robolectric tests that drive a catalogue theme from the home grid through the preview screen,
 * the contact chooser and the Mine tab, checking what ends up in the preferences, the "VideoSave"
 * store and the camera torch. A StubServer started once per class serves the catalogue files, and
 * the nested Provider answers the contacts and media authorities from a fixed contact table and
 * the static gallery map. Each test builds its activities with Robolectric, hands started intents
 * and results from one activity to the next, and pumps the main looper through idleFor and waitFor
 * until the asynchronous work has happened. setUp must run before each test so permissions, the
 * camera, the providers and an empty gallery are in place. previewFromGrid also records the
 * preview's controller so a test can drive that activity's lifecycle later.
 */
package com.example.pc_6.Color_Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.Contact.Contact;
import com.example.pc_6.Color_Call.Utils.Constant;
import com.example.pc_6.Color_Call.Utils.Preference;
import com.google.android.exoplayer2.Player;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** Preview a catalogue theme, apply it to all or chosen contacts, own photo themes, the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class PreviewApplyTest {

    /**
     * Shared by every test in the class: started once in startServer, stopped in stopServer, and
     * used to build catalogue URLs through baseUrl().
     */
    static StubServer server;
    /** Gallery entries the fake media provider serves: id -> file path (null: no path). */
    static final Map<String, String> gallery = new HashMap<>();
    Application app;
    File themeDir;
    CameraManager cameras;
    /**
     * Set by each previewFromGrid call, so it always holds the last preview opened that way; the
     * contact test uses it to pause, stop and destroy that preview.
     */
    ActivityController<PreviewSetActivity> previewController;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before StubServer.start so it is already in place when the server starts; stopServer
        // clears it so later test classes do not inherit it.
        System.setProperty("stub.port", "0");
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("stub.port");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the phone, contacts and storage permissions up front, so permission checks in the
        // activities succeed without any request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device reports a flash by default; setForAllStoresTheThemeAndTheGridMarksItCurrent
        // turns it off again for its own case.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0", the id every torch assertion reads with getTorchMode("0").
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The same Provider class serves both authorities; query tells them apart by the URI
        // authority.
        Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Provider.class, "media");
        // Directory named after the app where downloaded theme videos land, e.g. a_Rose.mp4 after
        // the Rose preview.
        themeDir = app.getDir(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        // gallery is static and outlives each test instance, so it is emptied here to keep one
        // test's picks from reaching the next.
        gallery.clear();
    }

    /** Contacts (name, number) and gallery images, as the contacts and media providers give them. */
    public static class Provider extends ContentProvider {
        /**
         * Out of order, mixed case, and numbers with and without spaces, so tests can check
         * case-insensitive sorting (adam, Bob, Zoe) and that stored keys have their spaces removed
         * ("555 0002" becomes "5550002").
         */
        static final String[][] CONTACTS = {{"Zoe", "555 0003"}, {"adam", "5550001"}, {"Bob", "555 0002"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns, whatever the caller asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("media".equals(uri.getAuthority())) {
                // A media query gives one row with a single value: the gallery path for the last
                // path segment, or null when the id is unknown or mapped to null, as id "7" is in
                // the gallery test.
                cursor.addRow(new Object[]{gallery.get(uri.getLastPathSegment())});
                return cursor;
            }
            // Phone-lookup queries are filtered to matching numbers; every other contacts query
            // returns all three contacts.
            boolean lookup = uri.getPath().startsWith("/phone_lookup");
            for (String[] contact : CONTACTS) {
                // Spaces are stripped on both sides, so a lookup for "5550003" matches "555 0003",
                // and so does the reverse.
                if (lookup && !contact[1].replace(" ", "").equals(uri.getLastPathSegment().replace(" ", ""))) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Only display_name gets the name; any other column gets the number, e.g.
                    // projection {_id, display_name, data1} yields {"555 0003", "Zoe", "555
                    // 0003"}.
                    row[i] = projection[i].equals("display_name") ? contact[0] : contact[1];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Writes are accepted and ignored, so the provider only ever serves the fixed data above.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void previewDownloadsPlaysWithButtonsFlashReportAndReusesOffline() {
        // The preferences are written before home() builds the activities, so the preview reads
        // them when it opens.
        Preference preference = new Preference(app);
        preference.setBoolean("flash", true);
        preference.setBoolean("AnswerLeft", false);
        preference.setString(Constant.cgreen, "file:///android_asset/callbutton/c1/0.png");
        preference.setString(Constant.cred, "file:///android_asset/callbutton/c1/1.png");
        HomeActivity home = home(new Intent());

        PreviewSetActivity preview = previewFromGrid(home, "Rose");
        File copy = new File(themeDir, "a_Rose.mp4");
        // The copy has exactly the length of the stub file, so the whole video went from the
        // server into themeDir.
        assertEquals(new File("stubs/catalogue/Love/a_Rose.mp4").length(), copy.length());
        assertEquals(100, preview.progressBar.getProgress());
        assertEquals("Loading 100%", preview.txtLoadingProcess.getText().toString());
        assertEquals(copy.getAbsolutePath(), preview.videoUri);
        // The player gets ready through looper callbacks, so this waits rather than asserting at
        // once.
        waitFor(() -> preview.videoView.player.getPlaybackState() == Player.STATE_READY);
        // "AnswerLeft" off: the decline image on the answer side and the other way round
        assertEquals(Uri.parse("file:///android_asset/callbutton/c1/1.png"), glideModel(preview.acceptIV));
        assertEquals(Uri.parse("file:///android_asset/callbutton/c1/0.png"), glideModel(preview.declineIV));

        // the torch blinks: sampled over two seconds it is seen both lit and dark
        java.util.Set<Boolean> torch = new java.util.HashSet<>();
        // Twenty samples 100 ms apart cover two seconds; a set size of 2 means the torch was seen
        // both on and off.
        for (int i = 0; i < 20; i++) {
            torch.add(shadowOf(cameras).getTorchMode("0"));
            idleFor(100);
        }
        assertEquals(2, torch.size());

        preview.reportLayout.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.report_issue, 0);
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // inner intent is the one checked.
        Intent email = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());

        // Each tap toggles the apply button: the first hides it, the second shows it again.
        preview.incomingLayout.performClick();
        assertEquals(View.GONE, preview.btnSetForAll.getVisibility());
        preview.incomingLayout.performClick();
        assertEquals(View.VISIBLE, preview.btnSetForAll.getVisibility());

        preview.onBackPressed();
        // A second of looper time lets any delayed torch tasks run before checking that the torch
        // stays off and the download is kept.
        idleFor(1000);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertTrue(copy.exists());

        // offline the grid opens the downloaded copy, without downloading
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        gridItem(home, "Rose").performClick();
        Intent offline = shadowOf(home).getNextStartedActivity();
        // Rose is the first catalogue entry, so the grid passes index 0.
        assertEquals(0, offline.getIntExtra("videoIndex", -1));
        PreviewSetActivity again = Robolectric.buildActivity(PreviewSetActivity.class, offline).setup().get();
        // No download task was created: the preview takes the file already in themeDir.
        assertNull(again.mMyTask);
        assertEquals(copy.getAbsolutePath(), again.videoUri);
    }

    @Test
    public void failedDownloadRemovesTheFileAndShowsTheDialog() {
        // The path names a video the stub server does not have, while the thumbnail is a real
        // file, so only the download fails.
        Intent intent = new Intent(app, PreviewSetActivity.class).putExtra("title", "x_Gone")
                .putExtra("path", server.baseUrl() + "files/catalogue/Love/x_Gone.mp4")
                .putExtra("thumb", server.baseUrl() + "files/catalogue/Love/thum/a_Rose.jpg")
                .putExtra("ContactNumber", "checkNum");
        PreviewSetActivity preview = Robolectric.buildActivity(PreviewSetActivity.class, intent).setup().get();
        // The progress layout is hidden once the download has ended, whether or not it succeeded.
        waitFor(() -> preview.loutProgressBar.getVisibility() == View.GONE);
        // The partly written file has been removed from themeDir.
        assertFalse(new File(themeDir, "x_Gone.mp4").exists());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.please_check_your_internet_connection),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void setForAllStoresTheThemeAndTheGridMarksItCurrent() {
        // no flash on this device and the flash setting off: the preview is not held up by the flash error
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        HomeActivity home = home(new Intent());
        PreviewSetActivity preview = previewFromGrid(home, "Heart");
        // No "Oops!" alert may appear, the one the flash problem would show when the device has no
        // flash.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof AlertDialog && "Oops!".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle())));
        }
        preview.btnSetForAll.performClick();
        // The latest dialog is the apply-to chooser; loutAllContacts applies the theme to
        // everyone.
        ShadowDialog.getLatestDialog().findViewById(R.id.loutAllContacts).performClick();
        Preference preference = new Preference(app);
        assertEquals(new File(themeDir, "b_Heart.mp4").getAbsolutePath(), preference.getString("videouri"));
        assertEquals(preview.thumbPath, preference.getString("videoThumb"));
        assertTrue(preview.isFinishing());

        // Passing the preview's result back to home lets the grid refresh and mark the applied
        // theme.
        shadowOf(home).receiveResult(preview.getIntent(), Activity.RESULT_OK, null);
        idleFor(100);
        // loutDefault sits on the card's parent, the row that also holds relvid.
        assertEquals(View.VISIBLE, ((View) gridItem(home, "Heart").getParent()).findViewById(R.id.loutDefault).getVisibility());

        PreviewSetActivity same = previewFromGrid(home, "Heart");
        assertEquals(app.getString(R.string.Current_Theme), same.btnSetForAll.getText().toString());
        // Keeps the latest dialog so the check below can show that no new dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        same.btnSetForAll.performClick();
        assertEquals("Current Applied Theme", ShadowToast.getTextOfLatestToast());
        // Same reference: tapping the current theme only shows the toast.
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void individualContactsAreChosenFromTheProviderAndStored() {
        HomeActivity home = home(new Intent());
        PreviewSetActivity preview = previewFromGrid(home, "Kiss");
        SharedPreferences videoSave = app.getSharedPreferences("VideoSave", Context.MODE_PRIVATE);
        // Bob's number already has this video, so he starts selected; adam's entry points at
        // another video and does not.
        videoSave.edit().putString("5550002", preview.videoUri).putString("5550001", "other.mp4").commit();

        ContactListActivity list = contactList(preview);
        // Listed case-insensitively sorted, not in the provider's order.
        assertEquals(Arrays.asList("adam", "Bob", "Zoe"), list.contacts.stream().map(Contact::getName).collect(Collectors.toList()));
        // The selection holds the number as the provider gives it, space included.
        assertEquals(Arrays.asList("555 0002"), list.selectedNumbers);
        // The check-all control toggles: first every contact (3), then none.
        list.loutCheckClick.performClick();
        assertEquals(3, list.selectedNumbers.size());
        list.loutCheckClick.performClick();
        assertEquals(0, list.selectedNumbers.size());
        // Row 2 in sorted order is Zoe, so after the clear this selects only her.
        rows(list.contactRecycler).get(2).performClick();
        list.btnSetForAll.performClick();
        // The list's result code and intent are passed back to the preview, which then stores the
        // theme.
        shadowOf(preview).receiveResult(new Intent(app, ContactListActivity.class), shadowOf(list).getResultCode(),
                shadowOf(list).getResultIntent());
        // Stored under space-free keys: "555 0003" becomes "5550003", "555 0002" becomes
        // "5550002".
        assertEquals(preview.videoUri, videoSave.getString("5550003", null));
        assertEquals(preview.videoUri, videoSave.getString("5550002", null));
        assertTrue(preview.isFinishing());

        // all contacts: the per-number entries go, the theme is everyone's
        PreviewSetActivity second = previewFromGrid(home, "Kiss");
        ContactListActivity all = contactList(second);
        all.loutCheckClick.performClick();
        all.btnSetForAll.performClick();
        shadowOf(second).receiveResult(new Intent(app, ContactListActivity.class), shadowOf(all).getResultCode(),
                shadowOf(all).getResultIntent());
        // Choosing all contacts clears every per-number entry and stores the theme as "videouri"
        // instead.
        assertTrue(videoSave.getAll().isEmpty());
        assertEquals(second.videoUri, new Preference(app).getString("videouri"));

        // opened for one contact: Apply stores the theme for that number at once
        new Preference(app).setBoolean("flash", true);
        // The contact number given to home is carried through the grid into the preview.
        HomeActivity forContact = home(new Intent(app, HomeActivity.class).putExtra("ContactNumber", "555 0003"));
        PreviewSetActivity direct = previewFromGrid(forContact, "Kiss");
        assertEquals(app.getString(R.string.Apply), direct.btnSetForAll.getText().toString());
        direct.btnSetForAll.performClick();
        assertEquals(direct.videoUri, videoSave.getString("5550003", null));
        // leaving stops the torch
        ShadowDialog.getLatestDialog().dismiss();
        idleFor(1000);
        assertTrue(direct.isFinishing());
        // The preview is destroyed through its recorded controller; the torch is checked at once
        // and again 400 ms later, so a blink scheduled before destroy would be caught.
        previewController.pause().stop().destroy();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        idleFor(400);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void anEmptyContactSelectionIsRefused() {
        PreviewSetActivity preview = previewFromGrid(home(new Intent()), "Rose");
        ContactListActivity list = contactList(preview);
        // Nothing is selected here: Bob's number has no stored entry in this test.
        list.btnSetForAll.performClick();
        assertEquals("Please Select Any Contact", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownPhotoIsPickedCroppedPreviewedAndApplied() throws Exception {
        HomeActivity home = home(new Intent());
        home.mineButtonLayout.performClick();
        assertEquals(View.VISIBLE, home.mineLayout.getVisibility());
        // The picked image is a 400x320 PNG, so it is not yet in 9:16 portrait.
        PreviewSetActivity preview = pickAndCrop(home, home.pickImageView, image(new File(app.getFilesDir(), "picked.png")));
        // A photo theme hides the video layout and shows the cropped image in thumbIV.
        assertEquals(View.GONE, preview.videoLayout.getVisibility());
        assertEquals(preview.thumbPath, glideModel(preview.thumbIV));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds-only decoding reads width and height without loading the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new FileInputStream(Uri.parse(preview.thumbPath).getPath()), null, size);
        // Checks a 9:16 width-to-height ratio without division: 900x1600 gives 9*1600 = 14400 =
        // 16*900.
        assertEquals(9 * size.outHeight, 16 * size.outWidth);

        preview.btnSetForAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loutAllContacts).performClick();
        // the call screens show "videouri": a path without .mp4 is shown as a photo
        assertEquals(preview.thumbPath, new Preference(app).getString("videouri"));
    }

    @Test
    public void galleryPicksWorkBeforeTheCatalogueAndOneWithoutFilePathIsRefused() {
        // Offline, and built without home(), so no connectivity broadcast is sent and the test
        // does not wait for the catalogue: the picks happen before it exists.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Id "7" has no file path and id "8" has one.
        gallery.put("7", null);
        gallery.put("8", "/sdcard/DCIM/8.jpg");
        for (String id : new String[]{"7", "8"}) {
            home.pickImageView.performClick();
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/" + id)));
        }
        // One toast, for id 7; id 8 started the cropper, and nothing else was started after it.
        assertEquals(app.getString(R.string.no_image), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(CropImageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mineTabListsContactThemesThatOpenPlayAndChange() throws Exception {
        File video = new File(themeDir, "a_Rose.mp4");
        // A downloaded video is put in themeDir by hand, so Bob's theme can play without a
        // download.
        java.nio.file.Files.copy(new File("stubs/catalogue/Love/a_Rose.mp4").toPath(), video.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        File photo = new File("stubs/catalogue/Love/thum/a_Rose.jpg");
        // Bob gets a video path and Zoe a photo file URI, one for each kind of Mine entry.
        app.getSharedPreferences("VideoSave", Context.MODE_PRIVATE).edit()
                .putString("5550002", video.getAbsolutePath()).putString("5550003", Uri.fromFile(photo).toString()).commit();
        HomeActivity home = home(new Intent());
        home.mineButtonLayout.performClick();
        idleFor(100);
        assertEquals(View.VISIBLE, home.currentUseText.getVisibility());
        // The all-contacts image shows the same value as the "videouri" preference.
        assertEquals(new Preference(app).getString("videouri"), glideModel(home.allThemeImage));
        View bob = mineItem(home, "Bob"), zoe = mineItem(home, "Zoe");
        // The number is shown as stored, without spaces.
        assertEquals("5550002", ((TextView) bob.findViewById(R.id.numberTV)).getText().toString());

        bob.findViewById(R.id.relMainView).performClick();
        IndividualPreviewActivity individual = Robolectric.buildActivity(IndividualPreviewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Bob", individual.nameText.getText().toString());
        waitFor(() -> individual.previewPlayer.player.getPlaybackState() == Player.STATE_READY);
        individual.changeThemeButton.performClick();
        // loutTheme opens the home grid again, with the contact's number as an extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.loutTheme).performClick();
        Intent themes = shadowOf(individual).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), themes.getComponent().getClassName());
        assertEquals("5550002", themes.getStringExtra("ContactNumber"));

        zoe.findViewById(R.id.relMainView).performClick();
        IndividualPreviewActivity photoTheme = Robolectric.buildActivity(IndividualPreviewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // A photo theme hides the player and shows the image in themeBackground.
        assertEquals(View.GONE, photoTheme.previewPlayer.getVisibility());
        assertNotNull(photoTheme.themeBackground.getDrawable());
        photoTheme.changeThemeButton.performClick();
        // The DIY photo option of the change-theme dialog serves as the pick view, so the crop
        // flow starts from the individual preview.
        PreviewSetActivity diy = pickAndCrop(photoTheme,
                ShadowDialog.getLatestDialog().findViewById(R.id.loutDiyPhoto), photo);
        // The contact number reaches the crop preview, so applying stores the photo under Zoe's
        // number.
        assertEquals("5550003", diy.contactNumber);
        diy.btnSetForAll.performClick();
        assertEquals(diy.thumbPath, app.getSharedPreferences("VideoSave", Context.MODE_PRIVATE).getString("5550003", null));
    }

    @Test
    public void removingAThemeDropsTheContactsEntry() {
        SharedPreferences videoSave = app.getSharedPreferences("VideoSave", Context.MODE_PRIVATE);
        // The path need not exist: removal only touches the stored entry.
        videoSave.edit().putString("5550002", "/x/a_Rose.mp4").commit();
        HomeActivity home = home(new Intent());
        idleFor(100);
        mineItem(home, "Bob").findViewById(R.id.relMainView).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        IndividualPreviewActivity individual = Robolectric.buildActivity(IndividualPreviewActivity.class, open).setup().get();
        individual.removeThemeButton.performClick();
        assertFalse(videoSave.contains("5550002"));
        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog is dismissed, a second of looper time lets the activity finish.
        idleFor(1000);
        assertTrue(individual.isFinishing());
        shadowOf(home).receiveResult(open, Activity.RESULT_CANCELED, null);
        // A cancelled result still makes home reload, and with no stored themes left its recent
        // list is empty.
        assertTrue(home.recentNumbers.isEmpty());
    }

    // helpers

    HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Sends a connectivity change, then waits for the grid adapter; the extra 100 ms lets the
        // grid bind its rows.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> home.homeAdapter != null);
        idleFor(100);
        return home;
    }

    PreviewSetActivity previewFromGrid(HomeActivity home, String title) {
        gridItem(home, title).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The controller is kept in previewController so a test can end this preview later.
        previewController = Robolectric.buildActivity(PreviewSetActivity.class, intent).setup();
        PreviewSetActivity preview = previewController.get();
        // The preview is ready only when the progress layout is hidden and videoUri has been set.
        waitFor(() -> preview.loutProgressBar.getVisibility() == View.GONE && preview.videoUri != null);
        return preview;
    }

    ContactListActivity contactList(PreviewSetActivity preview) {
        preview.btnSetForAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loutAnIndividual).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivity();
        // The chooser receives the preview's video as "SetVideoURI".
        assertEquals(preview.videoUri, intent.getStringExtra("SetVideoURI"));
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
        // The adapter is set once the contacts are loaded; the extra idle lets the rows bind.
        waitFor(() -> list.contactAdapter != null);
        idleFor(100);
        return list;
    }

    /** Taps the view, answers the gallery pick with the image, runs the cropper and opens the preview it leads to. */
    PreviewSetActivity pickAndCrop(Activity activity, View pickView, File image) {
        // Id "1" gets both a path for the provider's query and a stream for the content resolver,
        // so both kinds of read work.
        gallery.put("1", image.getAbsolutePath());
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://media/external/images/media/1"),
                () -> { try { return new FileInputStream(image); } catch (IOException e) { throw new AssertionError(e); } });
        pickView.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper's own result code and data are passed back unchanged.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // "custom" marks the preview opened for the user's own photo.
        assertTrue(next.getBooleanExtra("custom", false));
        return Robolectric.buildActivity(PreviewSetActivity.class, next).setup().get();
    }

    static File image(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400x320 ARGB bitmap saved as PNG; PNG is lossless, so the quality 100 has no
            // effect.
            Bitmap.createBitmap(400, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The grid card (relvid) whose title is the given one. */
    static View gridItem(HomeActivity home, String title) {
        for (View row : rows(home.trendRecycler)) {
            TextView text = row.findViewById(R.id.txtThumbTitle);
            if (text != null && title.equals(text.getText().toString())) {
                // Returns the clickable card; its parent row is what the test checks for
                // loutDefault.
                return row.findViewById(R.id.relvid);
            }
        }
        throw new AssertionError("no grid item " + title);
    }

    static View mineItem(HomeActivity home, String name) {
        for (View row : rows(home.currentContRecycler)) {
            if (name.equals(((TextView) row.findViewById(R.id.nameTV)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no Mine item " + name);
    }

    static List<View> rows(RecyclerView recycler) {
        // Measures and lays out the list 1080 wide and 20000 tall, so it binds enough children for
        // every row the tests use; only attached children are returned.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    /** The model of the Glide request last started into the view. */
    static Object glideModel(View view) {
        try {
            // Glide keeps the request it started on the view under this tag id; its "model" field,
            // read by reflection, is what the view was asked to load.
            Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idleFor(long millis) {
        // Advances the main looper's clock and runs whatever falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper in 20 ms steps until the condition holds (20 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds of 20 ms. Each round also sleeps 20 ms in real time, so background
        // threads such as downloads get time to run, while idleFor moves the looper on.
        for (int i = 0; i < 1000; i++) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
                Thread.sleep(20);
            } catch (NullPointerException | InterruptedException e) {
                // not there yet
            }
            idleFor(20);
        }
        throw new AssertionError("timed out");
    }
}
