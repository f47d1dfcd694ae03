/*
 * Shows a movie browser with a category list beside a grid of movies, where every loader clears
 * and refills the shared static movieList before telling movieAdapter. Choosing a category fills
 * the list from ChannelRepository, the favourites store or the history store, or, for names
 * containing "adult", only after a PIN check. Load tasks then sort it by the option saved in the
 * "stb_sort_Pref" preferences. Selection changes in either view are debounced by runnables that
 * re-post themselves until 500 ms pass without a new selection. Clicking a movie posts a form
 * request and opens MoviesOneSingleActivity with request code 7274; its return refreshes
 * favourites and playback progress.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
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
import android.view.LayoutInflater;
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
import androidx.core.content.ContextCompat;

import app.core.ApiRequest;
import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.MovieInfoCallback;
import app.core.ProgressCalculator;
import app.core.StringListAdapter;
import app.core.VodErrorListener;
import app.core.adapter.ItemAdapter;
import app.core.model.Category;
import app.core.model.Movie;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.storage.PlaybackStore;
import app.util.LogUtil;
import app.network.RequestQueueSingleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.util.LocaleHelper;

import com.staff.faciltv.R;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state lives in public fields because the anonymous listeners, runnables and inner load
 * tasks below all read and write the same values. The category list position, the two mode flags
 * and movieList together decide what the grid shows and what a long press does.
 */
public class MoviesOneActivity extends AppCompatActivity {
    public GridView movieGrid;
    /**
     * Static, so it outlives one instance and is shared by every instance; onCreate clears it.
     * Each path that changes the grid's contents mutates this same Vector in place, so
     * movieAdapter, which was built over it, sees the change after notifyDataSetChanged.
     */
    public static Vector<Movie> movieList = new Vector<Movie>();
    public ItemAdapter movieAdapter ;
    /**
     * One-based position shown as the left half of the "n / total" counter. The grid selection
     * listener sets it to position + 1, and rebuilds of favourites, history or search results
     * reset it to 1.
     */
    public int itemPosition = 0;
    public ListView categoryList;
    public RelativeLayout topLayout;
    public TextView dateTimeText;
    /**
     * True while the history category (list position 2) is shown. A long press then opens the
     * delete-from-history dialog instead of the favourites dialog.
     */
    public boolean historyMode = false;

    public HistoryStore historyStore;
    /**
     * Set when a long press opens a dialog so the item click listener returns early while that
     * dialog is up. The dialog buttons clear it, and so does a new category selection.
     */
    public boolean longPressActive = false;

    /**
     * Static and created in onCreate only while still null, so later instances of this activity
     * reuse the first store.
     */
    public static FavouritesStore favouriteStore = null;
    /**
     * True while the favourites category (list position 1) is shown. A removal then also rebuilds
     * movieList, and the value is sent to the detail screen as "isFav".
     */
    public boolean favouriteMode = false;

    /**
     * Id of the movie last targeted by a long press or the favourite key. The dialog button
     * handlers read this field when they are tapped, not when the dialog is built.
     */
    public String selectedVodId = "";

    public HorizontalScrollView horizontalScroll;

    public TextView movieNameText;
    public TextView genreText;
    public TextView ageText;
    public TextView yearText;
    public TextView lengthText;
    public RatingBar ratingBar;
    public TextView directorText;
    public TextView actorsText;
    public TextView descriptionText;
    public ImageView posterImage;
    public LinearLayout groupInfoLayout;

    public TextView categoryText;
    public DisplayMetrics displayMetrics;
    /**
     * Read from the R.bool.isTablet resource; onCreate uses it to choose between two sets of
     * window flags and whether to hide the action bar and system UI.
     */
    public boolean isTablet;
    public ImageView searchButton, sampleSelectionImage, sampleImage;
    public UiModeManager uiModeManager;
    public Button sortButton;
    /**
     * Right half of the counter; set from movieList.size() after each rebuild of the list.
     */
    public int itemCount;
    public TextView countText;
    /**
     * Debounced category loader built in onCreate. It re-posts itself every 100 ms until
     * lastCategoryTouch is more than 500 ms old, then loads the category at categoryIndex.
     */
    public Runnable categoryLoadRunnable;
    /**
     * SystemClock.uptimeMillis() of the latest category selection. Each selection made while a
     * load is still pending moves this forward and so pushes the load back.
     */
    public long lastCategoryTouch;
    /**
     * Set when the debounced category load finally runs; a runnable that sees it true stops
     * re-posting.
     */
    public boolean categoryLoaded;
    /**
     * Category list position chosen last. The debounced loader reads it, and openMovieDetails
     * sends it to the detail screen as "catIndex".
     */
    public int categoryIndex;
    /**
     * Debounced info request for the focused grid item. It follows the same scheme as
     * categoryLoadRunnable, using lastMovieTouch and infoFetched in place of the category pair.
     */
    public Runnable infoLoadRunnable;
    public boolean infoFetched;
    public long lastMovieTouch;
    /**
     * Name of the last clicked or focused movie. onActivityResult uses it as the key into the
     * playback store when it shows the progress strip.
     */
    public String selectedTitle;
    /**
     * Set by the grid's key listener on a Back press. onKeyDown then consumes that Back and clears
     * the flag, so the first Back from the grid only returns to the category list.
     */
    public boolean gridBackPressed;
    /**
     * Form fields for the get_vod_info request: username, password, action and vod_id.
     * openMovieDetails captures the map as it stands at the moment it is called.
     */
    public HashMap<String, String> requestParams;
    /**
     * Set in onDestroy; clockRunnable checks it before re-posting, so the clock stops after the
     * activity is gone.
     */
    public boolean destroyed;

    /**
     * False until the first category selection event has been seen. That first event only sets it
     * and loads nothing, because onCreate has already filled the grid with the first server
     * category.
     */
    public boolean categoryReady;
    public RelativeLayout progressLayout;
    public SeekBar progressBar;
    /**
     * Holds stored playback position and duration strings per movie title; onActivityResult reads
     * them after the detail screen returns.
     */
    public PlaybackStore progressHelper;
    public ProgressCalculator progressTracker;


