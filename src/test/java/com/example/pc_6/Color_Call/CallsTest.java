/*
 * Robolectric tests for the call features. They cover the in-call service that either blocks a
 * number or opens the themed incoming screen, that screen's answer, decline and reply actions, the
 * overlay popup shown after a call, the block list screen and its contact picker, per-contact and
 * photo themes, and the older overlay service with the camera flash. Real telecom Call objects are
 * built by reflection around a proxy adapter that records every command as a string in telecom, so
 * tests assert exactly what the app asked telecom to do. A test content provider answers contact
 * queries from Contacts.rows, and setUp resets the static state the services keep.
 */
package com.example.pc_6.Color_Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.pc_6.Color_Call.BlockContact.BlockDataBase;
import com.example.pc_6.Color_Call.CallerId.extra.AskPopup;
import com.example.pc_6.Color_Call.CallerId.extra.BlockHelper;
import com.example.pc_6.Color_Call.CallerId.extra.DatabaseHelper;
import com.example.pc_6.Color_Call.CallerId.extra.UserPhoneTable;
import com.example.pc_6.Color_Call.CallerId.main.CallHandler;
import com.example.pc_6.Color_Call.CallerId.main.ParentCallAcitvity;
import com.example.pc_6.Color_Call.CallerId.main.incoming_call.IncomingDetailFragView;
import com.example.pc_6.Color_Call.CallerId.service.CallService;
import com.example.pc_6.Color_Call.Service.CallerService;
import com.example.pc_6.Color_Call.Service.MyReceiver;
import com.example.pc_6.Color_Call.Utils.Constant;
import com.example.pc_6.Color_Call.Utils.FlashHelper;
import com.example.pc_6.Color_Call.Utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Call blocking, the themed incoming screens and the post-call popup. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Alice and Bob are the two contact rows set in setUp; STRANGER matches no row, so lookups for
     * it find no name.
     */
    static final String ALICE = "5551234567", BOB = "5559876543", STRANGER = "5550000000";
    /** What the telecom side was asked to do with the calls (IInCallAdapter method and args). */
    final List<String> telecom = new ArrayList<>();
    Application app;
    Preference pref;

    /** Contacts provider: PhoneLookup, the phone list and contact photos for the rows (Alice and Bob). */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is {id, display name, number}; tests may replace the array, and later queries
         * see the new list.
         */
        static String[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            List<String> seg = uri.getPathSegments();
            // Paths starting with contacts are photo requests and get a one-column cursor; every
            // other path gets contact rows.
            if (seg.get(0).equals("contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"data15"});
                Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
                // Only contact id 1 (Alice) gets a 4x4 PNG; any other id gets an empty cursor, so
                // Bob has no photo.
                if (seg.get(1).equals("1")) c.addRow(new Object[]{out.toByteArray()});
                return c;
            }
            // With no projection, the cursor gets id, name and number columns.
            String[] cols = projection != null ? projection : new String[]{"_id", "display_name", "number"};
            MatrixCursor c = new MatrixCursor(cols);
            for (String[] row : rows) {
                // For phone_lookup, non-digits are stripped from the looked-up number before an
                // exact compare, so 555-123-4567 matches Alice's 5551234567; other queries return
                // every row.
                if (seg.get(0).equals("phone_lookup") && !row[2].equals(seg.get(1).replaceAll("\\D", ""))) continue;
                Object[] values = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    // Columns are filled by name: data1 also maps to the number, and any other
                    // column is null.
                    values[i] = cols[i].equals("_id") ? row[0] : cols[i].equals("display_name") ? row[1]
                            : cols[i].equals("number") || cols[i].equals("data1") ? row[2] : null;
                }
                c.addRow(values);
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        Contacts.rows = new String[][]{{"1", "Alice", ALICE}, {"2", "Bob", BOB}};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        pref = new Preference(app);
        // These static fields outlive a test, so they are reset here to keep one test's handler,
        // popup or number out of the next.
        CallHandler.sharedInstance = null;
        CallService.askPopup = null;
        MyReceiver.incomingNumber = null;
    }

    /** A real telecom Call for the number in the given state, its commands recorded in telecom. */
    Call newCall(String number, int state) throws Exception {
        // IInCallAdapter is a hidden interface, so it is loaded by name; the proxy logs every
        // method except asBinder as name plus arguments, e.g. answerCall[call-5551234567, 0].
        Class<?> adapterIface = Class.forName("com.android.internal.telecom.IInCallAdapter");
        Object binder = Proxy.newProxyInstance(adapterIface.getClassLoader(), new Class[]{adapterIface},
                (p, m, a) -> {
                    if (!m.getName().equals("asBinder")) telecom.add(m.getName() + Arrays.toString(a));
                    return null;
                });
        InCallAdapter adapter = InCallAdapter.class.getConstructor(adapterIface).newInstance(binder);
        // Call's constructor is not public; the id call-<number> built here is the first argument
        // of every recorded command.
        Constructor<Call> ctor = Call.class.getDeclaredConstructor(android.telecom.Phone.class, String.class,
                InCallAdapter.class, String.class, int.class);
        ctor.setAccessible(true);
        Call call = ctor.newInstance(null, "call-" + number, adapter, app.getPackageName(), 35);
        // The state is set before details because details copies call.getState() when it is built.
        shadowOf(call).setState(state);
        details(call, number, 0);
        return call;
    }

    /**
     * connectTime fixes when the call was answered; the first test backdates it by 65 s and
     * expects the popup to show 01:05.
     */
    static void details(Call call, String number, long connectTime) {
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", number, null))
                .setState(call.getState()).setConnectTimeMillis(connectTime).build());
    }

    CallService service() {
        return Robolectric.setupService(CallService.class);
    }

    /** Telecom hands the call to the InCallService (the shadow keeps the service's call list). */
    static void add(CallService service, Call call) {
        // The shadow's call list is filled before onCallAdded, the same order telecom uses, so the
        // service sees the call in its list during the callback.
        shadowOf(service).addCall(call);
        service.onCallAdded(call);
    }

    static void remove(CallService service, Call call) {
        shadowOf(service).removeCall(call);
        service.onCallRemoved(call);
        // Idling runs main-thread work posted by onCallRemoved, such as closing the screen and
        // showing the popup, before callers assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The themed screen CallService opened, or null when it opened none. */
    ParentCallAcitvity openedScreen() {
        // Idle first, so any start posted to the main thread has already happened before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(ParentCallAcitvity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the exact intent the service sent, so the extras it reads are
        // the ones the service put there.
        ParentCallAcitvity screen = Robolectric.buildActivity(ParentCallAcitvity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * For a bundled raw resource the loaded URI ends in the resource id, which the first test
     * compares with R.raw.a5.
     */
    static String playing(ParentCallAcitvity screen) {
        return screen.videoPlayer.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /**
     * Views currently added through the WindowManager; tests use this to tell whether the overlay
     * popup is on screen.
     */
    List<View> windows() {
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void incomingCallShowsThemedScreenAndPopupAfterIt() throws Exception {
        CallService service = service();
        Call call = newCall(ALICE, Call.STATE_RINGING);
        add(service, call);
        ParentCallAcitvity screen = openedScreen();
        IncomingDetailFragView frag = screen.callFragment;
        assertEquals("Alice", frag.nameView.getText().toString());
        assertEquals(ALICE, frag.numberView.getText().toString());
        // Alice has a photo, so the placeholder is hidden and the photo is shown in its place.
        assertEquals(View.GONE, frag.placeholderView.getVisibility());
        assertNotNull(frag.userImgView.getDrawable());
        // The lookup is also cached in the ORMLite table together with the photo bytes.
        UserPhoneTable cached = new DatabaseHelper(app).getUserPhoneDao().queryForEq("phoneNumber", ALICE).get(0);
        assertTrue(cached.getUserImage().getImage().length > 0);
        // No theme preference is set in this test, so the bundled a5 video plays.
        assertTrue(playing(screen).endsWith("/" + R.raw.a5));
        assertEquals(View.GONE, frag.whatsApp.getVisibility());

        // Each click gives one command: accept answers with video state 0, decline rejects without
        // a message, and the meeting reply rejects with that string resource as the text.
        frag.acceptIcon.performClick();
        frag.declineIcon.performClick();
        frag.loutSendMsg.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtMeeting).performClick();
        assertEquals(Arrays.asList("answerCall[call-" + ALICE + ", 0]", "rejectCall[call-" + ALICE + ", false, null]",
                "rejectCall[call-" + ALICE + ", true, " + app.getString(R.string.meeting_right_now) + "]"), telecom);

        // Backdating the connect time by 65 000 ms gives a duration of 65 s, shown as 01:05.
        details(call, ALICE, System.currentTimeMillis() - 65_000);
        remove(service, call);
        assertTrue(screen.isFinishing());
        AskPopup popup = CallService.askPopup;
        assertTrue(windows().contains(popup.getView()));
        assertEquals("01:05", popup.txtTimeDuration.getText().toString());
        // The chronometer preference is left at Empty once the call is over.
        assertEquals("Empty", pref.getString("ChronometerValue"));
        assertEquals("Alice", popup.txtContName.getText().toString());
        // Add-contact is hidden because Alice is already a contact.
        assertEquals(View.GONE, popup.addContactBtn.getVisibility());
    }

    /** The reply sheet silences the ringer for this call only: the mode comes back when the screen closes. */
    @Test
    public void replySheetSilencesTheRingerUntilTheCallScreenCloses() throws Exception {
        // Changing to silent mode needs notification-policy access on newer Android, so the test
        // grants it first.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Starting from vibrate rather than normal lets the final check tell a restored mode apart
        // from a default one.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        CallService service = service();
        Call call = newCall(ALICE, Call.STATE_RINGING);
        add(service, call);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<ParentCallAcitvity> screen = Robolectric.buildActivity(ParentCallAcitvity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        screen.get().callFragment.loutSendMsg.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        remove(service, call);
        // The ringer check runs only after the full pause, stop and destroy sequence.
        screen.pause().stop().destroy();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // all five contact rows on screen
    public void blockListDialogContactsUnblockAndSwitches() throws Exception {
        // Carol is inserted first, so the list starts with one row and she is row 0.
        new BlockDataBase(app).InsertData("5552223333", "Carol");
        BlockActivity block = Robolectric.buildActivity(BlockActivity.class).setup().get();
        assertEquals(1, block.rcvBlockList.getAdapter().getItemCount());

        block.fabEnterNumber.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View save = dialog.findViewById(R.id.txtSave);
        save.performClick();
        // An empty name is reported before an empty number, so the name has to be filled before
        // the number check can be reached.
        assertEquals("Name cannot be empty!", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edtName)).setText("Dan");
        save.performClick();
        assertEquals("Number cannot be empty!", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edtNumber)).setText("5554445555");
        save.performClick();
        // With both fields set the dialog closes and Dan is appended, giving two rows.
        assertFalse(dialog.isShowing());
        assertEquals(2, block.rcvBlockList.getAdapter().getItemCount());

        // Listed by name: Alice, Bob, Carl Jensen, Mom (020), Mom (010).
        Contacts.rows = new String[][]{Contacts.rows[0], Contacts.rows[1], {"3", "Mom", "5550202020"},
                {"4", "Carl Jensen", "5550303030"}, {"5", "Mom", "5550101010"}};
        // The picker is started for a result; its intent is used to build ContactListActivity so
        // the test can drive it.
        block.fabFromContact.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(block).getNextStartedActivityForResult();
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, pick.intent).setup().get();
        // The adapter appears asynchronously; the loop waits up to about 20 s (2000 x 10 ms),
        // idling the main looper each time so work posted back to it runs.
        for (int i = 0; i < 2000 && contacts.contactAdapter == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // In the name-sorted list position 1 is Bob, so one tap selects only his number.
        contacts.contactRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList(BOB), contacts.blockSelectedNumbers);
        // Check-all selects every contact in list order.
        contacts.loutCheckClick.performClick();
        assertEquals(Arrays.asList(ALICE, BOB, "5550303030", "5550202020", "5550101010"), contacts.blockSelectedNumbers);
        // A second press clears the selection, names included.
        contacts.loutCheckClick.performClick();
        assertEquals(0, contacts.blockSelectedNames.size());
        shadowOf(Looper.getMainLooper()).idle();
        // Tick Mom (020), Carl, Mom (010), then untick Mom (010): each name stays with its number.
        for (int position : new int[]{3, 2, 4, 4}) {
            // Positions 3 and 4 are the two Mom rows and 2 is Carl; tapping 4 twice leaves it
            // unselected.
            contacts.contactRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        contacts.btnSetForAll.performClick();
        // BlockActivity gets the same code back with no data intent, yet its list still grows, so
        // the picks reach it by another route than the result data.
        assertEquals(-2, shadowOf(contacts).getResultCode());
        shadowOf(block).receiveResult(pick.intent, -2, null);
        // Carol and Dan plus the two picks; Mom (020) comes before Carl because she was ticked
        // first.
        assertEquals(4, block.listContact.size());
        assertEquals("Mom 5550202020", block.listContact.get(2).getName() + " " + block.listContact.get(2).getNumber());
        assertEquals("Carl Jensen 5550303030", block.listContact.get(3).getName() + " " + block.listContact.get(3).getNumber());

        shadowOf(Looper.getMainLooper()).idle();
        // Unblocking row 0 (Carol) deletes her from the database, which leaves Dan first.
        block.rcvBlockList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtUnblock).performClick();
        assertEquals(3, new BlockDataBase(app).RetiveData().getCount());
        assertEquals("Dan", block.listContact.get(0).getName());

        // Each switch row writes a preference flag and swaps its icon between the on and off
        // drawables.
        block.layoutNumberNotInContact.performClick();
        assertTrue(pref.getBoolean("BlockNotContact"));
        assertEquals(R.drawable.ic_on1, shadowOf(block.imgNumberNotInBlock.getDrawable()).getCreatedFromResId());
        block.layoutNumberInContact.performClick();
        // Reading with a default of true proves the click wrote false and did not just leave the
        // flag unset.
        assertFalse(pref.getBoolean("BlockInContact", true));
        assertEquals(R.drawable.ic_off1, shadowOf(block.imgNumberInBlock.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unknownCallerScreenThenPopupActions() throws Exception {
        CallService service = service();
        Call call = newCall(STRANGER, Call.STATE_RINGING);
        add(service, call);
        IncomingDetailFragView frag = openedScreen().callFragment;
        // STRANGER has no contact row, so the screen shows Unknown with the placeholder image.
        assertEquals("Unknown", frag.nameView.getText().toString());
        assertEquals(View.VISIBLE, frag.placeholderView.getVisibility());
        remove(service, call);

        AskPopup popup = CallService.askPopup;
        assertEquals("Unknown", popup.txtContName.getText().toString());
        assertEquals(View.VISIBLE, popup.addContactBtn.getVisibility());
        assertEquals(STRANGER, popup.number_tv.getText().toString());
        // The call never got a connect time (0), and the popup shows 00:00.
        assertEquals("00:00", popup.txtTimeDuration.getText().toString());
        // Closing removes the view from the window manager, but the popup object stays in
        // CallService.askPopup, so its buttons can still be clicked below.
        popup.closeBtn.performClick();
        assertFalse(windows().contains(popup.getView()));

        popup.smsBtn.performClick();
        assertEquals("smsto:" + STRANGER, shadowOf(app).getNextStartedActivity().getDataString());
        popup.callBtn.performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:" + STRANGER, dial.getAction() + " " + dial.getDataString());
        popup.whatsappBtn.performClick();
        // Only the public WhatsApp send prefix is checked; the number part of the link is not.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://api.whatsapp.com/send?phone="));
        popup.addContactBtn.performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals(STRANGER, add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // Blocking saves the number under the name Unknown and opens BlockActivity.
        popup.loutBlock.performClick();
        assertEquals(BlockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Cursor blocked = new BlockDataBase(app).RetiveData();
        assertTrue(blocked.moveToFirst());
        // The first two columns of RetiveData are the number, then the name.
        assertEquals(STRANGER + " Unknown", blocked.getString(0) + " " + blocked.getString(1));
    }

    /** Whether CallService disconnected the call, checked against whether it opened the screen. */
    void check(String number, int state, boolean blocked) throws Exception {
        telecom.clear();
        // Each check uses a fresh service and call and starts with an empty telecom log, so
        // results do not carry over.
        add(service(), newCall(number, state));
        shadowOf(Looper.getMainLooper()).idle();
        // A blocked call must give a disconnect command and open no screen; an allowed call must
        // do the opposite. The number is the failure message.
        assertEquals(number, blocked, telecom.contains("disconnectCall[call-" + number + "]"));
        assertEquals(number, !blocked, shadowOf(app).getNextStartedActivity() != null);
    }

    @Test
    public void blockRulesEachOnAndOff() throws Exception {
        // Bob goes into BlockDataBase, and +15553334444 into the list BlockHelper keeps.
        new BlockDataBase(app).InsertData(BOB, "Bob");
        BlockHelper.addToBlockList("+15553334444", app);
        // With every rule off, a stranger rings through.
        check(STRANGER, Call.STATE_RINGING, false);
        // BlockNotContact blocks any number without a contact row, including an empty one, and
        // leaves contact Alice alone.
        pref.setBoolean("BlockNotContact", true);
        check(STRANGER, Call.STATE_RINGING, true);
        check("", Call.STATE_RINGING, true); // a hidden number is no contact either
        check(ALICE, Call.STATE_RINGING, false);
        // Bob is both a contact and in the block list, yet he is blocked only once BlockInContact
        // is on.
        pref.setBoolean("BlockNotContact", false);
        check(BOB, Call.STATE_RINGING, false);
        pref.setBoolean("BlockInContact", true);
        check(BOB, Call.STATE_RINGING, true);
        // the ORMLite list matches on the last 8 digits, and only a ringing call
        check("05553334444", Call.STATE_RINGING, true);
        // The same number in the active state is let through.
        check("05553334444", Call.STATE_ACTIVE, false);
        // 05553334444 and +15553334444 share their last 8 digits, 53334444, so the ringing call is
        // caught; 5559994444 ends in 59994444 and is not.
        check("5559994444", Call.STATE_RINGING, false);
    }

    @Test
    public void blockedNumberGetsNoPopup() throws Exception {
        new BlockDataBase(app).InsertData(BOB, "Bob");
        new BlockDataBase(app).InsertData(STRANGER, "Unknown");
        pref.setBoolean("BlockNotContact", true);
        // Both numbers are in the block list, and BlockNotContact also covers the stranger;
        // askPopup was nulled in setUp, so any popup would show here.
        for (String number : new String[]{BOB, STRANGER}) {
            CallService service = service();
            Call call = newCall(number, Call.STATE_RINGING);
            add(service, call);
            remove(service, call);
            assertNull(number, CallService.askPopup);
        }
    }

    @Test
    public void perContactThemeWinsOverGlobalVideo() throws Exception {
        pref.setBoolean("alvideo", true);
        pref.setString("videouri", "/sdcard/global.mp4");
        // The VideoSave preferences map a phone number to its own video path, which takes priority
        // over the global video set by alvideo and videouri.
        app.getSharedPreferences("VideoSave", 0).edit().putString(ALICE, "/sdcard/alice.mp4").commit();
        CallService service = service();
        add(service, newCall(ALICE, Call.STATE_RINGING));
        ParentCallAcitvity alice = openedScreen();
        assertEquals("/sdcard/alice.mp4", alice.videoPlayer.videoPath);
        assertEquals(View.VISIBLE, alice.videoPlayer.getVisibility());
        assertEquals(View.GONE, alice.themeBackground.getVisibility());
        // chosen buttons, answer on the right
        String green = "file:///android_asset/callbutton/c2/0.png", red = "file:///android_asset/callbutton/c2/1.png";
        pref.setString(Constant.cgreen, green);
        pref.setString(Constant.cred, red);
        // With AnswerLeft false the images swap: the accept view shows the red image and the
        // decline view the green, and clicking decline answers the call.
        pref.setBoolean("AnswerLeft", false);
        add(service, newCall(BOB, Call.STATE_RINGING));
        ParentCallAcitvity bob = openedScreen();
        assertEquals("/sdcard/global.mp4", bob.videoPlayer.videoPath);
        assertEquals(Uri.parse(red), PreviewApplyTest.glideModel(bob.callFragment.acceptIcon));
        assertEquals(Uri.parse(green), PreviewApplyTest.glideModel(bob.callFragment.declineIcon));
        bob.callFragment.declineIcon.performClick();
        assertEquals(Arrays.asList("answerCall[call-" + BOB + ", 0]"), telecom);
    }

    /**
     * Native graphics decodes the PNG for real, so the ImageView gets an actual drawable.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoThemeShowsTheImageInsteadOfThePlayer() throws Exception {
        File photo = new File(app.getFilesDir(), "theme.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pref.setBoolean("alvideo", true);
        // The global theme is a file URI of a PNG; an image theme shows in themeBackground and the
        // player is hidden.
        pref.setString("videouri", Uri.fromFile(photo).toString());
        add(service(), newCall(ALICE, Call.STATE_RINGING));
        ParentCallAcitvity screen = openedScreen();
        assertEquals(View.VISIBLE, screen.themeBackground.getVisibility());
        assertNotNull(screen.themeBackground.getDrawable());
        assertEquals(View.GONE, screen.videoPlayer.getVisibility());
    }

    @Test
    public void beforeAndroid9CallerServiceOverlayAndFlash() throws Exception {
        // MyReceiver does nothing from Android 9 on
        new MyReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", ALICE));
        // incomingNumber stays null, which shows the receiver ignored the broadcast on this SDK
        // level.
        assertNull(MyReceiver.incomingNumber);

        pref.setBoolean("alvideo", true);
        pref.setString("videouri", "/sdcard/global.mp4");
        app.getSharedPreferences("VideoSave", 0).edit().putString(ALICE, "/sdcard/alice.mp4").commit();
        // CallerService reads the number from MyReceiver's static field when it is created, so the
        // field is set before each build.
        MyReceiver.incomingNumber = ALICE;
        CallerService alice = Robolectric.buildService(CallerService.class).create().get();
        assertTrue(windows().contains(alice.incomingView));
        assertEquals("Alice", alice.nameTextView.getText().toString());
        assertEquals("/sdcard/alice.mp4", alice.videoPlayer.videoPath);
        alice.acceptButton.performClick();
        // Idling 300 ms lets the delayed main-thread work posted by the click run before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, alice.incomingLayout.getVisibility());

        MyReceiver.incomingNumber = STRANGER;
        CallerService stranger = Robolectric.buildService(CallerService.class).create().get();
        assertEquals("Unknown", stranger.nameTextView.getText().toString());
        assertEquals("/sdcard/global.mp4", stranger.videoPlayer.videoPath);
        stranger.declineButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, stranger.incomingLayout.getVisibility());

        // a hidden number: shown as unknown, with working buttons
        MyReceiver.incomingNumber = "";
        CallerService hidden = Robolectric.buildService(CallerService.class).create().get();
        assertEquals("Unknown", hidden.nameTextView.getText().toString());
        hidden.declineButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, hidden.incomingLayout.getVisibility());

        CameraManager camera = app.getSystemService(CameraManager.class);
        // A camera with id 0 has to exist before the torch can be switched.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        new FlashHelper(app);
        FlashHelper.turnOnFlash();
        assertTrue(shadowOf(camera).getTorchMode("0"));
        FlashHelper.turnOffFlash();
        assertFalse(shadowOf(camera).getTorchMode("0"));
        FlashHelper.turnOnFlash();
        // destroy switches the torch off even when it was left on.
        FlashHelper.destroy(app);
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }
}
