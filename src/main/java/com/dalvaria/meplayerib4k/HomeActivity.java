/*
 * Runs the app's home screen. It picks a TV, tablet or phone layout and shows the clock, network
 * icon, weather and contact details. Its six tiles lead to live TV, movies, series, catch-up, the
 * playlist screen and settings. Once a network is up it sends an encrypted activation request
 * carrying the MAC address. The decrypted reply chooses a server entry, which is then either
 * logged into as a username/password portal or loaded as an M3U playlist. Portal content is
 * fetched in chained steps (categories, then streams) that share the requestParams field and fill
 * static caches before a player or browser activity starts. A realtime database listener and a
 * separate update check can each start an APK download, which is installed only if its signers
 * match this app's.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkNormalTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxVlcNormalTvPlayerActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicIjkMobileActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicVlcMobileActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesMobileActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesMobileActivity;
import com.staff.faciltv.R;

import app.network.RequestQueueSingleton;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.CryptoUtil;
import app.core.DeviceInfo;
import app.core.HomeBackgroundTarget;
import app.core.NetworkTypeHelper;
import app.core.M3uPlaylistLoader;
import app.core.Session;
import player.shared.common.WeatherTask;
import app.core.model.Category2;
import app.core.model.CategoryItem;
import app.core.model.Channel;
import app.core.model.Channel2;
import app.core.model.ChannelGroup;
import app.core.model.Movie;
import app.core.model.Category;
import app.core.model.SeriesItem;
import app.core.model.SeriesCategory;
import app.core.model.VodCategory;
import app.core.model.ServerEntry;
import player.shared.common.storage.LiveCategoryCache;
import player.shared.common.storage.HiddenCategoryStore;
import player.shared.common.storage.LocalDatabase;
import player.shared.common.storage.LocalSettingsDatabase;
import player.shared.common.storage.LiveChannelCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements WeatherTask.Listener so that loadWeather can hand itself to the task and get the
 * reply back through onWeatherResult. Most content state lives in static holders (AppConfig, the
 * model classes' maps, ChannelRepository) that the started activities also read. Each fetch chain
 * must therefore finish filling them before startActivity runs. AppConfig.portalUsername and
 * AppConfig.portalPassword carry the account username and password, as activatePlaylist assigns
 * them; both being null marks an M3U source throughout this class.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, WeatherTask.Listener {
    /**
     * Display size in pixels, written in onCreate from the default display. The fields are static,
     * so every reader sees the values of the most recently created instance.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * First entry from DeviceInfo.getMacAddresses, or empty if that lookup throws. Sent as
     * mac_address in both activation payloads and shown in macAddressTv.
     */
    public String macAddress = "";
    /**
     * Thread started by fetchLocation to run WeatherLoadRunnable; each location reply replaces it
     * with a new thread.
     */
    public Thread locationThread;
    public LinearLayout tvLayout,moviesLayout,seriesLayout,catchupLayout,playlistLayout,settingsLayout;
    public RelativeLayout topBackgroundLayout;
    public TextView usernameTv,expiryDateTv,connectingMsgTv;
    /**
     * APK location for ApkDownloadTask, set by firebaseListener from mpii_url or by checkForUpdate
     * from the file field. onRequestPermissionsResult downloads whatever this holds after a grant,
     * so it must be set before requestStoragePermission is called.
     */
    public String updateUrl ="";
    /**
     * Domain read from the mpii_domain node. firebaseRetryRunnable polls this field and uses it as
     * the activation base URL once it is non-empty.
     */
    public String firebaseDomain;
    /**
     * The most recent download task. The progress dialog's Cancel button cancels whatever task
     * this field holds at that moment.
     */
    public ApkDownloadTask apkDownloadTask = null;
    /**
     * device_key from an activation reply whose expiry has passed; passed to SubscriptionActivity
     * as the key extra.
     */
    public String deviceKey ="";
    public FirebaseDatabase firebaseDatabase;
    public DatabaseReference databaseRef;
    /**
     * Server entry last passed to activatePlaylist. loginToPortal's error path reads its name
     * and url to fall back to M3U loading.
     */
    public ServerEntry playlistInfo;
    /**
     * Form values for the next portal request. Each request's parameter override copies this map
     * only when the request asks for its parameters. Callers must therefore put username, password
     * and action here before queueing, and a later overwrite changes what a request still waiting
     * in the queue will send.
     */
    public HashMap<String,String> requestParams;
    /**
     * From the isTablet boolean resource. Together with isAndroidTv it decides the layout and
     * which activity variant each tile opens.
     */
    public boolean isTablet;
    /**
     * Category store keyed by portal (AppConfig.portalKey). SaveLiveCategoriesTask
     * writes it, and openLiveTv reads it to decide whether live categories must be fetched again.
     */
    public LiveCategoryCache liveCategoryCache;
    /**
     * Per-category channel lists keyed by portal and category id. Written by SaveLiveChannelsTask,
     * which either appends to them or replaces them depending on a saved sort preference.
     */
    public LiveChannelCache liveChannelCache;
    public DisplayMetrics displayMetrics;
    /**
     * True while the activity is in the foreground. networkCheckRunnable starts the heartbeat only
     * when this is true. onPause, onDestroy and the first-run redirect clear it.
     */
    public boolean isResumed;
    public ImageView weatherIconIv,connectionIcon;
    public TextView cityTv,maxTempTv,minTempTv,weatherConditionTv,showTimeTv,dateTv,daysLeftTv,macAddressTv;

    public HomeActivity() {
        new LinkedList<>();
    }

    /**
     * On ACTION_SCREEN_ON, starts a fresh HomeActivity in a new task that clears the old one, so
     * the whole home flow (activation, playlist load) runs again after the screen wakes.
     * Registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("HomeActivity", "onReceive: screen off ho gai...");
                try {
                    Intent restartIntent = new Intent(HomeActivity.this,HomeActivity.class);
                    // NEW_TASK combined with CLEAR_TASK removes every activity in the task, this
                    // instance included, before the new home screen appears. Nothing from the old
                    // screen's state carries over except statics.
                    restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivityForResult(restartIntent,0);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    };


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Builds the screen and starts background work in a fixed order. Layout and views come first,
     * then the receivers and clock, first-run defaults and the realtime database listener. After
     * those come the MAC lookup, the local databases and the delayed background fetch. The network
     * poll posted here is the only path that calls startHeartbeat, which in turn starts activation
     * and content loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // giving specification of display metrics to check for android tv device.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("HomeActivity", "onCreate: "+isTablet+ " "+displayMetrics.densityDpi+" "+displayMetrics.density +" "
        +displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // Home style preference. The grid value selects the _set2 layouts and any other value
        // (including the italic default) the plain ones. Each style has TV, tablet and phone
        // variants, six layouts in all. All of them must contain the view ids looked up below, or
        // the later setOnClickListener calls throw.
        String curMode = getSharedPreferences("MainScreenPreferences", MODE_PRIVATE).getString("stbmainscreen", "stbmainscreenitalic");
        if(curMode.equals("stbmainscreengrid")){
            // TV is tested before tablet, so a TV whose isTablet resource is also true still gets
            // the TV layout.
            if(isAndroidTv(uiModeManager,displayMetrics.densityDpi)){
                setContentView(R.layout.activity_newhome_androidtv_set2);
            }
            else if (isTablet){
                setContentView(R.layout.activity_newhome_set2);
            }
            else {
                setContentView(R.layout.activity_mobile_newhome_set2);
            }
        }
        else {
            if(isAndroidTv(uiModeManager,displayMetrics.densityDpi)){
                setContentView(R.layout.activity_newhome_androidtv);
            }
            else if (isTablet){
                setContentView(R.layout.activity_newhome);
            }
            else {
                setContentView(R.layout.activity_mobile_newhome);
            }
        }
        // Empties every static content cache at startup so categories or channels left in the
        // process from an earlier session cannot appear under the new one.
        clearCachedLists();

        connectingMsgTv = findViewById(R.id.connecting_msg);

        tvLayout = findViewById(R.id.tv_layout);
        moviesLayout = findViewById(R.id.movies_layout);
        seriesLayout = findViewById(R.id.series_layout);
        catchupLayout = findViewById(R.id.catchup_layout);
        playlistLayout = findViewById(R.id.playlist_layout);
        settingsLayout = findViewById(R.id.settings_layout);

        tvLayout.setOnClickListener(this);
        moviesLayout.setOnClickListener(this);
        seriesLayout.setOnClickListener(this);
        catchupLayout.setOnClickListener(this);
        playlistLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);

        curMode.equals("stbmainscreengrid");
        // Focus wraps around the tile row for D-pad use: left from the live TV tile moves to
        // settings, and right from settings returns to live TV.
        tvLayout.setNextFocusLeftId(R.id.settings_layout);
        settingsLayout.setNextFocusRightId(R.id.tv_layout);

        usernameTv = findViewById(R.id.username_tv);
        expiryDateTv = findViewById(R.id.expiry_date);

        weatherIconIv = findViewById(R.id.weather_icon2);
        cityTv = findViewById(R.id.city2);
        maxTempTv = findViewById(R.id.max_weather_temp2);
        minTempTv = findViewById(R.id.min_weather_temp2);
        weatherConditionTv = findViewById(R.id.weather_con2);

        // method to set date and time to text view;
        showTimeTv = findViewById(R.id.showtime);
        dateTv = findViewById(R.id.showdate);
        connectionIcon = findViewById(R.id.connection_icon);
        // NetworkTypeHelper returns a type string. wifi and eth (compared without case) pick their
        // icons, and anything else shows the no-network icon. networkReceiver repeats the same
        // mapping on every registered broadcast.
        String connectionType = NetworkTypeHelper.getConnectionType(HomeActivity.this);
        if(connectionType.equalsIgnoreCase("wifi")){
            connectionIcon.setImageResource(R.drawable.wifi_net);
        }
        else if(connectionType.equalsIgnoreCase("eth")){
            connectionIcon.setImageResource(R.drawable.ethernet_net);
        }
        else {
            connectionIcon.setImageResource(R.drawable.nonetwork);
        }

        // Wi-Fi state and connectivity broadcasts refresh the connection icon while this instance
        // lives. The receiver is unregistered in onDestroy.
        IntentFilter filter=new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);


        Calendar currentDate = Calendar.getInstance();
        // clockRunnable formats with these same two patterns, so a change here must be made there
        // as well or the display will switch format after the first refresh.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dateHumanFormat = new SimpleDateFormat("dd/MM/yyyy");
        showTimeTv.setText(dateFormat.format(currentDate.getTime()));
        dateTv.setText(dateHumanFormat.format(currentDate.getTime()));

        // First refresh comes after 20 s. clockRunnable reschedules itself until isUpdating
        // becomes true.
        new Handler().postDelayed(clockRunnable,20000);
        try {
            Calendar currentDate1 = Calendar.getInstance();
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH : mm");
            SimpleDateFormat dateHumanFormat1 = new SimpleDateFormat("dd - MM - yyyy");
            dateFormat1.format(currentDate1.getTime());
            dateHumanFormat1.format(currentDate1.getTime());
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        // Set before the first-run check, which clears it again when the instructions screen takes
        // over.
        isResumed = true;

        try {
            topBackgroundLayout = findViewById(R.id.top_relative_layout);
            // Background drawable name from backgroundPref, resolved to a resource id in this
            // package. getIdentifier yields 0 when no drawable has that name. onActivityResult
            // repeats this after the settings screen returns.
            String backgroundName = getSharedPreferences("backgroundPref",0).getString("newbackgroundis","back113");
            int id2 = getResources().getIdentifier(backgroundName, "drawable", getPackageName());
            loadBackground(id2);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            // appVersion feeds the update-check URL in startHeartbeat and the version comparison in
            // firebaseListener. If the package lookup fails it keeps whatever value it already
            // had.
            AppConfig.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        // Tablets, and TVs whose isTablet resource is true, also hide the action bar and system
        // bars. Phones only get fullscreen and keep-screen-on.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi(HomeActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // First-run gate. Until home_pref_1111 holds good, every screen and player preference gets
        // its default, the gate is marked, and the instructions screen replaces this one. Each
        // write uses commit, so the values are on disk before InstructionsActivity starts reading
        // them.
        final SharedPreferences prefs = getSharedPreferences("home_prefs_1111", MODE_PRIVATE);
        String firstrun = prefs.getString("home_pref_1111","");
        if (!firstrun.equals("good")) {
            getSharedPreferences("ltt_pref_file", MODE_PRIVATE).edit().putString("ltt_key", "ltt_set_normal").commit();
            getSharedPreferences("setautobootoption", MODE_PRIVATE).edit().putString("currentbootornot", "setno").commit();
            getSharedPreferences("sortContentPreferences", MODE_PRIVATE).edit().putString("contenttype", "loadonruntime").commit();
            getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE).edit().putString("Livemainscreen", "Livescreennormal").commit();
            getSharedPreferences("Preferences", MODE_PRIVATE).edit().putString("stbmodelis", "mag250").commit();
            getSharedPreferences("StbHwPreferences", MODE_PRIVATE).edit().putString("stbhwis", "hw17").commit();
            getSharedPreferences("livetvPreferences", MODE_PRIVATE).edit().putString("tvlivestyle", "tvsmartstyle").commit();
            getSharedPreferences("vodPreferences", MODE_PRIVATE).edit().putString("vodstyle", "gridstyle").commit();
            getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE).edit().putString("liveappplayer1", "liveexoplayer1").commit();
            getSharedPreferences("playerPreferences", MODE_PRIVATE).edit().putString("appplayer", "vodexoplayer").commit();
            getSharedPreferences("Preferences", MODE_PRIVATE).edit().putString("portalpass", "0000").commit();
            getSharedPreferences("home_prefs_1111", MODE_PRIVATE).edit().putString("home_pref_1111", "good").commit();
            getSharedPreferences("MainScreenPreferences", MODE_PRIVATE).edit().putString("stbmainscreen", "stbmainscreenitalic").commit();
            // finish() does not end onCreate; the rest of the method still runs on this instance.
            // Android then skips onResume for a finished activity. Because isResumed is now false,
            // networkCheckRunnable from this instance never starts the heartbeat.
            try {
                isResumed = false;
                Intent intent = new Intent(HomeActivity.this, InstructionsActivity.class);
                startActivity(intent);
                finish();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // A second gate under IboPrefs_111, independent of the first. It seeds the live-TV style
        // and the channel and series sort orders exactly once. Failures are logged and onCreate
        // continues.
        try {
            SharedPreferences prefs23 = getSharedPreferences("IboPrefs_111", MODE_PRIVATE);
            String firstrun23 = prefs23.getString("ibo_pref_name_1112","");
            if (!firstrun23.equalsIgnoreCase("good")) {
                SharedPreferences.Editor editorlttp = getSharedPreferences("ltt_pref_file", MODE_PRIVATE).edit();
                editorlttp.putString("ltt_key", "ltt_set_normal");
                editorlttp.commit();

                SharedPreferences.Editor sortChannel = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE).edit();
                sortChannel.putString("stb_sort_Pref_name","stb_sort_latest");
                sortChannel.commit();

                SharedPreferences.Editor sortSeries = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).edit();
                sortSeries.putString("stb_series_sort_Pref_name","stb_series_sort_latest");
                sortSeries.commit();

                SharedPreferences.Editor iboedit23 = prefs23.edit();
                iboedit23.putString("ibo_pref_name_1112","good");
                iboedit23.commit();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        // Resolves the Realtime Database instance and listens on its "Data" node.
        firebaseDatabase = FirebaseDatabase.getInstance();
        // Listens on the Data child at the database root. firebaseListener receives every snapshot
        // of it, which is how remote update flags and the fallback domain reach this screen.
        databaseRef = firebaseDatabase.getReference().child("Data");
        databaseRef.addValueEventListener(firebaseListener);
        // Resets session flags. No playlist position is selected, no update is running, and the
        // user counts as not logged in until activatePlaylist sets portalLoginStarted.
        AppConfig.selectedPosition = -1;
        isUpdating = false;
        AppConfig.portalLoginStarted = false;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        try {
            // Both branches take the first address and percent-encode each colon as %3A for
            // DeviceInfo, so two hex pairs joined by a colon become the pairs joined by
            // %3A. An empty array throws inside the try and leaves macAddress empty, which is then
            // also what activation sends.
            String macAddresses[] = DeviceInfo.getMacAddresses(this);
            if (macAddresses.length > 1) {
                DeviceInfo.setEncodedMacAddress(macAddresses[0].replace(":", "%3A"));
                macAddress = macAddresses[0];
            } else {
                macAddress = macAddresses[0];
                DeviceInfo.setEncodedMacAddress(macAddresses[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        daysLeftTv = findViewById(R.id.daysleft_tv);
        macAddressTv = findViewById(R.id.mac_tv);
        macAddressTv.setText(macAddress);

        try {
            String appVersionCode = AppConfig.appVersion + "_" + Build.VERSION.SDK_INT + "_ibo_" + Build.MODEL ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parental PIN from Preferences; the first-run block seeds its default value.
        AppConfig.parentPin = getSharedPreferences("Preferences", MODE_PRIVATE).getString("portalpass", "0000");

        // Registered after everything above is set up; onDestroy unregisters it unconditionally,
        // so this registration must stay in onCreate.
        IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, screenOnFilter);
        // First network check after 100 ms. networkCheckRunnable keeps polling every 800 ms until
        // some network reports CONNECTED.
        new Handler().postDelayed(networkCheckRunnable,100);

        // Shared database singletons are created once per process and reused by later instances
        // and other screens.
        if (LocalDatabase.instance == null) {
            LocalDatabase.instance = new LocalDatabase(this);
        }
        if (LocalSettingsDatabase.instance == null) {
            LocalSettingsDatabase.instance = new LocalSettingsDatabase(this);
        }
        liveCategoryCache = new LiveCategoryCache(this);
        liveChannelCache = new LiveChannelCache(this);
        // The remote background request runs 4 s after onCreate, after the local background chosen
        // above has already been applied.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBackgroundImage();
            }
        },4000);
        // Whenever the system bars come back (the fullscreen flag or the hide-navigation flag is
        // cleared), they are hidden again 2 s later. This happens only on tablets; phones keep
        // whatever bars the system shows.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {

                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(isTablet) {
                                        hideSystemUi(HomeActivity.this);
                                    }
                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Refreshes time and date every 20 s. It stops rescheduling once isUpdating is true, which
     * onDestroy and the start of an update download both set; after that the clock stays frozen at
     * its last value.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar currentDate = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat dateHumanFormat = new SimpleDateFormat("dd/MM/yyyy");
                showTimeTv.setText(dateFormat.format(currentDate.getTime()));
                dateTv.setText(dateHumanFormat.format(currentDate.getTime()));
                // The isUpdating check is what ends the loop. Without it the posted runnable would
                // keep firing after onDestroy and write to views of a destroyed screen.
                if(!isUpdating){
                    new Handler().postDelayed(clockRunnable,20000);
                }
            }
            catch (Exception ex){
                Log.d("Rowan", "Exception in setTime");
            }
        }
    };

    /**
     * Polls connectivity. While no network reports CONNECTED it reposts itself every 800 ms. Once
     * connected it stops polling and starts the heartbeat only if the activity is resumed at that
     * moment. startHeartbeat has no other caller, so a poll that succeeds while paused never
     * starts activation for this instance.
     */
    public Runnable networkCheckRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isNetConnected = isNetworkConnected(HomeActivity.this.getApplication());


            if(!isNetConnected){
                //delay
                new Handler().postDelayed(HomeActivity.this.networkCheckRunnable,800);
            }
            if (isNetConnected) {
                Log.d("HomeActivity", "can start: "+HomeActivity.this.isResumed);
                if (HomeActivity.this.isResumed) {
                    startHeartbeat();
                }

            }
        }
    };


    /**
     * True for 3 s after the first back press; a second press inside that window exits.
     */
    public Boolean exitPending = false;

    /**
     * The first press shows the press-again toast and arms exitPending. A second press within 3 s
     * finishes the activity and, 1.5 s later, exitRunnable kills the process.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            finish();
            new Handler().postDelayed(exitRunnable,1500);
            return;
        }

        Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();

        exitPending = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 3000);
    }

    /**
     * Ends the whole process rather than only this activity, so static caches, singletons and
     * queued requests are all dropped.
     */
    public Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            catch (Exception ex){
            }
        }
    };

    /**
     * Set when an update download begins and in onDestroy. It stops clockRunnable from
     * rescheduling and keeps handleActivationResponse from falling back to the first server entry.
     */
    public boolean isUpdating = false;

    /**
     * Each tile first replaces the loading text. Live TV needs a network and then branches three
     * ways: M3U players when there are no credentials, openLiveTv on TV or tablet, and a direct
     * category fetch on phones. Movies and series choose between M3U and portal screens with the
     * same credentials test. Catch-up always uses the portal category flow. Settings and playlist
     * open for a result, so onActivityResult can react when they close.
     */
    @Override
    public void onClick(final View v) {
        try{
            switch (v.getId()) {
                case R.id.tv_layout:
                    try{
                        showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                        Boolean isNetConnected = isNetworkConnected(getApplication());
                        if (isNetConnected) {
                            // Both credentials being null is the M3U marker that
                            // activatePlaylist's playlist branch sets; any portal account has at
                            // least one of them.
                            if(AppConfig.portalUsername == null && AppConfig.portalPassword == null){
                                openM3uLiveTv();
                            }
                            else if (isAndroidTv((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi) || isTablet) {
                                openLiveTv();
                            }
                            else {
                                loadLiveCategories("live");
                            }
                        } else {
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.make_sure_you_are_connected_to_network), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case R.id.movies_layout:
                    try{
                        showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                        if(AppConfig.portalUsername == null && AppConfig.portalPassword == null){
                            openM3uMovies();
                        }
                        else {
                            openMovies();
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case R.id.series_layout:
                    try{
                        showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                        if(AppConfig.portalUsername == null && AppConfig.portalPassword == null){
                            openM3uSeries();
                        }
                        else {
                            openSeries();
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case R.id.catchup_layout:
                    try{
                        showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                        // Catch-up does not check the network first. With no connection the
                        // category request fails and its error handler hides the indicator.
                        loadLiveCategories("catchup");
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case R.id.settings_layout:
                    try{
                        showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                        Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
                        // Request codes 7777 and 8888 let onActivityResult reload the background
                        // after settings closes and refresh account labels after the playlist
                        // screen closes.
                        startActivityForResult(intent, 7777);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
                case R.id.playlist_layout:
                    try{
                        showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                        Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                        startActivityForResult(intent, 8888);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Marks the activity as foreground, so a networkCheckRunnable that succeeds from now on may
     * start the heartbeat.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Clearing isResumed here means a connection found while another activity is on top does not
     * start activation.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("HomeActivity", "onPause: called");
        isResumed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("HomeActivity", "onKeyDown: " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides navigation and status bars on the given activity and its action bar, if it has one.
     * The flags are applied both before and after the action bar is hidden. Static, so other
     * activities can call it with themselves.
     */
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void noOp() {
    }

    /**
     * Builds the weather URL from the latitude and longitude that fetchLocation stored. It runs
     * WeatherTask with this activity as listener, so the reply returns through onWeatherResult.
     */
    public void loadWeather() {
        try {
            String finalUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + AppConfig.latitude + "&lon=" + AppConfig.longitude
                    + "&APPID=YOUR_OPENWEATHERMAP_API_KEY";

            WeatherTask downloadTask = new WeatherTask();
            Log.d("Rowan", "set listener called weather task");

            downloadTask.listener = this;
            downloadTask.execute(new String[]{finalUrl});

        } catch (Exception e) {
            e.printStackTrace();

            Log.d("Rowan", "Exception in display weather in else");
        }
    }

    /**
     * A failed lookup leaves the weather views exactly as they were.
     */
    @Override
    public void onWeatherFailed() {

    }

    /**
     * A null result is ignored; updateWeather parses anything else.
     */
    @Override
    public void onWeatherResult(String resultJson) {
        if(resultJson !=null){
            updateWeather(resultJson);
        }
    }

    /**
     * Code 79 returns from the unknown-sources settings page opened by installApk, which is simply
     * called again. 7777 and 8888 are the settings and playlist screens launched from onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 79) {
            Log.d("HomeActivity", "onActivityResult: called ");
            // installApk re-checks canRequestPackageInstalls, so if the user left the page without
            // allowing installs, the settings page opens again.
            installApk();
        } else if(requestCode == 7777){
            try {
                String backgroundName = getSharedPreferences("backgroundPref",0).getString("newbackgroundis","back113");
                int id = getResources().getIdentifier(backgroundName, "drawable", getPackageName());
                loadBackground(id);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        } else if(requestCode == 8888){
            try {
                if(usernameTv != null && expiryDateTv !=null){
                    // Shows the values the portal login callbacks keep in AppConfig: they store
                    // the username in accountUsername, the formatted expiry in accountExpiryText and the
                    // day count in accountDaysLeft.
                    usernameTv.setText(AppConfig.accountUsername);
                    expiryDateTv.setText(AppConfig.accountExpiryText);
                    daysLeftTv.setText(AppConfig.accountDaysLeft+getResources().getString(R.string.days_left_msg));
                }

                // The playlist screen asks for live TV by returning RESULT_OK with loadtv set to
                // yes. If that extra is missing, equals throws inside the try and nothing opens.
                if(resultCode==RESULT_OK && data != null && data.getStringExtra("loadtv").equals("yes")){
                    showLoadingMessage(getResources().getString(R.string.loading_please_wait));
                    if(AppConfig.portalUsername == null && AppConfig.portalPassword == null){
                        openM3uLiveTv();
                    }
                    else if (isAndroidTv((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi) || isTablet) {
                        openLiveTv();
                    }
                    else {
                        loadLiveCategories("live");
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        try {
            if (requestCode != 111 && Session.current != null) {
                boolean isFirstRun = AppConfig.isFirstRun;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Dispatches once live data is in place. catchup opens the catch-up screen and normal opens
     * the older player set. Any other value chooses by device and by the LiveScreenPreferences
     * style. The classic style, which is also the default when unset, opens the full player
     * screens; any other style opens the normal variants.
     */
    public final void openLiveSection(String Livescreensclassic){
        try {

            // Section strings are compared exactly, with case, so callers must pass catchup,
            // normal or live literally.
            if (Livescreensclassic.equals("catchup")) {
                Intent intent = new Intent(HomeActivity.this, CatchUpTvActivity.class);
                startActivity(intent);
            }
            else if (Livescreensclassic.equals("normal")) {
                openOldLivePlayer();
            }
            else {
                // TV and tablet take identical paths; only phones use the mobile activities.
                if(isAndroidTv((UiModeManager) getSystemService(Context.UI_MODE_SERVICE),displayMetrics.densityDpi)){
                    String Livescreens = getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE).getString("Livemainscreen", "Livescreenclassic");
                    if (Livescreens.equals("Livescreenclassic")) {
                        TvBoxTvPlayer();
                    } else {
                        openTvBoxNormalPlayer();
                    }
                }
                else if (isTablet){
                    String Livescreens = getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE).getString("Livemainscreen", "Livescreenclassic");
                    if (Livescreens.equals("Livescreenclassic")) {
                        TvBoxTvPlayer();
                    } else {
                        openTvBoxNormalPlayer();
                    }
                }
                else {
                    String Livescreens = getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE).getString("Livemainscreen", "Livescreenclassic");
                    if (Livescreens.equals("Livescreenclassic")) {
                        openMobileLivePlayer();
                    } else {
                        openMobileLivePlayerFallback();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reuses Category2.categories when it already has entries. Otherwise it shows the
     * indicator, sets the get_live_categories form values and fetches; fetchLiveCategoriesFor
     * later opens the same section. The section string passes through unchanged to
     * openLiveSection.
     */
    public void loadLiveCategories(String Livescreensclassic) {
        try {
            if (!Category2.categories.isEmpty()) {
                openLiveSection(Livescreensclassic);
            }
            else {
                showConnectingIndicator();
                requestParams = new HashMap<String, String>();
                requestParams.clear();

                // The username and password come from AppConfig as activatePlaylist set them; on
                // an M3U source both would be null here.
                requestParams.put("username", AppConfig.portalUsername);
                requestParams.put("password", AppConfig.portalPassword);
                requestParams.put("action", "get_live_categories");
                fetchLiveCategoriesFor(Livescreensclassic);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing unless both credentials are null, so calling it while a portal account is
     * active has no effect. TV and tablet choose classic or normal by the live-screen style.
     * Phones always get the classic mobile M3U player, whatever the style.
     */
    public final void openM3uLiveTv(){
        try {
            if(AppConfig.portalUsername == null && AppConfig.portalPassword == null){
                if(isAndroidTv((UiModeManager) getSystemService(Context.UI_MODE_SERVICE),displayMetrics.densityDpi)){
                    String Livescreens = getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE).getString("Livemainscreen", "Livescreenclassic");
                    if (Livescreens.equals("Livescreenclassic")) {
                        openM3uTvBoxTvPlayer();
                    } else {
                        openM3uTvBoxNormalPlayer();
                    }
                }
                else if(isTablet){
                    String Livescreens = getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE).getString("Livemainscreen", "Livescreenclassic");
                    if (Livescreens.equals("Livescreenclassic")) {
                        openM3uTvBoxTvPlayer();
                    } else {
                        openM3uTvBoxNormalPlayer();
                    }
                }
                else {
                    getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE).getString("Livemainscreen", "Livescreenclassic").equals("Livescreenclassic");
                    openM3uClassicMobilePlayer();
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * If the current layout lacks connecting_indicator, findViewById returns null and the
     * exception is only logged.
     */
    public void hideConnectingIndicator(){
        try {
            findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shown at the start of every fetch chain and hidden by its last success step or by any
     * request error handler.
     */
    public void showConnectingIndicator(){
        try {
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Loads the drawable with the given resource id and sets it on topBackgroundLayout. Two of the
     * Drawable-argument callbacks and any exception while building the load paint
     * colorSettingBackground1 instead; the fourth callback does nothing. topBackgroundLayout must
     * already be found, as onCreate does just before its first call.
     */
    public void loadBackground(int id) {
        try {
            ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(Integer.valueOf(id)).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable drawable = (Drawable) resource;
                            topBackgroundLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topBackgroundLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this,R.color.colorSettingBackground1));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topBackgroundLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this,R.color.colorSettingBackground1));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                    });

        } catch (Exception ex) {
            try {
                topBackgroundLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this,R.color.colorSettingBackground1));
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the thread fetchLocation starts and only hands the weather request over to the UI
     * thread.
     */
    public class WeatherLoadRunnable implements Runnable {

        @Override
        public void run() {
            try {
                updateWeatherOnUiThread();
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
    }

    /**
     * loadWeather starts an AsyncTask and its callback touches views, so it is posted to the UI
     * thread rather than run on the location thread.
     */
    public void updateWeatherOnUiThread() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    loadWeather();
                } catch (Exception ex) {
                    Log.d("Rowan", "Exception in dowork"+ex.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Expects a JSON object whose location, min_temp, max_temp, weather and imageCode fields are
     * strings. A missing or non-string field throws after the earlier fields are already shown, so
     * the views can end up partly updated.
     */
    public void updateWeather(String result) {
        try {
            JSONObject jsonResponse = new JSONObject(result);
            // A missing or null weather field leaves every weather view untouched.
            if (jsonResponse.isNull("weather")) {
                return;
            }
            cityTv.setText((String) jsonResponse.get("location"));
            maxTempTv.setText((String) jsonResponse.get("max_temp"));
            minTempTv.setText((String) jsonResponse.get("min_temp"));
            weatherConditionTv.setText(getResources().getString(R.string.feels_like)+(String) jsonResponse.get("weather"));
            Resources res = getBaseContext().getResources();
            // The icon drawable is named a followed by imageCode and is looked up in the fixed
            // com.dalvaria.meplayerib4k package rather than getPackageName(). A 0 id, meaning no
            // such drawable there, keeps the previous icon.
            int resourceId = getResources().getIdentifier("a" + (String) jsonResponse.get("imageCode"), "drawable", "com.dalvaria.meplayerib4k");
            if (resourceId != 0) {
                Drawable flag = res.getDrawable(resourceId);
                weatherIconIv.setImageDrawable(flag);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("Rowan", "exception in update weather " + ex.getLocalizedMessage());
        }
    }

    /**
     * True as soon as any network from getAllNetworkInfo reports CONNECTED. A missing service or a
     * null list yields false. Connected is not the same as reachable, so requests after a true
     * result can still fail.
     */
    public boolean isNetworkConnected(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Refreshes the connection icon from NetworkTypeHelper on each registered broadcast. A null
     * type, or a layout without the icon, leaves the icon unchanged.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String connectionType = NetworkTypeHelper.getConnectionType(HomeActivity.this);
                if(connectionType !=null && connectionIcon!=null){
                    if(connectionType.equalsIgnoreCase("wifi")){
                        connectionIcon.setImageResource(R.drawable.wifi_net);
                    }
                    else if(connectionType.equalsIgnoreCase("eth")){
                        connectionIcon.setImageResource(R.drawable.ethernet_net);
                    }
                    else {
                        connectionIcon.setImageResource(R.drawable.nonetwork);
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            isNetworkConnected(HomeActivity.this);
        }
    };

    /**
     * isUpdating set here stops the clock loop. Both receivers were registered in onCreate, so
     * they are unregistered without tracking; an exception from either is only logged, and
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            isResumed = false;
            isUpdating = true;
            Log.d("HomeActivity", "onDestroy: called.");
            if(networkReceiver != null){
                unregisterReceiver(networkReceiver);
            }
            if(screenOnReceiver !=null){
                unregisterReceiver(screenOnReceiver);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. Returns true when it is granted to this process or
     * to the caller.
     */
    public final boolean hasStoragePermission() {
        String[] WRITE_READ_EXTERNAL_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String str : WRITE_READ_EXTERNAL_STORAGE) {
            if (checkCallingOrSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set by ApkDownloadTask to the external download folder with a trailing slash; installApk
     * appends app.apk to it. It stays empty until a download runs in this instance. A call to
     * installApk before that points at a bare app.apk path, which has no readable archive, fails
     * the signature check and returns.
     */
    public String downloadDirectory = "";

    /**
     * Downloads the update APK behind a 0-100 progress dialog and, unless cancelled, hands the
     * file to installApk from the background thread. The result is the download directory on
     * success, shut when the server gives no content length, and null on any exception.
     */
    public class ApkDownloadTask extends AsyncTask<String, String, String> {
        public Context context;
        public ProgressDialog progressDialog;
        public ApkDownloadTask(Context application){
            context = application;
        }
        /**
         * A cancelled task gets onCancelled instead of onPostExecute, so the dialog is dismissed
         * here and no failure toast appears.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            catch (Exception ex){
                Log.d("Rowan", "exception in oncancelled of asynk "+ex.getLocalizedMessage());
            }
        }
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getString(R.string.downloading_application));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            // Back and outside touches cannot close the dialog. Only the Cancel button does, and
            // it also cancels this task.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ApkDownloadTask.this.cancel(true);
                }
            });

            try {
                progressDialog.show();
            }
            catch (Exception ex){

            }
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... aurl) {
            try {
                URL url = new URL(aurl[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = urlConnection.getContentLength();
                // Without a known length no percentage can be computed, so nothing is downloaded
                // and shut is returned, which onPostExecute reports as a failure.
                if (fileLength != -1) {
                    long total = 0;
                    downloadDirectory = Environment.getExternalStorageDirectory() + "/download/";
                    Log.d("app Path", downloadDirectory);
                    File dir = new File(downloadDirectory);
                    dir.mkdirs();
                    File file = new File(dir, "app.apk");
                    // Any older app.apk is removed before writing, so the new file starts empty.
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    InputStream is = null;
                    try {
                        is = urlConnection.getInputStream();
                        byte[] buffer = new byte[1024];
                        int len1 = 0;
                        while ((len1 = is.read(buffer)) != -1) {
                            // Cancellation is checked once per 1024-byte read. The loop stops before
                            // writing the chunk it just read, and the later isCancelled test keeps
                            // installApk from running.
                            if (isCancelled()) {
                                break;
                            }
                            total += len1;    // add the downloaded bytes to total
                            // publishing the progress....
                            publishProgress("" + (int) ((total * 100) / fileLength));
                            fos.write(buffer, 0, len1);
                        }
                    } finally {
                        fos.close();
                        if (is != null) {
                            is.close();
                        }
                    }
                    // installApk runs here on the background thread, before onPostExecute
                    // dismisses the dialog.
                    if (!isCancelled()) {
                        installApk();
                    }
                    return downloadDirectory;

                } else {
                    return "shut";
                }
            } catch (Exception e) {
                return null;
            }
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress strings from doInBackground are whole percentages, so parseInt always
            // succeeds for them.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String unused) {
            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            catch (Exception ex){
                Log.d("Rowan", "Exception in on post execute . "+ex.getLocalizedMessage());
            }

            // Any non-success result (null, the text null, empty or shut) shows the
            // cannot-download toast. A successful download returns the directory and shows nothing
            // here.
            if (unused == null || unused.equalsIgnoreCase("null") || unused.isEmpty() || unused.equals("shut")) {
                Toast.makeText(context, getResources().getString(R.string.sorry_app_cannot_download_at_moment), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Second public-IP lookup, used only when fetchPublicIp fails. The trimmed reply is appended
     * to the IP-location URL. Errors here are ignored, so the weather stays empty if both lookups
     * fail.
     */
    public final void fetchPublicIpFallback(final String publicIpFinderUrl) {
        final StringRequest httpRequest = new StringRequest(0,
                publicIpFinderUrl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String publicIpResponse = (String) response;
                        try {
                            fetchLocation("http://ip-api.com/json/" + publicIpResponse.trim());
                        } catch (Exception e) {
                            Log.d("Rowan", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
    }

    // method for ota update of app.
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestStoragePermission() {
        // Request code 4123 is the one onRequestPermissionsResult matches to start downloading
        // updateUrl after a grant. Below Android M nothing is requested and no download follows
        // from here.
        String[] WRITE_READ_EXTERNAL_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(WRITE_READ_EXTERNAL_STORAGE, 4123);
        }
    }

    /**
     * Accepts the file only when it parses as an archive for this same package and its signer set
     * equals the installed app's.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // A file that is missing or unreadable as an archive, or one built for another
            // package, is rejected before any signatures are read.
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = installedInfo.signatures;
            if (archiveSignatures == null || archiveSignatures.length == 0 || installedSignatures == null || installedSignatures.length == 0) {
                return false;
            }
            // Comparing HashSets ignores the order of signers and requires exactly the same set on
            // both sides; one extra or one missing signer makes the result false.
            return new HashSet<Signature>(Arrays.asList(archiveSignatures)).equals(new HashSet<Signature>(Arrays.asList(installedSignatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Refuses and deletes any app.apk that fails isSignedLikeThisApp. On Android O and later it
     * first needs permission to install packages; without it the unknown-sources settings page
     * opens with request code 79, and onActivityResult calls back here. Android N and later share
     * the file through the FileProvider with a read grant. Older releases pass a plain file Uri.
     */
    public final void installApk() {
        try {
            Log.d("HomeActivity", "installApkProgramatically: " + downloadDirectory);
            File apkFile = new File(downloadDirectory + "app.apk");
            if (!isSignedLikeThisApp(apkFile)) {
                Log.i("HomeActivity", "installApkProgramatically: package does not match this application");
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                return;
            }
            Intent unknownSourcesIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName())));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("HomeActivity", "installApkProgramatically: called0");
                // Returns right after opening settings. The install resumes only through the
                // request-79 callback, which needs this instance and its downloadDirectory to
                // still exist.
                if (!getPackageManager().canRequestPackageInstalls()) {
                    Log.d("HomeActivity", "installApkProgramatically: called1");
                    startActivityForResult(unknownSourcesIntent, 79);
                    return;
                }
                Log.d("HomeActivity", "installApkProgramatically: called2");
                // The authority is this package name plus .provider and must match a provider
                // declared for the app; getUriForFile throws otherwise, and the outer catch only
                // logs it.
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(downloadDirectory + "app.apk"));
                Intent install = new Intent(Intent.ACTION_VIEW, contentUri);
                install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(install, 0);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileProvider.getUriForFile(this, "com.dalvaria.meplayerib4k.provider",
                        new File(downloadDirectory + "app.apk"));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 0);
            } else {
                // Below Android N a plain file Uri is accepted, so no provider or read grant is
                // needed.
                Uri uri = Uri.fromFile(new File(downloadDirectory, "app.apk"));
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(install, 0);
            }
        } catch (Exception p) {
            Log.i("HomeActivity", "" + p.getMessage());
        }
    }


    /**
     * True only when the UI mode is television and the density is either DisplayMetrics.DENSITY_TV
     * or 320 dpi. A TV at any other density counts as not-TV and falls to the tablet or phone
     * branches. Exceptions yield false.
     */
    public static boolean isAndroidTv(UiModeManager uiModeManager,int densityDpi){
        try {
            return  (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && densityDpi==DisplayMetrics.DENSITY_TV)
                    || (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && densityDpi==320);
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Live categories for the active portal: Favourite and History first, then the server's
     * categories. SaveLiveCategoriesTask fills it and SaveLiveChannelsTask reads it, both on
     * background threads. Vector synchronizes single calls but not the whole refill.
     */
    public Vector<Category2> playlistCategories = new Vector<Category2>();

    /**
     * First step of the phone and normal-player live flow. It requests the category list with the
     * values loadLiveCategories set, stores each category by id in Category2.categories and
     * lists the visible ones in ChannelRepository.liveCategories. It then sets get_live_streams
     * and calls fetchLiveStreamsAndOpen with the same section string. An error reply, or one that
     * cannot be read, hides the indicator and ends the chain.
     */
    public final void fetchLiveCategoriesFor(String requestedLay) {
        final String categoryNameToMatch = requestedLay;
        final StringRequest httpRequest = new StringRequest(1,
                AppConfig.activePortalUrl+AppConfig.accountPlayerApiPath,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String responseText = (String) response;
                        try {
                            Vector<String> hiddenCategoryList = new HiddenCategoryStore(HomeActivity.this).getHiddenCategories("catptable");

                            JSONArray carray = new JSONArray(responseText);
                            for (int p = 0; p < carray.length(); p++) {
                                JSONObject jsonObject = carray.getJSONObject(p);
                                Category2 category = new Category2();
                                try {
                                    category.categoryId = jsonObject.getString("category_id");
                                    category.categoryName = jsonObject.getString("category_name");
                                    // parent_id's value is unused, but getString throws when the
                                    // field is absent. That skips the map insert for that
                                    // category, while the hidden-list test below still runs for
                                    // it.
                                    jsonObject.getString("parent_id");
                                    // Categories are keyed by id, so a repeated id replaces the
                                    // earlier entry in the map while both still reach the list
                                    // below.
                                    Category2.categories.put(category.categoryId,category);
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                // Hidden entries are stored as the portal URL
                                // (portalKey) followed directly by the category name,
                                // so hiding applies per portal.
                                if(!hiddenCategoryList.contains(AppConfig.portalKey + category.categoryName)) {
                                    ChannelRepository.liveCategories.add(category);
                                }
                            }
                            // requestParams is replaced before the next request so that request
                            // carries the streams action. The category request already took its
                            // own copy when it was sent.
                            requestParams = new HashMap<String, String>();
                            requestParams.clear();

                            requestParams.put("username", AppConfig.portalUsername);
                            requestParams.put("password", AppConfig.portalPassword);
                            requestParams.put("action", "get_live_streams");

                            fetchLiveStreamsAndOpen(categoryNameToMatch);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            hideConnectingIndicator();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();
                        Log.d("mylog", "Volley error : " + error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Copies the shared requestParams when the request asks for its parameters and
                // returns null if none were ever set. The same override appears in every portal
                // request below.
                if(requestParams == null){
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                // Declares the parameters as a form-encoded body, which is the format every portal
                // request here sends.
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        httpRequest.setShouldCache(false);
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
    }

    /**
     * Parses every live stream object through Channel.parse, then hides the indicator and opens
     * the requested section. A malformed reply is logged and hides the indicator.
     */
    public final void fetchLiveStreamsAndOpen(final String requestedLay) {
        final StringRequest httpRequest = new StringRequest(1,
                AppConfig.activePortalUrl+AppConfig.accountPlayerApiPath,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String streamsResponse = (String) response;
                        try {
                            JSONArray carray = new JSONArray(streamsResponse);
                            for (int i = 0; i < carray.length(); i++) {
                                // Channel.parse keeps the parsed entries itself; the log line
                                // below reads their count from ChannelRepository.channels.
                                Channel.parse(carray.getJSONObject(i));
                            }
                            Log.d("HomeActivity", "onResponse: " + ChannelRepository.channels.size());
                            hideConnectingIndicator();
                            openLiveSection(requestedLay);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            hideConnectingIndicator();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();
                        Log.d("mylog", "Volley error : " + error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                if(requestParams == null){
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        httpRequest.setShouldCache(false);
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
    }

    /**
     * Loads an M3U playlist URL through M3uPlaylistLoader with an empty params map, on a background
     * thread.
     */
    public class LoadPlaylistTask extends AsyncTask<String, String, String> {
        public Map<String,String> params = new HashMap<String,String>();
        @Override
        protected String doInBackground(String... aurl) {
            try{
                // Failures are only logged. onPostExecute then finds the lists empty and reports
                // the playlist error.
                new M3uPlaylistLoader().request(aurl[0],"GET",params);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String unused) {
            try{
                hideConnectingIndicator();
                String message;
                // Success means at least one of ChannelRepository's M3U live, movie or series
                // lists has items. clearCachedLists emptied them before loading, so any item came
                // from this playlist.
                if(ChannelRepository.m3uLiveItems.size()==0 && ChannelRepository.m3uMovieItems.size()==0 && ChannelRepository.m3uSeriesItems.size()==0){
                    message = getResources().getString((R.string.playlist_error));
                }
                else {
                    message = getResources().getString((R.string.playlist_successfully_added));
                }
                Toast.makeText(HomeActivity.this, message, Toast.LENGTH_LONG).show();
                // Opens the M3U live player in both cases. openM3uLiveTv acts only while both
                // credentials are null, which the M3U branches set before this task starts.
                openM3uLiveTv();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Makes a server entry the active source. Credentials that are present and not the text null
     * select the portal path; otherwise the entry's url is loaded as M3U. Both paths save
     * the portal URL under Server_Activated_Playlist_Pref, so handleActivationResponse picks the
     * same entry on the next launch.
     */
    public final void activatePlaylist(final ServerEntry selectedPlaylist) {
        try {
            playlistInfo = selectedPlaylist;
            showConnectingIndicator();
            // Old content is dropped before the new source loads, so no screen mixes two servers'
            // lists.
            clearCachedLists();
            // The string null is treated like a missing value, so a reply that wrote null as text
            // still counts as an M3U entry.
            if (selectedPlaylist.username != null && !"null".equals(selectedPlaylist.username) && selectedPlaylist.password != null && !"null".equals(selectedPlaylist.password)) {
                AppConfig.activePortalUrl = selectedPlaylist.name;
                AppConfig.portalUsername = selectedPlaylist.username;
                AppConfig.portalPassword = selectedPlaylist.password;
                // portalKey is the key prefix for hidden categories and caches.
                // originalPortalUrl keeps the unresolved URL for loginToResolvedPortal's fallback.
                AppConfig.portalKey = selectedPlaylist.name;
                AppConfig.originalPortalUrl = selectedPlaylist.name;

                SharedPreferences.Editor sp = getSharedPreferences("Server_Activated_Playlist_Pref", MODE_PRIVATE).edit();
                sp.putString("Server_Activated_Playlist_Pref_Name", AppConfig.activePortalUrl);
                sp.commit();

                requestParams = new HashMap<String, String>();
                requestParams.clear();

                requestParams.put("username", AppConfig.portalUsername);
                requestParams.put("password", AppConfig.portalPassword);

                // Runs on the pool executor, so it does not wait behind other AsyncTasks queued on
                // the default serial executor.
                new ResolvePortalUrlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,AppConfig.activePortalUrl);

                // Set as soon as login starts, before the portal has replied.
                AppConfig.portalLoginStarted = true;
                return;
            } else {
                // M3U path: clearing both credentials is what makes onClick and openM3uLiveTv
                // treat this source as a playlist.
                AppConfig.activePortalUrl = selectedPlaylist.name;
                AppConfig.portalUsername = null;
                AppConfig.portalPassword = null;
                AppConfig.portalKey = selectedPlaylist.name;

                SharedPreferences.Editor sp = getSharedPreferences("Server_Activated_Playlist_Pref", MODE_PRIVATE).edit();
                sp.putString("Server_Activated_Playlist_Pref_Name", AppConfig.activePortalUrl);
                sp.commit();

                // LoadPlaylistTask hides the indicator and opens the M3U player when it finishes.
                new LoadPlaylistTask().execute(selectedPlaylist.url);
            }
        } catch (Exception exml) {
            hideConnectingIndicator();
            exml.printStackTrace();
        }
    }

    /**
     * Follows at most one redirect from the portal URL off the UI thread, then logs in to the
     * resolved or the original URL.
     */
    public class ResolvePortalUrlTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... aurl) {
            String actualUrl = null;
            try {
                // resolvePortalUrl catches its own exceptions and returns the empty string, so the
                // result here is never null.
                actualUrl = resolvePortalUrl(aurl[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return actualUrl;
        }

        @Override
        protected void onPostExecute(String unused) {

            Log.d("HomeActivity", "getPortalActualUrlTask: " + unused + " " + AppConfig.activePortalUrl);
            try {
                // Empty means no redirect was seen. The test compares references and relies on
                // resolvePortalUrl returning the empty-string literal; an empty string built any
                // other way would pass it. Redirects to the fixed set of addresses listed here are
                // also ignored. In every ignored case login goes to the configured activePortalUrl
                // unchanged.
                if (unused != "" && !unused.equalsIgnoreCase("https://www.google.com:80") && !unused.equalsIgnoreCase("http://www.google.com:80")
                        && !unused.equalsIgnoreCase("https://www.google.com") && !unused.equalsIgnoreCase("http://www.google.com")) {
                    AppConfig.activePortalUrl = unused;
                    AppConfig.portalKey = unused;
                    loginToResolvedPortal(unused);
                } else {
                    loginToResolvedPortal(AppConfig.activePortalUrl);
                }
            } catch (Exception ex) {
                hideConnectingIndicator();
                ex.printStackTrace();
            }

        }
    }

    /**
     * Makes one GET without following redirects, with 5 s connect and read timeouts. For 301 or
     * 302 it rebuilds the Location as scheme, host and port only, dropping any path or query. Any
     * other status or any error returns the empty string.
     */
    public String resolvePortalUrl(final String urlPassed) {
        HttpURLConnection con = null;
        try {
            URL url = null;
            String tmpUrl = "";
            // A URL without an http or https scheme is tried as http.
            if (!urlPassed.startsWith("http://") && !urlPassed.startsWith("https://")) {
                tmpUrl = "http://" + urlPassed;
            } else {
                tmpUrl = urlPassed;
            }
            con = (HttpURLConnection) new URL(tmpUrl).openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(5000);
            con.setConnectTimeout(5000);
            // The per-connection setting alone is what makes a 301 or 302 visible here instead of
            // being followed automatically.
            con.setInstanceFollowRedirects(false);
            int status = con.getResponseCode();
            // Only 301 and 302 count. Other redirect codes such as 307 or 308 return the empty
            // string, like a normal 200.
            if (status == 302 || status == 301) {
                String location = con.getHeaderField("Location");
                // A relative Location makes new URL throw, which also ends in the empty string.
                url = new URL(location);
                if (location.startsWith("http://")) {
                    if (url.getPort() == -1) {
                        location = "http://" + url.getHost() + ":80";
                    } else {
                        location = "http://" + url.getHost() + ":" + url.getPort();
                    }
                } else {
                    if (url.getPort() == -1) {
                        location = "https://" + url.getHost() + ":443";
                    } else {
                        location = "https://" + url.getHost() + ":" + url.getPort();
                    }
                }
                return location;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return "";
    }

    /**
     * Player choice comes from liveappplayer1. liveandroidplayer1 opens the Ijk activity,
     * liveexoplayer1 (also the default) the Exo one, and any other value the Vlc one. The other
     * player openers below use the same three-way rule and differ only in the activities they
     * start.
     */
    public final void openM3uClassicMobilePlayer() {
        try {
            String playerpref = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE).getString("liveappplayer1", "liveexoplayer1");
            Intent intent = null;
            if (playerpref.equalsIgnoreCase("liveandroidplayer1")) {
                intent = new Intent(HomeActivity.this, M3uClassicIjkMobileActivity.class);
            } else if (playerpref.equalsIgnoreCase("liveexoplayer1")) {
                intent = new Intent(HomeActivity.this, M3uClassicExoMobileActivity.class);
            } else {
                intent = new Intent(HomeActivity.this, M3uClassicVlcMobileActivity.class);
            }
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * M3U classic TV-box player for TV and tablet, chosen when the live-screen style is classic or
     * unset.
     */
    public final void openM3uTvBoxTvPlayer() {
        try {
            String playerpref = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE).getString("liveappplayer1", "liveexoplayer1");
            Intent intent = null;
            if (playerpref.equalsIgnoreCase("liveandroidplayer1")) {
                intent = new Intent(HomeActivity.this, M3uTvBoxIjkNormalTvPlayerActivity.class);
            } else if (playerpref.equalsIgnoreCase("liveexoplayer1")) {
                intent = new Intent(HomeActivity.this, M3uClassicExoMobileActivity.class);
            } else {
                intent = new Intent(HomeActivity.this, M3uTvBoxVlcNormalTvPlayerActivity.class);
            }
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Portal classic TV-box player for TV and tablet, reached from openLiveSection once categories
     * and channels are loaded.
     */
    public final void TvBoxTvPlayer() {
        try {
            String playerpref = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE).getString("liveappplayer1", "liveexoplayer1");
            Intent intent = null;
            if (playerpref.equalsIgnoreCase("liveandroidplayer1")) {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            } else if (playerpref.equalsIgnoreCase("liveexoplayer1")) {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            } else {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            }
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * M3U normal TV-box player for TV and tablet, used for any live-screen style other than
     * classic.
     */
    public final void openM3uTvBoxNormalPlayer() {
        try {
            String playerpref = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE).getString("liveappplayer1", "liveexoplayer1");
            Intent intent = null;
            if (playerpref.equalsIgnoreCase("liveandroidplayer1")) {
                intent = new Intent(HomeActivity.this, M3uTvBoxIjkNormalTvPlayerActivity.class);
            } else if (playerpref.equalsIgnoreCase("liveexoplayer1")) {
                intent = new Intent(HomeActivity.this, M3uClassicExoMobileActivity.class);
            } else {
                intent = new Intent(HomeActivity.this, M3uTvBoxVlcNormalTvPlayerActivity.class);
            }
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Portal normal TV-box player for TV and tablet, used for any live-screen style other than
     * classic.
     */
    public final void openTvBoxNormalPlayer() {
        try {
            String playerpref = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE).getString("liveappplayer1", "liveexoplayer1");
            Intent intent = null;
            if (playerpref.equalsIgnoreCase("liveandroidplayer1")) {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            } else if (playerpref.equalsIgnoreCase("liveexoplayer1")) {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            } else {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            }
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Phone live player for the classic style, reached from openLiveSection after the phone fetch
     * chain finishes.
     */
    public final void openMobileLivePlayer() {
        try {
            String playerpref = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE).getString("liveappplayer1", "liveexoplayer1");
            Intent intent = null;
            if (playerpref.equalsIgnoreCase("liveandroidplayer1")) {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            } else if (playerpref.equalsIgnoreCase("liveexoplayer1")) {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            } else {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            }
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses the same three mobile activities as openMobileLivePlayer. openLiveSection calls it
     * for the non-classic live style on phones.
     */
    public final void openMobileLivePlayerFallback() {
        try {
            String playerpref = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE).getString("liveappplayer1", "liveexoplayer1");
            Intent intent = null;
            if (playerpref.equalsIgnoreCase("liveandroidplayer1")) {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            } else if (playerpref.equalsIgnoreCase("liveexoplayer1")) {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            } else {
                intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
            }
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Used for the normal live-TV setting, which is the ltt_set_normal default. The classic style
     * and every other style open ExoMobileChannelsActivity, the portal live screen, whatever
     * player liveappplayer1 picks. All device types use it.
     */
    public final void openOldLivePlayer() {
        try {
            Intent intent = null;
            String screens = getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE).getString("Livemainscreen", "Livescreenclassic");
            if (screens.equals("Livescreenclassic")) {
                String playerpref = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE).getString("liveappplayer1", "liveexoplayer1");
                if (playerpref.equalsIgnoreCase("liveandroidplayer1")) {
                    intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
                } else if (playerpref.equalsIgnoreCase("liveexoplayer1")) {
                    intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
                } else {
                    intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
                }
            } else {
                String playerpref = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE).getString("liveappplayer1", "liveexoplayer1");
                if (playerpref.equalsIgnoreCase("liveandroidplayer1")) {
                    intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
                } else if (playerpref.equalsIgnoreCase("liveexoplayer1")) {
                    intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
                } else {
                    intent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
                }
            }
            startActivity(intent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * TV and tablet share M3uMoviesActivity; phones get the mobile screen. No fetch happens here,
     * so the screen shows whatever M3U movie data is already held.
     */
    public final void openM3uMovies(){
        try {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            Intent newIntent;
            if(isAndroidTv(uiModeManager,displayMetrics.densityDpi)){
                newIntent = new Intent(HomeActivity.this,M3uMoviesActivity.class);
            }
            else if(isTablet){
                newIntent = new Intent(HomeActivity.this,M3uMoviesActivity.class);
            }
            else {
                newIntent = new Intent(HomeActivity.this,M3uMoviesMobileActivity.class);
            }
            startActivity(newIntent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same device split as openM3uMovies, using the series screens.
     */
    public final void openM3uSeries(){
        try {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            Intent newIntent;
            if(isAndroidTv(uiModeManager,displayMetrics.densityDpi)){
                newIntent = new Intent(HomeActivity.this,M3uTvSeriesActivity.class);
            }
            else if(isTablet){
                newIntent = new Intent(HomeActivity.this,M3uTvSeriesActivity.class);
            }
            else {
                newIntent = new Intent(HomeActivity.this,M3uTvSeriesMobileActivity.class);
            }
            startActivity(newIntent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Starts activation at baseUrl plus authPath right away. After 2 s it queues the update check
     * (apkVersionUrl plus appVersion), the public-IP lookup that leads on to weather, and the
     * contact details. The delayed work runs whether or not activation succeeded.
     */
    public void startHeartbeat(){
        try {

            String heartbeatUrl = AppConfig.baseUrl+ AppConfig.authPath;
            activateDevice(heartbeatUrl);
            // The delayed runnable holds a reference to this activity, so it still runs and queues
            // requests if the screen has been closed within those 2 s.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String updateCheckUrl = AppConfig.apkVersionUrl+AppConfig.appVersion;
                    checkForUpdate(updateCheckUrl);
                    fetchPublicIp("http://checkip.amazonaws.com");
                    fetchContactDetails(AppConfig.contactDetailUrl);
                }
            },2000);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When Category.categories is empty it fetches VOD categories and then streams, and
     * fetchVodStreams opens the screen. Otherwise it opens the movie screen for the device type
     * straight away. The copy into a LinkedList only serves the size test.
     */
    public void openMovies(){
        try {
            LinkedList tempList = new LinkedList(Category.categories.values());
            if (!(tempList.size() > 0)) {
                showConnectingIndicator();
                requestParams = new HashMap<String, String>();
                requestParams.clear();

                requestParams.put("username", AppConfig.portalUsername);
                requestParams.put("password", AppConfig.portalPassword);
                requestParams.put("action", "get_vod_categories");
                fetchVodCategories();
            } else {
                UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                Intent newIntent;
                if(isAndroidTv(uiModeManager,displayMetrics.densityDpi)){
                    newIntent = new Intent(HomeActivity.this,MoviesOneActivity.class);
                }
                else if(isTablet){
                    newIntent = new Intent(HomeActivity.this,MoviesOneActivity.class);
                }
                else {
                    newIntent = new Intent(HomeActivity.this,MoviesMobileActivity.class);
                }
                startActivity(newIntent);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Series version of openMovies. An empty SeriesCategory.categories triggers
     * fetchSeriesCategories, and fetchSeriesStreams opens the screen when it finishes.
     */
    public void openSeries(){
        try {
            LinkedList tempList = new LinkedList(SeriesCategory.categories.values());
            if (!(tempList.size() > 0)) {
                showConnectingIndicator();
                requestParams = new HashMap<String, String>();
                requestParams.clear();

                requestParams.put("username", AppConfig.portalUsername);
                requestParams.put("password", AppConfig.portalPassword);
                requestParams.put("action", "get_series_categories");
                fetchSeriesCategories();
            } else {
                Intent newIntent;
                UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                if(isAndroidTv(uiModeManager,displayMetrics.densityDpi)){
                    newIntent = new Intent(HomeActivity.this,TvSeriesOneActivity.class);
                }
                else if(isTablet){
                    newIntent = new Intent(HomeActivity.this,TvSeriesOneActivity.class);
                }
                else {
                    newIntent = new Intent(HomeActivity.this,TvSeriesMobileActivity.class);
                }
                startActivity(newIntent);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Clears every static content holder: live, movie and series categories and items for both
     * portal and M3U sources. It runs in onCreate and again whenever activatePlaylist switches
     * source.
     */
    public final void clearCachedLists(){
        try {
            Category2.categories.clear();
            ChannelRepository.channels.clear();
            Category.categories.clear();
            ChannelRepository.allMovies.clear();
            ChannelRepository.allSeries.clear();
            SeriesCategory.categories.clear();
            ChannelRepository.clearAll();
            ChannelRepository.m3uLiveItems.clear();
            ChannelRepository.m3uLiveGroups.clear();
            Channel2.byName.clear();
            ChannelGroup.items.clear();
            ChannelRepository.m3uMovieItems.clear();
            ChannelRepository.m3uMovieGroups.clear();
            Channel2.channelsByKey.clear();
            CategoryItem.items.clear();
            ChannelRepository.m3uSeriesItems.clear();
            ChannelRepository.m3uSeriesGroups.clear();
            Channel2.byId.clear();
            VodCategory.items.clear();
            Category2.categories.clear();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sends the MAC address and platform name as JSON, encrypted with AppConfig.keyPattern and
     * wrapped under data. The reply's data field is decrypted and passed to
     * handleActivationResponse. A failed request, a missing data field or a decryption error moves
     * on to getDashUrlVolley, which tries another base URL.
     */
    public final void activateDevice(final String loginUrl) {
        try {
            JSONObject payloadObject = new JSONObject();
            payloadObject.put("mac_address", macAddress);
            payloadObject.put("app_type", AppConfig.platformName);
            // The plaintext is the JSON string of the payload object; the server's reply is
            // expected to be encrypted the same way with the same key.
            String encryptedPayload = CryptoUtil.decryptHandy(AppConfig.keyPattern, payloadObject.toString());
            JSONObject encryptedAuthBody = new JSONObject();
            encryptedAuthBody.put("data", encryptedPayload);
            showConnectingIndicator();
            final JsonObjectRequest httpRequest = new JsonObjectRequest(1,
                    loginUrl,
                    encryptedAuthBody,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject responseObject = (JSONObject) response;
                            try {
                                String encryptedLoginResponse = responseObject.getString("data");
                                String decryptedResponse = CryptoUtil.decryptString(AppConfig.keyPattern, encryptedLoginResponse);
                                handleActivationResponse(decryptedResponse);

                            } catch (Exception ex) {
                                // A reply that arrives but cannot be read is treated the same as a
                                // network error: both move on to the next base URL.
                                getDashUrlVolley();
                                ex.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            getDashUrlVolley();
                            error.printStackTrace();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    // The body is JSON, so this header differs from the form-encoded header used
                    // by the portal calls.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            httpRequest.setShouldCache(false);
            RequestQueueSingleton.getInstance(this).addToRequestQueue(httpRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The same activation request, used with a base URL from the domain endpoint or the realtime
     * database. It is the last step of the fallback chain: any failure only hides the indicator,
     * with no further retry.
     */
    public final void activateDeviceFromDomain(final String loginUrl) {
        try {
            JSONObject payloadObject = new JSONObject();
            payloadObject.put("mac_address", macAddress);
            payloadObject.put("app_type", AppConfig.platformName);
            String encryptedPayload = CryptoUtil.decryptHandy(AppConfig.keyPattern, payloadObject.toString());
            JSONObject encryptedAuthBody = new JSONObject();
            encryptedAuthBody.put("data", encryptedPayload);
            showConnectingIndicator();
            final JsonObjectRequest httpRequest = new JsonObjectRequest(1,
                    loginUrl,
                    encryptedAuthBody,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject responseObject = (JSONObject) response;
                            try {
                                String encryptedLoginResponse = responseObject.getString("data");
                                String decryptedResponse = CryptoUtil.decryptString(AppConfig.keyPattern, encryptedLoginResponse);
                                handleActivationResponse(decryptedResponse);

                            } catch (Exception ex) {
                                hideConnectingIndicator();
                                ex.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            hideConnectingIndicator();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            httpRequest.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
            httpRequest.setShouldCache(false);
            RequestQueueSingleton.getInstance(this).addToRequestQueue(httpRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Asks a public IP echo service for this device's address, appends the trimmed text to the
     * IP-location URL and calls fetchLocation. On a request error it tries the fallback service
     * once.
     */
    public final void fetchPublicIp(final String publicIpFinderUrl) {
        StringRequest httpRequest = new StringRequest(0,
                publicIpFinderUrl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String publicIpResponse = (String) response;
                        try {
                            fetchLocation("http://ip-api.com/json/" + publicIpResponse.trim());
                        } catch (Exception e) {
                            Log.d("Rowan", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Only request errors switch to the fallback. A reply that fetchLocation
                        // cannot use does not.
                        fetchPublicIpFallback("https://api.ipify.org");
                    }
                }
        );
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
    }

    /**
     * Stores the reply's lat and lon strings in AppConfig, then starts a new thread with
     * WeatherLoadRunnable, which posts loadWeather to the UI thread.
     */
    public final void fetchLocation(final String locationUrl) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0,
                locationUrl,
                (JSONObject) null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject locationResponse = (JSONObject) response;
                        try {
                            AppConfig.latitude = locationResponse.getString("lat");
                            AppConfig.longitude = locationResponse.getString("lon");
                            // A reply without lat or lon throws before this point, so no weather
                            // request is made and the previous coordinates stay in AppConfig.
                            WeatherLoadRunnable weatherLoadRunnable = new WeatherLoadRunnable();
                            locationThread = null;
                            locationThread = new Thread(weatherLoadRunnable);
                            locationThread.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d("HomeActivity", "onErrorResponse: fetchLogLatVolley");
                    }
                }
        );
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Pads the message with spaces on both sides and appends four dots. A layout without
     * connecting_msg has a null view and is skipped.
     */
    public final void showLoadingMessage(String loadingMsg){
        try {
            if (connectingMsgTv != null) {
                connectingMsgTv.setText("                   "+loadingMsg+"....              ");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decides the outcome of activation from the decrypted JSON. expire_date in yyyy-MM-dd form is
     * compared with today in whole days: an expiry two days ahead gives 2, and yesterday gives -1.
     * A negative count sends the user to SubscriptionActivity in a fresh task. Otherwise the urls
     * array is searched for the entry saved as active, falling back to the first entry.
     */
    public final void handleActivationResponse(final String loginResponse) {
        try {
            hideConnectingIndicator();
            JSONObject jsonObject = new JSONObject(loginResponse);

            final Calendar currentDate = Calendar.getInstance();
            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd");
            final String currentTime = sdf.format(currentDate.getTime());
            final String expireDate = jsonObject.getString("expire_date");
            // deviceToken keeps the raw expire_date string for other screens. A missing
            // expire_date throws before this line and nothing is activated.
            AppConfig.deviceToken = expireDate;
            Log.d("HomeActivity", "onPostExecute: " + currentTime + " --- " + expireDate);

            long diff = 0;
            // An unparsable date resets diff to 0, which counts as not expired.
            if (!currentTime.isEmpty() && !expireDate.isEmpty()) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    Date d1 = format.parse(currentTime);
                    Date d2 = format.parse(expireDate);
                    //in milliseconds
                    diff = d2.getTime() - d1.getTime();
                    // DAYS.convert truncates toward zero, so a span of 47 hours gives 1. Both
                    // dates are local midnights, so a 23-hour span across a daylight-saving change
                    // gives 0.
                    diff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                } catch (ParseException e) {
                    e.printStackTrace();
                    diff = 0;
                }
            }
            Log.d("HomeActivity", "doInBackground expire: " + diff);
            // Only a negative count is treated as expired. The expiry day itself gives 0 and still
            // activates.
            if (diff < 0) {
                // expired
                if(jsonObject.has("device_key")){
                    deviceKey = jsonObject.getString("device_key");
                }
                Intent intent = new Intent(HomeActivity.this, SubscriptionActivity.class);
                intent.putExtra("key",deviceKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // A missing urls array throws here and is only logged, so neither branch activates
                // anything.
                boolean foundRequestedServer = false;
                String activePlaylist = getSharedPreferences("Server_Activated_Playlist_Pref", MODE_PRIVATE).getString("Server_Activated_Playlist_Pref_Name", "");
                JSONArray jsonArray = jsonObject.getJSONArray("urls");
                for (int i = 0; i < jsonArray.length();i++) {
                    ServerEntry entry = ServerEntry.fromJson(jsonArray.getJSONObject(i));
                    // Only the saved active portal URL can match, compared exactly. An empty saved
                    // value skips the search.
                    if(activePlaylist != null && !activePlaylist.isEmpty()){
                        if(entry.name.equals(activePlaylist)){
                            foundRequestedServer = true;
                            activatePlaylist(entry);
                            break;
                        }
                    }
                }
                // isUpdating blocks only this fallback, not the saved-entry match above. An empty
                // urls array activates nothing.
                if(!foundRequestedServer && !isUpdating){
                    if(jsonArray.length() > 0) {
                        activatePlaylist(ServerEntry.fromJson(jsonArray.getJSONObject(0)));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Series counterpart of fetchVodCategories, sent to seriesPlayerApiPath. Visible categories go
     * to ChannelRepository.seriesCategories, with hidden names checked under seriesptable. The
     * get_series action then chains to fetchSeriesStreams.
     */
    public final void fetchSeriesCategories(){
        final StringRequest httpRequest = new StringRequest(1,
                AppConfig.activePortalUrl+AppConfig.seriesPlayerApiPath,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        String responseText = (String) response;
                        try {
                            Vector<String> hiddenCategoryList = new HiddenCategoryStore(HomeActivity.this).getHiddenCategories("seriesptable");

                            JSONArray carray = new JSONArray(responseText);
                            for (int p = 0; p < carray.length(); p++) {
                                JSONObject jsonObject = carray.getJSONObject(p);
                                SeriesCategory category = new SeriesCategory();
                                try {
                                    category.categoryId = jsonObject.getString("category_id");
                                    category.categoryName = jsonObject.getString("category_name");
                                    jsonObject.getString("parent_id");
                                    SeriesCategory.categories.put(category.categoryId,category);
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                // Like the live and movie lists, the hidden key is the portal URL
                                // followed by the category name. This one reads the name through
                                // getCategoryName.
                                if(!hiddenCategoryList.contains(AppConfig.portalKey + category.getCategoryName())) {
                                    ChannelRepository.seriesCategories.add(category);
                                }
                            }
                            requestParams = new HashMap<String, String>();
                            requestParams.clear();

                            requestParams.put("username", AppConfig.portalUsername);
                            requestParams.put("password", AppConfig.portalPassword);
                            requestParams.put("action", "get_series");

                            fetchSeriesStreams();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            hideConnectingIndicator();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();
                        Log.d("mylog", "Volley error : " + error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                if(requestParams == null){
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        httpRequest.setShouldCache(false);
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
    }

    /**
     * Parses each series with one Calendar instance taken before the loop, then opens the series
     * screen for the device type. A parse error stops before the screen opens and hides the
     * indicator.
     */
    public final void fetchSeriesStreams(){
        final StringRequest httpRequest = new StringRequest(1,
                AppConfig.activePortalUrl+AppConfig.seriesPlayerApiPath,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        String responseText = (String) response;
                        try {
                            Calendar currentDate;
                            // A single Calendar is shared by every SeriesItem.parse call, so all
                            // entries see the same current time.
                            currentDate = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray itemArray = new JSONArray(responseText);
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject itemObject = itemArray.getJSONObject(i);
                                SeriesItem.parse(itemObject,currentDate);
                            }
                            hideConnectingIndicator();

                            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                            Intent newIntent;
                            if(isAndroidTv(uiModeManager,displayMetrics.densityDpi)){
                                newIntent = new Intent(HomeActivity.this,TvSeriesOneActivity.class);
                            }
                            else if(isTablet){
                                newIntent = new Intent(HomeActivity.this,TvSeriesOneActivity.class);
                            }
                            else {
                                newIntent = new Intent(HomeActivity.this,TvSeriesMobileActivity.class);
                            }
                            startActivity(newIntent);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            hideConnectingIndicator();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("mylog", "Volley error : " + error);
                        hideConnectingIndicator();
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                if(requestParams == null){
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        httpRequest.setShouldCache(false);
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
    }

    /**
     * Second step of the activation fallback. It reads a url field from
     * AppConfig.domainUrlEndpoint, makes that the new baseUrl and retries activation there. An
     * empty url, an unreadable reply or a request error starts the database-domain retry instead.
     */
    public final void getDashUrlVolley() {
        try {
            StringRequest httpRequest = new StringRequest(0,
                    AppConfig.domainUrlEndpoint,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            String dashUrlResponse = (String) response;
                            try {
                                JSONObject jsonObject = new JSONObject(dashUrlResponse);
                                String fetchedUrl = jsonObject.getString("url");
                                // The new baseUrl stays in AppConfig, so later heartbeats in this
                                // process start from it.
                                if (fetchedUrl != null && !fetchedUrl.isEmpty()) {
                                    Log.d("HomeActivity", "run: via dash...");
                                    AppConfig.baseUrl = fetchedUrl;
                                    activateDeviceFromDomain(AppConfig.baseUrl + AppConfig.authPath);
                                } else {
                                    restartFirebaseRetry(HomeActivity.this);
                                }
                            } catch (Exception e) {
                                restartFirebaseRetry(HomeActivity.this);
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            restartFirebaseRetry(HomeActivity.this);
                        }
                    }
            );
            httpRequest.setShouldCache(false);
            RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the attempt count and starts firebaseRetryRunnable after 1 s. It is static but works
     * on the given instance's fields.
     */
    public static void restartFirebaseRetry(HomeActivity context){
        context.firebaseRetryCount = 0;
        new Handler().postDelayed(context.firebaseRetryRunnable, 1000);
    }

    /**
     * Number of firebaseRetryRunnable checks since the last reset by restartFirebaseRetry.
     */
    public int firebaseRetryCount = 0;
    /**
     * Waits for firebaseListener to deliver mpii_domain. Each run uses firebaseDomain if set, or
     * else reposts itself 1 s later while the count is below 5. From a reset count that gives
     * checks at roughly 1 to 6 s after the reset; the sixth, at count 5, stops without reposting.
     */
    public Runnable firebaseRetryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Once the domain is used, no repost happens. The count still increases but is
                // reset on the next restartFirebaseRetry.
                if (HomeActivity.this.firebaseDomain != null && !HomeActivity.this.firebaseDomain.isEmpty()) {
                    Log.d("HomeActivity", "run: via firebase...");
                    AppConfig.baseUrl = HomeActivity.this.firebaseDomain;
                    activateDeviceFromDomain(AppConfig.baseUrl + AppConfig.authPath);
                } else if (HomeActivity.this.firebaseRetryCount < 5) {
                    new Handler().postDelayed(HomeActivity.this.firebaseRetryRunnable, 1000);
                }
                // Incremented after the decision, so the test above sees the count of earlier
                // checks: 0 on the first check, 5 on the sixth.
                HomeActivity.this.firebaseRetryCount += 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /*
     * Getting Live Streams From Server
     *
     */
    public final void fetchLiveStreams() {
        // The reply is parsed off the UI thread by SaveLiveChannelsTask, using the
        // get_live_streams values that SaveLiveCategoriesTask set. An error only hides the
        // indicator.
        StringRequest httpRequest = new StringRequest(1,
                AppConfig.activePortalUrl+AppConfig.accountPlayerApiPath,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String responseText = (String) response;
                        try {
                            new SaveLiveChannelsTask().execute(responseText);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                if(requestParams == null){
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        httpRequest.setShouldCache(false);
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
    }

    /**
     * Parses the live stream list and syncs each real category's channels into liveChannelCache,
     * publishing progress text as it goes. onPostExecute then opens the live section.
     */
    public class SaveLiveChannelsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... aurl) {
            try {
                JSONArray carray = new JSONArray(aurl[0]);
                // keycounters is 1-based: the first channel gets 1 and the tenth gets 10.
                int keycounters = 0;
                for (int p = 0; p < carray.length(); p++) {
                    JSONObject jsonObject = carray.getJSONObject(p);
                    keycounters = keycounters + 1;
                    Channel.parse(jsonObject, keycounters);
                }
                // Depends on SaveLiveCategoriesTask having filled playlistCategories first. The
                // chain fetchLiveCategories, SaveLiveCategoriesTask, fetchLiveStreams and this
                // task guarantees that order.
                if (playlistCategories != null) {
                    for (int cindex = 0; cindex < playlistCategories.size(); cindex++) {
                        String liveSaving = getResources().getString(R.string.saving_live_channels_of_cat);
                        // Progress is published before the Favourite and History skip, so with 12
                        // categories the messages run 1/12 to 12/12, including the two skipped
                        // ones.
                        publishProgress(liveSaving + (cindex + 1) + "/" + playlistCategories.size() + ")");
                        //Favourite,History
                        if(playlistCategories.get(cindex).categoryName.equals("Favourite") || playlistCategories.get(cindex).categoryName.equals("History")){
                            continue;
                        }
                        String categoryFilteredByName = channelStoreKey(playlistCategories.get(cindex));
                        String sortArrangedlive = getSharedPreferences("SortManagementPref", MODE_PRIVATE).getString(categoryFilteredByName, "");
                        // With a saved SortManagementPref value, only channels not yet stored are
                        // appended and the stored order is kept.
                        if (sortArrangedlive != null && !sortArrangedlive.isEmpty()) {
                            Log.d("HomeActivity", "sort applied in: "+sortArrangedlive+" "+playlistCategories.get(cindex).categoryName);
                            Vector<String> savedChannelIds = liveChannelCache.getChannelIds(categoryFilteredByName);
                            for (Channel channel : playlistCategories.get(cindex).getChannels()) {
                                if (savedChannelIds.contains(channel.streamId)) {
                                    continue;
                                }
                                liveChannelCache.addChannel(channel, categoryFilteredByName);
                            }
                        } else {
                            // With no saved sort value, the stored list is replaced by the
                            // category's current channels in their current order.
                            liveChannelCache.clearChannels(categoryFilteredByName);
                            liveChannelCache.addChannels(playlistCategories.get(cindex).getChannels(), categoryFilteredByName);
                        }

                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            showLoadingMessage(progress[0]);
        }

        /**
         * Always opens the live section, even when parsing failed, because doInBackground catches
         * its own exceptions and always returns an empty string.
         */
        @Override
        protected void onPostExecute(String unused) {
            try {
                hideConnectingIndicator();
                openLiveSection("live");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Requests the live category list with the get_live_categories values openLiveTv set, and
     * hands the raw reply to SaveLiveCategoriesTask. A request error only hides the indicator.
     */
    public final void fetchLiveCategories(){
        final StringRequest httpRequest = new StringRequest(1,
                AppConfig.activePortalUrl+AppConfig.accountPlayerApiPath,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        String responseText = (String) response;
                        try {
                            new SaveLiveCategoriesTask().execute(responseText);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                if(requestParams == null){
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        httpRequest.setShouldCache(false);
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
    }

    /**
     * Rebuilds playlistCategories from the reply and syncs it into liveCategoryCache for the active
     * portal. It then requests live streams.
     */
    public class SaveLiveCategoriesTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... aurl) {
            try {
                // The vector is cleared first, so repeated runs never duplicate categories.
                playlistCategories.clear();
                playlistCategories.add(new Category2("Favourite", "Favourite", "0", 1));
                playlistCategories.add(new Category2("History", "History", "0", 2));
                JSONArray carray = new JSONArray(aurl[0]);
                Vector<String> hiddenCategoryList = new HiddenCategoryStore(HomeActivity.this).getHiddenCategories("catptable");
                // Favourite and History take keys 1 and 2, so server categories start at 3. With
                // four server categories the keys are 3 to 6 and the vector holds six entries.
                int keycounters = 2;
                for (int p = 0; p < carray.length(); p++) {
                    String liveSaving = getResources().getString(R.string.saving_live_cat);
                    publishProgress(liveSaving + (p + 1) + "/" + carray.length() + ")");
                    keycounters = keycounters + 1;
                    Category2 category = Category2.fromJson(carray.getJSONObject(p), keycounters);
                    playlistCategories.add(category);
                    // As in fetchLiveCategoriesFor, hidden categories stay off the live screen.
                    if (!hiddenCategoryList.contains(AppConfig.portalKey + category.categoryName)) {
                        ChannelRepository.liveCategories.add(category);
                    }
                }
                // When nothing is stored for this portal, the store is cleared and every category,
                // Favourite and History included, is written.
                if (liveCategoryCache != null && liveCategoryCache.getCategories(AppConfig.portalKey).isEmpty()) {
                    liveCategoryCache.clearCategories();
                    liveCategoryCache.addCategories(playlistCategories, AppConfig.portalKey);
                } else {
                    // Otherwise only categories whose names are not stored yet are added. Existing
                    // rows stay untouched even if the server renamed or removed them.
                    Vector<String> savedCategoryNames = liveCategoryCache.getCategoryNames(AppConfig.portalKey);
                    if (savedCategoryNames != null) {
                        for (Category2 list : playlistCategories) {
                            if (savedCategoryNames.contains(list.categoryName)) {
                                continue;
                            }
                            liveCategoryCache.addCategory(list, AppConfig.portalKey);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            showLoadingMessage(progress[0]);
        }

        /**
         * Runs on the UI thread once parsing ends. It sets the get_live_streams action, updates
         * the loading text and starts the stream request.
         */
        @Override
        protected void onPostExecute(String unused) {
            try {
                requestParams = new HashMap<String, String>();
                requestParams.clear();

                requestParams.put("username", AppConfig.portalUsername);
                requestParams.put("password", AppConfig.portalPassword);
                requestParams.put("action", "get_live_streams");
                showLoadingMessage(getResources().getString(R.string.loading_live_tv_channel));
                fetchLiveStreams();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Requests a remote JSON whose back field, when present, is loaded as an image for
     * HomeBackgroundTarget. The request URL is produced at call time by WeatherTask.decrypt.
     * Errors are only logged, and the local background from onCreate stays.
     */
    public final void loadBackgroundImage(){
        try {
            final RequestQueue queue = RequestQueueSingleton.getInstance(this).getRequestQueue();
            queue.add(new StringRequest(0,
                    WeatherTask.decrypt("JxszghSZ8jBp8rydLbkzb8960Q4q3i8T11FahaWl-cwirVq5O-1LkbDElVsdyOzo6Jpj02NJMMtg-eLsAcTugg==", "whatIsTheMeaning".getBytes()),
                    new BackgroundLoader(HomeActivity.this) {
                        @Override
                        public void onResponse(Object response) {
                            String responseText = (String) response;
                            if (responseText != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseText);
                                    if (jsonObject.has("back")) {
                                        ((RequestBuilder) ((RequestBuilder) Glide.with(HomeActivity.this).load(jsonObject.getString("back")).skipMemoryCache(true))
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)).into(new HomeBackgroundTarget(this));

                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }
            ));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The reply listener of loadBackgroundImage. HomeBackgroundTarget reaches the activity through
     * homeActivity.
     */
    public abstract static class BackgroundLoader implements com.android.volley.Response.Listener {
        public final HomeActivity homeActivity;

        public BackgroundLoader(HomeActivity homeActivity) {
            this.homeActivity = homeActivity;
        }
    }

    /**
     * Receives snapshots of the Data node. When mpii_isupdate and mpii_url exist and the flag is
     * yes, mpii_ver is compared with appVersion part by part, and a higher remote version starts a
     * download or first asks for storage permission. mpii_domain, when present, is stored for
     * firebaseRetryRunnable and copied to AppConfig.lastError.
     */
    public ValueEventListener firebaseListener = new ValueEventListener() {
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                // Both fields must be present; with only one, no update check happens, though the
                // domain check below still runs.
                if (dataSnapshot.hasChild("mpii_isupdate") && dataSnapshot.hasChild("mpii_url")) {
                    String isUpdateFlag = dataSnapshot.child("mpii_isupdate").getValue(String.class);
                    HomeActivity.this.updateUrl = dataSnapshot.child("mpii_url").getValue(String.class);
                    String apkVersionName = dataSnapshot.child("mpii_ver").getValue(String.class);
                    if (isUpdateFlag.equalsIgnoreCase("yes")) {
                        // Versions compare part by part as whole numbers, so 1.10 counts as higher
                        // than 1.9. A part that is not a number throws NumberFormatException, which
                        // is logged and also skips the domain check below.
                        if (compareVersions(AppConfig.appVersion, apkVersionName) < 0) {
                            // isUpdating is set before the download starts, which freezes the
                            // clock and stops the first-entry fallback in
                            // handleActivationResponse.
                            isUpdating = true;
                            if (hasStoragePermission()) {
                                apkDownloadTask = new ApkDownloadTask(HomeActivity.this);
                                apkDownloadTask.execute(updateUrl);
                            } else {
                                requestStoragePermission();
                            }
                        }
                    } else {
                        Log.d("HomeActivity", "onDataChange: No From FireBase...");
                    }
                }
                if (dataSnapshot.hasChild("mpii_domain")) {

                    HomeActivity.this.firebaseDomain = dataSnapshot.child("mpii_domain").getValue(String.class);
                    AppConfig.lastError = HomeActivity.this.firebaseDomain;
                    Log.d("HomeActivity", "google is ready...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A cancelled listener is only logged; the fields keep their last values and no retry is
        // made.
        public void onCancelled(DatabaseError databaseError) {
            Log.i("HomeActivity", "FireBase Database cancelled");
        }
    };

    private static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Portal login using requestParams, which hold username and password but no action. On success
     * it records the server's scheme, host and port in streamBaseUrl along with its timezone,
     * checks auth and status, shows the account labels and opens live TV. If the request itself
     * fails, the entry is loaded as an M3U playlist instead.
     */
    public final void loginToPortal(final String loginUrl) {
        final RequestQueue requestQueue = RequestQueueSingleton.getInstance(HomeActivity.this).getRequestQueue();
        StringRequest httpRequest = new StringRequest(1,
                loginUrl + AppConfig.accountPlayerApiPath,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String loginResponse = (String) response;
                        try {
                            showConnectingIndicator();
                            JSONObject jsonPlayerInfo = new JSONObject(loginResponse);
                            JSONObject userInfo = jsonPlayerInfo.getJSONObject("user_info");
                            String actualUrl = "";
                            try {
                                JSONObject serverInfo = jsonPlayerInfo.getJSONObject("server_info");
                                // server_protocol http uses port, https uses https_port, and
                                // anything else falls back to http with port. For example, https
                                // with https_port 8443 gives https, the host and :8443. A missing
                                // server_info only skips this block.
                                String serverProtocol = serverInfo.getString("server_protocol");
                                boolean isHttp = serverProtocol.equals("http");
                                if (isHttp) {
                                    actualUrl = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                } else if (serverProtocol.equals("https")) {
                                    actualUrl = "https://" + serverInfo.getString("url") + ":" + serverInfo.getString("https_port");
                                } else {
                                    actualUrl = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                }
                                AppConfig.streamBaseUrl = actualUrl;
                                // A missing timezone throws after streamBaseUrl was already
                                // set, so the two fields can disagree.
                                AppConfig.timeZone = serverInfo.getString("timezone");
                            } catch (Exception ex23) {
                                ex23.printStackTrace();
                            }
                            // auth 0 means the credentials were rejected. An Expired status also
                            // stops here with a toast, and neither case opens any screen.
                            if (userInfo.getString("auth").equals("0")) {
                                hideConnectingIndicator();
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.incorrect_up), Toast.LENGTH_LONG).show();
                            } else {
                                String statusAccount = userInfo.getString("status");
                                if (statusAccount.equalsIgnoreCase("Expired")) {
                                    hideConnectingIndicator();
                                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.user_account_is_expired), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.user_successfully_added), Toast.LENGTH_LONG).show();
                                    String formattedExpiry = "";
                                    String expiryDay = "";
                                    try {
                                        if (userInfo.has("exp_date")) {
                                            // A null exp_date means no expiry and shows Unlimited.
                                            // A missing one leaves both strings empty, and the
                                            // days-left text then shows 0.
                                            if (userInfo.isNull("exp_date")) {
                                                formattedExpiry = "Unlimited";
                                            } else {
                                                long endtime = Long.parseLong(userInfo.getString("exp_date"));
                                                Calendar calendarend = Calendar.getInstance(Locale.ENGLISH);
                                                // exp_date is in seconds, so it is scaled to
                                                // milliseconds; 90000 becomes 90,000,000.
                                                calendarend.setTimeInMillis(endtime * 1000);
                                                formattedExpiry = DateFormat.format("EEEE dd, MMM yyyy", calendarend).toString();
                                                expiryDay = DateFormat.format("yyyy-MM-dd", calendarend).toString();
                                            }
                                        }
                                    } catch (Exception ex23) {
                                        ex23.printStackTrace();
                                    }
                                    // Labels update only when the username view exists and a
                                    // username is set; otherwise the days-left value is not
                                    // computed either.
                                    if (usernameTv != null && AppConfig.portalUsername != null) {
                                        expiryDateTv.setText(formattedExpiry);
                                        usernameTv.setText(AppConfig.portalUsername);
                                        AppConfig.accountUsername = AppConfig.portalUsername;
                                        AppConfig.accountExpiryText = formattedExpiry;
                                        try{
                                            // Whole days to the expiry, rounded so that a
                                            // daylight-saving change keeps the count: an expiry
                                            // three days ahead shows 3, and the expiry day itself
                                            // shows 0.
                                            final String currentTime = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(Locale.ENGLISH)).toString();
                                            Log.d("HomeActivity", "check org: " + currentTime + " --- " + expiryDay);
                                            long diff = 0;
                                            if (!currentTime.isEmpty() && !expiryDay.isEmpty()) {
                                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                try {
                                                    Date d1 = format.parse(currentTime);
                                                    Date d2 = format.parse(expiryDay);
                                                    //in milliseconds
                                                    diff = d2.getTime() - d1.getTime();
                                                    diff = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            Log.d("HomeActivity", "check org: " + diff);
                                            daysLeftTv.setText(diff+getResources().getString(R.string.days_left_msg));
                                            AppConfig.accountDaysLeft = diff;
                                        }
                                        catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                    hideConnectingIndicator();

                                    getSharedPreferences("sortContentPreferences", MODE_PRIVATE).getString("contenttype", "loadonruntime").equals("loadallinone");
                                    UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                                    // After a successful login, TV and tablet go through
                                    // openLiveTv and phones through loadLiveCategories with the
                                    // live section.
                                    if(isAndroidTv(uiModeManager,displayMetrics.densityDpi) || isTablet){
                                        openLiveTv();
                                    }
                                    else {
                                        loadLiveCategories("live");
                                    }

                                }

                            }

                        } catch (Exception e) {
                            hideConnectingIndicator();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();

                        try {
                            // Request failure (not a rejected login) switches this entry to M3U:
                            // credentials are cleared, the same URL is saved as active, and
                            // playlistInfo's url is loaded.
                            AppConfig.activePortalUrl = playlistInfo.name;
                            AppConfig.portalUsername = null;
                            AppConfig.portalPassword = null;
                            AppConfig.portalKey = playlistInfo.name;
                            SharedPreferences.Editor sp = getSharedPreferences("Server_Activated_Playlist_Pref", MODE_PRIVATE).edit();
                            sp.putString("Server_Activated_Playlist_Pref_Name", AppConfig.activePortalUrl);
                            sp.commit();

                            new LoadPlaylistTask().execute(playlistInfo.url);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                if(requestParams == null){
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
        httpRequest.setShouldCache(false);
        requestQueue.add(httpRequest);
    }

    /**
     * Same login and success handling as loginToPortal, but against the URL resolved from a
     * redirect. It is only called by ResolvePortalUrlTask.
     */
    public final void loginToResolvedPortal(final String loginUrl) {
        final RequestQueue requestQueue = RequestQueueSingleton.getInstance(HomeActivity.this).getRequestQueue();
        StringRequest httpRequest = new StringRequest(1,
                loginUrl + AppConfig.accountPlayerApiPath,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String loginResponse = (String) response;
                        try {
                            showConnectingIndicator();
                            JSONObject jsonPlayerInfo = new JSONObject(loginResponse);
                            JSONObject userInfo = jsonPlayerInfo.getJSONObject("user_info");
                            String actualUrl = "";
                            try {
                                JSONObject serverInfo = jsonPlayerInfo.getJSONObject("server_info");
                                String serverProtocol = serverInfo.getString("server_protocol");
                                boolean isHttp = serverProtocol.equals("http");
                                if (isHttp) {
                                    actualUrl = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                } else if (serverProtocol.equals("https")) {
                                    actualUrl = "https://" + serverInfo.getString("url") + ":" + serverInfo.getString("https_port");
                                } else {
                                    actualUrl = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                }
                                AppConfig.streamBaseUrl = actualUrl;
                                AppConfig.timeZone = serverInfo.getString("timezone");
                            } catch (Exception ex23) {
                                ex23.printStackTrace();
                            }
                            if (userInfo.getString("auth").equals("0")) {
                                hideConnectingIndicator();
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.incorrect_up), Toast.LENGTH_LONG).show();
                            } else {
                                String statusAccount = userInfo.getString("status");
                                if (statusAccount.equalsIgnoreCase("Expired")) {
                                    hideConnectingIndicator();
                                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.user_account_is_expired), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.user_successfully_added), Toast.LENGTH_LONG).show();
                                    String formattedExpiry = "";
                                    String expiryDay = "";
                                    try {
                                        if (userInfo.has("exp_date")) {
                                            if (userInfo.isNull("exp_date")) {
                                                formattedExpiry = "Unlimited";
                                            } else {
                                                long endtime = Long.parseLong(userInfo.getString("exp_date"));
                                                Calendar calendarend = Calendar.getInstance(Locale.ENGLISH);
                                                calendarend.setTimeInMillis(endtime * 1000);
                                                formattedExpiry = DateFormat.format("EEEE dd, MMM yyyy", calendarend).toString();
                                                expiryDay = DateFormat.format("yyyy-MM-dd", calendarend).toString();
                                            }
                                        }
                                    } catch (Exception ex23) {
                                        ex23.printStackTrace();
                                    }
                                    if (usernameTv != null && AppConfig.portalUsername != null) {
                                        expiryDateTv.setText(formattedExpiry);
                                        usernameTv.setText(AppConfig.portalUsername);
                                        AppConfig.accountUsername = AppConfig.portalUsername;
                                        AppConfig.accountExpiryText = formattedExpiry;
                                        try{
                                            final String currentTime = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(Locale.ENGLISH)).toString();
                                            Log.d("HomeActivity", "check org: " + currentTime + " --- " + expiryDay);
                                            long diff = 0;
                                            if (!currentTime.isEmpty() && !expiryDay.isEmpty()) {
                                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                try {
                                                    Date d1 = format.parse(currentTime);
                                                    Date d2 = format.parse(expiryDay);
                                                    //in milliseconds
                                                    diff = d2.getTime() - d1.getTime();
                                                    diff = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            Log.d("HomeActivity", "check org: " + diff);
                                            daysLeftTv.setText(diff+getResources().getString(R.string.days_left_msg));
                                            AppConfig.accountDaysLeft = diff;
                                        }
                                        catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                    hideConnectingIndicator();

                                    getSharedPreferences("sortContentPreferences", MODE_PRIVATE).getString("contenttype", "loadonruntime").equals("loadallinone");
                                    UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                                    if(isAndroidTv(uiModeManager,displayMetrics.densityDpi) || isTablet){
                                        openLiveTv();
                                    }
                                    else {
                                        loadLiveCategories("live");
                                    }

                                }

                            }

                        } catch (Exception e) {
                            hideConnectingIndicator();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();
                        // On a request error it restores the original portal URL kept in originalPortalUrl
                        // and retries through loginToPortal, whose own error path falls back to
                        // M3U.
                        AppConfig.activePortalUrl = AppConfig.originalPortalUrl;
                        AppConfig.portalKey = AppConfig.originalPortalUrl;
                        loginToPortal(AppConfig.portalKey);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                if(requestParams == null){
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        httpRequest.setShouldCache(false);
        requestQueue.add(httpRequest);
    }

    /*
     * This will load the categories array for live tv section
     * and will be called from login in we need to call this
     * method
     */
    public void openLiveTv() {
        try {
            // ltt_set_normal, the first-run default, sends live TV through loadLiveCategories with
            // the normal section and the older players. The cache checks below apply only to other
            // values.
            String ltttvpref = getSharedPreferences("ltt_pref_file", MODE_PRIVATE).getString("ltt_key", "ltt_set_normal");

            if(ltttvpref.equals("ltt_set_normal")){
                loadLiveCategories("normal");
                return;
            }
            if (liveCategoryCache != null) {
                String contentType = getSharedPreferences("sortContentPreferences", MODE_PRIVATE).getString("contenttype", "loadallinone");
                // Fetching is skipped when this portal's categories are stored and contenttype is
                // not loadonruntime, or when Category2.categories already has entries. Here an
                // unset contenttype reads as loadallinone, while first-run seeds loadonruntime.
                // With stored categories and loadonruntime, the categories are fetched again.
                // Without this session's categories, the stored ones and their channels are used.
                Vector<Category2> storedCategories = liveCategoryCache.getCategories(AppConfig.portalKey);
                if ((!storedCategories.isEmpty() && !contentType.equals("loadonruntime")) || !Category2.categories.isEmpty()) {
                    if (Category2.categories.isEmpty()) {
                        loadStoredLiveLists(storedCategories);
                    }
                    openLiveSection("live");
                } else {
                    showConnectingIndicator();
                    showLoadingMessage(getResources().getString(R.string.loading_live_tv_categories));
                    requestParams = new HashMap<String, String>();
                    requestParams.clear();
                    requestParams.put("username", AppConfig.portalUsername);
                    requestParams.put("password", AppConfig.portalPassword);
                    requestParams.put("action", "get_live_categories");
                    // Starts the four-step chain: categories, SaveLiveCategoriesTask, streams,
                    // SaveLiveChannelsTask, which ends in openLiveSection with the live section.
                    fetchLiveCategories();
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The key of a category's channels in liveChannelCache: the portal URL, an underscore, then the
     * category id with spaces removed; an id of 1 2 becomes the portal URL followed by _12.
     */
    public static String channelStoreKey(Category2 category) {
        return AppConfig.portalKey + "_" + category.categoryId.replace(" ", "").trim();
    }

    /**
     * Fills the live holders from the categories stored for this portal and their stored channels,
     * as the fetch chain fills them, so the live screen opens without a fetch. Hidden categories
     * are left out of ChannelRepository.liveCategories as the fetch leaves them out.
     */
    public void loadStoredLiveLists(Vector<Category2> storedCategories) {
        try {
            Vector<String> hiddenCategoryList = new HiddenCategoryStore(HomeActivity.this).getHiddenCategories("catptable");
            for (Category2 category : storedCategories) {
                if (category.categoryName.equals("Favourite") || category.categoryName.equals("History")) {
                    continue;
                }
                Category2.categories.put(category.categoryId, category);
                if (!hiddenCategoryList.contains(AppConfig.portalKey + category.categoryName)) {
                    ChannelRepository.liveCategories.add(category);
                }
                for (String channel : liveChannelCache.getChannelData(channelStoreKey(category))) {
                    Channel.parse(new JSONObject(channel));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks apkVersionUrl plus appVersion whether a newer build exists. An empty reply, [] or an
     * HTML page means none. Otherwise the JSON file field becomes updateUrl and is downloaded,
     * after a storage permission request if needed. isUpdating is not set on this path.
     */
    public final void checkForUpdate(final String serverUrl) {
        StringRequest httpRequest = new StringRequest(0,
                serverUrl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String dataResponse = (String) response;
                        try {
                            // [] is tested after trimming and emptiness before it. A reply of only
                            // spaces reaches the JSON parser, which throws, and the exception is
                            // logged.
                            if(dataResponse.trim().equals("[]") || dataResponse.isEmpty() || dataResponse.startsWith("<!DOCTYPE")){
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(dataResponse);
                            updateUrl = jsonObject.getString("file");
                            if (hasStoragePermission()) {
                                apkDownloadTask = new ApkDownloadTask(HomeActivity.this);
                                apkDownloadTask.execute(updateUrl);
                            } else {
                                requestStoragePermission();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
    }

    /**
     * Fills the scrolling info line, email and phone from the reply's info, email and phone
     * fields. Errors are only logged and the views keep their layout text.
     */
    public final void fetchContactDetails(String contactUrl) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0,
                contactUrl,
                (JSONObject) null,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object result) {
                        JSONObject response = (JSONObject) result;
                        try {
                            // setSelected(true) is what lets a marquee TextView scroll. A missing
                            // field throws partway through, leaving the views after it unset.
                            TextView scrollingText = findViewById(R.id.scrollText);
                            scrollingText.setSelected(true);
                            TextView emailCon = findViewById(R.id.email_con);
                            TextView phoneCon = findViewById(R.id.phone_con);
                            scrollingText.setText(response.getString("info"));
                            emailCon.setText(response.getString("email"));
                            phoneCon.setText(response.getString("phone"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 4123 answers requestStoragePermission: a grant starts the download of updateUrl, and a
     * denial shows a toast only when the system would show a rationale. 1192 only handles the
     * denial toast.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(i, permissions, grantResults);

        if (i == 1192) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, getResources().getString(R.string.oops_you_denied_permission), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


        // Runs again on every grant. If updateUrl is still empty at that point, the download task
        // fails and shows the cannot-download toast.
        if (i == 4123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                apkDownloadTask = new ApkDownloadTask(this);
                apkDownloadTask.execute(updateUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, getResources().getString(R.string.oops_you_denied_permission), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Movie counterpart of fetchLiveCategoriesFor. Categories go into Category.categories by
     * id, and visible ones (checked against movieptable) into ChannelRepository.movieCategories.
     * The get_vod_streams action then chains to fetchVodStreams.
     */
    public final void fetchVodCategories(){
        final StringRequest httpRequest = new StringRequest(1,
                AppConfig.activePortalUrl+AppConfig.accountPlayerApiPath,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        String responseText = (String) response;
                        try {
                            Vector<String> hiddenCategoryList = new HiddenCategoryStore(HomeActivity.this).getHiddenCategories("movieptable");
                            JSONArray carray = new JSONArray(responseText);
                            for (int p = 0; p < carray.length(); p++) {
                                JSONObject jsonObject = carray.getJSONObject(p);
                                Category category = new Category();
                                try {
                                    category.categoryId = jsonObject.getString("category_id");
                                    category.categoryName = jsonObject.getString("category_name");
                                    jsonObject.getString("parent_id");
                                    Category.categories.put(category.categoryId,category);
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                // A category that failed to parse above still reaches this test
                                // and can be listed with whatever fields were set before the
                                // failure.
                                if(!hiddenCategoryList.contains(AppConfig.portalKey + category.categoryName)) {
                                    ChannelRepository.movieCategories.add(category);
                                }
                            }
                            requestParams = new HashMap<String, String>();
                            requestParams.clear();

                            requestParams.put("username", AppConfig.portalUsername);
                            requestParams.put("password", AppConfig.portalPassword);
                            requestParams.put("action", "get_vod_streams");

                            fetchVodStreams();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            hideConnectingIndicator();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();
                        Log.d("mylog", "Volley error : " + error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                if(requestParams == null){
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        httpRequest.setShouldCache(false);
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
    }

    /**
     * Parses each movie with one Calendar captured before the loop, then opens MoviesOneActivity
     * on TV or tablet and MoviesMobileActivity on phones. A parse error stops before the screen
     * opens and hides the indicator.
     */
    public final void fetchVodStreams(){
        final StringRequest httpRequest = new StringRequest(1,
                AppConfig.activePortalUrl+AppConfig.accountPlayerApiPath,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        String responseText = (String) response;
                        try {
                            Calendar currentDate;
                            currentDate = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray itemArray = new JSONArray(responseText);
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject itemObject = itemArray.getJSONObject(i);
                                // Movie.parse keeps the entries itself; only
                                // Category.categories is tested later, by openMovies, to
                                // decide whether to fetch again.
                                Movie.parse(itemObject,currentDate);
                            }
                            hideConnectingIndicator();

                            Intent newIntent;
                            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                            if(isAndroidTv(uiModeManager,displayMetrics.densityDpi)){
                                newIntent = new Intent(HomeActivity.this,MoviesOneActivity.class);
                            }
                            else if(isTablet){
                                newIntent = new Intent(HomeActivity.this,MoviesOneActivity.class);
                            }
                            else {
                                newIntent = new Intent(HomeActivity.this,MoviesMobileActivity.class);
                            }
                            startActivity(newIntent);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            hideConnectingIndicator();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnectingIndicator();
                        Log.d("mylog", "Volley error : " + error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                if(requestParams == null){
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        httpRequest.setShouldCache(false);
        RequestQueueSingleton.getInstance(HomeActivity.this).addToRequestQueue(httpRequest);
    }

}
