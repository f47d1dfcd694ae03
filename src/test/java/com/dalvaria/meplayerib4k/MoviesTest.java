/*
 * Drives the movie screens end to end under Robolectric against a stub server. The tests activate
 * a server entry on HomeActivity, click the movies tile, build whichever movie screen Home
 * started, and then check categories, the info pane, details, search, sorting, the PIN lock,
 * favourites and history. A portal entry carries a username and password, and an M3U entry carries
 * a playlist url. The helpers share the paused main looper: until moves its clock while polling,
 * started drains every intent a screen starts, and playEach repeats one play action for each
 * player setting. setUp clears the screens' static stores so each test reopens them on its own
 * files.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.Button;
import android.widget.EditText;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.model.Movie;
import app.core.model.ServerEntry;
import app.core.storage.PlaybackStore;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesMobileActivity;
import com.staff.faciltv.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
    /**
     * Parallel arrays: the setting at index i, written as "appplayer", must start the player class
     * at the same index. playEach walks both by the length of PLAYER_SETTINGS, so the two arrays
     * must keep the same length and order.
     */
    private static final String[] PLAYER_SETTINGS = {"vodijkplayer", "vodexoplayer", "vodvlcplayer"};
    private static final Class<?>[] PLAYERS = {IjkVideoPlayerActivity.class, ExoNewMoviesPlayerActivity.class,
            VlcM3uMoviesActivity.class};

    /**
     * Set fresh in each setUp. It supplies the portal url, the credentials, the M3U url and the
     * base url that the expected stream urls are built from.
     */
    private StubServer stub;

    @Before
    public void setUp() {
        stub = Stub.server();
        // Cleared so a base url left by an earlier test in the same process cannot leak in.
        // movieUrl reads it at call time, which is after openMovies has activated an entry.
        AppConfig.streamBaseUrl = "";
        // Written with commit, which writes synchronously, so the value is in place before
        // openMovies builds HomeActivity.
        prefs("home_prefs_1111").edit().putString("home_pref_1111", "good").commit();
        // A new process: the screens' stores are opened again on this test's files.
        MoviesOneActivity.favouriteStore = null;
        MoviesMobileActivity.favourites = null;
        MoviesOneSingleActivity.sharedFavourites = null;
        M3uMoviesActivity.favouritesStore = null;
        M3uMoviesMobileActivity.favouritesStore = null;
    }

    private static android.content.SharedPreferences prefs(String name) {
        // Private preferences of the Robolectric application, opened by file name; used here for
        // the home and player settings.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the main looper, its clock moving 100 ms a round, until the condition holds. */
    private static boolean until(BooleanSupplier condition) {
        // The result is whatever Stub.waitFor reports. Callers that need the condition wrap it in
        // assertTrue, while started ignores it and checks its own match afterwards. Each poll
        // first runs 100 ms of main-looper time, so delayed posts and loaded replies are handled
        // before the condition is read.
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
        // Uses the stub's own playlist url. The two-argument form lets a test point the M3U entry
        // at another server.
        return openMovies(portal, stub.m3uUrl());
    }

    private Intent openMovies(boolean portal, String m3uUrl) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ServerEntry entry = new ServerEntry();
        // Both kinds of entry take the portal url as their name. Only the branch below decides
        // whether this is a portal login or an M3U playlist.
        entry.name = stub.portalUrl();
        if (portal) {
            entry.username = stub.username();
            entry.password = stub.password();
        } else {
            entry.url = m3uUrl;
        }
        // Starts the same chain that a good activation reply would start. Its first started screen
        // must be drained below before the movies tile is clicked.
        home.activatePlaylist(entry);
        if (portal) {
            // The login's chain ends by opening live TV (AppConfig keeps an earlier test's values).
            started(home, ExoMobileChannelsActivity.class);
        } else {
            // The loaded playlist opens the M3U live screen.
            assertTrue(until(() -> shadowOf(home).getNextStartedActivity() != null));
        }
        // Which of the four movie screens Home starts depends on the kind of entry and the device
        // qualifiers of the test. For example, a portal entry with no qualifier gives
        // MoviesMobileActivity, and sw800dp with M3U gives M3uMoviesActivity. build then asserts
        // the exact class.
        home.moviesLayout.performClick();
        return started(home, MoviesOneActivity.class, MoviesMobileActivity.class, M3uMoviesActivity.class,
                M3uMoviesMobileActivity.class);
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Fails here with both class names when Home started another screen, instead of failing
        // later on a missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that the screen starts, one of the given classes. */
    private static Intent started(Activity from, Class<?>... classes) {
        // getNextStartedActivity removes each intent it returns, so every drained intent is kept
        // across polls. Without this list, an intent drained in an early poll would be lost to the
        // final match and to the error message.
        List<Intent> seen = new ArrayList<>();
        Function<List<Intent>, Intent> match = list -> {
            for (Intent s : list) {
                for (Class<?> c : classes) {
                    // Intents without a component are skipped. The first intent in start order
                    // that names any of the classes wins.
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
        // The match is applied again because until's result is ignored. When the wait ran out, the
        // list is still searched once more before the assertion.
        Intent found = match.apply(seen);
        if (found == null) {
            // Only the first class is named, but the message lists every intent seen, which shows
            // what the screen started instead.
            throw new AssertionError("not started: " + classes[0].getSimpleName() + ", seen " + seen);
        }
        return found;
    }

    /** Plays once for each VOD player setting; returns the player intents in setting order. */
    private static List<Intent> playEach(Activity screen, Runnable play) {
        List<Intent> intents = new ArrayList<>();
        for (int i = 0; i < PLAYER_SETTINGS.length; i++) {
            // The setting is committed before each play, so each player choice is in place before
            // that play starts.
            prefs("playerPreferences").edit().putString("appplayer", PLAYER_SETTINGS[i]).commit();
            play.run();
            // Consumes the next intent started for a result. Each round therefore sees only the
            // intent its own play started, and the assertion message names the setting under test.
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(PLAYER_SETTINGS[i], PLAYERS[i].getName(), started.intent.getComponent().getClassName());
            // Every player is expected to be started for a result with request code 99, whichever
            // setting chose it.
            assertEquals(99, started.requestCode);
            intents.add(started.intent);
        }
        return intents;
    }

    private static Dialog latestDialog() {
        // Robolectric's most recently created dialog. Callers must take it right after the click
        // that opens the dialog they mean.
        return ShadowDialog.getLatestDialog();
    }

    private String movieUrl(String id, String ext) {
        // For example, movieUrl("1001", "mp4") gives the base url, then "/movie/", the stub
        // username, "/", the stub password, then "/1001.mp4".
        return AppConfig.streamBaseUrl + "/movie/" + stub.username() + "/" + stub.password() + "/" + id + "." + ext;
    }

    @Test
    @Config(qualifiers = "tvdpi")
    public void tvPortalMoviesInfoDetailsResumeAndPlay() {
        Stub.television();
        MoviesOneActivity movies = build(MoviesOneActivity.class, openMovies(true));
        // All, Favourites, History, then the portal's categories; the first category is shown.
        assertEquals(6, movies.categoryList.getAdapter().getCount());
        // Index 3 is the first portal category because All, Favourites and History come first. Six
        // rows therefore means three categories.
        assertEquals("Drama", movies.categoryList.getAdapter().getItem(3));
        assertEquals(2, movies.movieGrid.getAdapter().getCount());
        // The counter reads "selected / total": the first of the two Drama titles.
        assertEquals("1 / 2", movies.countText.getText().toString());

        // A saved position of 30 min in a title of 100 min.
        new PlaybackStore(movies).add("The Quiet Lighthouse", "1800000", "6000000");
        // Into the grid: the info pane fills from get_vod_info once the selection rests.
        movies.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Waits on the director, which only the get_vod_info reply fills. The name and genre could
        // already come from the list.
        assertTrue(until(() -> "Mara Lind".equals(movies.directorText.getText().toString())));
        assertEquals("The Quiet Lighthouse", movies.movieNameText.getText().toString());
        assertEquals("Drama", movies.genreText.getText().toString());
        assertEquals(3.7f, movies.ratingBar.getRating(), 0.25f);
        // 30 = 1 800 000 / 6 000 000 × 100: the percentage from the store entry saved under the
        // title just above.
        assertEquals(30, movies.progressBar.getProgress());

        movies.movieGrid.performItemClick(null, 0, 0);
        MoviesOneSingleActivity single = build(MoviesOneSingleActivity.class, started(movies, MoviesOneSingleActivity.class));
        assertEquals("The Quiet Lighthouse", single.nameView.getText().toString());
        assertEquals("Mara Lind", single.directorView.getText().toString());
        assertEquals(3.7f, single.ratingBar.getRating(), 0.25f);
        assertEquals(30, single.progressBar.getProgress());

        // The method reference clicks the same play button once per setting. Each click must start
        // a new player intent.
        for (Intent play : playEach(single, single.playButton::performClick)) {
            assertEquals(movieUrl("1001", "mp4"), play.getStringExtra("url"));
            assertEquals("The Quiet Lighthouse", play.getStringExtra("name"));
            // The TV detail screen sends portal "m3uplay", whereas the phone detail screen sends
            // no portal extra, as the next test shows.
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
        // The count is 2 both before and after the load, so the first name is what proves Comedy
        // has replaced Drama in the list.
        assertTrue(until(() -> movies.movieGrid.getAdapter().getCount() == 2
                && movies.movieList.get(0).name.equals("Two Left Shoes")));
        assertEquals("1 / 2", movies.countText.getText().toString());

        // Position 1 of Comedy is Borrowed Bicycle, stream 1004.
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
        // Five rows: the two fixed rows plus three movie groups, so the M3U screen has no All row.
        M3uMoviesActivity movies = build(M3uMoviesActivity.class, openMovies(false));
        // Favourites, History, then the playlist's movie groups; the first group is shown.
        assertEquals(5, movies.categoryList.getAdapter().getCount());
        assertEquals(2, movies.channelGrid.getAdapter().getCount());
        // Read from the screen's static visibleItems. Only the suffix is checked because the host
        // comes from the playlist entries.
        String url = M3uMoviesActivity.visibleItems.get(1).url;
        assertTrue(url, url.endsWith("/movie/" + stub.username() + "/" + stub.password() + "/1002.mkv"));

        for (Intent play : playEach(movies, () -> movies.channelGrid.performItemClick(null, 1, 1))) {
            assertEquals(url, play.getStringExtra("url"));
            // On this M3U screen the streamId extra carries the title, not an id, and portal is
            // "abnormal".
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
            // Only the suffix is compared because the url comes from the playlist.
            assertTrue(play.getStringExtra("url").endsWith("/1005.mkv"));
            assertNull(play.getStringExtra("portal"));
        }
    }

    /** A playlist with live groups only: the phone's movie screen opens with an empty grid. */
    @Test
    public void phoneM3uWithoutMovieGroupsOpensEmpty() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below for the playlist url.
        HttpServer playlist = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One live entry in group News and no movie entry, so the playlist yields no movie groups.
        byte[] body = ("#EXTM3U\n#EXTINF:-1 group-title=\"News\",Harbour News\n" + stub.baseUrl() + "/live/"
                + stub.username() + "/" + stub.password() + "/101.ts\n").getBytes(StandardCharsets.UTF_8);
        // The "/" context answers every path, including "/get.php", with the same body and its
        // exact length.
        playlist.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        playlist.start();
        try {
            M3uMoviesMobileActivity movies = build(M3uMoviesMobileActivity.class,
                    openMovies(false, "http://127.0.0.1:" + playlist.getAddress().getPort() + "/get.php"));
            assertEquals(0, movies.channelGrid.getAdapter().getCount());
            // An empty grid must not make the screen close itself.
            assertFalse(movies.isFinishing());
        } finally {
            // In finally, so the server stops and frees its port even when an assertion fails.
            // Zero means no grace delay.
            playlist.stop(0);
        }
    }

    private static String names(List<Movie> movies) {
        StringBuilder out = new StringBuilder();
        for (Movie m : movies) {
            // The separator is added only once the output is non-empty, so an empty list gives ""
            // and one movie gives just its name.
            out.append(out.length() == 0 ? "" : ", ").append(m.name);
        }
        return out.toString();
    }

    private static void type(Dialog dialog, int field, String text, int button) {
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
    }

    private static String toast() {
        // Text of the latest toast, so each check must follow the action that shows it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    @Config(qualifiers = "sw800dp")
    public void searchRefusesEmptyTextAndMatchesAnyPartOfAName() {
        MoviesOneActivity movies = build(MoviesOneActivity.class, openMovies(true));
        movies.searchButton.performClick();
        Dialog search = latestDialog();
        // Text of spaces only is treated as empty: a toast is shown, the dialog stays open and the
        // list keeps the first category's two titles.
        type(search, R.id.search_et, "   ", R.id.search_ok_button);
        assertEquals(movies.getString(R.string.no_text_found_to_search), toast());
        assertTrue(search.isShowing());
        assertEquals("The Quiet Lighthouse, Winter Orchard", names(MoviesOneActivity.movieList));

        // Over every movie, whatever the shown category, without regard to case.
        type(search, R.id.search_et, "CYCLE", R.id.search_ok_button);
        assertFalse(search.isShowing());
        assertEquals("Borrowed Bicycle", names(MoviesOneActivity.movieList));
        // One match gives "1 / 1", so the counter follows the search result.
        assertEquals("1 / 1", movies.countText.getText().toString());
    }

    @Test
    @Config(qualifiers = "sw800dp")
    public void sortsReorderTheGridAndStayForTheNextLoad() {
        MoviesOneActivity movies = build(MoviesOneActivity.class, openMovies(true));
        // All, in the order Home sets on its first run: the latest added first.
        movies.categoryList.performItemClick(null, 0, 0);
        assertTrue(until(() -> movies.countText.getText().toString().equals("1 / 5")));
        assertEquals("Two Left Shoes, The Quiet Lighthouse, Borrowed Bicycle, Winter Orchard, Salt and Stone",
                names(MoviesOneActivity.movieList));
        // One order per sort box, as the lists read: p3 by rating (see
        // phoneRatingSortPutsATenFirst), p4 A to Z, and p5 Z to A.
        String[] expected = {
                "Salt and Stone, The Quiet Lighthouse, Borrowed Bicycle, Winter Orchard, Two Left Shoes",
                "Borrowed Bicycle, Salt and Stone, The Quiet Lighthouse, Two Left Shoes, Winter Orchard",
                "Winter Orchard, Two Left Shoes, The Quiet Lighthouse, Salt and Stone, Borrowed Bicycle"};
        int[] boxes = {R.id.p3_checkbox, R.id.p4_checkbox, R.id.p5_checkbox};
        for (int i = 0; i < boxes.length; i++) {
            movies.sortButton.performClick();
            // The sort applies on the click itself, with no wait, and each round reopens the sort
            // dialog.
            latestDialog().findViewById(boxes[i]).performClick();
            assertEquals(expected[i], names(MoviesOneActivity.movieList));
        }
        // The last choice (Z to A) is kept and sorts the next category loaded.
        movies.categoryList.performItemClick(null, 3, 3);
        assertTrue(until(() -> movies.countText.getText().toString().equals("1 / 2")));
        assertEquals("Winter Orchard, The Quiet Lighthouse", names(MoviesOneActivity.movieList));
    }

    @Test
    public void phoneRatingSortPutsATenFirst() {
        MoviesMobileActivity movies = build(MoviesMobileActivity.class, openMovies(true));
        // The test relies on Movie.byId holding the same objects the screen sorts, so the new
        // rating takes effect without a reload.
        Movie.byId.get("1002").rating = "10";
        movies.sortButton.performClick();
        latestDialog().findViewById(R.id.p3_checkbox).performClick();
        assertEquals("Winter Orchard, The Quiet Lighthouse", names(movies.movieList));
    }

    /** A title clicked in the grid: back from its detail screen, the bar shows that title's progress. */
    @Test
    @Config(qualifiers = "sw800dp")
    public void backFromDetailsShowsTheClickedTitlesProgress() {
        MoviesOneActivity movies = build(MoviesOneActivity.class, openMovies(true));
        // Waits for the first title's info to show, so the pane has settled before the second
        // title is clicked.
        assertTrue(until(() -> "The Quiet Lighthouse".equals(movies.movieNameText.getText().toString())));
        // 30 min saved of 100 min, for the grid's second title.
        new PlaybackStore(movies).add("Winter Orchard", "1800000", "6000000");
        movies.movieGrid.performItemClick(null, 1, 1);
        Intent details = started(movies, MoviesOneSingleActivity.class);
        assertEquals("Winter Orchard", details.getStringExtra("name"));
        // Delivers a cancelled result to the movies screen. The progress bar must still update
        // from the store for the clicked title.
        shadowOf(movies).receiveResult(details, Activity.RESULT_CANCELED, null);
        // 30 = 1 800 000 / 6 000 000 × 100 for Winter Orchard, the title clicked, not the first
        // one shown.
        assertEquals(30, movies.progressBar.getProgress());
        assertEquals(View.VISIBLE, movies.progressLayout.getVisibility());
    }

    /** Opens the adult row: empty and wrong PINs are refused, the right one shows its items. */
    private static void unlock(Activity screen, android.widget.AdapterView<?> rows, int row,
                               android.widget.AdapterView<?> grid, android.widget.TextView count) {
        rows.performItemClick(null, row, row);
        Dialog lock = latestDialog();
        assertTrue(lock.isShowing());
        type(lock, R.id.lock_et, "", R.id.lock_ok_button);
        assertTrue(toast(), toast().toLowerCase().contains("cannot be empty"));
        // "1234" is used as a wrong PIN. After a refusal the lock stays open and the row's items
        // stay hidden.
        type(lock, R.id.lock_et, "1234", R.id.lock_ok_button);
        assertTrue(toast(), toast().equalsIgnoreCase("incorrect pin"));
        assertTrue(lock.isShowing());
        assertEquals(0, grid.getAdapter().getCount());
        // AppConfig.parentPin is the accepted PIN. Accepting it closes the lock and fills the grid
        // with the row's single movie.
        type(lock, R.id.lock_et, AppConfig.parentPin, R.id.lock_ok_button);
        assertFalse(lock.isShowing());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("1 / 1", count.getText().toString());
    }

    @Test
    public void adultCategoriesAskForThePin() {
        Context app = RuntimeEnvironment.getApplication();
        MoviesMobileActivity phone = build(MoviesMobileActivity.class, openMovies(true));
        // The phone screen was built before this rename yet still asks for the PIN, so the adult
        // check runs when a row is clicked. The box screen built next reads the same shared
        // ChannelRepository lists that openMovies filled.
        ChannelRepository.movieCategories.get(2).categoryName = "Adult Documentary";
        MoviesOneActivity box = build(MoviesOneActivity.class, new Intent(app, MoviesOneActivity.class));
        // Row 5 is the renamed third portal category after the three fixed rows.
        unlock(box, box.categoryList, 5, box.movieGrid, box.countText);
        unlock(phone, phone.categoryList, 5, phone.movieGrid, phone.countText);

        M3uMoviesMobileActivity m3uPhone = build(M3uMoviesMobileActivity.class, openMovies(false));
        // Renames the third M3U group. With two fixed rows it sits at row 4 on both M3U screens.
        ChannelRepository.m3uMovieGroups.get(2).name = "Adults";
        M3uMoviesActivity m3uBox = build(M3uMoviesActivity.class, new Intent(app, M3uMoviesActivity.class));
        unlock(m3uBox, m3uBox.categoryList, 4, m3uBox.channelGrid, m3uBox.countText);
        unlock(m3uPhone, m3uPhone.categoryList, 4, m3uPhone.channelGrid, m3uPhone.channelsCountText);
    }

    @Test
    @Config(qualifiers = "sw800dp")
    public void favouritesAndHistoryAreKept() {
        MoviesOneActivity movies = build(MoviesOneActivity.class, openMovies(true));
        // Long press, Add: the movie is marked and listed under Favourites.
        movies.movieGrid.getOnItemLongClickListener().onItemLongClick(movies.movieGrid, null, 1, 1);
        Dialog fav = latestDialog();
        assertEquals(movies.getString(R.string.add), ((Button) fav.findViewById(R.id.dialog_okay)).getText().toString());
        fav.findViewById(R.id.dialog_okay).performClick();
        assertTrue(ChannelRepository.favouriteIds.contains("1002"));

        // Two plays from the detail screen go into History, the latest first.
        for (int position : new int[] {1, 0}) {
            movies.movieGrid.performItemClick(null, position, position);
            MoviesOneSingleActivity single = build(MoviesOneSingleActivity.class, started(movies, MoviesOneSingleActivity.class));
            single.playButton.performClick();
            // Each detail screen is finished before the next click, so started finds the new
            // intent.
            single.finish();
        }

        // A new process: the screen opens its stores again.
        movies.finish();
        // Nulled after finishing, so the next screen reopens its favourites from the stored files
        // as a new process would.
        MoviesOneActivity.favouriteStore = null;
        MoviesOneActivity again = build(MoviesOneActivity.class, new Intent(movies, MoviesOneActivity.class));
        // Row 1 is Favourites and row 2 is History.
        again.categoryList.performItemClick(null, 1, 1);
        assertEquals("Winter Orchard", names(MoviesOneActivity.movieList));
        again.categoryList.performItemClick(null, 2, 2);
        assertEquals("The Quiet Lighthouse, Winter Orchard", names(MoviesOneActivity.movieList));

        // Long press in History deletes the entry; in Favourites it removes the favourite.
        again.movieGrid.getOnItemLongClickListener().onItemLongClick(again.movieGrid, null, 0, 0);
        // In History, "yes" deletes the first entry, The Quiet Lighthouse, and leaves Winter
        // Orchard.
        latestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals("Winter Orchard", names(MoviesOneActivity.movieList));
        again.categoryList.performItemClick(null, 1, 1);
        again.movieGrid.getOnItemLongClickListener().onItemLongClick(again.movieGrid, null, 0, 0);
        // In Favourites the okay button removes the favourite, leaving an empty list whose counter
        // reads "1 / 0".
        latestDialog().findViewById(R.id.dialog_okay).performClick();
        assertEquals(0, MoviesOneActivity.movieList.size());
        assertEquals("1 / 0", again.countText.getText().toString());
        assertFalse(ChannelRepository.favouriteIds.contains("1002"));
    }
}
