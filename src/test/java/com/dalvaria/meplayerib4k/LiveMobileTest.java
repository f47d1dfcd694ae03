/*
 * Drives the phone and TV live-TV screens end to end under Robolectric against the stub server.
 * Each test goes through HomeActivity: activate builds it and calls activatePlaylist with a portal
 * or M3U entry. It then collects the Intents that home starts and builds the live screen from the
 * matching Intent, so the screen receives the same extras the app would pass. The tests read list
 * rows, the "n. name" playing label and the player state, and drive clicks, dialogs and keys,
 * idling the main looper after each so posted work has run. The home field is shared, so activate
 * must run before tile or started.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.model.Channel;
import app.core.model.Channel2;
import app.core.model.ChannelGroup;
import app.core.model.ServerEntry;
import app.core.storage.FavouritesStore;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicIjkMobileActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicVlcMobileActivity;
import com.staff.faciltv.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import player.shared.common.storage.HiddenCategoryStore;
import stubserver.StubServer;
import testsupport.HttpCalls;
import testsupport.Stub;

/** Live TV on phones: the portal screen (also reached on TV) and the three M3U screens. */
@RunWith(RobolectricTestRunner.class)
public class LiveMobileTest {
    /**
     * Parallel arrays: the player setting at index i is expected to open the screen at index i, so
     * both must keep the same order and length.
     */
    private static final String[] PLAYERS = {"liveexoplayer1", "liveandroidplayer1", "livevlcplayer1"};
    private static final Class<?>[] M3U_SCREENS = {M3uClassicExoMobileActivity.class,
            M3uClassicIjkMobileActivity.class, M3uClassicVlcMobileActivity.class};

    private StubServer stub;
    /**
     * Set only by activate and then read by tile and started; before activate it is null.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        stub = Stub.server();
        // AppConfig fields are static and outlive a test, so this one is reset here before each
        // test.
        AppConfig.streamBaseUrl = "";
        // A new process starts without the screens' static stores; the saved lists stay in the database.
        ExoMobileChannelsActivity.favouritesStore = null;
        M3uClassicExoMobileActivity.favouritesStore = null;
        M3uClassicIjkMobileActivity.favouritesStore = null;
        M3uClassicVlcMobileActivity.favouritesStore = null;
        // Stores the licence value that HomeActivity checks; commit writes it before activate
        // builds the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("home_prefs_1111", Context.MODE_PRIVATE).edit()
                .putString("home_pref_1111", "good").commit();
    }

    /**
     * Home behind the licence check, the entry activated as a good activation reply would; the
     * login (or the loaded playlist) then opens live TV by itself, and that screen is started
     * with the opener's Intent.
     */
    private <T extends Activity> T activate(boolean m3u, Class<T> screen) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ServerEntry entry = new ServerEntry();
        entry.name = stub.portalUrl();
        // An M3U entry carries only the playlist URL and a portal entry only the credentials; the
        // name is the portal URL in both cases.
        if (m3u) {
            entry.url = stub.m3uUrl();
        } else {
            entry.username = stub.username();
            entry.password = stub.password();
        }
        home.activatePlaylist(entry);
        // activatePlaylist ends with home starting live TV, so the screen is built from that
        // started Intent.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The tv tile, then the screen it opens. */
    private <T extends Activity> T tile(Class<T> screen) {
        // After the click, started drains home's started Intents to find the one this tile opened.
        home.tvLayout.performClick();
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    private ExoMobileChannelsActivity portalLive() {
        ExoMobileChannelsActivity live = activate(false, ExoMobileChannelsActivity.class);
        // The player field stays null until the screen creates it, so the null check must come
        // before getPlaybackState.
        assertTrue(Stub.waitFor(() -> live.player != null && live.player.getPlaybackState() == 3));
        return live;
    }

    private Intent started(Class<?> screen) {
        List<Intent> seen = new ArrayList<>();
        // The waitFor result is ignored on purpose: on a timeout, the orElseThrow below fails with
        // a list of every Intent seen.
        Stub.waitFor(() -> {
            // getNextStartedActivity consumes each Intent, so all of them are kept in seen for the
            // later filter and the failure message.
            for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                seen.add(i);
            }
            return seen.stream().anyMatch(i -> i.getComponent().getClassName().equals(screen.getName()));
        });
        // If the screen was started more than once, the first Intent for it is used.
        return seen.stream().filter(i -> i.getComponent().getClassName().equals(screen.getName())).findFirst()
                .orElseThrow(() -> new AssertionError("not started: " + screen.getSimpleName() + ", seen " + seen));
    }

