/*
 * Robolectric tests for the server picker that Home's playlist tile opens, run against a stub
 * server. Each test first calls openPicker, which clicks the tile, builds the picker from Home's
 * intent and waits for its list request to settle. fill and click then put entries into the list
 * and select them without using the network. homeOpens passes the picker's result back to Home, so
 * it relies on the home and homeIntent fields that openPicker sets. The last test runs its own
 * loopback server to check how redirect targets without a port are resolved.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.staff.faciltv.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.DeviceInfo;
import app.core.model.ServerEntry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.Stub;

/** The playlist tile (SettingsActivity): the server list, activating an entry, back to Home. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPickerTest {

    /**
     * A new stub server is taken in setUp for each test.
     */
    private StubServer stub;
    /**
     * Set by openPicker and read by homeOpens, so homeOpens works only after openPicker.
     */
    private HomeActivity home;
    private Intent homeIntent;

    @Before
    public void setUp() {
        stub = Stub.server();
        // Uses commit rather than apply so the value is written before any activity in the test is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("home_prefs_1111", Context.MODE_PRIVATE)
                .edit().putString("home_pref_1111", "good").commit();
    }

    /** Home's playlist tile: the picker as Home starts it (request 8888). */
    private SettingsActivity openPicker() {
        home = Robolectric.buildActivity(HomeActivity.class).create().start().get();
        home.findViewById(R.id.playlist_layout).performClick();
        // Pops the intent Home started for a result and keeps it, because homeOpens must hand the
        // result back with this same intent.
        homeIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), homeIntent.getComponent().getClassName());
        // setup() runs create, start and resume, using the intent Home produced.
        SettingsActivity picker = Robolectric.buildActivity(SettingsActivity.class, homeIntent).setup().get();
        // The licence server refuses the list; the domain endpoint gives the same base, asked once
        // more (refused again). A second is ample for both rounds on the loopback.
        long settled = System.currentTimeMillis() + 1000;
        // Both conditions must hold, so the wait takes at least one second even if the indicator
        // hides earlier.
        Stub.waitFor(() -> System.currentTimeMillis() > settled
                && picker.findViewById(R.id.connecting_indicator_player).getVisibility() == View.GONE);
        return picker;
    }

    /** Adds the reply's urls items as the list's reply handler does. */
    private static void fill(SettingsActivity picker, JSONObject entry) {
        // Adds the entry directly to the backing list, and the notify call lets the adapter's
        // count and getView see it.
        picker.servers.add(ServerEntry.fromJson(entry));
        picker.mobileAdapter.notifyDataSetChanged();
    }

    private JSONObject portalEntry(String password) throws Exception {
        // The password is a parameter so one test can send a refused login with the same portal
        // and playlist.
        return new JSONObject().put("name", stub.portalUrl()).put("url", stub.m3uUrl())
                .put("username", stub.username()).put("password", password);
    }

    private static void click(SettingsActivity picker, int position) {
        // No row view is passed, and the id is the same as the position.
        picker.serverList.performItemClick(null, position, position);
    }

    /** Hands the picker's result back to Home and waits for Home to open the given screen. */
    private boolean homeOpens(SettingsActivity picker, Class<?> screen) {
        // Delivers the picker's result code and intent to Home's result handling, as if the picker
        // had returned.
        shadowOf(home).receiveResult(homeIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return Stub.waitFor(() -> {
            Intent next;
            // Drains every queued start and drops the ones that do not match, so a later retry by
            // waitFor sees only newly started activities.
            while ((next = shadowOf(home).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(screen.getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void refusedListStaysEmptyWithDeviceAndNetworkShown() {
        SettingsActivity picker = openPicker();
        assertEquals(0, picker.serverList.getAdapter().getCount());
        // The device field shows the first MAC address that DeviceInfo reports.
        assertEquals(DeviceInfo.getMacAddresses(picker)[0], ((TextView) picker.findViewById(R.id.device_id)).getText().toString());
        assertEquals("", ((TextView) picker.findViewById(R.id.device_key)).getText().toString());
        assertEquals("", ((TextView) picker.findViewById(R.id.not_title)).getText().toString());
        // The host's default network is a connected one.
        assertEquals(picker.getString(R.string.connected), ((TextView) picker.findViewById(R.id.net_status)).getText().toString());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void portalEntryLogsInMarksRowAndHomeOpensLiveTv() throws Exception {
        SettingsActivity picker = openPicker();
        // The correct password from the stub, so the login succeeds.
        fill(picker, portalEntry(stub.password()));
        click(picker, 0);
        assertTrue(Stub.waitFor(picker::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("yes", shadowOf(picker).getResultIntent().getStringExtra("loadtv"));
        // The successful login leaves its user and stream base in AppConfig's static fields.
        assertEquals(stub.username(), AppConfig.portalUsername);
        assertEquals(stub.baseUrl(), AppConfig.streamBaseUrl);
        // The row of the active server shows it online, with the expiry the login stored.
        View row = picker.mobileAdapter.getView(0, null, picker.serverList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.server_online_status).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.server_expiry)).getText().toString().startsWith("Expiry Date: "));
        assertTrue(homeOpens(picker, ExoMobileChannelsActivity.class));
    }

    @Test
    public void m3uEntryLoadsPlaylistAndHomeOpensM3uLiveTv() throws Exception {
        SettingsActivity picker = openPicker();
        // An entry with no username or password goes through the M3U load instead of a portal
        // login.
        fill(picker, new JSONObject().put("name", stub.portalUrl()).put("url", stub.m3uUrl()));
        click(picker, 0);
        assertTrue(Stub.waitFor(picker::isFinishing));
        assertFalse(ChannelRepository.m3uLiveItems.isEmpty());
        // Still null, because the M3U path does not log in.
        assertEquals(null, AppConfig.portalUsername);
        assertTrue(homeOpens(picker, M3uClassicExoMobileActivity.class));
    }

    @Test
    public void refusedLoginsAndBadPlaylistKeepThePicker() throws Exception {
        SettingsActivity picker = openPicker();
        // Positions 0, 1 and 2 of the list match the indexes of the toasts array below.
        fill(picker, portalEntry("wrong"));
        fill(picker, new JSONObject().put("name", stub.portalUrl()).put("url", stub.portalUrl())
                .put("username", "lapsed").put("password", "lapsed2024"));
        fill(picker, new JSONObject().put("name", stub.portalUrl()).put("url", stub.baseUrl() + "/missing.m3u"));
        String[] toasts = {"Incorrect username or password", "The user account has expired",
                "The playlist could not be loaded"};
        for (int i = 0; i < toasts.length; i++) {
            // Cleared before each click so the wait sees only the toast that this click produced.
            ShadowToast.reset();
            click(picker, i);
            assertTrue(toasts[i], Stub.waitFor(() -> ShadowToast.getLatestToast() != null));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertFalse(picker.isFinishing());
        }
    }

    @Test
    public void redirectWithoutPortKeepsTheSchemesPort() throws Exception {
        // Port 0 asks for any free port, bound only to the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().add("Location", ex.getRequestURI().getPath().substring(1) + "://portal.example/c/");
            // A length of -1 sends the 302 with no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.start();
        try {
            // Built with create only and no intent, because only resolveRedirectUrl is called.
            SettingsActivity picker = Robolectric.buildActivity(SettingsActivity.class).create().get();
            String address = "127.0.0.1:" + server.getAddress().getPort();
            // The redirect says "https" and gives no port, so the resolved address gets that
            // scheme's default port, 443. The next line gets 80 for "http".
            assertEquals("https://portal.example:443", picker.resolveRedirectUrl(address + "/https"));
            assertEquals("http://portal.example:80", picker.resolveRedirectUrl(address + "/http"));
        } finally {
            // Runs in finally so the server stops even when an assertion fails.
            server.stop(0);
        }
    }
}
