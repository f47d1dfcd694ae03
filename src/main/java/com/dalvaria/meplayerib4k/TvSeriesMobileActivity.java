/*
 * Shows TV series in a grid beside a category list, with a detail pane, a clock, search, sorting,
 * and favourite and history management. A category tap fills the shared items list in one of two
 * ways: directly on the UI thread for favourites and history, or through a background task whose
 * result is copied in on the UI thread. The grid's adapter reads that same list. Moving the grid
 * selection posts a series-info request whose reply fills the detail pane, and a click opens a
 * detail screen whose return rebuilds the favourites. Favourite and history entries are stored as
 * the active portal URL followed by a series id, and each list built from them looks the id up in
 * SeriesItem.byId.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import app.util.LocaleHelper;
import app.util.LogUtil;
import app.core.adapter.ItemAdapter;
import app.core.StringListAdapter;
import app.core.ChannelRepository;
import app.core.AppConfig;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.model.SeriesCategory;
import app.core.model.SeriesItem;
import app.network.RequestQueueSingleton;

import com.staff.faciltv.R;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Its fields are public and are shared between the load tasks, the many listeners created in
 * onCreate and the network callback, so most of the state below is written in one place and read
 * in another.
 */
public class TvSeriesMobileActivity extends AppCompatActivity {
    public ListView categoryList;
    public GridView vodGrid;
    public TextView channelsCountText;
    public ItemAdapter adapter;
    /**
     * The one list the grid adapter is built on. Every mode replaces its contents in place rather
     * than assigning a new Vector, because the adapter keeps the reference it was given in
     * onCreate.
     */
    public Vector<SeriesItem> items = new Vector<>();
    public Vector<String> categories = new Vector<>();
    /**
     * One-based index of the selected grid item, shown on the left of the counter text; pos 0 in
     * the grid gives 1.
     */
    public int currentPosition = 0;
    public ImageButton searchBtn;
    public EditText searchEditText;
    /**
     * Number of items in the list now shown, used on the right of the counter text; each path that
     * refills items sets it from items.size().
     */
    public int totalCount;
    public Button sortBtn;
    public TextView dateTimeText;
    public TextView movieNameText, genreText, ageText, yearText, lengthText, directorText, actorsText, descriptionText;
    public RatingBar ratingBar;
    public ImageView poster;
    /**
     * True only while the history row's list is shown; it makes a long press offer deletion from
     * history instead of a favourites change.
     */
    public boolean showingHistory = false;
    public HistoryStore historyStore;
    /**
     * Set by a long press so that the click the grid may deliver right after it does not also open
     * the detail screen; cleared when the dialog closes or the category selection moves.
     */
    public boolean longPressed = false;
    /**
     * True only while the favourites row's list is shown; then a long press offers removal only,
     * and returning from the detail screen rebuilds the whole list.
     */
    public boolean favouritesMode = false;
    /**
     * Series id of the item last long-pressed outside history mode; the favourites dialog
     * listeners read it when a button is pressed.
     */
    public String selectedId = "";
    /**
     * Static, so it is created by the first instance's onCreate and reused by later instances of
     * this activity.
     */
    public static FavouritesStore favouritesStore;
    public DisplayMetrics displayMetrics;
    public boolean tablet;
    /**
     * Rebuilt as a new map on every grid selection. fetchSeriesInfo keeps the map it sent and
     * compares identities, so a reply for an older selection can be told apart from the latest
     * one.
     */
    public HashMap<String, String> requestParams;
    /**
     * Detail values from the most recent accepted series-info reply; each missing key becomes
     * "n/a".
     */
    public String seriesName="", coverUrl="", genre="", plot="", cast="", director="", releaseDate="",
            rating="";
    public RelativeLayout relativeLayout;

    /** The category load still running, if any; a new category tap cancels it. */
    private AsyncTask<String, Integer, String> loadTask;

