/*
 * Shows one movie from an M3U playlist, with its details, a rating bar and the saved playback
 * progress, and launches the chosen player. onCreate measures the real display to pick a TV or
 * standard layout. It then reads the movie fields from the intent extras, shows the stored
 * progress for this movie name from PlaybackStore, fills the views and loads the poster and
 * background. The play button records the movie in HistoryStore, builds the stream URL and starts
 * the selected player with request code 99. When that player returns, onActivityResult takes the
 * stream id and index from the static fields and refreshes the progress bar.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.LocaleHelper;
import app.core.AppConfig;
import app.core.ProgressCalculator;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.storage.PlaybackStore;
import com.staff.faciltv.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * VOD detail page for M3U playlists. Shows the movie details and the saved playback
 * progress, and launches the selected player.
 */
public class MoviesOneSingleActivity extends AppCompatActivity {

    /**
     * Views are bound in onCreate from whichever layout was chosen, so both TV and standard
     * layouts must define these ids.
     */
    public Button playButton;
    public TextView nameView;
    public TextView genreView;
    public TextView yearView;
    public TextView lengthView;
    public TextView directorView;
    public TextView castView;
    public TextView plotView;
    public RatingBar ratingBar;
    public ImageView posterView;

    public String username;
    public String password;
    /**
     * Bundle.getString returns null for missing keys, so these empty defaults can become null
     * after onCreate.
     */
    public String movieImage = "";
    public String genre = "";
    public String releaseDate = "";
    public String duration = "";
    public String plot = "";
    public String cast = "";
    public String rating = "";
    public String director = "";
    public String streamId;
    public String movieName;
    public String streamExt;
    /**
     * Static, so it is created by the first instance that finds it null and then reused by every
     * later instance in the process.
     */
    public static FavouritesStore sharedFavourites;
    /**
     * onActivityResult copies these static values into streamId and movieIndex after a player
     * returns.
     */
    public static String lastStreamId;
    public static int lastMovieIndex;
    public int movieIndex;
    public int categoryIndex;
    public RelativeLayout topLayout;
    /**
     * Playback records are looked up by movie name, not by stream id.
     */
    public PlaybackStore playbackStore;
    public RelativeLayout progressLayout;
    public SeekBar progressBar;
    /**
     * Turns a stored position and duration into the bar's progress value.
     */
    public ProgressCalculator progressCalculator;
    public DisplayMetrics displayMetrics;
    public HistoryStore historyStore;


    public boolean isTablet;

