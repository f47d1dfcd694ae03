/*
 * Shows one M3U movie's details and starts playback of its VOD stream in the player the user
 * picked. onCreate reads the movie's fields from the launching intent's extras and the portal
 * credentials from AppConfig. It fills the text views, loads the poster, and uses a tiny copy of
 * the same image as the top layout's background. The play button first records the movie in the
 * history store. It then builds the stream URL from AppConfig and the intent fields, and starts
 * the chosen player activity with the same details passed on as extras.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.LocaleHelper;
import app.core.AppConfig;
import app.core.storage.HistoryStore;
import com.staff.faciltv.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Detail screen for M3U movies. Shows the movie details, loads the poster and background
 * and launches the selected VOD stream in the chosen player.
 */
public class MoviesM3uDetailActivity extends AppCompatActivity {

    private static final String TAG = "MoviesM3uDetailActivity";

    /**
     * View references are looked up once in onCreate from activity_movies_m3u_detail and stay null
     * until then.
     */
    public Button playButton;
    public TextView nameView;
    public TextView genreView;
    public TextView yearView;
    public TextView lengthView;
    public TextView directorView;
    public TextView castView;
    public TextView plotView;
    public TextView ratingView;
    public ImageView posterView;

    /**
     * username and password are not typed in on this screen. onCreate fills them from
     * AppConfig.portalUsername and AppConfig.portalPassword, and they become path segments of the stream
     * URL.
     */
    public String username;
    public String password;
    /**
     * These empty defaults are overwritten in onCreate by Bundle.getString, which returns null for
     * a missing key, so every one of these fields can end up null.
     */
    public String movieImage = "";
    public String genre = "";
    public String releaseDate = "";
    public String duration = "";
    public String plot = "";
    public String cast = "";
    public String rating = "";
    public String director = "";
    /**
     * streamId and streamExt become the file name at the end of the stream URL, and streamId is
     * also part of the history key.
     */
    public String streamId;
    public String movieName;
    public String streamExt;
    /**
     * Read from the "mIndex" and "catIndex" extras (0 when absent) and passed unchanged to the
     * player activity.
     */
    public int movieIndex;
    public int categoryIndex;
    public RelativeLayout topLayout;

    /**
     * Created in onCreate; addToHistory checks it for null, so a call before onCreate records
     * nothing.
     */
    public HistoryStore historyStore;


    public boolean isTablet;

