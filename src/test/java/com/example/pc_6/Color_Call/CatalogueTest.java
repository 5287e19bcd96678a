/*
 * Robolectric tests that run the start strip (AdActivity), the home screen (HomeActivity), a
 * category screen and the all-categories screen against a local StubServer, then check what the
 * lists show and what lands in the app's Preference store. One server is started for the whole
 * class and read back through port() and baseUrl(); the start-strip test briefly runs a second one
 * on 8089 and then points stub.port back at the first. Around each test the default time zone is
 * moved so that local time is afternoon, and restored afterwards. The tests change network state
 * with online(), pump the main looper with settle(), and read the RecyclerViews through texts(),
 * count() and imagesLoaded().
 */
package com.example.pc_6.Color_Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.pc_6.Color_Call.Utils.Preference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Start, catalogue, category and all-categories screens against the stub server (stubs/), then
 * the catalogue's error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The property is set before start(); the port actually used is read back later through
        // server.port() and baseUrl() rather than assumed.
        System.setProperty("stub.port", "0");
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Holds the zone found before each test so restoreZone can put it back; without that the
     * shifted zone would leak into later test classes.
     */
    TimeZone zone;

    /** Every test runs in a local afternoon: next-fetch dates must count whole days there too. */
    @Before
    public void afternoon() {
        zone = TimeZone.getDefault();
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset is chosen so that the local hour is 15, or 14 when the UTC hour is 0: at 03
        // UTC min(14, 12) gives +12 and 15 local; at 20 UTC min(14, -5) gives -5 and 15 local; at
        // 00 UTC min(14, 15) gives +14 and 14 local. The result stays within the ±18 hours that
        // ZoneOffset.ofHours accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.min(14, 15 - utcHour))));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static Preference prefs() {
        return new Preference(RuntimeEnvironment.getApplication());
    }

    static void online(boolean up) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Up installs a connected Wi-Fi NetworkInfo as the active network; down clears it, so the
        // app finds no active network.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Lets AsyncTasks (real background threads), Tasks, Glide and layout finish on the main looper. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // Gives up after 100 rounds, about five seconds. The real sleep lets background threads
        // progress, and idleFor then runs whatever they posted to the main looper along with its
        // delayed work.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition still does not hold once the rounds run out.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads only the rows currently attached to the list, not the whole adapter, and skips rows
     * without the given view, such as section headers that have no title field.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static void assertDaysAhead(int days, String stored) throws Exception {
        // Parses the stored due date in the default zone that afternoon() set, then allows a
        // minute either way around now plus whole days; for 3 days that is 259,200,000 ms ahead.
        long due = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault()).parse(stored).getTime();
        assertEquals(System.currentTimeMillis() + days * 86_400_000L, due, 60_000);
    }

    static int count(RecyclerView list) {
        // Counts adapter items, including rows not laid out, and reports 0 when no adapter has
        // been set, as happens when the home lists are left empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A launch with the network up: Android hands the registered receiver its sticky broadcast. */
    static HomeActivity fetchedHome() throws Exception {
        online(true);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fetched catalogue fills the trend list with 10 items; a single four-entry category
        // gives 5, its header plus four thumbnails, so 10 marks the server's answer rather than a
        // cached list.
        settle(() -> count(home.trendRecycler) == 10 && imagesLoaded(home.trendRecycler, R.id.vidImage));
        return home;
    }

    /**
     * A catalogue fragment with one category of four files. The screens show them titled without
     * the letter prefix and the extension, e.g. a_Rose.jpg as Rose.
     */
    static final String LOVE = "\"Love\":[\"a_Rose.jpg\",\"b_Heart.jpg\",\"c_Kiss.jpg\",\"d_Valentine.jpg\"]";

    static boolean imagesLoaded(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(id);
            if (image != null && image.getDrawable() == null) {
                return false;
            }
        }
        // An empty list counts as not loaded, so settle keeps waiting until rows exist.
        return list.getChildCount() > 0;
    }

    @Test
    public void j1MoreAppsStripFromServerCachedThreeDaysSeeAllBackAndStart() throws Exception {
        System.setProperty("stub.port", "8089"); // ads_json names port 8089
        // This second server answers the ads request; the strip's JSON names this port, so it must
        // run while the activity fetches.
        StubServer ads = StubServer.start();
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        try {
            // Waits until the answer has been saved under AdJson and the icons of the attached
            // rows have drawables.
            settle(() -> prefs().getString("AdJson") != null && imagesLoaded(ad.recyclerView, R.id.appIcon));
        } finally {
            ads.stop();
            // Points later starts back at the class-wide server, even when the wait above fails.
            System.setProperty("stub.port", String.valueOf(server.port()));
        }
        assertEquals(View.VISIBLE, ad.adLayout.getVisibility());
        assertEquals(Arrays.asList("Ringtones", "Wallpapers"), texts(ad.recyclerView, R.id.appName));
        // The next ads fetch is stamped three days ahead.
        assertDaysAhead(3, prefs().getString("nextCallDate"));

        ad.seeAllButton.performClick();
        assertEquals(View.VISIBLE, ad.moreAppsLayout.getVisibility());
        settle(() -> imagesLoaded(ad.moreRecyclerView, R.id.appIconMore));
        assertEquals(Arrays.asList("Ringtones", "Wallpapers"), texts(ad.moreRecyclerView, R.id.appNameMore));
        ad.ivBack.performClick();
        assertEquals(View.INVISIBLE, ad.moreAppsLayout.getVisibility());
        assertFalse(ad.isFinishing());
        ad.startButton.performClick(); // nothing granted yet
        assertEquals(ColorCallPermissionActivity.class.getName(),
                shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

        // Within three days a launch shows the cached strip (the server is down now).
        AdActivity again = Robolectric.buildActivity(AdActivity.class).setup().get();
        // The ads server is stopped by now, so these two rows can only come from the stored
        // AdJson.
        settle(() -> again.recyclerView.getChildCount() == 2);
        assertEquals(View.VISIBLE, again.adLayout.getVisibility());
    }

    @Test
    public void j3FirstFetchWaitsForNetworkThenStoresAndShowsCatalogueForADay() throws Exception {
        online(false);
        // Launched offline, the home screen fetches nothing and stores no list.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs().getString("list"));

        online(true);
        // A plain broadcast reaches the receiver the running activity registered; it now finds a
        // network and starts the first fetch.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(() -> count(home.trendRecycler) == 10 && imagesLoaded(home.trendRecycler, R.id.vidImage)
                && imagesLoaded(home.videoCategoryRecycler, R.id.imgCategory));
        assertEquals(Arrays.asList("Love", "Nature"), texts(home.videoCategoryRecycler, R.id.tvVideoCat));
        assertEquals(Arrays.asList("Love", "Nature"), texts(home.collapseCategoryRecycler, R.id.tvVideoCat));
        assertEquals("Love", texts(home.trendRecycler, R.id.tvItem).get(0));
        assertEquals(Arrays.asList("Rose", "Heart"), texts(home.trendRecycler, R.id.txtThumbTitle).subList(0, 2));
        // A successful fetch stores the catalogue URL and the server's cache version and stamps
        // the next fetch one day ahead.
        assertEquals(server.baseUrl() + "files/catalogue", prefs().getString("url"));
        assertEquals(StubServer.CACHE_VERSION, prefs().getInteger("cache"));
        assertDaysAhead(1, prefs().getString("videoNextCallDt"));

        // Within the day a launch shows the stored list without fetching; after it, it fetches.
        prefs().setString("list", "{" + LOVE + "}");
        HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(() -> count(later.trendRecycler) > 0);
        assertEquals(5, count(later.trendRecycler));
        // A due date long past makes the next launch fetch again, bringing back the full 10 rows.
        prefs().setString("videoNextCallDt", "20000101 00:00:00");
        HomeActivity dayAfter = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(() -> count(dayAfter.trendRecycler) == 10);
    }

    @Test
    public void j4CategoryTapsOpenItsThemesSortedWithTitles() throws Exception {
        HomeActivity home = fetchedHome();
        // Row 1 of each category strip is Nature; both strips start an activity carrying the name
        // in categoryName.
        home.videoCategoryRecycler.getChildAt(1).findViewById(R.id.rLoutMain).performClick();
        assertEquals("Nature", shadowOf(home).getNextStartedActivity().getStringExtra("categoryName"));
        home.collapseCategoryRecycler.getChildAt(1).findViewById(R.id.loutMain).performClick();
        assertEquals("Nature", shadowOf(home).getNextStartedActivity().getStringExtra("categoryName"));
        home.trendRecycler.getChildAt(0).performClick(); // the "Love" section header
        Intent header = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoriesVideoActivity.class.getName(), header.getComponent().getClassName());
        assertEquals("Love", header.getStringExtra("categoryName"));

        // The intent captured from the header tap starts the category screen directly, so it
        // receives the same extras.
        CategoriesVideoActivity category = Robolectric.buildActivity(CategoriesVideoActivity.class, header).setup().get();
        settle(() -> imagesLoaded(category.rcvTrend, R.id.vidImage));
        assertEquals("Love", category.myHeaderText.getText().toString());
        // Only the four Love entries are listed, in their prefix order.
        assertEquals(4, count(category.rcvTrend));
        assertEquals(Arrays.asList("Rose", "Heart"), texts(category.rcvTrend, R.id.txtThumbTitle).subList(0, 2));
    }

    @Test
    public void j5SeeAllOpensEveryCategoryAndATapOpensOne() throws Exception {
        HomeActivity home = fetchedHome();
        home.findViewById(R.id.txtAllCategories).performClick();
        Intent all = shadowOf(home).getNextStartedActivity();
        // The all-categories intent carries the first file of each category, in catalogue order.
        assertEquals(Arrays.asList("a_Rose.jpg", "a_Forest.jpg"), all.getStringArrayListExtra("listCategoriesWithOneThumb"));

        AllChannelsActivity channels = Robolectric.buildActivity(AllChannelsActivity.class, all).setup().get();
        settle(() -> imagesLoaded(channels.recyclerView, R.id.imgAllCat));
        assertEquals(Arrays.asList("Love", "Nature"), texts(channels.recyclerView, R.id.tvVideoCat));
        channels.recyclerView.getChildAt(1).findViewById(R.id.loutAllChannelItem).performClick();
        Intent category = shadowOf(channels).getNextStartedActivity();
        assertEquals(CategoriesVideoActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Nature", category.getStringExtra("categoryName"));
    }

    @Test
    public void wrongPasswordStoresNothingAndEarlierDataStays() throws Exception {
        prefs().setString("list", "{" + LOVE + "}");
        prefs().setString("url", server.baseUrl() + "files/earlier");
        prefs().setInteger("cache", 7);
        online(true);
        // With a wrong password property the server still answers, which stamps videoNextCallDt,
        // but nothing it sends replaces the earlier list, URL or cache version.
        System.setProperty("remoteconfig.PassWord", "wrong");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        try {
            settle(() -> prefs().getString("videoNextCallDt") != null); // the server has answered
        } finally {
            // Cleared in finally so later tests fetch with the normal password even if the wait
            // fails.
            System.clearProperty("remoteconfig.PassWord");
        }
        assertEquals("{" + LOVE + "}", prefs().getString("list"));
        assertEquals(server.baseUrl() + "files/earlier", prefs().getString("url"));
        assertEquals(7, prefs().getInteger("cache"));
        // The home screen keeps showing the earlier single category: header plus four rows.
        assertEquals(5, count(home.trendRecycler));
    }

    @Test
    public void categoryWithFewerThanFourEntriesLeavesTheHomeListsEmpty() {
        // The Short category has three entries; together with Love in the stored list this leaves
        // all three home lists without an adapter.
        prefs().setString("list", "{" + LOVE + ",\"Short\":[\"a_One.jpg\",\"b_Two.jpg\",\"c_Three.jpg\"]}");
        prefs().setString("url", server.baseUrl() + "files/catalogue");
        online(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.trendRecycler.getAdapter());
        assertNull(home.videoCategoryRecycler.getAdapter());
        assertNull(home.collapseCategoryRecycler.getAdapter());
        // The activity stays open rather than finishing.
        assertFalse(home.isFinishing());
    }

    @Test
    public void offlineLaunchShowsTheCachedList() throws Exception {
        prefs().setString("list", "{" + LOVE + "}");
        prefs().setString("url", server.baseUrl() + "files/catalogue");
        online(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(() -> imagesLoaded(home.trendRecycler, R.id.vidImage));
        assertEquals(5, count(home.trendRecycler));
        assertEquals("Love", texts(home.trendRecycler, R.id.tvItem).get(0));
        assertNull(prefs().getString("videoNextCallDt")); // nothing was fetched
    }

    @Test
    public void adsEndpointDownLeavesTheStripHidden() {
        // AsyncTask work runs inline on the calling thread, so the refused connection is handled
        // before setup() returns and no settle is needed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // nothing listens on 8089: refused at once
        try {
            AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.INVISIBLE, ad.adLayout.getVisibility());
            assertNull(prefs().getString("AdJson"));
            assertNull(prefs().getString("nextCallDate"));
        } finally {
            // Restores the default executor so later tests get real background threads again.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }
}
