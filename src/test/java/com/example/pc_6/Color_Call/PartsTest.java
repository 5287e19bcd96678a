/*
 * Robolectric tests, with native graphics, that call app components directly: the PurePlayerView
 * video view and its reaction to call and test-call events on the EventBus, ColorSpeechRecognizer,
 * Recorder, CallHead and UsersImageHandler against an in-test contacts provider, RangeSeekBar,
 * Utility's overlay and rotation, and the Latte, Configurator, DimenUtil and GlideApp helpers.
 * Before each test a fake H.264 decoder is registered so the player has a decoder for the test
 * clips; after each one the decoder lookup cache is cleared and any player created is destroyed
 * and taken off the EventBus. Listener callbacks append short strings to the shared calls list,
 * and tests compare that list to the expected order.
 */
package com.example.pc_6.Color_Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.example.pc_6.Color_Call.CallerId.extra.Constants;
import com.example.pc_6.Color_Call.CallerId.extra.DatabaseHelper;
import com.example.pc_6.Color_Call.CallerId.extra.Recorder;
import com.example.pc_6.Color_Call.CallerId.extra.UserPhoneTable;
import com.example.pc_6.Color_Call.CallerId.main.CallHead;
import com.example.pc_6.Color_Call.CallerId.main.ParentCallAcitvity;
import com.example.pc_6.Color_Call.CallerId.service.components.ColorSpeechRecognizer;
import com.example.pc_6.Color_Call.CallerId.service.images.UsersImageHandler;
import com.example.pc_6.Color_Call.CallerId.utils.Utility;
import com.example.pc_6.Color_Call.VideoCropClip.Config.Configurator;
import com.example.pc_6.Color_Call.VideoCropClip.Config.Latte;
import com.example.pc_6.Color_Call.VideoCropClip.DimenUtil;
import com.example.pc_6.Color_Call.VideoCropClip.OnRangeChangedListener;
import com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX.GlideApp;
import com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX.PhoneCallEvent;
import com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX.PurePlayerView;
import com.example.pc_6.Color_Call.VideoCropClip.PurePlayerViewX.TestCallDialogEvent;
import com.example.pc_6.Color_Call.VideoCropClip.RangeSeekBar;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The parts no screen starts yet, each called as its own code intends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {
    /**
     * The Robolectric application: files, preferences, the package manager and system services all
     * go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback log, one string per call in arrival order; JUnit builds a new test instance per
     * test, so it starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set by playerInActivity so tearDown can release the view's player and unregister it.
     */
    private PurePlayerView player;

    @Before
    public void fakeAvcDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel62;
        // Declares a decoder for video/avc at High profile, level 6.2, with a flexible YUV 4:2:0
        // output, so the player's codec lookup finds one that can handle the test clips.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build()).build());
        // The shadow codec behind that name copies each input buffer straight to its output, with
        // 100,000-byte input and output buffers.
        ShadowMediaCodec.addDecoder("fake.avc", new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() {
        // MediaCodecUtil keeps decoder lookups in a static cache; clearing it keeps one test's
        // codec list out of the next.
        MediaCodecUtil.clearDecoderInfoCache();
        if (player != null) {
            // Releases the player before unregistering, since the view subscribes itself to the
            // EventBus while attached.
            player.onDestroy();
            EventBus.getDefault().unregister(player);
        }
    }

    private PurePlayerView playerInActivity() {
        // A plain activity hosts the view so it is attached to a window, which is where it
        // subscribes to events.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new PurePlayerView(activity);
        activity.setContentView(player);
        return player;
    }

    /**
     * True once a player exists, is READY and has reported a video format, meaning decoding has
     * really begun.
     */
    private boolean ready() {
        return player.player != null && player.player.getPlaybackState() == Player.STATE_READY
                && player.player.getVideoFormat() != null;
    }

    private File copy(String from, String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // Copies a repository file into the app's files directory so the player reads it as a
        // local path; Files.copy fails if the target name already exists.
        Files.copy(new File(from).toPath(), file.toPath());
        return file;
    }

    // ---- PurePlayerView ----

    @Test
    public void playerPlaysFileUrlRawIdAndClip() throws Exception {
        PurePlayerView view = playerInActivity();
        view.setVideoPath(copy("stubs/catalogue/Nature/a_Forest.mp4", "forest.mp4").getPath());
        // onStart begins playback; once playing the thumbnail is hidden and the forest clip
        // reports a height of 160.
        view.onStart();
        PreviewApplyTest.waitFor(this::ready);
        assertEquals(View.GONE, view.thumbnailView.getVisibility());
        assertEquals(160, view.player.getVideoFormat().height);

        System.setProperty("stub.port", "0");
        StubServer stub = StubServer.start();
        try {
            // Playing over HTTP from the test server, the rose clip's full duration is 1000 ms.
            view.setVideoPath(stub.baseUrl() + "files/catalogue/Love/a_Rose.mp4");
            PreviewApplyTest.waitFor(this::ready);
            assertEquals(1000, view.player.getDuration());

            // The clip bounds are in microseconds: 200,000 to 600,000 gives the 400 ms duration
            // waited for below.
            view.setVideoPath(stub.baseUrl() + "files/catalogue/Love/b_Heart.mp4", 200_000, 600_000);
            PreviewApplyTest.waitFor(() -> ready() && view.player.getDuration() == 400);
        } finally {
            stub.stop();
            System.clearProperty("stub.port");
        }

        view.setRawVideoPath("android.resource://" + app.getPackageName() + "/" + R.raw.a5, app);
        PreviewApplyTest.waitFor(() -> ready() && view.player.getVideoFormat().height == 112);

        // a file that is not there: the error toast
        view.setVideoPath(new File(app.getFilesDir(), "missing.mp4").getPath());
        PreviewApplyTest.waitFor(() -> "PLease Wait, Downloading Progressing Video!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds a test-call dialog event for showing or hiding and sets the video path it refers to,
     * which the view compares with its own.
     */
    private static void post(boolean show, String path) {
        TestCallDialogEvent event = new TestCallDialogEvent(show);
        event.setVideoPath(path);
        EventBus.getDefault().post(event);
    }

    /** Events: a call (1) releases it and its end (0) resumes it; the test-call dialog pauses it until hidden. */
    @Test
    public void playerEventStates() throws Exception {
        PurePlayerView view = playerInActivity();
        String path = copy("stubs/catalogue/Nature/c_Sunset.mp4", "sunset.mp4").getPath();
        view.setVideoPath(path);
        view.onStart();
        PreviewApplyTest.waitFor(this::ready);

        // a stray hide, and a show for another path, leave it playing; preview type 3 ignores calls
        post(false, path);
        post(true, path + ".other");
        // Preview type 3 makes the view ignore a call starting (state 1), so playback goes on; the
        // type is set back to 0 for the rest of the test.
        view.setSkinPreviewType(3);
        EventBus.getDefault().post(new PhoneCallEvent(1));
        assertTrue(view.player.getPlayWhenReady());
        view.setSkinPreviewType(0);

        // paused by the user: the end of a call does not start it again
        view.onPause();
        EventBus.getDefault().post(new PhoneCallEvent(0));
        assertNull(view.player);

        // playing: a call releases it but keeps the wish to play; other states change nothing
        view.onResume();
        // While playing, a call (1) releases the player and state 2 changes nothing; the end of
        // the call (0) then builds a new player that plays again.
        EventBus.getDefault().post(new PhoneCallEvent(1));
        assertNull(view.player);
        EventBus.getDefault().post(new PhoneCallEvent(2));
        assertNull(view.player);
        EventBus.getDefault().post(new PhoneCallEvent(0));
        PreviewApplyTest.waitFor(this::ready);

        // Showing the dialog for the view's own path releases the player, and a call ending
        // meanwhile does not bring it back; hiding the dialog recreates it and it resumes playing.
        post(true, path);
        assertNull(view.player);
        EventBus.getDefault().post(new PhoneCallEvent(0));
        assertNull(view.player);
        post(false, path);
        PreviewApplyTest.waitFor(this::ready);
        assertTrue(view.player.getPlayWhenReady());
    }

    /** A detached view's progress check leaves it unsubscribed from the call events. */
    @Test
    public void detachedPlayerStaysUnsubscribed() {
        PurePlayerView view = playerInActivity();
        // While attached, a progress update leaves the view subscribed.
        view.updateProgress();
        assertTrue(EventBus.getDefault().isRegistered(view));
        ((ViewGroup) view.getParent()).removeView(view);
        assertFalse(EventBus.getDefault().isRegistered(view));
        // Once removed from its parent the view is unsubscribed, and a further progress update
        // does not subscribe it again.
        view.updateProgress();
        assertFalse(EventBus.getDefault().isRegistered(view));
    }

    // ---- ColorSpeechRecognizer ----

    private ColorSpeechRecognizer recognizer(boolean shouldRestart, boolean available) {
        if (available) {
            // Registers a service that answers the RecognitionService interface, so the package
            // manager reports a speech recognizer to the code under test.
            ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
            shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        }
        // shouldRestart is passed through from the caller; the listener writes result type and
        // list, error code, start and restart into calls.
        return new ColorSpeechRecognizer(app, shouldRestart, false, new ColorSpeechRecognizer.SpeechRecognizerReciver() {
            public void onSpeechRecognizerResult(ColorSpeechRecognizer r, ArrayList<String> results,
                    ColorSpeechRecognizer.SpeechRecognizerResultType type, ColorSpeechRecognizer.SpeechRecognizerResultFrom from, String language) {
                calls.add(type + " " + results);
            }
            public void onSpeechRecognizerError(ColorSpeechRecognizer r, int error) {
                calls.add("error " + error);
            }
            public void onSpeachStarted(ColorSpeechRecognizer r) {
                calls.add("started");
            }
            public void onSpeachRestart(ColorSpeechRecognizer r) {
                calls.add("restart");
            }
        });
    }

    private static Bundle results(String... words) {
        Bundle bundle = new Bundle();
        // Packs the words under RESULTS_RECOGNITION, the key a recognizer listener reads its
        // results from.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        return bundle;
    }

    @Test
    public void recognizerListensFiltersAndRestarts() {
        ColorSpeechRecognizer recognizer = recognizer(true, true);
        recognizer.startVoiceRecgnozier(false);
        SpeechRecognizer speech = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertTrue(shadowOf(speech).getLastRecognizerIntent().getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));
        shadowOf(speech).triggerOnReadyForSpeech(new Bundle());
        shadowOf(speech).triggerOnResults(results("Call", "Hello"));
        // Starting reports a restart; ready-for-speech reports started; the final results arrive
        // filtered ("Call" dropped) and lowercased; then, with shouldRestart on, it restarts
        // again.
        assertEquals(Arrays.asList("restart", "started", "FinalResult [hello]", "restart"), calls);
        // The old SpeechRecognizer is destroyed and a new one has already been given a recognition
        // intent.
        assertTrue(shadowOf(speech).isDestroyed());
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());

        // an error restarts it too, and is then reported
        calls.clear();
        speech = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(speech).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // Error 7 is ERROR_NO_MATCH: the restart comes first, then an Error result with an empty
        // list, then the raw code.
        assertEquals(Arrays.asList("restart", "Error []", "error 7"), calls);
        assertNotSame(speech, ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        // destory stops it for good: neither a network broadcast nor a call restarts it
        speech = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // After destory, neither the InternetStatusChanged broadcast nor a fresh start call
        // produces callbacks or a new SpeechRecognizer.
        recognizer.destory();
        assertTrue(shadowOf(speech).isDestroyed());
        calls.clear();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("InternetStatusChanged"));
        recognizer.startVoiceRecgnozier(false);
        assertTrue(calls.isEmpty());
        assertSame(speech, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /** Filter list: "call", "are", "oh" (any case) and single characters go, the rest is lowercased once. */
    @Test
    public void recognizerFilterList() {
        ColorSpeechRecognizer recognizer = recognizer(false, true);
        recognizer.startVoiceRecgnozier(false);
        SpeechRecognizer speech = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Worked through the filter: CALL, Are and oH go by their words, a and 7 as single
        // characters, the three spellings of hello collapse into one, leaving hello, call me and
        // ok.
        shadowOf(speech).triggerOnPartialResults(results("CALL", "Are", "oH", "a", "7", "Hello", "hello", "Hello", "Call me", "OK"));
        shadowOf(speech).triggerOnResults(results("call", "are", "oh", "x"));
        assertEquals(Arrays.asList("restart", "PartialResult [hello, call me, ok]", "FinalResult []"), calls);

        // without shouldRestart an error ends listening
        shadowOf(speech).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        assertSame(speech, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void recognizerUnavailableGives1404() {
        // With no recognition service installed, start reports a restart, then an Error result
        // with a null list and code 1404, and creates no SpeechRecognizer.
        recognizer(true, false).startVoiceRecgnozier(false);
        assertEquals(Arrays.asList("restart", "Error null", "error 1404"), calls);
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /** The language goes to the recognizer as a tag string; a reset starts it again with a new one. */
    @Test
    public void recognizerSendsItsLanguageAndResetsToANewOne() {
        // The recognizer reads its starting language from the CallerIdPrefs file under
        // PreferredLanguage.
        app.getSharedPreferences("CallerIdPrefs", 0).edit().putString("PreferredLanguage", "fr-FR").commit();
        ColorSpeechRecognizer recognizer = recognizer(false, true);
        recognizer.startVoiceRecgnozier(false);
        SpeechRecognizer speech = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("fr-FR", shadowOf(speech).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // Setting a new language with the restart flag destroys the running recognizer and starts
        // another whose intent carries the new tag as EXTRA_LANGUAGE_PREFERENCE.
        recognizer.setSpecificLanguage("de-DE", true);
        assertTrue(shadowOf(speech).isDestroyed());
        Intent restarted = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        assertEquals("de-DE", restarted.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE));
        recognizer.destory(); // off the network broadcasts other tests send
    }

    // ---- Recorder ----

    @Test
    public void recorderWritesMp3AndTellsListener() {
        Recorder recorder = new Recorder();
        recorder.setFileName("call");
        recorder.setListener(new Recorder.Listener() {
            public void onRecordingStart() {
                calls.add("start");
            }
            public void onRecordingStop(String filePath) {
                calls.add("stop " + filePath);
            }
        });
        recorder.startRecording();
        // mRecorder is the MediaRecorder the Recorder created; its shadow exposes the output path
        // and the state.
        ShadowMediaRecorder media = shadowOf(recorder.mRecorder);
        String path = media.getOutputPath();
        // The output goes under the Constants path as the file name, an underscore, eight digits,
        // an underscore, six digits and .mp3.
        assertTrue(path, path.matches(Pattern.quote(new Constants().getPath()) + "/call_\\d{8}_\\d{6}\\.mp3"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
        assertTrue(recorder.isStarted());

        recorder.stopRecording();
        // The listener hears the start and then the stop with the same path the recorder wrote to.
        assertEquals(Arrays.asList("start", "stop " + path), calls);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());
        assertFalse(recorder.isStarted());
    }

    /** A device's recorder: prepare fails without storage, and stop fails unless it records data. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Static switches read by the shadow; the one test using it sets both before starting.
         */
        static boolean noStorage, noData;

        @Implementation
        protected void prepare() {
            // MediaRecorder.prepare declares IOException but this override does not, so sneak
            // throws the checked exception past the compiler.
            if (noStorage) DeviceRecorder.<RuntimeException>sneak(new IOException("no storage"));
            super.prepare();
        }

        @Implementation
        protected void stop() {
            // Mirrors a device recorder that throws when stopped without recorded data or when not
            // recording.
            if (noData || getState() != STATE_RECORDING) throw new IllegalStateException("stop failed");
            super.stop();
        }

        @SuppressWarnings("unchecked")
        static <E extends Throwable> void sneak(Throwable e) throws E {
            // The cast to E is erased at run time, so the original exception is thrown unchanged.
            throw (E) e;
        }
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void recorderRecoversFromFailedPrepareAndStop() {
        Recorder recorder = new Recorder();
        DeviceRecorder.noStorage = true;
        DeviceRecorder.noData = false;
        // A failed prepare shows the storage-permission toast and leaves the recorder not started.
        recorder.startRecording();
        assertEquals("Require External Storage Permission!!", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isStarted());

        DeviceRecorder.noStorage = false;
        recorder.startRecording();
        assertTrue(recorder.isStarted());

        // stopped right after start: the stop fails, the microphone is still released
        ShadowMediaRecorder media = shadowOf(recorder.mRecorder);
        DeviceRecorder.noData = true;
        recorder.stopRecording();
        assertEquals("Error Occured!!", ShadowToast.getTextOfLatestToast());
        // Even though stop failed and the error toast showed, the MediaRecorder is released and
        // the recorder reads as not started.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());
        assertFalse(recorder.isStarted());
    }

    // ---- CallHead and UsersImageHandler: a contacts provider with one photo ----

    public static class FakeContacts extends ContentProvider {
        /**
         * The photo file served for contact 7; null makes the provider behave as if no such
         * contact exists.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.PHOTO_URI});
            // A phone lookup URI ends in the number, so a row comes back only for 555123, pointing
            // at contact 7's display photo.
            if (photo != null && "555123".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{7, "content://com.android.contacts/contacts/7/display_photo"});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the photo only for contact 7's display_photo path; other paths, or no photo,
            // throw FileNotFoundException as a provider does for missing files.
            if (photo == null || !uri.getPath().equals("/contacts/7/display_photo")) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Only query and openFile are used by the code under test; the rest return empty values.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void contactWithPhoto() throws Exception {
        FakeContacts.photo = copy("stubs/moreapps/ringtone.png", "photo.png");
        // Registers the provider under the contacts authority, so content resolver calls for
        // contacts reach it.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Builds a one-pointer event at the given point with down time and event time both now and
        // no meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void callHeadShowsPhotoExpandsOnTapAndCleansUp() throws Exception {
        contactWithPhoto();
        ParentCallAcitvity.incomingNumber = "555123";
        CallHead head = new CallHead(app);
        // Without overlay permission setAsWindow creates no window manager and attaches nothing.
        head.setAsWindow();
        assertNull(head.windowManager);
        assertFalse(head.getView().isAttachedToWindow());

        ShadowSettings.setCanDrawOverlays(true);
        head.setTapListener(() -> calls.add("tap"));
        head.setAsWindow();
        shadowOf(Looper.getMainLooper()).idle();
        View bubble = head.getView();
        assertTrue(bubble.isAttachedToWindow());
        // The contact photo is used for the bubble, not the 96-pixel launcher icon.
        assertNotEquals(96, ((BitmapDrawable) head.circle.getDrawable()).getBitmap().getWidth()); // not the icon

        // A down and an up at the same point count as a tap: the listener runs, the window widens
        // to MATCH_PARENT and the circle is hidden.
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("tap"), calls);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, head.params.width);
        assertEquals(View.GONE, head.circle.getVisibility());

        // cleanUp detaches the bubble from the window and drops the view reference.
        head.cleanUp();
        assertFalse(bubble.isAttachedToWindow());
        assertNull(head.getView());

        // an unknown caller gets the launcher icon
        ParentCallAcitvity.incomingNumber = "999";
        head.setAsWindow();
        assertEquals(96, ((BitmapDrawable) head.circle.getDrawable()).getBitmap().getWidth());
        head.cleanUp();
    }

    @Test
    public void usersImageHandlerCachesContactPhoto() throws Exception {
        contactWithPhoto();
        // The first lookup decodes the contact's 64-pixel-wide photo from the provider.
        Bitmap photo = UsersImageHandler.userImageForPhoneNumber("555123", app);
        assertEquals(64, photo.getWidth());
        // With the provider no longer serving the photo, the second lookup still returns it, so it
        // came from the database cache.
        FakeContacts.photo = null;
        assertEquals(64, UsersImageHandler.userImageForPhoneNumber("555123", app).getWidth());
        DatabaseHelper db = new DatabaseHelper(app);
        List<UserPhoneTable> users = db.getUserPhoneDao().queryForAll();
        db.close();
        // One row for the number, holding the stored image bytes.
        assertEquals(1, users.size());
        assertEquals("555123", users.get(0).getPhoneNumber());
        assertNotNull(users.get(0).getUserImage().getImage());
        // A number the provider does not know yields null.
        assertNull(UsersImageHandler.userImageForPhoneNumber("999", app));
    }

    // ---- RangeSeekBar and Endpoint ----

    private RangeSeekBar rangeBar(long duration) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Supplies the left and right thumb drawables; without them no thumb bitmaps are made.
        RangeSeekBar bar = new RangeSeekBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rsb_left_thumb, "@drawable/ic_on1")
                .addAttribute(R.attr.rsb_right_thumb, "@drawable/ic_off1").build());
        bar.setCallback(new OnRangeChangedListener() {
            public void onRangeChanged(RangeSeekBar view, float left, float right, float leftPx, float rightPx, boolean isLeft) {
                calls.add("range " + left + " " + right + " " + leftPx + " " + rightPx);
            }
            public void onInitComplete(RangeSeekBar view, float leftPx, float rightPx) {
                calls.add("init " + leftPx + " " + rightPx);
            }
            public void setContentWidth(int realWidth, int margin) {
                calls.add("width " + realWidth + " " + margin);
            }
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                calls.add("stop " + isLeft);
            }
        });
        // The duration, in ms, is what the span limits are measured against.
        bar.setDuration(duration);
        // A 1000 by 100 layout; the reported content width is 808 with a margin of 96 on each
        // side, since 1000 − 2 × 96 = 808.
        bar.layout(0, 0, 1000, 100);
        return bar;
    }

    @Test
    public void rangeBarDragMovesRightThumbAndReports() {
        RangeSeekBar bar = rangeBar(40000);
        // The width report comes twice before init, which places the thumbs at 96 and 96 + 808 =
        // 904 px.
        assertEquals(Arrays.asList("width 808 96", "width 808 96", "init 96.0 904.0"), calls);
        calls.clear();
        // The touch at 950 grabs the right thumb at 904; moving to 500 produces one range report
        // and releasing reports stop for the right thumb.
        assertTrue(bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 950, 50)));
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 500, 50));
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 500, 50));
        assertEquals(Arrays.asList("range 0.0 0.452 96.0 452.0", "stop false"), calls);
        assertEquals(0.5f, bar.rightPercent, 0f);
    }

    /** Limits: the span stays within MIN_DURATION..30000 and the thumbs at least reservePercent apart. */
    @Test
    public void rangeBarDragLimits() {
        RangeSeekBar bar = rangeBar(40000);
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 950, 50));
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 500, 50));
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 900, 50)); // 36000 ms: too long, stays
        assertEquals(0.5f, bar.rightEndPoint.curPercent, 0f);
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 900, 50));

        assertFalse(bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 50))); // no thumb there
        assertTrue(bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 50)));
        // The left thumb stops reservePercent short of the right one: 0.5 − 0.1 = 0.4.
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 480, 50)); // held reservePercent before the right thumb
        assertEquals(0.4f, bar.leftPercent, 1e-6f);
        assertEquals(0.4f, bar.startPercent, 1e-6f);
        bar.reservePercent = 0.05f;
        // At 470 the span would be 0.5 − 0.47 = 0.03 of 40,000 ms, 1,200 ms, so the thumb stays at
        // 0.4.
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 470, 50)); // 1200 ms: below MIN_DURATION, stays
        assertEquals(0.4f, bar.leftPercent, 1e-6f);
        // At 100 the span is 0.4 of 40,000 ms, 16,000 ms, within both limits, so the left thumb
        // moves to 0.1.
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 50));
        assertEquals(0.1f, bar.leftPercent, 1e-6f);
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 50));
        assertEquals("stop true", calls.get(calls.size() - 1));

        // the right thumb cannot pass the left one
        bar.reservePercent = 0.1f;
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 460, 50));
        // Dragged to 0, the right thumb stops at the left thumb plus reservePercent: 0.1 + 0.1 =
        // 0.2.
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 50));
        assertEquals(0.2f, bar.rightPercent, 1e-6f);
    }

    @Test
    public void rangeBarWithoutThumbAttributesDrawsNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RangeSeekBar bar = new RangeSeekBar(activity, Robolectric.buildAttributeSet().build());
        bar.layout(0, 0, 1000, 100);
        assertNull(bar.leftEndPoint.mLeftThumbBitmap);
        assertNull(bar.rightEndPoint.mRightThumbBitmap);
    }

    // ---- Utility's call bar and rotation ----

    @Test
    public void statusBarCallIsAnAppOverlay() {
        Utility.showStatusBarCall(app);
        // The shadow window manager lists the views added through it; the newest one is the call
        // bar.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
    }

    @Test
    public void rotationStopsWhenTheActivityIsDestroyed() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        View view = new View(controller.get());
        Utility.rotateView(controller.get(), view);
        // Real time passes so the rotation's timing can run, then the looper runs what it queued.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0f, view.getRotation(), 0f);
        // After the activity is destroyed and time passes again, the main looper is left with
        // nothing queued, so the rotation no longer reschedules itself.
        controller.pause().stop().destroy();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    // ---- Latte, Configurator, DimenUtil, GlideApp ----

    @Test
    public void latteKeepsAppContextAndMainHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init returns the Configurator singleton and stores the application context, not the
        // activity passed in.
        assertSame(Configurator.getInstance(), Latte.init(activity));
        assertSame(app, Latte.getApplicationContext());
        assertSame(app, Configurator.getInstance().getLatteConfigs().get(3));
        // Latte's handler posts to the main looper, so the runnable runs once that looper idles.
        Latte.getHandler().post(() -> calls.add("posted"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("posted"), calls);
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-hdpi")
    public void dimenUtilConvertsForTheScreen() {
        // The qualifier sets hdpi, density 1.5: 10 dp is 15 px, 1.5 dp is 2.25 and comes back as
        // 2, and a 320 dp screen is 480 px wide.
        assertEquals(15, DimenUtil.pxFromDp(10));
        assertEquals(2, DimenUtil.pxFromDp(1.5f));
        assertEquals(480, DimenUtil.getScreenWidth());
    }

    @Test
    public void glideAppForwardsToGlide() {
        // init installs a Glide built from the builder; get then returns the same instance
        // Glide.get hands out.
        GlideApp.init(app, new GlideBuilder());
        Glide glide = GlideApp.get(app);
        assertSame(Glide.get(app), glide);
        // tearDown discards that instance, so the next get builds a different one.
        GlideApp.tearDown();
        assertNotSame(glide, GlideApp.get(app));
    }
}
