/*
 * Shows series entries from ChannelRepository in a grid beside a category list whose first two
 * rows are favourites and watch history, while every later row is a series group. onCreate builds
 * the views, loads group 0 and wires the handlers. Category clicks refill displayedItems and
 * allItems, either directly or through CategoryLoadTask. Grid clicks record history and open one
 * of three player activities chosen by a stored preference, and long presses edit favourites or
 * history through dialogs. Search fills displayedItems from allItems, and sorting reorders
 * displayedItems from another stored preference; favourites and history entries are keys formed as
 * AppConfig.activePortalUrl followed by the item name.
 */
package com.dalvaria.meplayerib4k.M3uVod;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageButton;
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
import app.core.adapter.ItemAdapter;
import app.core.StringListAdapter;
import app.core.model.Channel2;
import app.core.model.VodCategory;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;

import app.util.LogUtil;

import app.util.LocaleHelper;

import com.dalvaria.meplayerib4k.ExoNewMoviesPlayerActivity;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.IjkVideoPlayerActivity;
import com.dalvaria.meplayerib4k.VlcM3uMoviesActivity;
import com.staff.faciltv.R;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class M3uTvSeriesMobileActivity extends AppCompatActivity {
    /**
     * Static, so one store serves every instance of this screen; onCreate creates it only while it
     * is still null, and its entries are keys of the form activePortalUrl + item name.
     */
    public static FavouritesStore favourites;
    /**
     * True while the grid shows watch history; it makes a long press offer deletion from history
     * instead of the favourite dialog.
     */
    public boolean showingHistory = false;
    /**
     * The list the grid adapter is built on; code here changes it in place and then calls
     * adapter.notifyDataSetChanged, and search results and sorting are written into it.
     */
    public Vector<Channel2> displayedItems = new Vector<>();
    /**
     * Unfiltered copy of the current category, favourites or history; filterChannels searches this
     * one, so a second search does not narrow the results of the first.
     */
    public Vector<Channel2> allItems = new Vector<>();
    /**
     * Set when a long press opens a dialog and cleared by the dialog buttons or by moving the
     * category selection; while it is set, grid clicks do not start playback.
     */
    public boolean longPressActive = false;
    /**
     * True while the favourites row is shown; it turns the long-press dialog into remove-only and
     * makes a result with request code 7274 rebuild the whole list.
     */
    public boolean favouritesMode = false;
    /**
     * Name of the item last long-pressed outside history; the favourite dialog buttons read it
     * when pressed.
     */
    public String selectedTitle = "";
    /**
     * Set in onDestroy; clockTicker checks it before scheduling its next run.
     */
    public boolean destroyed;
    public Button sortButton;
    public EditText searchEditText;
    public ImageButton searchButton;
    public TextView dateTimeText;
    public TextView channelsCountText;
    /**
     * One-based position shown on the left of the "current / total" counter.
     */
    public int currentPosition = 0;
    /**
     * Right-hand number of the counter, normally the size of displayedItems after the last refill.
     */
    public int totalCount;
    public String yearValue = "";
    public DisplayMetrics displayMetrics;
    public boolean tablet;
    public ListView categoryList;
    public RelativeLayout topLayout;
    public GridView vodGrid;
    public ItemAdapter adapter;
    public HistoryStore historyStore;
    /**
     * The most recent category load, kept so that a later category click can cancel it.
     */
    private AsyncTask<String, String, String> loadTask;

    /**
     * Stores the key only when it is not already present, so replaying a title does not duplicate
     * it. Example: prefix "P" and name "Ep 1" give the key "PEp 1". Any exception from the store
     * is printed and swallowed, so launchPlayer still goes on to start playback.
     */
    public final void addToHistory(Channel2 item) {
        try {
            if (historyStore != null && !historyStore.getItems().contains(AppConfig.activePortalUrl + item.name)) {
                historyStore.add(AppConfig.activePortalUrl + item.name);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty text returns at once and leaves the grid as it is. Otherwise displayedItems is rebuilt
     * from allItems, keeping names that contain the text ignoring case; "bad" keeps "Breaking
     * Bad". The counter then reads "1 / N" for the N matches.
     */
    public final void filterChannels(String text) {
        if (text.length() == 0) {
            return;
        }
        displayedItems.clear();
        for (Channel2 currentChannel2 : allItems) {
            if (currentChannel2.name.toLowerCase().contains(text.toLowerCase())) {
                displayedItems.add(currentChannel2);
            }
        }
        // The adapter reads displayedItems, so this refresh is what makes the new matches appear.
        adapter.notifyDataSetChanged();
        try {
            currentPosition = 1;
            totalCount = displayedItems.size();
            if (channelsCountText != null) {
                channelsCountText.setText(currentPosition + " / " + totalCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteIds from the favourites store. Only keys that start with
     * the active portal prefix are used: the prefix is cut off, the rest is looked up in
     * Channel2.byId, and the found item's name is added. The argument "yes", in any letter case,
     * also redraws the grid; any other value only refreshes the ids, as onCreate needs before the
     * adapter exists.
     */
    public final void refreshFavourites(String yes_no) {
        try {
            if (favourites != null) {
                ChannelRepository.favouriteIds.clear();
                for (String str : favourites.getItems()) {
                    try {
                        if (str.startsWith(AppConfig.activePortalUrl)) {
                            // Keys of other portals, or keys with no known item, are skipped; a
                            // key that throws is printed and does not stop the loop.
                            if (Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())) != null) {
                                ChannelRepository.favouriteIds.add(Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())).name);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (yes_no.equalsIgnoreCase("yes")) {
                Log.d("M3uTvSeriesMobileA", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                adapter.notifyDataSetChanged();
                vodGrid.invalidate();
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Only request code 7274 is handled; results for other codes, including 99 used by
     * launchPlayer, change nothing here.
     */
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        LogUtil.logArgs("onActivityResult req=", i, ", res=", i2, "M3uTvSeriesMobileA");
        if (i == 7274) {
            try {
                // In favourites mode the grid lists the favourites themselves, so both lists and
                // the ids are rebuilt in store order and the counter is reset to "1 / N";
                // otherwise only the favourite markers are refreshed.
                if (favouritesMode) {
                    displayedItems.clear();
                    allItems.clear();
                    ChannelRepository.favouriteIds.clear();
                    for (String key : favourites.getItems()) {
                        try {
                            if (key.startsWith(AppConfig.activePortalUrl)) {
                                if (Channel2.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                    displayedItems.add(Channel2.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                    allItems.add(Channel2.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                    ChannelRepository.favouriteIds.add(Channel2.byId.get(key.substring(AppConfig.activePortalUrl.length())).name);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    Log.d("M3uTvSeriesMobileA", "onClick: " + displayedItems.size());
                    adapter.notifyDataSetChanged();
                    vodGrid.invalidate();
                    // Dropping focus from the category list leaves the grid to take focus after
                    // the rebuild.
                    categoryList.clearFocus();
                    try {
                        currentPosition = 1;
                        totalCount = displayedItems.size();
                        if (channelsCountText != null) {
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                } else {
                    try {
                        refreshFavourites("yes");
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                }
            } catch (Exception ex4) {
                ex4.printStackTrace();
            }
        }
    }

    public void onCreate(Bundle bundle) {
        int i;
        super.onCreate(bundle);
        Resources resources = getResources();
        i = R.bool.isTablet;
        // The isTablet boolean resource decides which of the two window setups below is applied.
        this.tablet = resources.getBoolean(i);
        this.displayMetrics = new DisplayMetrics();
        Log.d("M3uTvSeriesMobileA", LogUtil.describe(getWindowManager().getDefaultDisplay(), this.displayMetrics, "onCreate: ").append(this.tablet).append(" ").append(this.displayMetrics.densityDpi).append(" ").append(this.displayMetrics.density).append(" ").append(this.displayMetrics.widthPixels).append(" ").append(this.displayMetrics.heightPixels).toString());
        setContentView(R.layout.activity_m3u_tv_series_mobile);
        if (this.tablet) {
            // Both device types keep the screen awake and hide the status bar. Tablets additionally
            // hide the action bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // Tablets also go through HomeActivity.hideSystemUi after the action bar is hidden.
            HomeActivity.hideSystemUi((Activity) this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            this.topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Loads the header background image; falls back to a plain colour.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {

                @Override
                public void onResourceReady(Object obj, Transition transition) {
                    Drawable drawable = (Drawable) obj;
                    M3uTvSeriesMobileActivity.this.topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    M3uTvSeriesMobileActivity.this.topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    M3uTvSeriesMobileActivity.this.topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }
            });
        } catch (Exception ex) {
            // If Glide throws while the request is being set up, the header still gets the plain
            // colour.
            this.topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }
        TextView textView = (TextView) findViewById(R.id.movie_name_is);
        TextView textView2 = (TextView) findViewById(R.id.genre);
        TextView textView3 = (TextView) findViewById(R.id.age);
        TextView textView4 = (TextView) findViewById(R.id.year);
        TextView textView5 = (TextView) findViewById(R.id.length);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        TextView textView6 = (TextView) findViewById(R.id.director);
        TextView textView7 = (TextView) findViewById(R.id.actors);
        TextView textView8 = (TextView) findViewById(R.id.description);
        ImageView imageView = (ImageView) findViewById(R.id.poster);
        this.displayedItems.clear();
        this.allItems.clear();
        this.historyStore = new HistoryStore(this);
        if (favourites == null) {
            favourites = new FavouritesStore(this);
        }
        // With "no" only favouriteIds is rebuilt; the adapter is not created yet, so no redraw is
        // attempted.
        refreshFavourites("no");
        // The search field does not open the keyboard when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            this.dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            // The header shows the time as HH:mm, a bar, then the full weekday and the date;
            // clockTicker takes over after the first 20 seconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            this.dateTimeText.setText(simpleDateFormat.format(calendar.getTime()) + " | " + simpleDateFormat2.format(calendar.getTime()));
            new Handler().postDelayed(this.clockTicker, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.categoryList = (ListView) findViewById(R.id.cat_list);
        this.vodGrid = (GridView) findViewById(R.id.vod_chan_list);
        this.channelsCountText = (TextView) findViewById(R.id.channels_count);
        this.vodGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Returning false lets Back pass through to the activity's onKeyDown.
                if (i == KeyEvent.KEYCODE_BACK) {
                    keyEvent.getAction();
                    return false;
                }
                return false;
            }
        });
        // Explicit focus targets let the left and right keys move between the category list and
        // the grid.
        this.categoryList.setNextFocusRightId(R.id.vod_chan_list);
        this.vodGrid.setNextFocusLeftId(R.id.cat_list);
        // The click handler below maps rows 0 and 1 to favourites and history, and row i from 2
        // upward to m3uSeriesGroups index i − 2.
        this.categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.getSeriesGroupNames()));
        this.categoryList.requestFocus();
        // Row 2 is the first series group, matching group 0, which is loaded into the grid just
        // below.
        this.categoryList.setSelection(2);
        this.displayedItems.clear();
        this.allItems.clear();
        // With no series group the grid opens empty.
        try {
            VodCategory mainCategories = ChannelRepository.m3uSeriesGroups.get(0);
            this.displayedItems.addAll(mainCategories.channels);
            this.allItems.addAll(mainCategories.channels);
            // false because the adapter and grid are not set up yet; sorting now means the adapter
            // starts out showing the sorted order.
            sortItems(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built on displayedItems; later code changes that Vector in place and then calls
        // notifyDataSetChanged.
        this.adapter = new ItemAdapter(this, R.layout.category_text_item96, this.displayedItems);
        this.adapter.notifyDataSetChanged();
        this.vodGrid.setAdapter(this.adapter);
        // The counter counts the first category's items.
        this.totalCount = this.displayedItems.size();
        // Position 0 lists the favourites, 1 the watch history, the rest are categories.
        this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                try {
                    // A category load still running would append to the lists filled below.
                    if (M3uTvSeriesMobileActivity.this.loadTask != null) {
                        // With false the running work is not interrupted, but a cancelled
                        // AsyncTask gets onCancelled instead of onPostExecute, and onPostExecute
                        // is where it would fill the lists.
                        M3uTvSeriesMobileActivity.this.loadTask.cancel(false);
                    }
                    M3uTvSeriesMobileActivity.this.displayedItems.clear();
                    M3uTvSeriesMobileActivity.this.allItems.clear();
                    // Favourites: favouritesMode goes on and history off, and both lists and
                    // favouriteIds are rebuilt from the keys of the active portal, in store order.
                    if (i == 0) {
                        ChannelRepository.favouriteIds.clear();
                        M3uTvSeriesMobileActivity.this.showingHistory = false;
                        M3uTvSeriesMobileActivity.this.favouritesMode = true;
                        for (String str : M3uTvSeriesMobileActivity.favourites.getItems()) {
                            try {
                                if (str.startsWith(AppConfig.activePortalUrl)) {
                                    if (Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())) != null) {
                                        M3uTvSeriesMobileActivity.this.displayedItems.add(Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())));
                                        M3uTvSeriesMobileActivity.this.allItems.add(Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())));
                                        ChannelRepository.favouriteIds.add(Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())).name);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        M3uTvSeriesMobileActivity.this.adapter.notifyDataSetChanged();
                        M3uTvSeriesMobileActivity.this.vodGrid.invalidate();
                        M3uTvSeriesMobileActivity.this.vodGrid.setSelection(0);
                    } else if (i == 1) {
                        M3uTvSeriesMobileActivity.this.showingHistory = true;
                        M3uTvSeriesMobileActivity.this.favouritesMode = false;
                        Vector<String> items = M3uTvSeriesMobileActivity.this.historyStore.getItems();
                        for (int size = items.size() - 1; size >= 0; size--) {
                            String str2 = items.get(size);
                            try {
                                if (str2.startsWith(AppConfig.activePortalUrl)) {
                                    if (Channel2.byId.get(str2.substring(AppConfig.activePortalUrl.length())) != null) {
                                        M3uTvSeriesMobileActivity.this.displayedItems.add(Channel2.byId.get(str2.substring(AppConfig.activePortalUrl.length())));
                                        M3uTvSeriesMobileActivity.this.allItems.add(Channel2.byId.get(str2.substring(AppConfig.activePortalUrl.length())));
                                    }
                                }
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                        }
                        M3uTvSeriesMobileActivity.this.adapter.notifyDataSetChanged();
                        M3uTvSeriesMobileActivity.this.vodGrid.invalidate();
                        M3uTvSeriesMobileActivity.this.vodGrid.setSelection(0);
                    } else {
                        // Groups load through CategoryLoadTask, which fills the lists later on the
                        // main thread; the count just below therefore sees the cleared lists and
                        // shows 0 until the task rewrites it.
                        M3uTvSeriesMobileActivity.this.loadTask = new CategoryLoadTask(i).execute(new String[0]);
                    }
                    try {
                        // currentPosition is not reset here, so the counter keeps the previous
                        // position until a grid item is selected.
                        M3uTvSeriesMobileActivity.this.totalCount = M3uTvSeriesMobileActivity.this.displayedItems.size();
                        if (M3uTvSeriesMobileActivity.this.channelsCountText != null) {
                            M3uTvSeriesMobileActivity.this.channelsCountText.setText(M3uTvSeriesMobileActivity.this.currentPosition + " / " + M3uTvSeriesMobileActivity.this.totalCount);
                        }
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                } catch (Exception ex23) {
                    ex23.printStackTrace();
                }
            }
        });
        this.categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long j) {
                try {
                    // Moving through the categories ends any long-press state left by a dialog, so
                    // grid clicks start playback again.
                    M3uTvSeriesMobileActivity.this.longPressActive = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        this.vodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                try {
                    // The long-press handler returns false, so the same touch can still deliver
                    // this click; the flag keeps it from starting playback behind the dialog.
                    if (M3uTvSeriesMobileActivity.this.longPressActive) {
                        return;
                    }
                    // Position i indexes displayedItems, which is the adapter's list, so filtered
                    // and sorted views map directly to the right item.
                    Channel2 item = M3uTvSeriesMobileActivity.this.displayedItems.get(i);
                    if (item != null) {
                        M3uTvSeriesMobileActivity.this.launchPlayer(item, i);
                    } else {
                        Toast.makeText(M3uTvSeriesMobileActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Long press offers to delete from history, or to add/remove a favourite.
        this.vodGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
                Dialog dialog;
                View.OnClickListener onClickListener;
                Button button4;
                M3uTvSeriesMobileActivity.this.longPressActive = true;
                // Two dialogs are possible: in history, a prompt to delete the entry; elsewhere, a
                // favourite dialog whose wording and action depend on favouritesMode and on
                // current membership.
                if (M3uTvSeriesMobileActivity.this.showingHistory) {
                    Channel2 item = M3uTvSeriesMobileActivity.this.displayedItems.get(i);
                    if (item == null) {
                        return false;
                    }
                    dialog = new Dialog(M3uTvSeriesMobileActivity.this);
                    View inflate = M3uTvSeriesMobileActivity.this.getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    // The window background is made transparent so only the inflated layout is
                    // visible.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(inflate);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    TextView textView = (TextView) inflate.findViewById(R.id.history_text);
                    Button button = (Button) inflate.findViewById(R.id.dialog_yes);
                    button4 = (Button) inflate.findViewById(R.id.dialog_no);
                    // Not cancelable: the dialog closes only through its two buttons, and both
                    // clear longPressActive.
                    dialog.setCancelable(false);
                    textView.setText("Do you want to delete " + item.name + " from history?");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Deletes the key, then rebuilds both lists newest first, exactly
                                // as the history row does, and resets the counter to "1 / N".
                                M3uTvSeriesMobileActivity.this.historyStore.remove(AppConfig.activePortalUrl + item.name);
                                M3uTvSeriesMobileActivity.this.displayedItems.clear();
                                M3uTvSeriesMobileActivity.this.allItems.clear();
                                Vector<String> items = M3uTvSeriesMobileActivity.this.historyStore.getItems();
                                for (int size = items.size() - 1; size >= 0; size--) {
                                    String str = items.get(size);
                                    try {
                                        if (str.startsWith(AppConfig.activePortalUrl)) {
                                            if (Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())) != null) {
                                                M3uTvSeriesMobileActivity.this.displayedItems.add(Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())));
                                                M3uTvSeriesMobileActivity.this.allItems.add(Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())));
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                M3uTvSeriesMobileActivity.this.adapter.notifyDataSetChanged();
                                M3uTvSeriesMobileActivity.this.vodGrid.invalidate();
                                M3uTvSeriesMobileActivity.this.categoryList.clearFocus();
                                try {
                                    M3uTvSeriesMobileActivity.this.currentPosition = 1;
                                    M3uTvSeriesMobileActivity.this.totalCount = M3uTvSeriesMobileActivity.this.displayedItems.size();
                                    if (M3uTvSeriesMobileActivity.this.channelsCountText != null) {
                                        M3uTvSeriesMobileActivity.this.channelsCountText.setText(M3uTvSeriesMobileActivity.this.currentPosition + " / " + M3uTvSeriesMobileActivity.this.totalCount);
                                    }
                                } catch (Exception ex2) {
                                    ex2.printStackTrace();
                                }
                                // Cleared before dismissing, so the next grid click plays again.
                                M3uTvSeriesMobileActivity.this.longPressActive = false;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                M3uTvSeriesMobileActivity.this.longPressActive = false;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                } else {
                    Channel2 item2 = M3uTvSeriesMobileActivity.this.displayedItems.get(i);
                    if (item2 == null) {
                        return false;
                    }
                    dialog = new Dialog(M3uTvSeriesMobileActivity.this);
                    View inflate2 = M3uTvSeriesMobileActivity.this.getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(inflate2);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    TextView textView2 = (TextView) inflate2.findViewById(R.id.fav_text);
                    Button button3 = (Button) inflate2.findViewById(R.id.dialog_okay);
                    button4 = (Button) inflate2.findViewById(R.id.dialog_cancel);
                    // Stored in a field so that the dialog buttons read the title when they are
                    // clicked.
                    M3uTvSeriesMobileActivity.this.selectedTitle = item2.name;
                    boolean z = M3uTvSeriesMobileActivity.this.favouritesMode;
                    dialog.setCancelable(false);
                    // Within the favourites row the only action is removal, after which the list
                    // is rebuilt from the store so the removed item disappears from the grid.
                    if (z) {
                        textView2.setText(LogUtil.newBuilder("Do you want to remove ").append(item2.name).append(" from Favorite?").toString());
                        button3.setText("Remove");
                        button3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The key is built from selectedTitle, the same way
                                    // addToHistory and the add button build theirs.
                                    M3uTvSeriesMobileActivity.favourites.remove(AppConfig.activePortalUrl + M3uTvSeriesMobileActivity.this.selectedTitle);
                                    M3uTvSeriesMobileActivity.this.displayedItems.clear();
                                    M3uTvSeriesMobileActivity.this.allItems.clear();
                                    ChannelRepository.favouriteIds.clear();
                                    for (String str : M3uTvSeriesMobileActivity.favourites.getItems()) {
                                        try {
                                            if (str.startsWith(AppConfig.activePortalUrl)) {
                                                if (Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())) != null) {
                                                    M3uTvSeriesMobileActivity.this.displayedItems.add(Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())));
                                                    M3uTvSeriesMobileActivity.this.allItems.add(Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())));
                                                    ChannelRepository.favouriteIds.add(Channel2.byId.get(str.substring(AppConfig.activePortalUrl.length())).name);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    Log.d("M3uTvSeriesMobileA", "onClick: " + M3uTvSeriesMobileActivity.this.displayedItems.size());
                                    M3uTvSeriesMobileActivity.this.adapter.notifyDataSetChanged();
                                    M3uTvSeriesMobileActivity.this.vodGrid.invalidate();
                                    M3uTvSeriesMobileActivity.this.categoryList.clearFocus();
                                    Toast.makeText(M3uTvSeriesMobileActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    try {
                                        M3uTvSeriesMobileActivity.this.currentPosition = 1;
                                        M3uTvSeriesMobileActivity.this.totalCount = M3uTvSeriesMobileActivity.this.displayedItems.size();
                                        if (M3uTvSeriesMobileActivity.this.channelsCountText != null) {
                                            M3uTvSeriesMobileActivity.this.channelsCountText.setText(M3uTvSeriesMobileActivity.this.currentPosition + " / " + M3uTvSeriesMobileActivity.this.totalCount);
                                        }
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                } catch (Exception ex3) {
                                    ex3.printStackTrace();
                                }
                                M3uTvSeriesMobileActivity.this.longPressActive = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    M3uTvSeriesMobileActivity.this.longPressActive = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                    } else {
                        // Outside favourites the button toggles: the membership test picks the
                        // label Remove or Add, and the click handler repeats the test so it acts
                        // on the store as it stands at that moment.
                        Vector<String> items2 = M3uTvSeriesMobileActivity.favourites.getItems();
                        if (LogUtil.containsItem(new StringBuilder().append(AppConfig.activePortalUrl), M3uTvSeriesMobileActivity.this.selectedTitle, items2)) {
                            textView2.setText(LogUtil.newBuilder("Do you want to remove ").append(item2.name).append(" from Favourite?").toString());
                            button3.setText("Remove");
                        } else {
                            textView2.setText(LogUtil.newBuilder("Do you want to add ").append(item2.name).append(" to Favourite?").toString());
                            button3.setText("Add");
                        }
                        button3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Vector<String> items = M3uTvSeriesMobileActivity.favourites.getItems();
                                if (LogUtil.containsItem(new StringBuilder().append(AppConfig.activePortalUrl), M3uTvSeriesMobileActivity.this.selectedTitle, items)) {
                                    M3uTvSeriesMobileActivity.favourites.remove(AppConfig.activePortalUrl + M3uTvSeriesMobileActivity.this.selectedTitle);
                                    Toast.makeText(M3uTvSeriesMobileActivity.this.getBaseContext(), "Removed From Favorites.", 1).show();
                                } else {
                                    M3uTvSeriesMobileActivity.favourites.add(AppConfig.activePortalUrl + M3uTvSeriesMobileActivity.this.selectedTitle);
                                    Toast.makeText(M3uTvSeriesMobileActivity.this.getBaseContext(), "Added To Favorites.", 1).show();
                                }
                                // Favourite ids are refreshed and the grid redrawn so the item
                                // markers follow the change; the displayed list itself is left as
                                // it is.
                                M3uTvSeriesMobileActivity.this.refreshFavourites("yes");
                                M3uTvSeriesMobileActivity.this.longPressActive = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    M3uTvSeriesMobileActivity.this.longPressActive = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                    }
                }
                // button4 is the negative button of whichever layout was inflated; every branch
                // set it and its listener before this shared tail.
                button4.setOnClickListener(onClickListener);
                dialog.show();
                // Returning false leaves the event unconsumed; longPressActive is what keeps the
                // following click from playing.
                return false;
            }
        });
        this.vodGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long j) {
                try {
                    Channel2 item = M3uTvSeriesMobileActivity.this.displayedItems.get(i);
                    try {
                        // The counter is one-based: selecting index 4 of 20 items shows "5 / 20".
                        M3uTvSeriesMobileActivity.this.currentPosition = i + 1;
                        if (M3uTvSeriesMobileActivity.this.channelsCountText != null) {
                            M3uTvSeriesMobileActivity.this.channelsCountText.setText(M3uTvSeriesMobileActivity.this.currentPosition + " / " + M3uTvSeriesMobileActivity.this.totalCount);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        });
        this.sortButton = (Button) findViewById(R.id.sort_btn);
        this.sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the static helper to showSortDialog.
                M3uTvSeriesMobileActivity.openSortDialog(M3uTvSeriesMobileActivity.this);
            }
        });
        this.searchEditText = (EditText) findViewById(R.id.search_et);
        this.searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.search_dialog);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field only shows a toast; otherwise the trimmed text goes to
                // filterChannels, so "  bad " searches for "bad".
                if (M3uTvSeriesMobileActivity.this.searchEditText != null && LogUtil.isEmpty(M3uTvSeriesMobileActivity.this.searchEditText)) {
                    Toast.makeText(M3uTvSeriesMobileActivity.this, "no text found to search", 0).show();
                    return;
                }
                M3uTvSeriesMobileActivity.this.filterChannels(M3uTvSeriesMobileActivity.this.searchEditText.getText().toString().trim());
            }
        });
    }

    /**
     * Adds the item to history first, then starts the player named by the "appplayer" value in
     * "playerPreferences". All three intents carry the same extras: the item's url, logo and name,
     * series flags, season 0, epPos set to the grid position i, and yearValue as mYear. The player
     * is started for a result with request code 99.
     */
    public final void launchPlayer(Channel2 item, int i) {
        try {
            addToHistory(item);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Intent newIntent;
            // When nothing is stored the ExoPlayer screen is used; any value other than the two
            // known names falls through to the VLC screen.
            String appPlayerName = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).getString("appplayer", "vodexoplayer");
            if (appPlayerName.equals("vodijkplayer")) {
                newIntent = new Intent(this, IjkVideoPlayerActivity.class);
                newIntent.putExtra("url", item.url);
                newIntent.putExtra("description", "");
                newIntent.putExtra("logo", item.logo);
                newIntent.putExtra("name", item.name);
                newIntent.putExtra("orgName", item.name);
                newIntent.putExtra("vodOrSeries", "series");
                newIntent.putExtra("isM3uSeries", true);
                newIntent.putExtra("seasonNo", 0);
                newIntent.putExtra("seasonNameNumberIs", 0);
                newIntent.putExtra("epPos", i);
                newIntent.putExtra("sFocus", "natural");
                newIntent.putExtra("mYear", yearValue);
                newIntent.putExtra("mGenre", "");
                newIntent.putExtra("series_stream_id", "");
            } else if (appPlayerName.equals("vodexoplayer")) {
                newIntent = new Intent(this, ExoNewMoviesPlayerActivity.class);
                newIntent.putExtra("url", item.url);
                newIntent.putExtra("description", "");
                newIntent.putExtra("logo", item.logo);
                newIntent.putExtra("name", item.name);
                newIntent.putExtra("orgName", item.name);
                newIntent.putExtra("vodOrSeries", "series");
                newIntent.putExtra("isM3uSeries", true);
                newIntent.putExtra("seasonNo", 0);
                newIntent.putExtra("seasonNameNumberIs", 0);
                newIntent.putExtra("epPos", i);
                newIntent.putExtra("sFocus", "natural");
                newIntent.putExtra("mYear", yearValue);
                newIntent.putExtra("mGenre", "");
                newIntent.putExtra("series_stream_id", "");
            } else {
                newIntent = new Intent(this, VlcM3uMoviesActivity.class);
                newIntent.putExtra("url", item.url);
                newIntent.putExtra("description", "");
                newIntent.putExtra("logo", item.logo);
                newIntent.putExtra("name", item.name);
                newIntent.putExtra("orgName", item.name);
                newIntent.putExtra("vodOrSeries", "series");
                newIntent.putExtra("isM3uSeries", true);
                newIntent.putExtra("seasonNo", 0);
                newIntent.putExtra("seasonNameNumberIs", 0);
                newIntent.putExtra("epPos", i);
                newIntent.putExtra("sFocus", "natural");
                newIntent.putExtra("mYear", yearValue);
                newIntent.putExtra("mGenre", "");
                newIntent.putExtra("series_stream_id", "");
            }
            startActivityForResult(newIntent, 99);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry points used by the sort button and the sort dialog listeners; each forwards to
     * the instance method.
     */
    public static void openSortDialog(M3uTvSeriesMobileActivity vodMobileActivity) {
        vodMobileActivity.showSortDialog();
    }

    public static void applySort(M3uTvSeriesMobileActivity vodMobileActivity, boolean z) {
        vodMobileActivity.sortItems(z);
    }

    /**
     * Reads the "stb_series_sort_Pref" preference. Ascending and descending sort displayedItems by
     * name ignoring case; default, latest, rating and any unknown value leave the order untouched.
     * Only displayedItems is sorted, so allItems, and with it any later search, keeps the load
     * order. A true z redraws and scrolls to the top; false is for callers that redraw on their
     * own or run before the adapter exists.
     */
    public final void sortItems(boolean z) {
        String str;
        try {
            String string = getSharedPreferences("stb_series_sort_Pref", 0).getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            if (string.equals("stb_series_sort_default") || string.equals("stb_series_sort_latest") || string.equals("stb_series_sort_rating")) {
                str = null;
            } else if (string.equals("stb_series_sort_ascending")) {
                str = "ascending";
            } else {
                str = string.equals("stb_series_sort_descending") ? "descending" : null;
            }
            if (str != null) {
                if (str.equals("ascending")) {
                    Collections.sort(displayedItems, new Comparator<Channel2>() {
                        @Override
                        public int compare(Channel2 channel2, Channel2 channel22) {
                            int i = 0;
                            try {
                                // If either name is null the items compare as equal;
                                // Collections.sort is stable, so such items keep their relative
                                // order. Ignoring case puts "alpha" before "Beta".
                                if (!(channel2.name == null || channel22.name == null)) {
                                    i = channel2.name.compareToIgnoreCase(channel22.name);
                                    return i;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return 0;
                        }
                    });
                } else if (str.equals("descending")) {
                    Collections.sort(displayedItems, new Comparator<Channel2>() {
                        @Override
                        public int compare(Channel2 channel2, Channel2 channel22) {
                            int i = 0;
                            try {
                                if (!(channel2.name == null || channel22.name == null)) {
                                    // The arguments are swapped to reverse the order, so "Beta"
                                    // comes before "alpha".
                                    i = channel22.name.compareToIgnoreCase(channel2.name);
                                    return i;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return 0;
                        }
                    });
                }
            }
            // Redrawing and scrolling to the top show the new order from its first item.
            if (z) {
                adapter.notifyDataSetChanged();
                vodGrid.invalidate();
                vodGrid.setSelection(0);
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // The context is wrapped before super is called, so the activity's resources come from the
        // context LocaleHelper returns.
        context = LocaleHelper.wrap(context);
        super.attachBaseContext(context);
    }

    // Refreshes the date/time header every 20 seconds until the activity is destroyed.
    public Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            // Each run formats the time and date again, exactly as onCreate does, so the header
            // never shows more than about 20 seconds of drift.
            try {
                Calendar instance = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null) {
                    dateTimeText.setText(simpleDateFormat.format(instance.getTime()) + " | " + simpleDateFormat2.format(instance.getTime()));
                }
                // Rescheduling stops once destroyed is set; a tick that is already queued still
                // runs once more.
                if (!destroyed) {
                    // Each run posts itself again 20000 ms later through a new Handler on the
                    // current thread's looper; the first run is posted from onCreate on the main
                    // thread.
                    new Handler().postDelayed(clockTicker, 20000);
                }
            } catch (Exception e) {
                Log.d("Dev", "Exception in setTime");
            }
        }
    };

    public void onDestroy() {
        // Set before super so that the next tick of clockTicker sees it and stops.
        this.destroyed = true;
        super.onDestroy();
    }

    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // 4 is KeyEvent.KEYCODE_BACK; the activity is finished and the event still goes on to
        // super.
        if (i == 4) {
            finish();
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Does no background work: doInBackground returns null, so the task only moves the list fill
     * into onPostExecute on the main thread, after the click handler has returned.
     */
    public class CategoryLoadTask extends AsyncTask<String, String, String> {
        public int cat;

        public CategoryLoadTask(int i) {
            this.cat = i;
        }

        public void onPreExecute() {
        }

        public String doInBackground(String... strArr) {
            return null;
        }

        // Category positions start after the favourites and history entries.
        public void onPostExecute(String str) {
            try {
                // A group row leaves both special modes, so long presses here open the add/remove
                // favourite dialog.
                showingHistory = false;
                favouritesMode = false;
                // cat − 2: row 2 gives group 0 and row 5 gives group 3; an index out of range is
                // caught, and the lists stay empty.
                VodCategory vodCategoryItem = ChannelRepository.m3uSeriesGroups.get(this.cat - 2);
                displayedItems.addAll(vodCategoryItem.channels);
                allItems.addAll(vodCategoryItem.channels);
                // Sorted before the redraw below, so the new group appears in the stored order at
                // once.
                sortItems(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                adapter.notifyDataSetChanged();
                vodGrid.invalidate();
                vodGrid.setSelection(0);
                // The counter counts the list this task filled.
                totalCount = displayedItems.size();
                // The counter text is set directly to "1 / N" without updating currentPosition.
                channelsCountText.setText("1 / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Three check boxes act as a single choice: each click checks its own box, unchecks the other
     * two and commits its value. Ascending and descending then re-sort at once; default only
     * stores the preference, so the current order stays until a list is loaded again.
     */
    public final void showSortDialog() {
        try {
            // A Holo dialog theme with a custom window animation and a transparent background, so
            // only the inflated layout shows.
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.sort_option_m3u_mobile_dialog);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
            final CheckBox checkBox2 = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
            final CheckBox checkBox3 = (CheckBox) dialog.findViewById(R.id.p5_checkbox);
            String string = getSharedPreferences("stb_series_sort_Pref", 0).getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("M3uTvSeriesMobileA", "=>: " + string);
            // The boxes reflect the stored value; latest and rating, which this dialog cannot set,
            // leave all three unchecked.
            if (string.equals("stb_series_sort_default")) {
                checkBox.setChecked(true);
            } else if (!string.equals("stb_series_sort_latest") && !string.equals("stb_series_sort_rating")) {
                if (string.equals("stb_series_sort_ascending")) {
                    checkBox2.setChecked(true);
                } else if (string.equals("stb_series_sort_descending")) {
                    checkBox3.setChecked(true);
                }
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBox.setChecked(true);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    SharedPreferences.Editor edit = getSharedPreferences("stb_series_sort_Pref", 0).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    edit.commit();
                }
            });
            checkBox2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBox2.setChecked(true);
                    checkBox.setChecked(false);
                    checkBox3.setChecked(false);
                    SharedPreferences.Editor edit = getSharedPreferences("stb_series_sort_Pref", 0).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    // commit stores the value synchronously before applySort runs, and sortItems
                    // reads it back from the same preferences.
                    edit.commit();
                    applySort(M3uTvSeriesMobileActivity.this, true);
                }
            });
            checkBox3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBox3.setChecked(true);
                    checkBox.setChecked(false);
                    checkBox2.setChecked(false);
                    SharedPreferences.Editor edit = getSharedPreferences("stb_series_sort_Pref", 0).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    edit.commit();
                    applySort(M3uTvSeriesMobileActivity.this, true);
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
