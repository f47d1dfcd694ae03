package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.core.AppConfig;
import app.core.model.ServerEntry;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;
import testsupport.Stub;

@RunWith(RobolectricTestRunner.class)
public class LiveMobileTest {
    private StubServer stub;

    @Before
    public void setUp() {
        stub = Stub.server();
        AppConfig.liveCategoryFilter = "";
        RuntimeEnvironment.getApplication().getSharedPreferences("home_prefs_1111", Context.MODE_PRIVATE).edit()
                .putString("home_pref_1111", "good").commit();
    }

    /** Home behind the licence check: a portal entry activated as a good reply would, then the tv tile. */
    private Intent openPortalLive() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ServerEntry entry = new ServerEntry();
        entry.name = stub.portalUrl();
        entry.username = stub.username();
        entry.password = stub.password();
        home.activatePlaylist(entry);
        assertTrue(Stub.waitFor(() -> !AppConfig.liveCategoryFilter.isEmpty()));
        home.tvLayout.performClick();
        return started(home, ExoMobileChannelsActivity.class);
    }

    private static Intent started(Activity from, Class<?> c) {
        List<Intent> seen = new ArrayList<>();
        Stub.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                seen.add(i);
            }
            return seen.stream().anyMatch(s -> s.getComponent().getClassName().equals(c.getName()));
        });
        return seen.stream().filter(s -> s.getComponent().getClassName().equals(c.getName())).findFirst()
                .orElseThrow(() -> new AssertionError("not started: " + c.getSimpleName() + ", seen " + seen));
    }

    @Test
    public void phonePortalLive() {
        long t0 = System.currentTimeMillis();
        Intent intent = openPortalLive();
        ExoMobileChannelsActivity live = Robolectric.buildActivity(ExoMobileChannelsActivity.class, intent).setup().get();
        System.out.println("t " + (System.currentTimeMillis() - t0));
        System.out.println("cats " + live.categoryList.getAdapter().getCount() + " chans " + live.visibleChannels.size());
        System.out.println("ready " + Stub.waitFor(() -> live.player != null && live.player.getPlaybackState() == 3) + " " + (live.player == null ? "null" : live.player.getPlaybackState()) + " active " + live.playerActive);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        try { String u = AppConfig.vodCategoryFilter + AppConfig.livePlayerApiPath + "?username=" + AppConfig.epgSource
								+ "&password=" + AppConfig.backgroundImage + "&action=get_short_epg&stream_id=101&limit=50";
          java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(u).openConnection();
          System.out.println("url " + u + " -> " + c.getResponseCode()); } catch (Exception e) { e.printStackTrace(); }
        System.out.println("epg " + Stub.waitFor(() -> live.currentProgramText.getText().length() > 0));
        System.out.println("now " + live.currentProgramText.getText() + " " + live.currentProgramTimeText.getText()
                + " next " + live.nextProgramText.getText() + " prog " + live.progressBar.getProgress()
                + " name " + live.channelNameText.getText() + " res " + live.resolutionText.getText());
    }
}
