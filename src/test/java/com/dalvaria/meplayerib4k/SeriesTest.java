package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.SeriesInfoCallback;
import app.core.model.SeriesItem;
import app.core.model.ServerEntry;
import app.core.storage.PlaybackStore;

import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesMobileActivity;
import com.staff.faciltv.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.Stub;

/**
 * Series (J17-J19): from the home screen's series tile, behind the licence check, on the stub
 * server's portal account (Crime: Harbour Detectives 501 and Cold Files 502; Family: The Garden
 * Year 601) and its M3U playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    static StubServer server;

    @BeforeClass
    public static void startStub() {
        server = Stub.server();
    }

    @Before
    public void freshStores() {
        // The screens keep their favourites store in a static field; each test has a new app.
        TvSeriesOneActivity.favouritesManager = null;
        TvSeriesMobileActivity.favouritesStore = null;
    }

    /** The series screen the tile opens, after activatePlaylist with the entry a good activation reply gives. */
    static Intent seriesTile(boolean portal, Class<?> screen) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("home_prefs_1111", 0).edit().putString("home_pref_1111", "good").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ServerEntry entry = new ServerEntry();
        entry.name = server.portalUrl();
        entry.url = server.m3uUrl();
        if (portal) {
            entry.username = server.username();
            entry.password = server.password();
        }
        home.activatePlaylist(entry);
        // Login (or the playlist load) ends by opening live TV; then the series tile.
        assertNotNull(started(home, null));
        home.findViewById(R.id.series_layout).performClick();
        return started(home, screen);
    }

    /** Waits for an activity of the class (any when null) to be started from the given one. */
    static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        Stub.waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (cls == null || i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull(intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets the screens' delayed work (the 500 ms debounces) run. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> names(List<SeriesItem> items) {
        List<String> names = new ArrayList<>();
        for (SeriesItem s : items) {
            names.add(s.name);
        }
        return names;
    }

    static void longPress(AdapterView<?> grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    static void dialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /** The detail screen opened by a poster click, with its get_series_info seasons loaded. */
    static TvSeriesMobileDetailActivity detail(Activity from, AdapterView<?> grid, int position) {
        shadowOf(grid).performItemClick(position);
        ShadowActivity.IntentForResult opened = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(7274, opened.requestCode);
        TvSeriesMobileDetailActivity d = open(TvSeriesMobileDetailActivity.class, opened.intent);
        assertTrue(Stub.waitFor(() -> !d.seasonNumbers.isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    // ---- the jobs ----

    /** J17 on TV: categories, list, info pane, detail, seasons, episode played in the default (Exo) player. */
    @Test
    @Config(qualifiers = "tvdpi")
    public void j17PortalSeriesOnTv() {
        Stub.television();
        TvSeriesOneActivity one = open(TvSeriesOneActivity.class, seriesTile(true, TvSeriesOneActivity.class));
        assertEquals("[All, Favourites, History, Crime, Family]", ChannelRepository.getSeriesCategoryNames().toString());
        assertEquals("[Harbour Detectives, Cold Files]", names(one.seriesItems).toString());
        idle();
        assertTrue(Stub.waitFor(() -> text(one, R.id.movie_name_is).equals("Harbour Detectives")));
        assertEquals("1 / 2", text(one, R.id.channels_count));
        assertEquals("Crime", text(one, R.id.genre));
        assertEquals(4.0f, one.ratingBar.getRating(), 0.01f); // 8.1 / 2 on a bar of half steps

        TvSeriesMobileDetailActivity d = detail(one, one.seriesGrid, 0);
        assertEquals("501", d.seriesId);
        assertEquals("[1, 2]", d.seasonNumbers.toString());
        assertEquals(3, d.episodeList.size());
        shadowOf(d.seasonListView).performItemClick(1);
        assertEquals(2, d.selectedSeason);
        assertEquals(2, d.tvEpisodeAdapter.getCount());
        shadowOf(d.episodeListView).performItemClick(0);
        Intent play = shadowOf(d).getNextStartedActivity();
        assertEquals(ExoNewMoviesPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/series/demo/demo2024/5021.mkv", play.getStringExtra("url"));
        assertEquals("series", play.getStringExtra("vodOrSeries"));
        assertEquals(2, play.getIntExtra("seasonNo", 0));
    }

    /** J18 on a phone: list with its counter, all series, info, detail, season pick, Ijk player. */
    @Test
    public void j18PortalSeriesOnPhone() {
        TvSeriesMobileActivity m = open(TvSeriesMobileActivity.class, seriesTile(true, TvSeriesMobileActivity.class));
        assertTrue(Stub.waitFor(() -> text(m, R.id.movie_name_is).equals("Harbour Detectives")));
        assertEquals("1 / 2", text(m, R.id.channels_count));
        shadowOf(m.categoryList).performItemClick(0);
        assertTrue(Stub.waitFor(() -> text(m, R.id.channels_count).equals("1 / 3")));

        TvSeriesMobileDetailActivity d = detail(m, m.vodGrid, 0);
        assertEquals("The Garden Year", d.seriesName);
        shadowOf(d.seasonListView).performItemClick(0);
        assertEquals(1, d.selectedSeason);
        assertEquals(3, d.episodeAdapter.getCount());
        d.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodijkplayer").commit();
        shadowOf(d.episodeListView).performItemClick(2);
        Intent play = shadowOf(d).getNextStartedActivity();
        assertEquals(IjkVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/series/demo/demo2024/6013.mp4", play.getStringExtra("url"));
    }

    /** J19 on a tablet: M3U series groups and episodes, played in the VLC player. */
    @Test
    @Config(qualifiers = "sw800dp")
    public void j19M3uSeriesOnTablet() {
        M3uTvSeriesActivity m = open(M3uTvSeriesActivity.class, seriesTile(false, M3uTvSeriesActivity.class));
        assertEquals("[Favourites, History, Crime, Family]", ChannelRepository.getSeriesGroupNames().toString());
        assertEquals(7, M3uTvSeriesActivity.displayList.size());
        m.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodvlcplayer").commit();
        shadowOf(m.channelGrid).performItemClick(1);
        Intent play = shadowOf(m).getNextStartedActivity();
        assertEquals(VlcM3uMoviesActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Harbour Detectives - S01E02", play.getStringExtra("name"));
        assertEquals(server.baseUrl() + "/series/demo/demo2024/5012.mkv", play.getStringExtra("url"));
        assertEquals("abnormal_series", play.getStringExtra("portal"));
    }

    /** J19 on a phone: the counter after the first load and after a group load, then the Exo player. */
    @Test
    public void j19M3uSeriesOnPhone() {
        M3uTvSeriesMobileActivity m = open(M3uTvSeriesMobileActivity.class, seriesTile(false, M3uTvSeriesMobileActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 / 7", text(m, R.id.channels_count));
        shadowOf(m.categoryList).performItemClick(3);
        assertTrue(Stub.waitFor(() -> text(m, R.id.channels_count).equals("1 / 3")));
        shadowOf(m.vodGrid).performItemClick(0);
        Intent play = shadowOf(m).getNextStartedActivity();
        assertEquals(ExoNewMoviesPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("The Garden Year - S01E01", play.getStringExtra("name"));
        assertTrue(play.getBooleanExtra("isM3uSeries", false));
        assertEquals("series", play.getStringExtra("vodOrSeries"));
    }

    // ---- rules and error paths ----

    /** Favourite toggle by long press; the favourites row lists this portal's favourites only; removal there. */
    @Test
    @Config(qualifiers = "sw800dp")
    public void favouritesToggleAndRow() {
        TvSeriesOneActivity one = open(TvSeriesOneActivity.class, seriesTile(true, TvSeriesOneActivity.class));
        longPress(one.seriesGrid, 1);
        assertFalse(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fav_text)).getText().toString().isEmpty());
        dialogButton(R.id.dialog_okay);
        assertEquals("[502]", ChannelRepository.favouriteSeriesIds.toString());
        assertTrue(TvSeriesOneActivity.favouritesManager.getAll().contains(AppConfig.activePortalUrl + "502"));
        TvSeriesOneActivity.favouritesManager.add("http://another.portal:8080" + "601");

        // A remote's Up three times: the first selects the list's row 3, then History, then Favourites;
        // the load follows the 500 ms debounce.
        for (int i = 0; i < 3; i++) {
            one.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            one.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
        assertEquals("[Cold Files]", names(one.seriesItems).toString());
        assertEquals("Group  |  Favourite", text(one, R.id.channels_category));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, one.seriesGrid.getChildAt(0).findViewById(R.id.poster_fav).getVisibility());

        longPress(one.seriesGrid, 0);
        dialogButton(R.id.dialog_okay);
        assertTrue(one.seriesItems.isEmpty());
        assertEquals("1 / 0", text(one, R.id.channels_count));
        assertFalse(TvSeriesOneActivity.favouritesManager.getAll().contains(AppConfig.activePortalUrl + "502"));
    }

    /** An episode played on the detail screen puts the series in history and in the last-episode row, with its progress. */
    @Test
    @Config(qualifiers = "tvdpi")
    public void historyAndLastEpisodeAfterPlay() {
        Stub.television();
        TvSeriesOneActivity one = open(TvSeriesOneActivity.class, seriesTile(true, TvSeriesOneActivity.class));
        idle();
        assertTrue(Stub.waitFor(() -> one.currentSeriesId.equals("Harbour Detectives")));
        assertEquals(View.GONE, one.lastEpisodeLayout.getVisibility());
        TvSeriesMobileDetailActivity d = detail(one, one.seriesGrid, 0);
        shadowOf(d.seasonListView).performItemClick(1);
        shadowOf(d.episodeListView).performItemClick(1);
        Intent play = shadowOf(d).getNextStartedActivity();
        // The player keeps the resume point under its "name" extra.
        new PlaybackStore(d).add(play.getStringExtra("name"), "645000", "2580000");

        shadowOf(one).receiveResult(new Intent(one, TvSeriesMobileDetailActivity.class), Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, one.lastEpisodeLayout.getVisibility());
        assertEquals("S02E02", text(one, R.id.season_episode_info_tv));
        assertEquals(25, one.seriesProgressBar.getProgress());

        shadowOf(one.categoryList).performItemClick(2);
        assertEquals("[Harbour Detectives]", names(one.seriesItems).toString());
        longPress(one.seriesGrid, 0);
        dialogButton(R.id.dialog_yes);
        assertTrue(one.seriesItems.isEmpty());
        assertTrue(one.historyStore.getAll().isEmpty());
    }

    /** The five sorts over all series, and search across all categories (an empty one changes nothing). */
    @Test
    @Config(qualifiers = "sw800dp")
    public void sortsAndSearch() {
        TvSeriesOneActivity one = open(TvSeriesOneActivity.class, seriesTile(true, TvSeriesOneActivity.class));
        shadowOf(one.categoryList).performItemClick(0);
        assertTrue(Stub.waitFor(() -> text(one, R.id.channels_count).equals("1 / 3")));
        // The home screen's first run stored "latest" as the series sort.
        assertEquals("[The Garden Year, Harbour Detectives, Cold Files]", names(one.seriesItems).toString());
        String[] expected = {
                "[Cold Files, Harbour Detectives, The Garden Year]", // p4 A-Z
                "[Harbour Detectives, The Garden Year, Cold Files]", // p3 rating
                "[The Garden Year, Harbour Detectives, Cold Files]"}; // p5 Z-A
        int[] boxes = {R.id.p4_checkbox, R.id.p3_checkbox, R.id.p5_checkbox};
        for (int i = 0; i < boxes.length; i++) {
            one.sortButton.performClick();
            dialogButton(boxes[i]);
            assertEquals(expected[i], names(one.seriesItems).toString());
        }

        one.searchButton.performClick();
        dialogButton(R.id.search_ok_button);
        assertEquals(one.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        assertEquals(3, one.seriesItems.size());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_et)).setText("gARDEN");
        dialogButton(R.id.search_ok_button);
        assertEquals("[The Garden Year]", names(one.seriesItems).toString());
        assertEquals("1 / 1", text(one, R.id.channels_count));
    }

    /** On a phone the rating sort orders by value, highest first: a 10 comes before 8.1. */
    @Test
    public void phoneRatingSortByValue() {
        TvSeriesMobileActivity m = open(TvSeriesMobileActivity.class, seriesTile(true, TvSeriesMobileActivity.class));
        SeriesItem.byId.get("502").rating = "10";
        m.getSharedPreferences("stb_series_sort_Pref", 0).edit()
                .putString("stb_series_sort_Pref_name", "stb_series_sort_rating").commit();
        shadowOf(m.categoryList).performItemClick(0);
        assertTrue(Stub.waitFor(() -> text(m, R.id.channels_count).equals("1 / 3")));
        assertEquals("[Cold Files, Harbour Detectives, The Garden Year]", names(m.items).toString());
    }

    /** Info replies without fields show n/a and no stars; a refused series-info request leaves the detail screen empty. */
    @Test
    @Config(qualifiers = "sw800dp")
    public void infoErrorPaths() {
        TvSeriesOneActivity one = open(TvSeriesOneActivity.class, seriesTile(true, TvSeriesOneActivity.class));
        new SeriesInfoCallback(one).onResponse("{\"info\":{}}");
        assertEquals("n/a", text(one, R.id.movie_name_is));
        assertEquals("n/a", text(one, R.id.genre));
        assertEquals(0f, one.ratingBar.getRating(), 0f);
        assertEquals(View.GONE, one.lastEpisodeLayout.getVisibility());

        AppConfig.portalPassword = "wrong";
        shadowOf(one.seriesGrid).performItemClick(0);
        TvSeriesMobileDetailActivity d = open(TvSeriesMobileDetailActivity.class, shadowOf(one).getNextStartedActivity());
        long end = System.currentTimeMillis() + 2000;
        Stub.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(d.seasonNumbers.isEmpty());
        assertTrue(d.episodeList.isEmpty());
        assertEquals("Harbour Detectives", text(d, R.id.series_detail_name));
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
