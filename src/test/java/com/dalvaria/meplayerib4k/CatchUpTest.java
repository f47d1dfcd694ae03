/*
 * Runs catch-up end to end against the stub server under Robolectric. Each test logs in through
 * HomeActivity, opens the catch-up screen from its tile, and then drives the category list, the
 * channel grid, the listings screen and the player. Each started activity is taken from the shadow
 * of the one before and built from that intent. The programme lists load asynchronously, so the
 * tests poll with Stub.waitFor before asserting.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import app.core.model.ServerEntry;
import app.core.model.EpgProgram;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubserver.StubServer;
import testsupport.Stub;

/** J12: catch-up (categories and channel grid, the archived programmes, playing one). */
@RunWith(RobolectricTestRunner.class)
public class CatchUpTest {
    /**
     * A new stub server is taken before each test.
     */
    private StubServer stub;

    @Before
    public void setUp() {
        stub = Stub.server();
        // Seeds the stored check value before any activity is built, so HomeActivity starts in the
        // state the tests expect.
        RuntimeEnvironment.getApplication().getSharedPreferences("home_prefs_1111", Context.MODE_PRIVATE).edit()
                .putString("home_pref_1111", "good").commit();
    }

    /** Home behind the licence check activates the stub's portal entry as a good reply would, then the catch-up tile. */
    private CatchUpTvActivity openCatchUp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ServerEntry entry = new ServerEntry();
        entry.name = stub.portalUrl();
        entry.url = stub.m3uUrl();
        entry.username = stub.username();
        entry.password = stub.password();
        // The entry's name is the portal URL and its url is the stub's M3U address, both taken
        // from the stub.
        home.activatePlaylist(entry);
        // The login opens live TV once the categories and channels are in.
        assertTrue(Stub.waitFor(() -> shadowOf(home).getNextStartedActivity() != null));
        // Tapping the tile must start CatchUpTvActivity; the class name is checked before the
        // screen is built.
        home.catchupLayout.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CatchUpTvActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CatchUpTvActivity.class, intent).setup().get();
    }

    /** The listings screen the grid's channel at position opens, once its programmes are in. */
    private static EpgListingsActivity listings(CatchUpTvActivity catchUp, int position) {
        Stub.clickRow(catchUp.channelGrid, position);
        Intent intent = shadowOf(catchUp).getNextStartedActivityForResult().intent;
        EpgListingsActivity epg = Robolectric.buildActivity(EpgListingsActivity.class, intent).setup().get();
        // The result of the wait is not asserted here; callers check programs themselves.
        Stub.waitFor(() -> !epg.programs.isEmpty());
        return epg;
    }

    @Test
    @Config(qualifiers = "tvdpi")
    public void tvCategoriesGridListingsAndPlayArchive() throws Exception {
        Stub.television();
        CatchUpTvActivity catchUp = openCatchUp();
        // All, then the portal's categories; the grid starts with every channel.
        assertEquals(5, catchUp.categoryList.getAdapter().getCount());
        assertEquals(7, catchUp.channelGrid.getAdapter().getCount());
        // Row 2 is the second portal category, which holds two channels, starting with Stadium
        // One.
        Stub.clickRow(catchUp.categoryList, 2);
        assertEquals(2, catchUp.visibleChannels.size());
        assertEquals("Stadium One", catchUp.visibleChannels.get(0).name);
        Stub.clickRow(catchUp.channelGrid, 0);
        Intent intent = shadowOf(catchUp).getNextStartedActivityForResult().intent;
        assertEquals("201", intent.getStringExtra("chid"));
        // The archive length is passed in hours: seven days gives 7 * 24 = 168.
        assertEquals(7 * 24, intent.getIntExtra("duration", 0));
        EpgListingsActivity epg = Robolectric.buildActivity(EpgListingsActivity.class, intent).setup().get();
        assertTrue(Stub.waitFor(() -> !epg.programs.isEmpty()));
        // Every loaded programme has a row.
        assertEquals(epg.programs.size(), epg.listingsList.getAdapter().getCount());
        EpgProgram last = epg.programs.lastElement();
        Stub.clickRow(epg.listingsList, epg.programs.size() - 1);
        Intent play = shadowOf(epg).getNextStartedActivity();
        assertEquals(IjkVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(last.title, play.getStringExtra("name"));
        // .../timeshift/user/pass/<minutes>/<start as yyyy-MM-dd:HH-mm>/<stream>.ts
        Matcher url = Pattern.compile(".*/timeshift/demo/demo2024/(\\d+)/(.+)/201\\.ts").matcher(play.getStringExtra("url"));
        assertTrue(play.getStringExtra("url"), url.matches());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Minutes between start and end. For example, 20:00:00 to 20:30:00 gives 30, which must
        // match the URL's minutes segment.
        long minutes = (f.parse(last.endTime).getTime() - f.parse(last.startTime).getTime()) / 60000;
        assertEquals(String.valueOf(minutes), url.group(1));
        IjkVideoPlayerActivity player = Robolectric.buildActivity(IjkVideoPlayerActivity.class, play).setup().get();
        // Waits until the video view reports playback of the archive stream.
        assertTrue(Stub.waitFor(() -> player.videoView.isPlaying()));
    }

    @Test
    @Config(qualifiers = "sw800dp")
    public void archiveWindowKeepsOnlyEndedProgrammesOfTheLastDays() throws Exception {
        CatchUpTvActivity catchUp = openCatchUp();
        // Cartoon Bay keeps one day of archive; Court Side none.
        EpgListingsActivity oneDay = listings(catchUp, 5);
        // One day of archive arrives as 24 hours.
        assertEquals(24, oneDay.duration);
        assertTrue(oneDay.programs.size() > 0);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The programme times are parsed as Luxembourg local time so they can be compared with the
        // current instant.
        f.setTimeZone(TimeZone.getTimeZone("Europe/Luxembourg"));
        long now = System.currentTimeMillis();
        for (EpgProgram p : oneDay.programs) {
            // Each start must lie within the last 24 hours, allowing one second of slack for time
            // that passed since the list was built.
            assertTrue(p.startTime, f.parse(p.startTime).getTime() >= now - 24 * 3600_000L - 1000);
            // Only programmes that have already ended may appear.
            assertTrue(p.endTime, f.parse(p.endTime).getTime() <= now);
        }
        EpgListingsActivity none = listings(catchUp, 3);
        assertEquals(0, none.duration);
        assertTrue(none.programs.isEmpty());
        // With zero archive hours the list is empty, and the empty-state view is shown instead.
        assertEquals(View.VISIBLE, none.findViewById(com.staff.faciltv.R.id.epg_listings_empty).getVisibility());
    }

    @Test
    public void phoneGridLeftFromFirstColumnReturnsToCategories() {
        CatchUpTvActivity catchUp = openCatchUp();
        assertEquals(5, catchUp.channelGrid.getNumColumns());
        List<Integer> back = new ArrayList<>();
        // With five columns, position 5 starts the second row, while 1 and 6 are in the second
        // column.
        for (int position : new int[] {1, 5, 6}) {
            // Focus is put back on the grid each round, because a successful move leaves it on the
            // category list.
            catchUp.channelGrid.requestFocus();
            catchUp.channelGrid.setSelection(position);
            catchUp.channelGrid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            // A left press counts as returning only if focus moved to the category list.
            if (catchUp.categoryList.hasFocus()) {
                back.add(position);
            }
        }
        // Only the first cell of the second row (position 5) is in the first column.
        assertEquals(List.of(5), back);
    }
}
