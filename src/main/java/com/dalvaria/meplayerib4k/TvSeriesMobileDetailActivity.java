/*
 * Builds a series detail screen in three steps. onCreate picks the TV, tablet or phone layout,
 * fills the header from the intent extras, and sets up the season adapter and one episode adapter
 * over episodeList. loadSeriesInfo then posts the request, and SeasonListLoader fills genre and
 * plot, rebuilds the season map and list, wires the season click listener and shows the first
 * season. An episode click goes to playEpisode, which records history and the last episode and
 * then starts the chosen player. The adapters wrap episodeList and seasonNumbers directly, so the
 * code here clears and refills them in place rather than assigning new lists.
 */
package com.dalvaria.meplayerib4k;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.bumptech.glide.Glide;

import app.core.ApiRequest;
import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.SeasonClickListener;
import app.core.SeasonClickListener2;
import app.core.VodErrorListener;
import app.core.model.Season;
import app.core.storage.HistoryStore;
import app.network.RequestQueueSingleton;
import app.util.LocaleHelper;

import com.staff.faciltv.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Portal series detail, opened from TvSeriesOneActivity (TV and tablet) and TvSeriesMobileActivity
 * (phones) with request code 7274. It loads get_series_info, lists the seasons and the episodes of
 * the chosen season, and plays an episode in the player picked by playerPreferences/appplayer.
 */
