/*
 * Lets the user hide or unhide the live, movie and series categories of the current portal.
 * onCreate sets the window mode and background, wires three side-by-side lists and starts a chain
 * of requests. The live-category response fills liveCategories and then calls loadVodCategories.
 * The VOD and series requests hand their responses to listener classes that receive this activity.
 * setupCategoryLists binds each Vector to a CategoryAdapter and makes a click toggle that
 * category's blocked state in HiddenCategoryStore; requestParams is shared state that each load
 * replaces just before building its request.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import app.network.RequestQueueSingleton;
import app.core.AppConfig;
import app.core.ApiRequest;
import app.core.adapter.CategoryAdapter;
import app.core.VodCategoriesListener;
import app.core.VodErrorListener;
import app.core.SeriesCategoriesListener;
import player.shared.common.storage.HiddenCategoryStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.staff.faciltv.R;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideMobileCatActivity extends AppCompatActivity {
    public ListView liveListView;
    public ListView movieListView;
    public ListView seriesListView;
    /**
     * One list of category names per content type. The same Vector objects are passed to the
     * adapters in setupCategoryLists, and the shown code clears and refills them in place rather
     * than replacing them.
     */
    public Vector<String> liveCategories = new Vector<>();
    public Vector<String> vodCategories = new Vector<>();
    public Vector<String> seriesCategories = new Vector<>();
    public CategoryAdapter liveCategoryAdapter;
    public CategoryAdapter vodCategoryAdapter;
    public CategoryAdapter seriesCategoryAdapter;
    public RelativeLayout topLayout;
    /**
     * Read from a resource boolean; it chooses how much of the system UI onCreate hides.
     */
    public boolean isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_hide_mobile_cat);
        // Tablets also hide the system bars and the action bar; phones only get fullscreen and
        // keep-screen-on.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            if (getActionBar() != null) {
                getActionBar().hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            //set background image
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the background asynchronously. The plain settings colour is painted when
            // loading starts and again if it fails, so the layout has a colour until the image
            // arrives or when it cannot be loaded.
            Glide.with(this)
                    .load(R.drawable.time_format_background)
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, @Nullable Transition transition) {
                            // The target is a raw CustomTarget, so the resource arrives as Object;
                            // the cast relies on the load being a drawable resource.
                            Drawable resource1 = (Drawable) resource;
                            topLayout.setBackground(resource1);
                        }

                        // Nothing is released here; the view keeps whatever background it last
                        // received.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception ex) {
            // Falls back to the plain colour when the Glide call itself throws.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        liveListView = (ListView) findViewById(R.id.tv_list_is);
        movieListView = (ListView) findViewById(R.id.movies_list_is);
        seriesListView = (ListView) findViewById(R.id.tvseries_list_is);
        // D-pad focus runs across the three lists: to the right from live to movies to series, and
        // back the same way to the left.
        liveListView.setNextFocusRightId(R.id.movies_list_is);
        movieListView.setNextFocusRightId(R.id.tvseries_list_is);
        seriesListView.setNextFocusLeftId(R.id.movies_list_is);
        movieListView.setNextFocusLeftId(R.id.tv_list_is);
        // The lists start empty each time the activity is created, before any response adds names.
        liveCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();
        Log.d("HideMobileCatActivity", "onCreate: load player categories");
        try {
            // The live request copies requestParams in getParams when Volley builds its body, so
            // the field must hold these live parameters until that request is sent.
            requestParams = new HashMap<>();
            requestParams.clear();
            requestParams.put("username", AppConfig.portalUsername);
            requestParams.put("password", AppConfig.portalPassword);
            requestParams.put("action", "get_live_categories");
            loadLiveCategories();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reacts when either the fullscreen or the hide-navigation flag is cleared, by posting a
        // runnable after 2000 ms.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 2000);

                }
            }
        });
    }

    /**
     * Form fields for the next category request: username, password and the action naming which
     * list to fetch. onCreate and each load method assign a new map rather than editing the old
     * one.
     */
    public HashMap<String, String> requestParams;

    /**
     * POSTs the live-category action to the account API path and expects a JSON array of objects,
     * each with a category_name. On success it fills liveCategories in server order and only then
     * starts loadVodCategories. A network error is only logged, so the VOD load does not start
     * either; a parse failure part-way keeps the names read so far and also skips the VOD load.
     */
    public final void loadLiveCategories() {
        RequestQueue rq = RequestQueueSingleton.getInstance(HideMobileCatActivity.this).getRequestQueue();

        final StringRequest categoriesRequest = new StringRequest(Request.Method.POST, AppConfig.activePortalUrl + AppConfig.accountPlayerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            liveCategories.clear();
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // For example,
                                // [{"category_name":"News"},{"category_name":"Sports"}] gives
                                // liveCategories = [News, Sports]; an object without category_name
                                // throws and ends the loop.
                                liveCategories.add(jsonObject.getString("category_name"));
                            }
                            // Starting the VOD load only from here keeps it from replacing
                            // requestParams before the live request has used them.
                            loadVodCategories();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("mylog", "Volley error : " + error.getMessage());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The form content type matches the key/value pairs that getParams supplies.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Copies requestParams at the moment Volley encodes the body; a null field means
                // no form fields are sent.
                if (requestParams == null) return null;

                Map<String, String> params = new HashMap<>();

                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };
        // A 10-second timeout, with Volley's default retry count and backoff multiplier.
        categoriesRequest.setRetryPolicy(
                new DefaultRetryPolicy(10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));

        categoriesRequest.setShouldCache(false); // Disable caching
        rq.add(categoriesRequest);
    }

    /**
     * Sets requestParams for get_series_categories and POSTs through ApiRequest to the series API
     * path, not the account path. The response goes to SeriesCategoriesListener and errors go to
     * VodErrorListener, both given this activity. It uses the same timeout and retry policy as the
     * live request.
     */
    public final void loadSeriesCategories() {
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig.portalUsername);
        requestParams.put("password", AppConfig.portalPassword);
        requestParams.put("action", "get_series_categories");

        RequestQueue seriesQueue = RequestQueueSingleton.getInstance(this).getRequestQueue();
        Request seriesCategoriesRequest = new ApiRequest(this,
                Request.Method.POST,
                AppConfig.activePortalUrl + AppConfig.seriesPlayerApiPath,
                new SeriesCategoriesListener(this),
                new VodErrorListener(this));
        seriesCategoriesRequest.setRetryPolicy(
                new DefaultRetryPolicy(10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));

        seriesCategoriesRequest.setShouldCache(false); // Disable caching
        seriesQueue.add(seriesCategoriesRequest);
    }

    /**
     * Same pattern as loadSeriesCategories, but with get_vod_categories on the account API path
     * and VodCategoriesListener for the response. It is called from the live-category response
     * handler.
     */
    public final void loadVodCategories() {
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig.portalUsername);
        requestParams.put("password", AppConfig.portalPassword);
        requestParams.put("action", "get_vod_categories");

        RequestQueue rq = RequestQueueSingleton.getInstance(this).getRequestQueue();
        Request categoriesRequest = new ApiRequest(this,
                Request.Method.POST,
                AppConfig.activePortalUrl + AppConfig.accountPlayerApiPath,
                new VodCategoriesListener(this),
                new VodErrorListener(this));
        categoriesRequest.setRetryPolicy(
                new DefaultRetryPolicy(10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));

        categoriesRequest.setShouldCache(false); // Disable caching
        rq.add(categoriesRequest);
    }


    @Override
    public void attachBaseContext(Context base) {
        // The activity is built on a context already wrapped by LocaleHelper, so its resources
        // resolve through that wrapper.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Binds each category Vector to a CategoryAdapter tagged "live", "vod" or "series" and gives
     * each list a click handler that flips one category between blocked and unblocked. All three
     * handlers share one HiddenCategoryStore and differ only in the table name. An exception while
     * wiring is printed, and the lists after that point stay unbound.
     */
    public final void setupCategoryLists() {
        try {
            HiddenCategoryStore hiddenCategoryStore = new HiddenCategoryStore(this);
            liveCategoryAdapter = new CategoryAdapter(this, R.layout.text_item24_mobile, liveCategories, "live");
            liveListView.setAdapter(liveCategoryAdapter);
            liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        View view1 = view;
                        String materialPosition = "";
                        ImageView catIcon = (ImageView) view1.findViewById(R.id.cat_img);
                        TextView catNameText = (TextView) view1.findViewById(R.id.cat_name);

                        // The icon's content description doubles as the toggle state. "allowit"
                        // means the category is currently allowed, so the click blocks it and
                        // records "lockit"; any other value unblocks it and records "allowit". A
                        // null description makes equals throw, the catch swallows it, and the
                        // click changes nothing.
                        if (catIcon.getContentDescription().equals("allowit")) {
                            Toast.makeText(HideMobileCatActivity.this, catNameText.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            // Every list keys by AppConfig.portalKey plus the category
                            // name. The table argument ("catptable", "movieptable",
                            // "seriesptable") is what keeps the same name in different lists
                            // apart.
                            hiddenCategoryStore.block(AppConfig.portalKey + catNameText.getText().toString(), "catptable");
                            catIcon.setBackgroundResource(R.drawable.lock_pic);
                            materialPosition = "lockit";
                        } else {
                            Toast.makeText(HideMobileCatActivity.this, catNameText.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            hiddenCategoryStore.unblock(AppConfig.portalKey + catNameText.getText().toString(), "catptable");
                            catIcon.setBackgroundResource(R.drawable.allow_pic);
                            materialPosition = "allowit";
                        }
                        // Written last so that the next click on this row sees the new state.
                        catIcon.setContentDescription(materialPosition);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            vodCategoryAdapter = new CategoryAdapter(this, R.layout.text_item24_mobile, vodCategories, "vod");
            movieListView.setAdapter(vodCategoryAdapter);

            movieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        View view1 = (View) view;
                        String materialPosition = "";
                        ImageView catIcon = (ImageView) view1.findViewById(R.id.cat_img);
                        TextView catNameText = (TextView) view1.findViewById(R.id.cat_name);

                        // Same toggle as the live list, against the "movieptable" table. For
                        // example, portalKey "p1" and a row named "Drama" block the key "p1Drama".
                        if (catIcon.getContentDescription().equals("allowit")) {
                            Toast.makeText(HideMobileCatActivity.this, catNameText.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            hiddenCategoryStore.block(AppConfig.portalKey + catNameText.getText().toString(), "movieptable");
                            catIcon.setBackgroundResource(R.drawable.lock_pic);
                            materialPosition = "lockit";
                        } else {
                            Toast.makeText(HideMobileCatActivity.this, catNameText.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            hiddenCategoryStore.unblock(AppConfig.portalKey + catNameText.getText().toString(), "movieptable");
                            catIcon.setBackgroundResource(R.drawable.allow_pic);
                            materialPosition = "allowit";
                        }
                        catIcon.setContentDescription(materialPosition);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            seriesCategoryAdapter = new CategoryAdapter(this, R.layout.text_item24_mobile, seriesCategories, "series");
            seriesListView.setAdapter(seriesCategoryAdapter);
            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        View view1 = view;
                        String materialPosition = "";
                        ImageView catIcon = (ImageView) view1.findViewById(R.id.cat_img);
                        TextView catNameText = (TextView) view1.findViewById(R.id.cat_name);

                        // Same toggle for series rows, against "seriesptable".
                        if (catIcon.getContentDescription().equals("allowit")) {
                            Toast.makeText(HideMobileCatActivity.this, catNameText.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            hiddenCategoryStore.block(AppConfig.portalKey + catNameText.getText().toString(), "seriesptable");
                            catIcon.setBackgroundResource(R.drawable.lock_pic);
                            materialPosition = "lockit";
                        } else {
                            Toast.makeText(HideMobileCatActivity.this, catNameText.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            hiddenCategoryStore.unblock(AppConfig.portalKey + catNameText.getText().toString(), "seriesptable");
                            catIcon.setBackgroundResource(R.drawable.allow_pic);
                            materialPosition = "allowit";
                        }
                        catIcon.setContentDescription(materialPosition);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