    /**
     * Shows every series: collects them on a background thread, then fills items and refreshes
     * the grid on the UI thread.
     */
    public class AllItemsLoadTask extends AsyncTask<String, Integer, String> {
        private final Vector<SeriesItem> loaded = new Vector<>();

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(String... params) {
            try{
                // Leaves history and favourites modes so that a long press on the full list offers
                // adding or removing a favourite.
                showingHistory = false;
                favouritesMode = false;
                // Collects into a list of its own; onPostExecute puts it into items on the UI
                // thread.
                loaded.addAll(ChannelRepository.allSeries);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try{
                items.clear();
                items.addAll(loaded);
                // false because the refresh follows below.
                sortItems(false);
                adapter.notifyDataSetChanged();
                vodGrid.invalidate();
                // Scrolls back to the first item so the "1 / n" counter below matches what is
                // selected.
                vodGrid.setSelection(0);
                // The counter counts the list this task filled.
                totalCount = items.size();
                channelsCountText.setText("1 / " + totalCount);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows one server category: collects it on a background thread, then fills items and
     * refreshes the grid on the UI thread.
     */
    public class CategoryLoadTask extends AsyncTask<String, Integer, String> {

        public int chosen = 0;
        private final Vector<SeriesItem> loaded = new Vector<>();
        /**
         * pchosen is the row tapped in the category list, not an index into seriesCategories.
         */
        public CategoryLoadTask(int pchosen) {
            chosen = pchosen;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {
            try{
                // Any server category is a plain list, so both special modes are switched off.
                showingHistory = false;
                favouritesMode = false;
                // The first three rows of the category list are all series, favourites and history
                SeriesCategory cat = ChannelRepository.seriesCategories.get(chosen-3);
                // For example row 5 reads seriesCategories index 2. A row past the end throws; the
                // exception is caught, loaded stays empty, and the grid shows nothing with a count
                // of 0.
                loaded.addAll(cat.seriesList);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try{
                items.clear();
                items.addAll(loaded);
                sortItems(false);
                adapter.notifyDataSetChanged();
                vodGrid.invalidate();
                vodGrid.setSelection(0);
                // The counter counts the list this task filled.
                totalCount = items.size();
                channelsCountText.setText("1 / " + totalCount);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces the grid contents with every series whose name contains query, ignoring case,
     * searched across all series rather than the current category. An empty query returns at once
     * and leaves the grid as it was. The result is neither sorted nor marked as favourites or
     * history mode.
     */
    public final void filterBySearch(String query) {
        if (query.length() == 0)
            return;
        // The flags showingHistory and favouritesMode keep their values, so a long press
        // afterwards still acts as in the mode the list was last switched to.
        items.clear();
        for (SeriesItem s : ChannelRepository.allSeries) {
            // Both sides are lower-cased, so "war" matches "Star Wars" and "WAR" matches
            // "Warriors".
            if (s.name.toLowerCase().contains(query.toLowerCase()))
                items.add(s);
        }
        adapter.notifyDataSetChanged();
        try {
            // The counter is reset to "1 / n" because the adapter starts again at the top.
            currentPosition = 1;
            totalCount = items.size();
            if (channelsCountText != null)
                channelsCountText.setText(currentPosition + " / " + totalCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds favouriteChannelIds from the store. Store keys are AppConfig.activePortalUrl
     * followed by the series id. Keys without that prefix, or whose id is not in seriesById, are
     * skipped. The grid is redrawn only when ref equals "yes", ignoring case. If favouritesStore
     * is null, the id list is left as it was.
     */
    public final void refreshFavourites(String ref) {
        try {
            if (favouritesStore != null) {
                // Cleared first so that entries removed from the store also drop out of the id
                // list.
                ChannelRepository.favouriteChannelIds.clear();
                Vector<String> favs = favouritesStore.getAll();
                for (String fav : favs) {
                    // Each entry has its own try, so one bad key does not stop the rest from being
                    // read.
                    try {
                        if (fav.startsWith(AppConfig.activePortalUrl))
                            if (SeriesItem.byId.get(fav.substring(AppConfig.activePortalUrl.length())) != null) {
                                ChannelRepository.favouriteChannelIds.add(SeriesItem.byId.get(fav.substring(AppConfig.activePortalUrl.length())).seriesId);
                            }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Only the id list changes here, not items, so the redraw lets the adapter show new
            // favourite marks on the current grid.
            if (ref.equalsIgnoreCase("yes")) {
                Log.d("TvSeriesMobileActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteChannelIds.size());
                adapter.notifyDataSetChanged();
                vodGrid.invalidate();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TvSeriesMobileActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // 7274 is the request code passed to startActivityForResult when a grid item is clicked,
        // so only a return from that screen is handled.
        if(requestCode == 7274) {
            try {
                // In favourites mode the list shown is the favourites, so it is rebuilt from the
                // store; this keeps the grid in step with any change made while the other screen
                // was open.
                if (favouritesMode) {
                    items.clear();
                    ChannelRepository.favouriteChannelIds.clear();
                    Vector<String> favs = favouritesStore.getAll();
                    for (String fav : favs) {
                        try {
                            if (fav.startsWith(AppConfig.activePortalUrl)
                                    && SeriesItem.byId.get(fav.substring(AppConfig.activePortalUrl.length())) != null) {
                                items.add(SeriesItem.byId.get(fav.substring(AppConfig.activePortalUrl.length())));
                                ChannelRepository.favouriteChannelIds.add(SeriesItem.byId.get(fav.substring(AppConfig.activePortalUrl.length())).seriesId);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    Log.d("TvSeriesMobileActivity", "onClick: " + items.size());
                    adapter.notifyDataSetChanged();
                    vodGrid.invalidate();
                    // Drops focus from the category list so that it does not keep the highlight
                    // while the rebuilt grid is shown.
                    categoryList.clearFocus();
                    try {
                        currentPosition = 1;
                        totalCount = items.size();
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else{
                    try{
                        // Outside favourites mode the list stays as it is, and only the favourite
                        // id list and the grid drawing are refreshed.
                        refreshFavourites("yes");
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from a resource, so the layout qualifiers of the device decide which of the two
        // window setups below is used.
        tablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("TvSeriesMobileActivity", "onCreate: " + tablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        setContentView(R.layout.activity_tv_series_mobile);
        // Tablets also lose the action bar and the system bars; both branches keep the screen on
        // and go full screen.
        if(tablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if(actionBar != null){
                actionBar.hide();
            }
            HomeActivity.hideSystemUi((Activity) this);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            relativeLayout = findViewById(R.id.top_relative_layout);
            // Loads the header background through Glide; the setting background colour is shown
            // while it loads, if it fails, and if Glide throws at once.
            Glide.with(this).load(R.drawable.time_format_background).into(new CustomTarget() {
                @Override
                public void onLoadCleared(Drawable drawable) {

                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    relativeLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onResourceReady(Object o, Transition transition) {
                    Drawable dr = (Drawable)o;
                    relativeLayout.setBackground(dr);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    relativeLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }
            });
        }catch (Exception ex){
            // relativeLayout is assigned before the Glide call, so this fallback still has a view
            // to colour when Glide itself throws.
            relativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        movieNameText = findViewById(R.id.movie_name_is);
        genreText = findViewById(R.id.genre);
        ageText = findViewById(R.id.age);
        yearText = findViewById(R.id.year);
        lengthText = findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);
        directorText = findViewById(R.id.director);
        actorsText = findViewById(R.id.actors);
        descriptionText = findViewById(R.id.description);
        poster = findViewById(R.id.poster);
        // Starts empty so that the favourites refresh below runs against a clean grid list.
        items.clear();
        historyStore = new HistoryStore(this);
        if (favouritesStore == null) {
            favouritesStore = new FavouritesStore(this);
        }
        // Passes "no" because the adapter and grid are not created yet, so only the favourite id
        // list is rebuilt.
        refreshFavourites("no");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            dateTimeText=(TextView)findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            // The clock is drawn once now; clockTask then redraws it every 20 seconds, the first
            // time 20 seconds from here.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String formattedDate = df.format(c.getTime())+" | "+df2.format(c.getTime());
            dateTimeText.setText(formattedDate);
            new Handler().postDelayed(clockTask, 20000);
        }catch(Exception ex){ex.printStackTrace();}
        categoryList = findViewById(R.id.cat_list);
        vodGrid = findViewById(R.id.vod_chan_list);
        channelsCountText = findViewById(R.id.channels_count);

        // Returns false for every key, back included, so the event goes on to onKeyDown, which
        // closes the activity.
        vodGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    }
                }
                return false;
            }
        });
        // Links the two lists for directional focus, so moving right from the categories enters
        // the grid and moving left returns.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        vodGrid.setNextFocusLeftId(R.id.cat_list);

        categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.getSeriesCategoryNames()));
        categoryList.requestFocus();
        // Row 3 is the first server category, which matches seriesCategories index 0 loaded into
        // the grid below.
        categoryList.setSelection(3);
        sortBtn=(Button)findViewById(R.id.sort_btn);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
        items.clear();
        // With no series category the grid opens empty.
        try {
            SeriesCategory cat = ChannelRepository.seriesCategories.get(0);
            items.addAll(cat.seriesList);
            // Passes false because the adapter does not exist yet; the adapter built next shows
            // the sorted list directly.
            sortItems(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter wraps items itself, so later changes to items appear after
        // notifyDataSetChanged without creating a new adapter.
        adapter = new ItemAdapter(this,com.staff.faciltv.R.layout.category_text_item96, items);
        adapter.notifyDataSetChanged();
        vodGrid.setAdapter(adapter);
        // The counter counts the first category's items.
        totalCount = items.size();

        // Every branch starts from an empty items list, after any unfinished load is cancelled.
        // Row 0 and rows 3 onwards fill it when their task ends; favourites (row 1) and history
        // (row 2) fill it right here.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                try {
                    // cancel(false) lets a running doInBackground finish but stops its
                    // onPostExecute from running, so a slower older load cannot overwrite the list
                    // chosen now.
                    if (loadTask != null)
                        loadTask.cancel(false);
                    items.clear();

                    if (pos == 0) {
                        loadTask = new AllItemsLoadTask().execute();
                    } else if (pos == 1) {
                        // The id list is rebuilt together with the grid list, so both describe the
                        // same set of favourites.
                        ChannelRepository.favouriteChannelIds.clear();
                        showingHistory = false;
                        favouritesMode = true;
                        Vector<String> favs = favouritesStore.getAll();
                        for (String fav : favs) {
                            try {
                                if (fav.startsWith(AppConfig.activePortalUrl) && SeriesItem.byId.get(fav.substring(AppConfig.activePortalUrl.length())) != null) {
                                    items.add(SeriesItem.byId.get(fav.substring(AppConfig.activePortalUrl.length())));
                                    ChannelRepository.favouriteChannelIds.add(SeriesItem.byId.get(fav.substring(AppConfig.activePortalUrl.length())).seriesId);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        vodGrid.invalidate();
                        vodGrid.setSelection(0);

                    } else if (pos == 2) {
                        showingHistory = true;
                        favouritesMode = false;
                        Vector<String> histList = historyStore.getAll();
                        // Walks the store backwards, so the last entry it holds is shown first.
                        for (int j = histList.size() - 1; j >= 0; j--) {
                            String hist = histList.get(j);
                            try {
                                if (hist.startsWith(AppConfig.activePortalUrl) && SeriesItem.byId.get(hist.substring(AppConfig.activePortalUrl.length())) != null) {
                                    items.add(SeriesItem.byId.get(hist.substring(AppConfig.activePortalUrl.length())));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        vodGrid.invalidate();
                        vodGrid.setSelection(0);
                    } else {
                        loadTask = new TvSeriesMobileActivity.CategoryLoadTask(pos).execute();
                    }
                    try {
                        // For rows 0 and 3 onwards items is still empty at this point, so the
                        // counter reads 0 on the right until the task's onPostExecute writes "1 /
                        // n".
                        totalCount = items.size();
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Moving within the category list clears a long press that was left pending,
                    // so the next grid click opens the detail screen.
                    longPressed = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        vodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                try {
                    // Skips the click the grid can deliver after a long press, because
                    // onItemLongClick returns false.
                    if (longPressed)
                        return;
                    // Only fields from the grid item are passed; the detail screen gets the series
                    // id as "series_stream_id".
                    Intent intent=new Intent(TvSeriesMobileActivity.this,com.dalvaria.meplayerib4k.TvSeriesMobileDetailActivity.class);
                    SeriesItem selected = items.get(pos);
                    intent.putExtra("seriesName",selected.name);
                    intent.putExtra("seriesImage",selected.cover);
                    intent.putExtra("releaseDate",selected.releaseDate);
                    intent.putExtra("seriesRating",selected.rating);
                    intent.putExtra("youtube",selected.youtubeTrailer);
                    intent.putExtra("series_stream_id",selected.seriesId);

                    // The result comes back to onActivityResult under the same request code, 7274.
                    startActivityForResult(intent, 7274);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        vodGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Set before the dialog is built so that a click delivered right after this call
                // is ignored.
                longPressed = true;
                // History mode offers only deletion from history; every other mode uses the
                // favourites dialog.
                if (showingHistory) {
                    SeriesItem selected = items.get(i);
                    if (selected == null)
                        return false;
                    final Dialog nagDialog = new Dialog(TvSeriesMobileActivity.this);
                    LayoutInflater inflater = TvSeriesMobileActivity.this.getLayoutInflater();
                    View layout = inflater.inflate(com.staff.faciltv.R.layout.app_history_dialog, null);
                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nagDialog.setContentView(layout);
                    try {
                        nagDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    TextView displayText = layout.findViewById(R.id.history_text);
                    Button okayBtn = layout.findViewById(R.id.dialog_yes);
                    Button cancelBtn = layout.findViewById(R.id.dialog_no);
                    // Not cancelable, so only the two buttons close it, and both clear longPressed
                    // on the way.
                    nagDialog.setCancelable(false);
                    displayText.setText(getResources().getString(R.string.do_you_want_to_delete) + selected.name + getResources().getString(R.string.from_history));
                    okayBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Removes the key in the same portal-prefix-plus-id form used when
                                // the list was built.
                                historyStore.remove(AppConfig.activePortalUrl + selected.seriesId);
                                // Rebuilds the history list from the store, newest stored entry
                                // first, exactly as the history row does.
                                items.clear();
                                Vector<String> histList = historyStore.getAll();
                                for (int j = histList.size() - 1; j >= 0; j--) {
                                    String hist = histList.get(j);
                                    try {
                                        if (hist.startsWith(AppConfig.activePortalUrl) && SeriesItem.byId.get(hist.substring(AppConfig.activePortalUrl.length())) != null) {
                                            items.add(SeriesItem.byId.get(hist.substring(AppConfig.activePortalUrl.length())));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                vodGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    currentPosition = 1;
                                    totalCount = items.size();
                                    if (channelsCountText != null)
                                        channelsCountText.setText(currentPosition + " / " + totalCount);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Cleared here too, so the grid takes clicks again once the
                                // deletion is done.
                                longPressed = false;
                                if (nagDialog != null && nagDialog.isShowing())
                                    nagDialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                longPressed = false;
                                if (nagDialog != null && nagDialog.isShowing())
                                    nagDialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    nagDialog.show();
                } else {
                    SeriesItem selected = items.get(i);
                    if (selected == null)
                        return false;
                    final Dialog nagDialog = new Dialog(TvSeriesMobileActivity.this);
                    LayoutInflater inflater = TvSeriesMobileActivity.this.getLayoutInflater();
                    View layout = inflater.inflate(com.staff.faciltv.R.layout.app_fav_dialog, null);
                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nagDialog.setContentView(layout);
                    try {
                        nagDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    TextView displayText = layout.findViewById(R.id.fav_text);
                    Button okayBtn = layout.findViewById(R.id.dialog_okay);
                    Button cancelBtn = layout.findViewById(R.id.dialog_cancel);
                    // Saved in a field because the button listeners below run later and read
                    // selectedId, not selected.
                    selectedId = selected.seriesId;
                    // Favourites mode offers only removal, and the shown list is rebuilt so the
                    // removed series leaves the grid.
                    if (favouritesMode) {
                        nagDialog.setCancelable(false);
                        displayText.setText(getResources().getString(R.string.do_you_want_to_remove) + selected.name + getResources().getString(R.string.from_favourites));
                        okayBtn.setText(getResources().getString(R.string.remove));
                        okayBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    favouritesStore.remove(AppConfig.activePortalUrl + selectedId);
                                    items.clear();
                                    // Cleared and refilled together with items, so the marks and
                                    // the list agree after the removal.
                                    ChannelRepository.favouriteChannelIds.clear();
                                    Vector<String> favs = favouritesStore.getAll();
                                    for (String fav : favs) {
                                        try {
                                            if (fav.startsWith(AppConfig.activePortalUrl) && SeriesItem.byId.get(fav.substring(AppConfig.activePortalUrl.length())) != null)
                                            {
                                                items.add(SeriesItem.byId.get(fav.substring(AppConfig.activePortalUrl.length())));
                                                ChannelRepository.favouriteChannelIds.add(SeriesItem.byId.get(fav.substring(AppConfig.activePortalUrl.length())).seriesId);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    Log.d("TvSeriesMobileActivity", "onClick: "+items.size());
                                    adapter.notifyDataSetChanged();
                                    vodGrid.invalidate();
                                    categoryList.clearFocus();
                                    // getBaseContext is used for the toast; the text comes from
                                    // this activity's resources.
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                    try {
                                        currentPosition = 1;
                                        totalCount = items.size();
                                        if (channelsCountText != null)
                                            channelsCountText.setText(currentPosition + " / " + totalCount);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Runs outside the try, so the dialog closes and clicks are
                                // re-enabled even if the rebuild failed.
                                longPressed = false;
                                if (nagDialog.isShowing())
                                    nagDialog.dismiss();
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    longPressed = false;
                                    if (nagDialog.isShowing())
                                        nagDialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } else {
                        nagDialog.setCancelable(false);
                        // The label depends on whether the portal-prefixed id is already stored:
                        // if it is, the dialog offers Remove, otherwise Add.
                        Vector<String> favs = favouritesStore.getAll();
                        if (favs.contains(AppConfig.activePortalUrl + selectedId)) {
                            displayText.setText(getResources().getString(R.string.do_you_want_to_remove) + selected.name + getResources().getString(R.string.from_favourites));
                            okayBtn.setText(getResources().getString(R.string.remove));
                        } else {
                            displayText.setText(getResources().getString(R.string.do_you_want_to_add) + selected.name + getResources().getString(R.string.to_favourite));
                            okayBtn.setText(getResources().getString(R.string.add));
                        }
                        okayBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reads the store again at click time, so the toggle acts on what
                                // the store holds now rather than when the dialog opened.
                                Vector<String> favs = favouritesStore.getAll();
                                if (favs.contains(AppConfig.activePortalUrl + selectedId)) {
                                    favouritesStore.remove(AppConfig.activePortalUrl + selectedId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                } else {
                                    favouritesStore.add(AppConfig.activePortalUrl + selectedId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                // The grid list is not changed outside favourites mode; only the
                                // id list and the drawing are refreshed to show the new mark.
                                refreshFavourites("yes");
                                longPressed = false;
                                if (nagDialog.isShowing())
                                    nagDialog.dismiss();
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    longPressed = false;
                                    if (nagDialog.isShowing())
                                        nagDialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    nagDialog.show();
                }
                // Returning false leaves the long press unconsumed, so the grid may still deliver
                // a click; longPressed makes that click a no-op.
                return false;
            }
        });

        // Each time the grid selection moves, this asks the portal for that series' details and
        // updates the counter.
        vodGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {

                try {
                    SeriesItem selected = items.get(pos);
                    if (selected != null) {
                        try {
                            // A new map each time, so the identity check in fetchSeriesInfo
                            // rejects replies for earlier selections.
                            requestParams = new HashMap<>();
                            requestParams.clear();
                            requestParams.put("username", AppConfig.portalUsername);
                            requestParams.put("password", AppConfig.portalPassword);
                            requestParams.put("action", "get_series_info");
                            requestParams.put("series_id", selected.seriesId);
                            // Asynchronous; the detail pane changes only when the matching reply
                            // arrives.
                            fetchSeriesInfo();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    try {
                        // Grid positions start at 0 and the counter at 1, so pos 4 shows "5 / n".
                        currentPosition = pos + 1;
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> av) {

            }
        });
        // The search field is read only when the button is pressed; typing alone does not filter.
        searchEditText = findViewById(R.id.search_et);
        searchBtn = findViewById(R.id.movie_drama_search_button);
        LinearLayout dialog = findViewById(R.id.search_dialog);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check looks at the raw length, so a query of spaces only passes here but
                // trims to empty, and filterBySearch then leaves the grid unchanged.
                if (searchEditText != null && searchEditText.length() == 0) {
                    Toast.makeText(TvSeriesMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                } else {
                    filterBySearch(searchEditText.getText().toString().trim());
                }
            }
        });

    }


    /**
     * Redraws the time and date and, unless the activity has been destroyed, posts itself again 20
     * seconds later, so one chain runs per activity.
     */
    public Runnable clockTask = new Runnable() {
        public void run() {
            try {
                Calendar c;
                SimpleDateFormat df,df2;
                c = Calendar.getInstance();
                df = new SimpleDateFormat("HH:mm");
                df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if(dateTimeText!=null)
                    dateTimeText.setText(df.format(c.getTime())+" | "+df2.format(c.getTime()));
                // This flag is what ends the chain; without it the handler would keep reposting
                // after onDestroy.
                if(!destroyed){
                    new Handler().postDelayed(this, 20000);
                }
            } catch (Exception e) {
                Log.d("ClockUpdater","Exception in setTime");
            }

        }
    };

    /**
     * Set only in onDestroy and read by clockTask before it reposts.
     */
    public boolean destroyed;
    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before the activity uses it, so resources
        // resolve through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Back closes the activity and then still passes the event to the default handling.
     */
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TvSeriesMobileActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends requestParams as a form-encoded body to AppConfig.activePortalUrl +
     * AppConfig.seriesPlayerApiPath. On an error response only a log line is written, and the
     * detail pane keeps the previous series.
     */
    public final void fetchSeriesInfo() {
        // Keeps the map sent with this request; a later selection replaces requestParams with a
        // new map, and that is how this request's reply is recognised as stale.
        final HashMap<String, String> sentParams = requestParams;
        // Method 1 is Volley's POST; the body comes from getParams and is sent with the form
        // content type set in getHeaders.
        StringRequest request = new StringRequest(
                1, AppConfig.activePortalUrl + AppConfig.seriesPlayerApiPath, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String resp = (String) response;
                // Drops replies for earlier selections. If item A is selected and then B before
                // A's reply arrives, requestParams is B's map and A's reply is ignored.
                if (sentParams != requestParams) return;

                try {
                    // The fields are read from the "info" object; if it is missing, getJSONObject
                    // throws, the outer catch logs it, and the pane keeps the previous series.
                    JSONObject jsonobject = new JSONObject(resp);
                    JSONObject info = jsonobject.getJSONObject("info");
                    if(info.has("name"))
                        seriesName = info.getString("name");
                    else
                        seriesName = "n/a";

                    if(info.has("cover"))
                        coverUrl = info.getString("cover");
                    else
                        coverUrl = "n/a";

                    if(info.has("genre"))
                        genre = info.getString("genre");
                    else
                        genre = "n/a";

                    if(info.has("plot"))
                        plot = info.getString("plot");
                    else
                        plot = "n/a";
                    if(info.has("cast"))
                        cast = info.getString("cast");
                    else
                        cast = "n/a";
                    if(info.has("rating"))
                        rating = info.getString("rating");
                    else
                        rating = "n/a";
                    if(info.has("director"))
                        director = info.getString("director");
                    else
                        director = "n/a";
                    if(info.has("releaseDate"))
                        releaseDate = info.getString("releaseDate");
                    else
                        releaseDate = "n/a";

                    try {
                        // A non-empty cover URL is loaded with the placeholder shown until it
                        // arrives; an empty one shows the placeholder alone.
                        if(coverUrl!=null && !coverUrl.isEmpty())
                            ((RequestBuilder<Drawable>) Glide.with(TvSeriesMobileActivity.this).load(coverUrl)
                                    .placeholder(R.drawable.placeholderblue1))
                                    .into(poster);
                        else
                            Glide.with(TvSeriesMobileActivity.this).load(R.drawable.placeholderblue1)
                                    .into(poster);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Age and length are cleared because no value for them is read from the reply.
                    movieNameText.setText(seriesName);
                    ageText.setText("");
                    genreText.setText(genre);
                    yearText.setText(releaseDate);
                    lengthText.setText("");
                    directorText.setText(""+director);
                    actorsText.setText(""+cast);
                    descriptionText.setText(plot);

                    try{
                        Log.d("TvSeriesMobileActivity", "onCreateView: "+rating);
                        // An empty rating, the text "null" or "N/A" in any case sets zero stars;
                        // any other value is parsed as a number.
                        if (rating != null && !"null".equals(rating) && !rating.isEmpty()){
                            if (!rating.equalsIgnoreCase("N/A")) {
                                // The value is halved, so "8.4" gives 4.2 on the bar. A
                                // non-numeric value throws, is caught, and the bar keeps its
                                // previous rating.
                                float f = Float.parseFloat(rating) / 2;
                                Log.d("TvSeriesMobileActivity", "onCreateView: "+f);
                                ratingBar.setRating(f);
                            }else
                                ratingBar.setRating(0);
                        }else
                            ratingBar.setRating(0);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged; the pane keeps what it showed before.
                Log.d("TvSeriesMobileActivity", "Volley error : " + error);
            }
        }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Copies the requestParams map taken when this request was made. Returns null
                // when no selection had set it yet.
                if (sentParams == null) return null;
                // Copies into a fresh map so that the map handed to Volley is not the one shared
                // with the selection listener.
                Map<String, String> params = new HashMap<>();
                for (String s : sentParams.keySet()) {
                    params.put(s, sentParams.get(s));
                }
                return params;
            }
        };
        // Queued on the shared request queue; the reply is delivered back to the listener above.
        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Static forms that simply call the instance methods on the activity passed in.
     */
    public static void onSortButtonClicked(TvSeriesMobileActivity obj){
        obj.showSortDialog();
    }
    public static void sortItems(TvSeriesMobileActivity obj, boolean refreshUI){
        obj.sortItems(refreshUI);
    }
    /**
     * Reorders items in place according to the stored choice. "stb_series_sort_default", and any
     * value not listed below, leave the order as loaded. refreshUI is false when called before the
     * adapter exists or from a load task, which refreshes the grid itself, and true from the sort
     * dialog.
     */
    public final void sortItems(boolean refreshUI){
        try{
            // The sort choice is read under the key "stb_series_sort_Pref_name" in the preferences
            // file "stb_series_sort_Pref", and "stb_series_sort_default" is used when nothing is
            // stored.
            String value1 ="stb_series_sort_default",value2 = "stb_series_sort_Pref_name";
            SharedPreferences prefs = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            value1 = prefs.getString(value2, value1);
            if(!value1.equals("stb_series_sort_default")){
                if(value1.equals("stb_series_sort_latest")){
                    // Newest first: e2 is compared with e1, so a later lastModified sorts earlier.
                    // A null or unparseable date returns 0, and because Collections.sort is
                    // stable, such pairs keep their loaded order.
                    Collections.sort(items, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            int result = 0;
                            try{
                                SeriesItem e1 = (SeriesItem) o1;
                                SeriesItem e2 = (SeriesItem) o2;
                                if(e1.lastModified!=null && e2.lastModified!=null) {
                                    // A new formatter is made inside each comparison, so no
                                    // formatter object is shared between calls.
                                    DateFormat format = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                                    Date strDate = format.parse(e2.lastModified);
                                    Date endDate = format.parse(e1.lastModified);
                                    result = strDate.compareTo(endDate);
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            return result;
                        }
                    });

                }else if(value1.equals("stb_series_sort_rating")){
                    Collections.sort(items, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            int result = 0;
                            try{
                                SeriesItem e1 = (SeriesItem) o1;
                                SeriesItem e2 = (SeriesItem) o2;
                                // Compares the ratings as numbers, highest first; a non-numeric
                                // value sorts last. A null on either side counts as equal.
                                if(e1.rating!=null && e2.rating!=null)
                                    result = Double.compare(LogUtil.ratingValue(e2.rating), LogUtil.ratingValue(e1.rating));
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            return result;
                        }
                    });

                }else if(value1.equals("stb_series_sort_ascending")){
                    // Ascending by name with case ignored, so "alpha" comes before "Beta"; a null
                    // name compares as equal and keeps its place relative to the other item.
                    Collections.sort(items, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            int result = 0;
                            try{
                                SeriesItem e1 = (SeriesItem) o1;
                                SeriesItem e2 = (SeriesItem) o2;
                                if(e1.name!=null && e2.name!=null) {
                                    String x1 = e1.name;
                                    String x2 = e2.name;
                                    result = x1.compareToIgnoreCase(x2);
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            return result;
                        }
                    });
                }else if(value1.equals("stb_series_sort_descending")){
                    // Same comparison as ascending with the arguments swapped, giving Z to A
                    // ignoring case.
                    Collections.sort(items, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            int result = 0;
                            try{
                                SeriesItem e1 = (SeriesItem) o1;
                                SeriesItem e2 = (SeriesItem) o2;
                                if(e1.name!=null && e2.name!=null)
                                    result = e2.name.compareToIgnoreCase(e1.name);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            return result;
                        }
                    });
                }
            }
            // Without the refresh the list would change order while the grid still showed the old
            // drawing until its next redraw.
            if(refreshUI){
                adapter.notifyDataSetChanged();
                vodGrid.invalidate();
                vodGrid.setSelection(0);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Bound again each time the sort dialog opens, and read by that dialog's click listeners to
     * clear the other boxes.
     */
    CheckBox p1,p2,p3,p4,p5;
    public final void showSortDialog() {
        try {
            // Built fresh on every call, with the Holo dialog theme and no title.
            final Dialog nagDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nagDialog.setContentView(R.layout.sort_option_dialog_tv);
            int animationStyle = R.style.DialogAnimation;
            // Applies the DialogAnimation style to the dialog window's enter and exit.
            nagDialog.getWindow().getAttributes().windowAnimations = animationStyle;
            try {
                nagDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            p1 =  nagDialog.findViewById(R.id.p1_checkbox);
            p2 =  nagDialog.findViewById(R.id.p2_checkbox);
            p3 =  nagDialog.findViewById(R.id.p3_checkbox);
            p4 =  nagDialog.findViewById(R.id.p4_checkbox);
            p5 =  nagDialog.findViewById(R.id.p5_checkbox);
            // Reads the same preference key as sortItems, so the ticked box matches the order that
            // sortItems applies.
            String value1 ="stb_series_sort_default",value2 = "stb_series_sort_Pref_name";
            SharedPreferences prefs = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            value1 = prefs.getString(value2, value1);
            Log.d("TvSeriesMobileActivity", "=>: "+value1);
            // Exactly one box is ticked for a known stored value; for any other value none is
            // ticked.
            if(value1.equals("stb_series_sort_default")){
                p1.setChecked(true);
            }else if(value1.equals("stb_series_sort_latest")){
                p2.setChecked(true);
            }else if(value1.equals("stb_series_sort_rating")){
                p3.setChecked(true);
            }else if(value1.equals("stb_series_sort_ascending")){
                p4.setChecked(true);
            }else if(value1.equals("stb_series_sort_descending")){
                p5.setChecked(true);
            }
            // The five boxes act as a single choice: each click ticks its own box, clears the
            // other four and stores its value.
            p1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1.setChecked(true);
                    p2.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    // commit writes the value before returning, so a sortItems call right after it
                    // reads the new choice. Choosing the default stores it without re-sorting, and
                    // the loaded order returns with the next load.
                    editor.commit();
                }
            });
            p2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p2.setChecked(true);
                    p1.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_latest");
                    editor.commit();
                    // Re-sorts the current list at once with a full grid refresh, and the
                    // selection moves back to the top.
                    sortItems(true);
                }
            });
            p3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p3.setChecked(true);
                    p1.setChecked(false);
                    p2.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_rating");
                    editor.commit();
                    sortItems(true);
                }
            });
            p4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p4.setChecked(true);
                    p1.setChecked(false);
                    p2.setChecked(false);
                    p3.setChecked(false);
                    p5.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    editor.commit();
                    sortItems(true);
                }
            });
            p5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p5.setChecked(true);
                    p1.setChecked(false);
                    p2.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    editor.commit();
                    sortItems(true);
                }
            });

            // Cancelable, so back or an outside touch closes it; each choice is already stored
            // when its box is clicked.
            nagDialog.setCancelable(true);
            nagDialog.show();

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