    private static List<String> names(Vector<Channel> channels) {
        return channels.stream().map(c -> c.name).collect(Collectors.toList());
    }

    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.chan_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Portal screens hold Channel rows and M3U screens hold Channel2 rows; a null row is
            // kept as null, and any other type fails the cast.
            names.add(row == null ? null : row instanceof Channel ? ((Channel) row).name : ((Channel2) row).name);
        }
        return names;
    }

    private static void click(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // No row view is passed, and the position also serves as the id; idle then runs the work
        // the click posted.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String playing(Activity screen) {
        return ((TextView) screen.findViewById(R.id.channel_full_name)).getText().toString();
    }

    /** Presses the latest dialog's button, after typing text into its field if one is given. */
    private static void dialogButton(int buttonId, int fieldId, String text) {
        // When text is null, fieldId is never read, so callers pass 0 for it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(fieldId)).setText(text);
        }
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** J9 on a phone: rows, the first category playing, and its short EPG with the current programme. */
    @Test
    public void phonePortalLive() {
        ExoMobileChannelsActivity live = portalLive();
        // The six categories of the stub portal account; the adult group is at position 5 and
        // sports at position 3.
        assertEquals(6, live.categoryList.getAdapter().getCount());
        assertEquals(List.of("Harbour News", "Valley Today"), rows(live));
        assertEquals("1. Harbour News", playing(live));
        // The EPG is asked for once switching has been idle for 700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The EPG reply arrives over HTTP, so the test waits for it instead of asserting straight
        // away.
        assertTrue(Stub.waitFor(() -> live.currentProgramText.getText().length() > 0));
        // The time line has the form HH:MM - HH:MM, for example 20:00 - 21:30.
        assertTrue(live.currentProgramTimeText.getText().toString().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        assertTrue(live.nextProgramText.getText().length() > 0);
        assertEquals(2, live.shortEpgList.getAdapter().getCount());
        // The text on screen must match the programme stored on the current channel.
        assertEquals(live.currentProgramText.getText().toString(), live.currentChannel.currentProgram);

        click(live, R.id.cat_list, 3);
        assertEquals(List.of("Stadium One", "Court Side"), rows(live));
        click(live, R.id.chan_list, 1);
        // The number is not the row position: row 1 of this category shows 4.
        assertEquals("4. Court Side", playing(live));
        assertTrue(Stub.waitFor(() -> live.player.getPlaybackState() == 3));
        // The tile opens the screen again on the categories already loaded.
        assertEquals(6, tile(ExoMobileChannelsActivity.class).categoryList.getAdapter().getCount());
    }

    /**
     * J9 on TV through the modern chain (categories and streams saved by the background tasks),
     * chosen after the first run with "load all in one": a hidden category stays off, and the next
     * activation opens the stored lists with no fetch beyond the login.
     */
    @Test
    @Config(qualifiers = "television-tvdpi")
    public void tvPortalLiveModernChain() {
        Stub.television();
        // Home is set up once before the preferences below are written, so these values are laid
        // over whatever its first run stored.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE).edit().putString("ltt_key", "ltt_set_modern").commit();
        app.getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE).edit()
                .putString("contenttype", "loadallinone").commit();
        // The hidden key is the portal URL followed by the category name; hiding Sports drops the
        // count from 6 to 5.
        new HiddenCategoryStore(app).hide(stub.portalUrl() + "Sports", "catptable");
        ExoMobileChannelsActivity live = activate(false, ExoMobileChannelsActivity.class);
        assertEquals(5, live.categoryList.getAdapter().getCount());
        assertEquals(List.of("Harbour News", "Valley Today"), rows(live));

        HttpCalls calls = HttpCalls.install();
        try {
            ExoMobileChannelsActivity again = activate(false, ExoMobileChannelsActivity.class);
            // Only the login call reaches player_api.php, once with status 200; the categories and
            // streams come from the stored lists.
            assertEquals(List.of("/player_api.php 200"), calls.matching("/player_api.php"));
            assertEquals(5, again.categoryList.getAdapter().getCount());
            assertEquals(List.of("Harbour News", "Valley Today"), rows(again));
            // Position 3 showed the sports rows in phonePortalLive; with Sports hidden, the next
            // group moves up into that position.
            click(again, R.id.cat_list, 3);
            assertEquals(List.of("Little Owls", "Cartoon Bay"), rows(again));
            assertTrue(Stub.waitFor(() -> again.player != null && again.player.getPlaybackState() == 3));
        } finally {
            // Uninstalled in finally so a failed assertion does not leave the recorder active for
            // later tests.
            HttpCalls.uninstall();
        }
    }

    /** J10: each live player setting opens its M3U screen on the playlist's first group, playing. */
    @Test
    public void phoneM3uLivePerPlayer() {
        // Activates once for the M3U playlist; the loop then reopens live TV through the tile
        // after each player setting change.
        activate(true, M3uClassicExoMobileActivity.class);
        for (int i = 0; i < PLAYERS.length; i++) {
            // The setting must be committed before the tile click, because the tile picks the
            // screen from it.
            home.getSharedPreferences("liveplayerPreferences1", 0).edit().putString("liveappplayer1", PLAYERS[i]).commit();
            Activity live = tile(M3U_SCREENS[i].asSubclass(Activity.class));
            assertEquals(6, ((ListView) live.findViewById(R.id.cat_list)).getAdapter().getCount());
            assertEquals(List.of("Harbour News", "Valley Today"), rows(live));
            assertEquals("1. Harbour News", playing(live));
            // Each screen plays through a different player object, so the check branches on the
            // screen's type; the class name is the failure message.
            assertTrue(live.getClass().getSimpleName(), Stub.waitFor(() -> live instanceof M3uClassicExoMobileActivity
                    ? ((M3uClassicExoMobileActivity) live).player.getPlaybackState() == 3
                    : live instanceof M3uClassicIjkMobileActivity ? ((M3uClassicIjkMobileActivity) live).videoView.isPlaying()
                    : ((M3uClassicVlcMobileActivity) live).mediaPlayer.isPlaying()));
            click(live, R.id.chan_list, 1);
            assertEquals("2. Valley Today", playing(live));
        }
    }

    /** Adult groups open only with the parental PIN: empty and wrong PINs are refused. */
    @Test
    public void adultGroupNeedsPin() {
        ExoMobileChannelsActivity live = portalLive();
        // The adult group shows no channels until the PIN dialog accepts a PIN.
        click(live, R.id.cat_list, 5);
        assertTrue(live.visibleChannels.isEmpty());
        dialogButton(R.id.lock_ok_button, R.id.lock_et, "");
        assertEquals(string(R.string.field_cannot_empty), ShadowToast.getTextOfLatestToast());
        // Prefixing a digit makes the text one character longer than the PIN, so it can never
        // match.
        dialogButton(R.id.lock_ok_button, R.id.lock_et, "9" + AppConfig.parentPin);
        assertEquals(string(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(live.visibleChannels.isEmpty());
        dialogButton(R.id.lock_ok_button, R.id.lock_et, AppConfig.parentPin);
        assertEquals(List.of("Late Lounge"), rows(live));
        // A correct PIN closes the dialog as well as filling the rows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Search covers every channel, ignoring case; an empty search says so and keeps the list. */
    @Test
    public void searchAllChannels() {
        ExoMobileChannelsActivity live = portalLive();
        live.searchButton.performClick();
        dialogButton(R.id.search_ok_button, R.id.search_et, "");
        assertEquals(string(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Harbour News", "Valley Today"), rows(live));
        // "OUR" matches Harbour and cOURt ignoring case, even though the two channels are in
        // different categories (0 and 3).
        dialogButton(R.id.search_ok_button, R.id.search_et, "OUR");
        assertEquals(List.of("Harbour News", "Court Side"), names(live.visibleChannels));
    }

    /** A favourite added once is kept across a restart; history lists played channels newest first. */
    @Test
    public void favouritesKeptAndHistory() {
        ExoMobileChannelsActivity live = portalLive();
        // Playing row 1 after the first channel leaves the history as Valley Today, then Harbour
        // News.
        click(live, R.id.chan_list, 1);
        live.channelList.getOnItemLongClickListener().onItemLongClick(live.channelList, null, 1, 1);
        dialogButton(R.id.dialog_okay, 0, null);
        assertEquals(string(R.string.added_to_favourites), ShadowToast.getTextOfLatestToast());
        // The same row again is refused, so the favourites keep a single copy.
        live.channelList.getOnItemLongClickListener().onItemLongClick(live.channelList, null, 1, 1);
        dialogButton(R.id.dialog_okay, 0, null);
        assertEquals(string(R.string.channel_already_added), ShadowToast.getTextOfLatestToast());
        // Category 1 is history, newest first; category 0, opened after the restart, is
        // favourites.
        click(live, R.id.cat_list, 1);
        assertEquals(List.of("Valley Today", "Harbour News"), rows(live));

        // Clearing the static store forces the new activity to reload favourites from the
        // database, as a new process would.
        ExoMobileChannelsActivity.favouritesStore = null;
        ExoMobileChannelsActivity again = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();
        click(again, R.id.cat_list, 0);
        assertEquals(List.of("Valley Today"), rows(again));
        // A long press in the favourites row removes the channel, which leaves the row empty.
        again.channelList.getOnItemLongClickListener().onItemLongClick(again.channelList, null, 0, 0);
        dialogButton(R.id.dialog_okay, 0, null);
        assertEquals(List.of(), rows(again));
    }

    /** Full screen by touching the video; zapping replays the current channel at either end; Back steps out. */
    @Test
    public void fullscreenAndZap() {
        ExoMobileChannelsActivity live = portalLive();
        live.surfaceView.performClick();
        assertTrue(live.isFullscreen);
        // -1 is MATCH_PARENT, so the video fills the width.
        assertEquals(-1, live.surfaceView.getLayoutParams().width);
        assertEquals(View.VISIBLE, live.channelInfoLayout.getVisibility());
        // Down at the first channel and up at the last one reload the playing channel (state 2: buffering).
        Stub.key(live, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Harbour News", live.currentChannel.name);
        assertEquals(2, live.player.getPlaybackState());
        // Up from the first channel moves forward to the second.
        Stub.key(live, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("2. Valley Today", playing(live));
        assertTrue(Stub.waitFor(() -> live.player.getPlaybackState() == 3));
        Stub.key(live, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Valley Today", live.currentChannel.name);
        assertEquals(2, live.player.getPlaybackState());
        assertTrue(Stub.waitFor(() -> live.player.getPlaybackState() == 3));
        // Back works in three steps: it hides the info panel, then leaves full screen, then
        // finishes the screen.
        Stub.key(live, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, live.channelInfoLayout.getVisibility());
        assertTrue(live.isFullscreen);
        Stub.key(live, KeyEvent.KEYCODE_BACK);
        assertFalse(live.isFullscreen);
        Stub.key(live, KeyEvent.KEYCODE_BACK);
        assertTrue(live.isFinishing());
    }

    /**
     * M3U screens: with "Harbour News HD" playing, "Harbour News" is another channel; removing a
     * favourite rebuilds the row from this playlist's favourites only.
     */
    @Test
    public void m3uSameChannelAndFavouriteRemoval() {
        activate(true, M3uClassicExoMobileActivity.class);
        // The screens read the static repository groups, so edits made here affect each screen
        // built in the loop.
        ChannelGroup news = ChannelRepository.m3uLiveGroups.get(0);
        Channel2 hd = new Channel2();
        hd.name = "Harbour News HD";
        hd.url = news.channels.get(0).url;
        hd.logo = "";
        // The HD copy shares the first channel's URL and a name that starts with it; row 1 must
        // still play as its own channel.
        news.channels.add(0, hd);
        Channel2.byName.put(hd.name, hd);
        for (Class<?> screen : M3U_SCREENS) {
            // Built without an Intent, so the screen starts from the repository state prepared
            // above.
            Activity live = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            assertEquals("1. Harbour News HD", playing(live));
            click(live, R.id.chan_list, 1);
            assertEquals(screen.getSimpleName(), "2. Harbour News", playing(live));

            // One favourite from another portal and two from the active one; the favourites row
            // must show only the active portal's two.
            FavouritesStore favourites = new FavouritesStore(live);
            favourites.add("http://other.example:8080/Other");
            favourites.add(AppConfig.activePortalUrl + "Harbour News");
            favourites.add(AppConfig.activePortalUrl + "Valley Today");
            click(live, R.id.cat_list, 0);
            assertEquals(List.of("Harbour News", "Valley Today"), rows(live));
            ((ListView) live.findViewById(R.id.chan_list)).getOnItemLongClickListener()
                    .onItemLongClick(live.findViewById(R.id.chan_list), null, 0, 0);
            // Removing row 0 (Harbour News) rebuilds the row with Valley Today alone.
            dialogButton(R.id.dialog_okay, 0, null);
            assertEquals(screen.getSimpleName(), List.of("Valley Today"), rows(live));
            // The two remaining entries are removed, so the store is empty again before the next
            // screen re-adds the same three.
            favourites.remove("http://other.example:8080/Other");
            favourites.remove(AppConfig.activePortalUrl + "Valley Today");
        }
    }
}