    /**
     * Delegates to the instance's addToHistory; the play listener calls it inside a try, so any
     * exception here cannot stop playback from starting.
     */
    public static void addToHistoryFor(MoviesM3uDetailActivity activity) {
        activity.addToHistory();
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context is replaced by whatever LocaleHelper.wrap returns before the framework
        // attaches it, so every resource lookup from onCreate onward goes through that context.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_m3u_detail);
        Log.d(TAG, "onCreate: movies single activity");

        // The credentials are copied once when the screen is created, so a later change to
        // AppConfig does not alter URLs built by this instance.
        username = AppConfig.portalUsername;
        password = AppConfig.portalPassword;

        historyStore = new HistoryStore(this);

        // The launching intent must carry extras, because getExtras() returns null without them
        // and these calls would then throw before the layout is filled.
        movieImage = getIntent().getExtras().getString("movieImage");
        genre = getIntent().getExtras().getString("movieGenre");
        plot = getIntent().getExtras().getString("moviePlot");
        cast = getIntent().getExtras().getString("movieCast");
        rating = getIntent().getExtras().getString("movieRating");
        director = getIntent().getExtras().getString("movieDirector");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        duration = getIntent().getExtras().getString("duration");
        streamId = getIntent().getExtras().getString("streamId");
        movieName = getIntent().getExtras().getString("name");
        streamExt = getIntent().getExtras().getString("streamExt");

        getIntent().getExtras().getBoolean("isFav");
        movieIndex = getIntent().getExtras().getInt("mIndex");
        categoryIndex = getIntent().getExtras().getInt("catIndex");

        // The done button just finishes the activity, returning to whatever launched it.
        Button done_btn = (Button) findViewById(R.id.finish_movie_button);
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameView = (TextView) findViewById(R.id.movie_name_is);
        posterView = (ImageView) findViewById(R.id.poster);
        playButton = (Button) findViewById(R.id.play_movie_button);

        ratingView = (TextView) findViewById(R.id.rating);
        genreView = (TextView) findViewById(R.id.genre);
        yearView = (TextView) findViewById(R.id.year);
        lengthView = (TextView) findViewById(R.id.length);
        directorView = (TextView) findViewById(R.id.director);
        castView = (TextView) findViewById(R.id.actors);
        plotView = (TextView) findViewById(R.id.description);

        try {
            nameView.setText(movieName);
            // A real poster URL must be non-null, non-empty and not "n/a" in any letter case;
            // otherwise only the bundled placeholder drawable is loaded.
            if (movieImage != null && !movieImage.isEmpty() && !movieImage.equalsIgnoreCase("n/a")) {
                Glide.with(this).load(movieImage).placeholder(R.drawable.placeholderblue1).into(posterView);
            } else {
                Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterView);
            }

            // Its own try means a failure setting the rating is printed and the remaining fields
            // are still filled.
            try {
                ratingView.setText(rating);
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
            e.printStackTrace();
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            getIntent().getExtras().getString("coverback");
            // Only null selects the plain colour here; an empty or "n/a" image string still goes
            // to Glide, and if that load fails, onLoadFailed falls back to the same colour.
            if (movieImage == null) {
                topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            } else {
                // Glide decodes the image at 3 by 5 pixels and center-crops it, and setting that
                // drawable as the layout background stretches it over the whole layout.
                Glide.with(this).load(movieImage).override(3, 5).centerCrop().into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        Drawable object = (Drawable) resource;
                        topLayout.setBackground(object);
                    }

                    // Nothing is done on clear, so the layout keeps whichever background it last
                    // received.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }


                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));

                    }

                    // The fallback colour is painted as soon as loading starts, so it shows until
                    // onResourceReady replaces it with the image.
                    @Override
                    public void onLoadStarted(Drawable errorDrawable) {
                        topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));

                    }
                });
            }
        } catch (Exception e) {
            // Reached when the lookup or Glide setup throws; topLayout is used again here, so this
            // fallback relies on the lookup at the start of the try having succeeded.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Tablets also hide the action bar and go through HomeActivity.hideSystemUi; every device
        // gets the fullscreen and keep-screen-on flags.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(((Activity) MoviesM3uDetailActivity.this));
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The history entry is written before the player starts, so a replay launched
                    // from this screen is already counted.
                    addToHistoryFor(MoviesM3uDetailActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // "vodijkplayer" opens IjkVideoPlayerActivity, and "vodexoplayer", also the
                // default when nothing is stored, opens ExoNewMoviesPlayerActivity. Any other
                // stored value falls to the VLC activity.
                String playerString = getSharedPreferences("playerPreferences", 0).getString("appplayer", "vodexoplayer");
                // For streamId "1234" and streamExt "mkv" this gives streamBaseUrl +
                // "/movie/<username>/<password>/1234.mkv"; a null field is appended as the text
                // "null".
                String url = AppConfig.streamBaseUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExt;

                Intent playerIntent;
                if(playerString.equals("vodijkplayer"))
                    playerIntent = new Intent(MoviesM3uDetailActivity.this, IjkVideoPlayerActivity.class);
                else if(playerString.equals("vodexoplayer"))
                    playerIntent = new Intent(MoviesM3uDetailActivity.this, ExoNewMoviesPlayerActivity.class);
                else
                    {
                        //VLC
                        playerIntent = new Intent(MoviesM3uDetailActivity.this, VlcM3uMoviesActivity.class);
                    }

                // "name" and "orgName" both carry movieName, and "vodOrSeries" marks the stream as
                // a movie for the player.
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

                // The player is started for a result with request code 99.
                startActivityForResult(playerIntent, 99);
            }
        });

    }

    /**
     * Stores the key AppConfig.activePortalUrl + streamId only when that exact key is not
     * already present, so repeated plays keep a single entry. Store exceptions are printed and
     * swallowed.
     */
    public final void addToHistory() {
        try {
            // The key is the portal URL followed directly by the stream id, with no separator; a
            // null streamId makes the key end in the text "null".
            if (historyStore != null && !historyStore.getItems().contains(AppConfig.activePortalUrl + streamId)) {
                historyStore.addItem(AppConfig.activePortalUrl + streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
