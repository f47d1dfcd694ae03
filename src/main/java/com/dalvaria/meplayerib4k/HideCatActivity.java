/*
 * Builds a settings screen where the user hides or shows live TV, VOD and series categories,
 * either one at a time or all at once. onCreate picks a layout for the device kind and fills the
 * live list. The list comes from the category cache for AppConfig.portalKey or, when that cache is
 * empty, from a POST to the portal; the VOD load starts after that. The three category layouts
 * stay invisible until setupAdapters binds the lists and shows them. Row clicks and the three
 * "all" layouts write prefixed names into the catptable, movieptable and seriesptable tables of
 * HiddenCategoryStore, and the bulk hide runs in an AsyncTask. The shared requestParams map is
 * replaced before each of the three loads.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import android.app.ActionBar;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.core.content.ContextCompat;

import app.core.ApiRequest;
import app.core.SeriesCategoriesListener;
import app.core.VodCategoriesListener;
import app.core.VodErrorListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import app.network.RequestQueueSingleton;
import app.core.adapter.CategoryAdapter;
import player.shared.common.storage.LiveCategoryCache;
import player.shared.common.storage.HiddenCategoryStore;
import app.core.storage.HistoryStore;
import app.core.AppConfig;
import app.core.model.Category2;
import com.staff.faciltv.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Lets the user hide TV, VOD and series categories. A category's checkbox is checked while it is
 * visible. Each "all categories" checkbox is checked while its hidden table is empty. Hidden names
 * are stored as AppConfig.portalKey + name, so hiding and unhiding must use the same
 * prefix.
 */
public class HideCatActivity extends AppCompatActivity {
    /**
     * Header layout whose background comes from the Glide load in onCreate, or is the plain
     * setting color while that load starts, if it fails or if starting it throws.
     */
    public RelativeLayout topLayout;
    /**
     * Read from the isTablet boolean resource. It picks the window flags, and it picks the tablet
     * rather than mobile screen and row layouts when the device is not detected as Android TV.
     */
    public boolean isTablet;

    // category layouts
    public LinearLayout tvCategoryLayout;
    public LinearLayout vodCategoryLayout;
    public LinearLayout seriesCategoryLayout;

    // category list views
    public ListView tvListView;
    public ListView vodListView;
    public ListView seriesListView;

    /**
     * Built only in setupAdapters and null until then, which is why the "all" handlers and the
     * bulk-hide tasks check them before touching the hidden tables.
     */
    public CategoryAdapter tvAdapter;
    public CategoryAdapter vodAdapter;
    public CategoryAdapter seriesAdapter;

    // category name vectors
    public Vector<String> tvCategories = new Vector<>();
    /**
     * Backing lists for the VOD and series adapters; within this class they are only cleared and
     * iterated, never filled.
     */
    public Vector<String> vodCategories = new Vector<>();
    public Vector<String> seriesCategories = new Vector<>();

    /**
     * Cache of live categories per portal, read once in onCreate with AppConfig.portalKey.
     */
    public LiveCategoryCache categoryDb;

    // "all categories" checkboxes
    public CheckBox tvCheckBox;
    public CheckBox vodCheckBox;
    public CheckBox seriesCheckBox;

