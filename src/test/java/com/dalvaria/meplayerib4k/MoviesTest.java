package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.model.Movie;
import app.core.model.ServerEntry;
import app.core.storage.PlaybackStore;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesMobileActivity;
import com.staff.faciltv.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import org.junit.Before;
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

/** Movies (J13-J15): portal and M3U movie screens from the home screen's movies tile, then play. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
    private static final String[] PLAYER_SETTINGS = {"vodijkplayer", "vodexoplayer", "vodvlcplayer"};
    private static final Class<?>[] PLAYERS = {IjkVideoPlayerActivity.class, ExoNewMoviesPlayerActivity.class,
            VlcM3uMoviesActivity.class};

    private StubServer stub;
    private HomeActivity home;

    @Before
    public void setUp() {
        stub = Stub.server();
        AppConfig.liveCategoryFilter = "";
        prefs("home_prefs_1111").edit().putString("home_pref_1111", "good").commit();
        // A new process: the screens' stores are opened again on this test's files.
        MoviesOneActivity.favouriteStore = null;
        MoviesMobileActivity.favourites = null;
        MoviesOneSingleActivity.sharedFavourites = null;
        M3uMoviesActivity.favouritesStore = null;
        M3uMoviesMobileActivity.favouritesStore = null;
    }

    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void tv() {
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** Runs the main looper, its clock moving 100 ms a round, until the condition holds. */
    private static boolean until(BooleanSupplier condition) {
        return Stub.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Home behind the licence check: the entry activated as a good activation reply would, then
     * the movies tile. Returns the movie screen Home starts.
     */
    private Intent openMovies(boolean portal) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ServerEntry entry = new ServerEntry();
        entry.name = stub.portalUrl();
        if (portal) {
            entry.username = stub.username();
            entry.password = stub.password();
        } else {
            entry.url = stub.m3uUrl();
        }
        home.activatePlaylist(entry);
        if (portal) {
            assertTrue(until(() -> !AppConfig.liveCategoryFilter.isEmpty()));
        } else {
            // The loaded playlist opens the M3U live screen.
            assertTrue(until(() -> shadowOf(home).getNextStartedActivity() != null));
        }
        home.moviesLayout.performClick();
        return started(home, MoviesOneActivity.class, MoviesMobileActivity.class, M3uMoviesActivity.class,
                M3uMoviesMobileActivity.class);
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that the screen starts, one of the given classes. */
    private static Intent started(Activity from, Class<?>... classes) {
        List<Intent> seen = new ArrayList<>();
        Function<List<Intent>, Intent> match = list -> {
            for (Intent s : list) {
                for (Class<?> c : classes) {
                    if (s.getComponent() != null && s.getComponent().getClassName().equals(c.getName())) {
                        return s;
                    }
                }
            }
            return null;
        };
        until(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                seen.add(i);
            }
            return match.apply(seen) != null;
        });
        Intent found = match.apply(seen);
        if (found == null) {
            throw new AssertionError("not started: " + classes[0].getSimpleName() + ", seen " + seen);
        }
        return found;
    }

    /** Plays once for each VOD player setting; returns the player intents in setting order. */
    private static List<Intent> playEach(Activity screen, Runnable play) {
        List<Intent> intents = new ArrayList<>();
        for (int i = 0; i < PLAYER_SETTINGS.length; i++) {
            prefs("playerPreferences").edit().putString("appplayer", PLAYER_SETTINGS[i]).commit();
            play.run();
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(PLAYER_SETTINGS[i], PLAYERS[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(99, started.requestCode);
            intents.add(started.intent);
        }
        return intents;
    }

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private String movieUrl(String id, String ext) {
        return AppConfig.liveCategoryFilter + "/movie/" + stub.username() + "/" + stub.password() + "/" + id + "." + ext;
    }

    @Test
    @Config(qualifiers = "tvdpi")
    public void tvPortalMoviesInfoDetailsResumeAndPlay() {
        tv();
        MoviesOneActivity movies = build(MoviesOneActivity.class, openMovies(true));
        // All, Favourites, History, then the portal's categories; the first category is shown.
        assertEquals(6, movies.categoryList.getAdapter().getCount());
        assertEquals("Drama", movies.categoryList.getAdapter().getItem(3));
        assertEquals(2, movies.movieGrid.getAdapter().getCount());
        assertEquals("1 / 2", movies.countText.getText().toString());

        // A saved position of 30 min in a title of 100 min.
        new PlaybackStore(movies).add("The Quiet Lighthouse", "1800000", "6000000");
        // Into the grid: the info pane fills from get_vod_info once the selection rests.
        System.out.println("DBG focus " + movies.categoryList.hasFocus() + " " + movies.getCurrentFocus() + " tv " + HomeActivity.isAndroidTv((UiModeManager) movies.getSystemService(Context.UI_MODE_SERVICE), movies.displayMetrics.densityDpi));
        movies.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        System.out.println("DBG after " + movies.movieGrid.hasFocus() + " " + movies.sampleSelectionImage.getVisibility());
        until(() -> false);
        System.out.println("DBG later " + movies.movieGrid.getSelectedItemPosition() + " " + movies.sampleSelectionImage.getVisibility()+ " " + movies.movieNameText.getText());
        assertTrue(until(() -> "Mara Lind".equals(movies.directorText.getText().toString())));
        assertEquals("The Quiet Lighthouse", movies.movieNameText.getText().toString());
        assertEquals("Drama", movies.genreText.getText().toString());
        assertEquals(3.7f, movies.ratingBar.getRating(), 0.01f);
        assertEquals(30, movies.progressBar.getProgress());

        movies.movieGrid.performItemClick(null, 0, 0);
        MoviesOneSingleActivity single = build(MoviesOneSingleActivity.class, started(movies, MoviesOneSingleActivity.class));
        assertEquals("The Quiet Lighthouse", single.nameView.getText().toString());
        assertEquals("Mara Lind", single.directorView.getText().toString());
        assertEquals(3.7f, single.ratingBar.getRating(), 0.01f);
        assertEquals(30, single.progressBar.getProgress());

        for (Intent play : playEach(single, single.playButton::performClick)) {
            assertEquals(movieUrl("1001", "mp4"), play.getStringExtra("url"));
            assertEquals("The Quiet Lighthouse", play.getStringExtra("name"));
            assertEquals("m3uplay", play.getStringExtra("portal"));
            assertEquals("1001", play.getStringExtra("streamId"));
        }
    }

    @Test
    public void phonePortalMoviesDetailsAndPlay() {
        MoviesMobileActivity movies = build(MoviesMobileActivity.class, openMovies(true));
        assertEquals(2, movies.movieGrid.getAdapter().getCount());
        // Comedy: its two movies, and the counter follows the load.
        movies.categoryList.performItemClick(null, 4, 4);
        assertTrue(until(() -> movies.movieGrid.getAdapter().getCount() == 2
                && movies.movieList.get(0).name.equals("Two Left Shoes")));
        assertEquals("1 / 2", movies.countText.getText().toString());

        movies.movieGrid.performItemClick(null, 1, 1);
        MoviesM3uDetailActivity detail = build(MoviesM3uDetailActivity.class, started(movies, MoviesM3uDetailActivity.class));
        assertEquals("Borrowed Bicycle", detail.nameView.getText().toString());
        assertEquals("7.0", detail.ratingView.getText().toString());
        assertEquals("Comedy", detail.genreView.getText().toString());

        for (Intent play : playEach(detail, detail.playButton::performClick)) {
            assertEquals(movieUrl("1004", "mp4"), play.getStringExtra("url"));
            assertEquals("Borrowed Bicycle", play.getStringExtra("name"));
            assertNull(play.getStringExtra("portal"));
        }
    }

    @Test
    @Config(qualifiers = "sw800dp")
    public void tabletM3uMoviesPlay() {
        M3uMoviesActivity movies = build(M3uMoviesActivity.class, openMovies(false));
        // Favourites, History, then the playlist's movie groups; the first group is shown.
        assertEquals(5, movies.categoryList.getAdapter().getCount());
        assertEquals(2, movies.channelGrid.getAdapter().getCount());
        String url = M3uMoviesActivity.visibleItems.get(1).url;
        assertTrue(url, url.endsWith("/movie/" + stub.username() + "/" + stub.password() + "/1002.mkv"));

        for (Intent play : playEach(movies, () -> movies.channelGrid.performItemClick(null, 1, 1))) {
            assertEquals(url, play.getStringExtra("url"));
            assertEquals("Winter Orchard", play.getStringExtra("streamId"));
            assertEquals("abnormal", play.getStringExtra("portal"));
        }
    }

    @Test
    public void phoneM3uMoviesPlay() {
        M3uMoviesMobileActivity movies = build(M3uMoviesMobileActivity.class, openMovies(false));
        // Documentary: one entry, and the counter follows the load.
        movies.categoryList.performItemClick(null, 4, 4);
        assertTrue(until(() -> movies.channelGrid.getAdapter().getCount() == 1));
        assertEquals("1 / 1", movies.channelsCountText.getText().toString());

        for (Intent play : playEach(movies, () -> movies.channelGrid.performItemClick(null, 0, 0))) {
            assertEquals("Salt and Stone", play.getStringExtra("name"));
            assertTrue(play.getStringExtra("url").endsWith("/1005.mkv"));
            assertNull(play.getStringExtra("portal"));
        }
    }
}