    /**
     * The request goes on the app's shared queue.
     */
    public static void requestVodInfo(MoviesOneActivity activity) {
        // 1 is Volley's POST method constant. The URL joins the active portal URL with the VOD
        // player API path, the same endpoint that openMovieDetails posts to.
        ApiRequest postRequest = new ApiRequest(activity, 1,
                AppConfig.activePortalUrl + AppConfig.vodPlayerApiPath,
                new MovieInfoCallback(activity), new VodErrorListener(activity));
        RequestQueueSingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    /**
     * Searches ChannelRepository.allMovies, not only the current category, by case-insensitive
     * substring of the name, so "man" matches both "Batman" and "MANIAC". An empty pattern leaves
     * the list and the counter exactly as they were.
     */
    public final void filterMovies(String searchTxt) {
        if (searchTxt.length() == 0) {
        } else {
            movieList.clear();
            for (int i = 0; i < ChannelRepository.allMovies.size(); i++) {
                if (ChannelRepository.allMovies.get(i).name.toLowerCase().contains(searchTxt.toLowerCase())) {
                    movieList.add(ChannelRepository.allMovies.get(i));
                }
            }

            // The counter resets to "1 / n" for n matches, e.g. "1 / 4" for four hits. No match
            // gives "1 / 0" and an empty grid.
            movieAdapter.notifyDataSetChanged();
            try {
                itemPosition = 1;
                itemCount = movieList.size();
                if (countText != null) {
                    countText.setText(itemPosition + " / " + (itemCount));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Rebuilds ChannelRepository.favouriteIds from the store without touching movieList. Passing
     * "yes" in any case also redraws the grid; onCreate passes "no" because movieAdapter has not
     * been created at that point.
     */
    public final void refreshFavourites(String state) {
        try {
            if (favouriteStore != null) {
                ChannelRepository.favouriteIds.clear();
                // Stored keys are prefixed with the server URL
                for (String key : favouriteStore.getAll()) {
                    try {
                        if (key.startsWith(AppConfig.activePortalUrl)) {
                            // With portal URL P, the stored key P + "42" is cut to "42" and looked
                            // up in Movie.byId. A key saved under another portal, or an id no
                            // longer in Movie.byId, is skipped.
                            if (Movie.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                ChannelRepository.favouriteIds.add(Movie.byId.get(key.substring(AppConfig
                                        .activePortalUrl.length())).id);
                            }
                        }
                    } catch (Exception e) {
                        // One bad key is logged and skipped, so the remaining keys still load.
                        e.printStackTrace();
                    }
                }
            }

            if (state.equalsIgnoreCase("yes")) {
                Log.d("MoviesOneActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logRequestResult("onActivityResult req=", requestCode, ", res=", resultCode, "MoviesOneActivity");
        // 7274 is the request code openMovieDetails uses when it starts MoviesOneSingleActivity,
        // so only a return from the detail screen rebuilds anything here.
        if (requestCode == 7274) {
            try {
                try {
                    // In the favourites category the grid is the favourites list itself, so it is
                    // rebuilt from the store, in store order. In other categories only the id set
                    // is refreshed, and the grid is redrawn.
                    if (favouriteMode) {
                        if (favouriteStore != null) {
                            movieList.clear();
                            ChannelRepository.favouriteIds.clear();
                            for (String key : favouriteStore.getAll()) {
                                try {
                                    if (key.startsWith(AppConfig.activePortalUrl)) {
                                        if (Movie.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                            movieList.add(Movie.byId.get(key.substring(AppConfig
                                                    .activePortalUrl.length())));
                                            ChannelRepository.favouriteIds.add(Movie.byId.get(key.substring(AppConfig
                                                    .activePortalUrl.length())).id);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            categoryList.clearFocus();

                            try {
                                itemPosition = 1;
                                itemCount = movieList.size();
                                if (countText != null) {
                                    countText.setText(itemPosition + " / " + (itemCount));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            refreshFavourites("yes");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        if (progressHelper != null) {
                            // Progress is looked up under selectedTitle, the movie name saved when
                            // the detail screen was opened. A title with no entry zeroes and hides
                            // the strip. A stored value that is no number throws
                            // NumberFormatException in parseLong, which the catch below logs,
                            // leaving the strip as it was.
                            if (progressHelper.keys().contains(selectedTitle)) {
                                long progress = Long.parseLong(progressHelper.position(selectedTitle));
                                long total = Long.parseLong(progressHelper.duration(selectedTitle));

                                int currentProgress = progressTracker.percent(progress, total);
                                progressBar.setProgress(currentProgress);
                                progressLayout.setVisibility(View.VISIBLE);
                            } else {
                                progressBar.setProgress(0);
                                progressLayout.setVisibility(View.GONE);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every result, not only 7274, so the system UI is hidden again after any return
        // to this screen.
        HomeActivity.hideSystemUi(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet =getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Log.d("MoviesOneActivity", LogUtil.buildDisplayInfo(getWindowManager().getDefaultDisplay(),displayMetrics,
                "onCreate: ").append(isTablet).append(" ").append(displayMetrics.densityDpi)
                .append(" ").append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels)
                .append(" ").append(displayMetrics.heightPixels).toString());


        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The same TV test decides the row layout of the grid adapter and the layouts of the
        // search and sort dialogs further down.
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_movies_one_tv);
        } else {
            setContentView(R.layout.activity_movies_one);
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the background drawable. While it loads, or if the load fails, the top
            // layout shows the settings background colour instead. The memory cache is skipped and
            // the disk cache keeps all variants.
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.back1133))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(new CustomTarget() {


                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this,
                                    R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this,
                                    R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable image = (Drawable) resource;
                            topLayout.setBackground(image);
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }

                    });
        } catch (Exception e) {
            // If the Glide call itself throws, the same fallback colour is set directly.
            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this,
                    R.color.colorSettingBackground));
            e.printStackTrace();
        }

        movieNameText = (TextView) findViewById(R.id.movie_name_is);
        genreText = (TextView) findViewById(R.id.genre);
        ageText = (TextView) findViewById(R.id.age);
        yearText = (TextView) findViewById(R.id.year);
        lengthText = (TextView) findViewById(R.id.length);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        directorText = (TextView) findViewById(R.id.director);
        actorsText = (TextView) findViewById(R.id.actors);
        descriptionText = (TextView) findViewById(R.id.description);
        posterImage = (ImageView) findViewById(R.id.poster);


        // movieList is static, so entries left by an earlier instance are cleared before this
        // instance builds its own list.
        movieList.clear();
        categoryReady = false;

        categoryText = (TextView) findViewById(R.id.channels_category);
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);

        progressHelper = new PlaybackStore(this);

        progressLayout = (RelativeLayout) findViewById(R.id.movie_progress_layout);
        progressBar = (SeekBar) findViewById(R.id.movie_progressBar);
        progressBar.setPadding(0, 0, 0, 0);
        // The progress strip stays hidden until onActivityResult finds stored progress for the
        // title that was opened.
        progressLayout.setVisibility(View.GONE);

        progressTracker = new ProgressCalculator();


        // Both branches keep the screen on and go fullscreen. Tablets also set the system UI
        // visibility flags, hide the action bar if one exists and call HomeActivity.hideSystemUi.
        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            this.getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            // The text is 24-hour "HH:mm", then " | ", then the full weekday, two-digit day, full
            // month name and four-digit year, all in the default locale.
            Calendar currentTime = Calendar.getInstance();
            SimpleDateFormat time24 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat date = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(time24.format(currentTime.getTime()) + " | " + date.format(currentTime.getTime()));
            // clockRunnable then rewrites the same text every 20 seconds until destroyed is set.
            new Handler().postDelayed(clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // sampleSelectionImage and sampleImage double as pending markers: each is visible while
        // its info or category debounce is waiting, and the runnable hides it when it fires.
        sampleSelectionImage = (ImageView) findViewById(R.id.sample_selection_img);
        sampleImage = (ImageView) findViewById(R.id.sample_img);

        horizontalScroll = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        sortButton = (Button) findViewById(R.id.sort_btn);

        // Search and sort start hidden; they appear 700 ms after the user moves right into the
        // grid and hide again whenever the category list gains focus.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoviesOneActivity.this.showSearchDialog();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoviesOneActivity.openSortDialog(MoviesOneActivity.this);
            }
        });

        // Only the first instance creates the store, since the field is static.
        if (favouriteStore == null) {
            favouriteStore = new FavouritesStore(this);
        }

        historyStore = new HistoryStore(this);

        // Fills favouriteIds before the grid exists; "no" skips the redraw, because movieAdapter
        // and movieGrid are still unset here.
        refreshFavourites("no");

        categoryList = (ListView) findViewById(R.id.cat_list);
        movieGrid = (GridView) findViewById(R.id.vod_chan_list);
        countText = (TextView) findViewById(R.id.channels_count);

        // Returns false so the Back event still reaches onKeyDown, where gridBackPressed makes the
        // activity consume it instead of finishing. The left scroll brings the category list back
        // into view and the group info hides.
        movieGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    gridBackPressed = true;


                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);

                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }

                }

                return false;
            }


        });

        // Moving right from the category list selects the first movie, focuses the grid and
        // scrolls right. It shows group info at once and the search and sort buttons after 700 ms.
        // After 500 ms it starts the info debounce the same way the grid's selection listener
        // does. Returning false lets the list handle the key as well.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {

                        Log.d("MoviesOneActivity", "onKey: calls");
                        movieGrid.setSelection(0);
                        movieGrid.requestFocus();

                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchButton == null || sortButton == null) return;
                                searchButton.setVisibility(View.VISIBLE);
                                sortButton.setVisibility(View.VISIBLE);
                            }
                        }, 700);

                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);

                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If an info request is already pending, only its timer is
                                    // pushed back; otherwise infoFetched is reset and a fresh
                                    // runnable is posted.
                                    if (sampleSelectionImage.getVisibility() == View.VISIBLE) {
                                        lastMovieTouch = SystemClock.uptimeMillis();
                                    } else {
                                        infoFetched = false;
                                        new Handler().postDelayed(infoLoadRunnable, 100);
                                        lastMovieTouch = SystemClock.uptimeMillis();
                                        sampleSelectionImage.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });


