/*
 * Shows M3U series in two panes: a category list and a grid of items, with the selected item's
 * title, poster and a "position / total" counter. Choosing a category clears and refills the
 * static displayList and its copy allItems. Positions 0 and 1 are filled from the favourite and
 * history stores, and position 2 onward from ChannelRepository.m3uSeriesGroups at that position
 * minus two; the adapter is then told to redraw. Search narrows displayList from allItems, and
 * sorting reorders displayList by a saved preference. A click records history and starts the
 * player chosen in preferences, while long presses and the favourite key edit the stores and
 * rebuild the affected list.
 */
package com.dalvaria.meplayerib4k.M3uVod;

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
import android.view.Display;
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
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import app.util.LocaleHelper;
import app.core.ChannelRepository;
import app.core.AppConfig;
import app.core.StringListAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.adapter.ItemAdapter;
import app.core.model.Channel2;
import app.core.model.VodCategory;

import com.dalvaria.meplayerib4k.ExoNewMoviesPlayerActivity;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.IjkVideoPlayerActivity;
import com.dalvaria.meplayerib4k.VlcM3uMoviesActivity;
import com.staff.faciltv.R;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Lists M3U series as a category list beside a grid. Favourites and history come first, followed
 * by ChannelRepository.m3uSeriesGroups. A click plays an item in the configured player, and a long
 * press or a dedicated key toggles favourites or deletes from history.
 */
public class M3uTvSeriesActivity extends AppCompatActivity {
    /**
     * Root layout whose background is set by the Glide load in onCreate, or to a solid colour
     * while that load runs, when it fails, or when starting it throws.
     */
    public RelativeLayout topLayout;

    /**
     * Filled from the default display in onCreate. Its densityDpi goes with the UiModeManager to
     * HomeActivity.isAndroidTv, which picks the TV or regular layouts here and in the dialogs.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Read from the R.bool.isTablet resource. When true, onCreate also hides the action bar and
     * the system UI.
     */
    public boolean isTablet;

    public TextView movieNameText;
    public ImageView posterImage;
    /**
     * True while the grid shows history (category position 1). It makes a long press offer
     * deletion from history instead of the favourite dialog.
     */
    public boolean showingHistory = false;
    /**
     * Full contents of the current category, kept next to displayList so filterChannels can search
     * the whole category even after an earlier search narrowed displayList. Every rebuild clears
     * and refills both together; sorting touches only displayList.
     */
    public Vector<Channel2> allItems = new Vector<>();
    public TextView dateTimeText;
    public LinearLayout groupInfoLayout;
    public TextView categoryText;
    /**
     * Starts false so the first onItemSelected from the category list only updates the label and
     * sets this flag. Only later selections schedule loadRunnable, so the first one does not
     * reload over the group that onCreate already loaded.
     */
    public boolean categoriesReady;
    /**
     * Set when Back goes down on the grid. onKeyDown then clears it and consumes that Back instead
     * of finishing, so the first Back from the grid only scrolls back to the category pane.
     */
    public boolean backPending;
    public HistoryStore historyStore;
    /**
     * Set by a long press on the grid and cleared by the dialog buttons or by a new category
     * selection. While it is set, grid clicks are ignored, so the click that can follow a long
     * press does not start playback behind the dialog.
     */
    public boolean itemPressed = false;
    /**
     * Static and created only while still null, so one store is shared by every instance of this
     * activity. onCreate assigns it before its first refreshFavourites call reads it.
     */
    public static FavouritesStore favouriteStore = null;
    /**
     * True while the grid shows favourites (category position 0). Favourite actions then always
     * remove the item and rebuild the grid from the store, instead of toggling.
     */
    public boolean favouritesMode = false;
    /**
     * Name of the item last picked for a favourite action. The dialog buttons and the favourite
     * key read it when they build the store id, which is AppConfig.activePortalUrl followed by
     * this name.
     */
    public String selectedName = "";
    /**
     * One-based index of the selected grid item, shown on the left of the counter. Rebuilds reset
     * it to 1, and grid selection sets it to position + 1.
     */
    public int currentPosition = 0;
    public GridView channelGrid;
    public ListView categoryList;
    public ItemAdapter channelAdapter;
    /**
     * Static list backing channelAdapter. It is only cleared and refilled in place, never
     * reassigned, so the adapter keeps the same reference and just needs notifyDataSetChanged
     * after each change. Because it is static, its items outlive the activity until the next
     * onCreate clears them.
     */
    public static Vector<Channel2> displayList = new Vector<>();
    public HorizontalScrollView horizontalScroll;
    /**
     * Visible while a delayed category load is pending. onItemSelected checks its visibility to
     * tell whether loadRunnable is already queued, and loadRunnable hides it when it loads.
     */
    public ImageView sampleImage;
    public Button sortButton;
    public ImageView searchButton;
    public TextView channelsCountText;
    /**
     * Size of displayList after the last rebuild or filter. The grid selection listener shows it
     * on the right of the counter.
     */
    public int totalCount;

