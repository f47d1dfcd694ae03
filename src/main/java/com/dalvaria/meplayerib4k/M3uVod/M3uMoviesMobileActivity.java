/*
 * Browses VOD entries from M3U categories: a category list on the left fills a grid on the right,
 * and tapping a grid entry plays it in one of three player activities. Two vectors are shared by
 * every handler. channels backs the grid adapter and is changed in place. allChannels holds the
 * full contents of the current row, so a search can start from it again. Favourites and history
 * are persisted as activePortalUrl + name keys and mapped back to entries through
 * Channel2.channelsByKey. Static ChannelRepository.favouriteNames is rebuilt from the favourites
 * store whenever that store changes. onCreate must run first, because it creates the stores, the
 * views and itemAdapter that every other method uses.
 */
package com.dalvaria.meplayerib4k.M3uVod;

import app.util.LocaleHelper;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.adapter.ItemAdapter;
import app.core.StringListAdapter;
import app.core.model.CategoryItem;
import app.core.model.Channel2;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;

import com.dalvaria.meplayerib4k.ExoNewMoviesPlayerActivity;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.IjkVideoPlayerActivity;
import com.dalvaria.meplayerib4k.VlcM3uMoviesActivity;
import com.staff.faciltv.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Mobile browser for VOD entries from M3U categories. The left list holds Favourites at row 0,
 * History at row 1, and then ChannelRepository.m3uMovieGroups shifted by two rows. The grid on the
 * right shows the entries for the selected row.
 */
public class M3uMoviesMobileActivity extends AppCompatActivity {
    /**
     * Header container. Its background comes from Glide, with a plain colour while loading or on
     * failure.
     */
    public RelativeLayout topLayout;
    public GridView channelGrid;
    public ItemAdapter itemAdapter;
    public ListView categoryList;

    /**
     * The same Vector object is handed to itemAdapter in onCreate. Every refresh therefore clears
     * and refills it in place, then calls notifyDataSetChanged, and never replaces the reference.
     */
    public Vector<Channel2> channels = new Vector<Channel2>();

    /**
     * Unfiltered copy of the current row's entries, which filterChannels searches. sortChannels
     * sorts only channels, so this copy keeps load order.
     */
    public Vector<Channel2> allChannels = new Vector<Channel2>();
    /**
     * Static, so it is created only when null and then outlives the activity instance. Later
     * instances reuse the same store.
     */
    public static FavouritesStore favouritesStore;
    public HistoryStore historyStore;

    /**
     * Row of the category list: 0 is favourites, 1 is history, and 2 or more maps to
     * m3uMovieGroups at index minus 2. It is sent to the player as the catIndex extra.
     */
    public int selectedCategoryIndex;

