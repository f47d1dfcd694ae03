/*
 * Runs a two-pane series browser: a category list on the left, a poster grid on the right, and a
 * clock, search, sort and favourite handling around them. Selection changes are debounced. A
 * runnable polls every 100 ms and acts only once the category or poster selection has been still
 * for more than 500 ms. A category change refills the shared seriesItems vector from
 * ChannelRepository, the favourites store or the history store. A poster change sends a
 * get_series_info request to the portal. Favourite and history entries are keyed by
 * AppConfig.activePortalUrl plus the series id, and the sort choice in shared preferences is
 * applied after loading all series or a category.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.staff.faciltv.R;

import app.util.LocaleHelper;
import app.util.LogUtil;
import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.SeriesInfoCallback;
import app.core.VodErrorListener;
import app.core.ApiRequest;
import app.core.StringListAdapter;
import app.core.adapter.ItemAdapter;
import app.core.model.SeriesCategory;
import app.core.model.SeriesItem;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.storage.PlaybackStore;
import app.network.RequestQueueSingleton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Every list rebuild in the shown code runs on the main thread. That covers listeners, Handler
 * runnables, and the AsyncTask onPreExecute and onPostExecute callbacks. Neither doInBackground
 * touches seriesItems, so the vector bound to the grid is only changed where its adapter is
 * notified.
 */
public class TvSeriesOneActivity extends AppCompatActivity {

    /**
     * Static, so one store is shared by every instance of this activity. onCreate creates it only
     * while it is still null.
     */
    public static FavouritesStore favouritesManager;
    public ImageView searchButton;
    public ListView categoryList;
    public GridView seriesGrid;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * Set to true by the grid's back-key listener and read and cleared by onKeyDown. One back
     * press from the grid therefore returns to the category list instead of closing the activity.
     */
    public boolean isCategoryScrolledOut;
    public HistoryStore historyStore;
    /**
     * Rebuilt for each info request by gridDelayRunnable from the portal credentials, the
     * get_series_info action and the selected series id.
     */
    public HashMap<String, String> seriesInfoParams;
    /**
     * Created in onCreate around seriesItems. It is still null when refreshFavouriteIds is first
     * called, which is why that call passes "no".
     */
    public ItemAdapter seriesAdapter;
    public RelativeLayout topLayout;
    public HorizontalScrollView horizontalScroll;
    public TextView movieNameText;
    public TextView genreText;
    public TextView ageText;
    public TextView yearText;
    public TextView lengthText;
    public TextView dateTimeText;
    public RatingBar ratingBar;
    public TextView directorText;
    public TextView actorsText;
    public TextView descriptionText;
    public ImageView posterImage;
    public TextView categoryLabel;
    public LinearLayout groupInfoLayout;
    public TextView channelsCountText;
    /**
     * Its visibility doubles as the pending flag for the category poll. It is made VISIBLE when a
     * poll is posted and GONE when the load fires, so selections made in between only move
     * categorySelectTime.
     */
    public ImageView sampleImage;
    /**
     * Uptime in milliseconds of the latest category selection. The poll loads only after more than
     * 500 ms have passed since this value.
     */
    public long categorySelectTime;
    /**
     * False while a category poll is pending and true once the load has fired. Only a false value
     * lets the runnable post itself again.
     */
    public boolean isCategoryLoadDone;
    /**
     * A list position, not a category index. 0 is all series, 1 is favourites and 2 is history;
     * position 3 and up maps to seriesCategories at position minus 3, so position 5 loads category
     * 2.
     */
    public int selectedCategoryIndex;
    /**
     * Grid counterpart of sampleImage: visible while an info-request poll is pending and GONE once
     * the request is sent.
     */
    public ImageView sampleSelectionImage;
    /**
     * Uptime of the latest grid selection, compared against the same 500 ms threshold by
     * gridDelayRunnable.
     */
    public long gridSelectTime;
    public boolean isGridLoadDone;
    /**
     * False until the first category selection event, which comes from setSelection(3) in
     * onCreate. That first event starts no load because onCreate has already filled the grid with
     * category 0, the category at list position 3.
     */
    public boolean hasCategorySelected;
    public RelativeLayout lastEpisodeLayout;
    public SeekBar seriesProgressBar;
    public TextView seasonEpisodeInfoText;
    /**
     * Used only by onActivityResult to read the last season and episode watched for
     * currentSeriesId.
     */
    public HistoryStore seriesHistoryStore;
    /**
     * Holds saved playback position and duration per video id. onActivityResult turns them into a
     * percentage for seriesProgressBar.
     */
    public PlaybackStore progressStore;
    public ProgressCalculator progressCalculator;
    public UiModeManager uiModeManager;
    public Button sortButton;
    /**
     * Set in onDestroy. clockRunnable stops posting itself once this is true.
     */
    public boolean isDestroyed;
    /**
     * The load that is in flight for all series or a category. It is kept so cancelSeriesLoad can
     * stop it before the next load starts.
     */
    private AsyncTask seriesLoadTask;

    // State variables
    public boolean isHistoryMode = false;
    /**
     * The list shown in the grid, passed to the ItemAdapter in onCreate. Each view change clears
     * and refills this same Vector and then calls notifyDataSetChanged, rather than assigning a
     * new list.
     */
    public Vector<SeriesItem> seriesItems = new Vector<>();;
    /**
     * Set on long press and cleared by the dialog buttons or a category selection. While it is
     * true, grid clicks are ignored.
     */
    public boolean isLongPressing = false;
    /**
     * True only while the favourites row is shown. Long press and the favourite key then remove
     * the entry and rebuild the view instead of toggling membership.
     */
    public boolean isFavouritesView = false;
    /**
     * Set when a favourite dialog opens or the favourite key is pressed, then read by the handlers
     * that add or remove the store key.
     */
    public String selectedSeriesId = "";
    /**
     * Together with currentPosition this drives the counter text "currentPosition / totalCount".
     * The position is one-based, so the third poster of 40 shows "3 / 40".
     */
    public int totalCount;
    public int currentPosition = 0;

    // ======================== Delay Runnables ========================

