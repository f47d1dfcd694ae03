package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import app.core.ChannelRepository;

import org.robolectric.RuntimeEnvironment;

import app.core.model.ServerEntry;

import com.staff.faciltv.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import testsupport.Stub;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    static StubServer server;

    @BeforeClass
    public static void startStub() {
        server = Stub.server();
    }

    /** Home behind the licence check: first run done, then the entry a good activation reply gives. */
    static HomeActivity home(boolean portal) {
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
        return home;
    }

    /** Waits for the home screen to start an activity of the given class and returns its intent. */
    static Intent started(android.app.Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        Stub.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                System.out.println("started " + i.getComponent());
                if (cls == null || i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void tv() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** Opens the series tile of a home screen behind the licence check and returns the screen it starts. */
    static Intent seriesTile(boolean portal, Class<?> screen) {
        HomeActivity home = home(portal);
        // Login (or the playlist load) ends by opening live TV; the series tile comes after it.
        assertNotNull(started(home, portal ? ExoMobileChannelsActivity.class : null));
        home.findViewById(R.id.series_layout).performClick();
        return started(home, screen);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "tvdpi")
    public void j17PortalSeriesOnTv() {
        tv();
        TvSeriesOneActivity one = Robolectric.buildActivity(TvSeriesOneActivity.class,
                seriesTile(true, TvSeriesOneActivity.class)).setup().get();
        Stub.waitFor(() -> true);
        System.out.println("cats " + ChannelRepository.getSeriesCategoryNames() + " items " + one.seriesItems.size() + " " + text(one, R.id.channels_count));
        System.out.println("sel " + one.seriesGrid.getSelectedItemPosition() + " children " + one.seriesGrid.getChildCount());
        System.out.println("vis " + one.sampleSelectionImage.getVisibility() + " params " + one.seriesInfoParams);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("vis " + one.sampleSelectionImage.getVisibility() + " params " + one.seriesInfoParams + " q " + one.requestQueue);
        Stub.waitFor(() -> !text(one, R.id.movie_name_is).isEmpty());
        System.out.println("info " + text(one, R.id.movie_name_is) + " / " + text(one, R.id.genre));
        shadowOf(one.seriesGrid).performItemClick(0);
        Intent detail = shadowOf(one).getNextStartedActivity();
        System.out.println("detail " + detail + " " + detail.getExtras());
        TvSeriesMobileDetailActivity d = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class, detail).setup().get();
        Stub.waitFor(() -> d.seasonNumbers.size() > 0);
        System.out.println("seasons " + d.seasonNumbers + " eps " + d.episodeList.size() + " children " + d.seasonListView.getChildCount());
        shadowOf(d.seasonListView).performItemClick(1);
        System.out.println("sel season " + d.selectedSeason + " eps " + d.episodeList.size());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(d.episodeListView).performItemClick(0);
        Intent play = shadowOf(d).getNextStartedActivity();
        System.out.println("play " + play + " " + play.getExtras());
    }

    @Test
    public void j18Phone() {
        TvSeriesMobileActivity m = Robolectric.buildActivity(TvSeriesMobileActivity.class,
                seriesTile(true, TvSeriesMobileActivity.class)).setup().get();
        Stub.waitFor(() -> true);
        System.out.println("items " + m.items.size() + " " + text(m, R.id.channels_count));
        shadowOf(m.categoryList).performItemClick(0);
        Stub.waitFor(() -> m.items.size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("all items " + m.items.size() + " " + text(m, R.id.channels_count));
        Stub.waitFor(() -> !text(m, R.id.movie_name_is).isEmpty());
        System.out.println("info " + text(m, R.id.movie_name_is));
    }

    @Test
    @Config(qualifiers = "sw800dp")
    public void j19Tablet() {
        com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity m = Robolectric.buildActivity(com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity.class,
                seriesTile(false, com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity.class)).setup().get();
        Stub.waitFor(() -> true);
        System.out.println("groups " + ChannelRepository.getSeriesGroupNames() + " items " + m.displayList.size() + " " + text(m, R.id.channels_count));
        m.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodvlcplayer").commit();
        shadowOf(m.channelGrid).performItemClick(1);
        Intent play = shadowOf(m).getNextStartedActivity();
        System.out.println("play " + play + " " + play.getExtras());
    }

    @Test
    public void j19Phone() {
        com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesMobileActivity m = Robolectric.buildActivity(com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesMobileActivity.class,
                seriesTile(false, com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesMobileActivity.class)).setup().get();
        Stub.waitFor(() -> true);
        System.out.println("items " + m.displayedItems.size() + " " + text(m, R.id.channels_count));
        shadowOf(m.categoryList).performItemClick(3);
        Stub.waitFor(() -> m.displayedItems.size() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("items " + m.displayedItems.size() + " " + text(m, R.id.channels_count));
        shadowOf(m.vodGrid).performItemClick(0);
        Intent play = shadowOf(m).getNextStartedActivity();
        System.out.println("play " + play + " " + play.getExtras());
    }
}
