/*
 * Robolectric tests that drive the settings screen: most tests build SettingActivity, click a menu
 * row to swap a pane into the settings container, then act on that pane's views. They check
 * toasts, stored SharedPreferences values, started intents, and what Home, the live screen or the
 * movie screen do afterwards. A fresh stub server from Stub answers the playlist, update and
 * portal requests. Helpers share the settings and home fields, so pane(), home() or activateM3u()
 * must run before view() or the shadow lookups that read those fields.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.core.AppConfig;
import app.core.ChangeBackgroundFragment;
import app.core.ChannelRepository;
import app.core.ClearCacheFragment;
import app.core.ParentalControlFragment;
import app.core.SystemAppsFragment;
import app.core.UpdateFragment;
import app.core.model.Category2;
import app.core.model.Channel;
import app.core.model.ServerEntry;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicIjkMobileActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesMobileActivity;
import com.staff.faciltv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import player.shared.common.storage.LiveCategoryCache;
import player.shared.common.storage.LiveChannelCache;
import stubserver.StubServer;
import testsupport.HttpCalls;
import testsupport.Stub;

/** J20-J36, J39: the settings screen's panes (SettingActivity, settings tile). */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanesTest {
    /**
     * Application context used to read and write preferences, resolve strings and reach the
     * shadowed package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, so tearDown can put it back after the language
     * test changes the default.
     */
    private final Locale locale = Locale.getDefault();
    private StubServer stub;
    /**
     * Set by pane() or by a test that builds its own screen; view() and the started-activity
     * checks read whichever screen was built last.
     */
    private SettingActivity settings;
    private HomeActivity home;

    @Before
    public void setUp() {
        // A new stub per test, so server state and URLs from one test never reach another.
        stub = Stub.server();
        // Glide keeps its caches in the folders of the test that first used it.
        Glide.tearDown();
        // The baseline PIN that the parental test enters as the correct old PIN.
        AppConfig.parentPin = "0000";
        // Seeded before any activity is built, so every screen a test builds finds this value
        // already stored.
        prefs("home_prefs_1111", "home_pref_1111", "good");
        // Granted on the application before any screen starts, so code that checks this permission
        // sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private void prefs(String file, String key, String value) {
        // commit() writes synchronously, so a screen built on the next line already reads the
        // value.
        app.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private String pref(String file, String key) {
        // Returns null when the key is absent, which the clear-cache test relies on to prove keys
        // were removed.
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    private String str(int id) {
        return app.getString(id);
    }

    /** The settings screen as the settings tile opens it, with the menu row at position clicked. */
    private Fragment pane(int position) {
        // Each call builds a new screen and replaces the settings field, so later view() lookups
        // go to this screen and not an older one.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return click(settings, position);
    }

    /**
     * Static and taking the screen as an argument, so a test can click rows on a screen it built
     * from an intent, as the wallpaper test does.
     */
    private static Fragment click(SettingActivity screen, int position) {
        ListView list = screen.settingsListView;
        Stub.clickRow(list, position);
        // The row click commits the fragment change asynchronously; idling the main looper runs
        // it, otherwise the lookup below could still return the previous pane or null.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.settings_frame_container);
    }

    /**
     * Looks up ids in the current settings screen only; findViewById returns null when the id is
     * not in the shown pane.
     */
    private <T extends View> T view(int id) {
        return settings.findViewById(id);
    }

    private HomeActivity home() {
        // Kept in the home field so activateM3u and the wallpaper test can inspect the same
        // screen.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home;
    }

    /** Home behind the licence check activates the stub's M3U entry, as a good reply would; the live screen it opens. */
    private Intent activateM3u() {
        home();
        ServerEntry entry = new ServerEntry();
        entry.name = stub.portalUrl();
        entry.url = stub.m3uUrl();
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // and the intent returned below can only come from the activation.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // Screens started before this one.
        }
        home.activatePlaylist(entry);
        // Activation finishes off the test's own flow, so waitFor polls until a start shows up;
        // peek leaves that intent queued for the next line to take.
        assertTrue(Stub.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        return shadowOf(home).getNextStartedActivity();
    }

    private static int pixel(View view) {
        Drawable background = view.getBackground();
        // The top-left pixel stands for "which image is shown"; 0 when the background is not a
        // bitmap, for example before an image has loaded.
        return background instanceof BitmapDrawable ? ((BitmapDrawable) background).getBitmap().getPixel(0, 0) : 0;
    }

    private int pixelOf(int drawable) {
        // Decodes the packaged drawable so its top-left pixel can be compared with what a view
        // shows.
        return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
    }

    private void version(String name) {
        // Sets the versionName the package manager reports for this app. Without it the tests
        // expect "1.0" and no update; with "0.9" the stub's update reply counts as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }

    @Test
    public void networkPaneShowsStatusRechecksAndOpensWifiSettings() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Right after start the pane shows the network row's title and a connected status from
        // Robolectric's default network.
        assertEquals(str(R.string.set_network), ((TextView) view(R.id.current_option)).getText().toString());
        assertEquals(str(R.string.connected), ((TextView) view(R.id.net_status)).getText().toString());
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switches the active network to Wi-Fi before the recheck, so the type label the recheck
        // writes is the Wi-Fi string.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        view(R.id.check_network_btn).performClick();
        // The spinner shows as soon as the button is clicked; the recheck's result only lands
        // after the delayed step below.
        assertEquals(View.VISIBLE, view(R.id.main_progress).getVisibility());
        // The paused looper only runs delayed work when the clock moves, so advancing two seconds
        // lets the recheck finish and hide the spinner.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.GONE, view(R.id.main_progress).getVisibility());
        assertEquals(str(R.string.wifi), ((TextView) view(R.id.net_type)).getText().toString());
        view(R.id.open_network_btn).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    /** J36: the remote background's URL is not decoded, so no request goes out and the local one stays. */
    @Test
    public void remoteBackgroundErrorPathKeepsTheLocalBackground() {
        // Records HTTP calls for this test only; the finally block removes the hook so later tests
        // are not recorded.
        HttpCalls calls = HttpCalls.install();
        try {
            settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // Polls until the local drawable is drawn as the top layout's background.
            assertTrue(Stub.waitFor(() -> pixel(settings.topRelativeLayout) == pixelOf(R.drawable.back111)));
            // The request's address cannot be read, so no request for a background goes out.
            shadowOf(Looper.getMainLooper()).idle();
            // An empty list means no recorded call matched "/", so no background request was sent.
            assertEquals(List.of(), calls.matching("/"));
        } finally {
            HttpCalls.uninstall();
        }
    }

    private static void pin(ParentalControlFragment pane, String old, String fresh) {
        // Fills the old and new PIN fields and presses the request button; the pane answers with a
        // toast.
        pane.parentPassEt.setText(old);
        pane.newPassEt.setText(fresh);
        pane.requestBut.performClick();
    }

    @Test
    public void parentalPinRulesThenTheNewPinGuardsAdultGroups() {
        ParentalControlFragment pane = (ParentalControlFragment) pane(1);
        pin(pane, "", "4321");
        assertEquals(str(R.string.field_cannot_empty), ShadowToast.getTextOfLatestToast());
        // A wrong old PIN is refused and the in-memory PIN stays at its baseline.
        pin(pane, "1111", "4321");
        assertEquals(str(R.string.enter_correct_parent_password), ShadowToast.getTextOfLatestToast());
        assertEquals("0000", AppConfig.parentPin);
        // A new PIN of spaces alone would be stored empty and could never be entered again.
        pin(pane, "0000", "   ");
        assertEquals(str(R.string.field_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("0000", AppConfig.parentPin);
        // With the right old PIN and a real new one, the update succeeds.
        pin(pane, "0000", "4321");
        assertEquals(str(R.string.password_updated_successfully), ShadowToast.getTextOfLatestToast());
        // The next start reads the saved PIN; the live screen's adult group asks for it.
        AppConfig.parentPin = "0000";
        M3uClassicExoMobileActivity live = Robolectric.buildActivity(M3uClassicExoMobileActivity.class, activateM3u()).setup().get();
        // Category rows sit two positions ahead of m3uLiveGroups: row 2 is group 0, row 3 is group
        // 1, and so on.
        int adult = 2;
        // Stops at the first group whose lower-cased name contains "adult"; the lookup throws if
        // the playlist has no such group.
        while (!ChannelRepository.m3uLiveGroups.get(adult - 2).name.toLowerCase().contains("adult")) {
            adult++;
        }
        // Opening a locked group shows the PIN dialog instead of its channels.
        live.categoryList.performItemClick(null, adult, adult);
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.lock_et);
        field.setText("0000");
        ShadowDialog.getLatestDialog().findViewById(R.id.lock_ok_button).performClick();
        // The old PIN is refused with a toast and no channels are shown.
        assertEquals(str(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(live.visibleChannels.isEmpty());
        field.setText("4321");
        ShadowDialog.getLatestDialog().findViewById(R.id.lock_ok_button).performClick();
        // The new PIN unlocks the group and its channels fill the list.
        assertFalse(live.visibleChannels.isEmpty());
    }

    /** Starts the update pane with the download task held back until the test runs it. */
    private UpdateFragment updatePane(List<Runnable> background) {
        // AsyncTask work is queued in the given list instead of running, so the test decides when
        // the download runs and can act on the dialog first.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        UpdateFragment pane = (UpdateFragment) pane(2);
        // Waits for the update check's result text before the update button is checked and
        // clicked.
        assertTrue(Stub.waitFor(() -> str(R.string.update_is_available).equals(pane.checkingText.getText().toString())));
        assertEquals(View.VISIBLE, pane.updateButton.getVisibility());
        // The click shows the progress dialog and queues the download task in the background list.
        pane.updateButton.performClick();
        return pane;
    }

    @Test
    public void updateDownloadsWithProgressThenAsksForInstallPermissionThenInstalls() throws Exception {
        Stub.forgetFileProviderPaths();
        version("0.9");
        // Starts with installs from this app not allowed, so the pane has to send the user to the
        // permission page first.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        List<Runnable> background = new ArrayList<>();
        UpdateFragment pane = updatePane(background);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Runs the queued download on the test thread; idling then delivers its progress and
        // completion to the main thread.
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // At the end the dialog reached 100 and was dismissed.
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
        File apk = new File(pane.downloadPath, "app.apk");
        // More than 4 KiB on disk shows the stub's file was actually written.
        assertTrue(apk.length() > 4 * 1024);
        // Installs from this app are not allowed yet: their settings page first, then the installer.
        Intent allow = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", allow.getAction());
        // Allows installs, then returns RESULT_OK to the settings screen, which must now start the
        // installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(settings).receiveResult(allow, Activity.RESULT_OK, null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over as a content URI whose authority is the package name plus
        // ".provider".
        assertEquals(app.getPackageName() + ".provider", install.getData().getAuthority());
    }

    @Test
    public void updateDownloadCancelledInstallsNothing() {
        version("0.9");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        List<Runnable> background = new ArrayList<>();
        UpdateFragment pane = updatePane(background);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Pressing the negative button cancels; idling runs that handling before the queued task
        // runs, so the task starts already cancelled.
        dialog.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(pane.downloadTask.isCancelled());
        // A cancelled download starts neither the permission page nor the installer.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void updateCheckNoNewerVersionOrServerErrorShowsNoUpdate() {
        // With the default version "1.0" the stub's offered version is not newer, so no update is
        // offered.
        UpdateFragment same = (UpdateFragment) pane(2);
        assertTrue(Stub.waitFor(() -> str(R.string.no_update_available).equals(same.checkingText.getText().toString())));
        assertEquals(View.GONE, same.updateButton.getVisibility());
        version("0.9");
        // Points the check at a path the stub does not serve. With "0.9" an update would be
        // offered, so showing "no update" proves a failed check is shown that way.
        AppConfig.updateRequestUrl = stub.baseUrl() + "/missing/";
        UpdateFragment failed = (UpdateFragment) pane(2);
        assertTrue(Stub.waitFor(() -> str(R.string.no_update_available).equals(failed.checkingText.getText().toString())));
        assertEquals(View.GONE, failed.updateButton.getVisibility());
    }

    @Test
    public void mainScreenStyleChosenIsTheHomeLayout() {
        // Row 3 is the main screen style pane.
        pane(3);
        CheckBox grid = view(R.id.grid_checkbox);
        CheckBox italic = view(R.id.italic_checkbox);
        // Nothing stored yet: the pane ticks the style Home then uses.
        assertTrue(italic.isChecked());
        assertFalse(grid.isChecked());
        // Ticking grid unticks italic, so the two boxes act as one choice.
        grid.performClick();
        assertFalse(italic.isChecked());
        // A Home built after the click inflates the grid-style layout.
        assertEquals(R.layout.activity_mobile_newhome_set2, home().topBackgroundLayout.getSourceLayoutResId());
    }

    /** Live screen style, content strategy, live TV type, auto boot: the pane ticks the stored (or default) value, a click stores the other. */
    @Test
    public void choicePanesStoreTheValueTheirReadersRead() {
        // Stores "setno" so the auto boot pane starts with its "no" box (p2) ticked; clicking p1
        // must then store "setyes".
        prefs("setautobootoption", "currentbootornot", "setno");
        // Each row holds the menu position, the box ticked at start, the other box, the preference
        // file, the key, and the value the other box stores.
        Object[][] panes = {
                {4, R.id.lite_checkbox, R.id.general_checkbox, "LiveScreenPreferences", "Livemainscreen", "Livescreennormal"},
                {12, R.id.p2_checkbox, R.id.p1_checkbox, "sortContentPreferences", "contenttype", "loadonruntime"},
                {13, R.id.p1_checkbox, R.id.p2_checkbox, "ltt_pref_file", "ltt_key", "ltt_set_modern"},
                {14, R.id.p2_checkbox, R.id.p1_checkbox, "setautobootoption", "currentbootornot", "setyes"}};
        for (Object[] p : panes) {
            pane((Integer) p[0]);
            CheckBox ticked = view((Integer) p[1]);
            CheckBox other = view((Integer) p[2]);
            assertTrue(ticked.isChecked());
            other.performClick();
            // For example, on the live TV type row, clicking p2 must store "ltt_set_modern" under
            // ltt_key.
            assertEquals(p[5], pref((String) p[3], (String) p[4]));
            assertTrue(other.isChecked());
            assertFalse(ticked.isChecked());
            // Clicking the ticked box again keeps it ticked, as its value stays stored.
            other.performClick();
            assertTrue(other.isChecked());
        }
    }

    /** J34: after "yes" in the auto boot pane a boot opens Home; after "no" it opens nothing. */
    @Test
    public void autoBootChoiceDecidesWhetherBootOpensHome() {
        // Row 14 is auto boot; p1 stores the "yes" value, as the table above shows.
        pane(14);
        ((CheckBox) view(R.id.p1_checkbox)).performClick();
        // The boot broadcast goes to the app's receivers; idling lets them run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, so the flag
        // must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        ((CheckBox) view(R.id.p2_checkbox)).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The first check already took the earlier start, so null means this boot started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void languageChosenAppliesToTheScreensOpenedNext() {
        pane(5);
        ListView list = view(R.id.language_list);
        // Row 1 of the language list stores "ar".
        list.performItemClick(null, 1, 1);
        assertEquals("ar", pref("stblanguagepref", "stblanguageis"));
        // Screens built after the choice take their locale from the stored language.
        Activity next = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("ar", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ar", home().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void appInfoShowsVersionAndDeviceIds() {
        // The pane shows this token in its expiry field.
        AppConfig.deviceToken = "2030-01-01";
        pane(6);
        // Without a version() call the package reports "1.0".
        assertEquals("1.0", ((TextView) view(R.id.app_version)).getText().toString());
        assertEquals("2030-01-01", ((TextView) view(R.id.app_expiry)).getText().toString());
        assertFalse(((TextView) view(R.id.app_mac1)).getText().toString().isEmpty());
    }

    @Test
    public void clearCacheEmptiesStoresFilesAndPreferences() throws Exception {
        // Seeds every kind of store the pane should empty: the category and channel caches,
        // several preference files, and one file each in the cache and files folders.
        LiveCategoryCache categories = new LiveCategoryCache(app);
        categories.addCategory(new Category2("1", "News", "0", 1), stub.portalUrl());
        LiveChannelCache channels = new LiveChannelCache(app);
        Channel channel = new Channel();
        channel.streamId = "11";
        channels.addChannel(channel, "news");
        prefs("Preferences", "portalpass", "4321");
        prefs("MainScreenPreferences", "stbmainscreen", "stbmainscreengrid");
        prefs("LiveScreenPreferences", "Livemainscreen", "Livescreennormal");
        prefs("backgroundPref", "newbackgroundis", "back115");
        assertTrue(new File(app.getCacheDir(), "image.tmp").createNewFile());
        assertTrue(new File(app.getFilesDir(), "list.tmp").createNewFile());
        ClearCacheFragment pane = (ClearCacheFragment) pane(7);
        // The click shows a dialog; the clearing and its toast only happen after the delay below.
        pane.clearCacheButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advancing three seconds runs the delayed clear and its completion toast.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(str(R.string.all_data_refreshed), ShadowToast.getTextOfLatestToast());
        assertTrue(categories.getCategories(stub.portalUrl()).isEmpty());
        assertTrue(channels.getChannelIds("news").isEmpty());
        // Removed keys read back as null.
        assertNull(pref("Preferences", "portalpass"));
        assertNull(pref("backgroundPref", "newbackgroundis"));
        assertFalse(new File(app.getCacheDir(), "image.tmp").exists());
        assertFalse(new File(app.getFilesDir(), "list.tmp").exists());
        // Back to the defaults: the style panes tick what Home reads when nothing is stored.
        pane(3);
        assertTrue(((CheckBox) view(R.id.italic_checkbox)).isChecked());
        // With the style preference cleared, Home falls back to the plain layout instead of the
        // grid one.
        assertEquals(R.layout.activity_mobile_newhome, home().topBackgroundLayout.getSourceLayoutResId());
        pane(4);
        // The live screen style falls back to the lite box.
        assertTrue(((CheckBox) view(R.id.lite_checkbox)).isChecked());
        assertFalse(((CheckBox) view(R.id.general_checkbox)).isChecked());
        // Cleared again, the dialog cancelled and another page opened before the three seconds
        // end: the completion toast still shows.
        ((ClearCacheFragment) pane(7)).clearCacheButton.performClick();
        ShadowDialog.getLatestDialog().cancel();
        // Row 8 opens another pane while the delayed clear is still pending.
        click(settings, 8);
        // Drops earlier toasts, so the check below sees only a toast from the second clear's
        // delayed completion.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(str(R.string.all_data_refreshed), ShadowToast.getTextOfLatestToast());
    }

    private Intent manageCategories() {
        // Row 8 is category management; its button starts the screen the device size calls for.
        pane(8);
        view(R.id.req_send_button).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void manageCategoriesOpensTheMobileScreenOnPhones() {
        assertEquals(HideMobileCatActivity.class.getName(), manageCategories().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw800dp")
    public void manageCategoriesOpensTheCheckboxScreenOnTablets() {
        assertEquals(HideCatActivity.class.getName(), manageCategories().getComponent().getClassName());
    }

    @Test
    public void livePlayerChosenPlaysTheNextLiveChannel() {
        // Row 9 is the live player choice; ticking the Android player unticks Exo.
        pane(9);
        view(R.id.android_player_checkbox).performClick();
        assertFalse(((CheckBox) view(R.id.exo_player_checkbox)).isChecked());
        // The next playlist activation opens the Ijk live screen instead of the Exo one.
        assertEquals(M3uClassicIjkMobileActivity.class.getName(), activateM3u().getComponent().getClassName());
    }

    @Test
    public void vodPlayerChosenPlaysTheNextMovie() {
        // Row 10 is the VOD player choice; ticking VLC sends the next movie to the VLC player
        // screen.
        pane(10);
        view(R.id.vlc_player_checkbox).performClick();
        activateM3u();
        home.moviesLayout.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(M3uMoviesMobileActivity.class.getName(), open.getComponent().getClassName());
        M3uMoviesMobileActivity movies = Robolectric.buildActivity(M3uMoviesMobileActivity.class, open).setup().get();
        // Plays the first movie of the stub playlist, which must open the VLC player screen.
        movies.playChannel(ChannelRepository.m3uMovieItems.get(0), 0);
        assertEquals(VlcM3uMoviesActivity.class.getName(), shadowOf(movies).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wallpaperChosenBecomesTheHomeBackground() {
        home();
        // Home starts with the local drawable back113 as its background.
        assertTrue(Stub.waitFor(() -> pixel(home.topBackgroundLayout) == pixelOf(R.drawable.back113)));
        home.settingsLayout.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The settings screen is built from Home's own intent, so its result can be handed back to
        // Home below.
        settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        ChangeBackgroundFragment pane = (ChangeBackgroundFragment) click(settings, 11);
        // The fifth image stores the back115 wallpaper and confirms it with a toast.
        pane.bgImage5.performClick();
        assertEquals(str(R.string.you_have_changed_main_screen_wall), ShadowToast.getTextOfLatestToast());
        settings.finish();
        // Home gets a cancelled result, yet it must still reload and show back115.
        shadowOf(home).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertTrue(Stub.waitFor(() -> pixel(home.topBackgroundLayout) == pixelOf(R.drawable.back115)));
    }

    @Test
    public void systemSettingsPaneOpensTheDeviceSettings() {
        // Row 15 is the system settings pane; its button opens the device's settings.
        pane(15);
        view(R.id.open_all_settings_btn).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    /** J39: no menu row hosts the apps grid; hosted in the settings container it lists and launches apps. */
    @Test
    public void systemAppsGridHostedInSettingsLaunchesTheApp() {
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        // Registers an app with a launcher filter, so the grid's list of launchable activities
        // includes it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SystemAppsFragment apps = new SystemAppsFragment();
        // commitNow makes the fragment's views and list exist before the lines below read them.
        settings.getSupportFragmentManager().beginTransaction().replace(R.id.settings_frame_container, apps).commitNow();
        // position ends at the index of the first entry from the notes package. If none matches it
        // equals the list's size, and the check below fails when the adapter holds as many items
        // as the list.
        int position = 0;
        for (ResolveInfo info : apps.launchableActivities) {
            if (!info.activityInfo.packageName.equals(notes.getPackageName())) {
                position++;
            } else {
                break;
            }
        }
        assertTrue(position < apps.appsGrid.getAdapter().getCount());
        // Clicking that cell must start an activity from the notes package.
        apps.appsGrid.performItemClick(null, position, position);
        Intent launch = shadowOf(settings).getNextStartedActivity();
        assertEquals(notes.getPackageName(), launch.getComponent().getPackageName());
    }
}
