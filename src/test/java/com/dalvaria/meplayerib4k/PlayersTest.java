/*
 * Starts each VOD player activity directly with the extras its callers send and checks it against
 * the stub streams. The tests cover play, saved and dropped resume points, track and aspect
 * dialogs, next movie, step seeking, return from the background and stream errors. setUp writes
 * into AppConfig what activating the stub portal leaves behind, and nulls the players' static
 * stores so they reopen on this test's files. Time moves only on the paused main looper: advance
 * runs it forward, and waitFor fails the test when Stub.waitFor reports that the condition never
 * held. The dialog helpers read the latest dialog, so each must follow the call that opens that
 * dialog.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.core.AppConfig;
import app.core.model.Movie;
import app.core.storage.PlaybackStore;
import app.iptv.core.TrackItem;
import com.staff.faciltv.R;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;
import testsupport.Stub;

/**
 * The VOD players, started with the extras their callers send. Movie 1001 of the stub data is an
 * HLS stream of 6120 s with audio por/eng and subtitles eng/spa.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * The key under which PlaybackStore keeps resume positions, as getPosition(TITLE) reads it
     * back.
     */
    private static final String TITLE = "The Quiet Lighthouse";
    private StubServer stub;

    @Before
    public void setUp() {
        stub = Stub.server();
        // What the activation of the stub's portal entry leaves behind.
        AppConfig.streamBaseUrl = stub.baseUrl();
        AppConfig.activePortalUrl = stub.portalUrl();
        AppConfig.portalUsername = stub.username();
        AppConfig.portalPassword = stub.password();
        // Both stores are static, so nulling them makes each player open its store again for this
        // test.
        ExoNewMoviesPlayerActivity.playbackStore = null;
        VlcM3uMoviesActivity.resumeStore = null;
    }

    /** MoviesOneSingleActivity's play button (portal m3uplay; MoviesM3uDetailActivity sends the same without it). */
    private Intent movieIntent(Class<?> player, String streamId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player);
        intent.putExtra("url", AppConfig.streamBaseUrl + "/movie/" + stub.username() + "/" + stub.password() + "/"
                + streamId + ".mp4");
        intent.putExtra("name", TITLE);
        intent.putExtra("description", "A keeper and his daughter");
        intent.putExtra("orgName", TITLE);
        intent.putExtra("logo", stub.baseUrl() + "/images/poster/m" + streamId + ".png");
        intent.putExtra("vodOrSeries", "vod");
        // Index into MoviesOneActivity.movieList. Next movie is expected to send the following
        // index: 1 for stream 1002.
        intent.putExtra("mIndex", 0);
        intent.putExtra("catIndex", 0);
        // "natural" for a play from the list. A player started by next movie sends "nextmovie"
        // instead.
        intent.putExtra("sFocus", "natural");
        intent.putExtra("streamId", streamId);
        intent.putExtra("mGenre", "Drama");
        intent.putExtra("mYear", "2021-05-14");
        intent.putExtra("portal", "m3uplay");
        return intent;
    }

    /** TvSeriesMobileDetailActivity.playEpisode for Harbour Detectives S1E1 with the Ijk player. */
    private Intent episodeIntent(Class<?> player) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player);
        // The episode url is built from AppConfig, so it depends on the values setUp wrote.
        intent.putExtra("url", AppConfig.streamBaseUrl + "/series/" + AppConfig.portalUsername + "/"
                + AppConfig.portalPassword + "/5011.mkv");
        intent.putExtra("name", "Low Tide");
        intent.putExtra("orgName", "Low Tide");
        intent.putExtra("description", "Two detectives work the docks");
        intent.putExtra("logo", stub.baseUrl() + "/images/poster/s501.png");
        intent.putExtra("vodOrSeries", "series");
        intent.putExtra("seasonNo", 1);
        intent.putExtra("seasonNameNumberIs", "1");
        intent.putExtra("epPos", 0);
        intent.putExtra("sFocus", "natural");
        intent.putExtra("streamId", "5011");
        intent.putExtra("series_stream_id", "501");
        return intent;
    }

    private static void advance(long ms) {
        // Runs every main-looper task due within the given time, which is how playback time passes
        // in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Turns a wait that runs out into a failed assertion instead of a false result.
        assertTrue(Stub.waitFor(condition));
    }

    private static void click(int buttonId) {
        ((Button) ShadowDialog.getLatestDialog().findViewById(buttonId)).performClick();
    }

    /** The list of the dialog shown last: its rows' labels joined by commas. */
    private static ListView dialogList() {
        // The audio, subtitle, aspect and language dialogs all use this same list id, so only the
        // latest dialog is read.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.series_ep_listview);
    }

    private static String labels(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // TrackItem rows contribute their label and other rows their toString. For example,
            // the Exo audio list reads "por,eng".
            s.append(i == 0 ? "" : ",").append(row instanceof TrackItem ? ((TrackItem) row).label : row);
        }
        return s.toString();
    }

    private static void pick(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    private ExoNewMoviesPlayerActivity exoPlaying(Intent intent) {
        ExoNewMoviesPlayerActivity exo = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, intent).setup().get();
        // 6120 s = 6 120 000 ms, the stub HLS length. Waiting for it means the stream is prepared
        // before any key or dialog is used.
        waitFor(() -> exo.player != null && exo.player.getDuration() == 6120_000L);
        return exo;
    }

    private VlcM3uMoviesActivity vlcPlaying(Intent intent) {
        VlcM3uMoviesActivity vlc = Robolectric.buildActivity(VlcM3uMoviesActivity.class, intent).setup().get();
        // VLC's duration is read through playerControl as an int, hence an int constant here.
        waitFor(() -> vlc.mediaPlayer != null && vlc.playerControl.getDuration() == 6120_000);
        return vlc;
    }

    /** Started by the player with these extras: the next started activity. */
    private static Intent startedFrom(Activity activity) {
        Intent[] started = new Intent[1];
        // The lambda assigns the drained intent into the array, so the intent is not lost between
        // the poll and the return.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    // ---- ExoPlayer ----

    @Test
    public void exoPlaysSavesAndOffersResume() {
        Intent intent = movieIntent(ExoNewMoviesPlayerActivity.class, "1001");
        ExoNewMoviesPlayerActivity exo = exoPlaying(intent);
        assertTrue(exo.player.getPlayWhenReady());
        advance(120_000);
        // The test relies on the rewind key raising the exit dialog, whose OK button saves the
        // position and finishes the player.
        Stub.key(exo, AppConfig.keycodeRewind);
        click(R.id.exit_ok_button);
        assertTrue(exo.isFinishing());
        long saved = Long.parseLong(new PlaybackStore(exo).getPosition(TITLE));
        // About 120 s of looper time has played, so the saved position must fall within the first
        // second after 120 000 ms.
        assertTrue(saved >= 120_000L && saved < 121_000L);

        ExoNewMoviesPlayerActivity again = exoPlaying(intent);
        // A saved entry makes the new player show the resume dialog and hold playback until a
        // choice is made.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.player.getPlayWhenReady());
        click(R.id.dialog_resume);
        // Resume must seek to exactly the saved milliseconds and then play.
        assertEquals(saved, again.player.getCurrentPosition());
        assertTrue(again.player.getPlayWhenReady());
    }

    /** Exit rules: nothing is kept in the first minute, and the last minute drops the entry. */
    @Test
    public void exoKeepsNoResumePointAtTheEdges() {
        Intent intent = movieIntent(ExoNewMoviesPlayerActivity.class, "1001");
        ExoNewMoviesPlayerActivity exo = exoPlaying(intent);
        // 30 s is inside the first minute, so exiting must save nothing.
        advance(30_000);
        exo.saveProgressAndFinish();
        PlaybackStore store = new PlaybackStore(exo);
        assertFalse(store.getKeys().contains(TITLE));
        // A saved point at 600 s of 6120 s makes the next player ask, and dialog_start starts it
        // from the beginning.
        store.add(TITLE, "600000", "6120000");
        ExoNewMoviesPlayerActivity late = exoPlaying(intent);
        click(R.id.dialog_start);
        // 30 s before the end is inside the last minute, so exiting must drop the stored entry.
        late.player.seekTo(6120_000L - 30_000L);
        late.saveProgressAndFinish();
        assertFalse(store.getKeys().contains(TITLE));
    }

    @Test
    @Config(qualifiers = "television-tvdpi")
    public void exoTrackAndAspectChoice() {
        ExoNewMoviesPlayerActivity exo = exoPlaying(movieIntent(ExoNewMoviesPlayerActivity.class, "1001"));
        exo.showAudioTrackDialog();
        ListView audio = dialogList();
        // The Exo audio list has one row per track with no disable row, whereas the subtitle list
        // starts with "disable".
        assertEquals("por,eng", labels(audio));
        pick(audio, 1);
        // selectedPosition holds the picked row's index on the chosen track and -1 on the other
        // tracks.
        assertEquals(1, exo.getAudioTracks().get(1).selectedPosition);
        assertEquals(-1, exo.getAudioTracks().get(0).selectedPosition);

        exo.showSubtitleDialog();
        ListView subtitles = dialogList();
        assertEquals("disable,eng,spa", labels(subtitles));
        pick(subtitles, 2);
        assertEquals(2, exo.getSubtitleTracks().get(2).selectedPosition);
        assertEquals(View.VISIBLE, exo.subtitleView.getVisibility());
        pick(subtitles, 0);
        // Row 0, disable, hides the subtitle view that picking a subtitle track had shown.
        assertEquals(View.GONE, exo.subtitleView.getVisibility());

        exo.showAspectRatioDialog();
        // The aspect dialog is backed by speedOptions. Picking row 1 marks that option selected,
        // with mode 3.
        pick(dialogList(), 1);
        assertEquals(1, exo.speedOptions.get(1).selected);
        assertEquals(3, exo.speedOptions.get(1).mode);
    }

    /** Next from MoviesOneActivity's list: get_vod_info of the following movie, then a new player for it. */
    @Test
    public void exoNextMovie() {
        // Only the ids are set. The player has to fetch get_vod_info for 1002 to get its name and
        // url.
        MoviesOneActivity.movieList.clear();
        for (String id : new String[]{"1001", "1002"}) {
            Movie movie = new Movie();
            movie.id = id;
            MoviesOneActivity.movieList.add(movie);
        }
        ExoNewMoviesPlayerActivity exo = exoPlaying(movieIntent(ExoNewMoviesPlayerActivity.class, "1001"));
        Stub.key(exo, AppConfig.keycodeMediaNext);
        Intent next = startedFrom(exo);
        assertEquals(ExoNewMoviesPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Winter Orchard", next.getStringExtra("name"));
        assertTrue(next.getStringExtra("url").endsWith("/1002.mkv"));
        // One past the starting mIndex of 0, with sFocus "nextmovie".
        assertEquals(1, next.getIntExtra("mIndex", -1));
        assertEquals("nextmovie", next.getStringExtra("sFocus"));
        assertTrue(exo.isFinishing());
    }

    /** D-pad right with the controls hidden: steps of 10 s, then 30 s, then 60 s; one seek a second after the last. */
    @Test
    public void exoStepSeek() {
        ExoNewMoviesPlayerActivity exo = exoPlaying(movieIntent(ExoNewMoviesPlayerActivity.class, "1001"));
        // With no input for 6 s the controls hide, so D-pad right steps through the stream instead
        // of moving focus.
        advance(6_000);
        assertEquals(View.GONE, exo.controlsLayout.getVisibility());
        long base = exo.player.getCurrentPosition();
        for (int i = 0; i < 12; i++) {
            Stub.key(exo, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(60, exo.forwardStepSeconds);
        advance(1_200);
        // Twelve presses: 6 × 10 s + 5 × 30 s + 1 × 60 s = 270 s. The single seek comes one second
        // after the last press, and the 2.5 s upper bound allows for playback during the wait.
        long target = base + (6 * 10 + 5 * 30 + 60) * 1000L;
        long position = exo.player.getCurrentPosition();
        assertTrue(position + " vs " + target, position >= target && position < target + 2_500);
    }

    /** Back from the background (onPause, onRestart): playback goes on where it was. */
    @Test
    public void exoResumesAfterBackground() {
        Intent intent = movieIntent(ExoNewMoviesPlayerActivity.class, "1001");
        ActivityController<ExoNewMoviesPlayerActivity> controller =
                Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, intent).setup();
        ExoNewMoviesPlayerActivity exo = controller.get();
        waitFor(() -> exo.player != null && exo.player.getDuration() > 0);
        advance(120_000);
        // Pausing and stopping releases the player, so the field must be null until restart builds
        // a new one.
        controller.pause().stop();
        assertEquals(null, exo.player);
        controller.restart().start().resume();
        waitFor(() -> exo.player != null && exo.player.getDuration() > 0);
        // The rebuilt player must go on from about 120 s. 119 s allows for position rounding.
        assertTrue(exo.player.getCurrentPosition() >= 119_000L);
    }

    /** A stream that fails is tried as HLS, then as progressive, and the third failure shows stream_error. */
    @Test
    public void exoStreamErrorRetriesThenTells() {
        // Stream 9999 has no data at the stub, so every attempt fails.
        ExoNewMoviesPlayerActivity exo = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class,
                movieIntent(ExoNewMoviesPlayerActivity.class, "9999")).setup().get();
        String error = exo.getString(R.string.stream_error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the retries streamType ends at "mpegvideo", and errorRetryCount is back to 0 once
        // the error toast is shown.
        assertEquals("mpegvideo", ExoNewMoviesPlayerActivity.streamType);
        assertEquals(0, exo.errorRetryCount);
    }

    // ---- LibVLC ----

    @Test
    public void vlcPlaysSavesAndOffersResume() {
        Intent intent = movieIntent(VlcM3uMoviesActivity.class, "1001");
        VlcM3uMoviesActivity vlc = vlcPlaying(intent);
        assertTrue(vlc.mediaPlayer.isPlaying());
        advance(120_000);
        Stub.key(vlc, AppConfig.keycodeRewind);
        click(R.id.exit_ok_button);
        assertTrue(vlc.isFinishing());
        long saved = Long.parseLong(new PlaybackStore(vlc).getPosition(TITLE));
        // The lower bound is one second looser than Exo's, since the VLC position is less exact.
        assertTrue(saved >= 119_000L && saved < 121_000L);

        VlcM3uMoviesActivity again = vlcPlaying(intent);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.mediaPlayer.isPlaying());
        click(R.id.dialog_resume);
        assertTrue(Math.abs(again.playerControl.getCurrentPosition() - saved) < 1_000);
        assertTrue(again.mediaPlayer.isPlaying());
    }

    @Test
    @Config(qualifiers = "television-tvdpi")
    public void vlcTrackAndAspectChoice() {
        VlcM3uMoviesActivity vlc = vlcPlaying(movieIntent(VlcM3uMoviesActivity.class, "1001"));
        vlc.showAudioTrackDialog();
        ListView audio = dialogList();
        // VLC lists a Disable row first and then one row per track. The row picked equals the
        // track id that mediaPlayer reports.
        assertEquals("Disable,Track 1 - [por],Track 2 - [eng]", labels(audio));
        pick(audio, 2);
        assertEquals(2, vlc.mediaPlayer.getAudioTrack());
        // The audio dialog closes on a pick, whereas the aspect dialog below stays open after one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        vlc.showSubtitleDialog();
        ListView subtitles = dialogList();
        assertEquals("Disable,Track 1 - [eng],Track 2 - [spa]", labels(subtitles));
        pick(subtitles, 2);
        assertEquals(2, vlc.mediaPlayer.getSpuTrack());

        vlc.showAspectRatioDialog();
        pick(dialogList(), 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vlcNextMovieAndStepSeek() {
        MoviesOneActivity.movieList.clear();
        for (String id : new String[]{"1001", "1002"}) {
            Movie movie = new Movie();
            movie.id = id;
            MoviesOneActivity.movieList.add(movie);
        }
        VlcM3uMoviesActivity vlc = vlcPlaying(movieIntent(VlcM3uMoviesActivity.class, "1001"));
        advance(6_000);
        assertEquals(View.GONE, vlc.playerControlsLayout.getVisibility());
        long base = vlc.playerControl.getCurrentPosition();
        for (int i = 0; i < 12; i++) {
            Stub.key(vlc, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(60, vlc.forwardStepSec);
        advance(1_200);
        long target = base + (6 * 10 + 5 * 30 + 60) * 1000L;
        long position = vlc.playerControl.getCurrentPosition();
        // Same 270 s step sum as the Exo test, with one second of slack below for VLC's position.
        assertTrue(position + " vs " + target, position >= target - 1_000 && position < target + 2_500);

        // Next is pressed after the seeks, so it must still start stream 1002 in a new VLC player.
        Stub.key(vlc, AppConfig.keycodeMediaNext);
        Intent next = startedFrom(vlc);
        assertEquals(VlcM3uMoviesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Winter Orchard", next.getStringExtra("name"));
        assertTrue(next.getStringExtra("url").endsWith("/1002.mkv"));
    }

    @Test
    public void vlcResumesAfterBackground() {
        Intent intent = movieIntent(VlcM3uMoviesActivity.class, "1001");
        ActivityController<VlcM3uMoviesActivity> controller =
                Robolectric.buildActivity(VlcM3uMoviesActivity.class, intent).setup();
        VlcM3uMoviesActivity vlc = controller.get();
        waitFor(() -> vlc.mediaPlayer != null && vlc.playerControl.getDuration() > 0);
        advance(120_000);
        controller.pause().stop();
        controller.restart().start().resume();
        // Only the position is awaited, because VLC may report playing before it has reached the
        // old position.
        waitFor(() -> vlc.playerControl.getCurrentPosition() >= 119_000);
    }

    @Test
    public void vlcStreamErrorTells() {
        Robolectric.buildActivity(VlcM3uMoviesActivity.class, movieIntent(VlcM3uMoviesActivity.class, "9999")).setup();
        // VLC reports the failure with this literal toast text, not the stream_error resource.
        waitFor(() -> "Streamxxxx error...".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- IjkPlayer ----

    @Test
    public void ijkPlayPauseAndSeek() {
        IjkVideoPlayerActivity ijk = Robolectric.buildActivity(IjkVideoPlayerActivity.class,
                episodeIntent(IjkVideoPlayerActivity.class)).setup().get();
        // 2 700 000 ms is the stub episode length. Waiting for it and for playing means play has
        // started.
        waitFor(() -> ijk.videoView.isPlaying() && ijk.videoView.getDuration() == 2700_000);
        assertEquals("Low Tide", ijk.vodName.getText().toString());
        // D-pad centre toggles between pause and play.
        Stub.key(ijk, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(ijk.videoView.isPlaying());
        Stub.key(ijk, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(ijk.videoView.isPlaying());

        advance(60_000);
        int base = ijk.videoView.getCurrentPosition();
        for (int i = 0; i < 12; i++) {
            Stub.key(ijk, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(60, ijk.forwardStepSize);
        advance(1_200);
        // int arithmetic, since the Ijk video view reports positions as int.
        int target = base + (6 * 10 + 5 * 30 + 60) * 1000;
        int position = ijk.videoView.getCurrentPosition();
        assertTrue(position + " vs " + target, position >= target && position < target + 2_500);
        // Forty steps back add up to far more than the roughly 330 s played, so the position must
        // land at the start.
        for (int i = 0; i < 40; i++) {
            Stub.key(ijk, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        advance(1_200);
        assertTrue(ijk.videoView.getCurrentPosition() < 1_200);
    }

    /** Back from the background (onPause stops the stream, onResume): playback goes on where it was. */
    @Test
    public void ijkResumesAfterBackground() {
        ActivityController<IjkVideoPlayerActivity> controller =
                Robolectric.buildActivity(IjkVideoPlayerActivity.class, episodeIntent(IjkVideoPlayerActivity.class)).setup();
        IjkVideoPlayerActivity ijk = controller.get();
        waitFor(() -> ijk.videoView.isPlaying() && ijk.videoView.getDuration() == 2700_000);
        advance(120_000);
        controller.pause().stop();
        // Pausing stops the stream, so nothing plays while in the background.
        assertFalse(ijk.videoView.isPlaying());
        controller.restart().start().resume();
        waitFor(() -> ijk.videoView.isPlaying());
        assertTrue(ijk.videoView.getCurrentPosition() >= 119_000);
    }

    /** A catch-up programme from EpgListingsActivity: the archive stream plays behind the channel logo. */
    @Test
    public void ijkPlaysCatchUpFromEpgListings() {
        Intent listingsIntent = new Intent(RuntimeEnvironment.getApplication(), EpgListingsActivity.class);
        listingsIntent.putExtra("chid", "101");
        listingsIntent.putExtra("logo", stub.baseUrl() + "/images/logo/101.png");
        listingsIntent.putExtra("duration", 24);
        EpgListingsActivity listings = Robolectric.buildActivity(EpgListingsActivity.class, listingsIntent).setup().get();
        waitFor(() -> listings.listingsList.getAdapter().getCount() > 0);
        // Picks the last listing row, which must start a player for the archive stream.
        int last = listings.listingsList.getAdapter().getCount() - 1;
        listings.listingsList.performItemClick(null, last, last);
        Intent intent = startedFrom(listings);
        IjkVideoPlayerActivity ijk = Robolectric.buildActivity(IjkVideoPlayerActivity.class, intent).setup().get();
        waitFor(() -> ijk.videoView.isPlaying());
        // Catch-up shows the channel logo and hides the VOD layout.
        assertEquals(View.VISIBLE, ijk.liveLogo.getVisibility());
        assertEquals(View.GONE, ijk.vodLayout.getVisibility());
    }

    /** The language menu lists the stream's audio languages; a pick reopens the stream there, on that track. */
    @Test
    @Config(qualifiers = "sw800dp")
    public void ijkAudioLanguage() {
        IjkVideoPlayerActivity ijk = Robolectric.buildActivity(IjkVideoPlayerActivity.class,
                movieIntent(IjkVideoPlayerActivity.class, "1001")).setup().get();
        // Two languages, one for each audio track of stream 1001.
        waitFor(() -> ijk.mediaPlayer != null && ijk.languages.size() == 2);
        // 90 s in, so keeping the position across the reopen is a real check.
        advance(90_000);
        // The menu key opens the language list.
        Stub.key(ijk, KeyEvent.KEYCODE_MENU);
        ListView languages = dialogList();
        assertEquals("por,eng", labels(languages));
        int at = ijk.videoView.getCurrentPosition();
        pick(languages, 1);
        waitFor(() -> ijk.videoView.isPlaying() && ijk.mediaPlayer.getSelectedTrack(2) == ijk.languageTrackIndex.get("eng"));
        // The reopened stream must stay within a second of where the language was picked.
        assertTrue(Math.abs(ijk.videoView.getCurrentPosition() - at) < 1_000);
    }
}
