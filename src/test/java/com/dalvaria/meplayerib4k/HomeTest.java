/*
 * Exercises HomeActivity and the screens it hands off to under Robolectric. setUp starts the stub
 * server and records HTTP calls through HttpCalls; tearDown stops the recording and restores the
 * default time zone. Most tests go through laterLaunch, which writes the home preference and then
 * calls launch, which like Android does not resume a screen that finished in onCreate; the
 * first-run test calls launch without that preference. Checks read the activity's fields, the
 * shared preferences, the recorded "path status" call list and the next started intent, which
 * assertStarted consumes so successive tile clicks are checked in turn.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity;
import com.staff.faciltv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConfig;
import app.core.CryptoUtil;
import app.core.ChannelRepository;
import app.core.DeviceInfo;
import app.core.model.ServerEntry;
import stubserver.StubServer;
import testsupport.HttpCalls;
import testsupport.Stub;

/** The home screen's jobs: screen, first run, activation, playlist entries, weather, contacts, update, background. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StubServer server;
    private HttpCalls calls;
    /**
     * The Robolectric application, used by every helper for preferences, strings, system services
     * and shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = Stub.server();
        // Installed before any launch so requests made during onCreate are already recorded.
        calls = HttpCalls.install();
    }

    @After
    public void tearDown() {
        HttpCalls.uninstall();
        // Passing null makes TimeZone fall back to the JVM's own default, undoing the zone the
        // clock test sets.
        TimeZone.setDefault(null);
    }

    // J1: clock, date, MAC, network icon, the wallpaper pane's background, six tiles, Back twice.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeScreenShowsClockMacNetworkAndBackgroundAndExitsOnSecondBack() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, which the connection icon must then show as wifi_net.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Picks background back115 before the launch reads it.
        app.getSharedPreferences("backgroundPref", 0).edit().putString("newbackgroundis", "back115").commit();
        // A zone where it is now 15:xx, which the 12-hour clock shows as 03:xx PM.
        int offset = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // Example: at 09:xx UTC the offset is floorMod(15-9,24)=6, giving UTC+6; at 20:xx UTC it
        // is floorMod(-5,24)=19, which is above 11 and becomes -5. This keeps the offset between
        // -12 and +11.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 11 ? offset - 24 : offset)));
        HomeActivity home = laterLaunch();

        // The pattern also accepts 04 in case the hour rolls over between choosing the zone and
        // reading the clock; the message argument prints the actual text on failure.
        assertTrue(home.showTimeTv.getText().toString(), home.showTimeTv.getText().toString().matches("0[34]:\\d\\d PM"));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), home.dateTv.getText().toString());
        assertEquals(DeviceInfo.getMacAddresses(app)[0], home.macAddressTv.getText().toString());
        assertEquals(R.drawable.wifi_net, shadowOf(home.connectionIcon.getDrawable()).getCreatedFromResId());
        // The background bitmap is set after launch, so it is polled for before its pixel is read.
        assertTrue(Stub.waitFor(() -> home.topBackgroundLayout.getBackground() instanceof BitmapDrawable));
        // back115 is the green one (#1b5e20); the default back113 is brown.
        assertEquals(0xff1b5e20, ((BitmapDrawable) home.topBackgroundLayout.getBackground()).getBitmap().getPixel(0, 0));
        // Only checks that each of the six tiles has a listener; what they open is covered by the
        // portal and M3U tests.
        for (int id : new int[]{R.id.tv_layout, R.id.movies_layout, R.id.series_layout, R.id.catchup_layout,
                R.id.settings_layout, R.id.playlist_layout}) {
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }

        // The first Back only shows the reminder toast; the second finishes the activity.
        home.onBackPressed();
        assertEquals(app.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    // J1 rule: TV before tablet before phone, and the grid style picks the _set2 layouts.
    @Test
    public void layoutFollowsDeviceAndMainScreenStyle() {
        // Default phone qualifiers and no style preference give the plain mobile layout.
        assertEquals(R.layout.activity_mobile_newhome, layoutOf(laterLaunch()));
        // The style preference persists across later launches within the test, so each step below
        // changes one input.
        style("stbmainscreengrid");
        assertEquals(R.layout.activity_mobile_newhome_set2, layoutOf(laterLaunch()));
        // The leading + adds sw800dp to the current qualifiers, making later launches tablets.
        RuntimeEnvironment.setQualifiers("+sw800dp");
        assertEquals(R.layout.activity_newhome_set2, layoutOf(laterLaunch()));
        style("stbmainscreenitalic");
        assertEquals(R.layout.activity_newhome, layoutOf(laterLaunch()));
        // tv() keeps sw800dp set, so the TV layout here shows television winning over tablet.
        tv();
        assertEquals(R.layout.activity_newhome_androidtv, layoutOf(laterLaunch()));
        style("stbmainscreengrid");
        assertEquals(R.layout.activity_newhome_androidtv_set2, layoutOf(laterLaunch()));
    }

    // J2: first launch seeds the defaults and opens the instructions; their device-key request is
    // refused (also at the domain endpoint's address) and Continue goes back home.
    @Test
    @Config(qualifiers = "sw800dp")
    public void firstRunSeedsDefaultsAndInstructionsRequestKeyThenContinueHome() {
        // No home preference is written first, so this is a first launch: HomeActivity finishes in
        // onCreate and launch skips start and resume.
        HomeActivity home = launch(new Intent(app, HomeActivity.class));
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), next.getComponent().getClassName());
        // These are the seeded defaults; home_pref_1111 is set to good, the same value laterLaunch
        // writes.
        assertEquals("ltt_set_normal", pref("ltt_pref_file", "ltt_key"));
        assertEquals("Livescreennormal", pref("LiveScreenPreferences", "Livemainscreen"));
        assertEquals("liveexoplayer1", pref("liveplayerPreferences1", "liveappplayer1"));
        assertEquals("0000", pref("Preferences", "portalpass"));
        assertEquals("good", pref("home_prefs_1111", "home_pref_1111"));

        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, next).setup().get();
        assertEquals(DeviceInfo.getMacAddresses(app)[0], instructions.deviceIdText.getText().toString());
        // The key request is refused, the domain endpoint answers 200, and the request repeated at
        // the address it gives is refused too, which leaves the key field empty.
        assertTrue(Stub.waitFor(() -> calls.inOrder("/api/auth 403", "/api/media/domain_Url 200", "/api/auth 403")));
        assertEquals("", instructions.deviceKeyText.getText().toString());

        instructions.okButton.performClick();
        Intent back = shadowOf(instructions).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // Continue starts home again in a new, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }

    // J3: the licence server refuses, the domain endpoint's address refuses too, and the screen
    // ends unactivated: no account shown, nothing opened, the connecting indicator hidden.
    @Test
    public void activationIsRefusedThroughTheDomainFallback() {
        tv();
        HomeActivity home = laterLaunch();
        // The wait also requires the connecting indicator to be gone, so the empty labels below
        // are the final state and not a request still running.
        assertTrue(Stub.waitWithClock(() -> calls.inOrder("/api/auth 403", "/api/media/domain_Url 200", "/api/auth 403")
                && home.findViewById(R.id.connecting_indicator).getVisibility() == View.GONE));
        assertEquals("", home.usernameTv.getText().toString());
        assertEquals("", home.expiryDateTv.getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // J3 error path: a failing domain endpoint hands over to the remote-config domain.
    @Test
    public void failingDomainEndpointFallsBackToRemoteConfigDomain() {
        // A path the stub server answers with 404, which forces the remote-config domain to be
        // used.
        AppConfig.domainUrlEndpoint = server.baseUrl() + "/api/media/none";
        HomeActivity home = laterLaunch();
        assertTrue(Stub.waitWithClock(() -> calls.inOrder("/api/auth 403", "/api/media/none 404", "/api/auth 403")
                && home.findViewById(R.id.connecting_indicator).getVisibility() == View.GONE));
        // The repeated request uses the remote-config domain, which is the stub server's base URL.
        assertEquals(server.baseUrl(), home.firebaseDomain);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // J38 (behind the check): an expired reply, read back from the encoded form the activation
    // exchange uses, opens the subscription screen with the device key.
    @Test
    public void expiredReplyOpensSubscriptionScreenWithDeviceKey() throws Exception {
        HomeActivity home = laterLaunch();
        // decryptHandy with keyPattern produces the encoded form and decryptString turns it back,
        // so handleActivationResponse receives the reply after the same step the exchange applies.
        // An expiry of -1 is yesterday.
        String encoded = CryptoUtil.decryptHandy(AppConfig.keyPattern, reply(-1, m3uEntry("first")).toString());
        home.handleActivationResponse(CryptoUtil.decryptString(AppConfig.keyPattern, encoded));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // No playlist entry is activated from an expired reply.
        assertNull(home.playlistInfo);

        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, next).setup().get();
        // The subscription screen shows the device key taken from the reply.
        assertEquals(app.getString(R.string.subscription_device_key, "KEY-0042"),
                subscription.deviceKeyText.getText().toString());
    }

    // J4 portal: redirect probe, login, account labels and server info, live TV opens; then the tiles.
    @Test
    public void portalEntryLogsInShowsAccountOpensLiveTvAndTiles() throws Exception {
        HomeActivity home = laterLaunch();
        // The entry carries the username and password the stub server accepts, so activatePlaylist
        // logs in to the portal.
        home.activatePlaylist(portalEntry(server.username(), server.password()));
        assertTrue(Stub.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertStarted(home, ExoMobileChannelsActivity.class);
        // The portal root is redirected (302) before player_api.php is called, and activePortalUrl
        // ends as the base URL.
        assertTrue(calls.inOrder("/ 302", "/player_api.php 200"));
        assertEquals(server.baseUrl(), AppConfig.activePortalUrl);
        assertEquals(server.username(), home.usernameTv.getText().toString());
        assertFalse(home.expiryDateTv.getText().toString().isEmpty());
        assertTrue(home.daysLeftTv.getText().toString().matches("\\d+ days left"));
        assertEquals(server.baseUrl(), AppConfig.streamBaseUrl);
        assertEquals("Europe/Luxembourg", AppConfig.timeZone);
        assertFalse(ChannelRepository.liveCategories.isEmpty());

        // Movies and series are polled for because their screens start after a load; catch-up,
        // settings and playlist are checked straight after the click.
        home.findViewById(R.id.movies_layout).performClick();
        assertTrue(Stub.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertStarted(home, MoviesMobileActivity.class);
        home.findViewById(R.id.series_layout).performClick();
        assertTrue(Stub.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertStarted(home, TvSeriesMobileActivity.class);
        home.findViewById(R.id.catchup_layout).performClick();
        assertStarted(home, CatchUpTvActivity.class);
        home.findViewById(R.id.settings_layout).performClick();
        assertStarted(home, SettingActivity.class);
        home.findViewById(R.id.playlist_layout).performClick();
        assertStarted(home, SettingsActivity.class);
    }

    // J4 rule: wrong credentials and an expired account are reported and open nothing; the
    // expired account's content fetch ends with the indicator hidden.
    @Test
    public void portalLoginReportsWrongCredentialsAndExpiredAccount() throws Exception {
        HomeActivity home = laterLaunch();
        // A wrong password is reported through the incorrect_up toast.
        home.activatePlaylist(portalEntry(server.username(), "wrong"));
        assertTrue(Stub.waitFor(() -> app.getString(R.string.incorrect_up).equals(ShadowToast.getTextOfLatestToast())));
        // An account the stub server reports as expired is reported through its own toast and
        // fills no labels.
        home.activatePlaylist(portalEntry("lapsed", "lapsed2024"));
        assertTrue(Stub.waitFor(() -> app.getString(R.string.user_account_is_expired).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("", home.usernameTv.getText().toString());
        // The expired account's movie categories are no list: the indicator does not spin on.
        home.moviesLayout.performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.connecting_indicator).getVisibility());
        assertTrue(Stub.waitFor(() -> home.findViewById(R.id.connecting_indicator).getVisibility() == View.GONE));
    }

    // J4 M3U (tablet): the playlist is loaded and parsed, M3U mode marked, the M3U live player
    // opens; the movie and series tiles open the M3U screens.
    @Test
    @Config(qualifiers = "sw800dp")
    public void m3uEntryLoadsPlaylistAndOpensM3uScreens() throws Exception {
        HomeActivity home = laterLaunch();
        // An entry with only a name and a URL is activated as M3U: the portal credentials end as
        // null and the parsed items fill the three M3U lists.
        home.activatePlaylist(ServerEntry.fromJson(new JSONObject().put("name", server.portalUrl()).put("url", server.m3uUrl())));
        assertTrue(Stub.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertStarted(home, M3uClassicExoMobileActivity.class);
        assertEquals(app.getString(R.string.playlist_successfully_added), ShadowToast.getTextOfLatestToast());
        assertNull(AppConfig.portalUsername);
        assertNull(AppConfig.portalPassword);
        assertFalse(ChannelRepository.m3uLiveItems.isEmpty());
        assertFalse(ChannelRepository.m3uMovieItems.isEmpty());
        assertFalse(ChannelRepository.m3uSeriesItems.isEmpty());

        home.findViewById(R.id.movies_layout).performClick();
        assertStarted(home, M3uMoviesActivity.class);
        home.findViewById(R.id.series_layout).performClick();
        assertStarted(home, M3uTvSeriesActivity.class);
        // In M3U mode the live tile opens the same M3U live player the activation did.
        home.findViewById(R.id.tv_layout).performClick();
        assertStarted(home, M3uClassicExoMobileActivity.class);
    }

    // J5: public IP, location, then the weather panel.
    @Test
    public void weatherPanelIsFilledFromTheWeatherChain() {
        tv();
        HomeActivity home = laterLaunch();
        // The city arrives only after the public-IP and location requests, so it is polled for
        // before the temperatures are read.
        assertTrue(Stub.waitWithClock(() -> "Luxembourg".equals(home.cityTv.getText().toString())));
        assertEquals("9°C", home.minTempTv.getText().toString());
        assertEquals("16°C", home.maxTempTv.getText().toString());
        assertEquals(app.getString(R.string.feels_like) + "Clouds", home.weatherConditionTv.getText().toString());
        assertEquals(R.drawable.a04d, shadowOf(home.weatherIconIv.getDrawable()).getCreatedFromResId());
    }

    // J6: contact details.
    @Test
    public void contactDetailsAreShown() {
        HomeActivity home = laterLaunch();
        TextView info = home.findViewById(R.id.scrollText);
        assertTrue(Stub.waitWithClock(() -> info.getText().length() > 0));
        assertTrue(info.getText().toString().startsWith("Welcome!"));
        // The welcome text view is left selected as well as filled.
        assertTrue(info.isSelected());
        assertEquals("support@vendor.example", ((TextView) home.findViewById(R.id.email_con)).getText().toString());
        assertEquals("+352 20 00 00 00", ((TextView) home.findViewById(R.id.phone_con)).getText().toString());
    }

    // J8: the remote background's hidden URL is not opened: no request, the local background stays.
    @Test
    public void remoteBackgroundEndsInItsErrorPathAndLocalBackgroundStays() {
        HomeActivity home = laterLaunch();
        assertTrue(Stub.waitFor(() -> home.topBackgroundLayout.getBackground() instanceof BitmapDrawable));
        Drawable local = home.topBackgroundLayout.getBackground();
        // The call count before the reload; an equal count afterwards means loadBackgroundImage
        // made no request.
        int before = calls.size();
        home.loadBackgroundImage();
        // Runs every posted main-thread task, so any error path has finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, calls.size());
        // The very same drawable object stays on the layout.
        assertEquals(local, home.topBackgroundLayout.getBackground());
    }

    // J7 version endpoint: a newer version starts the download behind its progress dialog, whose
    // Cancel stops it and not a second offer's download.
    @Test
    public void versionEndpointOfferStartsDownloadThatCancelStops() {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Runnable> held = new ArrayList<>();
        // Holds AsyncTask work in a list without running it, so no download progresses and the
        // dialog stays up for Cancel to be pressed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        HomeActivity home = laterLaunch();
        // Asks the version endpoint as an app at 0.9; the reply points at app-1.0.apk.
        home.checkForUpdate(AppConfig.apkVersionUrl + "0.9");
        assertTrue(Stub.waitFor(() -> home.apkDownloadTask != null));
        HomeActivity.ApkDownloadTask first = home.apkDownloadTask;
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(server.baseUrl() + "/apk/app-1.0.apk", home.updateUrl);
        // isUpdating stays false on this path, unlike the remote-config path below.
        assertFalse(home.isUpdating);
        // A second offer replaces apkDownloadTask, while the dialog taken above still belongs to
        // the first task.
        home.checkForUpdate(AppConfig.apkVersionUrl + "0.9");
        assertTrue(Stub.waitFor(() -> home.apkDownloadTask != first));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(first.isCancelled());
        // Cancel stops only the first task; the one now in the field, from the second offer, keeps
        // running.
        assertFalse(home.apkDownloadTask.isCancelled());
        // Cancelling shows no toast and opens nothing.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // J7 remote config: mpii_isupdate yes and a higher mpii_ver download the APK with progress;
    // the stub's APK is unsigned, so it is deleted and no install intent is sent.
    @Test
    public void remoteConfigOfferDownloadsButUnsignedApkIsNotInstalled() {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Lowering the installed versionName to 0.9 makes the remote config's mpii_ver newer, so
        // the download starts on launch without a call to checkForUpdate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        HomeActivity home = laterLaunch();
        assertTrue(Stub.waitFor(() -> home.apkDownloadTask != null
                && home.apkDownloadTask.getStatus() == android.os.AsyncTask.Status.FINISHED));
        assertTrue(home.isUpdating);
        ProgressDialog dialog = home.apkDownloadTask.progressDialog;
        // The dialog reached 100 and was closed when the task finished.
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
        assertTrue(calls.inOrder("/rtdb/Data.json 200", "/apk/app-1.0.apk 200"));
        // The downloaded app.apk is removed because its signers do not match the app's.
        assertFalse(new File(home.downloadDirectory, "app.apk").exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // J7 rule: install only when the archive's signers equal the app's.
    @Test
    public void installIntentOnlyWhenSignersMatch() throws Exception {
        Stub.forgetFileProviderPaths();
        // Install permission starts refused, so the first matching install goes to the
        // unknown-sources settings.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        HomeActivity home = laterLaunch();
        Signature ours = new Signature("a1b2c3");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{ours};
        File apk = new File(app.getExternalFilesDir(null), "app.apk");
        // Points installApk at the folder where the test creates app.apk.
        home.downloadDirectory = apk.getParent() + "/";
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature("d4e5f6")};
        // The package manager reports this archive info for the file's path, which is where
        // installApk reads the archive's signers from.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        // An empty file is enough, since the archive info comes from the line above, not from the
        // file.
        new FileOutputStream(apk).close();
        home.installApk();
        assertNull(shadowOf(home).getNextStartedActivity());
        // A signer mismatch deletes the file and starts nothing.
        assertFalse(apk.exists());

        new FileOutputStream(apk).close();
        archive.signatures = new Signature[]{ours};
        home.installApk();
        // Matching signers without install permission open the unknown-sources settings instead of
        // installing.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        home.installApk();
        Intent install = shadowOf(home).getNextStartedActivity();
        // With permission granted the install is an ACTION_VIEW intent carrying the APK MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // J7 rule: when the app is current, neither the version endpoint nor the remote config downloads.
    @Test
    public void currentVersionStartsNoDownload() {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = laterLaunch();
        // A 200 on the 1.0 version path and a set firebaseDomain show that both checks have run
        // before the absence of a download is asserted.
        assertTrue(Stub.waitWithClock(() -> calls.inOrder("/api/media/apk/version/1.0 200") && home.firebaseDomain != null));
        assertNull(home.apkDownloadTask);
        assertFalse(home.isUpdating);
    }

    /** Starts the home screen as Android does: a screen finished in onCreate is not resumed. */
    private static HomeActivity launch(Intent intent) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).create();
        // Skipping start and resume matters for the first-run test, whose HomeActivity finishes in
        // onCreate.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** A launch after the first run. */
    private HomeActivity laterLaunch() {
        // commit writes synchronously, so the flag is in place before onCreate reads it.
        app.getSharedPreferences("home_prefs_1111", 0).edit().putString("home_pref_1111", "good").commit();
        return launch(new Intent(app, HomeActivity.class));
    }

    private void tv() {
        // The leading + adds xhdpi to the current qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+xhdpi");
        Stub.television();
    }

    private void style(String style) {
        // Persists for every later launch in the same test until overwritten.
        app.getSharedPreferences("MainScreenPreferences", 0).edit().putString("stbmainscreen", style).commit();
    }

    private static int layoutOf(HomeActivity home) {
        // The layout resource the top background view was inflated from, which identifies the home
        // layout that was chosen.
        return home.topBackgroundLayout.getSourceLayoutResId();
    }

    private String pref(String file, String key) {
        // Null when the key is absent, so a default that was not seeded fails the assertEquals.
        return app.getSharedPreferences(file, 0).getString(key, null);
    }

    private static void assertStarted(HomeActivity home, Class<?> screen) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Compares class names and maps a missing intent to null, so a screen that did not start
        // fails with a message rather than a NullPointerException; getNextStartedActivity also
        // consumes the intent.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** A decrypted activation reply: expiry in days from today, the device key and the entries. */
    private static JSONObject reply(int expiryDays, JSONObject... entries) throws Exception {
        Calendar day = Calendar.getInstance();
        // A negative value moves the date into the past, for example -1 gives yesterday, formatted
        // yyyy-MM-dd below.
        day.add(Calendar.DAY_OF_MONTH, expiryDays);
        JSONArray urls = new JSONArray();
        for (JSONObject entry : entries) {
            urls.put(entry);
        }
        return new JSONObject().put("expire_date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()))
                .put("device_key", "KEY-0042").put("urls", urls);
    }

    private JSONObject m3uEntry(String name) throws Exception {
        // The name is the portal URL plus "/" and the given suffix; the URL is the stub server's
        // M3U playlist.
        return new JSONObject().put("name", server.portalUrl() + "/" + name).put("url", server.m3uUrl());
    }

    private ServerEntry portalEntry(String username, String password) throws Exception {
        // The same name and M3U URL as an M3U entry, plus credentials, which make the entry a
        // portal login.
        return ServerEntry.fromJson(new JSONObject().put("name", server.portalUrl()).put("url", server.m3uUrl())
                .put("username", username).put("password", password));
    }
}