    // Loads the selected category once the selection has stayed unchanged for 500 ms
    public Runnable categoryDelayRunnable = new Runnable() {
        // Debounce poll for the category list. It is first posted 100 ms after a selection and
        // posts itself again every 100 ms until the selection has been still long enough.
        @Override
        public void run() {
            try {
                // A strict comparison. For example, a selection at uptime 10000 posts a poll for
                // about 10100. A further selection at 10300 resets the time, and the polls up to
                // about 10800 see gaps of at most 500 and post again. The poll near 10900 sees 600
                // and loads.
                if (SystemClock.uptimeMillis() - categorySelectTime > 500L) {
                    // Marks the load as fired. Hiding sampleImage lets the next selection post a
                    // fresh poll instead of only moving the time.
                    isCategoryLoadDone = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        // Cleared on the main thread after any unfinished load is cancelled. The
                        // AsyncTasks append to this vector and sort it on the main thread.
                        cancelSeriesLoad();
                        seriesItems.clear();
                        if (selectedCategoryIndex == 0) {
                            // Position 0 shows every series through AllSeriesLoadTask, which
                            // appends and sorts in onPostExecute.
                            seriesLoadTask = new AllSeriesLoadTask().execute(new String[0]);
                        } else if (selectedCategoryIndex == 1) {
                            // Favourites
                            ChannelRepository.favouriteSeriesIds.clear();
                            isHistoryMode = false;
                            isFavouritesView = true;
                            Vector<String> favList = favouritesManager.getAll();
                            Iterator<String> it = favList.iterator();
                            while (it.hasNext()) {
                                String key = it.next();
                                try {
                                    // Favourite and history keys are stored as
                                    // AppConfig.activePortalUrl plus the series id. The id is
                                    // the rest of the key after the prefix. Keys without the
                                    // prefix, and ids missing from SeriesItem.byId, are skipped,
                                    // so stale entries never reach the grid.
                                    if (key.startsWith(AppConfig.activePortalUrl)
                                            && SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                        seriesItems.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                        ChannelRepository.favouriteSeriesIds.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())).seriesId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The favourites list is not passed through sortSeries, so it keeps
                            // the order of the store.
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            seriesGrid.setSelection(0);
                        } else if (selectedCategoryIndex == 2) {
                            // History
                            isHistoryMode = true;
                            isFavouritesView = false;
                            Vector<String> histList = historyStore.getAll();
                            // History is walked from the last key to the first, so the last stored
                            // key is shown first. Keys A, B, C give a grid of C, B, A.
                            for (int i = histList.size() - 1; i >= 0; i--) {
                                String key = histList.get(i);
                                try {
                                    if (key.startsWith(AppConfig.activePortalUrl)
                                            && SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                        seriesItems.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            seriesGrid.setSelection(0);
                        } else {
                            // Position 3 and up loads one category through CategoryLoadTask, which
                            // picks the category at position minus 3.
                            seriesLoadTask = new CategoryLoadTask().execute(new String[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returning here skips the counter update, so the counter keeps its
                        // previous text when a branch throws.
                        return;
                    }
                    try {
                        // For favourites and history the count is already final. For the two task
                        // branches the vector is still empty, so this shows "currentPosition / 0"
                        // until onPostExecute writes "1 / N".
                        totalCount = seriesItems.size();
                        if (channelsCountText != null) {
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!isCategoryLoadDone) {
                    // Posts through a Handler on the main looper, so the next poll runs on the UI
                    // thread like the listeners that change categorySelectTime.
                    new Handler().postDelayed(categoryDelayRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Requests the series info once the grid selection has stayed unchanged for 500 ms
    public Runnable gridDelayRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Same 500 ms debounce as the category poll. A request is sent only after the grid
                // selection has stayed on one poster for more than 500 ms.
                if (SystemClock.uptimeMillis() - gridSelectTime > 500L) {
                    isGridLoadDone = true;
                    sampleSelectionImage.setVisibility(View.GONE);
                    if (seriesGrid != null && seriesItems != null) {
                        // getSelectedItemPosition returns -1 when nothing is selected.
                        // seriesItems.get(-1) then throws, the outer catch ends the run, and no
                        // request is sent.
                        int selectedPos = seriesGrid.getSelectedItemPosition();
                        SeriesItem selectedItem = seriesItems.get(selectedPos);
                        if (selectedItem != null) {
                            // A new map is built for each request with all four parameters.
                            seriesInfoParams = new HashMap<>();
                            seriesInfoParams.clear();
                            seriesInfoParams.put("username", AppConfig.portalUsername);
                            seriesInfoParams.put("password", AppConfig.portalPassword);
                            seriesInfoParams.put("action", "get_series_info");
                            seriesInfoParams.put("series_id", selectedItem.seriesId);
                            // Sends the info request for the selected series; the response and
                            // errors go to the callbacks built in fetchSeriesInfo.
                            fetchSeriesInfo(TvSeriesOneActivity.this);
                        }
                    }
                } else if (!isGridLoadDone) {
                    new Handler().postDelayed(gridDelayRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public String currentSeriesId = "";

    // Sort method strings
    public static final String SORT_PREF_NAME = "stb_series_sort_Pref";
    public static final String SORT_PREF_KEY = "stb_series_sort_Pref_name";
    public static final String SORT_DEFAULT = "stb_series_sort_default";
    public static final String SORT_LATEST = "stb_series_sort_latest";
    public static final String SORT_RATING = "stb_series_sort_rating";
    public static final String SORT_ASC = "stb_series_sort_ascending";
    public static final String SORT_DESC = "stb_series_sort_descending";

    public String coverUrl = "";
    public String genre = "";
    public String plot = "";
    public String cast = "";
    public String rating = "";
    public String director = "";
    public String releaseDate = "";

    /**
     * Rewrites the clock text every 20 seconds. HH gives 24-hour time, and the date part spells
     * out the weekday and month in the default locale.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null) {
                    dateTimeText.setText(
                            timeFormat.format(cal.getTime()) + " | " + dateFormat.format(cal.getTime()));
                }
                // Without this check the runnable would keep posting itself after the activity is
                // destroyed.
                if (!isDestroyed) {
                    new Handler().postDelayed(clockRunnable, 20000L);
                }
            } catch (Exception e) {
                Log.d("Kiro", "Exception in setTime");
            }
        }
    };

    // ======================== AsyncTasks ========================

    public class AllSeriesLoadTask extends AsyncTask {
        /**
         * No work is done in the background; doInBackground returns null. onPreExecute shows the
         * spinner and onPostExecute fills the grid on the main thread. A task cancelled through
         * cancelSeriesLoad gets onCancelled instead of onPostExecute, so it never appends to the
         * list.
         */
        @Override
        public void onPreExecute() {
            showLoading();
        }

        @Override
        public Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                hideLoading();
                try {
                    // The vector is bound to the adapter, so it is filled and sorted here on the
                    // main thread.
                    isHistoryMode = false;
                    isFavouritesView = false;
                    // The whole ChannelRepository.allSeries list is appended, then reordered by
                    // the stored sort choice. The false argument leaves the adapter refresh to the
                    // lines below.
                    seriesItems.addAll(ChannelRepository.allSeries);
                    sortSeries(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                // Selection goes back to the first poster after each load, which matches the "1 /
                // " written to the counter.
                seriesGrid.setSelection(0);
                try {
                    totalCount = seriesItems.size();
                    if (channelsCountText != null) {
                        channelsCountText.setText("1 / " + totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Hides the spinner even when the body throws part way through.
                hideLoading();
                e.printStackTrace();
            }
        }
    }

    public class CategoryLoadTask extends AsyncTask {
        /**
         * Copied in onPreExecute, so a selection that changes selectedCategoryIndex while the task
         * is queued does not change which category this task shows.
         */
        private int categoryIndex;

        @Override
        public void onPreExecute() {
            // onPreExecute runs on the calling thread when execute is called, so this is the
            // position at the moment the load was started.
            categoryIndex = selectedCategoryIndex;
            showLoading();
        }

        @Override
        public Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                hideLoading();
                try {
                    isHistoryMode = false;
                    isFavouritesView = false;
                    // The first three list rows are all, favourites and history, so list position 3 is
                    // category 0. An index below 3 throws here, and the catch leaves the list empty.
                    SeriesCategory cat = ChannelRepository.seriesCategories.get(categoryIndex - 3);
                    // The category's list is appended as it stands and then sorted in the vector,
                    // so the category's own list is not reordered.
                    seriesItems.addAll(cat.seriesList);
                    sortSeries(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
                try {
                    totalCount = seriesItems.size();
                    if (channelsCountText != null) {
                        channelsCountText.setText("1 / " + totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                hideLoading();
                e.printStackTrace();
            }
        }
    }

    // ======================== onCreate ========================

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // isTablet comes from a boolean resource, so it depends on the resource qualifiers of the
        // device.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("TvSeriesOneActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " "
                + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        // Context.UI_MODE_SERVICE. The manager and the screen density decide, through
        // HomeActivity.isAndroidTv, which layouts and dialogs are used.
        uiModeManager = (UiModeManager) getSystemService("uimode");
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_series_one_tv);
        } else {
            setContentView(R.layout.activity_tv_series_one);
        }

        if (isTablet) {
            // 128 is FLAG_KEEP_SCREEN_ON and 1024 is FLAG_FULLSCREEN. Both branches set the same
            // two flags; tablets also hide the action bar and the system UI.
            getWindow().addFlags(128);
            getWindow().addFlags(1024);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi((Activity) TvSeriesOneActivity.this);
        } else {
            getWindow().addFlags(1024);
            getWindow().addFlags(128);
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // The background drawable is loaded through Glide. While it loads, or if loading
            // fails, the top layout shows the plain setting background color.
            Glide.with(this).load(Integer.valueOf((int) R.drawable.back1133))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            Drawable drawable = resource;
                            topLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }
                    });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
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
        posterImage = findViewById(R.id.poster);
        seriesItems.clear();
        groupInfoLayout = findViewById(R.id.group_info_layout);
        categoryLabel = findViewById(R.id.channels_category);
        hasCategorySelected = false;

        lastEpisodeLayout = (RelativeLayout) findViewById(R.id.last_ep_layout);
        seriesProgressBar = (SeekBar) findViewById(R.id.series_progressBar);
        seasonEpisodeInfoText = (TextView) findViewById(R.id.season_episode_info_tv);
        progressStore = new PlaybackStore(TvSeriesOneActivity.this);
        progressCalculator = new ProgressCalculator();
        seriesHistoryStore = new HistoryStore(this);
        historyStore = new HistoryStore(this);
        // Only the first instance creates the store. Later instances reuse the static one.
        if (favouritesManager == null) {
            favouritesManager = new FavouritesStore(TvSeriesOneActivity.this);
        }
        // Fills favouriteSeriesIds before the grid exists. "no" avoids touching seriesAdapter,
        // which is still null at this point.
        refreshFavouriteIds("no");
        // The keyboard does not open on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            // The clock is set once right away. clockRunnable, posted next, takes over every 20
            // seconds.
            dateTimeText.setText(timeFormat.format(cal.getTime()) + " | " + dateFormat.format(cal.getTime()));
            new Handler().postDelayed(clockRunnable, 20000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        horizontalScroll = findViewById(R.id.hor_scroll_view);
        sampleSelectionImage = findViewById(R.id.sample_selection_img);
        sampleImage = findViewById(R.id.sample_img);
        searchButton = findViewById(R.id.search_btn);
        sortButton = findViewById(R.id.sort_btn);
        // Search and sort stay hidden while focus is on the category list. The right-key handler
        // shows them 700 ms after focus moves to the grid.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TvSeriesOneActivity.showSortDialogStatic(TvSeriesOneActivity.this);
            }
        });

        categoryList = findViewById(R.id.cat_list);
        seriesGrid = findViewById(R.id.vod_chan_list);
        channelsCountText = findViewById(R.id.channels_count);

        seriesGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key code 4 is the back key and action 0 is key-down. arrowScroll(17) scrolls the
                // container toward the left (FOCUS_LEFT). The flag set here lets onKeyDown swallow
                // this same back press.
                if (keyCode == 4 && event.getAction() == 0) {
                    isCategoryScrolledOut = true;
                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(17);
                    LinearLayout groupInfo = groupInfoLayout;
                    if (groupInfo != null) {
                        groupInfo.setVisibility(View.GONE);
                    }
                }
                // Returning false lets the back key continue to the activity's onKeyDown, which
                // sees isCategoryScrolledOut and returns without finishing.
                return false;
            }
        });

        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // D-pad right (22) on key-down (action 0) moves focus from the categories to the
                // first poster. It scrolls the container right and shows the group info. The
                // listener returns false, so normal focus handling still runs.
                if (keyCode == 22 && event.getAction() == 0) {
                    try {
                        Log.d("TvSeriesOneActivity", "onKey: calls");
                        seriesGrid.setSelection(0);
                        seriesGrid.requestFocus();
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                        LinearLayout groupInfo = groupInfoLayout;
                        if (groupInfo != null) {
                            groupInfo.setVisibility(View.VISIBLE);
                        }
                        // Shows the search and sort buttons 700 ms after focus moves to the grid.
                        // This is later than the 500 ms info poll below.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchButton != null && sortButton != null) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700L);
                        // Starts the same debounce as the grid's onItemSelected listener 500 ms
                        // after the move. The info request therefore also starts when focus lands
                        // on a poster without a new selection event.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // 0 is View.VISIBLE. A visible marker means a poll is already
                                    // queued, so only the time is moved.
                                    if (sampleSelectionImage.getVisibility() == 0) {
                                        gridSelectTime = SystemClock.uptimeMillis();
                                    } else {
                                        isGridLoadDone = false;
                                        new Handler().postDelayed(gridDelayRunnable, 100L);
                                        gridSelectTime = SystemClock.uptimeMillis();
                                        sampleSelectionImage.setVisibility(0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Focus returning to the categories hides the group info and both buttons, undoing what
        // the right-key handler showed.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocused) {
                if (isFocused) {
                    LinearLayout groupInfo = groupInfoLayout;
                    if (groupInfo != null) {
                        groupInfo.setVisibility(View.GONE);
                    }
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Pairs the two panes for D-pad focus: right from the list goes to the grid and left from
        // the grid goes back.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        seriesGrid.setNextFocusLeftId(R.id.cat_list);

        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.getSeriesCategoryNames()));
        } else {
            categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.getSeriesCategoryNames()));
        }
        categoryList.requestFocus();
        // Position 3 is the first real category. It matches the grid filled below from
        // seriesCategories.get(0), so the list and grid agree on entry.
        categoryList.setSelection(3);

        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            // The adapter is given seriesItems itself, which later rebuilds refill in place. The
            // TV layout uses a different poster item.
            seriesAdapter = new ItemAdapter(this, R.layout.category_text_item_android_tv_poster, seriesItems);
        } else {
            seriesAdapter = new ItemAdapter(this, R.layout.category_text_item_box_poster, seriesItems);
        }

        try {
            // The first category is loaded directly and synchronously here rather than through
            // CategoryLoadTask, so the grid has content as soon as onCreate returns.
            SeriesCategory cat = ChannelRepository.seriesCategories.get(0);
            seriesItems.addAll(cat.seriesList);
            sortSeries(false);
            seriesAdapter.notifyDataSetChanged();
            // The adapter is attached only after the list is filled and sorted, so the first draw
            // already shows the sorted posters.
            seriesGrid.setAdapter(seriesAdapter);
            seriesGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            totalCount = seriesItems.size();
            if (channelsCountText != null) {
                // The counter starts at "1 / N" to match setSelection(0) above.
                channelsCountText.setText("1 / " + totalCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each selection updates the group label at once and starts or extends the category
        // debounce. The grid is refilled only by categoryDelayRunnable.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    isLongPressing = false;
                    TextView label = (TextView) view.findViewById(R.id.label);
                    if (label != null && categoryLabel != null) {
                        // Row 1 always shows the fixed favourite label. Other rows copy the text
                        // of their label view.
                        if (position == 1) {
                            categoryLabel.setText("Group  |  Favourite");
                        } else {
                            categoryLabel.setText("Group  |  " + label.getText().toString());
                        }
                    }
                    if (hasCategorySelected) {
                        selectedCategoryIndex = position;
                        // A visible sampleImage means a poll is already pending.
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            categorySelectTime = SystemClock.uptimeMillis();
                        } else {
                            isCategoryLoadDone = false;
                            new Handler().postDelayed(categoryDelayRunnable, 100L);
                            categorySelectTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(0);
                        }
                    }
                    // Set after the check, so only the first selection event, from setSelection(3)
                    // in onCreate, skips the load.
                    hasCategorySelected = true;
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens the detail screen for the clicked poster, passing its name, cover, release date,
        // rating, trailer and id as extras.
        seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // onItemLongClick returns false, so a click can follow a long press. This flag
                    // stops the detail screen from opening behind the dialog.
                    if (isLongPressing) {
                        return;
                    }
                    SeriesItem selectedItem = seriesItems.get(position);
                    Intent intent = new Intent(TvSeriesOneActivity.this, TvSeriesMobileDetailActivity.class);
                    intent.putExtra("seriesName", selectedItem.name);
                    intent.putExtra("seriesImage", selectedItem.cover);
                    intent.putExtra("releaseDate", selectedItem.releaseDate);
                    intent.putExtra("seriesRating", selectedItem.rating);
                    intent.putExtra("youtube", selectedItem.youtubeTrailer);
                    intent.putExtra("series_stream_id", selectedItem.seriesId);
                    // 7274 is matched in onActivityResult, which refreshes favourites and the
                    // last-episode view when the detail screen closes.
                    startActivityForResult(intent, 7274);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        seriesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays true until a dialog button clears it, so clicks are ignored while either
                // dialog is open.
                isLongPressing = true;
                // In the history view, a long press offers deletion from history. In every other
                // view it offers adding or removing the favourite.
                if (isHistoryMode) {
                    final SeriesItem selectedItem = seriesItems.get(position);
                    if (selectedItem == null) {
                        return false;
                    }
                    final Dialog historyDialog = new Dialog(TvSeriesOneActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    // The no-title feature must be requested before setContentView.
                    historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    historyDialog.setContentView(dialogView);
                    try {
                        historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView historyText = (TextView) dialogView.findViewById(R.id.history_text);
                    Button yesButton = (Button) dialogView.findViewById(R.id.dialog_yes);
                    Button noButton = (Button) dialogView.findViewById(R.id.dialog_no);
                    // Not cancelable, so the dialog closes only through its buttons, which also
                    // clear isLongPressing.
                    historyDialog.setCancelable(false);
                    historyText.setText(getResources().getString(R.string.do_you_want_to_delete)
                            + selectedItem.name
                            + getResources().getString(R.string.from_history));
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Removes the key, then rebuilds the list from the store in the
                                // same newest-first order as the history view.
                                historyStore.remove(AppConfig.activePortalUrl + selectedItem.seriesId);
                                seriesItems.clear();
                                Vector<String> histList = historyStore.getAll();
                                for (int i = histList.size() - 1; i >= 0; i--) {
                                    String key = histList.get(i);
                                    try {
                                        if (key.startsWith(AppConfig.activePortalUrl)
                                                && SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                            seriesItems.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                seriesAdapter.notifyDataSetChanged();
                                seriesGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    // The counter resets to 1 without moving the grid selection.
                                    currentPosition = 1;
                                    totalCount = seriesItems.size();
                                    if (channelsCountText != null) {
                                        channelsCountText.setText(currentPosition + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                isLongPressing = false;
                                if (historyDialog != null && historyDialog.isShowing()) {
                                    historyDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                isLongPressing = false;
                                if (historyDialog != null && historyDialog.isShowing()) {
                                    historyDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    historyDialog.show();
                    // Returning false leaves the event unconsumed; the click that may follow is
                    // blocked by isLongPressing.
                    return false;
                } else {
                    final SeriesItem selectedItem = seriesItems.get(position);
                    if (selectedItem == null) {
                        return false;
                    }
                    final Dialog favouriteDialog = new Dialog(TvSeriesOneActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    // 1 is Window.FEATURE_NO_TITLE, requested before setContentView as the history
                    // dialog does.
                    favouriteDialog.requestWindowFeature(1);
                    favouriteDialog.setContentView(dialogView);
                    try {
                        favouriteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView favText = (TextView) dialogView.findViewById(R.id.fav_text);
                    Button okButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);
                    // Stored in the field that the OK handlers read when building the store key.
                    selectedSeriesId = selectedItem.seriesId;
                    // Captured when the dialog opens, so the handlers chosen below match the view
                    // the user long-pressed in.
                    final boolean isFavView = isFavouritesView;
                    favouriteDialog.setCancelable(false);
                    if (isFavView) {
                        favText.setText(getResources().getString(R.string.do_you_want_to_remove)
                                        + selectedItem.name
                                        + getResources().getString(R.string.from_favourites));
                        okButton.setText(getResources().getString(R.string.remove));
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // In the favourites view OK always removes. The grid is then
                                    // rebuilt from the store, so the poster disappears at once.
                                    favouritesManager.remove(AppConfig.activePortalUrl + selectedSeriesId);
                                    seriesItems.clear();
                                    ChannelRepository.favouriteSeriesIds.clear();
                                    Vector<String> favList = favouritesManager.getAll();
                                    Iterator<String> iter = favList.iterator();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        try {
                                            if (key.startsWith(AppConfig.activePortalUrl)
                                                    && SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                                seriesItems.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                                ChannelRepository.favouriteSeriesIds.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())).seriesId);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("TvSeriesOneActivity", "onClick: " + seriesItems.size());
                                    seriesAdapter.notifyDataSetChanged();
                                    seriesGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                    try {
                                        currentPosition = 1;
                                        totalCount = seriesItems.size();
                                        if (channelsCountText != null) {
                                            channelsCountText.setText(currentPosition + " / " + totalCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                isLongPressing = false;
                                if (favouriteDialog.isShowing()) {
                                    favouriteDialog.dismiss();
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    isLongPressing = false;
                                    if (favouriteDialog.isShowing()) {
                                        favouriteDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Outside the favourites view the dialog text and button depend on whether
                        // the key is already stored, so one dialog serves both adding and
                        // removing.
                        Vector<String> favList = favouritesManager.getAll();
                        if (favList.contains(AppConfig.activePortalUrl + selectedSeriesId)) {
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove)
                                            + selectedItem.name
                                            + getResources().getString(R.string.from_favourites));
                            okButton.setText(getResources().getString(R.string.remove));
                        } else {
                            favText.setText(getResources().getString(R.string.do_you_want_to_add)
                                            + selectedItem.name
                                            + getResources().getString(R.string.to_favourite));
                            okButton.setText(getResources().getString(R.string.add));
                        }
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Membership is checked again at click time against the store, and
                                // the key is toggled: removed if present, added otherwise.
                                Vector<String> currentFavList = favouritesManager.getAll();
                                if (currentFavList.contains(AppConfig.activePortalUrl + selectedSeriesId)) {
                                    favouritesManager.remove(AppConfig.activePortalUrl + selectedSeriesId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesManager.add(AppConfig.activePortalUrl + selectedSeriesId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                // Rebuilds favouriteSeriesIds and redraws the grid; the visible
                                // list itself does not change outside the favourites view.
                                refreshFavouriteIds("yes");
                                isLongPressing = false;
                                if (favouriteDialog.isShowing()) {
                                    favouriteDialog.dismiss();
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    isLongPressing = false;
                                    if (favouriteDialog.isShowing()) {
                                        favouriteDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    favouriteDialog.show();
                }
                return false;
            }
        });

        // Each poster move restarts or extends the info debounce and updates the counter at once.
        seriesGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (sampleSelectionImage.getVisibility() == 0) {
                        gridSelectTime = SystemClock.uptimeMillis();
                    } else {
                        isGridLoadDone = false;
                        new Handler().postDelayed(gridDelayRunnable, 100L);
                        gridSelectTime = SystemClock.uptimeMillis();
                        sampleSelectionImage.setVisibility(0);
                    }
                    try {
                        // Converts the zero-based grid position to the one-based counter, so
                        // position 4 shows "5 / N".
                        currentPosition = position + 1;
                        if (channelsCountText != null) {
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A click loads the category at once, without the 500 ms debounce. The branches mirror
        // categoryDelayRunnable, so a change to one should be made to the other.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedCategoryIndex = position;
                    // A load still running for an earlier selection is cancelled before the list
                    // is cleared, so its results cannot be appended to the new list.
                    cancelSeriesLoad();
                    seriesItems.clear();
                    if (position == 0) {
                        seriesLoadTask = new AllSeriesLoadTask().execute(new String[0]);
                    } else if (position == 1) {
                        ChannelRepository.favouriteSeriesIds.clear();
                        isHistoryMode = false;
                        isFavouritesView = true;
                        Vector<String> favList = favouritesManager.getAll();
                        Iterator<String> iter = favList.iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {
                                if (key.startsWith(AppConfig.activePortalUrl)
                                        && SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                    seriesItems.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                    ChannelRepository.favouriteSeriesIds.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())).seriesId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        seriesGrid.invalidate();
                        seriesGrid.setSelection(0);
                    } else if (position == 2) {
                        isHistoryMode = true;
                        isFavouritesView = false;
                        Vector<String> histList = historyStore.getAll();
                        for (int i = histList.size() - 1; i >= 0; i--) {
                            String key = histList.get(i);
                            try {
                                if (key.startsWith(AppConfig.activePortalUrl)
                                        && SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                    seriesItems.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        seriesGrid.invalidate();
                        seriesGrid.setSelection(0);
                    } else {
                        seriesLoadTask = new CategoryLoadTask().execute(new String[0]);
                    }
                    try {
                        totalCount = seriesItems.size();
                        if (channelsCountText != null) {
                            // For the task branches the list is still empty here, so the count
                            // reads 0 until onPostExecute writes "1 / N".
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ======================== Lifecycle Methods ========================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is back. When the grid listener has just marked the category pane as scrolled
        // out, this press is consumed and the flag is cleared. A later back press finishes the
        // activity.
        if (keyCode == 4) {
            if (isCategoryScrolledOut) {
                isCategoryScrolledOut = false;
                return true;
            }
            // After finish the method still falls through to super.onKeyDown with the same event.
            finish();
        } else if (keyCode == AppConfig.keycodeFavourite) {
            try {
                if (seriesItems != null && seriesGrid != null) {
                    // Acts on the poster that has grid selection. With no selection the position
                    // is -1, get throws, and the catch leaves the stores unchanged.
                    int selectedPos = seriesGrid.getSelectedItemPosition();
                    SeriesItem selectedItem = seriesItems.get(selectedPos);
                    if (selectedItem != null) {
                        selectedSeriesId = selectedItem.seriesId;
                        if (isFavouritesView) {
                            favouritesManager.remove(AppConfig.activePortalUrl + selectedSeriesId);
                            seriesItems.clear();
                            ChannelRepository.favouriteSeriesIds.clear();
                            Vector<String> favList = favouritesManager.getAll();
                            Iterator<String> iter = favList.iterator();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                try {
                                    if (key.startsWith(AppConfig.activePortalUrl)
                                            && SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                        seriesItems.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                        ChannelRepository.favouriteSeriesIds.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())).seriesId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("TvSeriesOneActivity", "onClick: " + seriesItems.size());
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            categoryList.clearFocus();
                            // The toast texts on this path are fixed English strings, while the
                            // dialog path uses string resources.
                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            try {
                                currentPosition = 1;
                                totalCount = seriesItems.size();
                                if (channelsCountText != null) {
                                    channelsCountText.setText(currentPosition + " / " + totalCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Vector<String> favList = favouritesManager.getAll();
                            if (favList.contains(AppConfig.activePortalUrl + selectedSeriesId)) {
                                favouritesManager.remove(AppConfig.activePortalUrl + selectedSeriesId);
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            } else {
                                favouritesManager.add(AppConfig.activePortalUrl + selectedSeriesId);
                                Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                            }
                            // Outside the favourites view the grid list is unchanged, so only the
                            // ids and the drawing are refreshed.
                            refreshFavouriteIds("yes");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TvSeriesOneActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // 7274 is the request code used when opening TvSeriesMobileDetailActivity from the grid.
        // Favourites may have changed there, so the favourites view is rebuilt from the store.
        // Other views only refresh the favourite ids.
        if (requestCode == 7274) {
            try {
                if (isFavouritesView) {
                    seriesItems.clear();
                    ChannelRepository.favouriteSeriesIds.clear();
                    Vector<String> favList = favouritesManager.getAll();
                    Iterator<String> iter = favList.iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            if (key.startsWith(AppConfig.activePortalUrl)
                                    && SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                seriesItems.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                ChannelRepository.favouriteSeriesIds.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())).seriesId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("TvSeriesOneActivity", "onClick: " + seriesItems.size());
                    seriesAdapter.notifyDataSetChanged();
                    seriesGrid.invalidate();
                    categoryList.clearFocus();
                    try {
                        currentPosition = 1;
                        totalCount = seriesItems.size();
                        if (channelsCountText != null) {
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    refreshFavouriteIds("yes");
                }
                try {
                    // 8 is View.GONE. The last-episode row is hidden and the progress reset first,
                    // so it stays hidden when no season or episode is stored.
                    lastEpisodeLayout.setVisibility(8);
                    seriesProgressBar.setPadding(0, 0, 0, 0);
                    seriesProgressBar.setProgress(0);
                    // Both values come from seriesHistoryStore for currentSeriesId. An empty or
                    // null value in either keeps the row hidden.
                    String season = seriesHistoryStore.getLastSeason(currentSeriesId);
                    String episode = seriesHistoryStore.getLastEpisode(currentSeriesId);
                    if (season != null && !season.isEmpty() && episode != null && !episode.isEmpty()) {
                        lastEpisodeLayout.setVisibility(0);
                        try {
                            // Single digits get a leading zero, so season "3" and episode "7" give
                            // "S03E07", and "12" stays "12". A non-numeric value throws and leaves
                            // the text unchanged.
                            String formattedSeason = (Integer.parseInt(season) < 10 ? "0" : "") + season;
                            String formattedEpisode = (Integer.parseInt(episode) < 10 ? "0" : "") + episode;
                            seasonEpisodeInfoText.setText("S" + formattedSeason + "E" + formattedEpisode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The progress key is the plain concatenation of series id, season and
                            // episode; series "55", season "3" and episode "7" give "5537".
                            String videoId = currentSeriesId + season + episode;
                            Log.d("TvSeriesOneActivity", "getView: " + videoId);
                            if (progressStore != null) {
                                if (progressStore.getIds().contains(videoId)) {
                                    // Position and duration are stored as strings and parsed as
                                    // longs. ProgressCalculator.percent turns them into the bar's
                                    // value.
                                    long currentPos = Long.parseLong(progressStore.getPosition(videoId));
                                    long duration = Long.parseLong(progressStore.getDuration(videoId));
                                    seriesProgressBar.setProgress(progressCalculator.percent(currentPos, duration));
                                } else {
                                    seriesProgressBar.setProgress(0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // System UI is hidden again after returning from the detail screen.
        HomeActivity.hideSystemUi((Activity) TvSeriesOneActivity.this);
    }

    // ======================== Helper Methods ========================

    public static void fetchSeriesInfo(TvSeriesOneActivity activity) {
        // The URL is AppConfig.activePortalUrl followed by AppConfig.seriesPlayerApiPath. The same
        // prefix also marks favourite and history keys.
        ApiRequest request = new ApiRequest(
                activity,
                Request.Method.POST,
                AppConfig.activePortalUrl + AppConfig.seriesPlayerApiPath,
                new SeriesInfoCallback(activity),
                new VodErrorListener(activity)
        );
        // Volley runs the request off the main thread and delivers the result to
        // SeriesInfoCallback, or the failure to VodErrorListener, on the main thread.
        RequestQueueSingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Replaces the grid with every series in ChannelRepository.allSeries whose name contains the
     * query, ignoring case, whatever category was shown. "dark" matches a series named "The Dark
     * Side".
     */
    public final void filterSeries(String query) {
        // An empty query changes nothing. The search dialog also refuses empty text before calling
        // here.
        if (query.length() != 0) {
            seriesItems.clear();
            for (SeriesItem item : ChannelRepository.allSeries) {
                if (item.name.toLowerCase().contains(query.toLowerCase())) {
                    seriesItems.add(item);
                }
            }
            // The matches keep the order of allSeries; sortSeries is not applied.
            seriesAdapter.notifyDataSetChanged();
            try {
                currentPosition = 1;
                totalCount = seriesItems.size();
                if (channelsCountText != null) {
                    channelsCountText.setText(currentPosition + " / " + totalCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteSeriesIds from the favourites store, keeping only keys
     * with the active portal prefix whose id is in SeriesItem.byId. The string "yes", matched
     * without regard to case, also redraws the grid.
     */
    public final void refreshFavouriteIds(String shouldRefreshAdapter) {
        try {
            // When the store is missing, the id list keeps its old contents.
            if (favouritesManager != null) {
                ChannelRepository.favouriteSeriesIds.clear();
                Vector<String> favList = favouritesManager.getAll();
                Iterator<String> iter = favList.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        if (key.startsWith(AppConfig.activePortalUrl)
                                && SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                            ChannelRepository.favouriteSeriesIds.add(SeriesItem.byId.get(key.substring(AppConfig.activePortalUrl.length())).seriesId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Any value other than "yes" skips the adapter, which onCreate relies on before
            // seriesAdapter exists.
            if (shouldRefreshAdapter.equalsIgnoreCase("yes")) {
                Log.d("TvSeriesOneActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteSeriesIds.size());
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders newest first by lastModified. b is parsed and compared to a, so the later timestamp
     * comes first.
     */
    public final Comparator<SeriesItem> createLatestComparator() {
        return new Comparator<SeriesItem>() {
            @Override
            public int compare(SeriesItem a, SeriesItem b) {
                int result = 0;
                try {
                    // A pair with a missing timestamp compares as equal. Collections.sort is
                    // stable, so such items keep their relative order.
                    if (a.lastModified == null || b.lastModified == null) {
                        return 0;
                    }
                    // The pattern expects month-day-year with time. A string that does not parse
                    // throws, and the pair is treated as equal.
                    DateFormat format = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                    result = format.parse(b.lastModified).compareTo(format.parse(a.lastModified));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
    }

    /**
     * Orders by rating, highest first. A pair with a missing rating compares as equal.
     */
    public final Comparator<SeriesItem> createRatingComparator() {
        return new Comparator<SeriesItem>() {
            @Override
            public int compare(SeriesItem a, SeriesItem b) {
                int result = 0;
                try {
                    if (a.rating == null || b.rating == null) {
                        return 0;
                    }
                    // Descending order by numeric value, so "10" sorts before "9.5". A rating
                    // that is not a number sorts last.
                    result = Double.compare(LogUtil.ratingValue(b.rating), LogUtil.ratingValue(a.rating));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
    }

    /**
     * Case-insensitive A to Z by name, so "apple" and "Apple" tie and keep their order.
     */
    public final Comparator<SeriesItem> createAscComparator() {
        return new Comparator<SeriesItem>() {
            @Override
            public int compare(SeriesItem a, SeriesItem b) {
                int result = 0;
                try {
                    if (a.name == null || b.name == null) {
                        return 0;
                    }
                    result = a.name.compareToIgnoreCase(b.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
    }

    /**
     * Same as the ascending comparator with the arguments swapped, giving Z to A.
     */
    public final Comparator<SeriesItem> createDescComparator() {
        return new Comparator<SeriesItem>() {
            @Override
            public int compare(SeriesItem a, SeriesItem b) {
                int result = 0;
                try {
                    if (a.name == null || b.name == null) {
                        return 0;
                    }
                    result = b.name.compareToIgnoreCase(a.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
    }

    /**
     * Reorders seriesItems in place by the choice stored under SORT_PREF_KEY. With true it also
     * refreshes the grid and selects the first poster. With the default choice or an unknown value
     * the list keeps its load order.
     */
    public final void sortSeries(boolean shouldRefreshAdapter) {
        try {
            SharedPreferences prefs = getSharedPreferences(SORT_PREF_NAME, 0);
            Comparator<SeriesItem> comparator = null;
            // The preferences file and key here must match what showSortDialog writes, or a choice
            // made there is never read.
            String sortType = prefs.getString(SORT_PREF_KEY, SORT_DEFAULT);
            if (sortType.equals(SORT_DEFAULT)) {
                // No sort
            } else if (sortType.equals(SORT_LATEST)) {
                comparator = createLatestComparator();
            } else if (sortType.equals(SORT_RATING)) {
                comparator = createRatingComparator();
            } else if (sortType.equals(SORT_ASC)) {
                comparator = createAscComparator();
            } else if (sortType.equals(SORT_DESC)) {
                comparator = createDescComparator();
            }
            if (comparator != null) {
                // Collections.sort is stable, so items the comparator treats as equal stay in load
                // order.
                Collections.sort(seriesItems, comparator);
            }
            // Load paths pass false and refresh the adapter themselves afterwards. The sort dialog
            // passes true so the visible grid reorders at once.
            if (shouldRefreshAdapter) {
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry used by the search dialog to run filterSeries on this activity.
     */
    public static void searchSeries(TvSeriesOneActivity activity, String query) {
        activity.filterSeries(query);
    }

    /**
     * A missing indicator view is caught, and then nothing is shown.
     */
    public void showLoading() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the same indicator showLoading shows; a missing view is caught.
     */
    public void hideLoading() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel(false) does not interrupt a running doInBackground, but onPostExecute is then
     * skipped. That is why the spinner the task showed is hidden here.
     */
    private void cancelSeriesLoad() {
        if (seriesLoadTask != null) {
            seriesLoadTask.cancel(false);
            seriesLoadTask = null;
            hideLoading();
        }
    }

    /**
     * Static entry used by the sort dialog's checkboxes to re-sort and refresh the grid.
     */
    public static void sortSeriesFromDialog(TvSeriesOneActivity activity, boolean shouldRefreshAdapter) {
        activity.sortSeries(shouldRefreshAdapter);
    }

    /**
     * Static entry used by the sort button to open the dialog on this activity.
     */
    public static void showSortDialogStatic(TvSeriesOneActivity activity) {
        activity.showSortDialog();
    }

    /**
     * Opens a search dialog whose layout depends on whether the device counts as Android TV. OK
     * runs filterSeries on non-empty text and Cancel just closes.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(this);
            View dialogView;
            if (HomeActivity.isAndroidTv((UiModeManager) getSystemService("uimode"), displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.series_search_dialog_tv, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            }
            final EditText searchInput = (EditText) dialogView.findViewById(R.id.search_et);
            Button searchOkButton = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button searchCancelButton = (Button) dialogView.findViewById(R.id.search_cancel_button);
            searchDialog.requestWindowFeature(1);
            searchDialog.setContentView(dialogView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text only shows a toast and keeps the dialog open. Any other text
                    // closes it and replaces the grid with the matches.
                    if (searchInput != null && searchInput.getText().toString().isEmpty()) {
                        Toast.makeText(TvSeriesOneActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        TvSeriesOneActivity.searchSeries(TvSeriesOneActivity.this, searchInput.getText().toString());
                    }
                }
            });
            searchCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });
            searchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a five-option sort dialog whose checkboxes act as one choice. Each click rechecks its
     * own box, clears the others and writes the matching value to preferences.
     */
    public final void showSortDialog() {
        try {
            // Uses the Holo dialog theme, with its title removed and its window background made
            // transparent below.
            Dialog sortDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            sortDialog.requestWindowFeature(1);
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                sortDialog.setContentView(R.layout.sort_option_dialog_tv);
            } else {
                sortDialog.setContentView(R.layout.sort_option_dialog);
            }
            sortDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CheckBox p1Checkbox = (CheckBox) sortDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Checkbox = (CheckBox) sortDialog.findViewById(R.id.p2_checkbox);
            final CheckBox p3Checkbox = (CheckBox) sortDialog.findViewById(R.id.p3_checkbox);
            final CheckBox p4Checkbox = (CheckBox) sortDialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5Checkbox = (CheckBox) sortDialog.findViewById(R.id.p5_checkbox);
            // These literals equal SORT_PREF_NAME, SORT_PREF_KEY and the SORT_* values read by
            // sortSeries. A change on one side must be made on the other.
            SharedPreferences prefs = getSharedPreferences("stb_series_sort_Pref", 0);
            String currentSort = prefs.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("TvSeriesOneActivity", "=>: " + currentSort);
            // The box for the stored choice starts checked. An unknown stored value leaves all
            // five unchecked.
            if (currentSort.equals("stb_series_sort_default")) {
                p1Checkbox.setChecked(true);
            } else if (currentSort.equals("stb_series_sort_latest")) {
                p2Checkbox.setChecked(true);
            } else if (currentSort.equals("stb_series_sort_rating")) {
                p3Checkbox.setChecked(true);
            } else if (currentSort.equals("stb_series_sort_ascending")) {
                p4Checkbox.setChecked(true);
            } else if (currentSort.equals("stb_series_sort_descending")) {
                p5Checkbox.setChecked(true);
            }
            // The default option saves its choice without re-sorting. The grid keeps its current
            // order until the next load of all series or a category, which then leaves items in
            // load order.
            p1Checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1Checkbox.setChecked(true);
                    p2Checkbox.setChecked(false);
                    p3Checkbox.setChecked(false);
                    p4Checkbox.setChecked(false);
                    p5Checkbox.setChecked(false);
                    // commit writes synchronously, so sortSeries, called next, reads the new value.
                    SharedPreferences.Editor edit = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    edit.commit();
                }
            });
            p2Checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p2Checkbox.setChecked(true);
                    p1Checkbox.setChecked(false);
                    p3Checkbox.setChecked(false);
                    p4Checkbox.setChecked(false);
                    p5Checkbox.setChecked(false);
                    SharedPreferences.Editor edit = getSharedPreferences("stb_series_sort_Pref", 0).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_latest");
                    edit.commit();
                    // The write has finished before this call, so sortSeries reads the new choice
                    // and reorders the grid at once. The other three options work the same way.
                    TvSeriesOneActivity.sortSeriesFromDialog(TvSeriesOneActivity.this, true);
                }
            });
            p3Checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p3Checkbox.setChecked(true);
                    p1Checkbox.setChecked(false);
                    p2Checkbox.setChecked(false);
                    p4Checkbox.setChecked(false);
                    p5Checkbox.setChecked(false);
                    SharedPreferences.Editor edit = getSharedPreferences("stb_series_sort_Pref", 0).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_rating");
                    edit.commit();
                    TvSeriesOneActivity.sortSeriesFromDialog(TvSeriesOneActivity.this, true);
                }
            });
            p4Checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p4Checkbox.setChecked(true);
                    p1Checkbox.setChecked(false);
                    p2Checkbox.setChecked(false);
                    p3Checkbox.setChecked(false);
                    p5Checkbox.setChecked(false);
                    SharedPreferences.Editor edit = getSharedPreferences("stb_series_sort_Pref", 0).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    edit.commit();
                    TvSeriesOneActivity.sortSeriesFromDialog(TvSeriesOneActivity.this, true);
                }
            });
            p5Checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p5Checkbox.setChecked(true);
                    p1Checkbox.setChecked(false);
                    p2Checkbox.setChecked(false);
                    p3Checkbox.setChecked(false);
                    p4Checkbox.setChecked(false);
                    SharedPreferences.Editor edit = getSharedPreferences("stb_series_sort_Pref", 0).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    edit.commit();
                    TvSeriesOneActivity.sortSeriesFromDialog(TvSeriesOneActivity.this, true);
                }
            });
            // Unlike the favourite and history dialogs, this one can be dismissed with back or an
            // outside touch, and the choices already written stay saved.
            sortDialog.setCancelable(true);
            sortDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.wrap before the activity is attached to
        // it, so resources are looked up through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so a clock tick that is already queued sees it and stops
        // posting itself.
        isDestroyed = true;
        super.onDestroy();
    }
}