    // volley request parameters
    public HashMap<String, String> requestParams;
    /**
     * Screen metrics captured in onCreate; densityDpi feeds HomeActivity.isAndroidTv both there
     * and in setupAdapters, so the screen layout and the row layouts come from the same device
     * family.
     */
    public DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // Must run before the Android TV check below, which reads densityDpi.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("HideCatActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        // Layout choice order is Android TV first, then tablet, then mobile, so a TV that also
        // reports isTablet still gets the TV layout.
        if(HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE),displayMetrics.densityDpi)) setContentView(R.layout.activity_hide_cat_tv);
        else if(isTablet) setContentView(R.layout.activity_hide_cat);
        else setContentView(R.layout.activity_hide_cat_mobile);
        // Both branches keep the screen on and go fullscreen; only tablets also hide the action
        // bar and the system UI.
        if(isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionbar = getActionBar();
            if (actionbar != null) {
                actionbar.hide();
            }
            HomeActivity.hideSystemUi((Activity) HideCatActivity.this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Loads the background drawable resource through Glide into a custom target instead of
            // an ImageView, so the result can be applied as the layout background.
            Glide.with(HideCatActivity.this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                }

                // Nothing is released here; the last background set stays on the layout.
                @Override
                public void onLoadCleared(Drawable drawable) {

                }
            });
        } catch (Exception e) {
            // Fallback when starting the Glide load throws: the header gets the same plain color
            // used while loading.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        categoryDb =new LiveCategoryCache(this);
        // map category layouts
        tvCategoryLayout = (LinearLayout) findViewById(R.id.man_tv_cat_layout);
        vodCategoryLayout = (LinearLayout) findViewById(R.id.man_vod_cat_layout);
        seriesCategoryLayout = (LinearLayout) findViewById(R.id.man_series_cat_layout);

        // Hidden until setupAdapters binds the three lists, so the lists and their "all" toggles
        // only show once the adapters exist.
        tvCategoryLayout.setVisibility(View.INVISIBLE);
        vodCategoryLayout.setVisibility(View.INVISIBLE);
        seriesCategoryLayout.setVisibility(View.INVISIBLE);

        // map category checkboxes
        tvCheckBox = (CheckBox) findViewById(R.id.cat_tv_checkbox);
        vodCheckBox = (CheckBox) findViewById(R.id.cat_vod_checkbox);
        seriesCheckBox = (CheckBox) findViewById(R.id.cat_series_checkbox);

        // click listeners blocking all or unblocking all categories
        tvCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Checked means nothing is hidden: clicking unchecks it and hides every live
                // category in the background. Otherwise it rechecks the box and empties catptable
                // at once.
                if(tvCheckBox.isChecked()){
                    tvCheckBox.setChecked(false);
                    new LiveCategoryTask().execute();

                } else {
                    tvCheckBox.setChecked(true);
                    // The table is only cleared once the list and adapter exist; before that the
                    // checkbox is rechecked but the stored hidden names stay.
                    if(tvListView !=null && tvAdapter!=null){
                        HiddenCategoryStore vodPCategoryDb = new HiddenCategoryStore(HideCatActivity.this);
                        // unblocking all categories
                        vodPCategoryDb.clearTable("catptable");
                        // Redraws the rows after the table has been emptied.
                        tvAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // click listeners blocking all or unblocking all categories
        vodCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Same toggle as the live layout, using VodCategoryTask and movieptable.
                if(vodCheckBox.isChecked()){
                    vodCheckBox.setChecked(false);
                    new VodCategoryTask().execute();

                } else {
                    vodCheckBox.setChecked(true);
                    if(vodListView !=null && vodAdapter!=null){
                        HiddenCategoryStore vodPCategoryDb = new HiddenCategoryStore(HideCatActivity.this);
                        // unblocking all categories
                        vodPCategoryDb.clearTable("movieptable");
                        vodAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // click listeners blocking all or unblocking all categories
        seriesCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Same toggle as the live layout, using SeriesCategoryTask and seriesptable.
                if(seriesCheckBox.isChecked()){
                    seriesCheckBox.setChecked(false);
                    new SeriesCategoryTask().execute();

                } else {
                    seriesCheckBox.setChecked(true);
                    if(seriesListView !=null && seriesAdapter!=null){
                        HiddenCategoryStore seriesPCategoryDb = new HiddenCategoryStore(HideCatActivity.this);
                        // unblocking all categories
                        seriesPCategoryDb.clearTable("seriesptable");
                        seriesAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // category listViews
        tvListView = (ListView) findViewById(R.id.tv_list_is);
        vodListView = (ListView) findViewById(R.id.movies_list_is);
        seriesListView = (ListView) findViewById(R.id.tvseries_list_is);

        // focus navigation between the category lists
        tvListView.setNextFocusRightId(R.id.movies_list_is);
        vodListView.setNextFocusRightId(R.id.tvseries_list_is);
        seriesListView.setNextFocusLeftId(R.id.movies_list_is);

        vodListView.setNextFocusLeftId(R.id.tv_list_is);

        // Start from empty lists so the cache or network fill below is their only source.
        tvCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();

        // load categories
        Log.d("HideCatActivity", "onCreate: load player categories");
        try {
            // Cached categories for the current portal; an empty result means the live list has to
            // be fetched.
            Vector<Category2> pCategories = categoryDb.getCategories(AppConfig.portalKey);

            // sort categories by their order
            Collections.sort(pCategories, (o1, o2) -> o1.order-o2.order);

            // Empty cache: request live categories, and the VOD load starts from that response.
            // Otherwise the cached names are used and the VOD load starts right away.
            if(pCategories.isEmpty()){
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConfig.portalUsername);
                requestParams.put("password", AppConfig.portalPassword);
                requestParams.put("action", "get_live_categories");
                loadLiveCategories();
            }else{
                for (Category2 category: pCategories) {
                    // Favourite and History are left out of the cached list so they cannot be
                    // hidden here; the network path in loadLiveCategories adds every name without
                    // this filter.
                    if(category.categoryName.equals("Favourite") || category.categoryName.equals("History")) continue;
                    else tvCategories.add(category.categoryName);
                }
                loadVodCategories();
            }
        }catch (Exception e){
            // If reading or sorting the cache throws, no load starts from here.
            e.printStackTrace();
        }
        // The hidden tables are read at once, before any load completes, so the "all" boxes
        // reflect stored state and not the lists.
        HiddenCategoryStore pCategoryDb = new HiddenCategoryStore(this);

        // get all hidden TV categories
        Vector<String> hiddenTv = pCategoryDb.getHidden("catptable");

        // get all hidden onDemand categories
        Vector<String> hiddenMovies = pCategoryDb.getHidden("movieptable");

        // get all hidden series categories
        Vector<String> hiddenSeries = pCategoryDb.getHidden("seriesptable");

        // if no categories are hidden the checkbox should be checked
        if(hiddenTv.isEmpty()){
            tvCheckBox.setChecked(true);
        }

        if(hiddenMovies.isEmpty()){
            vodCheckBox.setChecked(true);
        }

        if(hiddenSeries.isEmpty()){
            seriesCheckBox.setChecked(true);
        }
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // reacts when the navigation bar or the status bar becomes visible
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2000);
                }
            }
        });
    }

    @Override
    public void onPause() {
        // On each pause, if a current channel is recorded, deletes the recentChannel row with
        // pk_id 1; the check is skipped when the store reports it is unavailable, and any database
        // error is only printed.
        super.onPause();
        try {
            HistoryStore recentDb = new HistoryStore(this);
            if (recentDb.isAvailable()){
                if (recentDb.getCurrentChannel()!=null) {
                    recentDb.database.execSQL("DELETE FROM recentChannel WHERE pk_id=1");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts get_live_categories to the portal player API with the form fields in requestParams,
     * which onCreate fills before calling. On success the live list is rebuilt from each element's
     * category_name and the VOD load starts; a parse or network error ends the chain after a log
     * line.
     */
    public final void loadLiveCategories(){
        RequestQueue requestQueue = RequestQueueSingleton.getInstance(this).getRequestQueue();
        Request stringRequest =new StringRequest(com.android.volley.Request.Method.POST, AppConfig.activePortalUrl + AppConfig.accountPlayerApiPath, new com.android.volley.Response.Listener() {

            @Override
            public void onResponse(Object response) {
                String resp = (String) response;
                try {
                    // If an element lacks category_name, the names added before it stay in the
                    // list and loadVodCategories is skipped.
                    tvCategories.clear();
                    JSONArray jsonArray = new JSONArray(resp);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        tvCategories.add(jsonArray.getJSONObject(i).getString("category_name"));
                    }
                    loadVodCategories();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs; apart from the retry policy nothing retries, and the VOD load is not
                // started.
                Log.d("mylog", "Volley error : "+error);
            }
        }

        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Form encoding matches the body Volley builds from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Reads requestParams when Volley asks for the body, not when the request was
                // built, so the field must still hold the live-category fields then; a null field
                // gives a request with no body.
                if(requestParams==null) return null;
                Map<String, String> params = new HashMap<>();
                for(final String key: requestParams.keySet()){
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

        };
        // 10 s initial timeout and one retry; with Volley's default backoff multiplier of 1 the
        // retry's timeout is 10000 + 10000 × 1 = 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Disables Volley's response cache, so each visit gets a fresh list.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the player connecting indicator, points requestParams at get_vod_categories and queues
     * an ApiRequest whose success and error listeners both receive this activity.
     */
    public final void loadVodCategories(){
        showConnectingIndicator();
        // When this runs from the live response, the live request has already completed, so
        // replacing the shared map no longer changes its body.
        requestParams = new HashMap<String, String>();
        requestParams.clear();
        requestParams.put("username", AppConfig.portalUsername);
        requestParams.put("password", AppConfig.portalPassword);

        requestParams.put("action", "get_vod_categories");
        RequestQueue requestQueue = RequestQueueSingleton.getInstance(this).getRequestQueue();
        ApiRequest vodCategoriesRequest = new ApiRequest(
                HideCatActivity.this,
                com.android.volley.Request.Method.POST,
                AppConfig.activePortalUrl + AppConfig.accountPlayerApiPath,
                new VodCategoriesListener(HideCatActivity.this),
                new VodErrorListener(HideCatActivity.this)
        );

        // Same timeout, retry and no-cache settings as the live request.
        vodCategoriesRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        vodCategoriesRequest.setShouldCache(false);
        requestQueue.add(vodCategoriesRequest);
    }

    /**
     * Series version of loadVodCategories: same credentials, action get_series_categories, but the
     * seriesPlayerApiPath endpoint and a SeriesCategoriesListener. Errors go to a VodErrorListener
     * as for the VOD load, and the activity is taken as a parameter instead of this.
     */
    public static void loadSeriesCategories(HideCatActivity activity){
        activity.showConnectingIndicator();
        activity.requestParams = new HashMap<String, String>();
        activity.requestParams.clear();
        activity.requestParams.put("username", AppConfig.portalUsername);
        activity.requestParams.put("password", AppConfig.portalPassword);

        activity.requestParams.put("action", "get_series_categories");
        RequestQueue requestQueue = RequestQueueSingleton.getInstance(activity).getRequestQueue();
        ApiRequest seriesCategoriesRequest = new ApiRequest(
                activity,
                com.android.volley.Request.Method.POST,
                AppConfig.activePortalUrl + AppConfig.seriesPlayerApiPath,
                new SeriesCategoriesListener(activity),
                new VodErrorListener(activity)
        );
        seriesCategoriesRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        seriesCategoriesRequest.setShouldCache(false);
        requestQueue.add(seriesCategoriesRequest);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Routes the base context through LocaleHelper.wrap before anything else uses it.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only adds a restart hint; the call below still runs the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(HideCatActivity.this, "Please Restart Application To Update Changes...", Toast.LENGTH_LONG).show();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides connecting_indicator_player, the indicator used for network loads; the bulk-hide tasks
     * use a different view, connecting_indicator. A failure here is only printed.
     */
    public void hideConnectingIndicator(){
        try{
            findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // setup tv, vod and series category adapters
    public final void setupAdapters(){
        // Builds one adapter per list over the shared category vectors, wires the row clicks and
        // finally shows the three layouts; if anything throws first, the layouts stay invisible.
        try{
            // One store instance is captured and shared by all three row listeners.
            final HiddenCategoryStore pCategoryDB = new HiddenCategoryStore(HideCatActivity.this);
            // setup category adapter for TV menu
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            // Same TV, then tablet, then mobile rule as onCreate, here choosing the row layout.
            if(HomeActivity.isAndroidTv(uiModeManager,displayMetrics.densityDpi))tvAdapter = new
                    CategoryAdapter(HideCatActivity.this,R.layout.text_item24_tv, tvCategories, "live");
            else if(isTablet)tvAdapter = new
                    CategoryAdapter(HideCatActivity.this,R.layout.text_item24, tvCategories, "live");
            else tvAdapter = new
                    CategoryAdapter(HideCatActivity.this,R.layout.text_item24_mobile, tvCategories, "live");
            tvListView.setAdapter(tvAdapter);
            tvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The name comes from the row's checkbox text, not from the position, and
                        // is stored with the AppConfig.portalKey prefix; for key "p1" and row
                        // "News" the stored name is "p1News".
                        CheckBox cat_name = (CheckBox) view.findViewById(R.id.cat_checkbox);
                        // A checked row is visible: clicking blocks it and unchecks the live "all"
                        // box, since at least one category is now hidden. Unblocking leaves the
                        // "all" box as it is, even if the table becomes empty.
                        if (cat_name.isChecked()) {
                            Toast.makeText(HideCatActivity.this, cat_name.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            cat_name.setChecked(false);
                            tvCheckBox.setChecked(false);
                            pCategoryDB.hide(AppConfig.portalKey + cat_name.getText().toString(), "catptable");

                        } else {
                            Toast.makeText(HideCatActivity.this, cat_name.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            cat_name.setChecked(true);
                            pCategoryDB.unhide(AppConfig.portalKey + cat_name.getText().toString(), "catptable");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // setup category adapter for VOD menu
            if(HomeActivity.isAndroidTv(uiModeManager,displayMetrics.densityDpi))vodAdapter = new
                    CategoryAdapter(HideCatActivity.this, R.layout.text_item24_tv, vodCategories, "vod");
            else if(isTablet)vodAdapter = new
                    CategoryAdapter(HideCatActivity.this, R.layout.text_item24, vodCategories, "vod");
            else vodAdapter = new
                    CategoryAdapter(HideCatActivity.this, R.layout.text_item24_mobile, vodCategories, "vod");
            vodListView.setAdapter(vodAdapter);
            // Same toggle as the live list, against movieptable and the VOD "all" box.
            vodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        CheckBox cat_name = (CheckBox) view.findViewById(R.id.cat_checkbox);
                        if (cat_name.isChecked()) {
                            Toast.makeText(HideCatActivity.this, cat_name.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            cat_name.setChecked(false);
                            vodCheckBox.setChecked(false);
                            pCategoryDB.hide(AppConfig.portalKey + cat_name.getText().toString(), "movieptable");
                        } else {
                            Toast.makeText(HideCatActivity.this, cat_name.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            cat_name.setChecked(true);
                            pCategoryDB.unhide(AppConfig.portalKey + cat_name.getText().toString(), "movieptable");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // setup category adapter for TV series menu
            if(HomeActivity.isAndroidTv(uiModeManager,displayMetrics.densityDpi))seriesAdapter = new
                    CategoryAdapter(HideCatActivity.this, R.layout.text_item24_tv, seriesCategories, "series");
            else if(isTablet)seriesAdapter = new
                    CategoryAdapter(HideCatActivity.this, R.layout.text_item24, seriesCategories, "series");
            else seriesAdapter = new
                    CategoryAdapter(HideCatActivity.this, R.layout.text_item24_mobile, seriesCategories, "series");
            seriesListView.setAdapter(seriesAdapter);
            // Same toggle as the live list, against seriesptable and the series "all" box.
            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        CheckBox cat_name = (CheckBox) view.findViewById(R.id.cat_checkbox);
                        if (cat_name.isChecked()) {
                            Toast.makeText(HideCatActivity.this, cat_name.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            cat_name.setChecked(false);
                            seriesCheckBox.setChecked(false);
                            pCategoryDB.hide(AppConfig.portalKey + cat_name.getText().toString(), "seriesptable");
                        } else {
                            Toast.makeText(HideCatActivity.this, cat_name.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            cat_name.setChecked(true);
                            pCategoryDB.unhide(AppConfig.portalKey + cat_name.getText().toString(), "seriesptable");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Reached only when all three adapters and listeners were set up.
            tvCategoryLayout.setVisibility(View.VISIBLE);
            vodCategoryLayout.setVisibility(View.VISIBLE);
            seriesCategoryLayout.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides every live category off the main thread: onPreExecute shows connecting_indicator,
     * doInBackground rewrites catptable, and onPostExecute redraws the list and hides the
     * indicator.
     */
    public class LiveCategoryTask extends AsyncTask<Object, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // show progress indicator while the categories are blocked
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Object... objects) {
            try{
                // Does nothing until setupAdapters has run.
                if(tvListView !=null && tvAdapter!=null){
                    HiddenCategoryStore tvPCategoryDb = new HiddenCategoryStore(HideCatActivity.this);
                    // blocking all categories
                    tvPCategoryDb.clearTable("catptable");

                    // categories are hidden in separate thread
                    if(tvCategories==null || tvCategories.isEmpty()) return "";

                    for (String category : tvCategories) {
                        // Same portalKey prefix as the row clicks, so a single row click can later
                        // unhide an entry written here.
                        tvPCategoryDb.hide(AppConfig.portalKey + category , "catptable");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(String s) {
            try{
                // Runs on the main thread after the writes, so the rows redraw against the updated
                // table before the indicator is hidden.
                tvAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as LiveCategoryTask over vodCategories and movieptable.
     */
    public class VodCategoryTask extends AsyncTask<Object, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // show progress indicator while the categories are blocked
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Object... objects) {
            try{
                // Does nothing until setupAdapters has built the VOD adapter.
                if(vodListView !=null && vodAdapter!=null){
                    HiddenCategoryStore vodPCategoryDb = new HiddenCategoryStore(HideCatActivity.this);
                    // blocking all categories
                    vodPCategoryDb.clearTable("movieptable");

                    // categories are hidden in separate thread
                    if(vodCategories==null || vodCategories.isEmpty()) return "";

                    for (String category : vodCategories) {
                        // Same portalKey prefix as the VOD row clicks.
                        vodPCategoryDb.hide(AppConfig.portalKey + category , "movieptable");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(String s) {
            try{
                vodAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as LiveCategoryTask over seriesCategories and seriesptable.
     */
    public class SeriesCategoryTask extends AsyncTask<Object, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // show progress indicator while the categories are blocked
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Object... objects) {
            try{
                // Does nothing until setupAdapters has built the series adapter.
                if(seriesListView !=null && seriesAdapter!=null){
                    HiddenCategoryStore seriesPCategoryDb = new HiddenCategoryStore(HideCatActivity.this);
                    // blocking all categories
                    seriesPCategoryDb.clearTable("seriesptable");

                    // categories are hidden in separate thread
                    if(seriesCategories==null || seriesCategories.isEmpty()) return "";

                    for (String category : seriesCategories) {
                        // Same portalKey prefix as the series row clicks.
                        seriesPCategoryDb.hide(AppConfig.portalKey + category , "seriesptable");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(String s) {
            try{
                seriesAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows connecting_indicator_player; loadVodCategories and loadSeriesCategories call it before
     * queuing, but loadLiveCategories does not.
     */
    public void showConnectingIndicator(){
        try{
            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