        // Gaining focus on the category list hides group info and the search and sort buttons,
        // which only make sense while the grid is focused.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }

                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);

                }
            }

        });

        // Wires D-pad left and right focus between the two views by id.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        movieGrid.setNextFocusLeftId(R.id.cat_list);

        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.getCategoryTitles()));
        } else {
            categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.getCategoryTitles()));
        }

        // Selects position 3, the first server category, which matches the initial grid contents
        // built just below from movieCategories.get(0). The selection event this causes loads
        // nothing, because categoryReady is still false.
        categoryList.requestFocus();
        categoryList.setSelection(3);
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            // The TV and non-TV row layouts differ, but both adapters are built over the same
            // static movieList.
            movieAdapter = new ItemAdapter(this, R.layout.category_text_item_androidtv, movieList);
        } else {
            movieAdapter = new ItemAdapter(this, R.layout.category_text_item95, movieList);
        }

        // The initial grid shows the first server category, sorted by the saved option. If
        // movieCategories is empty, get(0) throws, the catch logs it, and setAdapter is skipped,
        // so the grid has no adapter.
        try {
            movieList.clear();
            Category currentLoading = ChannelRepository.movieCategories.get(0);
            movieList.addAll(currentLoading.movies);
            sortMovies(false);
            movieAdapter.notifyDataSetChanged();
            movieGrid.setAdapter(movieAdapter);
            movieGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            itemCount = movieList.size();
            if (countText != null) {
                // The counter starts at "1 / n", e.g. "1 / 120" for a first category of 120
                // movies.
                countText.setText("1 / " + (itemCount));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loads the selected category once the selection has stayed unchanged for 500 ms
        categoryLoadRunnable = new Runnable() {
            // The whole body sits inside two try blocks, so any failure is logged and this
            // runnable simply ends without re-posting.
            @Override
            public void run() {
                try {
                    try {
                        // Trace: a selection at t=0 posts a run for about t=100, which finds only
                        // 100 ms passed and re-posts. A later selection while sampleImage is
                        // visible only moves lastCategoryTouch forward. With no further selection,
                        // the run near t=600 finds more than 500 ms passed and loads.
                        if(SystemClock.uptimeMillis() - lastCategoryTouch > 500) {
                            categoryLoaded = true;

                        } else {
                            // Re-posts only while no run has loaded yet, so one debounce window
                            // ends in at most one load.
                            if (!categoryLoaded) {
                                new Handler().postDelayed(categoryLoadRunnable, 100);
                            }
                            return;
                        }
                        // Hiding sampleImage ends the pending state, so the next category
                        // selection posts a fresh runnable instead of only moving the timestamp.
                        sampleImage.setVisibility(View.GONE);

                        try {
                            // The list is cleared for every position before the branch refills it;
                            // positions 0 and 3 and up refill it later, in a load task or in the
                            // PIN dialog.
                            movieList.clear();

                            // A missing adapter is recreated with the non-TV row layout, whatever
                            // the device.
                            if (movieAdapter == null) {
                                movieAdapter = new ItemAdapter(MoviesOneActivity.this, R.layout.category_text_item95, movieList);
                            }

                            // Category positions map as follows: 0 is every movie, 1 is
                            // favourites, 2 is history, and 3 and up are
                            // ChannelRepository.movieCategories at position minus 3. Any change to that
                            // list or its adapter must keep this offset.
                            if (categoryIndex == 0) {
                                new AllMoviesLoadTask().execute(new String[0]);
                            } else if (categoryIndex == 1) {
                                // favouriteIds is rebuilt in step with movieList, so the id set
                                // and the grid reflect the same store keys.
                                ChannelRepository.favouriteIds.clear();
                                historyMode = false;
                                favouriteMode = true;

                                for (String key : favouriteStore.getAll()) {
                                    try {
                                        if (key.startsWith(AppConfig.activePortalUrl)) {
                                            if (Movie.byId.get(key.substring(AppConfig
                                                    .activePortalUrl.length())) != null) {
                                                movieList.add(Movie.byId.get(key.substring(AppConfig
                                                        .activePortalUrl.length())));
                                                ChannelRepository.favouriteIds.add(Movie.byId.get(key.substring(AppConfig
                                                        .activePortalUrl.length())).id);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                movieGrid.setSelection(0);
                            } else if (categoryIndex == 2) {
                                historyMode = true;
                                favouriteMode = false;

                                try {
                                    // History keys are read from last to first, so the most
                                    // recently stored entry shows first: stored keys [A, B, C]
                                    // give a grid of C, B, A.
                                    Vector<String> moviesInHistory = historyStore.getAll();
                                    for (int i = moviesInHistory.size() - 1; i >= 0; i--) {
                                        String key = moviesInHistory.get(i);
                                        if (key.startsWith(AppConfig.activePortalUrl)) {
                                            if (Movie.byId.get(key.substring(AppConfig
                                                    .activePortalUrl.length())) != null) {
                                                movieList.add(Movie.byId.get(key.substring(AppConfig
                                                        .activePortalUrl.length())));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                movieGrid.setSelection(0);
                            } else {
                                historyMode = false;
                                favouriteMode = false;

                                Category currentLoading = ChannelRepository.movieCategories
                                        .get(categoryIndex - 3);
                                // A category name containing "adult" in any letter case, e.g.
                                // "Adults Movies", needs the parental PIN before its movies are
                                // added to the grid.
                                if (currentLoading.categoryName.toLowerCase().contains("adults") || currentLoading.categoryName.toLowerCase().contains("adult")){
                                    showPinDialog(currentLoading);
                                }else {
                                    new CategoryLoadTask(currentLoading).execute(new String[0]);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // For positions 0 and 3 and up the list is still empty here, so the
                        // counter reads itemPosition / 0 until the load task or the PIN dialog
                        // writes the real count.
                        try {
                            itemCount = movieList.size();
                            if (countText != null) {
                                countText.setText(itemPosition+" / " + (itemCount));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // Requests the focused movie's info once the grid selection has stayed unchanged for 500 ms
        infoLoadRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // Same timing as the category loader: the run near 600 ms after the last
                        // grid selection issues the request, and earlier runs re-post every 100
                        // ms.
                        if(SystemClock.uptimeMillis() - lastMovieTouch > 500) {
                            infoFetched = true;
                        } else {
                            if (!infoFetched) {
                                new Handler().postDelayed(infoLoadRunnable, 100);
                            }
                            return;
                        }
                        // Hiding sampleSelectionImage ends the pending state, so the next grid
                        // selection starts a new debounce.
                        sampleSelectionImage.setVisibility(View.GONE);
                        if (movieGrid == null || movieList == null) {
                            return;
                        }
                        // getSelectedItemPosition() returns -1 when nothing is selected.
                        // Vector.get(-1) then throws, and the catch drops the request.
                        Movie currentMovie = movieList.get(movieGrid.getSelectedItemPosition());

                        if (currentMovie != null) {
                            selectedTitle = currentMovie.name;
                            // requestParams is replaced before requestVodInfo, so the request
                            // names this movie's vod_id and not the previous one.
                            requestParams = new HashMap<>();
                            requestParams.clear();
                            requestParams.put("username",AppConfig.portalUsername);
                            requestParams.put("password",AppConfig.portalPassword);
                            requestParams.put("action","get_vod_info");
                            requestParams.put("vod_id",currentMovie.id);
                            requestVodInfo(MoviesOneActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        categoryList.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                                               View selectedItemView, int position, long id) {
                        try {
                            longPressActive = false;

                            TextView title = (TextView) selectedItemView.findViewById(R.id.label);
                            if (title != null && categoryText != null) {
                                // Position 1 gets the fixed label "Favourite" rather than its own
                                // row text; every other row shows its title after "Group  |  ".
                                if (position == 1) {
                                    categoryText.setText("Group"+"  |  "+"Favourite");
                                } else {
                                    categoryText.setText("Group"+"  |  "+title.getText().toString());
                                }
                            }
                            // The first selection event only arms categoryReady; later ones start
                            // or extend the debounce for the newly chosen position.
                            if (categoryReady) {
                                categoryIndex = position;
                                // While a load is already pending, only lastCategoryTouch moves;
                                // otherwise categoryLoaded is reset and a new runnable is posted
                                // 100 ms out.
                                if (sampleImage.getVisibility() == View.VISIBLE) {
                                    lastCategoryTouch = SystemClock.uptimeMillis();
                                } else {
                                    categoryLoaded = false;
                                    new Handler().postDelayed(categoryLoadRunnable, 100);
                                    lastCategoryTouch = SystemClock.uptimeMillis();
                                    sampleImage.setVisibility(View.VISIBLE);
                                }

                            }
                            categoryReady = true;
                            searchButton.setVisibility(View.INVISIBLE);
                            sortButton.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });

        // A click sets requestParams for the clicked movie and then calls openMovieDetails, which
        // posts those params and opens the detail screen when the response arrives.
        movieGrid.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parentView,
                                            View selectedItemView, int position, long id) {
                        try {
                            // A click while a long-press dialog is up is ignored, so a long press
                            // never also opens the movie.
                            if (longPressActive) {
                                return;
                            }

                            final Movie selectedMovie = movieList.get(position);
                            selectedTitle = selectedMovie.name;
                            requestParams = new HashMap<>();
                            requestParams.clear();
                            requestParams.put("username",AppConfig.portalUsername);
                            requestParams.put("password",AppConfig.portalPassword);
                            requestParams.put("action","get_vod_info");
                            requestParams.put("vod_id",selectedMovie.id);

                            openMovieDetails(position);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        movieGrid.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parentView,
                                                   View selectedItemView, final int position, long id) {

                        // Blocks item clicks until one of the dialog buttons clears the flag.
                        longPressActive = true;

                        final Dialog dialog;
                        TextView faveTxt;
                        Button btn1, btn2;

                        // The history dialog only offers deletion; favourites handling is in the
                        // else branch.
                        if (historyMode) {
                            final Movie currentItem = movieList.get(position);
                            if (currentItem == null) {
                                return false;
                            }
                            dialog = new Dialog(MoviesOneActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogLayout = inflater.inflate(R.layout.app_history_dialog, null);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(dialogLayout);
                            try {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            faveTxt = (TextView) dialogLayout.findViewById(R.id.history_text);
                            btn1 = (Button) dialogLayout.findViewById(R.id.dialog_yes);
                            btn2 = (Button) dialogLayout.findViewById(R.id.dialog_no);

                            // Not cancelable, so only the two buttons close it, and both reset
                            // longPressActive.
                            dialog.setCancelable(false);
                            String delIt = getResources().getString(R.string.do_you_want_to_delete)+currentItem.name
                                    +getResources().getString(R.string.from_history);
                            faveTxt.setText(delIt);

                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Removes the key portal URL + id, then rebuilds the
                                        // history list newest first, the same way the category
                                        // loader does, and resets the counter to "1 / n".
                                        historyStore.remove(AppConfig.activePortalUrl + currentItem.id);


                                        movieList.clear();
                                        Vector<String> moviesInHistory = historyStore.getAll();
                                        for (int i = moviesInHistory.size() - 1; i >= 0; i--) {
                                            String key = moviesInHistory.get(i);
                                            if (key.startsWith(AppConfig.activePortalUrl)) {
                                                if (Movie.byId.get(key.substring(AppConfig
                                                        .activePortalUrl.length())) != null) {
                                                    movieList.add(Movie.byId.get(key.substring(AppConfig
                                                            .activePortalUrl.length())));
                                                }
                                            }
                                        }

                                        movieAdapter.notifyDataSetChanged();
                                        movieGrid.invalidate();
                                        categoryList.clearFocus();

                                        try {
                                            itemPosition = 1;
                                            itemCount = movieList.size();
                                            if (countText != null) {
                                                countText.setText(itemPosition + " / " + (itemCount));
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        longPressActive = false;
                                        if (dialog != null) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            });

                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        longPressActive = false;
                                        if (dialog != null) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            final Movie currentItem = movieList.get(position);
                            if (currentItem == null) {
                                return false;
                            }
                            dialog = new Dialog(MoviesOneActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogLayout = inflater.inflate(R.layout.app_fav_dialog, null);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(dialogLayout);
                            try {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            faveTxt = (TextView) dialogLayout.findViewById(R.id.fav_text);
                            btn1 = (Button) dialogLayout.findViewById(R.id.dialog_okay);
                            btn2 = (Button) dialogLayout.findViewById(R.id.dialog_cancel);

                            // The button handlers read selectedVodId when tapped, so this
                            // assignment ties them to the long-pressed movie.
                            selectedVodId = currentItem.id;
                            // Freezes favouriteMode at the moment of the press. In the favourites
                            // category the button only removes and rebuilds movieList, so the
                            // removed movie leaves the grid at once.
                            final boolean reallyRemove = (favouriteMode);
                            dialog.setCancelable(false);

                            if (reallyRemove) {
                                String forRem = getResources().getString(R.string.do_you_want_to_remove)+currentItem.name
                                        +getResources().getString(R.string.from_favourites);
                                faveTxt.setText(forRem);
                                btn1.setText(getResources().getString(R.string.remove));
                                btn1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        favouriteStore.remove(AppConfig.activePortalUrl + selectedVodId);

                                        movieList.clear();
                                        ChannelRepository.favouriteIds.clear();

                                        for (String key : favouriteStore.getAll()) {
                                            try {
                                                if (key.startsWith(AppConfig.activePortalUrl)) {
                                                    if (Movie.byId.get(key.substring(AppConfig
                                                            .activePortalUrl.length())) != null) {
                                                        movieList.add(Movie.byId.get(key.substring(AppConfig
                                                                .activePortalUrl.length())));
                                                        ChannelRepository.favouriteIds.add(Movie.byId.get(key.substring(AppConfig
                                                                .activePortalUrl.length())).id);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }


                                        Log.d("MoviesOneActivity", LogUtil.startMessage("onClick: ").append(movieList.size())
                                                .toString());
                                        movieAdapter.notifyDataSetChanged();
                                        movieGrid.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites),
                                                Toast.LENGTH_LONG).show();

                                        try {
                                            itemPosition = 1;
                                            itemCount = movieList.size();
                                            if (countText != null) {
                                                countText.setText(itemPosition + " / " + (itemCount));
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        longPressActive = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }


                                    }
                                });

                                btn2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } else {
                                // Outside the favourites category the button text depends on
                                // whether LogUtil.containsKey finds the portal-prefixed id among
                                // the stored keys. The click checks again with the keys current at
                                // that time, so the button toggles the state.
                                Vector<String> allKeys = favouriteStore.getAll();
                                if (LogUtil.containsKey(new StringBuilder().append(AppConfig.activePortalUrl),
                                        selectedVodId,allKeys)) {
                                    String forRem = getResources().getString(R.string.do_you_want_to_remove)+currentItem.name
                                            +getResources().getString(R.string.from_favourites);
                                    faveTxt.setText(forRem);
                                    btn1.setText(getResources().getString(R.string.remove));
                                } else {
                                    String forAdd = getResources().getString(R.string.do_you_want_to_add)+
                                            currentItem.name+getResources().getString(R.string.to_favourite);
                                    faveTxt.setText(forAdd);
                                    btn1.setText(getResources().getString(R.string.add));
                                }

                                btn1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Vector<String> currentKeys = favouriteStore.getAll();
                                        if (LogUtil.containsKey(new StringBuilder().append(AppConfig.activePortalUrl),
                                                selectedVodId, currentKeys)) {
                                            favouriteStore.remove(AppConfig.activePortalUrl + selectedVodId);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites),
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            favouriteStore.add(AppConfig.activePortalUrl + selectedVodId);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites),
                                                    Toast.LENGTH_LONG).show();
                                        }

                                        // Only favouriteIds and the grid drawing are refreshed;
                                        // movieList stays as it is outside the favourites
                                        // category.
                                        refreshFavourites("yes");

                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    }
                                });

                                btn2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        // Both branches leave dialog assigned before this point, or have already
                        // returned false for a null item.
                        dialog.show();
                        return false;
                    }
                });

        movieGrid.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                                               View selectedItemView, int position, long id) {
                        try {
                            if (sampleSelectionImage.getVisibility() == View.VISIBLE) {
                                lastMovieTouch = SystemClock.uptimeMillis();
                            } else {
                                infoFetched = false;
                                new Handler().postDelayed(infoLoadRunnable, 100);
                                lastMovieTouch = SystemClock.uptimeMillis();
                                sampleSelectionImage.setVisibility(View.VISIBLE);
                            }

                            try {
                                // Grid position 0 shows as "1 / n"; the total stays the itemCount
                                // set by the last rebuild.
                                itemPosition = position + 1;
                                if (countText != null) {
                                    countText.setText(itemPosition + " / " + (itemCount));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });
        // A direct click loads at once, without the 500 ms wait, using the same position mapping
        // as the debounced loader.
        categoryList.setOnItemClickListener(

                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parentView,
                                            View selectedItemView, int position, long id) {
                        try {
                            categoryIndex = position;
                            movieList.clear();

                            if (categoryIndex == 0) {
                                new AllMoviesLoadTask().execute(new String[0]);
                            } else if (categoryIndex == 1) {
                                ChannelRepository.favouriteIds.clear();
                                historyMode = false;
                                favouriteMode = true;

                                for (String key : favouriteStore.getAll()) {
                                    try {
                                        if (key.startsWith(AppConfig.activePortalUrl)) {
                                            if (Movie.byId.get(key.substring(AppConfig
                                                    .activePortalUrl.length())) != null) {
                                                movieList.add(Movie.byId.get(key.substring(AppConfig
                                                        .activePortalUrl.length())));
                                                ChannelRepository.favouriteIds.add(Movie.byId.get(key.substring(AppConfig
                                                        .activePortalUrl.length())).id);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                movieGrid.setSelection(0);
                            } else if (categoryIndex == 2) {
                                historyMode = true;
                                favouriteMode = false;

                                try {
                                    Vector<String> moviesInHistory = historyStore.getAll();
                                    for (int i = moviesInHistory.size() - 1; i >= 0; i--) {
                                        String key = moviesInHistory.get(i);
                                        if (key.startsWith(AppConfig.activePortalUrl)) {
                                            if (Movie.byId.get(key.substring(AppConfig
                                                    .activePortalUrl.length())) != null) {
                                                movieList.add(Movie.byId.get(key.substring(AppConfig
                                                        .activePortalUrl.length())));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                movieGrid.setSelection(0);
                            } else {
                                historyMode = false;
                                favouriteMode = false;

                                // position - 3 here equals categoryIndex - 3 in the debounced
                                // loader, since categoryIndex was just set to position.
                                Category currentLoading = ChannelRepository.movieCategories.get(position - 3);
                                if (currentLoading.categoryName.toLowerCase().contains("adults") || currentLoading.categoryName.toLowerCase().contains("adult")){
                                    showPinDialog(currentLoading);
                                }else {
                                    new CategoryLoadTask(currentLoading).execute(new String[0]);
                                }


                            }
                            try {
                                itemCount = movieList.size();
                                if (countText != null) {
                                    countText.setText(itemPosition+" / " + (itemCount));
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
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A Back that the grid's listener marked is consumed once and clears the flag. Any other
        // Back finishes the activity and then falls through to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (gridBackPressed) {
                gridBackPressed = false;
                return true;
            } else {
                this.finish();
            }
        } else if (keyCode == AppConfig.keycodeFavourite) {
            try {
                if (movieList == null || movieGrid == null) {
                    return super.onKeyDown(keyCode, event);
                }
                // As in the info runnable, no selection gives -1; get(-1) throws and the catch
                // ignores the key press.
                Movie selectedMovie = movieList.get(movieGrid.getSelectedItemPosition());
                if (selectedMovie != null) {
                    try {
                        selectedVodId = selectedMovie.id;

                        if (favouriteMode) {
                            favouriteStore.remove(AppConfig.activePortalUrl + selectedVodId);

                            movieList.clear();
                            ChannelRepository.favouriteIds.clear();

                            for (String key : favouriteStore.getAll()) {

                                try {
                                    if (key.startsWith(AppConfig.activePortalUrl)) {
                                        if (Movie.byId.get(key.substring(AppConfig
                                                .activePortalUrl.length())) != null) {
                                            movieList.add(Movie.byId.get(key.substring(AppConfig
                                                    .activePortalUrl.length())));
                                            ChannelRepository.favouriteIds.add(Movie.byId.get(key.substring(AppConfig
                                                    .activePortalUrl.length())).id);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            Log.d("MoviesOneActivity", "onClick: " + movieList.size());
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            categoryList.clearFocus();
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites),
                                    Toast.LENGTH_LONG).show();

                            try {
                                itemPosition = 1;
                                itemCount = movieList.size();
                                if (countText != null) {
                                    countText.setText(itemPosition + " / " + (itemCount));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            boolean isAlreadyFavorite;

                            // Membership here is an exact match of the full key portal URL + id in
                            // the stored Vector, while the long-press path asks
                            // LogUtil.containsKey.
                            if (favouriteStore.getAll().contains(AppConfig.activePortalUrl + selectedVodId)) {
                                isAlreadyFavorite = true;
                            } else {
                                isAlreadyFavorite = false;
                            }

                            if (isAlreadyFavorite) {
                                favouriteStore.remove(AppConfig.activePortalUrl + selectedVodId);
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                favouriteStore.add(AppConfig.activePortalUrl + selectedVodId);
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites),
                                        Toast.LENGTH_LONG).show();
                            }
                            refreshFavourites("yes");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Every key except a consumed grid Back also reaches the superclass, including the
        // favourite key after it is handled.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Static entry point used by the search dialog; it forwards the pattern to filterMovies on the
     * given instance.
     */
    public static void searchMovies(MoviesOneActivity moviesOneActivity, String moviePattern) {
        moviesOneActivity.filterMovies(moviePattern);
    }

    /**
     * The entered text must match AppConfig.parentPin. An empty field or a wrong PIN shows a
     * toast and keeps the dialog open. Cancel leaves the grid as it was before the category was
     * chosen.
     */
    public void showPinDialog(Category currentLoading) {
        try {

            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);
            final EditText pinEditText = (EditText) dialogLayout.findViewById(R.id.lock_et);
            final Button btn1 = (Button) dialogLayout.findViewById(R.id.lock_ok_button);
            Button btn2 = (Button) dialogLayout.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The PIN is compared with LogUtil.textMatches against AppConfig.parentPin
                    // only after both emptiness checks fail.
                    if (LogUtil.textEquals(pinEditText,"") || LogUtil.isEmpty(pinEditText))
                        Toast.makeText(MoviesOneActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    else if (LogUtil.textMatches(pinEditText, AppConfig.parentPin)) {
                        // The caller cleared movieList, so this fills it with only the unlocked
                        // category. Unlike the load tasks, the list is not passed through
                        // sortMovies, so it keeps category order.
                        movieList.addAll(currentLoading.movies);
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.setSelection(0);
                        // The counter counts the unlocked list.
                        itemPosition = 1;
                        itemCount = movieList.size();
                        countText.setText(itemPosition + " / " + (itemCount));

                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } else {
                        Toast.makeText(MoviesOneActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Cancel only closes the dialog; no list is loaded.
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void openSortDialog(MoviesOneActivity moviesOneActivity) {
        moviesOneActivity.showSortDialog();
    }
    public static void sortMovies(MoviesOneActivity moviesOneActivity, boolean notifyAdapter) {
        moviesOneActivity.sortMovies(notifyAdapter);
    }
    /**
     * Reads the saved option from the "stb_sort_Pref" preferences under the key
     * "stb_sort_Pref_name" and sorts movieList in place. "stb_sort_default" or any unknown value
     * leaves the loaded order. Collections.sort is stable, so movies the comparator calls equal
     * keep their loaded order.
     */
    public final void sortMovies(boolean notifyAdapter){
        try {
            SharedPreferences shPref = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String selectedOption = shPref.getString("stb_sort_Pref_name", "stb_sort_default");
            if (selectedOption.equals("stb_sort_default")) {

            } else if (selectedOption.equals("stb_sort_latest")) {
                Collections.sort(movieList, new Comparator<Movie>() {
                    @Override
                    public int compare(Movie movie, Movie t1) {
                        int result = 0;
                        try {
                            // Newest first: t1 is compared to movie, so a later "added" date sorts
                            // earlier. Dates are parsed with "MM-dd-yyyy hh:mm:ss"; a null or
                            // unparsable date makes the pair compare equal.
                            if (movie.added != null && t1.added != null) {
                                DateFormat f = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                                result = f.parse(t1.added).compareTo(f.parse(movie.added));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return result;
                    }
                });
            } else if (selectedOption.equals("stb_sort_rating")) {
                Collections.sort(movieList, new Comparator<Movie>() {
                    @Override
                    public int compare(Movie movie, Movie t1) {
                        int result = 0;
                        try {
                            if (movie.rating != null && t1.rating != null) {
                                // Ratings are compared as numbers, highest first; "10" sorts
                                // before "9.5", and a rating that is no number sorts last.
                                result = Double.compare(LogUtil.ratingValue(t1.rating), LogUtil.ratingValue(movie.rating));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return result;
                    }
                });
            } else if (selectedOption.equals("stb_sort_ascending")) {
                Collections.sort(movieList, new Comparator<Movie>() {
                    @Override
                    public int compare(Movie movie, Movie t1) {
                        int result = 0;
                        try {
                            if (movie.name != null && t1.name != null) {
                                // Case-insensitive A to Z, so "apple" and "Apple" compare equal
                                // and keep their loaded order; a null name also compares equal.
                                result = movie.name.compareToIgnoreCase(t1.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return result;
                    }
                });
            } else if (selectedOption.equals("stb_sort_descending")) {
                Collections.sort(movieList, new Comparator<Movie>() {
                    @Override
                    public int compare(Movie movie, Movie t1) {
                        int result = 0;
                        try {
                            if (movie.name != null && t1.name != null) {
                                // Case-insensitive Z to A, by comparing t1's name to movie's.
                                result = t1.name.compareToIgnoreCase(movie.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return result;
                    }
                });
            }
            // Callers pass false when they notify the adapter themselves, as the load tasks do.
            if(notifyAdapter) {
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleHelper before the activity attaches to it, so
        // resources resolve through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
    /**
     * These fields are filled from the "info" object of the last openMovieDetails response and
     * sent as extras; a missing key gives "n/a".
     */
    public String movieImageUrl = "";
    public String movieGenreText = "";
    public String moviePlotText  = "";
    public String movieCastText = "";
    public String movieRatingText = "";
    public String movieDirectorText = "";
    public String releaseDateText = "";
    public String movieDurationText = "";
    public String movieSubtitleText = "";
    public String trailerText = "";
    public String backdropText = "";

    /**
     * This posts the movie's form fields to the API on the shared queue. On success it opens the
     * detail screen with request code 7274. If "movie_data" or one of its three fields is missing,
     * the exception is caught and nothing opens.
     */
    public final void openMovieDetails(final int movIndex) {

        // Captures requestParams now, because getParams runs later, when the queue sends the
        // request, and the field may have been replaced by another click or focus change by then.
        final Map<String, String> sentParams = requestParams;
        // 1 is Volley's POST method constant; the body is form-encoded from getParams below.
        StringRequest postRequest = new StringRequest(1,
                AppConfig.activePortalUrl + AppConfig.vodPlayerApiPath,
                new Response.Listener()
                {
                    @Override
                    public void onResponse(Object result) {
                        String response = (String) result;
                        String streamExt = null;
                        try {
                            Log.d("MoviesOneActivity", "onResponse: "+response);
                            JSONObject respObj = new JSONObject(response);
                            String reqStreamId = "",reqName = "";

                            // Missing or broken "info" still lets the movie open
                            try {
                                JSONObject i = respObj.getJSONObject("info");

                                // Each field falls back to "n/a" when its key is absent. If
                                // reading "info" fails partway, the fields set so far are kept and
                                // the rest keep values from the previous response.
                                if(i.has("youtube_trailer"))
                                    trailerText = i.getString("youtube_trailer");
                                else trailerText = "n/a";

                                if(i.has("movie_image"))
                                    movieImageUrl = i.getString("movie_image");
                                else movieImageUrl = "n/a";

                                if(i.has("genre"))
                                    movieGenreText = i.getString("genre");
                                else movieGenreText = "n/a";

                                if(i.has("plot"))
                                    moviePlotText = i.getString("plot");
                                else moviePlotText = "n/a";

                                if(i.has("cast"))
                                    movieCastText = i.getString("cast");
                                else movieCastText = "n/a";

                                if(i.has("rating"))
                                    movieRatingText = i.getString("rating");
                                else movieRatingText = "n/a";

                                if(i.has("director"))
                                    movieDirectorText = i.getString("director");
                                else movieDirectorText = "n/a";

                                if(i.has("releasedate"))
                                    releaseDateText = i.getString("releasedate");
                                else releaseDateText = "n/a";

                                if(i.has("duration"))
                                    movieDurationText = i.getString("duration");
                                else movieDurationText = "n/a";

                                try {
                                    // Only the first backdrop path is sent. A missing array gives
                                    // the string "null", and so does an empty array or a
                                    // non-string first entry, since either throws into the catch.
                                    if(i.has("backdrop_path")){
                                        JSONArray bkPth = i.getJSONArray("backdrop_path");
                                        backdropText = (String) bkPth.get(0);
                                    } else backdropText = "null";

                                } catch (Exception e) {
                                    backdropText = "null";
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // movie_data is read only after info, so a good info block is kept
                            // even when this part throws and nothing opens.
                            JSONObject rp = respObj.getJSONObject("movie_data");

                            reqStreamId = rp.getString("stream_id");
                            reqName = rp.getString("name");
                            streamExt = rp.getString("container_extension");

                            Intent intent = new Intent(MoviesOneActivity.this, MoviesOneSingleActivity.class);

                            intent.putExtra("movieImage", movieImageUrl);
                            intent.putExtra("movieGenre", movieGenreText);
                            intent.putExtra("moviePlot", moviePlotText);
                            intent.putExtra("movieCast", movieCastText);
                            intent.putExtra("movieRating", movieRatingText);
                            intent.putExtra("movieDirector", movieDirectorText);
                            intent.putExtra("releaseDate", releaseDateText);
                            intent.putExtra("duration", movieDurationText);
                            intent.putExtra("coverback", backdropText);
                            intent.putExtra("youtube", trailerText);
                            intent.putExtra("streamId", reqStreamId);
                            intent.putExtra("name", reqName);
                            intent.putExtra("streamExt", streamExt);
                            // isFav, mIndex and catIndex pass the current favourites mode, the
                            // clicked grid position and the category list position.
                            intent.putExtra("isFav", favouriteMode);
                            intent.putExtra("mIndex", movIndex);
                            intent.putExtra("catIndex", categoryIndex);

                            // 7274 ties the return to the refresh in onActivityResult.
                            startActivityForResult(intent, 7274);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error is only logged; nothing opens and the grid
                        // stays as it was.
                        LogUtil.logVolleyError(error, LogUtil.startMessage("Volley error : "), "MoviesOneActivity");
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams()
            {
                // Copies the requestParams map as it was when this request was made. With no
                // params set it returns null.
                Map<String, String>  params = null;
                if (sentParams != null) {
                    params = new HashMap<>();
                    for(String key : sentParams.keySet()) {
                        params.put(key, sentParams.get(key));
                    }
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The form content type matches the url-encoded params that getParams supplies.
                return LogUtil.singletonMap("Content-Type","application/x-www-form-urlencoded");
            }
        };
        RequestQueueSingleton.getInstance(this).addToRequestQueue(postRequest);

    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so clockRunnable sees it on its next run and stops
        // re-posting.
        destroyed = true;

        super.onDestroy();
    }

    /**
     * Refreshes the date and time text every 20 seconds. If setting the text throws, the catch
     * logs it and the chain stops, since postDelayed is never reached.
     */
    public Runnable clockRunnable =new Runnable() {
        @Override
        public void run() {

            try {
                Calendar currentTime = Calendar.getInstance();
                SimpleDateFormat time24 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat date = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null) {
                    dateTimeText.setText(time24.format(currentTime.getTime()) + " | " + date.format(currentTime.getTime()));
                }
                // Once destroyed is set, no further run is posted.
                if(!destroyed){
                    new Handler().postDelayed(clockRunnable,20000);
                }

            }catch(Exception e){
                Log.d("Kelvo","Exception in setTime");
            }
        }};

    /**
     * Hides the small connecting indicator; a missing view is caught and logged.
     */
    public void hideLoading() {
        try {
            final View loadingIndicator = findViewById(R.id.small_connecting_indicator_player);
            loadingIndicator.setVisibility(View.GONE);
        }catch(Exception e){
            e.printStackTrace();

        }

    }

    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout  ;

            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                dialogLayout = inflater.inflate(R.layout.vod_search_dialog_tv, null);
            } else {
                dialogLayout = inflater.inflate(R.layout.vod_search_dialog, null);
            }

            final EditText seachET = (EditText) dialogLayout.findViewById(R.id.search_et);
            Button seachBtn = (Button) dialogLayout.findViewById(R.id.search_ok_button);
            Button cnclBtn = (Button) dialogLayout.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            seachBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search runs when the field is not reported empty by LogUtil.isEmpty. The
                    // dialog closes first, then filterMovies replaces the grid with the matches.
                    if (seachET == null || !(LogUtil.isEmpty(seachET))) {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        searchMovies(MoviesOneActivity.this, seachET.getText().toString());
                    } else {
                        Toast.makeText(MoviesOneActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cnclBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Shows the small connecting indicator; the load tasks call this in onPreExecute.
     */
    public void showLoading(){

        try {

            View loadingIndicator = findViewById(R.id.small_connecting_indicator_player);
            loadingIndicator.setVisibility(View.VISIBLE);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * This replaces movieList with one category's movies and refreshes the grid, both on the UI
     * thread.
     */
    public class CategoryLoadTask extends AsyncTask {
        public Category category;

        /**
         * Holds the category whose movies onPostExecute copies into movieList.
         */
        public CategoryLoadTask(Category category) {
            this.category = category;
        }
        @Override
        public void onPreExecute(){
            showLoading();
        }
        @Override
        public Object doInBackground(Object[] params) {
            // movieList is filled in onPostExecute, which runs on the UI thread.
            return null;
        }
        @Override
        public void onPostExecute(Object result) {
            try {


                // The indicator is hidden first, so it clears even if the refresh below throws;
                // the catch hides it again.
                hideLoading();

                movieList.clear();
                movieList.addAll(category.movies);
                sortMovies(false);
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
                try {
                    itemCount = movieList.size();
                    if (countText != null) {
                        countText.setText("1 / " + (itemCount));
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
    public class AllMoviesLoadTask extends AsyncTask {

        @Override
        public void onPreExecute(){
            showLoading();
        }
        @Override
        public Object doInBackground(Object[] params) {
            // Clears both mode flags on the background thread; onPostExecute then fills movieList
            // with every movie on the UI thread.
            try {
                historyMode = false;
                favouriteMode = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        public void onPostExecute(Object result) {
            try {

                hideLoading();

                movieList.clear();
                // Copies ChannelRepository.allMovies, then sorts by the saved option before the
                // grid is refreshed and the counter reset to "1 / n".
                movieList.addAll(ChannelRepository.allMovies);
                sortMovies(false);
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
                try {
                    itemCount = movieList.size();
                    if (countText != null) {
                        countText.setText("1 / " + (itemCount));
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


    /**
     * Five checkboxes act as one choice: each click checks its own box, unchecks the other four
     * and saves its option. All but p1ChkBx then re-sort at once through the static wrapper.
     * p1ChkBx only saves "stb_sort_default", so the current order stays until the next load.
     */
    public final void showSortDialog() {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                dialog.setContentView(R.layout.sort_option_dialog_tv);
            } else {
                dialog.setContentView(R.layout.sort_option_dialog);
            }

            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox p1ChkBx = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2ChkBx = (CheckBox) dialog.findViewById(R.id.p2_checkbox);
            final CheckBox p3ChkBx = (CheckBox) dialog.findViewById(R.id.p3_checkbox);
            final CheckBox p4ChkBx = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5ChkBx = (CheckBox) dialog.findViewById(R.id.p5_checkbox);

            SharedPreferences shPref = getSharedPreferences("stb_sort_Pref",MODE_PRIVATE);
            String selectedOption = shPref.getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("MoviesOneActivity", "=>: " + selectedOption);

            // The box for the saved option starts checked; an unknown stored value leaves all five
            // unchecked.
            if (selectedOption.equals("stb_sort_default")) {
                p1ChkBx.setChecked(true);
            } else if (selectedOption.equals("stb_sort_latest")) {
                p2ChkBx.setChecked(true);
            } else if (selectedOption.equals("stb_sort_rating")) {
                p3ChkBx.setChecked(true);
            } else if (selectedOption.equals("stb_sort_ascending")) {
                p4ChkBx.setChecked(true);
            } else if (selectedOption.equals("stb_sort_descending")) {
                p5ChkBx.setChecked(true);
            }

            p1ChkBx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1ChkBx.setChecked(true);
                    p2ChkBx.setChecked(false);
                    p3ChkBx.setChecked(false);
                    p4ChkBx.setChecked(false);
                    p5ChkBx.setChecked(false);

                    // The saved option is what sortMovies reads the next time any list is loaded.
                    SharedPreferences.Editor editor = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    editor.commit();

                }
            });

            p2ChkBx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p2ChkBx.setChecked(true);
                    p1ChkBx.setChecked(false);
                    p3ChkBx.setChecked(false);
                    p4ChkBx.setChecked(false);
                    p5ChkBx.setChecked(false);

                    SharedPreferences.Editor editor = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_latest");
                    editor.commit();

                    MoviesOneActivity.sortMovies(MoviesOneActivity.this, true);
                }
            });

            p3ChkBx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p3ChkBx.setChecked(true);
                    p1ChkBx.setChecked(false);
                    p2ChkBx.setChecked(false);
                    p4ChkBx.setChecked(false);
                    p5ChkBx.setChecked(false);

                    SharedPreferences.Editor editor = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_rating");
                    editor.commit();

                    MoviesOneActivity.sortMovies(MoviesOneActivity.this,true);
                }
            });

            p4ChkBx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p4ChkBx.setChecked(true);
                    p1ChkBx.setChecked(false);
                    p2ChkBx.setChecked(false);
                    p3ChkBx.setChecked(false);
                    p5ChkBx.setChecked(false);

                    SharedPreferences.Editor editor = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    editor.commit();

                    MoviesOneActivity.sortMovies(MoviesOneActivity.this, true);

                }
            });

            p5ChkBx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p5ChkBx.setChecked(true);
                    p1ChkBx.setChecked(false);
                    p2ChkBx.setChecked(false);
                    p3ChkBx.setChecked(false);
                    p4ChkBx.setChecked(false);

                    SharedPreferences.Editor editor = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    editor.commit();

                    MoviesOneActivity.sortMovies(MoviesOneActivity.this, true);

                }
            });

            // Unlike the other dialogs, this one can be dismissed with Back; each choice has
            // already been saved when its box was tapped.
            dialog.setCancelable(true);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
