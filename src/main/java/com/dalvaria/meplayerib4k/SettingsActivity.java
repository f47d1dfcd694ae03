/*
 * Lists the streaming servers the backend returns for this device's MAC address and lets the user
 * activate one. onCreate picks a TV, tablet or phone layout, shows device and network details,
 * starts a network polling loop and requests the server list; on failure the list request falls
 * back to fetchServerUrl and then loadServersSimple. Tapping an entry with credentials runs
 * activateServer, then a redirect check, then up to two login attempts, then a plain playlist
 * load. Tapping an entry without credentials goes straight to the playlist load. State is shared
 * through static AppConfig fields, SharedPreferences and the servers vector the grid adapter
 * displays. Success ends the activity with RESULT_OK and extra loadtv=yes.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.staff.faciltv.R;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.CryptoUtil;
import app.core.M3uPlaylistLoader;
import app.core.DeviceInfo;
import app.core.NetworkTypeHelper;
import app.core.ServerListAdapter;
import app.core.model.Category;
import app.core.model.Category2;
import app.core.model.CategoryItem;
import app.core.model.Channel;
import app.core.model.Channel2;
import app.core.model.ChannelGroup;
import app.core.model.EpgEntry;
import app.core.model.Movie;
import app.core.model.ServerEntry;
import app.core.model.SeriesCategory;
import app.core.model.VodCategory;
import app.network.RequestQueueSingleton;
import app.util.LocaleHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity  {
    /**
     * Static, so it can outlive the activity; onDestroy clears it only when it still points at
     * this activity's view.
     */
    public static ImageView networkIcon;
    /**
     * Entry from the last tap in the grid; the playlist fallback in authenticateUser's error
     * handler reads its name and url.
     */
    public ServerEntry selectedServer;
    /**
     * First address from DeviceInfo.getMacAddresses, with its colons kept; both server-list
     * requests send it as mac_address.
     */
    public String macAddress = "";
    public RelativeLayout topRelativeLayout;
    /**
     * Position last reported by the grid's selection listener, as from D-pad focus; taps use their
     * own position instead.
     */
    public int selectedIndex;
    public TextView netStatusView , netTypeView , deviceIdView, deviceKeyView ,  notificationTitle , notificationContent;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    /**
     * onCreate creates only one of these three adapters, chosen by the same TV/tablet/phone test
     * that picks the layout. Every later refresh repeats that test to pick the adapter, so the
     * test must give the same answer each time or the call reaches a null adapter.
     */
    public ServerListAdapter tabletAdapter;
    public ServerListAdapter tvAdapter;
    public ServerListAdapter mobileAdapter;
    /**
     * Shared with whichever adapter is in use, so entries added here appear after
     * notifyDataSetChanged; Vector synchronizes each single add.
     */
    public Vector<ServerEntry> servers = new Vector<>();
    /**
     * Form fields for both login requests, built by activateServer; getParams sends no body while
     * this is null.
     */
    public HashMap<String, String> authParams;
    /**
     * Grid position to select once a server list arrives; the list handlers set it to the index
     * whose name matches the saved server name.
     */
    public int selectedPosition = 0;
    public GridView serverList;
    /**
     * Texts for the network type and status views; netTypeName stays "" for a network that is
     * neither Wi-Fi nor Ethernet.
     */
    public String netTypeName = "", netStatusText = "";
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and networkChecker may touch views.
     */
    private final Handler networkHandler = new Handler();

    // Polls until a network is connected, then shows the matching network icon
    public Runnable networkChecker = new Runnable() {
        @Override
        public void run() {
            boolean status;
            status = isNetworkConnected(getApplication());
            // While no network is connected it reposts itself every 1200 ms. The first connected
            // check ends the loop, so later disconnects are not tracked.
            if (!status) {
                networkHandler.postDelayed(SettingsActivity.this.networkChecker, 1200);
            }
            if (status) {
                String networkType = NetworkTypeHelper.getNetworkType(SettingsActivity.this);
                // Only "wifi" and "eth", in any case, map to a specific icon; any other label
                // shows the no-network icon even though a network is connected.
                if (networkType.equalsIgnoreCase("wifi")) {
                    networkIcon.setImageResource(R.drawable.wifi_net);
                } else if (networkType.equalsIgnoreCase("eth")) {
                    networkIcon.setImageResource(R.drawable.ethernet_net);
                } else {
                    networkIcon.setImageResource(R.drawable.nonetwork);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resource boolean, so its value follows the resource qualifiers of the current
        // configuration.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // densityDpi feeds every later HomeActivity.isAndroidTv check, so the metrics must be
        // filled before the layout choice below.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("SettingsActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Android TV is tested first, so a TV that also reports isTablet gets the TV layout.
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_servers);
        } else if (isTablet) {
            setContentView(R.layout.activity_servers);
        } else {
            setContentView(R.layout.activity_servers_mobile);
        }
        try {
            topRelativeLayout = findViewById(R.id.top_relative_layout);
            // Glide loads the bundled drawable asynchronously as the root background; the plain
            // background colour stands in while it loads or after it fails.
            Glide.with(this).load(Integer.valueOf(R.drawable.settings_back11)).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadFailed(Drawable drawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSettingBackground));
                }

                // Nothing is restored when Glide clears the target, so the last background stays
                // in place.
                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                @Override
                public void onResourceReady(Drawable obj, Transition<? super Drawable> imageTransition) {
                    // The loaded drawable replaces the colour set in onLoadStarted.
                    topRelativeLayout.setBackground(obj);
                }
            });
        } catch (Exception exception) {
            // Reached only if building the Glide request throws synchronously; the plain colour is
            // then used for good.
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            exception.printStackTrace();
        }

        if (isTablet) {
            // FLAG_KEEP_SCREEN_ON below is set only on the non-tablet branch.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar supportActionBar = getActionBar();
            if (supportActionBar != null) {
                supportActionBar.hide();
            }
            int sdkVersion = Build.VERSION.SDK_INT;
            // The same call restoreFullscreen repeats after the system bars reappear.
            HomeActivity.hideSystemUi(this);
        } else {
            // Phones and TVs get fullscreen and keep-screen-on, without the tablet's extra hiding
            // of the system bars.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        TextView titleText = findViewById(R.id.settings_text);
        titleText.setTypeface(Typeface.createFromAsset(getAssets(), "santor.otf"));
        // Reset so a fresh list starts selection at the top unless a saved name matches an entry.
        selectedPosition = 0;
        try {
            // Example: a first address aa:bb:cc is stored encoded as aa%3Abb%3Acc, while
            // macAddress keeps aa:bb:cc. An empty array makes macs[0] throw into the catch below.
            String[] macs = DeviceInfo.getMacAddresses(this);
            if (macs.length > 1) {
                // Only the first address is used, with ':' percent-encoded as "%3A" before
                // setEncodedMacAddress. If the lookup throws, macAddress stays "" and is sent as is in the
                // server-list request.
                DeviceInfo.setEncodedMacAddress(macs[0].replace(":", "%3A"));
                macAddress = macs[0];
            } else {
                macAddress = macs[0];
                DeviceInfo.setEncodedMacAddress(macs[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only logged on failure; attachBaseContext has already wrapped the context before
            // onCreate runs.
            LocaleHelper.init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looked up once from whichever layout was set; the response handlers below write to these
        // fields instead of finding the views again.
        serverList = findViewById(R.id.server_list);
        notificationTitle = findViewById(R.id.not_title);
        notificationContent = findViewById(R.id.not_content);
        netStatusView = findViewById(R.id.net_status);
        netTypeView = findViewById(R.id.net_type);
        networkIcon = findViewById(R.id.net_iv);

        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null with no active network, which leaves netTypeName as "".
            // This block sets only the icon's background; the foreground image is set further
            // down.
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netTypeName = getResources().getString(R.string.wlan);
                    networkIcon.setBackgroundResource(R.drawable.wifi_net);
                }
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    netTypeName = getResources().getString(R.string.lan);
                    networkIcon.setBackgroundResource(R.drawable.ethernet_net);
                }
            }

            // Connected means any network is in the CONNECTED state, as isNetworkConnected checks
            // it, not only the active one.
            netStatusText = isNetworkConnected(this) ? getResources().getString(R.string.connected) : getResources().getString(
                    R.string.not_connected);
            netStatusView.setText(netStatusText);
            netTypeView.setText(netTypeName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The foreground image comes from NetworkTypeHelper, separate from the background chosen
        // above from ConnectivityManager, so both can show at once.
        String networkType = NetworkTypeHelper.getNetworkType(this);
        if (networkType.equalsIgnoreCase("wifi")) {
            networkIcon.setImageResource(R.drawable.wifi_net);
        } else if (networkType.equalsIgnoreCase("eth")) {
            networkIcon.setImageResource(R.drawable.ethernet_net);
        } else {
            networkIcon.setImageResource(R.drawable.nonetwork);
        }
        // Starts the polling loop 1200 ms after creation; onDestroy removes any pending run.
        networkHandler.postDelayed(networkChecker, 1200);
        // Emptied before it is handed to the adapter, so the grid stays empty until a server-list
        // reply arrives.
        servers.clear();
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            tvAdapter = new ServerListAdapter(this, servers);
            serverList.setAdapter(tvAdapter);
        } else if (isTablet) {
            tabletAdapter = new ServerListAdapter(this, servers);
            serverList.setAdapter(tabletAdapter);
        } else {
            mobileAdapter = new ServerListAdapter(this, servers);
            serverList.setAdapter(mobileAdapter);
        }
        serverList.invalidate();
        deviceIdView = findViewById(R.id.device_id);
        deviceKeyView = findViewById(R.id.device_key);

        String[] macs = DeviceInfo.getMacAddresses(this);
        if (macs.length > 1) {
            deviceIdView.setText("" + macs[0]);
        } else {
            deviceIdView.setText("" + macs[0]);
        }


        try {
            // First step of the server-list chain. Any failure in loadServersFromUrl calls
            // fetchServerUrl, which may retry once through loadServersSimple with a new base URL.
            loadServersFromUrl(AppConfig.baseUrl + AppConfig.authPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                try {
                    // pos indexes servers directly; this holds because the adapter was built on
                    // this same vector.
                    selectedServer = servers.get(pos);
                    // Credentials count only when both are non-null and neither is the literal
                    // text "null"; otherwise the entry is loaded as a plain playlist with no
                    // login.
                    if (selectedServer.username != null && !"null".equals(selectedServer.username) &&
                            selectedServer.password != null && !"null".equals(selectedServer.password)) {
                        activateServer(selectedServer);
                    } else {
                        // Playlist path: the same reset as activateServer, but with credentials
                        // cleared and no login request.
                        showConnectingIndicator();
                        clearCaches();
                        AppConfig.activePortalUrl = selectedServer.name;
                        AppConfig.portalUsername = null;
                        AppConfig.portalPassword = null;
                        AppConfig.portalKey = selectedServer.name;
                        // Saving the name lets the next server-list reply preselect this entry by
                        // comparing it with each entry's name.
                        SharedPreferences settings = getSharedPreferences("Server_Activated_Playlist_Pref", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("Server_Activated_Playlist_Pref_Name", AppConfig.activePortalUrl);
                        // commit writes synchronously, so the name is stored before the playlist
                        // load starts.
                        editor.commit();
                        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                            tvAdapter.notifyDataSetChanged();
                        } else if (isTablet) {
                            tabletAdapter.notifyDataSetChanged();
                        } else {
                            mobileAdapter.notifyDataSetChanged();
                        }
                        serverList.invalidateViews();
                        // execute runs on AsyncTask's serial executor, one task at a time; the
                        // entry's url is what the loader requests.
                        new PlaylistLoadTask().execute(selectedServer.url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        serverList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           final View v, int pos, long id) {
                // Returning false reports the long press as not handled.
                return false;
            }

        });
        serverList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int position, long id) {
                // Only records the position; selecting an entry does not activate it.
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Go back to fullscreen a moment after the status bar reappears
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // Each reappearance of the status bar schedules its own call 2000 ms
                            // later; restoreFullscreen acts only on tablets.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restoreFullscreen();
                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Looks up, off the UI thread, where a server name redirects, then starts the first login
     * attempt. Its result is "" or a scheme, host and port string from resolveRedirectUrl.
     */
    public class RedirectResolveTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strArr) {
            String str = null;

            // Only the first argument is used.
            String str2 = strArr[0];
            try {
                str = resolveRedirectUrl(str2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // str stays null only if resolveRedirectUrl throws past its own catch; onPostExecute
            // then throws into its catch and hides the indicator.
            return str;
        }

        @Override
        public void onPostExecute(String s) {
            try {
                // A non-empty redirect target other than the four listed addresses replaces the
                // server address in both filters. The login request and the "M3UPreferences" key
                // then use it. Otherwise the login uses the current activePortalUrl unchanged.
                if (s != "" &&!s.equalsIgnoreCase("https://www.google.com:80") && !s.equalsIgnoreCase("http://www.google.com:80") &&
                        !s.equalsIgnoreCase("https://www.google.com") && !s.equalsIgnoreCase("http://www.google.com")) {
                    AppConfig.activePortalUrl = s;
                    AppConfig.portalKey = s;
                    retryAuthenticate(SettingsActivity.this, s);
                } else {
                    // With no usable redirect the first attempt goes to the unchanged address. Its
                    // error handler still retries with originalPortalUrl, which in this case holds
                    // the same value.
                    retryAuthenticate(SettingsActivity.this, AppConfig.activePortalUrl);
                }
            } catch (Exception e) {
                // A failure here queues no login request, so the flow ends and the indicator is
                // hidden.
                e.printStackTrace();
                hideConnectingIndicator();
            }
        }
    }

    /**
     * Loads a playlist URL through M3uPlaylistLoader. It finishes the activity only if the shared lists
     * received any items.
     */
    public class PlaylistLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Passed to the loader as request headers; nothing adds to it, so the request goes out
         * with an empty map.
         */
        public Map<String, String> headers = new HashMap<>();

        @Override
        public String doInBackground(String... strings) {
            try {
                // Runs synchronously on the background thread. onPostExecute ignores the returned
                // string and reads the outcome from ChannelRepository instead.
                new M3uPlaylistLoader().
                        request(strings[0],
                                "GET", headers);
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // Hidden whatever the outcome, since this is the last step of the playlist path.
                hideConnectingIndicator();
                // Success means at least one of the three M3U lists has an item. clearCaches ran
                // before this load, so the counts do not carry over from an earlier server.
                if (ChannelRepository.m3uLiveItems.size() == 0 &&
                        ChannelRepository.m3uMovieItems.size() == 0 &&
                        ChannelRepository.m3uSeriesItems.size() == 0) {
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.playlist_error), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.playlist_successfully_added), Toast.LENGTH_LONG).show();
                    try {
                        // The caller gets RESULT_OK with loadtv=yes, the same result both login
                        // methods return on success.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("loadtv", "yes");
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                hideConnectingIndicator();
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the device's MAC address and platform name to url and fills the grid from the reply. A
     * network error, or any failure while reading the required parts of the reply, hands over to
     * retryServerUrlFetch.
     */
    public final void loadServersFromUrl(String url) {
        try {
            // Plain request body with two fields, mac_address and app_type, before it is encoded.
            JSONObject request = new JSONObject();
            request.put("mac_address", macAddress);
            request.put("app_type", AppConfig.platformName);

            // The request JSON goes through CryptoUtil.decryptHandy with AppConfig.keyPattern and
            // is sent under "data". The reply's "data" field is read back with decryptString and
            // the same key.
            String encrypted = CryptoUtil.decryptHandy(AppConfig.keyPattern, request.toString());

            JSONObject requestObj = new JSONObject();
            requestObj.put("data", encrypted);

            // Stays visible until the response or error handler runs; both hide it.
            showConnectingIndicator();

            RequestQueue requestQueue = RequestQueueSingleton.getInstance(SettingsActivity.this).getRequestQueue();

            // No retry policy is set, so Volley's default applies, unlike the explicit policies on
            // the other requests in this class.
            Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    requestObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject arg0) {
                            try {

                                // Hidden first, so it clears even when parsing fails below.
                                hideConnectingIndicator();

                                String decryptedResponse = CryptoUtil.decryptString(AppConfig.keyPattern, arg0.getString("data"));
                                JSONObject object = new JSONObject(decryptedResponse);
                                // urls is required: if it is missing, or data cannot be decoded or
                                // parsed, the catch below starts the fallback chain.
                                JSONArray serverArray = object.getJSONArray("urls");
                                // Each optional field has its own try, so a missing notification,
                                // expire_date, device_key or qr_url only skips that field.
                                try {
                                    JSONObject serverObj = object.getJSONObject("notification");
                                    notificationTitle.setText(serverObj.getString("title"));
                                    notificationContent.setText(serverObj.getString("content"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // deviceToken keeps the expire_date text exactly as sent,
                                    // without parsing it.
                                    AppConfig.deviceToken = object.getString("expire_date");
                                    Log.d("SettingsActivity", "onResponse:::: " + AppConfig.deviceToken);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    deviceKeyView.setText(object.getString("device_key"));
                                    String mac_key = object.getString("device_key");

                                    TextView textView = (TextView) findViewById(R.id.playlist_url);
                                    String qr_url = object.getString("qr_url");
                                    textView.setText(qr_url);

                                    // Both values are percent-encoded separately and joined by a
                                    // literal |. Uri.encode also encodes | itself, so the
                                    // separator cannot appear inside either value; a colon, for
                                    // example, becomes %3A.
                                    String url = "https://playlist-qr.example/QR/?url=" + Uri.encode(qr_url) + "|" + Uri.encode(mac_key);
                                    WebView webView_main = (WebView) findViewById(R.id.webview_main);

                                    // The QR page is shown in the WebView; loadServersSimple has
                                    // no such step.
                                    webView_main.loadUrl(url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Name saved by the last activation or playlist tap. It is "" when
                                // none was saved, which leaves selectedPosition unchanged.
                                SharedPreferences settings = getSharedPreferences("Server_Activated_Playlist_Pref", 0);
                                String serverUrls = settings.getString("Server_Activated_Playlist_Pref_Name", "");

                                // Entries are parsed into a separate vector and added only after
                                // the whole array succeeds, so a bad entry leaves servers
                                // untouched and starts the fallback.
                                Vector<ServerEntry> parsedServers = new Vector<>();
                                // The last matching index wins. Example: with the saved name equal
                                // to the names of entries 1 and 3, selection goes to 3; with no
                                // match it keeps the previous selectedPosition.
                                int matchedPosition = selectedPosition;
                                for (int i = 0; i < serverArray.length(); i++) {

                                    JSONObject serverObj = serverArray.getJSONObject(i);
                                    ServerEntry serverEntry = ServerEntry.fromJson(serverObj);
                                    parsedServers.add(serverEntry);
                                    if (serverUrls != null && !serverUrls.isEmpty()) {
                                        if (serverEntry.name.equals(serverUrls)) {
                                            matchedPosition = i;
                                        }
                                    }
                                }
                                servers.addAll(parsedServers);
                                selectedPosition = matchedPosition;

                                // Same three-way test as in onCreate, which keeps the call on the
                                // one adapter that exists.
                                if (HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                    tvAdapter.notifyDataSetChanged();
                                } else if (isTablet) {
                                    tabletAdapter.notifyDataSetChanged();
                                } else {
                                    mobileAdapter.notifyDataSetChanged();
                                }
                                serverList.invalidateViews();
                                // Focus plus selection makes D-pad navigation start at the matched
                                // entry.
                                serverList.requestFocus();
                                serverList.setSelection(selectedPosition);


                            } catch (Exception e) {
                                // A reply that cannot be read takes the same fallback as a network
                                // error.
                                retryServerUrlFetch(SettingsActivity.this);
                                hideConnectingIndicator();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors start the fallback: fetch a new base URL,
                            // then retry the list once.
                            retryServerUrlFetch(SettingsActivity.this);
                            error.printStackTrace();
                            hideConnectingIndicator();
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Declares the JSON body type in the headers as well.
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };

            // Caching is off, so Volley never answers this request from a stored reply.
            jsonObjectRequest.setShouldCache(false);
            requestQueue.add(jsonObjectRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of the server-list chain: asks domainUrlEndpoint for a base URL and retries the
     * list through loadServersSimple. If the reply has an empty url, or the request fails,
     * lastError serves as the base URL; if that is empty too, nothing retries.
     */
    public final void fetchServerUrl() {
        try {
            RequestQueue requestQueue = RequestQueueSingleton.getInstance(SettingsActivity.this).getRequestQueue();
            Request<String> stringRequest2 = new StringRequest(Request.Method.GET,
                    AppConfig.domainUrlEndpoint,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String domainUrl = object.getString("url");
                                if (domainUrl != null && !domainUrl.isEmpty()) {
                                    Log.d("SettingsActivity", "run: via dash...");
                                    // baseUrl is global, so later requests built from
                                    // AppConfig.baseUrl use the new value too.
                                    AppConfig.baseUrl = domainUrl;
                                    retryLoadServers(SettingsActivity.this, AppConfig.baseUrl + AppConfig.authPath);
                                } else if (AppConfig.lastError != null && !AppConfig.lastError.isEmpty()) {
                                    Log.d("SettingsActivity", "run: via fire...");
                                    // lastError is used here as a second base URL to retry with.
                                    AppConfig.baseUrl = AppConfig.lastError;
                                    retryLoadServers(SettingsActivity.this, AppConfig.baseUrl + AppConfig.authPath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            if (AppConfig.lastError != null && !AppConfig.lastError.isEmpty()) {
                                Log.d("SettingsActivity", "run: via fire...");
                                AppConfig.baseUrl = AppConfig.lastError;
                                retryLoadServers(SettingsActivity.this, AppConfig.baseUrl + AppConfig.authPath);
                            }
                        }
                    });
            stringRequest2.setShouldCache(false);
            // Caching is off so each fallback asks the endpoint anew.
            requestQueue.add(stringRequest2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static helper used by the server-list handlers; it only forwards to fetchServerUrl.
     */
    public static void retryServerUrlFetch(SettingsActivity settingsActivity) {
        settingsActivity.fetchServerUrl();
    }


    /**
     * Second and last login attempt: posts authParams to url plus livePlayerApiPath. A valid reply
     * stores server and account details and ends the activity. A network or HTTP error loads
     * selectedServer as a plain playlist instead.
     */
    public final void authenticateUser(String url) {
        RequestQueue requestQueue = RequestQueueSingleton.getInstance(SettingsActivity.this).getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                url + AppConfig.livePlayerApiPath,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Shown again, since this request may start from
                            // authenticateUserPrimary's error handler, which hid it.
                            showConnectingIndicator();
                            JSONObject object = new JSONObject(response);
                            // user_info is required; without it the outer catch hides the
                            // indicator and no playlist fallback runs.
                            JSONObject userObject = object.getJSONObject("user_info");
                            try {
                                JSONObject object2 = object.getJSONObject("server_info");
                                String serverProtocol = object2.getString("server_protocol");
                                boolean useNew = serverProtocol.equals("http");
                                if (useNew) {
                                    AppConfig.streamBaseUrl = "http://" + object2.getString("url") + ":" + object2.getString("port");
                                } else if (serverProtocol.equals("https")) {
                                    AppConfig.streamBaseUrl = "https://" + object2.getString("url") + ":" + object2.getString("https_port");
                                } else {
                                    AppConfig.streamBaseUrl = "http://" + object2.getString("url") + ":" + object2.getString("port");
                                }
                                // timezone is read last, so a missing timezone still keeps the new
                                // streamBaseUrl.
                                AppConfig.timeZone = object2.getString("timezone");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Only the text "0" counts as refused; any other value goes on to
                                // the status check.
                                String userStat = userObject.getString("auth");
                                if (userStat.equals("0")) {
                                    hideConnectingIndicator();
                                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.incorrect_up), Toast.LENGTH_LONG).show();
                                } else {
                                    String currentStatus = userObject.getString("status");
                                    // An expired account keeps the activity open so another server
                                    // can be chosen.
                                    if (currentStatus.equalsIgnoreCase("Expired")) {
                                        hideConnectingIndicator();
                                        Toast.makeText(SettingsActivity.this,
                                                getResources().getString(R.string.user_account_is_expired),
                                                Toast.LENGTH_LONG).show();

                                    } else {
                                        Toast.makeText(SettingsActivity.this,
                                                getResources().getString(R.string.user_successfully_added),
                                                Toast.LENGTH_LONG).show();
                                        try {
                                            String currentOrgDate = "";
                                            String currentTempDate = "Unlimited";
                                            String accountDate = "";
                                            // exp_date is in seconds since the epoch, hence the
                                            // factor 1000. A JSON null stores "Unlimited"; a
                                            // missing key stores nothing and leaves accountExpiryText as
                                            // "". The value is saved in "M3UPreferences" under the
                                            // current activePortalUrl, which may be the resolved
                                            // address. Non-numeric text makes parseLong throw into
                                            // the surrounding catch, which skips the adapter
                                            // refresh and accountDaysLeft but not the finish below.
                                            if (userObject.has("exp_date")) {
                                                if (userObject.isNull("exp_date")) {
                                                    getSharedPreferences("M3UPreferences", 0).edit().putString(AppConfig.activePortalUrl, currentTempDate).commit();
                                                } else {
                                                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                                                    cal.setTimeInMillis(Long.parseLong(userObject.getString("exp_date")) * 1000);
                                                    currentTempDate = DateFormat.format("EEEE dd, MMM yyyy", cal).toString();
                                                    currentOrgDate = DateFormat.format("yyyy-MM-dd", cal).toString();;
                                                    getSharedPreferences("M3UPreferences", 0).edit().putString(AppConfig.activePortalUrl, currentTempDate).commit();
                                                }
                                                accountDate = currentTempDate;
                                            }

                                            if (HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                                tvAdapter.notifyDataSetChanged();
                                            } else if (isTablet) {
                                                tabletAdapter.notifyDataSetChanged();
                                            } else {
                                                mobileAdapter.notifyDataSetChanged();
                                            }

                                            serverList.invalidateViews();
                                            // activeUsername takes the username that
                                            // activateServer stored in portalUsername.
                                            AppConfig.accountUsername = AppConfig.portalUsername;
                                            // Holds the formatted date, "Unlimited" for a JSON
                                            // null, or "" when exp_date is missing.
                                            AppConfig.accountExpiryText = accountDate;
                                            try {
                                                String currentDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(Locale.ENGLISH)).toString();
                                                Log.d("SettingsActivity", "check org: " + currentDate + " --- " + currentOrgDate);
                                                long diff = 0;

                                                // accountDaysLeft is the whole number of days from
                                                // today to the expiry date. Both dates are parsed
                                                // from yyyy-MM-dd, so both fall at local midnight.
                                                // An expiry three days ahead gives 259,200,000 ms,
                                                // which converts to 3. A past date gives a negative
                                                // count, and an unlimited or missing expiry leaves
                                                // 0.
                                                if (!(currentDate.isEmpty() || currentOrgDate.isEmpty())) {
                                                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                    try {
                                                        Date date1 = myFormat.parse(currentDate);
                                                        Date date2 = myFormat.parse(currentOrgDate);
                                                        diff = date2.getTime() - date1.getTime();
                                                        diff = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                Log.d("SettingsActivity", "check org: " + diff);
                                                AppConfig.accountDaysLeft = diff;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            hideConnectingIndicator();
                                            try {
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra("loadtv", "yes");
                                                setResult(RESULT_OK, returnIntent);
                                                finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            hideConnectingIndicator();
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                hideConnectingIndicator();
                                e.printStackTrace();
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

                        // Login failed: load the selected server as a plain playlist
                        try {
                            // Shown again because authenticateUserPrimary's error handler may
                            // already have hidden it.
                            showConnectingIndicator();
                            // Cleared again before the playlist load, so PlaylistLoadTask's empty
                            // check reflects only this load.
                            clearCaches();
                            // selectedServer is the entry last clicked. portalUsername and
                            // portalPassword are set to null so the playlist path does not carry
                            // the failed credentials.
                            AppConfig.activePortalUrl = selectedServer.name;
                            AppConfig.portalUsername = null;
                            AppConfig.portalPassword = null;
                            AppConfig.portalKey = selectedServer.name;

                            // Saving the name preselects this entry on the next list reply, as on
                            // the tap path.
                            SharedPreferences settings = getSharedPreferences("Server_Activated_Playlist_Pref", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("Server_Activated_Playlist_Pref_Name", AppConfig.activePortalUrl);
                            editor.commit();
                            if (HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                tvAdapter.notifyDataSetChanged();
                            } else if (isTablet) {
                                tabletAdapter.notifyDataSetChanged();
                            } else {
                                mobileAdapter.notifyDataSetChanged();
                            }

                            serverList.invalidateViews();
                            // Ends in PlaylistLoadTask, which finishes the activity only if the
                            // load yields items.
                            new PlaylistLoadTask().execute(selectedServer.url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }) {

            @Override
            public Map<String, String> getParams() {
                // Copies authParams into a new map on every call; returning null makes Volley send
                // no body.
                if (authParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String key : authParams.keySet()) {
                    params.put(key, authParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Form encoding matches the username and password fields that getParams supplies.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }


        };
        // Timeout 10000 ms, 2 retries, backoff 1.0: Volley adds timeout times multiplier on each
        // retry, so tries wait 10, 20 and 40 s, about 70 s before the error handler runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Static helper used by RedirectResolveTask; it forwards to authenticateUserPrimary, the first
     * login attempt.
     */
    public static void retryAuthenticate(SettingsActivity settingsActivity, String url) {
        settingsActivity.authenticateUserPrimary(url);
    }

    /**
     * First login attempt. It handles a reply exactly as authenticateUser does; it differs in its
     * shorter retry policy and in its error path, which retries with the original name instead of
     * loading a playlist.
     */
    public final void authenticateUserPrimary(String url) {
        RequestQueue requestQueue = RequestQueueSingleton.getInstance(SettingsActivity.this).getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                url + AppConfig.livePlayerApiPath,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            showConnectingIndicator();
                            JSONObject object = new JSONObject(response);
                            JSONObject userObject = object.getJSONObject("user_info");
                            try {
                                JSONObject object2 = object.getJSONObject("server_info");
                                String serverProtocol = object2.getString("server_protocol");
                                boolean useNew = serverProtocol.equals("http");
                                if (useNew) {
                                    AppConfig.streamBaseUrl = "http://" + object2.getString("url") + ":" + object2.getString("port");
                                } else if (serverProtocol.equals("https")) {
                                    AppConfig.streamBaseUrl = "https://" + object2.getString("url") + ":" + object2.getString("https_port");
                                } else {
                                    AppConfig.streamBaseUrl = "http://" + object2.getString("url") + ":" + object2.getString("port");
                                }
                                AppConfig.timeZone = object2.getString("timezone");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                String userStat = userObject.getString("auth");
                                if (userStat.equals("0")) {
                                    hideConnectingIndicator();
                                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.incorrect_up), Toast.LENGTH_LONG).show();
                                } else {
                                    String currentStatus = userObject.getString("status");
                                    if (currentStatus.equalsIgnoreCase("Expired")) {
                                        hideConnectingIndicator();
                                        Toast.makeText(SettingsActivity.this,
                                                getResources().getString(R.string.user_account_is_expired),
                                                Toast.LENGTH_LONG).show();

                                    } else {
                                        Toast.makeText(SettingsActivity.this,
                                                getResources().getString(R.string.user_successfully_added),
                                                Toast.LENGTH_LONG).show();
                                        try {
                                            String currentOrgDate = "";
                                            String currentTempDate = "Unlimited";
                                            String accountDate = "";
                                            if (userObject.has("exp_date")) {
                                                if (userObject.isNull("exp_date")) {
                                                    getSharedPreferences("M3UPreferences", 0).edit().putString(AppConfig.activePortalUrl, currentTempDate).commit();
                                                } else {
                                                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                                                    cal.setTimeInMillis(Long.parseLong(userObject.getString("exp_date")) * 1000);
                                                    currentTempDate = DateFormat.format("EEEE dd, MMM yyyy", cal).toString();
                                                    currentOrgDate = DateFormat.format("yyyy-MM-dd", cal).toString();;
                                                    getSharedPreferences("M3UPreferences", 0).edit().putString(AppConfig.activePortalUrl, currentTempDate).commit();
                                                }
                                                accountDate = currentTempDate;
                                            }

                                            if (HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                                tvAdapter.notifyDataSetChanged();
                                            } else if (isTablet) {
                                                tabletAdapter.notifyDataSetChanged();
                                            } else {
                                                mobileAdapter.notifyDataSetChanged();
                                            }

                                            serverList.invalidateViews();
                                            AppConfig.accountUsername = AppConfig.portalUsername;
                                            AppConfig.accountExpiryText = accountDate;
                                            try {
                                                String currentDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(Locale.ENGLISH)).toString();
                                                Log.d("SettingsActivity", "check org: " + currentDate + " --- " + currentOrgDate);
                                                long diff = 0;

                                                // Same day count as in authenticateUser; for example
                                                // an expiry one day before today gives -1.
                                                if (!(currentDate.isEmpty() || currentOrgDate.isEmpty())) {
                                                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                                    try {
                                                        Date date1 = myFormat.parse(currentDate);
                                                        Date date2 = myFormat.parse(currentOrgDate);
                                                        diff = date2.getTime() - date1.getTime();
                                                        diff = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                Log.d("SettingsActivity", "check org: " + diff);
                                                AppConfig.accountDaysLeft = diff;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            hideConnectingIndicator();
                                            try {
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra("loadtv", "yes");
                                                setResult(RESULT_OK, returnIntent);
                                                finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            hideConnectingIndicator();
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                hideConnectingIndicator();
                                e.printStackTrace();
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

                        // Retry the login with the server's original address
                        hideConnectingIndicator();
                        // This is the second step of the fallback chain. The first attempt used
                        // the resolved address; this one uses the name saved in originalPortalUrl. If
                        // authenticateUser also fails, its error handler loads the server as a
                        // plain playlist, and nothing retries after that.
                        AppConfig.activePortalUrl = AppConfig.originalPortalUrl;
                        AppConfig.portalKey = AppConfig.originalPortalUrl;
                        // portalKey now equals originalPortalUrl, so the second attempt posts to
                        // that name plus livePlayerApiPath.
                        authenticateUser(AppConfig.portalKey);


                    }
                }) {

            @Override
            public Map<String, String> getParams() {
                if (authParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String key : authParams.keySet()) {
                    params.put(key, authParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }


        };
        // Timeout 3000 ms, 1 retry, backoff 1.0: the retry waits 6000 ms, so about 9 s pass before
        // authenticateUser takes over.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * True when any network the manager lists is CONNECTED, not only the active one; false when
     * the service or the list is null or the list is empty.
     */
    public boolean isNetworkConnected(Context context) {
        boolean state = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                int length = allNetworkInfo.length;
                state = false;
                for(int index  = 0; index < length; index++) {
                    if (allNetworkInfo[index].getState() == NetworkInfo.State.CONNECTED) {
                        state = true;
                        break;
                    }
                }
            }
        }
        return state;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context before any resource is read, so this activity loads its strings
        // through the context LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Makes one GET without following redirects and returns the scheme, host and port of a 301 or
     * 302 target. Any other status, or any failure, gives "". It does network I/O, so it runs on
     * RedirectResolveTask's background thread.
     */
    public String resolveRedirectUrl(String url) {
        HttpURLConnection conn = null;
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            URL resourceUrl = new URL(url);
            conn = (HttpURLConnection) resourceUrl.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read are each capped at 5 s, which bounds how long the login waits on an
            // unreachable name.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setInstanceFollowRedirects(false);
            int status = conn.getResponseCode();
            boolean redirect = false;
            // Only 302 and 301 count as redirects; 200, 303, 307, 308 and every other status give
            // "".
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM)
                    redirect = true;
            }

            if (redirect) {
                // A missing Location header makes new URL throw, and so does a relative one that
                // has no scheme; both give "" through the catch.
                String newUrl = conn.getHeaderField("Location");

                URL newResourceUrl = new URL(newUrl);

                if (newUrl.startsWith("http://")) {
                    if (newResourceUrl.getPort() == -1)
                        return "http://" + newResourceUrl.getHost() + ":" + 80;
                    else
                        return "http://" + newResourceUrl.getHost() + ":" + newResourceUrl.getPort();
                } else {
                    if (newResourceUrl.getPort() == -1)
                        // https's default port is 443.
                        return "https://" + newResourceUrl.getHost() + ":" + 443;
                    else
                        return "https://" + newResourceUrl.getHost() + ":" + newResourceUrl.getPort();
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // disconnect runs on every path, including the early returns above.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops networkChecker from running or reposting after the activity is gone.
        networkHandler.removeCallbacks(networkChecker);
        // networkIcon is static; it is cleared only while it still holds this activity's view, so
        // a newer instance's view is kept.
        if (networkIcon == findViewById(R.id.net_iv)) {
            networkIcon = null;
        }
        super.onDestroy();
    }

    /**
     * findViewById returns null when the layout lacks the indicator; the resulting exception is
     * caught and logged, so callers need no check.
     */
    public void hideConnectingIndicator() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the shared channel, category, movie, series and M3U collections so the previous
     * server's data is gone before another loads. Every caller here runs it before writing the new
     * server into AppConfig. A failure partway skips the remaining clears and is only logged.
     */
    public final void clearCaches() {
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
            CategoryItem.items.clear();
            ChannelRepository.m3uSeriesItems.clear();
            ChannelRepository.m3uSeriesGroups.clear();
            VodCategory.items.clear();
            Category2.categories.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tablets hide the system bars again; on phones and TVs the listener's delayed call does
     * nothing.
     */
    public void restoreFullscreen() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    public void showConnectingIndicator() {
        // Same null-tolerant lookup as hideConnectingIndicator.
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static helper used by fetchServerUrl; it forwards to loadServersSimple, the last step of the
     * server-list chain.
     */
    public static void retryLoadServers(SettingsActivity settingsActivity, String url) {
        settingsActivity.loadServersSimple(url);
    }

    /**
     * Same request and reply handling as loadServersFromUrl, but with no QR step and no fallback
     * on error. Entries go into servers one by one, so a bad entry partway leaves the earlier ones
     * in the list.
     */
    public final void loadServersSimple(String url) {
        try {
            JSONObject request = new JSONObject();
            request.put("mac_address", macAddress);
            request.put("app_type", AppConfig.platformName);

            String encrypted = CryptoUtil.decryptHandy(AppConfig.keyPattern, request.toString());

            JSONObject requestObj = new JSONObject();
            requestObj.put("data", encrypted);

            showConnectingIndicator();

            RequestQueue requestQueue = RequestQueueSingleton.getInstance(SettingsActivity.this).getRequestQueue();

            // 1 is the value of Volley's Request.Method.POST, the same method loadServersFromUrl
            // uses.
            Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                    1,
                    url,
                    requestObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject arg0) {
                            try {

                                hideConnectingIndicator();

                                String decryptedResponse = CryptoUtil.decryptString(AppConfig.keyPattern, arg0.getString("data"));
                                JSONObject object = new JSONObject(decryptedResponse);
                                JSONArray serverArray = object.getJSONArray("urls");
                                try {
                                    JSONObject serverObj = object.getJSONObject("notification");
                                    notificationTitle.setText(serverObj.getString("title"));
                                    notificationContent.setText(serverObj.getString("content"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    AppConfig.deviceToken = object.getString("expire_date");
                                    Log.d("SettingsActivity", "onResponse:::: " + AppConfig.deviceToken);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    deviceKeyView.setText(object.getString("device_key"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SharedPreferences settings = getSharedPreferences("Server_Activated_Playlist_Pref", 0);
                                String serverUrls = settings.getString("Server_Activated_Playlist_Pref_Name", "");

                                for (int i = 0; i < serverArray.length(); i++) {

                                    JSONObject serverObj = serverArray.getJSONObject(i);
                                    ServerEntry serverEntry = ServerEntry.fromJson(serverObj);
                                    servers.add(serverEntry);
                                    if (serverUrls != null && !serverUrls.isEmpty()) {
                                        if (serverEntry.name.equals(serverUrls)) {
                                            // Writes selectedPosition directly; the last match
                                            // wins, as in loadServersFromUrl.
                                            selectedPosition = i;
                                        }
                                    }
                                }

                                if (HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                    tvAdapter.notifyDataSetChanged();
                                } else if (isTablet) {
                                    tabletAdapter.notifyDataSetChanged();
                                } else {
                                    mobileAdapter.notifyDataSetChanged();
                                }
                                serverList.invalidateViews();
                                serverList.requestFocus();
                                serverList.setSelection(selectedPosition);


                            } catch (Exception e) {
                                hideConnectingIndicator();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Last step of the chain: an error only hides the indicator and leaves
                            // the grid as it is.
                            error.printStackTrace();
                            hideConnectingIndicator();
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // Timeout 9000 ms, 1 retry, backoff 1.0: the retry waits 18000 ms, about 27 s in all.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
            jsonObjectRequest.setShouldCache(false);
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the login chain for an entry with credentials: reset the caches, store the entry in
     * AppConfig and preferences, build authParams, then resolve redirects in the background.
     * RedirectResolveTask calls authenticateUserPrimary, whose error path calls authenticateUser,
     * whose error path loads the entry's url as a playlist.
     */
    public final void activateServer(ServerEntry serverEntry) {
        try {
            showConnectingIndicator();
            clearCaches();
            AppConfig.activePortalUrl = serverEntry.name;
            // In this flow AppConfig.portalUsername holds the username and AppConfig.portalPassword
            // holds the password. The playlist path sets both to null.
            AppConfig.portalUsername = serverEntry.username;
            AppConfig.portalPassword = serverEntry.password;
            AppConfig.portalKey = serverEntry.name;
            // originalPortalUrl keeps the server name as it was given, before RedirectResolveTask may
            // overwrite activePortalUrl and portalKey with a resolved address. The
            // error path of authenticateUserPrimary retries with this value.
            AppConfig.originalPortalUrl = AppConfig.portalKey;

            SharedPreferences settings = getSharedPreferences("Server_Activated_Playlist_Pref", 0);
            SharedPreferences.Editor editor = settings.edit();
            // Saved before any login, so the entry is preselected next time even if every login
            // fails.
            editor.putString("Server_Activated_Playlist_Pref_Name", AppConfig.activePortalUrl);
            editor.commit();

            // Must be filled before the resolve task runs, since both login requests read it
            // through getParams.
            authParams = new HashMap<String, String>();
            authParams.clear();
            authParams.put("username", AppConfig.portalUsername);
            authParams.put("password", AppConfig.portalPassword);

            // THREAD_POOL_EXECUTOR lets the lookup run even while a PlaylistLoadTask holds
            // AsyncTask's serial executor.
            new RedirectResolveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConfig.activePortalUrl);

            // portalLoginStarted is set as soon as the resolve task is started, before any login reply
            // arrives.
            AppConfig.portalLoginStarted = true;

        } catch (Exception e) {
            // On failure no request is queued, so the indicator is hidden here.
            e.printStackTrace();
            hideConnectingIndicator();
        }
    }

}