    @Override
    public void attachBaseContext(Context base) {
        // Resources used in onCreate, including the layout choice and strings, resolve through the
        // context that LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Delegates to addToHistory; the play listener wraps the call in a try, so a failure here
     * never blocks playback.
     */
    public static void addToHistoryFor(MoviesOneSingleActivity activity) {
        activity.addToHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTablet and the TV check have to run before setContentView, because they decide the
        // layout and window flags.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics =new DisplayMetrics();
        // getRealMetrics reports the full display size, and its densityDpi is passed to
        // HomeActivity.isAndroidTv together with the UI mode manager.
        this.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        Log.d(TAG, "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        boolean isTv = HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi);

        int layout = isTv ? R.layout.activity_movies_one_single_tv : R.layout.activity_movies_one_single;
        setContentView(layout);
        // Tablets also hide the action bar and call HomeActivity.hideSystemUi; every device gets
        // the fullscreen and keep-screen-on flags.
        if(isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
        if (actionBar!=null) {
            actionBar.hide();
        }
            HomeActivity.hideSystemUi(((Activity)MoviesOneSingleActivity.this));
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        Log.d(TAG, "onCreate: movies single activity");

        // The credentials are copied once, so later changes to AppConfig do not reach this
        // instance's URLs.
        username = AppConfig.portalUsername;
        password = AppConfig.portalPassword;

        Intent intent = getIntent();
        // The intent must carry extras, because getExtras() returns null without them and these
        // lines would throw.
        movieImage = intent.getExtras().getString("movieImage");
        genre = intent.getExtras().getString("movieGenre");
        plot = intent.getExtras().getString("moviePlot");
        cast = intent.getExtras().getString("movieCast");
        rating = intent.getExtras().getString("movieRating");
        director = intent.getExtras().getString("movieDirector");
        releaseDate = intent.getExtras().getString("releaseDate");
        duration = intent.getExtras().getString("duration");
        streamId = intent.getExtras().getString("streamId");
        movieName = intent.getExtras().getString("name");
        streamExt = intent.getExtras().getString("streamExt");

        intent.getExtras().getBoolean("isFav");
        // A missing "mIndex" or "catIndex" reads as 0.
        movieIndex = intent.getExtras().getInt("mIndex");
        categoryIndex = intent.getExtras().getInt("catIndex");

        playbackStore = new PlaybackStore(this);
        progressLayout = (RelativeLayout) findViewById(R.id.movie_progress_layout);
        progressBar = (SeekBar) findViewById(R.id.movie_progressBar);
        // Clearing the SeekBar's padding lets its track span the full width of its layout.
        progressBar.setPadding(0, 0, 0, 0);

        // The progress row starts hidden, so if the stored values fail to parse, the catch below
        // leaves it hidden rather than showing a stale bar.
        progressLayout.setVisibility(View.GONE);
        progressCalculator =  new ProgressCalculator();

        try {
            if(playbackStore != null){
                // Long.parseLong throws NumberFormatException when a stored duration or position
                // is not a whole number, and the catch keeps the row hidden.
                if(playbackStore.getNames().contains(movieName)){
                    long totalDuration = Long.parseLong(playbackStore.getDuration(movieName));
                    long currentPosition = Long.parseLong(playbackStore.getPosition(movieName));
                    // Progress is the position's share of the duration.
                    int progress = progressCalculator.getProgress(currentPosition, totalDuration);
                    progressBar.setProgress(progress);

                    progressLayout.setVisibility(View.VISIBLE);

                }else{
                    progressBar.setProgress(0);
                    progressLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        nameView = (TextView) findViewById(R.id.movie_name_is);
        posterView = (ImageView) findViewById(R.id.poster);
        playButton = (Button) findViewById(R.id.play_movie_button);

        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        genreView = (TextView) findViewById(R.id.genre);
        yearView = (TextView) findViewById(R.id.year);
        lengthView = (TextView) findViewById(R.id.length);
        directorView = (TextView) findViewById(R.id.director);
        castView = (TextView) findViewById(R.id.actors);
        plotView = (TextView) findViewById(R.id.description);

        // A favourites store is created only if no earlier instance made one.
        if (sharedFavourites == null) {
            sharedFavourites = new FavouritesStore(this);
        }
        historyStore = new HistoryStore(this);

        ImageView back_icon = (ImageView) findViewById(R.id.back_btn);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            nameView.setText(movieName);
            // The poster URL is used only when non-null, non-empty and not "n/a" in any case;
            // otherwise the bundled placeholder is loaded.
            if (movieImage != null && !movieImage.isEmpty() && !movieImage.equalsIgnoreCase("n/a")) {
                Glide.with(this).load(movieImage).placeholder(R.drawable.placeholderblue1).into(posterView);
            } else {
                Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterView);
            }

            try {
                // Ratings are on a 10-point scale and halved for the five-star bar, so "7.4"
                // becomes 3.7. Null, "null", empty and "N/A" give 0. A non-numeric value throws in
                // parseFloat, and the bar keeps its previous rating.
                if (rating != null && !rating.equals("null") && !rating.isEmpty() && !rating.equalsIgnoreCase("N/A")) {
                    float ratingNum = Float.parseFloat(rating);
                    float ratingNumFive = ratingNum / 2;
                    Log.d(TAG, "onCreateView: " + ratingNumFive);
                    ratingBar.setRating(ratingNumFive);
                } else {
                    ratingBar.setRating(0);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();

            }

            genreView.setText(genre);

            yearView.setText(releaseDate);
            lengthView.setText(duration);

            directorView.setText(director);
            castView.setText(cast);
            plotView.setText(plot);
        } catch (Exception e) {
            // An exception earlier in this block leaves the remaining views unfilled, but onCreate
            // continues.
            e.printStackTrace();
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            intent.getExtras().getString("coverback");
            // Only null takes the plain colour directly; an empty or "n/a" string still reaches
            // Glide, where a failed load ends in onLoadFailed's colour.
            if (movieImage == null) {
                topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            } else {
                // The image is decoded at 3 by 5 pixels and center-cropped, then stretched across
                // the layout when set as its background.
                Glide.with(this).load(movieImage).override(3, 5).centerCrop().into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        Drawable object = (Drawable) resource;
                        topLayout.setBackground(object);
                    }

                    // Clearing does nothing, so the last background stays in place.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }


                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));

                    }

                    // The fallback colour covers the layout from the start of loading until
                    // onResourceReady swaps in the image.
                    @Override
                    public void onLoadStarted(Drawable errorDrawable) {
                        topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));

                    }
                });
            }
        } catch (Exception e) {
            // Used when the lookup or Glide setup throws; this relies on topLayout having been
            // found before the failure.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // History is written before the player is chosen or started.
                    addToHistoryFor(MoviesOneSingleActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // "vodijkplayer" opens IjkVideoPlayerActivity and "vodexoplayer", also the default,
                // opens ExoNewMoviesPlayerActivity. Any other value opens the VLC activity.
                String playerString = getSharedPreferences("playerPreferences", 0).getString("appplayer", "vodexoplayer");
                // With streamId "1234" and streamExt "ts" the URL ends in
                // "/movie/<username>/<password>/1234.ts"; each branch below builds the same
                // string.
                String url = AppConfig.streamBaseUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExt;

                Intent playerIntent;
                if(playerString.equals("vodijkplayer"))
                {
                    url = AppConfig.streamBaseUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExt;
                    playerIntent = new Intent(MoviesOneSingleActivity.this, IjkVideoPlayerActivity.class);
                }
                else if(playerString.equals("vodexoplayer"))
                {
                    url = AppConfig.streamBaseUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExt;
                    playerIntent = new Intent(MoviesOneSingleActivity.this, ExoNewMoviesPlayerActivity.class);
                }
                else
                {
                    //VLC
                    playerIntent = new Intent(MoviesOneSingleActivity.this, VlcM3uMoviesActivity.class );
                    url = AppConfig.streamBaseUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExt;
                }

                playerIntent.putExtra("url", url);
                playerIntent.putExtra("name", movieName);
                playerIntent.putExtra("description", plot);
                playerIntent.putExtra("orgName", movieName);
                playerIntent.putExtra("logo", movieImage);
                playerIntent.putExtra("vodOrSeries", "vod");
                playerIntent.putExtra("mIndex", movieIndex);
                playerIntent.putExtra("catIndex", categoryIndex);
                playerIntent.putExtra("sFocus", "natural");
                playerIntent.putExtra("streamId", streamId);
                playerIntent.putExtra("mGenre", genre);
                playerIntent.putExtra("mYear", releaseDate);
                // Players launched from here receive "portal" set to "m3uplay" along with the
                // movie details.
                playerIntent.putExtra("portal", "m3uplay");
                // Request code 99 is what onActivityResult checks to refresh the progress bar.
                startActivityForResult(playerIntent, 99);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only request code 99 is handled, and resultCode is not checked, so cancelled and
        // completed returns refresh the same way.
        if (requestCode == 99) {
            try{
                // Takes the index and stream id from the static fields, so the next play tap
                // builds its URL and history key from them, while the progress lookup below still
                // uses movieName.
                movieIndex = lastMovieIndex;
                streamId = lastStreamId;
                try {
                    if(playbackStore != null){
                        // Re-reads the record the player may have saved so the bar reflects the
                        // new position; with no record the row is hidden and reset to 0.
                        if(playbackStore.getNames().contains(movieName)){
                            long totalDuration = Long.parseLong(playbackStore.getDuration(movieName));
                            long currentPosition = Long.parseLong(playbackStore.getPosition(movieName));
                            // Progress is the position's share of the duration.
                            int progress = progressCalculator.getProgress(currentPosition, totalDuration);
                            progressBar.setProgress(progress);
                            progressLayout.setVisibility(View.VISIBLE);
                        }else{
                            progressBar.setProgress(0);
                            progressLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Stores AppConfig.activePortalUrl + streamId only when that key is not already present, so
     * replays keep one entry. Store exceptions are printed and swallowed.
     */
    public final void addToHistory() {
        // For activePortalUrl "P" and streamId "1234" the key is "P1234"; the store is skipped
        // when it is null or the key already exists.
        try {
            if (historyStore != null && !historyStore.getItems().contains(AppConfig.activePortalUrl + streamId)) {
                historyStore.addItem(AppConfig.activePortalUrl + streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The tag is declared at the end of the class, but static fields are visible throughout it, so
     * the earlier log calls can use it.
     */
    private static final String TAG = "MoviesOneSingleActivity";
}