public class TvSeriesMobileDetailActivity extends AppCompatActivity {
    /**
     * Set from the intent extras in onCreate. seriesId is sent as series_id, and with the portal
     * URL in front it forms the history key.
     */
    public String seriesName, seriesImage, releaseDate, seriesRating, seriesId;
    /**
     * These start empty, so playEpisode sends "" as description and mGenre if an episode is played
     * before the reply arrives.
     */
    public String genre = "", plot = "";
    /**
     * The season number, parsed from a key of "episodes"; it stays 0 until the reply arrives. It
     * goes into the last-episode record, the resume name and the seasonNo extra.
     */
    public int selectedSeason;
    /** The episodes (get_series_info JSONObjects) of selectedSeason, as the season listeners fill it. */
    public List episodeList = new ArrayList();
    /**
     * Season keys as strings, in the order episodes.keys() yields them; seasonAdapter shows this
     * Vector directly.
     */
    public Vector<String> seasonNumbers = new Vector<>();
    public ArrayAdapter<String> seasonAdapter;
    /**
     * Only the one matching isTv is created; the other stays null.
     */
    public EpisodeAdapter tvEpisodeAdapter, episodeAdapter;
    public ListView seasonListView, episodeListView;
    public TextView nameView, yearView, genreView, plotView;
    public RatingBar ratingBar;
    public ImageView posterView;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    /**
     * isTv comes from HomeActivity.isAndroidTv with the screen density, and isTablet from the
     * isTablet resource; onCreate sets both before choosing a layout.
     */
    public boolean isTv, isTablet;
    public HistoryStore historyStore;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        isTv = HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi);
        // TV wins over tablet, so a tablet detected as TV gets the TV layout. Every layout needs
        // all the view ids looked up below, because the results are used without null checks.
        setContentView(isTv ? R.layout.activity_series_detail_tv : isTablet ? R.layout.activity_series_detail : R.layout.activity_series_detail_mobile);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The five keys read below must be set by the opener; a missing string extra reads as
        // null.
        Bundle extras = getIntent().getExtras();
        seriesName = extras.getString("seriesName");
        seriesImage = extras.getString("seriesImage");
        releaseDate = extras.getString("releaseDate");
        seriesRating = extras.getString("seriesRating");
        seriesId = extras.getString("series_stream_id");
        historyStore = new HistoryStore(this);

        nameView = findViewById(R.id.series_detail_name);
        yearView = findViewById(R.id.series_detail_year);
        genreView = findViewById(R.id.series_detail_genre);
        plotView = findViewById(R.id.series_detail_plot);
        ratingBar = findViewById(R.id.series_detail_rating);
        posterView = findViewById(R.id.series_detail_poster);
        seasonListView = findViewById(R.id.series_detail_seasons);
        episodeListView = findViewById(R.id.series_detail_episodes);

        nameView.setText(seriesName);
        yearView.setText(releaseDate);
        Glide.with(this).load(seriesImage).placeholder(R.drawable.placeholderblue1).into(posterView);
        try {
            // Ratings are out of 10; the five-star bar gets half, e.g. "7.4" gives 3.7.
            ratingBar.setRating(Float.parseFloat(seriesRating) / 2);
        } catch (Exception e) {
            // A missing rating (parseFloat of null throws) or a non-numeric rating lands here and
            // shows zero stars.
            ratingBar.setRating(0);
        }

        // Each season string is bound to R.id.season_number in the season row layout.
        seasonAdapter = new ArrayAdapter<>(this, R.layout.activity_series_detail_season_item, R.id.season_number, seasonNumbers);
        seasonListView.setAdapter(seasonAdapter);
        // SeasonClickListener notifies tvEpisodeAdapter on TV and episodeAdapter elsewhere, so
        // only that one is made.
        if (isTv) {
            tvEpisodeAdapter = new EpisodeAdapter(this, R.layout.activity_series_detail_episode_item_tv, episodeList);
            episodeListView.setAdapter(tvEpisodeAdapter);
        } else {
            episodeAdapter = new EpisodeAdapter(this, R.layout.activity_series_detail_episode_item, episodeList);
            episodeListView.setAdapter(episodeAdapter);
        }
        episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes episodeList, the same list the visible adapter shows, so
                // row n plays episode n of selectedSeason.
                playEpisode(position);
            }
        });
        // The request is sent last because the loader notifies adapters that must already exist.
        loadSeriesInfo();
    }

    /** POSTs get_series_info for seriesId; SeasonListLoader fills the lists from the reply. */
    public final void loadSeriesInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("username", AppConfig.portalUsername);
        params.put("password", AppConfig.portalPassword);
        params.put("action", "get_series_info");
        params.put("series_id", seriesId);
        // The URL is the active portal plus seriesPlayerApiPath; failures go to VodErrorListener,
        // and this class does not retry.
        RequestQueueSingleton.getInstance(this).addToRequestQueue(new ApiRequest(1, AppConfig.activePortalUrl + AppConfig.seriesPlayerApiPath, params,
                new SeasonListLoader(this), new VodErrorListener(this)));
    }

    /**
     * Reads the get_series_info reply: the info pane, then one Season per key of "episodes" (the
     * season number) into ChannelRepository.seasons, and shows the first season's episodes.
     */
    public static class SeasonListLoader implements Response.Listener<String> {
        /**
         * The reply is written straight into this activity's fields and views.
         */
        public final TvSeriesMobileDetailActivity activity;

        public SeasonListLoader(TvSeriesMobileDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject reply = new JSONObject(response);
                // If "info" is missing, getJSONObject throws and the catch drops the whole reply,
                // leaving the lists unchanged.
                JSONObject info = reply.getJSONObject("info");
                activity.genre = info.optString("genre");
                activity.plot = info.optString("plot");
                activity.genreView.setText(activity.genre);
                activity.plotView.setText(activity.plot);

                // "episodes" must be an object keyed by season number; if it is not, genre and
                // plot are already shown, but no seasons are.
                JSONObject episodes = reply.getJSONObject("episodes");
                // Both are cleared together so that the static ChannelRepository.seasons and the
                // visible season list describe the same series; otherwise seasons from a series
                // opened earlier would remain.
                ChannelRepository.seasons.clear();
                activity.seasonNumbers.clear();
                Iterator<String> keys = episodes.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray items = episodes.getJSONArray(key);
                    Season season = new Season();
                    for (int i = 0; i < items.length(); i++) {
                        season.episodes.add(items.getJSONObject(i));
                    }
                    // The map is keyed by the int and the list keeps the string. For example, key
                    // "2" gives seasons.put(2, …) and the row "2", so a key must be numeric.
                    ChannelRepository.seasons.put(Integer.parseInt(key), season);
                    activity.seasonNumbers.add(key);
                }
                activity.seasonAdapter.notifyDataSetChanged();
                // TV and tablet rows take SeasonClickListener (TvSeriesOneActivity's detail),
                // phone rows SeasonClickListener2 (TvSeriesMobileActivity's).
                if (activity.isTv || activity.isTablet) {
                    // The listener receives the loader, not the activity, so it reaches the
                    // activity's fields through this.activity.
                    activity.seasonListView.setOnItemClickListener(new SeasonClickListener(this, activity.uiModeManager));
                } else {
                    activity.seasonListView.setOnItemClickListener(new SeasonClickListener2(this));
                }
                // With no seasons, the episode list is left as it was, which on first load is
                // empty.
                if (!activity.seasonNumbers.isEmpty()) {
                    // The first key becomes the shown season. For example, keys "1" and "2" give
                    // selectedSeason 1.
                    activity.selectedSeason = Integer.parseInt(activity.seasonNumbers.get(0));
                    activity.episodeList.clear();
                    // Copies the season's episodes into the list the adapter already holds.
                    activity.episodeList.addAll(ChannelRepository.seasons.get(activity.selectedSeason).episodes);
                    (activity.isTv ? activity.tvEpisodeAdapter : activity.episodeAdapter).notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Any parse error is only logged; the screen keeps whatever had been filled in by
                // then.
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the series to history, keeps the season and episode as the last watched, and opens
     * the player: "vodijkplayer" Ijk, "vodexoplayer" (the default) Exo, anything else VLC.
     */
    public final void playEpisode(int position) {
        try {
            JSONObject episode = (JSONObject) episodeList.get(position);
            // A missing episode_num or id throws into the catch below, so the player does not
            // open. A missing title becomes "".
            String episodeNum = episode.getString("episode_num");
            String title = episode.optString("title");
            // The contains check keeps the same series from being added again on every episode
            // played.
            if (!historyStore.getAll().contains(AppConfig.activePortalUrl + seriesId)) {
                historyStore.add(AppConfig.activePortalUrl + seriesId);
            }
            // Keyed by the series name, with the season as a string and episode_num as given.
            historyStore.setLastEpisode(seriesName, String.valueOf(selectedSeason), episodeNum);

            // For example, id 55 with extension mkv gives base + "/series/" + user + "/" + pass +
            // "/55.mkv".
            String url = AppConfig.streamBaseUrl + "/series/" + AppConfig.portalUsername + "/" + AppConfig.portalPassword
                    + "/" + episode.getString("id") + "." + episode.getString("container_extension");
            // The Exo and VLC players keep the resume position under "name"; TvSeriesOneActivity
            // reads it back as series name + season + episode. The Ijk player shows "name".
            String name = seriesName + selectedSeason + episodeNum;
            // Mode 0 is MODE_PRIVATE. With no stored choice, the default "vodexoplayer" selects
            // the Exo player.
            String playerString = getSharedPreferences("playerPreferences", 0).getString("appplayer", "vodexoplayer");
            Intent playerIntent;
            if (playerString.equals("vodijkplayer")) {
                playerIntent = new Intent(this, IjkVideoPlayerActivity.class);
                name = title;
            } else if (playerString.equals("vodexoplayer")) {
                playerIntent = new Intent(this, ExoNewMoviesPlayerActivity.class);
            } else {
                playerIntent = new Intent(this, VlcM3uMoviesActivity.class);
            }
            playerIntent.putExtra("url", url);
            playerIntent.putExtra("name", name);
            playerIntent.putExtra("orgName", title);
            playerIntent.putExtra("description", plot);
            playerIntent.putExtra("logo", seriesImage);
            playerIntent.putExtra("vodOrSeries", "series");
            playerIntent.putExtra("seasonNo", selectedSeason);
            playerIntent.putExtra("seasonNameNumberIs", String.valueOf(selectedSeason));
            playerIntent.putExtra("epPos", position);
            playerIntent.putExtra("sFocus", "natural");
            playerIntent.putExtra("streamId", episode.getString("id"));
            playerIntent.putExtra("mGenre", genre);
            playerIntent.putExtra("mYear", releaseDate);
            playerIntent.putExtra("series_stream_id", seriesId);
            // Started for result with request code 99.
            startActivityForResult(playerIntent, 99);
        } catch (Exception e) {
            // Only logged; the screen stays as it was.
            e.printStackTrace();
        }
    }

    /** Episode rows: "number. title" of each get_series_info episode. */
    public static class EpisodeAdapter extends ArrayAdapter<Object> {
        /**
         * Kept here because getView inflates the row itself, using the TV or normal episode layout
         * chosen in onCreate.
         */
        public final int layout;

        public EpisodeAdapter(Context context, int layout, List episodes) {
            super(context, layout, episodes);
            this.layout = layout;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused as is; only its text is replaced below.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            }
            // Items are the get_series_info JSONObjects. For example, episode_num 3 and title
            // "Pilot" give "3. Pilot"; missing fields print as empty.
            JSONObject episode = (JSONObject) getItem(position);
            ((TextView) view.findViewById(R.id.series_detail_episode_title)).setText(episode.optString("episode_num") + ". " + episode.optString("title"));
            return view;
        }
    }
}
