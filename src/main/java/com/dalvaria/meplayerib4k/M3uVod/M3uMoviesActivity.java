/*
 * Shows video-on-demand entries from M3U groups on a two-pane screen: a category list on the left,
 * and a grid of items on the right with a poster, a title and a "position / total" counter.
 * Category positions 0 and 1 are built from the favourites and history stores. For those, the
 * active portal prefix is stripped from each key and the remaining name is looked up in
 * Channel2.channelsByKey. Positions from 2 up map to ChannelRepository.m3uMovieGroups at index
 * minus 2. The grid adapter draws from the static visibleItems vector; loaders, search and sort
 * edit it in place before calling notifyDataSetChanged, while allItems keeps the set that a search
 * filters from. Focus moves through a debounced runnable, clicks load at once, adult-named groups
 * wait for a PIN, and playing an item records it in history before opening the preferred player.
 */
package com.dalvaria.meplayerib4k.M3uVod;

import app.util.LocaleHelper;
import app.util.LogUtil;
import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.StringListAdapter;
import app.core.adapter.ItemAdapter;
import app.core.model.CategoryItem;
import app.core.model.Channel2;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;

import com.dalvaria.meplayerib4k.ExoNewMoviesPlayerActivity;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.IjkVideoPlayerActivity;
import com.dalvaria.meplayerib4k.VlcM3uMoviesActivity;
import com.staff.faciltv.R;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class M3uMoviesActivity extends AppCompatActivity {
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public TextView movieNameView, dateTimeView, categoryLabel, countText;
    public ImageView posterView, sampleImageView, searchButton;
    public Button sortButton;
    /**
     * Static, so it outlives this instance and is shared with any code that reads
     * M3uMoviesActivity.visibleItems; onCreate clears it first. The grid adapter is built on this
     * same vector, so each change here must be followed by notifyDataSetChanged.
     */
    public static Vector<Channel2> visibleItems = new Vector<>();
    /**
     * Unfiltered copy of the current category, filled alongside visibleItems. filterChannels
     * searches this list, so a new search starts again from the full set rather than from an
     * earlier result. Sorting does not reorder it.
     */
    public Vector<Channel2> allItems = new Vector<>();
    public ListView categoryList;
    public GridView channelGrid;
    public LinearLayout groupInfoLayout;
    public RelativeLayout topLayout;
    public UiModeManager uiModeManager1;
    public ItemAdapter channelAdapter;
    public HorizontalScrollView horizontalScroll;
    /**
     * currentPosition is the 1-based grid position on the left of the counter and totalCount the
     * size on the right; selecting grid position 4 makes the counter read 5 / totalCount.
     */
    public int currentPosition = 0, totalCount;
    /**
     * Set when Back is pressed inside the grid, so that onKeyDown swallows that same Back event
     * instead of finishing the activity.
     */
    public boolean isBackToCategory;
    /**
     * False until the category list reports its first selection; that first event only arms this
     * flag, because onCreate has already loaded the matching group.
     */
    public boolean isCategoryReady;
    /**
     * Category list position: 0 means favourites, 1 means history, and any value n from 2 up means
     * ChannelRepository.m3uMovieGroups.get(n - 2). It is also passed to the player as catIndex.
     */
    public int selectedCategoryIndex;
    /**
     * isHistoryMode and isFavouriteMode pick which long-press dialog is shown. isItemActionBusy is
     * raised by a long press and cleared when its dialog closes, so the click that follows a long
     * press does not start playback.
     */
    public boolean isHistoryMode = false, isItemActionBusy = false, isFavouriteMode = false;
    /**
     * Static and created only while still null, so one store is reused by later instances of this
     * activity.
     */
    public static FavouritesStore favouritesStore = null;
    public HistoryStore historyStore;
    /**
     * Name of the item whose favourite dialog is open; the confirm handler reads it when building
     * the portal-prefixed store key.
     */
    public String pendingStreamName = "";
    /**
     * Uptime in milliseconds of the latest category selection, read by loadCategoryRunnable to
     * decide whether selection has settled.
     */
    public long lastSelectTime;
    /**
     * Set in onDestroy; clockRunnable stops rescheduling itself once this is true.
     */
    public boolean destroyed;
    /**
     * Debounced loader for the selected category. onItemSelected posts it 100 ms after a selection
     * and shows sampleImageView as a pending marker. While the last selection is 500 ms old or
     * less, it reposts itself every 100 ms. Example: selections at 0 ms and 300 ms keep it polling
     * until the check after 800 ms, so only the category under the cursor at that point is loaded.
     */
    public Runnable loadCategoryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // If user is still scrolling fast (within 500ms), wait and try again
                if ((SystemClock.uptimeMillis() - lastSelectTime) <= 500) {
                    // Once loadStarted is true, a callback arriving inside the 500 ms window
                    // returns without reposting, so that chain ends there.
                    if (!loadStarted) {
                        // Check again after 100ms if scrolling has stopped
                        new Handler().postDelayed(loadCategoryRunnable, 100);
                    }
                    return;
                }

                // Marks the pending load as taken and hides the marker. The next category
                // selection then sees the marker hidden and schedules a fresh run, instead of only
                // refreshing lastSelectTime.
                loadStarted = true;
                sampleImageView.setVisibility(View.GONE); // Hide sample image

                try {
                    // Both lists are emptied before any branch, because the favourites and history
                    // loops, CategoryLoadTask and the PIN dialog all append rather than replace.
                    visibleItems.clear();
                    allItems.clear();

                    // === Favorites ===
                    if (selectedCategoryIndex == 0) {
                        // favouriteIds is rebuilt from the store here as well, so it matches the
                        // favourites list about to be shown.
                        ChannelRepository.favouriteIds.clear();
                        isHistoryMode = false;
                        isFavouriteMode = true;
                        // Only keys beginning with AppConfig.activePortalUrl belong to the current
                        // portal. With a prefix P, the key P + "Movie A" yields "Movie A", which
                        // is shown only if Channel2.channelsByKey has an item under that name;
                        // other keys are skipped.
                        Vector<String> favouriteKeys = favouritesStore.getEntries();
                        for (String key : favouriteKeys) {
                            try {
                                if (key.startsWith(AppConfig.activePortalUrl)) {
                                    String streamName = key.substring(AppConfig.activePortalUrl.length());
                                    if (Channel2.channelsByKey.get(streamName) != null) {
                                        visibleItems.add(Channel2.channelsByKey.get(streamName));
                                        allItems.add(Channel2.channelsByKey.get(streamName));
                                        ChannelRepository.favouriteIds.add(Channel2.channelsByKey.get(streamName).name);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);

                    } else if (selectedCategoryIndex == 1) {
                        // === History ===
                        isHistoryMode = true;
                        isFavouriteMode = false;
                        try {
                            Vector<String> historyItems = historyStore.getEntries();
                            // Walks the history entries from last to first, so the grid shows them
                            // in the reverse of the order getEntries returns.
                            for (int i = historyItems.size() - 1; i >= 0; i--) {
                                String vodName = historyItems.get(i);

                                if (vodName.startsWith(AppConfig.activePortalUrl)) {
                                    String namekey = vodName.substring(AppConfig.activePortalUrl.length());
                                    if (Channel2.channelsByKey.get(namekey) != null) {
                                        visibleItems.add(Channel2.channelsByKey.get(namekey));
                                        allItems.add(Channel2.channelsByKey.get(namekey));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else {
                        // Normal VOD category
                        isHistoryMode = false;
                        isFavouriteMode = false;

                        // List positions 0 and 1 are favourites and history, so position 2 maps to
                        // group 0, position 3 to group 1, and so on.
                        CategoryItem currentCategory = ChannelRepository.m3uMovieGroups.get(selectedCategoryIndex - 2);

                        // Any group whose lowercased name contains "adult", such as "Adults 18+",
                        // is held behind the PIN dialog, which fills the lists only after the
                        // correct PIN. Other groups are filled by CategoryLoadTask.
                        String catLow = currentCategory.name.toLowerCase();

                        // PIN protection for adult content
                        if (catLow.contains("adults") || catLow.contains("adult")) {
                            showPinDialog(currentCategory);
                        } else {
                            new CategoryLoadTask(currentCategory).execute();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Update item count display
                try {
                    // For group categories the lists are still empty at this point, so this writes
                    // a total of 0 until CategoryLoadTask or the PIN dialog writes the real count.
                    totalCount = visibleItems.size();
                    if (countText != null) {
                        countText.setText((currentPosition + " / " + totalCount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Writes the current time and date into dateTimeView and reposts itself every 20 seconds until
     * the activity is destroyed.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");// hours and minutes
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeView != null) {
                    dateTimeView.setText(simpleTimeFormat.format(calendar.getTime()) + " | " + simpleDateFormat.format(calendar.getTime()));
                }
                // Each tick schedules the next, so this check is what ends the chain. A tick
                // already queued when onDestroy runs still executes once and stops here.
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Robin", "Exception in setTime");
            }

        }
    };

    public boolean loadStarted;


    @SuppressLint({"SourceLockedOrientationActivity", "ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTablet comes from a boolean resource, so its value follows the device configuration
        // the resources are chosen for.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Log.d("M3uMoviesActivity", LogUtil.describe(getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate: ").toString() + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager1 = (UiModeManager) getSystemService(UI_MODE_SERVICE);


        // Choose layout based on device type
        if (HomeActivity.isAndroidTv(uiModeManager1, displayMetrics.densityDpi)) {
            // The TV layout is chosen by HomeActivity.isAndroidTv from the UI mode manager and
            // density. Several views found below are used without null checks, so both layouts
            // need those IDs.
            setContentView(R.layout.activity_m3u_movies_tv);
        } else {
            setContentView(R.layout.activity_m3u_movies);
        }


        // Load the background image
        try {
            // Loads the background drawable through Glide with memory caching skipped. While
            // loading, and if loading fails, the top layout falls back to the plain
            // setting-background colour.
            topLayout = findViewById(R.id.top_relative_layout);
            ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(Integer.valueOf(R.drawable.back1133))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)).skipMemoryCache(true)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    topLayout.setBackground((Drawable) resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        } catch (Exception e) {
            // If the Glide setup throws, the solid colour is applied directly instead.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Bind poster details views
        movieNameView = findViewById(R.id.movie_name_is);
        TextView genreView = findViewById(R.id.genre);
        TextView ageView = findViewById(R.id.age);
        TextView yearView = findViewById(R.id.year);
        TextView lengthView = findViewById(R.id.length);
        RatingBar ratingBar = findViewById(R.id.rating_bar);
        TextView directorView = findViewById(R.id.director);
        TextView actorsView = findViewById(R.id.actors);
        TextView descriptionView = findViewById(R.id.description);
        posterView = findViewById(R.id.poster);

        // Initialize channel collections
        visibleItems.clear();
        // visibleItems is static, so items left by an earlier instance are removed before this
        // instance's adapter is built on it.
        allItems.clear();
        // Reset so that the first selection event the category list reports does not trigger a
        // second load of the group loaded here.
        isCategoryReady = false;

        categoryLabel = findViewById(R.id.channels_category);
        groupInfoLayout = findViewById(R.id.group_info_layout);


        // Apply fullscreen for tablets
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            HomeActivity.hideSystemUi(M3uMoviesActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Clock updates every 20 seconds
        try {
            // Writes the clock text at once; the runnable only updates it from the first 20-second
            // tick on.
            dateTimeView = findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");// hours and minutes
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(simpleTimeFormat.format(calendar.getTime()) + " | " + simpleDateFormat.format(calendar.getTime()));
            Handler firstHandler = new Handler();
            firstHandler.postDelayed(clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Preview placeholder and layout container
        sampleImageView = findViewById(R.id.sample_img);
        horizontalScroll = findViewById(R.id.hor_scroll_view);

        // Search and Sort controls (hidden by default)
        searchButton = findViewById(R.id.search_btn);
        sortButton = findViewById(R.id.sort_btn);
        // Search and sort stay invisible while the category list has focus, and are revealed only
        // after moving right into the grid.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);

        // Search channels
        searchButton.setOnClickListener(v -> showSearchDialog());

        // Sort options listener
        sortButton.setOnClickListener(v -> openSortDialog(M3uMoviesActivity.this));

        // Initialize storage handlers
        if (favouritesStore == null) favouritesStore = new FavouritesStore(this);
        historyStore = new HistoryStore(this);
        // Passes "no" because channelAdapter and channelGrid are assigned only further down; this
        // call just rebuilds ChannelRepository.favouriteIds.
        refreshFavourites("no");

        // Bind list views
        categoryList = findViewById(R.id.cat_list);
        channelGrid = findViewById(R.id.vod_chan_list);
        countText = findViewById(R.id.channels_count);

        // Handle back press inside grid
        channelGrid.setOnKeyListener((view, keyCode, event) -> {
            // Back pressed inside the grid scrolls the panes back to the category list, hides the
            // group info and sets isBackToCategory.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                isBackToCategory = true;
                horizontalScroll.setSmoothScrollingEnabled(true);
                horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                if (groupInfoLayout != null) groupInfoLayout.setVisibility(View.GONE);
            }
            // Returning false lets the Back event continue to onKeyDown, which sees
            // isBackToCategory, clears it and consumes the event. One Back returns to the
            // categories, and a second Back finishes the activity.
            return false;
        });

        // Navigate categories
        categoryList.setOnKeyListener((view, keyCode, event) -> {
            // Right on the category list jumps to the first grid item and scrolls the panes right.
            // Returning false lets the normal right-focus move happen as well.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    // set default focus
                    Log.d("M3uMoviesActivity", "onKey: calls");
                    channelGrid.setSelection(0);
                    channelGrid.requestFocus();

                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_RIGHT);

                    Handler showSearchHandler = new Handler();
                    // Revealed on a 700 ms delay; the focus listener below hides them again
                    // whenever the category list regains focus.
                    showSearchHandler.postDelayed(() -> {
                        if (searchButton != null && sortButton != null) {
                            searchButton.setVisibility(View.VISIBLE);
                            sortButton.setVisibility(View.VISIBLE);
                        }
                    }, 700);

                    if (groupInfoLayout != null) groupInfoLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        });

        // Hide details when category list is focused
        categoryList.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (groupInfoLayout != null) groupInfoLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.INVISIBLE);
                sortButton.setVisibility(View.INVISIBLE);
            }
        });

        // Set focus and scroll behavior
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        // Pairs with setNextFocusRightId above, so left and right keys move between the category
        // list and the grid.
        channelGrid.setNextFocusLeftId(R.id.cat_list);

        // Set category adapter
        if (HomeActivity.isAndroidTv(uiModeManager1, displayMetrics.densityDpi)) {
            // Both branches build the same adapter from ChannelRepository.categoryNames(). The
            // loaders read its positions as 0 favourites, 1 history, and 2 onward as groups.
            categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.categoryNames()));
        } else {
            categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.categoryNames()));
        }
        categoryList.requestFocus();
        // Position 2 is the first group, matching ChannelRepository.m3uMovieGroups.get(0) loaded
        // below.
        categoryList.setSelection(2);
        selectedCategoryIndex = 2;

        // Set channel grid adapter
        channelAdapter = (HomeActivity.isAndroidTv(uiModeManager1, displayMetrics.densityDpi)) ? new ItemAdapter(this, R.layout.category_text_item_androidtv, visibleItems) :
                new ItemAdapter(this, R.layout.category_text_item95, visibleItems);

        // The adapter was built on visibleItems, so the group is loaded straight into that vector
        // before the adapter is attached to the grid.
        try {
            visibleItems.clear();
            allItems.clear();

            CategoryItem category = ChannelRepository.m3uMovieGroups.get(0); // Load the first category
            visibleItems.addAll(category.channels);
            allItems.addAll(category.channels);

            // false skips the adapter refresh inside sortItems, because notifyDataSetChanged and
            // setAdapter follow directly.
            sortItems(false);
            channelAdapter.notifyDataSetChanged();
            channelGrid.setAdapter(channelAdapter);
            channelGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The counter starts at 1 because grid selection 0 was just set; with 37 items it
            // reads 1 / 37.
            totalCount = visibleItems.size();
            if (countText != null)
                countText.setText("1 / " + totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fires as focus moves through the category list. After the first event, a selection with
        // no load pending schedules loadCategoryRunnable and shows the marker. A selection while a
        // load is pending only pushes lastSelectTime forward.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    isItemActionBusy = false;
                    TextView labelView = view.findViewById(R.id.label);
                    if (labelView != null && categoryLabel != null) {
                        categoryLabel.setText("Group  |  " + labelView.getText().toString());
                    }

                    if (isCategoryReady) {
                        selectedCategoryIndex = position;

                        // A visible sampleImageView means a load is already scheduled, so this
                        // only restarts the 500 ms quiet period instead of posting another
                        // runnable.
                        if (sampleImageView.getVisibility() == View.VISIBLE) {
                            lastSelectTime = SystemClock.uptimeMillis();
                        } else {
                            loadStarted = false;
                            new Handler().postDelayed(loadCategoryRunnable, 100);

                            lastSelectTime = SystemClock.uptimeMillis();
                            sampleImageView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Armed after the check above, so the first event after onCreate loads
                    // nothing.
                    isCategoryReady = true;
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // No action needed here
            }
        });


        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {

                    // A long press can also deliver a click, because onItemLongClick returns
                    // false. The busy flag it sets makes this click do nothing while its dialog is
                    // open.
                    if (isItemActionBusy) return; // prevent double trigger

                    Channel2 channel = visibleItems.get(i);
                    if (channel != null) {
                        playItem(channel, i);
                    } else
                        Toast.makeText(M3uMoviesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Long press opens a confirmation dialog. In history mode it offers removal from history,
        // and in favourites mode removal from favourites. Elsewhere it offers adding or removing
        // the item, depending on whether the store already holds its key.
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                isItemActionBusy = true;
                Dialog dialog;
                View dialogview;
                if (isHistoryMode) {
                    Channel2 channel = visibleItems.get(i);
                    if (channel == null) {
                        return false;
                    }

                    dialog = new Dialog(M3uMoviesActivity.this);
                    dialogview = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogview);

                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    TextView historyTextView = dialogview.findViewById(R.id.history_text);
                    Button deleteButton = dialogview.findViewById(R.id.dialog_yes);
                    Button cancelButton = dialogview.findViewById(R.id.dialog_no);

                    // Not cancelable, so the busy flag is cleared only through the two buttons.
                    dialog.setCancelable(false);
                    historyTextView.setText("Do you want to delete " + channel.name + " from history?");

                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // History keys use the same portal-prefix-plus-name form that
                                // addToHistory writes.
                                historyStore.removeEntry(AppConfig.activePortalUrl + channel.name);

                                visibleItems.clear();
                                allItems.clear();

                                Vector<String> updatedHistory = historyStore.getEntries();
                                // The history view is rebuilt from the store, again walking from
                                // the last entry to the first, rather than dropping a single row,
                                // so it matches the store after the removal.
                                for (int i = updatedHistory.size() - 1; i >= 0; i--) {
                                    String vodName1 = updatedHistory.get(i);
                                    if (vodName1.startsWith(AppConfig.activePortalUrl)) {
                                        String key = vodName1.substring(AppConfig.activePortalUrl.length());
                                        if (Channel2.channelsByKey.get(key) != null) {
                                            visibleItems.add(Channel2.channelsByKey.get(key));
                                            allItems.add(Channel2.channelsByKey.get(key));
                                        }
                                    }
                                }

                                channelAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();

                                try {
                                    // After rebuilding, the counter is reset to 1 / new size.
                                    currentPosition = 1;
                                    totalCount = visibleItems.size();
                                    if (countText != null) {
                                        countText.setText((currentPosition + " / " + totalCount));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                isItemActionBusy = false;
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                isItemActionBusy = false;
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    Channel2 channel = visibleItems.get(i);
                    if (channel == null) {
                        return false;
                    }

                    dialog = new Dialog(M3uMoviesActivity.this);
                    dialogview = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogview);

                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    TextView favoritesTextView = dialogview.findViewById(R.id.fav_text);
                    Button confirmButton = dialogview.findViewById(R.id.dialog_okay);
                    Button cancelButton = dialogview.findViewById(R.id.dialog_cancel);

                    // Stored on the activity so the confirm handler below builds its key from this
                    // item's name.
                    pendingStreamName = channel.name;
                    // Snapshot of the mode when the dialog opens; it decides which texts and
                    // handlers are installed.
                    boolean favoritesMode = isFavouriteMode;

                    dialog.setCancelable(false);
                    if (favoritesMode) {
                        favoritesTextView.setText("Do you want to remove " + channel.name
                                + " from Favorite?");
                        confirmButton.setText("Remove");

                        confirmButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Favourite keys are the AppConfig.activePortalUrl prefix
                                // followed by the item name, the same form used when adding.
                                favouritesStore.removeEntry(AppConfig.activePortalUrl + pendingStreamName);

                                // The favourites grid is rebuilt from the store after the removal,
                                // together with favouriteIds, so the removed item leaves the
                                // visible list.
                                visibleItems.clear();
                                allItems.clear();
                                ChannelRepository.favouriteIds.clear();
                                for (String k : favouritesStore.getEntries()) {
                                    try {
                                        if (k.startsWith(AppConfig.activePortalUrl)) {
                                            String key = k.substring(AppConfig.activePortalUrl.length());
                                            if (Channel2.channelsByKey.get(key) != null) {
                                                visibleItems.add(Channel2.channelsByKey.get(key));
                                                allItems.add(Channel2.channelsByKey.get(key));
                                                ChannelRepository.favouriteIds.add(Channel2.channelsByKey.get(key).name);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                Log.d("M3uMoviesActivity", "onClick: " + visibleItems.size());
                                channelAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                                try {
                                    currentPosition = 1;
                                    totalCount = visibleItems.size();
                                    if (countText != null) {
                                        countText.setText((currentPosition + " / " + totalCount));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                isItemActionBusy = false;
                                if (dialog.isShowing())
                                    dialog.dismiss();

                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    isItemActionBusy = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Outside favourites mode, the label depends on whether the store already
                        // has this item under the current portal prefix.
                        Vector<String> items = favouritesStore.getEntries();
                        if (LogUtil.containsItem(new StringBuilder().append(AppConfig.activePortalUrl), pendingStreamName, items)) {
                            favoritesTextView.setText("Do you want to remove " + channel.name
                                    + " from Favourite?");
                            confirmButton.setText("Remove");
                        } else {
                            favoritesTextView.setText("Do you want to add " + channel.name + " to Favourite?");
                            confirmButton.setText("Add");
                        }
                        confirmButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The store is checked again at click time, so the button removes
                                // or adds according to the store's contents at that moment,
                                // whatever its label says.
                                Vector<String> items = favouritesStore.getEntries();
                                if (LogUtil.containsItem(new StringBuilder().append(AppConfig.activePortalUrl), pendingStreamName, items)) {
                                    favouritesStore.removeEntry(AppConfig.activePortalUrl + pendingStreamName);
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.addEntry(AppConfig.activePortalUrl + pendingStreamName);
                                    Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }
                                // Only favouriteIds and the grid are refreshed; the visible list
                                // itself is unchanged here.
                                refreshFavourites("yes");

                                isItemActionBusy = false;
                                if (dialog.isShowing())
                                    dialog.dismiss();

                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    isItemActionBusy = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                dialog.show();
                // Returning false leaves the event unconsumed, which is why onItemClick checks
                // isItemActionBusy.
                return false;
            }
        });
        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Updates the title, poster and counter for the grid item that gains selection.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    Channel2 channel = visibleItems.get(pos);
                    if (channel != null) {
                        movieNameView.setText(channel.name);
                        // A null, empty or "n/a" logo loads the placeholder drawable into the
                        // poster instead of a URL.
                        try {
                            // Load poster image
                            if (channel.logo != null && !channel.logo.isEmpty() && !channel.logo.equalsIgnoreCase("n/a")) {
                                ((RequestBuilder) Glide.with(M3uMoviesActivity.this)
                                        .load(channel.logo)
                                        .placeholder(R.drawable.placeholderblue1))
                                        .into(posterView);

                            } else {
                                Glide.with(M3uMoviesActivity.this).load(Integer.valueOf(R.drawable.placeholderblue1))
                                        .into(posterView);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Grid positions are 0-based and the counter is 1-based, so position 0 shows 1
                    // / totalCount.
                    currentPosition = pos + 1;
                    if (countText != null) {
                        countText.setText((currentPosition + " / " + totalCount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do Nothing...
            }
        });

        // A click runs the same per-category loading as loadCategoryRunnable, but at once, without
        // the debounce or the sampleImageView marker.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    selectedCategoryIndex = i;

                    visibleItems.clear();
                    allItems.clear();

                    if (i == 0) {
                        // === Favorites ===
                        ChannelRepository.favouriteIds.clear();
                        isHistoryMode = false;
                        isFavouriteMode = true;
                        Vector<String> favouriteKeys = favouritesStore.getEntries();
                        for (String key : favouriteKeys) {
                            try {
                                if (key.startsWith(AppConfig.activePortalUrl)) {
                                    String streamName = key.substring(AppConfig.activePortalUrl.length());
                                    if (Channel2.channelsByKey.get(streamName) != null) {
                                        visibleItems.add(Channel2.channelsByKey.get(streamName));
                                        allItems.add(Channel2.channelsByKey.get(streamName));
                                        ChannelRepository.favouriteIds.add(Channel2.channelsByKey.get(streamName).name);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        channelAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else if (i == 1) {
                        // === History ===
                        isHistoryMode = true;
                        isFavouriteMode = false;
                        try {
                            Vector<String> historyItems = historyStore.getEntries();
                            for (int j = historyItems.size() - 1; j >= 0; j--) {
                                String vodName = historyItems.get(j);

                                if (vodName.startsWith(AppConfig.activePortalUrl)) {
                                    String streamName = vodName.substring(AppConfig.activePortalUrl.length());
                                    if (Channel2.channelsByKey.get(streamName) != null) {
                                        visibleItems.add(Channel2.channelsByKey.get(streamName));
                                        allItems.add(Channel2.channelsByKey.get(streamName));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        channelAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else {
                        // Normal VOD category
                        isHistoryMode = false;
                        isFavouriteMode = false;

                        // Same position-minus-two mapping as in loadCategoryRunnable.
                        CategoryItem currentCategory = ChannelRepository.m3uMovieGroups.get(i - 2);

                        String catLow = currentCategory.name.toLowerCase();

                        // PIN protection for adult content
                        if (catLow.contains("adults") || catLow.contains("adult")) {
                            showPinDialog(currentCategory);
                        } else {
                            new CategoryLoadTask(currentCategory).execute();
                        }
                    }
                    // currentPosition keeps its previous value here; the async and PIN paths write
                    // their own counter later.
                    try {
                        totalCount = visibleItems.size();
                        if (countText != null)
                            countText.setText((currentPosition + " / " + totalCount));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Records the item under the portal prefix plus its name, adding it only when that exact key
     * is missing, so replaying an item keeps its existing place in history.
     */
    public final void addToHistory(Channel2 channel) {
        try {
            if (channel != null && historyStore != null) {
                Vector<String> h = historyStore.getEntries();
                if (!h.contains(AppConfig.activePortalUrl + channel.name)) {
                    historyStore.addEntry(AppConfig.activePortalUrl + channel.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the item in history, then starts the player activity named by the saved preference,
     * with request code 99. Every player gets the same extras.
     */
    public final void playItem(
            Channel2 channel,
            int index) {
        try {
            addToHistory(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing preference falls back to "vodexoplayer"; any value other than
            // "vodijkplayer" and "vodexoplayer" opens VlcM3uMoviesActivity.
            String playerType = getSharedPreferences("playerPreferences", 0)
                    .getString("appplayer", "vodexoplayer");
            if (playerType.equals("vodijkplayer")) {
                Intent intent = new Intent(this, IjkVideoPlayerActivity.class);
                intent.putExtra("url", channel.url);
                intent.putExtra("name", channel.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", channel.name);
                intent.putExtra("logo", channel.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", index);
                // index is the item's position in visibleItems and catIndex the category list
                // position, so both refer to the list as currently filtered and sorted.
                intent.putExtra("catIndex", selectedCategoryIndex);

                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", channel.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");

                intent.putExtra("portal", "abnormal");
                startActivityForResult(intent, 99);
            } else if (playerType.equals("vodexoplayer")) {
                Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
                intent.putExtra("url", channel.url);
                intent.putExtra("name", channel.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", channel.name);
                intent.putExtra("logo", channel.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", index);
                intent.putExtra("catIndex", selectedCategoryIndex);

                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", channel.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");

                intent.putExtra("portal", "abnormal");
                startActivityForResult(intent, 99);
            } else {
                Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
                intent.putExtra("url", channel.url);
                intent.putExtra("name", channel.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", channel.name);
                intent.putExtra("logo", channel.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", index);
                intent.putExtra("catIndex", selectedCategoryIndex);

                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", channel.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");

                intent.putExtra("portal", "abnormal");
                startActivityForResult(intent, 99);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteIds from the favourites store, keeping only keys with
     * the current portal prefix whose names exist in Channel2.channelsByKey. The grid is refreshed
     * only when the argument equals "yes", ignoring case.
     */
    public final void refreshFavourites(String isRefreshRequired) {
        try {
            if (favouritesStore != null) {
                ChannelRepository.favouriteIds.clear();
                for (String k : favouritesStore.getEntries()) {
                    try {
                        if (k.startsWith(AppConfig.activePortalUrl)) {
                            String key = k.substring(AppConfig.activePortalUrl.length());
                            if (Channel2.channelsByKey.get(key) != null)
                                ChannelRepository.favouriteIds.add(Channel2.channelsByKey.get(key).name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isRefreshRequired.equalsIgnoreCase("yes")) {
                Log.d("M3uMoviesActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logArgs("onActivityResult req=", requestCode, ", res=", resultCode, "M3uMoviesActivity");
        // Only request code 7274 refreshes favourites here. In favourites mode the whole list is
        // rebuilt, so items removed elsewhere disappear; otherwise only favouriteIds and the grid
        // are refreshed.
        if (requestCode == 7274) {
            try {
                if (isFavouriteMode) {
                    if (favouritesStore != null) {
                        visibleItems.clear();
                        allItems.clear();
                        ChannelRepository.favouriteIds.clear();
                        for (String k : favouritesStore.getEntries()) {
                            try {
                                if (k.startsWith(AppConfig.activePortalUrl)) {
                                    String key = k.substring(AppConfig.activePortalUrl.length());
                                    if (Channel2.channelsByKey.get(key) != null) {
                                        visibleItems.add(Channel2.channelsByKey.get(key));
                                        allItems.add(Channel2.channelsByKey.get(key));
                                        ChannelRepository.favouriteIds.add(Channel2.channelsByKey.get(key).name);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        channelAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        categoryList.clearFocus();

                        try {
                            currentPosition = 1;
                            totalCount = visibleItems.size();
                            if (countText != null) {
                                countText.setText((currentPosition + " / " + totalCount));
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // System UI is hidden again for every result, whatever the request code.
        HomeActivity.hideSystemUi(M3uMoviesActivity.this);
    }

    /**
     * Fills the already-cleared lists with one category's channels and applies the stored sort in
     * onPostExecute, on the main thread, followed by the adapter refresh and count update. Callers must
     * clear visibleItems and allItems before execute(), because this only appends.
     */
    public class CategoryLoadTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            // Shows the loading indicator; onPostExecute hides it on both its success and
            // exception paths.
            showLoading();
        }

        @Override
        public String doInBackground(String... voids) {
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                hideLoading();
                // Appends the group's channels to both lists, which the caller has already
                // cleared.
                visibleItems.addAll(category.channels);
                allItems.addAll(category.channels);

                // Sorts by the stored preference after the append; only visibleItems is reordered.
                sortItems(false);
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);

                try {
                    // Forces the counter to 1 / size, since the grid selection was just reset to
                    // 0.
                    totalCount = visibleItems.size();
                    if (countText != null)
                        countText.setText((1 + " / " + totalCount));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // If appending or sorting throws, the indicator is still hidden.
                hideLoading();
                e.printStackTrace();
            }
        }

        /**
         * Group whose channels onPostExecute copies; set once by the constructor.
         */
        public CategoryItem category;

        public CategoryLoadTask(CategoryItem category) {
            this.category = category;
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.wrap before the activity attaches to it.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }


    /**
     * Asks for the parental PIN before showing an adult group. On a match with
     * AppConfig.parentPin, the group's channels are appended to the already cleared lists and the
     * counter is set. A wrong or empty entry shows a toast and keeps the dialog open.
     */
    public void showPinDialog(CategoryItem category) {
        try {
            Dialog dialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText passwordEditText = dialogView.findViewById(R.id.lock_et);
            Button okButton = dialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = dialogView.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set onClick for OK button
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both LogUtil checks on the field must pass before the PIN comparison;
                    // otherwise the empty-field toast is shown.
                    if (!LogUtil.textEquals(passwordEditText, "") && !LogUtil.isEmpty(passwordEditText)) {
                        if (LogUtil.textMatches(passwordEditText, AppConfig.parentPin)) {
                            // Unlike CategoryLoadTask, this path calls no sortItems, so the group
                            // appears in its stored order.
                            visibleItems.addAll(category.channels);
                            allItems.addAll(category.channels);

                            channelAdapter.notifyDataSetChanged();
                            channelGrid.setSelection(0);
                            // The counter counts the unlocked list.
                            currentPosition = 1;
                            totalCount = visibleItems.size();
                            countText.setText(currentPosition + " / " + totalCount);

                            if (dialog.isShowing()) dialog.dismiss();
                        } else {
                            Toast.makeText(M3uMoviesActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(M3uMoviesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Set onClick for Cancel button
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling leaves the grid empty, since the caller cleared the lists before
                    // opening the dialog.
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });

            // Show the dialog
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by the sort button's listener; it only forwards to showSortDialog.
     */
    public static void openSortDialog(M3uMoviesActivity activity) {
        activity.showSortDialog();
    }

    /**
     * Shows the sort options with the saved choice checked. Each checkbox click leaves its own box
     * as the only checked one and commits its value to the stb_sort_Pref preferences. Ascending
     * and descending also re-sort the grid at once.
     */
    public final void showSortDialog() {
        try {
            Dialog sortDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (HomeActivity.isAndroidTv(uiModeManager1, displayMetrics.densityDpi)) {
                sortDialog.setContentView(R.layout.sort_option_m3u_dialog_tv);
            } else {
                sortDialog.setContentView(R.layout.sort_option_m3u_dialog);
            }
            //apply animation to dialog
            sortDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CheckBox defaultCheckbox, ascendingCheckbox, descendingCheckbox;
            defaultCheckbox = sortDialog.findViewById(R.id.p1_checkbox);
            ascendingCheckbox = sortDialog.findViewById(R.id.p4_checkbox);
            descendingCheckbox = sortDialog.findViewById(R.id.p5_checkbox);

            SharedPreferences sharedPreferences = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);

            String sort_type = sharedPreferences.getString("stb_sort_Pref_name", "stb_sort_default");

            Log.d("M3uMoviesActivity", "=>: " + sort_type);

            // The "latest" and "rating" values check no box, since this dialog offers only
            // default, ascending and descending.
            if (sort_type.equals("stb_sort_default")) {
                defaultCheckbox.setChecked(true);
            } else if (sort_type.equals("stb_sort_latest")) {
            } else if (sort_type.equals("stb_sort_rating")) {
            } else if (sort_type.equals("stb_sort_ascending")) {
                ascendingCheckbox.setChecked(true);
            } else if (sort_type.equals("stb_sort_descending")) {
                descendingCheckbox.setChecked(true);
            }

            defaultCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing default only saves the preference. The current order stays until a
                    // category is loaded again, when sortItems leaves the loaded order untouched.
                    defaultCheckbox.setChecked(true);
                    ascendingCheckbox.setChecked(false);
                    descendingCheckbox.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    editor.commit();
                }
            });

            ascendingCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ascendingCheckbox.setChecked(true);
                    defaultCheckbox.setChecked(false);
                    descendingCheckbox.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    // commit() writes synchronously, so sortItems reads the new value when
                    // applySort runs next.
                    editor.commit();
                    applySort(M3uMoviesActivity.this, true);
                }
            });

            descendingCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    descendingCheckbox.setChecked(true);
                    defaultCheckbox.setChecked(false);
                    ascendingCheckbox.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    editor.commit();
                    applySort(M3uMoviesActivity.this, true);
                }
            });

            // Cancelable, unlike the favourite dialogs; closing it keeps whatever was last saved.
            sortDialog.setCancelable(true);
            sortDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static wrapper around sortItems.
     */
    public static void applySort(M3uMoviesActivity activity, boolean refreshAdapter) {
        activity.sortItems(refreshAdapter);
    }

    /**
     * Reorders visibleItems in place by the saved preference. Ascending and descending compare
     * names ignoring case, so ["b", "A", "c"] becomes ["A", "b", "c"] or ["c", "b", "A"]; other
     * values leave the loaded order. With refreshAdapter true, the grid is refreshed and reset to
     * the first item.
     */
    public final void sortItems(boolean refreshAdapter) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String sortType = sharedPreferences.getString("stb_sort_Pref_name", "stb_sort_default");

            if (sortType.equals("stb_sort_default")) {
                //default
            } else if (sortType.equals("stb_sort_latest")) {
                //latest
            } else if (sortType.equals("stb_sort_rating")) {
                //rating
            } else if (sortType.equals("stb_sort_ascending")) {
                Collections.sort(visibleItems, new Comparator<Channel2>() {
                    @Override
                    public int compare(Channel2 lhs, Channel2 rhs) {
                        try {
                            // A pair where either name is null compares as equal, so a null name
                            // does not throw during the sort.
                            if (lhs.name != null && rhs.name != null) {
                                return (lhs.name.compareToIgnoreCase(rhs.name));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
            } else if (sortType.equals("stb_sort_descending")) {
                Collections.sort(visibleItems, new Comparator<Channel2>() {
                    @Override
                    public int compare(Channel2 lhs, Channel2 rhs) {
                        try {
                            if (lhs.name != null && rhs.name != null) {
                                return (rhs.name.compareToIgnoreCase(lhs.name));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
            }

            if (refreshAdapter) {
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static wrapper used by the search dialog; forwards to filterChannels.
     */
    public static void searchChannels(M3uMoviesActivity vodGroupListActivity, String searchText) {
        vodGroupListActivity.filterChannels(searchText);
    }

    /**
     * Replaces visibleItems with the allItems entries whose names contain the search text,
     * ignoring case: searching "man" keeps "Batman" and "MANIAC". Matches follow allItems order,
     * not the sorted order. An empty string leaves the list as it is.
     */
    public final void filterChannels(String searchText) {
        if (searchText.length() == 0) {
            return;
        }
        visibleItems.clear();
        for (Channel2 chInfo : allItems) {
            if (chInfo.name.toLowerCase().contains(searchText.toLowerCase())) {
                visibleItems.add(chInfo);
            }
        }
        // The grid selection is not reset here; only the counter restarts, at 1 / number of
        // matches.
        channelAdapter.notifyDataSetChanged();

        try {
            currentPosition = 1;
            totalCount = visibleItems.size();
            if (countText != null)
                countText.setText((currentPosition + " / " + totalCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the search box in the TV or standard layout. OK with text closes the dialog and
     * filters the grid; OK with no text shows a toast and keeps the dialog open.
     */
    public void showSearchDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View dialogView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.vod_search_dialog_tv, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);
            }

            EditText passwordEditText = dialogView.findViewById(R.id.search_et);
            Button okButton = dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = dialogView.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set onClick for OK button
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordEditText != null && LogUtil.isEmpty(passwordEditText)) {
                        Toast.makeText(M3uMoviesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) dialog.dismiss();
                        searchChannels(M3uMoviesActivity.this, passwordEditText.getText().toString());
                    }
                }
            });

            // Set onClick for Cancel button
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });

            // Show the dialog
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops clockRunnable from scheduling further ticks.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed once after leaving the grid. Otherwise the activity finishes, and the
        // event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBackToCategory) {
                isBackToCategory = false;
                return true;
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu opens the same search dialog as the search button, even while that button is
            // invisible.
            showSearchDialog();
        } else {
            int versionCode = AppConfig.keycodeFavourite;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks the indicator up on each call; if the current layout has no such view, the resulting
     * exception is caught and logged.
     */
    public void showLoading() {
        try {
            View loadingIndicator = findViewById(R.id.small_connecting_indicator_player);
            loadingIndicator.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart to showLoading, with the same lookup and error handling.
     */
    public void hideLoading() {
        try {
            View loadingIndicator = findViewById(R.id.small_connecting_indicator_player);
            loadingIndicator.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