    /**
     * Every counter update in this class sets this to 1, so the counter reads "1 / n".
     */
    public int currentPosition = 0;
    public TextView channelsCountText;
    public int totalCount;
    /**
     * Chooses which dialog a long click opens: the history delete dialog when true, the favourites
     * dialog otherwise.
     */
    public boolean showingHistory = false;
    public boolean isTablet;
    /**
     * Set by a long click. The long-click handler returns false, so the item click can still
     * follow, and this flag makes the click handler skip playback. It is cleared by any dialog
     * button and by selecting a category row.
     */
    public boolean ignoreClick = false;
    public boolean showingFavourites = false;
    /**
     * Name captured at the last long click. The favourite dialog buttons read it when clicked, not
     * when the dialog was built.
     */
    public String selectedName = "";
    public TextView dateTimeText;
    /**
     * Set in onDestroy so timeUpdater stops rescheduling itself.
     */
    public boolean isDestroyed;
    public Button sortButton;
    /**
     * Writes "HH:mm | weekday, day. month year" into dateTimeText. It then re-posts itself 20000
     * ms later, which gives one repeating chain started from onCreate.
     */
    public Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar ccal = Calendar.getInstance();
                SimpleDateFormat hcMF = new SimpleDateFormat("HH:mm");
                SimpleDateFormat hcDF = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if (dateTimeText != null)
                    dateTimeText.setText(hcMF.format(ccal.getTime()) + " | " + hcDF.format(ccal.getTime()));
                if (!isDestroyed) {
                    // A new Handler is created on each run. It binds to the looper of the thread
                    // running this code, which is the main thread for posted callbacks.
                    new Handler().postDelayed(timeUpdater, 20000);
                }

            } catch (Exception e) {
                Log.d("Robin", "Exception in setTime");
            }

        }
    };
    public EditText searchEditText;
    public ImageButton searchButton;

    /**
     * History keys are activePortalUrl + name, so entries from other sections with a different
     * prefix are kept apart. An existing key is not added again, and replaying a title keeps its
     * first position in history.
     */
    public final void addToHistory(Channel2 ch) {
        try {
            if (ch != null && historyStore != null)
                if (!historyStore.getItems().contains(AppConfig.activePortalUrl + ch.name))
                    historyStore.addItem(AppConfig.activePortalUrl + ch.name);
        } catch (Exception ez) {
            ez.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring search over allChannels that rebuilds channels in place. For
     * example, "mat" keeps "The Matrix" and drops "Up". Empty text leaves the lists and the
     * counter as they were. Results come out in allChannels order, so an earlier name sort is not
     * kept. The counter then shows "1 / matches".
     */
    public final void filterChannels(String text) {
        if (text.length() != 0) {
            // Clearing channels while reading from allChannels lets the user run a second search
            // without losing entries dropped by the first.
            channels.clear();
            for (Channel2 c : allChannels) {
                if (c.name.toLowerCase().contains(text.toLowerCase())) {
                    channels.add(c);
                }
            }
            itemAdapter.notifyDataSetChanged();
            try {
                currentPosition = 1;
                totalCount = channels.size();
                if (channelsCountText != null)
                    channelsCountText.setText(currentPosition + " / " + totalCount);
            } catch (Exception ez) {
                ez.printStackTrace();
            }

        }
    }

    /**
     * Fills the grid for one movie group. Both list changes happen in onPreExecute, which
     * execute() runs at once on the calling UI thread. doInBackground does nothing, and
     * onPostExecute redraws the grid later. Because of this, the category click handler's counter
     * code, which runs after execute(), already sees the filled list.
     */
    public class CategoryLoadTask extends AsyncTask<String, String, String> {
        public CategoryItem category;

        public CategoryLoadTask(CategoryItem category) {
            this.category = category;
        }

        @Override
        public void onPreExecute() {
            try {
                // Appends without clearing, so the caller must clear both vectors first, as the
                // category click handler does.
                channels.addAll(category.channels);
                allChannels.addAll(category.channels);
                // Passes false because the adapter is notified in onPostExecute.
                sortChannels(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... strings) {
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            try {
                itemAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                // Scrolls the grid back to the first entry, so the previous group's scroll
                // position is not carried over.
                channelGrid.setSelection(0);
                // The counter counts the list this task filled.
                currentPosition = 1;
                totalCount = channels.size();
                channelsCountText.setText(currentPosition + " / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteNames from the store. Only keys starting with
     * activePortalUrl whose remaining name is still in Channel2.channelsByKey count; stale names
     * are skipped. Passing "yes" (any case) also redraws the grid; any other value only rebuilds
     * the names.
     */
    public final void refreshFavourites(String updateUI) {
        try {
            if (favouritesStore != null) {
                // Cleared before the rebuild, so names removed from the store drop out. A store
                // entry whose name is no longer in channelsByKey is skipped without being added.
                ChannelRepository.favouriteNames.clear();
                for (String x : favouritesStore.getItems()) {
                    try {
                        if (x.startsWith(AppConfig.activePortalUrl)) {
                            // Example: with prefix P, the key "P" + "Movie A" is cut to "Movie A"
                            // and looked up in channelsByKey. Keys with another prefix are
                            // ignored.
                            if (Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())) != null) {
                                ChannelRepository.favouriteNames.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())).name);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (updateUI.equalsIgnoreCase("yes")) {
                Log.d("M3uMoviesMobileActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                itemAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uMoviesMobileActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 7274) {
            try {
                if (showingFavourites) {
                    if (favouritesStore != null) {
                        channels.clear();
                        allChannels.clear();
                        ChannelRepository.favouriteNames.clear();
                        for (String x : favouritesStore.getItems()) {
                            try {
                                if (x.startsWith(AppConfig.activePortalUrl)) {
                                    if (Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())) != null) {
                                        channels.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())));
                                        allChannels.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())));
                                        ChannelRepository.favouriteNames.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())).name);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        itemAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        categoryList.clearFocus();
                        try {
                            currentPosition = 1;
                            totalCount = channels.size();
                            if (channelsCountText != null)
                                channelsCountText.setText(currentPosition + " / " + totalCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no favourites store, nothing is rebuilt and the grid is left as it
                        // was.
                        return;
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
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(com.staff.faciltv.R.bool.isTablet);
        setContentView(com.staff.faciltv.R.layout.activity_m3u_movies_mobile);
        try {
            topLayout = (RelativeLayout) findViewById(com.staff.faciltv.R.id.top_relative_layout);
            // Glide loads the drawable asynchronously into topLayout. onLoadStarted and
            // onLoadFailed fill in the colour resource, so the header is never left without a
            // background.
            Glide.with(this).load(R.drawable.time_format_background).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    topLayout.setBackground(resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        } catch (Exception e) {
            // Fallback if starting the load throws, so the header still gets the plain colour.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        TextView movieNameMob = (TextView) findViewById(com.staff.faciltv.R.id.movie_name_is);
        TextView genre = (TextView) findViewById(com.staff.faciltv.R.id.genre);
        TextView age = (TextView) findViewById(com.staff.faciltv.R.id.age);
        TextView year = (TextView) findViewById(com.staff.faciltv.R.id.year);
        TextView length = (TextView) findViewById(com.staff.faciltv.R.id.length);
        RatingBar ratingBar = (RatingBar) findViewById(com.staff.faciltv.R.id.rating_bar);
        TextView directorName = (TextView) findViewById(com.staff.faciltv.R.id.director);
        TextView actorName = (TextView) findViewById(com.staff.faciltv.R.id.actors);
        TextView description = (TextView) findViewById(com.staff.faciltv.R.id.description);
        ImageView posterImg = (ImageView) findViewById(com.staff.faciltv.R.id.poster);

        channels.clear();
        allChannels.clear();
        // Tablets also hide the action bar and system UI. Both layouts keep the screen on and run
        // fullscreen.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi((Activity) this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            dateTimeText = (TextView) findViewById(com.staff.faciltv.R.id.vod_date_time);
            Calendar ccal = Calendar.getInstance();
            SimpleDateFormat hcMF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat hcDF = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(hcMF.format(ccal.getTime()) + " | " + hcDF.format(ccal.getTime()));
            // First clock refresh 20 s after the initial text. Each later tick is scheduled by
            // timeUpdater itself.
            new Handler().postDelayed(timeUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Kept from an earlier instance when already set, because the field is static.
        if (favouritesStore == null) {
            favouritesStore = new FavouritesStore(this);
        }
        historyStore = new HistoryStore(this);
        // Passes "no" because itemAdapter does not exist yet. "yes" would reach itemAdapter while
        // it is null, and the catch block would swallow the failure.
        refreshFavourites("no");

        categoryList = (ListView) findViewById(com.staff.faciltv.R.id.cat_list);
        channelGrid = (GridView) findViewById(com.staff.faciltv.R.id.vod_chan_list);
        channelsCountText = (TextView) findViewById(com.staff.faciltv.R.id.channels_count);

        categoryList.setNextFocusRightId(com.staff.faciltv.R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(com.staff.faciltv.R.id.cat_list);
        // The row order is assumed to be favourites, history, then the movie groups, matching the
        // position checks in the click handler below.
        categoryList.setAdapter(new StringListAdapter(this, ChannelRepository.categoryNames()));
        categoryList.requestFocus();
        // Row 2 is the first movie group, which is the m3uMovieGroups.get(0) loaded just below.
        // Both use the position-minus-two mapping.
        categoryList.setSelection(2);
        selectedCategoryIndex = 2;

        channels.clear();
        allChannels.clear();
        // With no movie group the grid opens empty.
        try {
            CategoryItem category = ChannelRepository.m3uMovieGroups.get(0);
            channels.addAll(category.channels);
            allChannels.addAll(category.channels);
            sortChannels(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created after the lists are filled, so the first layout pass already shows the entries.
        itemAdapter = new ItemAdapter(this, com.staff.faciltv.R.layout.category_text_item96, channels);
        itemAdapter.notifyDataSetChanged();
        channelGrid.setAdapter(itemAdapter);

        categoryList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Rebuilds both vectors for the tapped row and records it in
                    // selectedCategoryIndex. It then sets the two mode flags and updates the
                    // counter.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            channels.clear();
                            allChannels.clear();
                            selectedCategoryIndex = position;
                            // The favourites row rebuilds favouriteNames along with the grid, so
                            // both come from the same store keys.
                            if (position == 0) {
                                ChannelRepository.favouriteNames.clear();
                                showingHistory = false;
                                showingFavourites = true;
                                for (String x : favouritesStore.getItems()) {
                                    try {
                                        if (x.startsWith(AppConfig.activePortalUrl)) {
                                            if (Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())) != null) {
                                                channels.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())));
                                                allChannels.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())));
                                                ChannelRepository.favouriteNames.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())).name);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                itemAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                channelGrid.setSelection(0);
                            } else if (position == 1) {
                                // The history row leaves favouriteNames untouched and only fills
                                // the grid.
                                showingHistory = true;
                                showingFavourites = false;
                                try {
                                    Vector<String> h = historyStore.getItems();
                                    // newest history entries first
                                    for (int i = h.size() - 1; i >= 0; i--) {
                                        String x = h.get(i);
                                        if (x.startsWith(AppConfig.activePortalUrl)) {
                                            if (Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())) != null) {
                                                channels.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())));
                                                allChannels.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                itemAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                channelGrid.setSelection(0);
                            } else {
                                showingHistory = false;
                                showingFavourites = false;
                                // Example: row 3 maps to m3uMovieGroups.get(1).
                                CategoryItem category = ChannelRepository.m3uMovieGroups.get(position - 2);
                                // The check is case-insensitive. Any name containing "adult",
                                // "adults" included, opens the PIN dialog instead of loading the
                                // group.
                                if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")) {
                                    showLockDialog(category);
                                } else {
                                    CategoryLoadTask categoryLoadTask = new CategoryLoadTask(category);
                                    categoryLoadTask.execute();
                                }
                            }
                            // Locked category rows fill the lists later, from the PIN dialog,
                            // so this count reflects the lists at this moment.
                            try {
                                currentPosition = 1;
                                totalCount = channels.size();
                                if (null != channelsCountText)
                                    channelsCountText.setText(currentPosition + " / " + totalCount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // Selecting a category row clears a flag left over from a long click, so
                    // playback in the grid works again.
                    ignoreClick = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                try {

                    if (ignoreClick)
                        return;
                    else {
                        // play
                        final Channel2 ch = channels.get(position);
                        if (ch != null) {
                            playChannel(ch, position);
                        } else {
                            Toast.makeText(M3uMoviesMobileActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           final int position, long id) {
                // Raised before any dialog opens. The dialog buttons lower it again.
                ignoreClick = true;
                if (showingHistory) {
                    final Channel2 ch = channels.get(position);
                    if (ch != null) {
                        final Dialog hDialog = new Dialog(M3uMoviesMobileActivity.this);
                        View hDialogView = getLayoutInflater().inflate(com.staff.faciltv.R.layout.app_history_dialog, null);
                        hDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        hDialog.setContentView(hDialogView);
                        try {
                            hDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView hTitle = (TextView) hDialogView.findViewById(com.staff.faciltv.R.id.history_text);
                        Button hDialogYesButton = (Button) hDialogView.findViewById(com.staff.faciltv.R.id.dialog_yes);
                        Button hDialogNoButton = (Button) hDialogView.findViewById(com.staff.faciltv.R.id.dialog_no);
                        // Not cancelable because ignoreClick is cleared only by the buttons.
                        // Dismissing any other way would leave grid taps ignored.
                        hDialog.setCancelable(false);
                        hTitle.setText("Do you want to delete " + ch.name + " from history?");
                        hDialogYesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Removal uses the same activePortalUrl + name key that
                                    // addToHistory writes.
                                    historyStore.removeItem(AppConfig.activePortalUrl + ch.name);
                                    channels.clear();
                                    allChannels.clear();
                                    // The history view is rebuilt newest-first, the same way the
                                    // history row builds it.
                                    Vector<String> h = historyStore.getItems();
                                    for (int i = h.size() - 1; i >= 0; i--) {
                                        String x = h.get(i);
                                        if (x.startsWith(AppConfig.activePortalUrl)) {
                                            if (Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())) != null) {
                                                channels.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())));
                                                allChannels.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())));
                                            }
                                        }
                                    }
                                    itemAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    categoryList.clearFocus();
                                    try {
                                        currentPosition = 1;
                                        totalCount = channels.size();
                                        if (null != channelsCountText)
                                            channelsCountText.setText(currentPosition + " / " + totalCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ignoreClick = false;
                                    if (hDialog != null && hDialog.isShowing()) hDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        hDialogNoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ignoreClick = false;
                                    if (hDialog != null && hDialog.isShowing())
                                        hDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        hDialog.show();
                    }
                } else {
                    final Channel2 ch = channels.get(position);
                    if (ch != null) {
                        final Dialog fDialog = new Dialog(M3uMoviesMobileActivity.this);
                        View fDialogView = getLayoutInflater().inflate(com.staff.faciltv.R.layout.app_fav_dialog, null);
                        fDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        fDialog.setContentView(fDialogView);
                        try {
                            fDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView fTitle = (TextView) fDialogView.findViewById(com.staff.faciltv.R.id.fav_text);
                        final Button fDialogYesButton = (Button) fDialogView.findViewById(com.staff.faciltv.R.id.dialog_okay);
                        Button fDialogNoButton = (Button) fDialogView.findViewById(com.staff.faciltv.R.id.dialog_cancel);
                        // Stored in a field that the favourite dialog buttons read when clicked.
                        selectedName = ch.name;
                        // In the favourites view the only action offered is removal, followed by a
                        // rebuild of the grid from the store.
                        if (showingFavourites) {
                            fDialog.setCancelable(false);
                            fTitle.setText("Do you want to remove " + ch.name + " from Favorite?");
                            fDialogYesButton.setText("Remove");
                            fDialogYesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removal uses the same activePortalUrl + name key used for
                                    // adding.
                                    favouritesStore.removeItem(AppConfig.activePortalUrl + selectedName);
                                    channels.clear();
                                    allChannels.clear();
                                    ChannelRepository.favouriteNames.clear();
                                    for (String x : favouritesStore.getItems()) {
                                        try {
                                            if (x.startsWith(AppConfig.activePortalUrl)) {
                                                if (Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())) != null) {
                                                    channels.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())));
                                                    allChannels.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())));
                                                    ChannelRepository.favouriteNames.add(Channel2.channelsByKey.get(x.substring(AppConfig.activePortalUrl.length())).name);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("M3uMoviesMobileActivity", "onClick: " + channels.size());
                                    itemAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    // Clearing list focus after a rebuild keeps the category list
                                    // from holding focus while the grid changes under it.
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    try {
                                        currentPosition = 1;
                                        totalCount = channels.size();
                                        if (null != channelsCountText)
                                            channelsCountText.setText(currentPosition + " / " + totalCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ignoreClick = false;
                                    if (fDialog.isShowing()) fDialog.dismiss();
                                }
                            });
                            fDialogNoButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ignoreClick = false;
                                        if (fDialog.isShowing()) fDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            fDialog.setCancelable(false);
                            Vector<String> f = favouritesStore.getItems();
                            // The title and button label are chosen from the store as it is when
                            // the dialog opens. The yes handler checks the store again when
                            // clicked, so the action matches the store at that moment.
                            if (f.contains(AppConfig.activePortalUrl + selectedName)) {
                                fTitle.setText("Do you want to remove " + ch.name + " from Favourite?");
                                fDialogYesButton.setText("Remove");
                            } else {
                                fTitle.setText("Do you want to add " + ch.name + " to Favourite?");
                                fDialogYesButton.setText("Add");
                            }
                            fDialogYesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Vector<String> f = favouritesStore.getItems();
                                    if (f.contains(AppConfig.activePortalUrl + selectedName)) {
                                        favouritesStore.removeItem(AppConfig.activePortalUrl + selectedName);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favouritesStore.addItem(AppConfig.activePortalUrl + selectedName);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    // The grid contents stay the same here. Only favouriteNames is
                                    // rebuilt and the grid redrawn.
                                    refreshFavourites("yes");
                                    ignoreClick = false;
                                    if (fDialog.isShowing()) fDialog.dismiss();
                                }
                            });
                            fDialogNoButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ignoreClick = false;
                                        if (fDialog.isShowing()) fDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        fDialog.show();
                    }
                }
                // Returning false leaves the long click unconsumed, which is why ignoreClick is
                // needed to stop a following item click.
                return false;
            }
        });

        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        sortButton = (Button) findViewById(com.staff.faciltv.R.id.sort_btn);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M3uMoviesMobileActivity.openSortDialog(M3uMoviesMobileActivity.this);
            }
        });
        searchEditText = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_dialog);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A whitespace-only entry passes this check. It is trimmed to "" below, and
                // filterChannels then leaves the grid unchanged.
                if (searchEditText != null && searchEditText.getText().toString().isEmpty()) {
                    Toast.makeText(M3uMoviesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    filterChannels(searchEditText.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Records the title in history first, then launches a player chosen by the "appplayer"
     * preference. "vodijkplayer" picks IjkVideoPlayerActivity, "vodexoplayer" (also the default
     * when the preference is unset) picks ExoNewMoviesPlayerActivity, and any other value picks
     * VlcM3uMoviesActivity. Each path sends the same extras and uses request code 99.
     */
    public final void playChannel(final Channel2 ch, int position) {
        try {
            // History is written before the player starts, so the entry is kept even if the launch
            // then fails.
            addToHistory(ch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences appPrefs = getSharedPreferences("playerPreferences", 0);
        String appPlayer = appPrefs.getString("appplayer", "vodexoplayer");
        if (appPlayer.equals("vodijkplayer")) {
            intent = new Intent(M3uMoviesMobileActivity.this, IjkVideoPlayerActivity.class);
            intent.putExtra("url", ch.url);
            intent.putExtra("name", ch.name);
            intent.putExtra("description", "");
            intent.putExtra("orgName", ch.name);
            intent.putExtra("logo", ch.logo);
            intent.putExtra("vodOrSeries", "vod");
            // The name serves as streamId and orgName too, because M3U entries here are identified
            // by name.
            intent.putExtra("streamId", ch.name);
            // The index within the grid as shown, which depends on the current sort or search.
            intent.putExtra("mIndex", position);
            intent.putExtra("catIndex", selectedCategoryIndex);
            intent.putExtra("mGenre", "");
            intent.putExtra("mYear", "");
            intent.putExtra("sFocus", "natural");
            startActivityForResult(intent, 99);
        } else if (appPlayer.equals("vodexoplayer")) {
            intent = new Intent(M3uMoviesMobileActivity.this, ExoNewMoviesPlayerActivity.class);
            intent.putExtra("url", ch.url);
            intent.putExtra("name", ch.name);
            intent.putExtra("description", "");
            intent.putExtra("orgName", ch.name);
            intent.putExtra("logo", ch.logo);
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("streamId", ch.name);
            intent.putExtra("mIndex", position);
            intent.putExtra("catIndex", selectedCategoryIndex);
            intent.putExtra("mGenre", "");
            intent.putExtra("mYear", "");
            intent.putExtra("sFocus", "natural");
            startActivityForResult(intent, 99);
        } else {
            intent = new Intent(M3uMoviesMobileActivity.this, VlcM3uMoviesActivity.class);
            intent.putExtra("url", ch.url);
            intent.putExtra("name", ch.name);
            intent.putExtra("description", "");
            intent.putExtra("orgName", ch.name);
            intent.putExtra("logo", ch.logo);
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("streamId", ch.name);
            intent.putExtra("mIndex", position);
            intent.putExtra("catIndex", selectedCategoryIndex);
            intent.putExtra("mGenre", "");
            intent.putExtra("mYear", "");
            intent.putExtra("sFocus", "natural");
            startActivityForResult(intent, 99);
        }

    }

    /**
     * Static entry point used by the sort button to open the sort dialog on the given activity.
     */
    public static void openSortDialog(M3uMoviesMobileActivity m3uMoviesMobileActivity) {
        m3uMoviesMobileActivity.showSortDialog();
    }

    /**
     * Static entry point used by the sort dialog checkboxes. It re-sorts and refreshes the grid
     * when b is true.
     */
    public static void sortAndRefresh(M3uMoviesMobileActivity m3uMoviesMobileActivity, boolean b) {
        m3uMoviesMobileActivity.sortChannels(b);
    }

    /**
     * Shows a PIN dialog for a locked group. A correct PIN, equal to AppConfig.parentPin, appends
     * the group's entries to both vectors, which the category click already cleared. A wrong PIN
     * shows a toast and keeps the dialog open. Cancel closes it and leaves the grid empty.
     */
    public void showLockDialog(CategoryItem category) {
        try {
            final Dialog lockDialog = new Dialog(M3uMoviesMobileActivity.this);
            View lockView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinEditText = (EditText) lockView.findViewById(R.id.lock_et);
            Button okbtn = (Button) lockView.findViewById(R.id.lock_ok_button);
            Button cancelbtn = (Button) lockView.findViewById(R.id.lock_cancel_button);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(lockView);
            try {
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pinEditText.getText().toString().equals("") || pinEditText.getText().toString().isEmpty()) {
                        Toast.makeText(M3uMoviesMobileActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (pinEditText.getText().toString().equals(AppConfig.parentPin)) {
                        // Entries are appended in group order. sortChannels is not called on this
                        // path.
                        channels.addAll(category.channels);
                        allChannels.addAll(category.channels);
                        itemAdapter.notifyDataSetChanged();
                        channelGrid.setSelection(0);
                        // The counter counts the unlocked list.
                        currentPosition = 1;
                        totalCount = channels.size();
                        channelsCountText.setText(currentPosition + " / " + totalCount);
                        if (lockDialog.isShowing()) {
                            lockDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(M3uMoviesMobileActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lockDialog.isShowing()) lockDialog.dismiss();
                }
            });
            lockDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts channels in place according to the "stb_sort_Pref_name" preference. Ascending and
     * descending compare names ignoring case. Default, latest, rating and any unknown value leave
     * the load order unchanged. Example for ascending: "b", "A", "c" becomes "A", "b", "c".
     * refreshList true redraws and scrolls to the top, and false suits callers that notify the
     * adapter themselves.
     */
    public final void sortChannels(boolean refreshList) {
        try {
            SharedPreferences sortPreferences = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String sortName = sortPreferences.getString("stb_sort_Pref_name", "stb_sort_default");
            if (sortName.equals("stb_sort_default") || sortName.equals("stb_sort_latest") || sortName.equals("stb_sort_rating")) {
            } else if (sortName.equals("stb_sort_ascending")) {
                Collections.sort(channels, new Comparator<Channel2>() {
                    @Override
                    public int compare(Channel2 lhs, Channel2 rhs) {
                        int compare = 0;
                        try {
                            // When either name is null the pair counts as equal. Collections.sort
                            // is stable, so such entries keep their relative order.
                            if ((lhs.name != null) && (rhs.name != null)) {
                                compare = lhs.name.compareToIgnoreCase(rhs.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return compare;
                    }
                });
            } else if (sortName.equals("stb_sort_descending")) {
                Collections.sort(channels, new Comparator<Channel2>() {
                    @Override
                    public int compare(Channel2 lhs, Channel2 rhs) {
                        int compare = 0;
                        try {
                            if ((lhs.name != null) && (rhs.name != null)) {
                                // Arguments are swapped relative to the ascending comparator to
                                // reverse the order.
                                compare = rhs.name.compareToIgnoreCase(lhs.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return compare;
                    }
                });
            }
            // allChannels is not sorted here. Only the displayed list changes.
            if (refreshList) {
                itemAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it, so resources
        // load for the chosen locale.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy. A tick already posted still runs once but will not post
        // another.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a dialog of three checkboxes that act as one choice: p1 for default, p4 for ascending,
     * p5 for descending. The stored preference is checked on open, and latest or rating leaves all
     * three unchecked. Each click writes the preference. The ascending and descending boxes also
     * re-sort the grid at once.
     */
    public final void showSortDialog() {
        try {
            final Dialog dialog = new Dialog(M3uMoviesMobileActivity.this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.sort_option_m3u_mobile_dialog);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CheckBox p1Check = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
            final CheckBox p4Check = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5Check = (CheckBox) dialog.findViewById(R.id.p5_checkbox);

            SharedPreferences sortPreferences = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String sortName = sortPreferences.getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("M3uMoviesMobileActivity", "=>: " + sortName);
            // Sets only the initial check state. The listeners below keep the three boxes mutually
            // exclusive.
            if (sortName.equals("stb_sort_default")) {
                p1Check.setChecked(true);
            } else if (sortName.equals("stb_sort_latest") || sortName.equals("stb_sort_rating")) {
            } else if (sortName.equals("stb_sort_ascending")) {
                p4Check.setChecked(true);
            } else if (sortName.equals("stb_sort_descending")) {
                p5Check.setChecked(true);
            }
            // Sort Dialog Check boxes
            p1Check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Default only stores the preference. sortChannels does nothing for it, so the
                    // grid keeps its current order until a row is loaded again.
                    p1Check.setChecked(true);
                    p4Check.setChecked(false);
                    p5Check.setChecked(false);
                    SharedPreferences p = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = p.edit();
                    e.putString("stb_sort_Pref_name", "stb_sort_default");
                    e.commit();
                }
            });
            p4Check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p4Check.setChecked(true);
                    p1Check.setChecked(false);
                    p5Check.setChecked(false);
                    SharedPreferences p = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = p.edit();
                    e.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    // commit writes the new value before the sort below reads it back from the
                    // same preferences.
                    e.commit();
                    sortAndRefresh(M3uMoviesMobileActivity.this, true);
                }
            });
            p5Check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p5Check.setChecked(true);
                    p1Check.setChecked(false);
                    p4Check.setChecked(false);
                    SharedPreferences p = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = p.edit();
                    e.putString("stb_sort_Pref_name", "stb_sort_descending");
                    e.commit();
                    sortAndRefresh(M3uMoviesMobileActivity.this, true);
                }
            });

            // Cancelable, since closing the dialog without a choice leaves the stored preference
            // and the grid as they were.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