    /**
     * Uptime in milliseconds of the latest category selection. loadRunnable waits until more than
     * 500 ms have passed since this value.
     */
    public long lastSelectTime;
    /**
     * Set true by loadRunnable when it loads. While it is true, a run that finds the wait not yet
     * over does not repost itself. onItemSelected resets it to false before queueing a new run.
     */
    public boolean loading;
    /**
     * Position of the current category in the category list: 0 is favourites, 1 is history, and n
     * from 2 upward maps to m3uSeriesGroups index n - 2. It is also passed to the player as
     * catIndex.
     */
    public int categoryIndex;
    public UiModeManager uiModeManager;
    // ============================ Lifecycle ============================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 7274, favourite names are recomputed. In favourites mode the grid
        // itself is rebuilt from the store and the counter reset to 1; in any other mode only
        // ChannelRepository.favouriteChIds is refreshed and the grid redrawn, leaving its items as
        // they are.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uTvSeriesActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 7274) {

            try {
                if (favouritesMode) {
                    displayList.clear();
                    allItems.clear();
                    ChannelRepository.favouriteChIds.clear();

                    // Favourite ids are AppConfig.activePortalUrl followed by the channel name.
                    // Ids without the prefix, or whose name is not in Channel2.byId, are
                    // left out of the grid but stay in the store.
                    for (String favouriteId : favouriteStore.getAll()) {
                        try {
                            // Sirf un favourites ko include karo jinka prefix match hai
                            // aur jo channelsById mein milte hain
                            if (!favouriteId.startsWith(AppConfig.activePortalUrl)) {
                                continue;
                            }

                            Channel2 ch = Channel2.byId.get(
                                    favouriteId.substring(AppConfig.activePortalUrl.length())
                            );
                            // Ids whose name has no entry in Channel2.byId are skipped here, so
                            // the grid can hold fewer items than the store.
                            if (ch != null) {
                                displayList.add(ch);
                                allItems.add(ch);
                                ChannelRepository.favouriteChIds.add(ch.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d("M3uTvSeriesActivity", "onClick: " + displayList.size());
                    channelAdapter.notifyDataSetChanged();
                    channelGrid.invalidate();
                    categoryList.clearFocus();

                    try {
                        // The counter is reset to 1 even when the list is empty, so no favourites
                        // reads "1 / 0".
                        currentPosition = 1;
                        totalCount = displayList.size();
                        if (channelsCountText != null) {
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    refreshFavourites("yes");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for every request and result code, so fullscreen is restored whenever another
        // activity returns here.
        HomeActivity.hideSystemUi(this);
    }


    /**
     * Builds the screen in this order: layout, background, views, stores and favourite names,
     * clock, key and focus wiring, then the items of group 0 in the grid. The adapter is created
     * only after refreshFavourites("no") has run and before any later refresh that redraws it;
     * listeners registered at the end all act on the same static displayList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("M3uTvSeriesActivity",new StringBuilder("onCreate: ").append(isTablet).append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels).toString());
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Both layouts are read with the same view ids below, so each must define every id looked
        // up in this method.
        if (HomeActivity.isAndroidTv(uiModeManager,displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_series_tv);
        } else {
            setContentView(R.layout.activity_m3u_tv_series);
        }
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the drawable asynchronously into this target. The colour shows while
            // loading and on failure, the decoded drawable replaces it when ready, and
            // onLoadCleared leaves the current background unchanged.
            Glide.with(this).load(Integer.valueOf(R.drawable.back1133)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable backgroundDrawable = (Drawable) resource;
                    topLayout.setBackground(backgroundDrawable);
                }
                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
                }
                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
                }
                @Override
                public void onLoadCleared(Drawable drawable) {
                }
            });
        } catch (Exception e) {
            // Used when starting the load throws, so the pane still gets the plain background
            // colour.
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        TextView genreText = findViewById(R.id.genre);
        TextView ageText = findViewById(R.id.age);
        TextView yearText = findViewById(R.id.year);
        TextView lengthText = findViewById(R.id.length);
        RatingBar ratingBar = findViewById(R.id.rating_bar);
        TextView descriptionText = findViewById(R.id.description);
        TextView actorsText = findViewById(R.id.actors);
        TextView directorText = findViewById(R.id.director);
        movieNameText = findViewById(R.id.movie_name_is);
        posterImage = findViewById(R.id.poster);

        // displayList is static and may still hold a previous instance's items, so both lists
        // start empty before group 0 is loaded.
        displayList.clear();
        allItems.clear();

        groupInfoLayout = findViewById(R.id.group_info_layout);
        categoryText = findViewById(R.id.channels_category);

        categoriesReady = false;
        historyStore = new HistoryStore(this);
        // Kept across instances: a store built by an earlier instance is reused instead of being
        // created again.
        if (favouriteStore == null) {
            favouriteStore = new FavouritesStore(this);
        }
        // Passing "no" skips the adapter refresh, because channelAdapter is created only further
        // down. This call fills ChannelRepository.favouriteChIds before the adapter draws its
        // first items.
        refreshFavourites("no");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {
            dateTimeText = findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            // The clock text is the time as "HH:mm", a bar, then weekday, day, month name and
            // year; clockRunnable repeats the same format.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String date = simpleDateFormat.format(calendar.getTime());
            String dd = simpleDateFormat2.format(calendar.getTime());
            dateTimeText.setText(date + " | " + dd);
            // First refresh comes after 20 s. clockRunnable then reposts itself every 20 s until
            // onDestroy sets destroyed.
            new Handler().postDelayed(clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        horizontalScroll = findViewById(R.id.hor_scroll_view);
        sampleImage = findViewById(R.id.sample_img);
        searchButton = findViewById(R.id.search_btn);
        sortButton = findViewById(R.id.sort_btn);
        // Search and sort start hidden. They appear 700 ms after DPAD right moves focus to the
        // grid, and are hidden again whenever the category list gains focus or selects an item.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortDialog(M3uTvSeriesActivity.this);
            }
        });
        categoryList = findViewById(R.id.cat_list);
        channelGrid = findViewById(R.id.vod_chan_list);
        channelsCountText = findViewById(R.id.channels_count);
        // Back on the grid scrolls the pane left to the categories, hides the group info and sets
        // backPending. Returning false lets the key go on to onKeyDown, which sees backPending and
        // consumes the key instead of finishing.
        channelGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                        backPending = true;
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                        if (groupInfoLayout != null) groupInfoLayout.setVisibility(View.GONE);

                    }
                }
                return false;
            }
        });
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // DPAD right from the categories selects the first item, focuses the grid, scrolls
                // right and shows the group info. Returning false keeps the list's default
                // handling of the key.
                if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            Log.d("M3uTvSeriesActivity", "onKey: calls");
                            channelGrid.setSelection(0);
                            channelGrid.requestFocus();
                            horizontalScroll.setSmoothScrollingEnabled(true);
                            horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                            if (groupInfoLayout != null) groupInfoLayout.setVisibility(View.VISIBLE);
                            final Handler handler = new Handler();
                            // The buttons appear only after this 700 ms delay, following the
                            // scroll; the null checks cover a run before the views are bound.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (searchButton != null && sortButton != null) {
                                        searchButton.setVisibility(View.VISIBLE);
                                        sortButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 700);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });
        // Gaining focus on the category list hides the group info and the grid-side buttons;
        // losing focus changes nothing.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (groupInfoLayout != null) groupInfoLayout.setVisibility(View.GONE);
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Explicit focus links let DPAD left and right move between the two panes.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(R.id.cat_list);
        if (HomeActivity.isAndroidTv(uiModeManager,displayMetrics.densityDpi)) {
            categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.getSeriesGroupNames()));
        } else {
            categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.getSeriesGroupNames()));
        }
        // Position 2 is the first repository group, matching the group 0 items loaded into the
        // grid below.
        categoryList.requestFocus();
        categoryList.setSelection(2);

        if (HomeActivity.isAndroidTv(uiModeManager,displayMetrics.densityDpi)) {
            // Both branches wrap the same static displayList; only the item layout differs.
            channelAdapter = new ItemAdapter(this, R.layout.category_text_item_androidtv, displayList);
        } else {
            channelAdapter = new ItemAdapter(this, R.layout.category_text_item95, displayList);
        }

        try {
            // Loads the first repository group. sortChannels(false) applies the saved order
            // without touching the adapter, which is attached right after with the sorted list.
            VodCategory vodCategory = ChannelRepository.m3uSeriesGroups.get(0);
            displayList.addAll(vodCategory.channels);
            allItems.addAll(vodCategory.channels);
            sortChannels(false);
            channelAdapter.notifyDataSetChanged();
            channelGrid.setAdapter(channelAdapter);
            channelGrid.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Starts the counter at "1 / n" for the n items of group 0.
            totalCount = displayList.size();
            if (channelsCountText != null)
                channelsCountText.setText("1" + " / " + totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Any new category selection clears a long-press state left from the grid.
                    itemPressed = false;
                    TextView label = (TextView) view.findViewById(R.id.label);
                    if (label != null && categoryText != null)
                        categoryText.setText("Group  |  " + label.getText().toString());
                    if (categoriesReady) {
                        categoryIndex = position;

                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            lastSelectTime = SystemClock.uptimeMillis();
                        } else {
                            loading = false;
                            final Handler handler = new Handler();
                            handler.postDelayed(loadRunnable, 100);
                            lastSelectTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set after the check, so only the very first selection skips scheduling a
                    // load.
                    categoriesReady = true;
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
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (itemPressed) {
                        return;
                    }
                    // An out-of-range position makes get throw; the outer catch logs it and
                    // nothing plays.
                    Channel2 channel = displayList.get(position);
                    if (channel != null) {
                        playChannel(channel, position);
                    } else {
                        Toast.makeText(M3uTvSeriesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, final int position, long id) {
                itemPressed = true;
                if (showingHistory) {
                    final Channel2 channel = displayList.get(position);
                    if (channel == null) return false;
                    final Dialog dialog = new Dialog(M3uTvSeriesActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialoglayout = inflater.inflate(R.layout.app_history_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialoglayout);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView historyText = (TextView) dialoglayout.findViewById(R.id.history_text);
                    Button dialogYesButton = (Button) dialoglayout.findViewById(R.id.dialog_yes);
                    Button dialogNoButton = (Button) dialoglayout.findViewById(R.id.dialog_no);
                    // Non-cancelable, so the dialog closes only through its buttons, which also
                    // clear itemPressed.
                    dialog.setCancelable(false);
                    historyText.setText("Do you want to delete " + channel.name + " from history?");
                    dialogYesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The history id is AppConfig.activePortalUrl plus the name. After
                                // removal the grid is rebuilt from the remaining ids and the
                                // counter reset to "1 / n".
                                historyStore.remove(AppConfig.activePortalUrl + channel.name);
                                displayList.clear();
                                allItems.clear();
                                Vector<String> ids = historyStore.getAll();
                                // Walking from the last id to the first shows history in reverse
                                // store order.
                                for (int i = ids.size() - 1; i >= 0; i--) {
                                    String historyId = ids.get(i);
                                    try {
                                        // Ids of other portals are skipped. The rest is looked up
                                        // by the name after the prefix: a prefix of 20 characters
                                        // gives substring(20).
                                        if (!historyId.startsWith(AppConfig.activePortalUrl)) continue;
                                        Channel2 ch = Channel2.byId.get(historyId.substring(AppConfig.activePortalUrl.length()));
                                        if (ch != null) {
                                            displayList.add(ch);
                                            allItems.add(ch);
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
                                    totalCount = displayList.size();
                                    if (channelsCountText != null)
                                        channelsCountText.setText(currentPosition + " / " + totalCount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                itemPressed = false;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialogNoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                itemPressed = false;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    final Channel2 channel = displayList.get(position);
                    if (channel == null) return false;
                    final Dialog dialog = new Dialog(M3uTvSeriesActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialoglayout = inflater.inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialoglayout);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView faveText = (TextView) dialoglayout.findViewById(R.id.fav_text);
                    Button dialogOkButton = (Button) dialoglayout.findViewById(R.id.dialog_okay);
                    Button dialogCancelButton = (Button) dialoglayout.findViewById(R.id.dialog_cancel);
                    // selectedName is the field the buttons read when clicked, and fPageBehaviour
                    // captures favouritesMode as it was when the dialog opened.
                    selectedName = channel.name;
                    final boolean fPageBehaviour = favouritesMode;
                    dialog.setCancelable(false);
                    // On the favourites page OK always removes the item, then rebuilds the grid
                    // and its names from the store and resets the counter.
                    if (fPageBehaviour) {
                        faveText.setText(new StringBuilder("Do you want to remove ").append(channel.name).append(" from Favorite?").toString());
                        dialogOkButton.setText("Remove");
                        dialogOkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    favouriteStore.remove(AppConfig.activePortalUrl + selectedName);
                                    displayList.clear();
                                    allItems.clear();
                                    ChannelRepository.favouriteChIds.clear();
                                    for (String favouriteId : favouriteStore.getAll()) {
                                        try {
                                            if (!favouriteId.startsWith(AppConfig.activePortalUrl)) continue;
                                            Channel2 ch = Channel2.byId.get(favouriteId.substring(AppConfig.activePortalUrl.length()));
                                            if (ch != null) {
                                                displayList.add(ch);
                                                allItems.add(ch);
                                                ChannelRepository.favouriteChIds.add(ch.name);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("M3uTvSeriesActivity", "onClick: " + displayList.size());
                                    channelAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    try {
                                        currentPosition = 1;
                                        totalCount = displayList.size();
                                        if (channelsCountText != null)
                                            channelsCountText.setText(currentPosition + " / " + totalCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                itemPressed = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    itemPressed = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Elsewhere the text and button label depend on whether the id is already
                        // stored when the dialog opens.
                        Vector<String> favouriteIds = favouriteStore.getAll();
                        if (favouriteIds.contains(AppConfig.activePortalUrl + selectedName)) {
                            faveText.setText(new StringBuilder("Do you want to remove ").append(channel.name).append(" from Favourite?").toString());
                            dialogOkButton.setText("Remove");
                        } else {
                            faveText.setText(new StringBuilder("Do you want to add ").append(channel.name).append(" to Favourite?").toString());
                            dialogOkButton.setText("Add");
                        }
                        dialogOkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The store is read again at click time, so OK toggles the current
                                // state even if it changed after the dialog opened.
                                Vector<String> favouriteIds = favouriteStore.getAll();
                                if (favouriteIds.contains(AppConfig.activePortalUrl + selectedName)) {
                                    favouriteStore.remove(AppConfig.activePortalUrl + selectedName);
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favouriteStore.add(AppConfig.activePortalUrl + selectedName);
                                    Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }
                                // Only the favourite names are recomputed and the grid redrawn;
                                // the items shown stay the same.
                                refreshFavourites("yes");
                                itemPressed = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    itemPressed = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                    dialog.show();

                }
                return false;
            }
        });
        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
                try {
                    Channel2 channel = displayList.get(position);
                    if (channel != null) {
                        movieNameText.setText(channel.name);
                        try {
                            // The logo URL is used unless it is null, empty or "n/a" in any case.
                            // The placeholder shows while it loads; otherwise the placeholder
                            // drawable alone is loaded.
                            if (channel.logo != null && !channel.logo.isEmpty() && !channel.logo.equalsIgnoreCase("n/a")) {
                                ((RequestBuilder) Glide.with(M3uTvSeriesActivity.this)
                                        .load(channel.logo)
                                        .placeholder(R.drawable.placeholderblue1)).into(posterImage);
                            } else {
                                Glide.with(M3uTvSeriesActivity.this)
                                        .load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterImage);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Position is zero-based, so selecting position 4 of 20 shows "5 / 20".
                        currentPosition = (position + 1);
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> a) {
            }
        });
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    categoryIndex = position;
                    displayList.clear();
                    allItems.clear();
                    if (position == 0) {
                        ChannelRepository.favouriteChIds.clear();
                        showingHistory = false;
                        // Favourites mode turns history mode off, so long presses here use the
                        // favourite dialog in its remove form.
                        favouritesMode = true;
                        for (String favouriteId : favouriteStore.getAll()) {
                            try {
                                if (!favouriteId.startsWith(AppConfig.activePortalUrl)) continue;
                                Channel2 ch = Channel2.byId.get(favouriteId.substring(AppConfig.activePortalUrl.length()));
                                if (ch != null) {
                                    displayList.add(ch);
                                    allItems.add(ch);
                                    ChannelRepository.favouriteChIds.add(ch.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else if (position == 1) {
                        showingHistory = true;
                        favouritesMode = false;
                        Vector<String> ids = historyStore.getAll();
                        // History is read newest-last from the store and added from the end,
                        // giving the same reverse order as in the delete dialog.
                        for (int i = ids.size() - 1; i >= 0; i--) {
                            String historyId = ids.get(i);
                            try {
                                if (!historyId.startsWith(AppConfig.activePortalUrl)) continue;
                                Channel2 ch = Channel2.byId.get(historyId.substring(AppConfig.activePortalUrl.length()));
                                if (ch != null) {
                                    displayList.add(ch);
                                    allItems.add(ch);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else {
                        // execute calls onPreExecute synchronously on this thread, so displayList
                        // is already refilled when its size is read below.
                        CategoryLoadTask vodLoadTask = new CategoryLoadTask();
                        vodLoadTask.execute();
                    }
                    try {
                        totalCount = displayList.size();
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    // Loads the selected category once the selection has stayed unchanged for 500 ms.
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs every 100 ms while a selection is pending. Once more than 500 ms have
                // passed since lastSelectTime it loads categoryIndex, which always holds the
                // latest selected position.
                long op = SystemClock.uptimeMillis();
                if (op - lastSelectTime > 500) {
                    loading = true;
                    // Hiding sampleImage marks that no run is queued, so the next selection will
                    // post a fresh one.
                    sampleImage.setVisibility(View.GONE);
                    try {
                        displayList.clear();
                        allItems.clear();
                        if (categoryIndex == 0) {
                            ChannelRepository.favouriteChIds.clear();
                            showingHistory = false;
                            favouritesMode = true;
                            for (String id : favouriteStore.getAll()) {
                                try {
                                    if (!id.startsWith(AppConfig.activePortalUrl)) continue;
                                    Channel2 ch = Channel2.byId.get(id.substring(AppConfig.activePortalUrl.length()));
                                    if (ch != null) {
                                        displayList.add(ch);
                                        allItems.add(ch);
                                        ChannelRepository.favouriteChIds.add(ch.name);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);

                        } else if (categoryIndex == 1) {
                            showingHistory = true;
                            favouritesMode = false;
                            Vector<String> ids = historyStore.getAll();
                            for (int i = ids.size() - 1; i >= 0; i--) {
                                String id = ids.get(i);
                                try {
                                    if (!id.startsWith(AppConfig.activePortalUrl)) continue;
                                    Channel2 ch = Channel2.byId.get(id.substring(AppConfig.activePortalUrl.length()));
                                    if (ch != null) {
                                        displayList.add(ch);
                                        allItems.add(ch);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        } else {
                            // Group positions from 2 onward load through CategoryLoadTask, as in
                            // the click listener.
                            CategoryLoadTask vodLoadTask = new CategoryLoadTask();
                            vodLoadTask.execute();
                        }
                        try {
                            totalCount = displayList.size();
                            if (channelsCountText != null)
                                channelsCountText.setText(currentPosition + " / " + totalCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reposts only while no load has started, which ends the chain once loading is
                    // true.
                    if (!loading) {
                        final Handler handler = new Handler();
                        handler.postDelayed(loadRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Redraws the clock, then reposts itself after 20 s through a new Handler while destroyed is
     * false. The repost is inside the try, so an exception before it ends the chain.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String date = simpleDateFormat.format(calendar.getTime());
                String dd = simpleDateFormat2.format(calendar.getTime());
                if (dateTimeText != null)
                    dateTimeText.setText(date + " | " + dd);

                if (!destroyed) {
                    final Handler handler = new Handler();
                    handler.postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Nemo", "Exception in setTime");
            }
        }
    };

    /**
     * Back consumes the key pending from the grid, or finishes otherwise. Menu and
     * AppConfig.keycodeEquals open search. AppConfig.keycodeFavourite acts on the selected grid
     * item like the long-press dialog, without asking. Every branch except the consumed Back
     * returns super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPending) {
                backPending = false;
                return true;
            } else {
                finish();
            }
        }else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode==AppConfig.keycodeEquals){
            showSearchDialog();
        } else if (keyCode == AppConfig.keycodeFavourite){
            try{
                if (displayList == null || channelGrid == null) return super.onKeyDown(keyCode, event);
                // With no selection, getSelectedItemPosition returns AdapterView.INVALID_POSITION
                // (-1), so get throws and the catch skips the action.
                Channel2 action = displayList.get(channelGrid.getSelectedItemPosition());
                if (action != null) {
                    selectedName = action.name;
                    // In favourites mode the key removes the item and rebuilds the grid; elsewhere
                    // it toggles membership and then only redraws.
                    if (favouritesMode) {
                        favouriteStore.remove(AppConfig.activePortalUrl + selectedName);
                        displayList.clear();
                        allItems.clear();
                        ChannelRepository.favouriteChIds.clear();
                        for (String favouriteId : favouriteStore.getAll()) {
                            try {
                                if (!favouriteId.startsWith(AppConfig.activePortalUrl)) continue;
                                Channel2 ch = Channel2.byId.get(favouriteId.substring(AppConfig.activePortalUrl.length()));
                                if (ch != null) {
                                    displayList.add(ch);
                                    allItems.add(ch);
                                    ChannelRepository.favouriteChIds.add(ch.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d("M3uTvSeriesActivity", "onClick: "+displayList.size());
                        channelAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        categoryList.clearFocus();
                        Toast.makeText(getBaseContext(),"Removed From Favorites.",Toast.LENGTH_LONG).show();
                        try{
                            currentPosition = 1;
                            totalCount = displayList.size();
                            if (channelsCountText != null) channelsCountText.setText(currentPosition + " / " + totalCount);
                        }catch (Exception e){e.printStackTrace();}

                    }else{
                        Vector<String> favouriteIds = favouriteStore.getAll();
                        if(favouriteIds.contains(AppConfig.activePortalUrl + selectedName)){
                            favouriteStore.remove(AppConfig.activePortalUrl + selectedName);
                            Toast.makeText(getBaseContext(),"Removed From Favorites.",Toast.LENGTH_LONG).show();
                        }else{
                            favouriteStore.add(AppConfig.activePortalUrl + selectedName);
                            Toast.makeText(getBaseContext(),"Added To Favorites.",Toast.LENGTH_LONG).show();
                        }
                        refreshFavourites("yes");
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * History is recorded first, in its own try, so a failure there still lets playback start. The
     * player comes from "appplayer" in "playerPreferences": "vodijkplayer" picks
     * IjkVideoPlayerActivity, "vodexoplayer" or an unset value picks ExoNewMoviesPlayerActivity,
     * and any other value picks VlcM3uMoviesActivity. All three get the same extras.
     */
    public final void playChannel(Channel2 channel, int position) {
        try {
            try {
                addToHistory(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences settings = getSharedPreferences("playerPreferences",
                    MODE_PRIVATE);
            String appPlayer = settings.getString("appplayer", "vodexoplayer");
            Intent i;
            if (appPlayer.equals("vodijkplayer")) {
                i = new Intent(M3uTvSeriesActivity.this, IjkVideoPlayerActivity.class);
                i.putExtra("url", channel.url);
                i.putExtra("name", channel.name);
                i.putExtra("description", "");
                i.putExtra("orgName", channel.name);
                i.putExtra("logo", channel.logo);
                i.putExtra("vodOrSeries", "vod");
                // position and categoryIndex let the player refer back to the grid item and
                // category it was started from.
                i.putExtra("mIndex", position);
                i.putExtra("catIndex", categoryIndex);
                i.putExtra("sFocus", "natural");
                i.putExtra("streamId", channel.name);
                i.putExtra("mGenre", "");
                i.putExtra("mYear", "");
                i.putExtra("portal", "abnormal_series");
            } else if (appPlayer.equals("vodexoplayer")) {
                i = new Intent(M3uTvSeriesActivity.this, ExoNewMoviesPlayerActivity.class);
                i.putExtra("url", channel.url);
                i.putExtra("name", channel.name);
                i.putExtra("description", "");
                i.putExtra("orgName", channel.name);
                i.putExtra("logo", channel.logo);
                i.putExtra("vodOrSeries", "vod");
                i.putExtra("mIndex", position);
                i.putExtra("catIndex", categoryIndex);
                i.putExtra("sFocus", "natural");
                i.putExtra("streamId", channel.name);
                i.putExtra("mGenre", "");
                i.putExtra("mYear", "");
                i.putExtra("portal", "abnormal_series");
            } else {
                i = new Intent(M3uTvSeriesActivity.this, VlcM3uMoviesActivity.class);
                i.putExtra("url", channel.url);
                i.putExtra("name", channel.name);
                i.putExtra("description", "");
                i.putExtra("orgName", channel.name);
                i.putExtra("logo", channel.logo);
                i.putExtra("vodOrSeries", "vod");
                i.putExtra("mIndex", position);
                i.putExtra("catIndex", categoryIndex);
                i.putExtra("sFocus", "natural");
                i.putExtra("streamId", channel.name);
                i.putExtra("mGenre", "");
                i.putExtra("mYear", "");
                i.putExtra("portal", "abnormal_series");
            }
            // Started for a result with request code 99.
            startActivityForResult(i, 99);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All list work runs on the UI thread: onPreExecute fills the lists, and onPostExecute
     * refreshes the grid after the background step, which returns null.
     */
    public class CategoryLoadTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... params) {
            return null;
        }

        /**
         * Shows the loading indicator, leaves favourites and history modes, and maps categoryIndex
         * to a group: position 5 gives m3uSeriesGroups index 3. get runs before the clears, so a
         * failed lookup leaves the previous lists in place.
         */
        @Override
        public void onPreExecute() {
            showLoading();
            try {
                showingHistory = false;
                favouritesMode = false;
                VodCategory category = ChannelRepository.m3uSeriesGroups.get(categoryIndex - 2);
                displayList.clear();
                allItems.clear();
                displayList.addAll(category.channels);
                allItems.addAll(category.channels);
                // Sorts without refreshing the adapter; onPostExecute redraws and selects the
                // first item.
                sortChannels(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The grid and count are refreshed here, after displayList has been filled on the UI
         * thread in onPreExecute.
         */
        @Override
        public void onPostExecute(String result) {
            try {
                hideLoading();
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
                try {
                    // The text shows 1, but the currentPosition field is not changed here.
                    totalCount = displayList.size();
                    if (channelsCountText != null)
                        channelsCountText.setText("1" + " / " + totalCount);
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
     * Recomputes ChannelRepository.favouriteChIds from stored ids that start with
     * AppConfig.activePortalUrl and whose name exists in Channel2.byId; displayList is not
     * changed. The grid is redrawn only when the argument equals "yes" ignoring case. A null
     * argument throws there, and the outer catch logs it.
     */
    public final void refreshFavourites(String updateAdapter) {
        try {
            // With no store yet, the names are left as they were.
            if (favouriteStore != null) {
                ChannelRepository.favouriteChIds.clear();
                for (String favouriteId : favouriteStore.getAll()) {
                    try {
                        if (!favouriteId.startsWith(AppConfig.activePortalUrl)) continue;
                        Channel2 ch = Channel2.byId.get(favouriteId.substring(AppConfig.activePortalUrl.length()));
                        if (ch != null) {
                            ChannelRepository.favouriteChIds.add(ch.name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (updateAdapter.equalsIgnoreCase("yes")) {
                Log.d("M3uTvSeriesActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteChIds.size());
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds the portal-prefixed name only when it is absent, so playing an item again neither
     * duplicates it nor changes its place in history.
     */
    public final void addToHistory(Channel2 channel) {
        try {
            if (historyStore == null) return;
            Vector<String> ids = historyStore.getAll();
            if (!ids.contains(AppConfig.activePortalUrl + channel.name)) {
                historyStore.add(AppConfig.activePortalUrl + channel.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hands the context returned by LocaleHelper.wrap to the superclass, so the activity is built
     * on the wrapped context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Set in onDestroy and read by clockRunnable to stop reposting.
     */
    public boolean destroyed;

    @Override
    public void onDestroy() {
        // Set before super.onDestroy, so any clock run after this point does not repost.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Hides the connecting indicator; if the layout lacks it, the lookup returns null and the
     * exception is logged.
     */
    public void hideLoading() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the TV or regular search layout. OK with empty text shows a toast and keeps the dialog
     * open; any other text closes it and filters through applySearch. Cancel only closes the
     * dialog.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(M3uTvSeriesActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout;
            if (HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE),displayMetrics.densityDpi)) {
                dialoglayout = inflater.inflate(R.layout.series_search_dialog_tv, null);
            } else {
                dialoglayout = inflater.inflate(R.layout.series_search_dialog, null);
            }
            final EditText editText = (EditText) dialoglayout.findViewById(R.id.search_et);
            Button dialogButton = (Button) dialoglayout.findViewById(R.id.search_ok_button);
            Button dialogcancelButton = (Button) dialoglayout.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialoglayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText!= null && editText.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvSeriesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Filtering runs after the dismiss, on the list of whatever category is
                        // current.
                        applySearch(M3uTvSeriesActivity.this, editText.getText().toString());
                    }
                }
            });
            dialogcancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the connecting indicator; a missing view is handled the same way as in hideLoading.
     */
    public void showLoading() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the allItems entries whose name contains the text, ignoring case, in allItems order,
     * so the saved sort is not reapplied. Example: "man" matches "Night Man" and "MANOR". Empty
     * text leaves displayList as it is, and a search with no match leaves the grid empty with "1 /
     * 0".
     */
    public final void filterChannels(String text) {
        if (text.length() != 0) {
            displayList.clear();
            for (Channel2 channel : allItems) {
                // Each name is lower-cased with the default locale, as is the search text.
                if (channel.name.toLowerCase().contains(text.toLowerCase())) {
                    displayList.add(channel);
                }
            }
            channelAdapter.notifyDataSetChanged();
            try {
                currentPosition = 1;
                totalCount = displayList.size();
                if (channelsCountText != null)
                    channelsCountText.setText(currentPosition + " / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Three checkboxes act as radio buttons over the "stb_series_sort_Pref_name" preference. The
     * saved value decides which box starts checked; the latest and rating values check none. Each
     * click saves its value with commit; the ascending and descending boxes also re-sort at once,
     * while the default box only saves.
     */
    public final void showSortDialog() {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (HomeActivity.isAndroidTv(uiModeManager,displayMetrics.densityDpi)) {
                dialog.setContentView(R.layout.sort_option_m3u_dialog_tv);
            } else {
                dialog.setContentView(R.layout.sort_option_m3u_dialog);
            }
            // Sets the enter and exit animation style on the dialog window before it is shown.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CheckBox p1Checkbox = dialog.findViewById(R.id.p1_checkbox);
            final CheckBox p4Checkbox = dialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5Checkbox = dialog.findViewById(R.id.p5_checkbox);
            SharedPreferences sortCategory = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
            String sortBy = sortCategory.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("M3uTvSeriesActivity", "=>: " + sortBy);
            if (sortBy.equals("stb_series_sort_default")) {
                p1Checkbox.setChecked(true);
            } else if (sortBy.equals("stb_series_sort_latest")) {

            } else if (sortBy.equals("stb_series_sort_rating")) {

            } else if (sortBy.equals("stb_series_sort_ascending")) {
                p4Checkbox.setChecked(true);
            } else if (sortBy.equals("stb_series_sort_descending")) {
                p5Checkbox.setChecked(true);
            }
            p1Checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1Checkbox.setChecked(true);
                    p4Checkbox.setChecked(false);
                    p5Checkbox.setChecked(false);
                    SharedPreferences sortCategory = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editCategory = sortCategory.edit();
                    editCategory.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    editCategory.commit();

                }
            });
            p4Checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p4Checkbox.setChecked(true);
                    p1Checkbox.setChecked(false);
                    p5Checkbox.setChecked(false);
                    SharedPreferences sortCategory = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editCategory = sortCategory.edit();
                    editCategory.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    editCategory.commit();
                    applySort(M3uTvSeriesActivity.this, true);
                }
            });
            p5Checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p5Checkbox.setChecked(true);
                    p1Checkbox.setChecked(false);
                    p4Checkbox.setChecked(false);
                    SharedPreferences sortCategory = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editCategory = sortCategory.edit();
                    editCategory.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    editCategory.commit();
                    applySort(M3uTvSeriesActivity.this, true);
                }
            });
            // Cancelable, so Back or a touch outside closes it; choices are already saved by then.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static helper forwarding to the given instance, used by the sort button listener.
     */
    public static void openSortDialog(M3uTvSeriesActivity M3uTvSeriesActivity) {
        M3uTvSeriesActivity.showSortDialog();
    }

    /**
     * Static helper forwarding the search text to filterChannels on the given instance.
     */
    public static void applySearch(M3uTvSeriesActivity M3uTvSeriesActivity, String searchText) {
        M3uTvSeriesActivity.filterChannels(searchText);
    }

    /**
     * Static helper forwarding to sortChannels; the sort checkboxes pass true to redraw.
     */
    public static void applySort(M3uTvSeriesActivity M3uTvSeriesActivity, boolean fAdapterUpdate) {
        M3uTvSeriesActivity.sortChannels(fAdapterUpdate);
    }

    /**
     * Reads the saved sort preference. Ascending and descending reorder displayList by name,
     * ignoring case; every other value leaves it as loaded. allItems is never sorted. When the
     * argument is true, the grid is redrawn with the first item selected; onCreate and
     * CategoryLoadTask pass false and redraw on their own.
     */
    public final void sortChannels(boolean fAdapterUpdate) {
        try {
            SharedPreferences sortCategory = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
            String sortBy = sortCategory.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            if (sortBy.equals("stb_series_sort_default")) {

            } else if (sortBy.equals("stb_series_sort_latest")) {

            } else if (sortBy.equals("stb_series_sort_rating")) {

            } else if (sortBy.equals("stb_series_sort_ascending")) {
                Collections.sort(displayList, (new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Channel2 p1 = (Channel2) o1;
                        Channel2 p2 = (Channel2) o2;
                        try {
                            // A null name on either side compares as equal, and Collections.sort
                            // is stable, so such items keep their relative order. Example: "alpha"
                            // sorts before "Beta" because case is ignored.
                            if (p1.name != null && p2.name != null) {
                                return p1.name.compareToIgnoreCase(p2.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                }));
            } else if (sortBy.equals("stb_series_sort_descending")) {
                Collections.sort(displayList, (new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Channel2 p1 = (Channel2) o1;
                        Channel2 p2 = (Channel2) o2;
                        try {
                            if (p1.name != null && p2.name != null) {
                                // The arguments are swapped against the ascending comparator,
                                // giving reverse name order with the same handling of nulls.
                                return p2.name.compareToIgnoreCase(p1.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                }));
            }
            // Selecting position 0 after a redraw moves the grid back to the first item in the new
            // order.
            if (fAdapterUpdate) {
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
