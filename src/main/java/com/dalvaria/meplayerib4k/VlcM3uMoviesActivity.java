/*
 * Plays one movie or episode full screen through LibVLC and handles what surrounds it: seek
 * previews, speed stepping, track and aspect dialogs, favourites, resume positions and
 * next/previous. onCreate reads intent extras, wires the controls and calls playUrl, which builds
 * a fresh LibVLC and MediaPlayer. Player events and onNewVideoLayout then fill the resolution
 * labels and size the surface. Most next/previous paths save the position, start a new instance of
 * this activity with new extras and finish, while episode links are played in place through
 * startPlayback. Several Handler loops share the fields below and stop on isDestroyed or on their
 * own flags.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import app.core.AppConfig;
import app.iptv.core.Episode;
import app.core.MediaLoader;
import app.iptv.core.VodCache;
import app.core.ProgressCalculator;
import app.core.ResolutionFormatter;
import app.iptv.core.VodCategory;
import app.core.Session;
import app.iptv.core.VodItem;
import app.core.adapters.AspectRatioAdapter;
import app.core.adapters.TrackAdapter;
import app.iptv.core.model.AspectOption;
import app.iptv.core.TrackItem;
import app.core.model.Channel2;
import app.core.model.Movie;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.storage.PlaybackStore;
import app.network.RequestQueueSingleton;

import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity;
import com.staff.faciltv.R;
import com.warkiz.widget.IndicatorSeekBar;

import androidx.appcompat.app.AppCompatActivity;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VlcM3uMoviesActivity extends AppCompatActivity
        implements View.OnClickListener, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Layout mode read by updateVideoLayout: 0 fits the whole picture, 1 fills the window and
     * crops, 2 stretches to the window, 3 and 4 force 16:9 and 4:3, and 5 keeps the visible video
     * size. Any other value takes none of those branches. Being static, the value is shared by
     * every instance, including the ones each next/previous relaunch creates.
     */
    public static int aspectMode;
    /**
     * Resume positions are keyed by movieTitle and stored as strings. The store is static and is
     * created by the first onCreate that finds it null, so every later instance in the process
     * reuses that same object.
     */
    public static PlaybackStore resumeStore;
    /**
     * Snapped in onCreate to common panel heights. Example: a reported height of 1200 becomes 1080
     * and 700 becomes 720, while 1440 falls outside both ranges and is kept as is.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * The six speed levels that applySpeed, applySpeedForward and the press handlers compare
     * playbackSpeed against with ==. playbackSpeed should only ever be assigned one of these
     * fields, because a float that equals none of them matches no branch.
     */
    public static float speedNormal = 1.0F;
    public static float speedDouble = 2.0F;
    public static float speedQuadruple = 4.0F;
    public static float speedOctuple = 8.0F;
    public static float speedHexadecuple = 16.0F;
    public static float speed32x = 32.0F;
    public SurfaceView surfaceView;
    public MediaPlayer mediaPlayer = null;
    public FrameLayout videoFrame = null;
    /**
     * Main-thread handler used only by the layout listener from playUrl, so that several layout
     * changes in a row collapse into one updateVideoLayout call.
     */
    public Handler uiHandler = new Handler();
    /**
     * Built on the first playUrl call and reused afterwards. It reacts to size or position changes
     * of videoFrame by scheduling updateVideoLayout.
     */
    public View.OnLayoutChangeListener layoutListener = null;
    public ImageView playPauseIcon, nextIcon, prevIcon, forwardIcon, backwardIcon, backButton;
    public ImageView audioTrackButton, subtitleButton, zoomButton, settingsButton, favouriteButton;
    public SurfaceHolder surfaceHolder;
    public LinearLayout tvLayout, optionsLayout;
    public LinearLayout vodLayout;
    public DisplayMetrics displayMetrics;
    public String movieTitle;
    public String description = "";
    public String logo = "";
    public String streamUrl, username, password, orgName;
    public String streamId, releaseYear, genre, favouriteLabel;
    public String yearGenreText = "";
    /**
     * isTablet comes from a boolean resource and decides whether onCreate and onSystemUiChanged
     * hide the system bars. speedTextPending is read by the delayed hide that applySpeed posts at
     * normal speed, and every faster speed clears it.
     */
    public boolean isTablet, speedTextPending;
    public LibVLC libVlc;
    public TextView playbackSpeedText, resolutionText, channelResolutionText, vodDescription;
    public TextView vodQualityFull, vodQualityHd, vodQuality4k, upperMovieName;
    /**
     * Buffer size of the decoded video as reported by onNewVideoLayout. A zero in either value
     * means the size is not yet known, and updateVideoLayout then lets the views fill the parent.
     */
    public int videoHeight = 0, videoWidth = 0;
    /**
     * Visible picture size and sample aspect ratio from onNewVideoLayout. updateVideoLayout
     * divides by visibleWidth and visibleHeight, and it applies sarNum/sarDen only when the two
     * differ.
     */
    public int visibleHeight = 0, visibleWidth = 0, sarNum = 0, sarDen = 0;
    /**
     * Seconds added per key press or per speed tick. seekCount counts presses inside the current
     * burst and picks the D-pad step, and applySpeedForward/applySpeedBackward overwrite the step
     * with the speed multiplier.
     */
    public int forwardStepSec = 10, backwardStepSec = 10, seekCount = 0;
    /**
     * Seek offsets in seconds relative to seekBasePosition. The forward offset grows positive and
     * the backward one grows negative, and seekRunnable turns them into milliseconds only at the
     * moment it seeks.
     */
    public int accumulatedForward, accumulatedBackward;
    /**
     * Direction of the seek that is still pending. seekRunnable applies only the flagged
     * direction, and switching direction reads the other direction's target as the new base when
     * its flag is still set.
     */
    public boolean isForwarding, isBackwarding;
    /**
     * While true, forwardRunnable or backwardRunnable re-post themselves every 100 ms. Clearing
     * the flag, as resetSeekState and the D-pad seeks do, stops the ticks after the current run.
     */
    public boolean fastForwarding = false, fastRewinding = false;
    /**
     * The first forward or rewind press after a reset calls resetSeekState. For example, pressing
     * forward while a rewind is running first returns the speed to normal and stops the rewind
     * ticks, and only then starts forward ticks at x2.
     */
    public boolean firstForwardPress = true, firstBackwardPress = true;
    /**
     * Current speed step for forward/rewind preview. The player itself stays paused during the
     * preview, and this value only sets how many seconds each 100 ms tick adds.
     */
    public float playbackSpeed = 1.0F;
    public ImageView playbackSpeedImage, livePoster, playerVodLogo;
    public TextView playerVodName, playerVodYearGenre, secForwardText, durationLabel, vodTime, vodDate,
            vodDay;
    public IndicatorSeekBar progressBar;
    public RelativeLayout playerUpperLayout;
    public LinearLayout playerControlsLayout, forwardBackwardLayout;
    public Handler progressHandler = new Handler();
    public ProgressCalculator timeFormatter;
    /**
     * Cleared by resetPlaybackFlags just before onCreate tests it, so onCreate always goes on to
     * call playUrl.
     */
    public boolean urlLoaded = false;
    public FavouritesStore favouritesStore;
    public HistoryStore vodHistory;
    public FavouritesStore m3uFavourites = null;
    public HistoryStore recentList;
    public VodItem currentMovie;
    public VodCategory currentSeries;
    /**
     * Position of the current item in whichever list categoryIndex selects. Both values arrive as
     * "mIndex" and "catIndex" extras and are passed on unchanged, or moved by one, to the next
     * relaunch.
     */
    public int movieIndex, categoryIndex;
    /**
     * Together with vodOrSeries equal to "series", makes seekForward and seekBackward return at
     * once. resetPlaybackFlags sets it false.
     */
    public boolean isSeriesPlayback;
    /**
     * Background resolver for the newest next/previous press on portal items. Before a new loader
     * is started, the old one gets its cancelled flag, so only the latest press plays.
     */
    public StreamUrlLoader streamLoader;
    /**
     * Set by resetPlaybackFlags. resumeOrStart clears it after its first run, so the resume dialog
     * is offered at most once per instance even though Playing events repeat after every pause.
     */
    public boolean resumeCheckPending;
    public Vector<TrackItem> subtitleTracks = new Vector<>();
    public Vector<TrackItem> audioTracks = new Vector<>();
    public Vector<AspectOption> aspectRatioOptions = new Vector<>();
    /**
     * Key under which resumeOrStart looked up the stored position. The "start from beginning"
     * button removes the entry stored under it.
     */
    public String channelKey;
    public String currentPosText = "", totalTimeText = "";
    /**
     * Counts runs of hideIndicatorTask, which hides the seek bar's value bubble at startup.
     * onCreate resets it to 0 before posting the task.
     */
    public int hideIndicatorCount = 0;
    /**
     * True while a hideControlsTask loop is running. showControls then only refreshes
     * lastInteractionTime instead of starting a second loop.
     */
    public boolean controlsPending;
    public String catId, vodOrSeries;
    public int channelId, episodeIndex;
    public HashMap<String, String> requestParams;
    /**
     * Rebuilt by playNextMovie and playPreviousMovie from stored favourite or recent ids, so
     * movieIndex for categories 1 and 2 counts positions in this filtered list.
     */
    public Vector<Movie> movieQueue = new Vector<>();
    public Movie nextMovie;
    /**
     * The running page download and the pages still waiting. The head of downloadQueue stays in
     * the list until onDownloadFinished removes it.
     */
    public SeriesDownloadTask downloadTask;
    public List<DownloadItem> downloadQueue = new ArrayList<>();
    /**
     * Direction flag for the episode navigation. onCreate sets it true, so playNextVivaEpisode
     * moves forward and playPreviousVivaEpisode moves back.
     */
    public boolean isNext;
    /**
     * True from the start of a page download until onDownloadFinished. dequeueDownload starts
     * nothing while it is set, so pages are fetched one at a time.
     */
    public boolean isDownloading;
    /**
     * Stops the clock and progress loops and makes onDownloadFinished return at once. onDestroy
     * sets it, and so does saveProgressAndStop, so the loops end before the relaunch of the next
     * item.
     */
    public boolean isDestroyed;
    /**
     * When true, hideControlsTask stops re-posting itself. Pausing sets it so that the controls
     * stay on screen.
     */
    public boolean controlsHidden = false;
    /**
     * Uptime of the last user action that should keep the controls visible. hideControlsTask hides
     * the controls once 5000 ms have passed since this value.
     */
    public long lastInteractionTime;
    /**
     * Mirrors the seek bar's focus. onKeyDown uses it to decide whether left and right seek or
     * only bring up the controls.
     */
    public boolean seekbarFocused;
    /**
     * Position in ms that accumulated seek offsets are added to. It is taken from the player or,
     * when the direction switches mid-burst, from the other direction's pending target.
     */
    public long seekBasePosition;
    /**
     * Preview targets in ms, kept so that a direction switch can continue from the shown target
     * instead of the real player position.
     */
    public long forwardTargetMs = 0L;
    public long backwardTargetMs = 0L;
    /**
     * These flags tell whether the last burst ran in each direction. The first press in a
     * direction takes a new base only when the other direction's flag is set. backwardSeekActive
     * starts true, so the very first forward press reads the base from the player.
     */
    public boolean forwardSeekActive;
    public boolean backwardSeekActive = true;
    /**
     * Realtime of the previous seek press. Presses closer than seekWindowMs count as one burst and
     * grow the step size.
     */
    public long lastSeekClock = 0L;
    public long seekWindowMs = 500L;
    /**
     * Uptime of the last seek press or speed tick. seekRunnable commits the seek only after more
     * than 1000 ms have passed without one.
     */
    public long lastActionUptime;
    /**
     * Last non-zero position seen by progressUpdater. onRestart copies it into restartPosition so
     * that the rebuilt player jumps back to it.
     */
    public long lastPosition;
    /** Set by onRestart: where the rebuilt player goes on its first Playing event (0 = nowhere). */
    public long restartPosition;
    /**
     * Recreated by every playUrl and bound to playerControl with the surface as anchor.
     */
    public MediaController mediaController;
    /**
     * Speed tick for fast forward. Each run advances the preview by the current speed step and
     * schedules itself again 100 ms later while fastForwarding holds. The new Handler binds to the
     * main looper because the task is always started from the UI thread.
     */
    public Runnable forwardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                applySpeedForward();
                if (fastForwarding) {
                    new Handler().postDelayed(forwardRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Rewind counterpart of forwardRunnable. It moves the preview back by the speed step every 100
     * ms while fastRewinding holds.
     */
    public Runnable backwardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                applySpeedBackward();
                if (fastRewinding) {
                    new Handler().postDelayed(backwardRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Refreshes the day, date and 24-hour time labels every 20 s until isDestroyed is set.
     * SimpleDateFormat uses the default locale, so the day and month names follow the device
     * language.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
                SimpleDateFormat simpleDateDateFormat = new SimpleDateFormat("dd MMMM yyyy");
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
                if (vodDay != null && vodDate != null && vodTime != null) {
                    vodDay.setText(simpleDateFormat.format(calendar.getTime()));
                    vodDate.setText(simpleDateDateFormat.format(calendar.getTime()));
                    vodTime.setText(simpleTimeFormat.format(calendar.getTime()));
                }

                if (!isDestroyed) {
                    new Handler().postDelayed(clockUpdater, 20000L);
                }
            } catch (Exception e) {
                Log.d("PlayerDebug", "Exception in setTime");
            }
        }
    };

    /**
     * Hides the seek bar's value bubble that the library may show while the view is being built.
     * Runs follow each other every 50 ms while the count before its increment is below 5, so
     * counts 0 to 5 give six runs, covering about 250 ms after the first run.
     */
    public Runnable hideIndicatorTask = new Runnable() {
        @Override
        public void run() {
            IndicatorSeekBar indicatorSeekBar = progressBar;
            if (indicatorSeekBar != null) {
                indicatorSeekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (hideIndicatorCount < 5) {
                new Handler().postDelayed(hideIndicatorTask, 50L);
            }
            hideIndicatorCount++;
        }
    };

    /**
     * Builds the player screen from intent extras and starts playback of the "url" extra.
     * HomeActivity.isAndroidTv chooses between the TV and the phone/tablet layouts, here and in
     * every dialog. Each group of extras is read inside its own try, so a failure in one group
     * does not stop the others.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tablet flag comes from a resource qualifier, so it can differ on the same device
        // between configurations.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoNewMoviesPlayerAct",
                "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " "
                        + displayMetrics.density + " " + displayMetrics.widthPixels + " "
                        + displayMetrics.heightPixels);
        // One layout serves TV-like displays and the other serves phones and tablets. Both must
        // contain every id looked up below, because the lookups are not null-checked.
        setContentView(HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE),
                displayMetrics.densityDpi)
                ? R.layout.activity_vlc_tv_m3u_movies
                : R.layout.activity_vlc_m3u_movies);
        // Tablets also get immersive handling: the action bar is hidden and
        // HomeActivity.hideSystemUi hides the bars. The system UI listener further down applies
        // the same hiding again whenever the bars come back.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar supportActionBar = getActionBar();
            if (supportActionBar != null) supportActionBar.hide();
            HomeActivity.hideSystemUi((Activity) this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        timeFormatter = new ProgressCalculator();
        playbackSpeedText = (TextView) findViewById(R.id.playback_speed);
        playbackSpeedImage = (ImageView) findViewById(R.id.playback_speed_img);
        // Needs both speed views found just above, and leaves the speed badge hidden until a
        // forward or rewind press shows it.
        hideSpeedIndicator();
        optionsLayout = (LinearLayout) findViewById(R.id.options_layout);
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showPlayerMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        ImageView arrow = (ImageView) findViewById(R.id.down_arrow);
        // One second after creation the seek bar is widened to the full row. The cast assumes its
        // parent is a LinearLayout in both layouts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams scroll_params =
                        (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                scroll_params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                scroll_params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(scroll_params);
            }
        }, 1000L);

        // The thumb is shown only while the seek bar has focus. seekbarFocused is what lets
        // onKeyDown turn left and right into seeks.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: true");
                    seekbarFocused = true;
                    progressBar.hideThumb(false);
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: false");
                    seekbarFocused = false;
                    progressBar.hideThumb(true);
                }
            }
        });
        playerUpperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        playerControlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        durationLabel = (TextView) findViewById(R.id.durationLabel);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // Its visibility is the shared signal that a seek preview is in progress: the seek methods
        // accumulate while it is visible, and progressUpdater stops overwriting the bar until
        // seekRunnable hides it again.
        forwardBackwardLayout.setVisibility(View.GONE);
        secForwardText = (TextView) findViewById(R.id.sec_forward);
        resolutionText = (TextView) findViewById(R.id.channel_resolution);
        channelResolutionText = (TextView) findViewById(R.id.channel_tv_resolution);
        livePoster = (ImageView) findViewById(R.id.live_poster);
        tvLayout = (LinearLayout) findViewById(R.id.tv_layout);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        vodDescription = (TextView) findViewById(R.id.vod_desc);
        vodQualityFull = (TextView) findViewById(R.id.vod_quality_full);
        vodQualityHd = (TextView) findViewById(R.id.vod_quality_hd);
        vodQuality4k = (TextView) findViewById(R.id.vod_quality_4k);
        playPauseIcon = (ImageView) findViewById(R.id.play_pause_icon);
        nextIcon = (ImageView) findViewById(R.id.next_icon);
        prevIcon = (ImageView) findViewById(R.id.prev_icon);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        backwardIcon = (ImageView) findViewById(R.id.backward_icon);
        backButton = (ImageView) findViewById(R.id.movie_back);
        audioTrackButton = (ImageView) findViewById(R.id.movie_audiotrack);
        favouriteButton = (ImageView) findViewById(R.id.movie_favourite);
        subtitleButton = (ImageView) findViewById(R.id.movie_subtitle);
        zoomButton = (ImageView) findViewById(R.id.movie_zoom);
        settingsButton = (ImageView) findViewById(R.id.movie_settings);
        // Every control goes through onClick's switch on the view id. The settings icon has no
        // case there, so a click on it falls through to default.
        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        audioTrackButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        // D-pad focus graph: up from any control returns to the seek bar, right on the seek bar
        // stays on it, and left/right wrap between the previous icon, next icon and options row.
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        progressBar.setNextFocusRightId(R.id.progressBar);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        backButton.setNextFocusUpId(R.id.progressBar);
        audioTrackButton.setNextFocusUpId(R.id.progressBar);
        favouriteButton.setNextFocusUpId(R.id.progressBar);
        subtitleButton.setNextFocusUpId(R.id.progressBar);
        zoomButton.setNextFocusUpId(R.id.progressBar);
        settingsButton.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusLeftId(R.id.options_layout);
        nextIcon.setNextFocusRightId(R.id.options_layout);
        optionsLayout.setNextFocusLeftId(R.id.next_icon);
        optionsLayout.setNextFocusRightId(R.id.prev_icon);
        optionsLayout.setNextFocusUpId(R.id.progressBar);
        // During a seek the icons are made unfocusable by disableFocus, so down is redirected to
        // the seek bar itself. Returning false lets the normal key handling continue, and
        // seekRunnable later restores the down target.
        progressBar.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!playPauseIcon.isFocusable()) {
                        progressBar.setNextFocusDownId(R.id.progressBar);
                    }
                }
                return false;
            }
        });
        // The credentials used in the movie URL built by requestVodInfo come from
        // AppConfig.portalUsername and AppConfig.portalPassword.
        username = AppConfig.portalUsername;
        password = AppConfig.portalPassword;
        // The icon starts at play_back. resumeOrStart switches it to pause_back once the first
        // Playing event arrives.
        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        // Must come before the extras are read, because it blanks orgName, genre, releaseYear and
        // streamId, which the code below fills from the intent.
        resetPlaybackFlags();
        // The selected portal item and its category come from the static VodCache. playNextItem,
        // playPreviousItem and the favourite methods read them, and they may be null for M3U
        // launches.
        currentMovie = VodCache.selectedItem;
        currentSeries = VodCache.selectedCategory;
        // Two FavouritesStore objects share one context: favouritesStore is used with VodItem plus
        // portalKey, and m3uFavourites is used with plain string keys.
        favouritesStore = new FavouritesStore(this);
        vodHistory = new HistoryStore(this);
        m3uFavourites = new FavouritesStore(this);
        recentList = new HistoryStore(this);
        // New playback starts with the first row selected in both track lists.
        AppConfig.selectedSubtitleTrackRow = 0;
        AppConfig.selectedAudioTrackRow = 0;
        isNext = true;

        // This second metrics read is used only for the density log line.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoNewMoviesPlayerAct", "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoNewMoviesPlayerAct", "Height: " + screenHeight);
        // Snaps near-standard heights: values strictly between 1000 and 1400 become 1080 and those
        // between 650 and 800 become 720. Example: 1104 becomes 1080.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoNewMoviesPlayerAct", "Width: " + screenWidth);
        // Same snapping for widths: values between 1850 and 2000 become 1920 and those between
        // 1200 and 1350 become 1280. Example: 1920 stays 1920 and 1334 becomes 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        videoFrame = (FrameLayout) findViewById(R.id.video_surface_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        // Kept as a field so that playUrl can keep the screen on through the holder. onDestroy
        // sets it to null.
        surfaceHolder = surfaceView.getHolder();
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + (screenWidth * 9 / 16));
        // The clock is filled right away, and clockUpdater takes over 20 s later. If a layout
        // lacks these views, the catch skips both steps.
        try {
            vodDay = (TextView) findViewById(R.id.vod_day);
            vodDate = (TextView) findViewById(R.id.vod_date);
            vodTime = (TextView) findViewById(R.id.vod_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
            SimpleDateFormat simpleDateDateFormat = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
            vodDay.setText(simpleDateFormat.format(calendar.getTime()));
            vodDate.setText(simpleDateDateFormat.format(calendar.getTime()));
            vodTime.setText(simpleTimeFormat.format(calendar.getTime()));
            new Handler().postDelayed(clockUpdater, 20000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created only once per process, because the field is static.
        if (resumeStore == null) resumeStore = new PlaybackStore(this);
        // getExtras() is null when the intent has no extras, and then the catch leaves the fields
        // at their defaults. catId, channelId and episodeIndex feed the episode navigation that
        // FileFetchTask performs.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) catId =
                    getIntent().getExtras().getString("vivaCatId");
            if (getIntent().getExtras().containsKey("vivaChId")) channelId =
                    getIntent().getExtras().getInt("vivaChId");
            if (getIntent().getExtras().containsKey("cmd"))
                getIntent().getExtras().getString("cmd");
            if (getIntent().getExtras().containsKey("epPos")) episodeIndex =
                    getIntent().getExtras().getInt("epPos");
            if (getIntent().getExtras().containsKey("seasonNo"))
                getIntent().getExtras().getInt("seasonNo");
            if (getIntent().getExtras().containsKey("seasonNameNumberIs"))
                getIntent().getExtras().getString("seasonNameNumberIs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Position and list selector for next/previous. Without these extras both stay 0,
            // which means the first item of category 0.
            if (getIntent().getExtras().containsKey("mIndex")) {
                movieIndex = getIntent().getExtras().getInt("mIndex");
            }
            if (getIntent().getExtras().containsKey("catIndex")) {
                categoryIndex = getIntent().getExtras().getInt("catIndex");
            }
            Log.d("ExoNewMoviesPlayerAct", "onCreate: " + categoryIndex + " " + movieIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // streamId builds the M3U favourite and recent keys, which are activePortalUrl +
            // streamId. Genre and year feed the year/genre line for "m3uplay".
            if (getIntent().getExtras().containsKey("streamId")) {
                streamId = getIntent().getExtras().getString("streamId");
            }
            if (getIntent().getExtras().containsKey("mGenre")) {
                genre = getIntent().getExtras().getString("mGenre");
            }
            if (getIntent().getExtras().containsKey("mYear")) {
                releaseYear = getIntent().getExtras().getString("mYear");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerVodLogo = (ImageView) findViewById(R.id.player_vod_logo);
        playerVodName = (TextView) findViewById(R.id.player_vod_name);
        upperMovieName = (TextView) findViewById(R.id.upper_movie_name);
        playerVodYearGenre = (TextView) findViewById(R.id.player_vod_year_genre);
        // streamUrl is what playUrl plays now and what onRestart plays again after the player was
        // released in onPause.
        streamUrl = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);
        // A null or empty description is shown as "N/A" and stored as "", so later string use
        // never meets null.
        description = getIntent().getStringExtra("description");
        if (description != null && !description.isEmpty()) {
            vodDescription.setText(description);
        } else {
            vodDescription.setText("N/A");
            description = "";
        }
        // movieTitle is the key for resumeStore, so two items launched with the same "name" share
        // one stored position.
        if (getIntent().getExtras().containsKey("name")) {
            movieTitle = getIntent().getStringExtra("name");
        } else {
            movieTitle = "";
        }
        // orgName is shown in both title views. startPlayback later copies it into movieTitle, so
        // episode resume keys follow this name.
        if (getIntent().getExtras().containsKey("orgName")) {
            playerVodName.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
            upperMovieName.setText(getIntent().getStringExtra("orgName") + " - Summary and Details");
        } else {
            playerVodName.setText("");
            orgName = "";
            upperMovieName.setText("");
        }
        // Any value other than "series" leaves seeking enabled. A missing extra counts as "vod".
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrSeries = "vod";
        }
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + episodeIndex);
        try {
            RequestBuilder<Drawable> placeholderRequest;
            // The mere presence of "isTv" switches to the live layout with a poster. Otherwise the
            // VOD layout shows the logo, or the placeholder when no logo extra exists.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logo = getIntent().getExtras().getString("logo");
                placeholderRequest = (RequestBuilder<Drawable>) Glide.with(this)
                        .load(logo)
                        .placeholder(R.drawable.placefinal);
                placeholderRequest.into(livePoster);
            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    logo = getIntent().getExtras().getString("logo");
                    placeholderRequest = (RequestBuilder<Drawable>) Glide.with(this)
                            .load(logo)
                            .placeholder(R.drawable.placeholderblue1);
                } else {
                    placeholderRequest = Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placeholderblue1));
                }
                placeholderRequest.into(playerVodLogo);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // "m3uplay" items keep favourites as strings keyed by activePortalUrl + streamId.
            // Every other portal uses FavouritesStore, keyed by the item id. favouriteLabel
            // is set only by these refresh calls, so without a "portal" extra the favourite
            // toggles have no label to compare against.
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    refreshFavouriteState();
                } else {
                    refreshFavouriteButton();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The year/genre line uses the extras for "m3uplay" and currentMovie's fields for other
        // portals. With no "portal" extra the view keeps its layout text.
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    yearGenreText = releaseYear + "   " + genre;
                    playerVodYearGenre.setText(yearGenreText);
                } else if (currentMovie != null) {
                    yearGenreText = currentMovie.year + "   " + currentMovie.genre;
                    playerVodYearGenre.setText(yearGenreText);
                } else {
                    yearGenreText = "";
                    playerVodYearGenre.setText(yearGenreText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the six short runs that keep the seek bar's value bubble hidden while the screen
        // settles.
        hideIndicatorCount = 0;
        new Handler().postDelayed(hideIndicatorTask, 100L);
        // An image in the layout is hidden one second after start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) findViewById(R.id.sample100_img);
                imageView.setVisibility(View.GONE);
            }
        }, 1000L);
        // resetPlaybackFlags has just cleared urlLoaded, so this call runs. Playback starts before
        // the seek bar and its listener are set up below.
        if (!urlLoaded) playUrl(streamUrl);
        // The bar works in percent (0 to 100). progressUpdater and the seek previews write
        // getProgressPercentage values into it.
        progressBar.setProgress(0.0F);
        progressBar.setMax(100.0F);
        startProgressUpdates();
        // Only user drags seek. Programmatic setProgress calls from the progress loop arrive with
        // fromUser false and are ignored.
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long totalDuration = playerControl.getDuration();
                    Log.d("ExoNewMoviesPlayerAct", "onProgressChanged: " + seekParams.progress);
                    // The percentage plus one is turned into a position by progressToTimer and
                    // passed to seekTo, which converts it into the player's 0-to-1 position.
                    int seekPos = timeFormatter.progressToTimer(seekParams.progress + 1, totalDuration);
                    playerControl.seekTo(seekPos);
                    long duration = playerControl.getDuration();
                    long currentPos = playerControl.getCurrentPosition();
                    // If the reported position passes the duration, the label shows the duration
                    // as the current time instead.
                    if (currentPos > duration) {
                        durationLabel.setText("" +
                                timeFormatter.milliSecondsToTimer(duration) + "/-" +
                                timeFormatter.milliSecondsToTimer(duration - currentPos));
                    } else {
                        durationLabel.setText("" +
                                timeFormatter.milliSecondsToTimer(currentPos) + "/-" +
                                timeFormatter.milliSecondsToTimer(duration - currentPos));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });
        // Whenever the fullscreen or hide-navigation flag is cleared, for instance when the user
        // swipes the bars in, onSystemUiChanged hides them again on tablets.
        getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                                    onSystemUiChanged();
                            }
                        });
        // sFocus comes from the relaunching method: "nextmovie" focuses next, "previousmovie"
        // focuses previous, and anything else, including the default "natural", focuses the seek
        // bar and returns early, so its thumb stays visible.
        try {
            String gotFocus = getIntent().getExtras().getString("sFocus", "natural");
            if (gotFocus.equals("nextmovie")) {
                nextIcon.requestFocus();
            } else if (gotFocus.equals("previousmovie")) {
                prevIcon.requestFocus();
            } else {
                progressBar.requestFocus();
                return;
            }
            progressBar.hideThumb(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both surface callbacks are required by IVLCVout.Callback and have nothing to do here,
     * because sizing is handled in onNewVideoLayout and the layout listener.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {}

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {}

    /**
     * Created during field setup and passed to each new MediaPlayer in playUrl.
     */
    public MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    /**
     * Reacts to LibVLC player events. Playing fills the resolution and quality labels, offers the
     * resume dialog and applies restartPosition. EndReached releases the player and clears the
     * stored resume point. Errors show a toast.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<VlcM3uMoviesActivity> activityRef;

        public PlayerEventListener(VlcM3uMoviesActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // The weak reference is only used for the toast's context. The other branches reach
            // the outer instance's fields directly.
            VlcM3uMoviesActivity activity = activityRef.get();
            String tag = "ExoNewMoviesPlayerAct";
            switch (event.type) {
                case MediaPlayer.Event.Opening:
                    Log.d(tag, "onEvent: Opening ");
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.d(tag, "onEvent: Bufferig");
                    break;
                // Width and height come from the current video track. A null track blanks both
                // labels and leaves width at 0 for the quality check.
                case MediaPlayer.Event.Playing:
                    int width = 0;
                    try {
                        Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                        if (videoTrack != null) {
                            width = videoTrack.width;
                            int height = videoTrack.height;
                            resolutionText.setText(width + " x " + height);
                            channelResolutionText.setText(width + " x " + height);
                        } else {
                            resolutionText.setText("");
                            channelResolutionText.setText("");
                        }
                        try {
                            // Lights the quality badges by tier: "hd" lights HD, "fullhd" lights
                            // HD and Full, "4k" lights all three, and "white" greys all three. Any
                            // other returned string leaves the colours as they were.
                            String quality = ResolutionFormatter.format(width);
                            if (quality.equals("white")) {
                                vodQualityHd.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.colorMoreDarkGrey));
                                vodQualityFull.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.colorMoreDarkGrey));
                                vodQuality4k.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.colorMoreDarkGrey));
                            } else if (quality.equals("hd")) {
                                vodQualityHd.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.fastlane_background));
                                vodQualityFull.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.colorMoreDarkGrey));
                                vodQuality4k.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.colorMoreDarkGrey));
                            } else if (quality.equals("fullhd")) {
                                vodQualityHd.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.fastlane_background));
                                vodQualityFull.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.fastlane_background));
                                vodQuality4k.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.colorMoreDarkGrey));
                            } else if (quality.equals("4k")) {
                                vodQualityHd.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.fastlane_background));
                                vodQualityFull.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.fastlane_background));
                                vodQuality4k.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this,
                                        R.color.fastlane_background));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on every Playing event, including those after a pause, but
                    // resumeOrStart acts only while resumeCheckPending is set.
                    try {
                        resumeOrStart();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The restart seek happens once: the value is cleared right away so that later
                    // Playing events, for example after a pause, do not jump back again.
                    if (restartPosition > 0) {
                        playerControl.seekTo((int) restartPosition);
                        restartPosition = 0;
                    }
                    Log.d(tag, "onEvent: playing");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d(tag, "onEvent: pause");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d(tag, "onEvent: stopped.");
                    break;
                // At the end the player is released and the stored position removed, so reopening
                // the same title starts from the beginning without a resume prompt.
                case MediaPlayer.Event.EndReached:
                    Log.d(tag, "MediaPlayerEndReached");
                    releasePlayer();
                    clearResumePosition();
                    break;
                // The toast is the only reaction; the player is neither released nor restarted
                // here.
                case MediaPlayer.Event.EncounteredError:
                    Log.d(tag, "onEvent: error");
                    Toast message = Toast.makeText(activity, "Streamxxxx error...", Toast.LENGTH_LONG);
                    message.setGravity(Gravity.CENTER, 0, 0);
                    message.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the geometry VLC reports and resizes the views through updateVideoLayout. The labels
     * show the visible size, blank when either dimension is 0, and the quality badges are
     * recoloured from visibleWidth with the same tiers as the Playing event.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth,
            int visibleHeight, int sarNum, int sarDen) {
        try {
            // Geometry is stored only once the label views exist, which onCreate ensures before
            // the player is created.
            if (channelResolutionText != null && resolutionText != null) {
                videoWidth = width;
                videoHeight = height;
                this.visibleWidth = visibleWidth;
                this.visibleHeight = visibleHeight;
                this.sarNum = sarNum;
                this.sarDen = sarDen;
                updateVideoLayout();
                if (this.visibleWidth != 0 && this.visibleHeight != 0) {
                    this.resolutionText.setText(this.visibleWidth + " x " + this.visibleHeight);
                    this.channelResolutionText.setText(this.visibleWidth + " x " + this.visibleHeight);
                } else {
                    this.resolutionText.setText("");
                    this.channelResolutionText.setText("");
                }
            }
            try {
                String quality = ResolutionFormatter.format(visibleWidth);
                if (quality.equals("white")) {
                    vodQualityHd.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    vodQualityFull.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    vodQuality4k.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                } else if (quality.equals("hd")) {
                    vodQualityHd.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    vodQualityFull.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    vodQuality4k.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                } else if (quality.equals("fullhd")) {
                    vodQualityHd.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    vodQualityFull.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    vodQuality4k.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                } else if (quality.equals("4k")) {
                    vodQualityHd.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    vodQualityFull.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    vodQuality4k.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** переключенеи звуковых дорожек ***/
    public void showAudioTrackDialog() {
        // Rebuilds audioTracks from the player each time the dialog opens. When there is no player
        // the list keeps the entries from the previous opening.
        try {
            if (mediaPlayer != null) {
                audioTracks.clear();
                MediaPlayer.TrackDescription[] audioTracksOption =
                        mediaPlayer.getAudioTracks();
                if (audioTracksOption != null) {
                    for (int i = 0; i < audioTracksOption.length; i++) {
                        MediaPlayer.TrackDescription track = audioTracksOption[i];
                        // TrackItem keeps VLC's track id. The click handler passes that id, not
                        // the row position, back to setAudioTrack.
                        audioTracks.add(new TrackItem(track.id, track.name));
                    }
                    Log.d("ExoNewMoviesPlayerAct",
                            "showAudioTrackDialog: " + mediaPlayer.getAudioTracksCount());
                    Log.d("ExoNewMoviesPlayerAct",
                            "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
                }
            }
            // The layout and adapter follow HomeActivity.isAndroidTv, but both branches of the
            // adapter choice build the same TrackAdapter.
            final Dialog audioTrackDialog = new Dialog(this);
            View audioTrackView;
            ListView audioTrackList;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                audioTrackView =
                        getLayoutInflater().inflate(R.layout.new_vlc_tv_audio_track_listview, null);
            } else {
                audioTrackView =
                        getLayoutInflater().inflate(R.layout.new_vlc_audio_track_listview, null);
            }
            audioTrackList = (ListView) audioTrackView.findViewById(R.id.series_ep_listview);
            audioTrackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            audioTrackDialog.setContentView(audioTrackView);
            try {
                audioTrackDialog
                        .getWindow()
                        .setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackList.setAdapter(
                    HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)
                            ? new TrackAdapter(audioTracks, this)
                            : new TrackAdapter(audioTracks, this));
            audioTrackDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {}
                    });
            audioTrackList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                // The row index i addresses audioTracks directly, so the list must
                                // be the same one the adapter shows. The dialog closes after any
                                // click, even one that fails.
                                if (!audioTracks.isEmpty() && mediaPlayer != null) {
                                    int audioTrack = audioTracks.get(i).trackIndex;
                                    mediaPlayer.setAudioTrack(audioTrack);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            audioTrackDialog.cancel();
                        }
                    });
            audioTrackDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** переключение субтитров ***/
    public void showSubtitleDialog() {
        // Same refresh as the audio dialog, using the SPU (subtitle) tracks.
        try {
            if (mediaPlayer != null) {
                subtitleTracks.clear();
                MediaPlayer.TrackDescription[] subTitleTracks =
                        mediaPlayer.getSpuTracks();
                if (subTitleTracks != null) {
                    for (int i = 0; i < subTitleTracks.length; i++) {
                        MediaPlayer.TrackDescription track = subTitleTracks[i];
                        Log.d(
                                "ExoNewMoviesPlayerAct",
                                "playChannel: " + track.id + " " + track.name);
                        subtitleTracks.add(
                                new TrackItem(track.id, track.name));
                    }
                    Log.d("ExoNewMoviesPlayerAct", "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());
                    Log.d("ExoNewMoviesPlayerAct", "showSubtitleDialog: " + mediaPlayer.getSpuTrack());
                }
            }
            Dialog subTiTleDialog = new Dialog(this);
            View subTitleView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi))
                subTitleView =
                        getLayoutInflater().inflate(R.layout.new_vlc_tv_subtitle_listview, null);
            else {
                subTitleView = getLayoutInflater().inflate(R.layout.new_vlc_subtitle_listview, null);
            }
            ListView subTitleList = (ListView) subTitleView.findViewById(R.id.series_ep_listview);
            subTiTleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            subTiTleDialog.setContentView(subTitleView);
            try {
                subTiTleDialog
                        .getWindow()
                        .setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            subTitleList.setAdapter(
                    HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)
                            ? new TrackAdapter(subtitleTracks, this)
                            : new TrackAdapter(subtitleTracks, this));
            subTiTleDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {}
                    });
            // Unlike the audio dialog, this one stays open after a choice, so the user can try
            // several subtitle tracks and close it with back.
            subTitleList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                if (!subtitleTracks.isEmpty() && mediaPlayer != null) {
                                    int trackId = subtitleTracks.get(i).trackIndex;
                                    mediaPlayer.setSpuTrack(trackId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            subTiTleDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** переключение соотношения сторон ***/
    public void showAspectRatioDialog() {
        // Offers four fixed ratios that are passed straight to VLC as strings such as "16:9". This
        // does not change aspectMode, which updateVideoLayout keeps using.
        try {
            if (aspectRatioOptions == null) return;
            if (mediaPlayer == null) return;
            aspectRatioOptions.clear();
            aspectRatioOptions.add(new AspectOption("16:9"));
            aspectRatioOptions.add(new AspectOption("16:10"));
            aspectRatioOptions.add(new AspectOption("4:3"));
            aspectRatioOptions.add(new AspectOption("5:4"));
            View aspectRatioDialogView;
            ListView aspectRatioListView;
            Dialog aspectRatioDialog = new Dialog(this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi))
                aspectRatioDialogView =
                        getLayoutInflater().inflate(R.layout.aspect_ratio_vlc_listview_tv, null);
            else {
                aspectRatioDialogView =
                        getLayoutInflater().inflate(R.layout.aspect_ratio_vlc_listview, null);
            }
            aspectRatioListView =
                    (ListView) aspectRatioDialogView.findViewById(R.id.series_ep_listview);
            aspectRatioDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            aspectRatioDialog.setContentView(aspectRatioDialogView);
            try {
                aspectRatioDialog
                        .getWindow()
                        .setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            aspectRatioListView.setAdapter(
                    HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)
                            ? new AspectRatioAdapter(aspectRatioOptions, this)
                            : new AspectRatioAdapter(aspectRatioOptions, this));
            aspectRatioDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {}
                    });
            // Each tap applies the ratio at once and the dialog stays open.
            aspectRatioListView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                if (mediaPlayer != null)
                                    mediaPlayer.setAspectRatio(aspectRatioOptions.get(i).ratio);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            aspectRatioDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** изменение размера видео, чтобы оно заполнило весь экран или его часть. ***/
    public final void updateVideoLayout() {
        // The decor view's size counts as the screen. Before the first layout pass it is 0, and
        // the method returns without touching the player.
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        if (width * height == 0) {
            Log.e("ExoNewMoviesPlayerAct", "Invalid surface size");
            return;
        }
        if (mediaPlayer == null) return;
        // VLC needs the window size to compute its own scaling in the modes that rely on setScale
        // or setAspectRatio.
        mediaPlayer.getVLCVout().setWindowSize(width, height);
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // While the video size is still unknown (before onNewVideoLayout), both views fill the
        // parent and VLC does the fitting itself according to aspectMode.
        if (videoWidth * videoHeight == 0) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams2 = videoFrame.getLayoutParams();
            layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.setLayoutParams(layoutParams2);
            if (aspectMode == 0) {
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0.0F);
            } else if (aspectMode == 3) {
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0.0F);
            } else if (aspectMode == 4) {
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0.0F);
            } else if (aspectMode == 5) {
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1.0F);
            } else if (aspectMode == 1 || aspectMode == 2) {
                // Modes 1 and 2 need the track's own size. Without a current track the method
                // returns and changes nothing more.
                Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                if (videoTrack == null) return;
                // These two orientations mean the picture is rotated by 90 degrees, so width and
                // height trade places.
                boolean videoSwapped = videoTrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || videoTrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (aspectMode == 1) {
                    int videoW = videoTrack.width;
                    int videoH = videoTrack.height;
                    if (videoSwapped) {
                        int i = videoH;
                        videoH = videoW;
                        videoW = i;
                    }
                    // Mode 1 scale to cover. Example: 640x480 with square pixels in a 1920x1080
                    // window gives 1.777 >= 1.333, so the scale is 1920/640 = 3.0, and the
                    // 1440-pixel height is cropped. The SAR product uses integer division before
                    // it becomes a float.
                    float scaledW = videoTrack.sarNum != videoTrack.sarDen
                            ? videoW * videoTrack.sarNum / videoTrack.sarDen
                            : videoW;
                    float scaledH = videoH;
                    float screenW = width;
                    float screenH = height;
                    float scale = screenW / screenH >= scaledW / scaledH
                            ? screenW / scaledW
                            : screenH / scaledH;
                    mediaPlayer.setScale(scale);
                    mediaPlayer.setAspectRatio(null);
                } else {
                    // Mode 2 stretches by telling VLC that the picture has the window's ratio.
                    // Example: "1920:1080", or "1080:1920" when the track is rotated.
                    mediaPlayer.setScale(0.0F);
                    mediaPlayer.setAspectRatio(
                            !videoSwapped ? "" + width + ":" + height : "" + height + ":"
                                    + width);
                }
            }
            return;
        }
        // When the video size is known and the surface still fills the parent from the branch
        // above, VLC's own scaling is reset because the view sizes computed below now do the
        // fitting.
        if (layoutParams.width == layoutParams.height
                && layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0.0F);
        }
        double dw = width;
        double dh = height;
        boolean isP = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Makes dw/dh follow the current orientation, since the decor size may not yet reflect a
        // rotation. Example: 1080x1920 reported in landscape becomes 1920x1080.
        if (width > height && isP || width < height && !isP) {
            double swap = dw;
            dw = dh;
            dh = swap;
        }
        double videoW;
        double videoAR;
        // Display aspect ratio of the picture. Example: visible 720x576 with SAR 16:15 gives
        // videoW 768 and a ratio of 768/576 = 1.333.
        if (sarDen == sarNum) {
            videoW = visibleWidth;
            videoAR = (double) visibleWidth / visibleHeight;
        } else {
            videoW = (double) visibleWidth * sarNum / sarDen;
            videoAR = videoW / visibleHeight;
        }
        double screenAR = dw / dh;
        // Mode 0 fits inside. Example: window 1920x1080 (1.777) with a 1.333 video gives 1.777 >=
        // 1.333, so dw = 1080 * 1.333 = 1440 and the frame becomes 1440x1080 with bars at the
        // sides.
        if (aspectMode == 0) {
            if (screenAR < videoAR) {
                dh = dw / videoAR;
            } else {
                dw = dh * videoAR;
            }
        } else if (aspectMode == 1) {
            // Mode 1 covers the window. Same example: dh = 1920 / 1.333 = 1440, so the frame
            // becomes 1920x1440 and its overflow is clipped. Mode 2 keeps the window size
            // unchanged.
            if (screenAR >= videoAR) {
                dh = dw / videoAR;
            } else {
                dw = dh * videoAR;
            }
        } else if (aspectMode == 2) {
        } else if (aspectMode == 3) {
            // Modes 3 and 4 fit a forced ratio the same way mode 0 fits the real one. Example: 4:3
            // in a 1920x1080 window gives a 1440x1080 frame.
            double videoAR169 = 16d / 9d;
            if (screenAR < videoAR169) {
                dh = dw / videoAR169;
            } else {
                dw = dh * videoAR169;
            }
        } else if (aspectMode == 4) {
            double videoAR43 = 4d / 3d;
            if (screenAR < videoAR43) {
                dh = dw / videoAR43;
            } else {
                dw = dh * videoAR43;
            }
        } else if (aspectMode == 5) {
            // Mode 5 uses the picture's own size. The SAR-corrected width counts, so 720x576 with
            // SAR 16:15 gives a 768x576 frame.
            dh = visibleHeight;
            dw = videoW;
        }
        // The surface is scaled by the buffer-to-visible ratio so that padding rows fall outside
        // the frame. Example: buffer 1920x1088, visible 1920x1080 and dh 1080 give height
        // ceil(1088 * 1080 / 1080) = 1088 in a 1080-high frame.
        layoutParams.width = (int) Math.ceil(videoWidth * dw / visibleWidth);
        layoutParams.height = (int) Math.ceil(videoHeight * dh / visibleHeight);
        surfaceView.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams frameParams = videoFrame.getLayoutParams();
        // The frame is rounded down while the surface is rounded up, so the surface is never
        // smaller than the frame that clips it.
        frameParams.width = (int) Math.floor(dw);
        frameParams.height = (int) Math.floor(dh);
        videoFrame.setLayoutParams(frameParams);
        surfaceView.invalidate();
    }

    /**
     * Either way it first cancels any speed preview through resetSeekState. Pausing shows both
     * control rows and sets controlsHidden so the hide loop stops. Resuming hides the upper row
     * and clears controlsPending so that showControls starts a fresh 5-second hide loop.
     */
    public void togglePlayPause() {
        try {
            resetSeekState();
            if (playerControl == null) return;
            if (playerControl.isPlaying()) {
                if (playerControl != null) {
                    playerControl.pause();
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    playerUpperLayout.setVisibility(View.VISIBLE);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    controlsHidden = true;
                }
            } else {
                if (playerControl == null) return;
                playerControl.start();
                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                playerUpperLayout.setVisibility(View.INVISIBLE);
                controlsPending = false;
                showControls();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One D-pad right press of a seek burst. It adds a growing step to accumulatedForward, shows
     * the target on the seek bar and labels, and leaves the real seek to seekRunnable once the
     * keys go quiet.
     */
    public final void seekForward() {
        try {
            // Seeking is disabled only when both the series flag and the "series" extra are set.
            if (isSeriesPlayback && vodOrSeries.equals("series")) return;
            forwardSeekActive = true;
            accumulatedBackward = 0;
            // Switching from backward to forward: the base becomes the pending backward target if
            // a backward burst is still pending, otherwise the player's position. Clearing
            // backwardSeekActive keeps this base for the rest of the burst.
            if (backwardSeekActive) {
                if (isBackwarding) {
                    seekBasePosition = backwardTargetMs;
                    Log.d("ExoNewMoviesPlayerAct",
                            "forwardThePlaybackSpeedPlease: if");
                } else {
                    seekBasePosition = playerControl.getCurrentPosition();
                    Log.d("ExoNewMoviesPlayerAct",
                            "forwardThePlaybackSpeedPlease: else");
                }
                backwardSeekActive = false;
            }
            isForwarding = true;
            isBackwarding = false;
            // A D-pad seek ends any speed preview: clearing both flags stops the 100 ms tick
            // runnables.
            fastForwarding = false;
            fastRewinding = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // Step grows when presses come in quick succession
            if (SystemClock.elapsedRealtime() - lastSeekClock < seekWindowMs) {
                // Presses less than seekWindowMs (500 ms) apart count as one burst. A seekCount of
                // 0-5 gives 10 s, 6-10 gives 30 s, 11-20 gives 60 s, and any other count gives 120
                // s. A slower press starts again at 10 s with the count reset to 0.
                if (seekCount >= 0 && seekCount <= 5) {
                    forwardStepSec = 10;
                } else if (seekCount >= 5 && seekCount <= 10) {
                    forwardStepSec = 30;
                } else if (seekCount >= 11 && seekCount <= 20) {
                    forwardStepSec = 60;
                } else forwardStepSec = 120;
            } else {
                forwardStepSec = 10;
                seekCount = 0;
            }
            // The count goes up after the step was chosen, so the press that starts a burst counts
            // as 0 and gets 10 s.
            seekCount++;
            lastSeekClock = SystemClock.elapsedRealtime();
            // A visible preview layout means a seek is already pending and seekRunnable is
            // polling, so only the offset grows. Example: base 600000 ms and three quick presses
            // of 10 s each give accumulatedForward 30 and a target of 630000 ms.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastActionUptime = SystemClock.uptimeMillis();
                accumulatedForward += forwardStepSec;
                forwardTargetMs = seekBasePosition + (accumulatedForward * 1000);
                // Targets past the end are shown as the full duration with no time left.
                // seekRunnable also seeks to the duration in that case.
                if (forwardTargetMs <= playerControl.getDuration()) {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(forwardTargetMs) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(forwardTargetMs, playerControl.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(forwardTargetMs));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(forwardTargetMs)
                                    + "/-" + timeFormatter.milliSecondsToTimer(playerControl.getDuration() - forwardTargetMs));
                } else {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(playerControl.getDuration()) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    progressBar.setProgress(100.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(playerControl.getDuration()) + "/-00:00:00");
                }
            } else {
                // Arms seekRunnable: with seekApplied false it polls every 100 ms until 1000 ms
                // pass without another press.
                seekApplied = false;
                new Handler().postDelayed(seekRunnable, 100L);
                lastActionUptime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                accumulatedForward += forwardStepSec;
                forwardTargetMs = seekBasePosition + (accumulatedForward * 1000);
                if (forwardTargetMs <= playerControl.getDuration()) {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(forwardTargetMs) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(forwardTargetMs, playerControl.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(forwardTargetMs));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(forwardTargetMs)
                                    + "/-" + timeFormatter.milliSecondsToTimer(playerControl.getDuration() - forwardTargetMs));
                } else {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(playerControl.getDuration()) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    progressBar.setProgress(100.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(playerControl.getDuration())
                                    + "/-00:00:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backward counterpart of seekForward. The offset is negative here, and targets at or below 0
     * are shown as 0:00.
     */
    public final void seekBackward() {
        try {
            if (isSeriesPlayback && vodOrSeries.equals("series")) return;
            // backwardSeekActive marks this direction. The forward flag decides below whether the
            // base must be taken over from the forward side.
            backwardSeekActive = true;
            accumulatedForward = 0;
            // Switching from forward to backward continues from the pending forward target, so a
            // preview at 630000 ms followed by one left press aims at 620000 ms, not at the real
            // position minus 10 s.
            if (forwardSeekActive) {
                if (isForwarding) {
                    seekBasePosition = forwardTargetMs;
                    Log.d(
                            "ExoNewMoviesPlayerAct",
                            "backwardThePlaybackSpeedPlease: in if "
                                    + timeFormatter.milliSecondsToTimer(seekBasePosition));
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");
                    seekBasePosition = playerControl.getCurrentPosition();
                }
                forwardSeekActive = false;
            }
            isForwarding = false;
            isBackwarding = true;
            fastForwarding = false;
            fastRewinding = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // Step grows when presses come in quick succession
            if (SystemClock.elapsedRealtime() - lastSeekClock < seekWindowMs) {
                if (seekCount >= 0 && seekCount <= 5) {
                    backwardStepSec = 10;
                } else if (seekCount >= 5 && seekCount <= 10) {
                    backwardStepSec = 30;
                } else if (seekCount >= 11 && seekCount <= 20) {
                    backwardStepSec = 60;
                } else backwardStepSec = 120;
            } else {
                backwardStepSec = 10;
                seekCount = 0;
            }
            seekCount++;
            lastSeekClock = SystemClock.elapsedRealtime();
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastActionUptime = SystemClock.uptimeMillis();
                // Example: base 600000 ms and two quick presses give accumulatedBackward -20 and a
                // target of 580000 ms.
                accumulatedBackward -= backwardStepSec;
                backwardTargetMs = seekBasePosition + (accumulatedBackward * 1000);
                // At or below 0 the preview reads 0:00. The seek itself is clamped to 0 in
                // seekRunnable.
                if (backwardTargetMs > 0) {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(backwardTargetMs) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(backwardTargetMs, playerControl.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(backwardTargetMs));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(backwardTargetMs)
                                    + "/-" + timeFormatter.milliSecondsToTimer(playerControl.getDuration() - backwardTargetMs));
                } else {
                    secForwardText.setText("0:00" + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    progressBar.setProgress(0.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    durationLabel.setText("0:00");
                }
            } else {
                seekApplied = false;
                new Handler().postDelayed(seekRunnable, 100L);
                lastActionUptime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                accumulatedBackward -= backwardStepSec;
                backwardTargetMs = seekBasePosition + (accumulatedBackward * 1000);
                if (backwardTargetMs > 0) {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(backwardTargetMs) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(backwardTargetMs, playerControl.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(backwardTargetMs));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(backwardTargetMs)
                                    + "/-" + timeFormatter.milliSecondsToTimer(playerControl.getDuration() - backwardTargetMs));
                } else {
                    secForwardText.setText("0:00" + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    progressBar.setProgress(0.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    durationLabel.setText("0:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called every 100 ms by forwardRunnable while the player is paused. Each tick adds seconds
     * equal to the speed level, so at x4 the preview advances 4 s per tick, about 40 s per real
     * second. Each tick also refreshes lastActionUptime, so the seek waits until the ticks stop.
     */
    public final void applySpeedForward() {
        try {
            // The same base switching rules as seekForward apply here, but the series check is
            // absent, so speed previews also run for series items.
            if (playerControl == null) return;
            forwardSeekActive = true;
            accumulatedBackward = 0;
            if (backwardSeekActive) {
                if (isBackwarding) {
                    seekBasePosition = backwardTargetMs;
                    Log.d("ExoNewMoviesPlayerAct",
                            "forwardThePlaybackSpeedPlease: if");
                } else {
                    seekBasePosition = playerControl.getCurrentPosition();
                    Log.d("ExoNewMoviesPlayerAct",
                            "forwardThePlaybackSpeedPlease: else");
                }
                backwardSeekActive = false;
            }
            isForwarding = true;
            isBackwarding = false;
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // Maps the speed level to seconds per tick: x1 adds nothing, and x2 up to x32 add 2 to
            // 32. A speed that matches no level keeps the previous step.
            if (playbackSpeed == speedNormal) forwardStepSec = 0; else if (playbackSpeed == speedDouble) forwardStepSec = 2;
            else if (playbackSpeed == speedQuadruple) forwardStepSec = 4;
            else if (playbackSpeed == speedOctuple) forwardStepSec = 8;
            else if (playbackSpeed == speedHexadecuple) forwardStepSec = 16;
            else if (playbackSpeed == speed32x) forwardStepSec = 32;
            // As in seekForward, a visible layout means the preview is already running, and
            // otherwise the first tick arms seekRunnable and shows the layout.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastActionUptime = SystemClock.uptimeMillis();
                accumulatedForward += forwardStepSec;
                forwardTargetMs = seekBasePosition + (accumulatedForward * 1000);
                if (forwardTargetMs <= playerControl.getDuration()) {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(forwardTargetMs) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(forwardTargetMs, playerControl.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(forwardTargetMs));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(forwardTargetMs)
                                    + "/-" + timeFormatter.milliSecondsToTimer(playerControl.getDuration() - forwardTargetMs));
                } else {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(playerControl.getDuration()) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    progressBar.setProgress(100.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(playerControl.getDuration())
                                    + "/-00:00:00");
                }
            } else {
                seekApplied = false;
                new Handler().postDelayed(seekRunnable, 100L);
                lastActionUptime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                accumulatedForward += forwardStepSec;
                forwardTargetMs = seekBasePosition + (accumulatedForward * 1000);
                if (forwardTargetMs <= playerControl.getDuration()) {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(forwardTargetMs) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(forwardTargetMs, playerControl.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(forwardTargetMs));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(forwardTargetMs)
                                    + "/-" + timeFormatter.milliSecondsToTimer(playerControl.getDuration() - forwardTargetMs));
                } else {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(playerControl.getDuration()) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    progressBar.setProgress(100.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(playerControl.getDuration())
                                    + "/-00:00:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewind counterpart of applySpeedForward, driven by backwardRunnable. At x8 each tick moves
     * the target back 8 s, until it reads 0:00.
     */
    public final void applySpeedBackward() {
        try {
            if (playerControl == null) return;
            backwardSeekActive = true;
            accumulatedForward = 0;
            if (forwardSeekActive) {
                if (isForwarding) {
                    seekBasePosition = forwardTargetMs;
                    Log.d(
                            "ExoNewMoviesPlayerAct",
                            "backwardThePlaybackSpeedPlease: in if "
                                    + timeFormatter.milliSecondsToTimer(seekBasePosition));
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");
                    seekBasePosition = playerControl.getCurrentPosition();
                }
                forwardSeekActive = false;
            }
            isForwarding = false;
            isBackwarding = true;
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // Same mapping as the forward ticks: x1 gives 0 and x2 to x32 give 2 to 32 seconds per
            // tick.
            if (playbackSpeed == speedNormal) backwardStepSec = 0; else if (playbackSpeed == speedDouble) backwardStepSec = 2;
            else if (playbackSpeed == speedQuadruple) backwardStepSec = 4;
            else if (playbackSpeed == speedOctuple) backwardStepSec = 8;
            else if (playbackSpeed == speedHexadecuple) backwardStepSec = 16;
            else if (playbackSpeed == speed32x) backwardStepSec = 32;
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastActionUptime = SystemClock.uptimeMillis();
                accumulatedBackward -= backwardStepSec;
                backwardTargetMs = seekBasePosition + (accumulatedBackward * 1000);
                if (backwardTargetMs > 0) {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(backwardTargetMs) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(backwardTargetMs, playerControl.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(backwardTargetMs));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(backwardTargetMs)
                                    + "/-" + timeFormatter.milliSecondsToTimer(playerControl.getDuration() - backwardTargetMs));
                } else {
                    secForwardText.setText("0:00" + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    progressBar.setProgress(0.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}00:00");
                    durationLabel.setText("0:00");
                }
            } else {
                seekApplied = false;
                new Handler().postDelayed(seekRunnable, 100L);
                lastActionUptime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                accumulatedBackward -= backwardStepSec;
                backwardTargetMs = seekBasePosition + (accumulatedBackward * 1000);
                if (backwardTargetMs > 0) {
                    secForwardText.setText(timeFormatter.milliSecondsToTimer(backwardTargetMs) + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    int progress = timeFormatter.getProgressPercentage(backwardTargetMs, playerControl.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.milliSecondsToTimer(backwardTargetMs));
                    durationLabel.setText(
                            timeFormatter.milliSecondsToTimer(backwardTargetMs)
                                    + "/-" + timeFormatter.milliSecondsToTimer(playerControl.getDuration() - backwardTargetMs));
                } else {
                    secForwardText.setText("0:00" + " / " + timeFormatter.milliSecondsToTimer(playerControl.getDuration()));
                    progressBar.setProgress(0.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    durationLabel.setText("0:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once seekRunnable has committed a seek, which ends its polling. Each seek or tick that
     * shows the preview layout clears it again.
     */
    public boolean seekApplied = false;
    // Applies the accumulated seek once no key was pressed for a second
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Nothing happens until more than 1000 ms have passed since the last press or
                // speed tick. Continuous speed ticks therefore hold the seek back until the speed
                // mode ends.
                if (SystemClock.uptimeMillis() - lastActionUptime > 1000L) {
                    seekApplied = true;
                    if (secForwardText != null) {
                        Log.d("ExoNewMoviesPlayerAct",
                                "run: " + timeFormatter.milliSecondsToTimer(seekBasePosition));
                        if (isForwarding) {
                            Log.d("ExoNewMoviesPlayerAct",
                                    "run: " + timeFormatter.milliSecondsToTimer(forwardTargetMs));
                            if (playerControl != null) {
                                // The forward target is checked against the duration in ms.
                                // Example: base 600000 and an offset of 30 give 630000, and a
                                // target past the end seeks to the duration instead.
                                if ((seekBasePosition + accumulatedForward * 1000L)
                                        <= playerControl.getDuration()) {
                                    // Converts the offset to ms in place before seeking. The
                                    // fields are zeroed a few lines below, so the scaled value
                                    // never reaches another burst.
                                    accumulatedForward *= 1000;
                                    playerControl.seekTo((int) (seekBasePosition + accumulatedForward));
                                } else playerControl.seekTo(playerControl.getDuration());
                            }
                        }
                        if (isBackwarding) {
                            Log.d("ExoNewMoviesPlayerAct",
                                    "run: " + timeFormatter.milliSecondsToTimer(backwardTargetMs));
                            if (playerControl != null) {
                                if ((seekBasePosition + accumulatedBackward * 1000L)
                                        <= playerControl.getDuration()) {
                                    accumulatedBackward *= 1000;
                                    // Math.max clamps at the start. Example: base 5000 and an
                                    // offset of -10 give -5000, so the seek goes to 0.
                                    playerControl.seekTo((int) Math.max(0L, seekBasePosition + accumulatedBackward));
                                } else playerControl.seekTo(playerControl.getDuration());
                            }
                        }
                        // After committing, the speed mode and direction flags are reset, the down
                        // focus target and icon focus come back, and the preview layout and value
                        // bubble are hidden.
                        resetSeekState();
                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        enableFocus();
                        accumulatedForward = 0;
                        accumulatedBackward = 0;
                        isForwarding = false;
                        isBackwarding = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                    }
                } else {
                    // Keeps polling every 100 ms until the idle time is reached, unless an earlier
                    // run already applied the seek.
                    if (!seekApplied)
                        new Handler().postDelayed(seekRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts the 500 ms progress loop. The loop re-posts itself until isDestroyed is set.
     */
    public void startProgressUpdates() {
        Log.d("ExoNewMoviesPlayerAct", "updateProgressBar: called...");
        progressHandler.postDelayed(progressUpdater, 500L);
    }

    public Runnable progressUpdater =
            new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skipped while a seek preview is shown, so the loop does not overwrite
                        // the target the user is choosing.
                        if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                            if (playerControl != null) {
                                long total = playerControl.getDuration();
                                long current = playerControl.getCurrentPosition();
                                // A negative duration, which means an unknown length, is treated
                                // as 0 for the labels and the percentage.
                                if (playerControl.getDuration() < 0) total = 0;
                                currentPosText = timeFormatter.milliSecondsToTimer(current);
                                totalTimeText = timeFormatter.milliSecondsToTimer(total);
                                // Past the end the label shows the total time instead of the
                                // position.
                                if (current > total) {
                                    durationLabel.setText(
                                            totalTimeText
                                                    + "/-" + timeFormatter.milliSecondsToTimer(total - current));
                                } else {
                                    durationLabel.setText(
                                            currentPosText
                                                    + "/-" + timeFormatter.milliSecondsToTimer(total - current));
                                }
                                // Only non-zero positions are kept, so a moment at 0 during
                                // reopening does not erase the point onRestart returns to.
                                try {
                                    if (playerControl.getCurrentPosition() != 0)
                                        lastPosition = playerControl.getCurrentPosition();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int progress = timeFormatter.getProgressPercentage(current, total);
                                progressBar.setProgress(progress);
                                progressBar.setIndicatorTextFormat("${PROGRESS}" + currentPosText);
                            }
                        }
                        if (!isDestroyed) {
                            progressHandler.postDelayed(this, 500L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    /**
     * Adapts LibVLC to MediaController's interface in milliseconds. VLC's position is a 0-to-1
     * fraction, so a position is that fraction times the length. Example: 0.25 of 7200000 ms is
     * 1800000 ms. With no player, duration and position read 0 and isPlaying reads false.
     */
    public MediaController.MediaPlayerControl playerControl =
            new MediaController.MediaPlayerControl() {
                @Override
                public void start() {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.play();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void pause() {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                    } catch (Exception e) {
                    }
                }

                // getLength's long value is cast to int, and LibVLC reports -1 when the length is
                // unknown.
                @Override
                public int getDuration() {
                    try {
                        if (mediaPlayer != null) {
                            return (int) mediaPlayer.getLength();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }

                @Override
                public int getCurrentPosition() {
                    try {
                        if (mediaPlayer != null) {
                            return (int) (mediaPlayer.getPosition() * getDuration());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }

                // The inverse of getCurrentPosition. Example: 1800000 / 7200000 gives
                // setPosition(0.25). The float division does not throw when the length is 0.
                @Override
                public void seekTo(int pos) {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.setPosition((float) pos / getDuration());
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public boolean isPlaying() {
                    try {
                        if (mediaPlayer != null) {
                            return mediaPlayer.isPlaying();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                // Fixed answers: no buffer percentage or audio session is reported, and pausing
                // and seeking are always allowed.
                @Override
                public int getBufferPercentage() {
                    return 0;
                }

                @Override
                public boolean canPause() {
                    return true;
                }

                @Override
                public boolean canSeekBackward() {
                    return true;
                }

                @Override
                public boolean canSeekForward() {
                    return true;
                }

                @Override
                public int getAudioSessionId() {
                    return 0;
                }
            };

    /**
     * Pauses only a playing player, and leaves the controls up with the hide loop stopped. The
     * forward and rewind presses call it so that the speed preview runs over a still frame.
     */
    public final void pausePlayback() {
        try {
            if (playerControl != null && playerControl.isPlaying() && playerControl != null) {
                playerControl.pause();
                playPauseIcon.setBackgroundResource(R.drawable.play_back);
                playerControlsLayout.setVisibility(View.VISIBLE);
                controlsHidden = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // All icons registered in onCreate come here. Ids without a case, such as the settings
            // icon, do nothing.
            switch (view.getId()) {
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.next_icon:
                    playNextDispatch();
                    break;
                case R.id.prev_icon:
                    playPreviousDispatch();
                    break;
                case R.id.backward_icon:
                    rewindPressed();
                    break;
                case R.id.forward_icon:
                    forwardPressed();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                case R.id.movie_audiotrack:
                    showAudioTrackDialog();
                    break;
                case R.id.movie_favourite:
                    try {
                        onFavouritePressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.movie_subtitle:
                    showSubtitleDialog();
                    break;
                case R.id.movie_zoom:
                    showAspectRatioDialog();
                    break;
                default:
                    break;
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * The "portal" extra picks the list: "abnormal_series" uses the M3U series list, "abnormal"
     * the M3U movie list, and "m3uplay" MoviesOneActivity's list. With a "vivaVod" extra episodes
     * are used, and otherwise portal items. Without a "portal" extra nothing happens.
     */
    public final void playNextDispatch() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("abnormal_series")) {
                    playNextM3uSeries();
                } else if (portal.equals("abnormal")) {
                    playNextM3uMovie();
                } else if (portal.equals("m3uplay")) {
                    playNextMovie();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    playNextVivaEpisode();
                } else playNextItem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextDispatch for the previous item, with the same "portal" and "vivaVod"
     * rules.
     */
    public final void playPreviousDispatch() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("abnormal_series")) {
                    playPreviousM3uSeries();
                } else if (portal.equals("abnormal")) {
                    playPreviousM3uMovie();
                } else if (portal.equals("m3uplay")) {
                    playPreviousMovie();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    playPreviousVivaEpisode();
                } else playPreviousItem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous episode of VodCache.selectedSeries. FileFetchTask resolves the file id in the
     * background, then FileDownloadTask creates the link and startPlayback plays it in this same
     * instance, without a relaunch.
     */
    public final void playPreviousVivaEpisode() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: yes inside.");
                if (VodCache.selectedSeries != null) {
                    if (isNext) {
                        List<Episode> list = VodCache.selectedSeries.episodes;
                        if (list == null || list.isEmpty()) return;
                        Log.d("ExoNewMoviesPlayerAct",
                                "onPlayerStateChanged: " + episodeIndex + " " + list.size());
                        // At the first episode nothing happens. episodeIndex is changed before the
                        // request, whatever its result.
                        if (episodeIndex - 1 < 0) return;
                        episodeIndex--;
                        Log.d("ExoNewMoviesPlayerAct",
                                "onPlayerStateChanged: " + episodeIndex + " " + list.size());
                        if (episodeIndex < 0) return;
                        if (catId == null) return;
                        // The episode's cmd, episodeNumber and linkParam become FileFetchTask's
                        // streamId, streamExt and suffix, so that the link request carries the
                        // episode's own parameters.
                        FileFetchTask fileFetchTask =
                                new FileFetchTask(this,
                                        catId, channelId,
                                        list.get(episodeIndex).cmd,
                                        list.get(episodeIndex).episodeNumber,
                                        list.get(episodeIndex).linkParam);
                        fileFetchTask.execute(new String[0]);
                    } else {
                        // With isNext false the two episode methods swap directions: this branch
                        // moves forward and stops past the last episode.
                        List<Episode> list = VodCache.selectedSeries.episodes;
                        if (list == null || list.isEmpty()) return;
                        Log.d("ExoNewMoviesPlayerAct",
                                "onPlayerStateChanged: " + episodeIndex + " " + list.size());
                        episodeIndex++;
                        Log.d("ExoNewMoviesPlayerAct",
                                "onPlayerStateChanged: " + episodeIndex + " " + list.size());
                        if (episodeIndex >= list.size()) return;
                        if (catId == null) return;
                        FileFetchTask fileFetchTask =
                                new FileFetchTask(this,
                                        catId, channelId,
                                        list.get(episodeIndex).cmd,
                                        list.get(episodeIndex).episodeNumber,
                                        list.get(episodeIndex).linkParam);
                        fileFetchTask.execute(new String[0]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void playNextVivaEpisode() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: yes inside.");
                if (VodCache.selectedSeries != null) {
                    if (isNext) {
                        List<Episode> list = VodCache.selectedSeries.episodes;
                        if (list == null || list.isEmpty()) return;
                        Log.d("ExoNewMoviesPlayerAct",
                                "onPlayerStateChanged: " + episodeIndex + " " + list.size());
                        // Stops at the last episode. Example: with 10 episodes and episodeIndex 9
                        // the method returns before changing anything.
                        if (episodeIndex + 1 >= list.size()) return;
                        episodeIndex++;
                        Log.d("ExoNewMoviesPlayerAct",
                                "onPlayerStateChanged: " + episodeIndex + " " + list.size());
                        if (episodeIndex >= list.size()) return;
                        if (catId == null) return;
                        FileFetchTask fileFetchTask =
                                new FileFetchTask(this,
                                        catId, channelId,
                                        list.get(episodeIndex).cmd,
                                        list.get(episodeIndex).episodeNumber,
                                        list.get(episodeIndex).linkParam);
                        fileFetchTask.execute(new String[0]);
                    } else {
                        // With isNext false this branch moves back, and a result below 0 stops
                        // before the fetch.
                        List<Episode> list = VodCache.selectedSeries.episodes;
                        if (list == null || list.isEmpty()) return;
                        Log.d("ExoNewMoviesPlayerAct",
                                "onPlayerStateChanged: " + episodeIndex + " " + list.size());
                        episodeIndex--;
                        Log.d("ExoNewMoviesPlayerAct",
                                "onPlayerStateChanged: " + episodeIndex + " " + list.size());
                        if (episodeIndex < 0) return;
                        if (catId == null) return;
                        FileFetchTask fileFetchTask =
                                new FileFetchTask(this,
                                        catId, channelId,
                                        list.get(episodeIndex).cmd,
                                        list.get(episodeIndex).episodeNumber,
                                        list.get(episodeIndex).linkParam);
                        fileFetchTask.execute(new String[0]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous entry of the M3U series list. The current position is saved first, and then a new
     * instance of this activity is started with the entry's extras.
     */
    public final void playPreviousM3uSeries() {
        try {
            if (M3uTvSeriesActivity.displayList == null
                    || M3uTvSeriesActivity.displayList.isEmpty()) return;
            int size = M3uTvSeriesActivity.displayList.size();
            Log.d("ExoNewMoviesPlayerAct",
                    "playPreviousNonStalkerM3uSeriesPlease: " + movieIndex + " " + size);
            // movieIndex is moved in this instance and passed on as "mIndex", so the new instance
            // keeps counting from the new place.
            if (movieIndex - 1 >= 0) movieIndex--;
            else return;
            Channel2 channel = M3uTvSeriesActivity.displayList.get(movieIndex);
            if (channel != null) {
                // saveProgressAndStop also finishes this activity. The intent built below is still
                // sent, because finish only takes effect after this method returns.
                try {
                    saveProgressAndStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The recent key is activePortalUrl + channel name, and it is added only once.
                if (recentList != null
                        && !recentList.getRecentSeries().contains(AppConfig.activePortalUrl + channel.name)) {
                    recentList.addRecentSeries(AppConfig.activePortalUrl + channel.name);
                }
                Intent movieIntent = new Intent(this, VlcM3uMoviesActivity.class);
                movieIntent.putExtra("url", channel.url);
                movieIntent.putExtra("name", channel.name);
                movieIntent.putExtra("description", "");
                movieIntent.putExtra("orgName", channel.name);
                movieIntent.putExtra("logo", channel.logo);
                movieIntent.putExtra("vodOrSeries", "vod");
                movieIntent.putExtra("mIndex", movieIndex);
                movieIntent.putExtra("catIndex", categoryIndex);
                movieIntent.putExtra("sFocus", "natural");
                // The entry name becomes streamId, so the favourite and recent keys of the new
                // instance are activePortalUrl + name.
                movieIntent.putExtra("streamId", channel.name);
                movieIntent.putExtra("mGenre", "");
                movieIntent.putExtra("mYear", "");
                // "abnormal_series" keeps the new instance on the same dispatch branch, so next
                // and previous stay inside this list.
                movieIntent.putExtra("portal", "abnormal_series");
                startActivity(movieIntent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next entry of the M3U series list, with the same save, recent and relaunch steps as
     * playPreviousM3uSeries.
     */
    public final void playNextM3uSeries() {
        try {
            if (M3uTvSeriesActivity.displayList == null
                    || M3uTvSeriesActivity.displayList.isEmpty()) return;
            int size = M3uTvSeriesActivity.displayList.size();
            Log.d("ExoNewMoviesPlayerAct",
                    "playNextNonStalkerM3uSeriesPlease: " + movieIndex + " " + size);
            // At the last entry nothing happens. Example: with 5 entries, movieIndex 4 returns.
            if ((movieIndex + 1) < size) movieIndex++;
            else return;
            Channel2 channel = M3uTvSeriesActivity.displayList.get(movieIndex);
            if (channel != null) {
                try {
                    saveProgressAndStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (recentList != null
                        && !recentList.getRecentSeries().contains(AppConfig.activePortalUrl + channel.name)) {
                    recentList.addRecentSeries(AppConfig.activePortalUrl + channel.name);
                }
                Intent movieIntent = new Intent(this, VlcM3uMoviesActivity.class);
                movieIntent.putExtra("url", channel.url);
                movieIntent.putExtra("name", channel.name);
                movieIntent.putExtra("description", "");
                movieIntent.putExtra("orgName", channel.name);
                movieIntent.putExtra("logo", channel.logo);
                movieIntent.putExtra("vodOrSeries", "vod");
                movieIntent.putExtra("mIndex", movieIndex);
                movieIntent.putExtra("catIndex", categoryIndex);
                movieIntent.putExtra("sFocus", "natural");
                movieIntent.putExtra("streamId", channel.name);
                movieIntent.putExtra("mGenre", "");
                movieIntent.putExtra("mYear", "");
                movieIntent.putExtra("portal", "abnormal_series");
                startActivity(movieIntent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous entry of the M3U movie list, with the same steps as the series version except that
     * the recent movies list is used and "portal" is "abnormal".
     */
    public final void playPreviousM3uMovie() {
        try {
            if (M3uMoviesActivity.visibleItems == null
                    || M3uMoviesActivity.visibleItems.isEmpty()) return;
            int size = M3uMoviesActivity.visibleItems.size();
            Log.d("ExoNewMoviesPlayerAct",
                    "playPreviousNonStalkerM3uMoviePlease: " + movieIndex + " " + size);
            if (movieIndex - 1 >= 0) movieIndex--;
            else return;
            Channel2 channel = M3uMoviesActivity.visibleItems.get(movieIndex);
            if (channel != null) {
                try {
                    saveProgressAndStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (recentList != null
                        && !recentList.getRecentMovies().contains(AppConfig.activePortalUrl + channel.name)) {
                    recentList.addRecentMovie(AppConfig.activePortalUrl + channel.name);
                }
                Intent movieIntent = new Intent(this, VlcM3uMoviesActivity.class);
                movieIntent.putExtra("url", channel.url);
                movieIntent.putExtra("name", channel.name);
                movieIntent.putExtra("description", "");
                movieIntent.putExtra("orgName", channel.name);
                movieIntent.putExtra("logo", channel.logo);
                movieIntent.putExtra("vodOrSeries", "vod");
                movieIntent.putExtra("mIndex", movieIndex);
                movieIntent.putExtra("catIndex", categoryIndex);
                movieIntent.putExtra("sFocus", "natural");
                movieIntent.putExtra("streamId", channel.name);
                movieIntent.putExtra("mGenre", "");
                movieIntent.putExtra("mYear", "");
                movieIntent.putExtra("portal", "abnormal");
                startActivity(movieIntent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next entry of the M3U movie list. At the end of the list nothing happens, and otherwise the
     * position is saved, the entry is added to recent movies once, and a relaunch follows.
     */
    public final void playNextM3uMovie() {
        try {
            if (M3uMoviesActivity.visibleItems == null
                    || M3uMoviesActivity.visibleItems.isEmpty()) return;
            int size = M3uMoviesActivity.visibleItems.size();
            Log.d("ExoNewMoviesPlayerAct",
                    "playNextNonStalkerM3uMoviePlease: " + movieIndex + " " + size);
            if ((movieIndex + 1) < size) movieIndex++;
            else return;
            Channel2 channel = M3uMoviesActivity.visibleItems.get(movieIndex);
            if (channel != null) {
                try {
                    saveProgressAndStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (recentList != null
                        && !recentList.getRecentMovies().contains(AppConfig.activePortalUrl + channel.name)) {
                    recentList.addRecentMovie(AppConfig.activePortalUrl + channel.name);
                }
                Intent movieIntent = new Intent(this, VlcM3uMoviesActivity.class);
                movieIntent.putExtra("url", channel.url);
                movieIntent.putExtra("name", channel.name);
                movieIntent.putExtra("description", "");
                movieIntent.putExtra("orgName", channel.name);
                movieIntent.putExtra("logo", channel.logo);
                movieIntent.putExtra("vodOrSeries", "vod");
                movieIntent.putExtra("mIndex", movieIndex);
                movieIntent.putExtra("catIndex", categoryIndex);
                movieIntent.putExtra("sFocus", "natural");
                movieIntent.putExtra("streamId", channel.name);
                movieIntent.putExtra("mGenre", "");
                movieIntent.putExtra("mYear", "");
                movieIntent.putExtra("portal", "abnormal");
                startActivity(movieIntent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous item in the portal lists, with the same category meaning and loader handling as
     * playNextItem. Items that need a link go through StreamUrlLoader and reach playStalkerStream
     * through playItem, and the others are relaunched at once.
     */
    public final void playPreviousItem() {
        try {
            String url, desc, logo, name;
            if (categoryIndex == 0) {
                // Category 0 checks only the lower bound, and it needs both currentSeries and
                // currentMovie to exist.
                if (currentSeries == null || currentMovie == null || (movieIndex - 1) < 0) return;
                movieIndex--;
                currentMovie = VodCache.items.get(movieIndex);
                VodCache.selectedItem = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                // needsResolve items need a link from the portal first. The loader thread ends in
                // playItem on the UI thread with the "previousmovie" focus.
                if (currentMovie.needsResolve()) {
                    if (streamLoader != null) streamLoader.cancelled = true;
                    streamLoader =
                            new StreamUrlLoader(
                                    this, currentMovie.cmd, currentMovie, "previousmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                url = currentMovie.cmd;
                desc = currentMovie.description;
                logo = currentMovie.logo;
                name = currentMovie.name;
            } else if (categoryIndex == 1) {
                // Favourites are read fresh on each press, so movieIndex refers to the current
                // state of the store.
                if (favouritesStore == null) return;
                Vector<VodItem> favourites =
                        favouritesStore.getFavourites(AppConfig.portalKey);
                if (favourites.isEmpty() || (movieIndex - 1) < 0) return;
                movieIndex--;
                currentMovie = favourites.get(movieIndex);
                VodCache.selectedItem = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                if (currentMovie.needsResolve()) {
                    if (streamLoader != null) streamLoader.cancelled = true;
                    streamLoader =
                            new StreamUrlLoader(
                                    this, currentMovie.cmd, currentMovie, "previousmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                url = currentMovie.cmd;
                desc = currentMovie.description;
                logo = currentMovie.logo;
                name = currentMovie.name;
            } else if (categoryIndex == 2) {
                if (vodHistory == null) return;
                // History is reversed to newest first. Example: stored [A, B, C] becomes [C, B,
                // A], and movieIndex 2 moves to 1, which is B.
                Vector<VodItem> history = new Vector<>();
                history.clear();
                Vector<VodItem> favourites =
                        vodHistory.getItems(AppConfig.portalKey);
                for (int i = (favourites.size() - 1); i >= 0; i--)
                    history.add(favourites.get(i));
                if (history.isEmpty() || (movieIndex - 1) < 0) return;
                movieIndex--;
                currentMovie = history.get(movieIndex);
                VodCache.selectedItem = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                if (currentMovie.needsResolve()) {
                    if (streamLoader != null) streamLoader.cancelled = true;
                    streamLoader =
                            new StreamUrlLoader(
                                    this, currentMovie.cmd, currentMovie, "previousmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                url = currentMovie.cmd;
                desc = currentMovie.description;
                logo = currentMovie.logo;
                name = currentMovie.name;
            } else {
                // Any other category walks currentSeries.items.
                if (currentSeries == null || currentMovie == null || (movieIndex - 1) < 0) return;
                movieIndex--;
                currentMovie = currentSeries.items.get(movieIndex);
                VodCache.selectedItem = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                if (currentMovie.needsResolve()) {
                    if (streamLoader != null) streamLoader.cancelled = true;
                    streamLoader =
                            new StreamUrlLoader(
                                    this, currentMovie.cmd, currentMovie, "previousmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                url = currentMovie.cmd;
                desc = currentMovie.description;
                logo = currentMovie.logo;
                name = currentMovie.name;
            }
            // "previousmovie" makes the new instance focus the previous icon.
            playStalkerStream(url, desc, logo, name, "previousmovie");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous movie for "m3uplay". It picks the Movie, fills requestParams and lets
     * requestVodInfo fetch the details and relaunch. Nothing happens while
     * MoviesOneActivity.movieList is null, for every category.
     */
    public final void playPreviousMovie() {
        try {
            if (MoviesOneActivity.movieList != null) {
                nextMovie = null;
                if (categoryIndex == 0) {
                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + movieIndex);
                    if ((movieIndex - 1) >= 0) movieIndex--;
                    else return;
                    nextMovie = MoviesOneActivity.movieList.get(movieIndex);
                } else if (categoryIndex == 1) {
                    if (m3uFavourites == null) return;
                    movieQueue.clear();
                    // Only ids that start with activePortalUrl and whose remainder resolves in
                    // Movie.byId are kept. The others are dropped, so indices count only matching
                    // entries.
                    Vector<String> kmovie = m3uFavourites.getFavourites();
                    for (String id : kmovie) {
                        try {
                            if (id.startsWith(AppConfig.activePortalUrl)
                                    && Movie.byId.get(
                                    id.substring(AppConfig.activePortalUrl.length()))
                                    != null) {
                                movieQueue.add(
                                        Movie.byId.get(
                                                id.substring(AppConfig.activePortalUrl.length())));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (movieQueue == null || movieQueue.isEmpty()) return;
                    if ((movieIndex - 1) >= 0) movieIndex--;
                    else return;
                    nextMovie = movieQueue.get(movieIndex);
                } else if (categoryIndex == 2) {
                    if (recentList == null) return;
                    movieQueue.clear();
                    Vector<String> recentMovie = recentList.getRecentMovies();
                    // Recent movies are read newest first, in the same order playNextMovie uses,
                    // so that next and previous step through one sequence.
                    for (int i = (recentMovie.size() - 1); i >= 0; i--) {
                        String id = recentMovie.get(i);
                        if (id.startsWith(AppConfig.activePortalUrl)
                                && Movie.byId.get(
                                id.substring(AppConfig.activePortalUrl.length()))
                                != null) {
                            movieQueue.add(
                                    Movie.byId.get(
                                            id.substring(AppConfig.activePortalUrl.length())));
                        }
                    }
                    if (movieQueue == null || movieQueue.isEmpty()) return;
                    if ((movieIndex - 1) >= 0) movieIndex--;
                    else return;
                    nextMovie = movieQueue.get(movieIndex);
                } else {
                    if ((movieIndex - 1) >= 0) movieIndex--;
                    else return;
                    nextMovie = MoviesOneActivity.movieList.get(movieIndex);
                }
                // The parameters are read by requestVodInfo when the request is built, so they
                // must be complete before it is called.
                if (nextMovie != null) {
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConfig.portalUsername);
                    requestParams.put("password", AppConfig.portalPassword);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", nextMovie.id);
                    requestVodInfo("previousmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next item for portal lists. categoryIndex picks the list: 0 is VodCache.items, 1
     * is FavouritesStore favourites, 2 is vodHistory read in reverse, and any other
     * value is currentSeries.items. Items that need a link go through StreamUrlLoader. Any earlier
     * loader is cancelled first, so only the latest press leads to playback.
     */
    public final void playNextItem() {
        try {
            VodItem item;
            String url, desc, logo, name;
            if (categoryIndex == 0) {
                if (currentSeries == null || currentMovie == null) return;
                int size = VodCache.items.size();
                Log.d("ExoNewMoviesPlayerAct",
                        ": " + movieIndex + " " + size + " " + currentSeries.totalCount);
                if ((movieIndex + 1) < size) movieIndex++;
                else return;
                // Pages ahead: stepping onto the last loaded item while the category has more
                // requests the next page. Example: 40 loaded, pageSize 20 and total 100;
                // movieIndex becomes 39, so lastIndex = 40 / 20 = 2 and queueDownload(series, 2,
                // 3) runs.
                if (size < currentSeries.totalCount && (movieIndex + 1) == size) {
                    int lastIndex = (movieIndex + 1) / currentSeries.pageSize;
                    queueDownload(currentSeries, lastIndex, lastIndex + 1);
                }
                item = VodCache.items.get(movieIndex);
                VodCache.selectedItem = item;
                Log.d("ExoNewMoviesPlayerAct", ": " + item.cmd);
                if (item.needsResolve()) {
                    if (streamLoader != null) streamLoader.cancelled = true;
                    streamLoader =
                            new StreamUrlLoader(this, item.cmd, item, "nextmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                url = item.cmd;
                desc = item.description;
                logo = item.logo;
                name = item.name;
            } else if (categoryIndex == 1) {
                // Favourites for the current portalKey are read fresh on each press.
                if (favouritesStore == null) return;
                Vector<VodItem> favourites =
                        favouritesStore.getFavourites(AppConfig.portalKey);
                if (favourites.isEmpty()) return;
                if ((movieIndex + 1) < favourites.size()) movieIndex++;
                else return;
                currentMovie = favourites.get(movieIndex);
                VodCache.selectedItem = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                if (currentMovie.needsResolve()) {
                    if (streamLoader != null) streamLoader.cancelled = true;
                    streamLoader =
                            new StreamUrlLoader(this, currentMovie.cmd, currentMovie, "nextmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                url = currentMovie.cmd;
                desc = currentMovie.description;
                logo = currentMovie.logo;
                name = currentMovie.name;
            } else if (categoryIndex == 2) {
                if (vodHistory == null) return;
                Vector<VodItem> history = new Vector<>();
                history.clear();
                Vector<VodItem> favourites =
                        vodHistory.getItems(AppConfig.portalKey);
                for (int i = (favourites.size() - 1); i >= 0; i--)
                    history.add(favourites.get(i));
                if (history.isEmpty()) return;
                if ((movieIndex + 1) < history.size()) movieIndex++;
                else return;
                currentMovie = history.get(movieIndex);
                VodCache.selectedItem = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                if (currentMovie.needsResolve()) {
                    if (streamLoader != null) streamLoader.cancelled = true;
                    streamLoader =
                            new StreamUrlLoader(this, currentMovie.cmd, currentMovie, "nextmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                url = currentMovie.cmd;
                desc = currentMovie.description;
                logo = currentMovie.logo;
                name = currentMovie.name;
            } else {
                if (currentSeries == null || currentMovie == null) return;
                int size = currentSeries.items.size();
                Log.d("ExoNewMoviesPlayerAct",
                        ": " + movieIndex + " " + size + " " + currentSeries.totalCount);
                if ((movieIndex + 1) < size) movieIndex++;
                else return;
                // Same paging rule for currentSeries.items, with its own size and total.
                if (size < currentSeries.totalCount && (movieIndex + 1) == size) {
                    Log.d("ExoNewMoviesPlayerAct", ": load new chunk please....");
                    int lastIndex = (movieIndex + 1) / currentSeries.pageSize;
                    queueDownload(currentSeries, lastIndex, lastIndex + 1);
                }
                item = currentSeries.items.get(movieIndex);
                VodCache.selectedItem = item;
                Log.d("ExoNewMoviesPlayerAct", ": " + item.cmd);
                if (item.needsResolve()) {
                    if (streamLoader != null) streamLoader.cancelled = true;
                    streamLoader =
                            new StreamUrlLoader(this, item.cmd, item, "nextmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                url = item.cmd;
                desc = item.description;
                logo = item.logo;
                name = item.name;
            }
            playStalkerStream(url, desc, logo, name, "nextmovie");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next movie for the "m3uplay" portal. It resolves the next Movie and asks the server for its
     * details through requestVodInfo, which relaunches the activity. Categories 1 and 2 rebuild
     * movieQueue from stored ids that start with activePortalUrl and still resolve through
     * Movie.byId. Other ids are dropped, so movieIndex counts positions in the filtered list.
     */
    public final void playNextMovie() {
        // Category 0 and the default walk MoviesOneActivity.movieList. Category 1 walks M3U
        // favourites and category 2 walks recent movies.
        try {
            if (MoviesOneActivity.movieList != null) {
                nextMovie = null;
                if (categoryIndex == 0) {
                    int size = MoviesOneActivity.movieList.size();
                    if ((movieIndex + 1) < size) movieIndex++;
                    else return;
                    nextMovie = MoviesOneActivity.movieList.get(movieIndex);
                } else if (categoryIndex == 1) {
                    movieQueue.clear();
                    if (m3uFavourites != null) {
                        Vector<String> kmovie = m3uFavourites.getFavourites();
                        for (String id : kmovie) {
                            try {
                                if (id.startsWith(AppConfig.activePortalUrl)
                                        && Movie.byId.get(
                                        id.substring(
                                                AppConfig.activePortalUrl.length()))
                                        != null) {
                                    movieQueue.add(
                                            Movie.byId.get(
                                                    id.substring(
                                                            AppConfig.activePortalUrl
                                                                    .length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty filtered list leaves nextMovie null, so no request is sent.
                        if (movieQueue != null && !movieQueue.isEmpty()) {
                            if ((movieIndex + 1) < movieQueue.size()) movieIndex++;
                            else return;
                            nextMovie = movieQueue.get(movieIndex);
                        }
                    }
                } else if (categoryIndex == 2) {
                    movieQueue.clear();
                    if (recentList != null) {
                        Vector<String> recentMovie = recentList.getRecentMovies();
                        for (int i = (recentMovie.size() - 1); i >= 0; i--) {
                            String id = recentMovie.get(i);
                            if (id.startsWith(AppConfig.activePortalUrl)
                                    && Movie.byId.get(
                                    id.substring(
                                            AppConfig.activePortalUrl.length()))
                                    != null) {
                                movieQueue.add(
                                        Movie.byId.get(
                                                id.substring(AppConfig.activePortalUrl.length())));
                            }
                        }
                        if (movieQueue != null && !movieQueue.isEmpty()) {
                            if ((movieIndex + 1) < movieQueue.size()) movieIndex++;
                            else return;
                            nextMovie = movieQueue.get(movieIndex);
                        }
                    }
                } else {
                    int size = MoviesOneActivity.movieList.size();
                    Log.d("ExoNewMoviesPlayerAct",
                            "playNextMoviePlease: " + movieIndex + " " + size);
                    if ((movieIndex + 1) < size) movieIndex++;
                    else return;
                    nextMovie = MoviesOneActivity.movieList.get(movieIndex);
                }
                // The request asks for this movie's details by id. The response handler builds the
                // stream URL and relaunches through playM3uStream.
                if (nextMovie != null) {
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConfig.portalUsername);
                    requestParams.put("password", AppConfig.portalPassword);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", nextMovie.id);
                    requestVodInfo("nextmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relaunch for "m3uplay" movies. The position is saved, this title is added to recent, and a
     * new instance is started with the movie's details.
     */
    public void playM3uStream(
            String url,
            String description,
            String logo,
            String name,
            String orgNameToSet,
            String streamIdToSet,
            String genre,
            String releaseYear) {
        try {
            saveProgressAndStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // addToRecent uses the old streamId of this instance, so it is the title being left that
        // enters the recent list.
        try {
            addToRecent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent movieIntent = new Intent(this, VlcM3uMoviesActivity.class);
        movieIntent.putExtra("url", url);
        movieIntent.putExtra("name", name);
        movieIntent.putExtra("description", description);
        movieIntent.putExtra("orgName", name);
        movieIntent.putExtra("logo", logo);
        movieIntent.putExtra("vodOrSeries", "vod");
        movieIntent.putExtra("mIndex", movieIndex);
        movieIntent.putExtra("catIndex", categoryIndex);
        // orgNameToSet goes into "sFocus", so its value ("nextmovie" or "previousmovie" from
        // requestVodInfo) decides the new instance's first focus.
        movieIntent.putExtra("sFocus", orgNameToSet);
        movieIntent.putExtra("streamId", streamIdToSet);
        movieIntent.putExtra("mGenre", genre);
        movieIntent.putExtra("mYear", releaseYear);
        movieIntent.putExtra("portal", "m3uplay");
        startActivity(movieIntent);
        finish();
    }

    /**
     * Shows the speed badge (icon and text). The press handlers call it through applySpeed for
     * every level above x1.
     */
    public final void showSeekControls() {
        try {
            playbackSpeedImage.setVisibility(View.VISIBLE);
            playbackSpeedText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the speed badge. onKeyDown relies on the badge's visibility to treat back as "leave
     * speed mode".
     */
    public final void hideSpeedIndicator() {
        try {
            playbackSpeedImage.setVisibility(View.GONE);
            playbackSpeedText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the speed level and updates the badge. Callers give one of the six level fields, and
     * a player control must exist.
     */
    public final void applySpeed(float speed) {
        if (playerControl != null) {
            playbackSpeed = speed;
            // At x1 the badge is hidden 1.5 s later, but only if speedTextPending is still true
            // then. Every faster level sets it false.
            if (playbackSpeed == speedNormal) {
                playbackSpeedText.setText(" x 1");
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (speedTextPending) {
                                    hideSpeedIndicator();
                                    speedTextPending = true;
                                }
                            }
                        },
                        1500L);
            } else if (playbackSpeed == speedDouble) {
                speedTextPending = false;
                playbackSpeedText.setText(" x 2");
                showSeekControls();
            } else if (playbackSpeed == speedQuadruple) {
                speedTextPending = false;
                playbackSpeedText.setText(" x 4");
                showSeekControls();
            } else if (playbackSpeed == speedOctuple) {
                speedTextPending = false;
                playbackSpeedText.setText(" x 8");
                showSeekControls();
            } else if (playbackSpeed == speedHexadecuple) {
                speedTextPending = false;
                playbackSpeedText.setText(" x 16");
                showSeekControls();
            } else if (playbackSpeed == speed32x) {
                speedTextPending = false;
                playbackSpeedText.setText(" x 32");
                showSeekControls();
            }
        }
    }

    /**
     * Rewind button. The first press after a reset clears any forward state, and each press pauses
     * and raises the speed.
     */
    public final void rewindPressed() {
        try {
            if (firstBackwardPress) {
                resetSeekState();
                firstBackwardPress = false;
            }
            try {
                // Pausing first keeps the real position still while the preview runs.
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHidden = true;
            playbackSpeedImage.setBackgroundResource(R.drawable.backward_color);
            // The speed cycles x1 to x2 to x4 to x8 to x16 to x32 and back to x2. Only the step
            // from x1 starts backwardRunnable, 300 ms later. Later presses change the step the
            // running ticks use.
            if (playbackSpeed == speedNormal) {
                applySpeed(speedDouble);
                fastRewinding = true;
                new Handler().postDelayed(backwardRunnable, 300L);
            } else if (playbackSpeed == speedDouble) applySpeed(speedQuadruple);
            else if (playbackSpeed == speedQuadruple) applySpeed(speedOctuple);
            else if (playbackSpeed == speedOctuple) applySpeed(speedHexadecuple);
            else if (playbackSpeed == speedHexadecuple) applySpeed(speed32x);
            else if (playbackSpeed == speed32x) applySpeed(speedDouble);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forward counterpart of rewindPressed with the same speed cycle. The first press after a
     * reset also stops a running rewind, because resetSeekState clears fastRewinding and returns
     * the speed to x1.
     */
    public final void forwardPressed() {
        try {
            if (firstForwardPress) {
                resetSeekState();
                firstForwardPress = false;
            }
            try {
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHidden = true;
            playbackSpeedImage.setBackgroundResource(R.drawable.forward_color);
            if (playbackSpeed == speedNormal) {
                applySpeed(speedDouble);
                fastForwarding = true;
                new Handler().postDelayed(forwardRunnable, 300L);
            } else if (playbackSpeed == speedDouble) applySpeed(speedQuadruple);
            else if (playbackSpeed == speedQuadruple) applySpeed(speedOctuple);
            else if (playbackSpeed == speedOctuple) applySpeed(speedHexadecuple);
            else if (playbackSpeed == speedHexadecuple) applySpeed(speed32x);
            else if (playbackSpeed == speed32x) applySpeed(speedDouble);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relaunch for portal items with portal "stalkerplay". The current movie is first added to
     * vodHistory under portalKey; category 2 of the next and previous lists reads
     * that store back in reverse.
     */
    public void playStalkerStream(
            String url, String description, String logo, String name, String incomingFocus) {
        try {
            // Runs before the relaunch so that the position of the item being left is stored under
            // this instance's movieTitle.
            saveProgressAndStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added only once per portalKey, so playing an item again does not duplicate it in
        // history.
        try {
            if (vodHistory != null && currentMovie != null
                    && !vodHistory.contains(currentMovie.id, AppConfig.portalKey)) {
                vodHistory.addItem(currentMovie, AppConfig.portalKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent movieIntent = new Intent(this, VlcM3uMoviesActivity.class);
        movieIntent.putExtra("url", url);
        movieIntent.putExtra("description", description);
        movieIntent.putExtra("logo", logo);
        movieIntent.putExtra("name", name);
        movieIntent.putExtra("orgName", name);
        movieIntent.putExtra("vodOrSeries", "vod");
        movieIntent.putExtra("mIndex", movieIndex);
        movieIntent.putExtra("catIndex", categoryIndex);
        movieIntent.putExtra("sFocus", incomingFocus);
        // The new instance gets no streamId extra and keeps the "" from resetPlaybackFlags, so its
        // favourite state comes from refreshFavouriteButton.
        movieIntent.putExtra("portal", "stalkerplay");
        startActivity(movieIntent);
        finish();
    }

    /**
     * "m3uplay" items use string-keyed favourites and every other portal uses the VodItem store.
     * Without a "portal" extra the press does nothing.
     */
    public final void onFavouritePressed() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    toggleM3uFavourite();
                } else toggleFavourite();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void toggleFavourite() {
        try {
            if (currentMovie != null && currentSeries != null) {
                // Items in a category whose restricted field is 1 cannot be added or removed, and
                // a toast says so.
                if (currentSeries.restricted == 1) {
                    Toast.makeText(this, "Cannot add to favorites...", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The label string decides the direction: a label equal to add_fav adds the item
                // and any other label removes it. Each branch updates the label, icon and store
                // together.
                if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {
                    if (favouritesStore != null) {
                        favouriteLabel = getResources().getString(R.string.remove_fav);
                        favouritesStore.addFavourite(currentMovie, AppConfig.portalKey);
                        favouriteButton.setBackgroundResource(R.drawable.favorite_red);
                        Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        if (favouritesStore != null) {
                            favouriteLabel = getResources().getString(R.string.add_fav);
                            favouritesStore.removeFavourite(currentMovie, AppConfig.portalKey);
                            favouriteButton.setBackgroundResource(R.drawable.favourite);
                            Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by activePortalUrl + streamId, the same key refreshFavouriteState checks.
     */
    public final void toggleM3uFavourite() {
        try {
            if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {
                if (m3uFavourites != null) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    m3uFavourites.addFavourite(AppConfig.activePortalUrl + streamId);
                    favouriteButton.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    if (m3uFavourites != null) {
                        favouriteLabel = getResources().getString(R.string.add_fav);
                        m3uFavourites.removeFavourite(AppConfig.activePortalUrl + streamId);
                        favouriteButton.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used during D-pad seeks so that left and right keep seeking instead of moving focus across
     * the icons. seekRunnable calls enableFocus when the seek is done.
     */
    public final void disableFocus() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            backButton.setFocusable(false);
            audioTrackButton.setFocusable(false);
            favouriteButton.setFocusable(false);
            subtitleButton.setFocusable(false);
            zoomButton.setFocusable(false);
            settingsButton.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores focus to every control icon, the reverse of disableFocus.
     */
    public final void enableFocus() {
        try {
            playPauseIcon.setFocusable(true);
            nextIcon.setFocusable(true);
            prevIcon.setFocusable(true);
            forwardIcon.setFocusable(true);
            backwardIcon.setFocusable(true);
            backButton.setFocusable(true);
            audioTrackButton.setFocusable(true);
            favouriteButton.setFocusable(true);
            subtitleButton.setFocusable(true);
            zoomButton.setFocusable(true);
            settingsButton.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps out one layer at a time: first the speed preview (through togglePlayPause),
        // then the visible controls, and only then the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playbackSpeedImage.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            } else if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ImageView sampleImglay = (ImageView) findViewById(R.id.sample100_img);
                sampleImglay.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                playerUpperLayout.setVisibility(View.INVISIBLE);
                controlsPending = false;
                controlsHidden = true;
                return true;
            } else {
                showExitDialog();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showPlayerMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up and down bring up the controls and then fall through to the default handling,
            // which moves focus.
            Log.d("ExoNewMoviesPlayerAct", "up/down button is pressed");
            showControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // When a control icon has focus the center key is consumed here. Otherwise it toggles
            // play/pause and still falls through to super.
            if (playPauseIcon.isFocused()
                    || nextIcon.isFocused()
                    || prevIcon.isFocused()
                    || forwardIcon.isFocused()
                    || backwardIcon.isFocused()
                    || favouriteButton.isFocused()
                    || audioTrackButton.isFocused()
                    || subtitleButton.isFocused()
                    || zoomButton.isFocused()
                    || settingsButton.isFocused()
                    || backButton.isFocused()) {
                return true;
            }
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left seeks when the controls are hidden or the seek bar has focus. Otherwise it only
            // refreshes the controls so that focus can move.
            if (playerControlsLayout.getVisibility() == View.GONE || seekbarFocused) {
                disableFocus();
                seekBackward();
            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Left comes in seekbar else");
                showControls();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right works the same way in three cases: hidden controls seek, a focused seek bar
            // seeks, and any other focus only shows the controls.
            if (playerControlsLayout.getVisibility() == View.GONE) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: GONE");
                disableFocus();
                seekForward();
            } else if (!seekbarFocused) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Right comes in seekbar else");
                showControls();
            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: is seekbar");
                disableFocus();
                seekForward();
            }
        } else if (keyCode != AppConfig.keycodeStop && keyCode != AppConfig.keycodeFastForward) {
            // Device keycodes from AppConfig are mapped to actions by their configured names.
            // Because they are checked after the D-pad branches, a configured code equal to a
            // D-pad code never reaches them.
            if (keyCode == AppConfig.keycodeRewind) {
                try {
                    if (playerControl != null) {
                        showExitDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConfig.keycodeEquals) {
                try {
                    if (playerUpperLayout.getVisibility() == View.VISIBLE
                            && playerControlsLayout.getVisibility() == View.VISIBLE) {
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        playerControlsLayout.setVisibility(View.GONE);
                        controlsHidden = true;
                    } else {
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                    controlsPending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConfig.keycodePause) {
                try {
                    onFavouritePressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConfig.keycodeMediaNext) {
                try {
                    playNextDispatch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConfig.keycodeMediaPrevious) {
                try {
                    playPreviousDispatch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConfig.keycodeNext) {
                try {
                    forwardPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConfig.keycodePrevious) {
                try {
                    rewindPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // All keys not returned above also go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The center release is consumed to match the press handling in onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoNewMoviesPlayerAct", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Shows the control row and keeps it up for 5 s after the last call. A running hide loop only
     * gets a new timestamp. Otherwise a new hideControlsTask poll starts at 200 ms.
     */
    public void showControls() {
        if (playerControlsLayout.getVisibility() == View.VISIBLE && controlsPending) {
            lastInteractionTime = SystemClock.uptimeMillis();
            return;
        }
        controlsHidden = false;
        controlsPending = true;
        new Handler().postDelayed(hideControlsTask, 200L);
        lastInteractionTime = SystemClock.uptimeMillis();
        playerControlsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Polls every 200 ms. After more than 5000 ms without interaction both rows are hidden.
     * Example: showControls at 0 ms and again at 3000 ms hides them at about 8000 ms. A set
     * controlsHidden ends the loop.
     */
    public Runnable hideControlsTask =
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (SystemClock.uptimeMillis() - lastInteractionTime > 5000L) {
                            controlsHidden = true;
                            playerUpperLayout.setVisibility(View.INVISIBLE);
                            playerControlsLayout.setVisibility(View.GONE);
                            controlsPending = false;
                        } else {
                            if (!controlsHidden)
                                new Handler().postDelayed(hideControlsTask, 200L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen stops any preview, frees LibVLC and logs out of the portal in the
        // background. onRestart builds a new player when the user returns.
        try {
            resetSeekState();
            Log.d("ExoNewMoviesPlayerAct", "onPause: called");
            releasePlayer();
            new LogoutTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        surfaceHolder = null;
        // Set before the release so that the clock and progress loops stop re-posting.
        isDestroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * onPause released the player, so a new one is built for the same streamUrl, with the controls
     * hidden, and goes back to the last known position once it plays.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        try {
            resetSeekState();
            Log.d("ExoNewMoviesPlayerAct", "onRestart exomoviesplayer: called");
            // The controls stay hidden, and the pause icon matches the playing state the new
            // player starts in.
            playerUpperLayout.setVisibility(View.INVISIBLE);
            playerControlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            // Playback goes on from where it was left.
            restartPosition = lastPosition;
            playUrl(streamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ExoNewMoviesPlayerAct", "onResume: exomovies player");
    }

    /**
     * Frees the player and the LibVLC instance. A null libVlc means nothing is held and the call
     * does nothing. The player fields are set to null here, so later calls through playerControl
     * see no player.
     */
    public final void releasePlayer() {
        if (libVlc == null) return;
        mediaPlayer.release();
        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer = null;
        libVlc.release();
        libVlc = null;
    }

    /**
     * Sends the portal logout with the session values off the UI thread. Its result is not used.
     */
    public class LogoutTask extends AsyncTask<Integer, Void, Object> {
        @Override
        public Object doInBackground(Integer... params) {
            try {
                MediaLoader.logout(Session.portal, null, Session.token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Re-hides the system bars after the user reveals them, on tablets only.
     */
    public void onSystemUiChanged() {
        if (isTablet) HomeActivity.hideSystemUi((Activity) this);
    }

    /**
     * Clear last position from db
     */
    public final void clearResumePosition() {
        // The key is movieTitle, the same key saveProgressAndStop and resumeOrStart use.
        try {
            String key = movieTitle;
            if (resumeStore.getKeys().contains(key)) {
                resumeStore.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void resumeOrStart() {
        try {
            // Runs once per instance, on the first Playing event after resetPlaybackFlags set the
            // flag.
            if (resumeCheckPending) {
                resetSeekState();
                try {
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                channelKey = movieTitle;
                if (resumeStore.getKeys().contains(channelKey)) {
                    // Stored positions are strings of ms, and parseInt turns them into an int for
                    // seekTo.
                    final int channelTime = Integer.parseInt(resumeStore.getPosition(channelKey));
                    Log.d("PlayerDebug", "channelTime: " + channelTime + " " + playerControl.getDuration());
                    // The dialog is offered only when the stored position is not past the
                    // duration. Example: 1800000 with a 7200000 length shows it, and a position
                    // past the end does nothing, so playback simply continues.
                    if (channelTime <= playerControl.getDuration()) {
                        if (mediaPlayer != null && playerControl != null) {
                            playerControl.pause();
                        }
                        controlsHidden = true;
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        final Dialog builder = new Dialog(this);
                        View dialogView;
                        if (HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE),
                                displayMetrics.densityDpi))
                            dialogView =
                                    getLayoutInflater().inflate(R.layout.app_player_dialog_tv, null);
                        else {
                            dialogView = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                        }
                        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        builder.setContentView(dialogView);
                        try {
                            builder.getWindow()
                                    .setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Button resumeButton = (Button) dialogView.findViewById(R.id.dialog_resume);
                        Button startButton = (Button) dialogView.findViewById(R.id.dialog_start);
                        // A cancelable dialog can be closed with back, which leaves playback
                        // paused with the stored position kept.
                        builder.setCancelable(true);
                        resumeButton.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            resetSeekState();
                                            if (mediaPlayer != null && playerControl != null) {
                                                playerControl.start();
                                            }
                                            playerUpperLayout.setVisibility(View.INVISIBLE);
                                            playerControlsLayout.setVisibility(View.GONE);
                                            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                            showControls();
                                            if (mediaPlayer != null && playerControl != null) {
                                                // Seeks after start(), because the player must be
                                                // playing for the fractional seek to take effect
                                                // against a known length.
                                                playerControl.seekTo(channelTime);
                                            }
                                            if (builder.isShowing()) {
                                                builder.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        // Starting over deletes the stored entry, so the next launch does not ask
                        // again.
                        startButton.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            resumeStore.remove(channelKey);
                                            if (mediaPlayer != null && playerControl != null) {
                                                playerControl.start();
                                            }
                                            playerUpperLayout.setVisibility(View.INVISIBLE);
                                            playerControlsLayout.setVisibility(View.GONE);
                                            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                            showControls();
                                            if (builder.isShowing()) {
                                                builder.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        try {
                            builder.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // No stored position means plain playback with the controls shown briefly.
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    showControls();
                }
                resumeCheckPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu with shortcuts to the three dialogs. It stays open behind them, and its exit button
     * closes only the menu, not the activity.
     */
    public void showPlayerMenu() {
        try {
            View playerViewMenu;
            final Dialog playerMenuDialog = new Dialog(this);
            if (HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE),
                    displayMetrics.densityDpi))
                playerViewMenu = getLayoutInflater().inflate(R.layout.player_menu_tv, null);
            else {
                playerViewMenu = getLayoutInflater().inflate(R.layout.player_menu, null);
            }
            Button audioTrackBt = (Button) playerViewMenu.findViewById(R.id.audio_track_bt);
            Button subtitlewTrackBt =
                    (Button) playerViewMenu.findViewById(R.id.subtitle_track_bt);
            Button aspectRatioBt = (Button) playerViewMenu.findViewById(R.id.aspect_ratio_bt);
            Button exitBt = (Button) playerViewMenu.findViewById(R.id.exit_bt);
            playerMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            playerMenuDialog.setContentView(playerViewMenu);
            try {
                playerMenuDialog
                        .getWindow()
                        .setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackBt.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                showAudioTrackDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            subtitlewTrackBt.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            try {
                                showSubtitleDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            aspectRatioBt.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            try {
                                showAspectRatioDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            exitBt.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            try {
                                if (playerMenuDialog != null && playerMenuDialog.isShowing()) {
                                    playerMenuDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            playerMenuDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the per-instance seek, resume and text state back to defaults. onCreate calls it before
     * reading the extras.
     */
    public final void resetPlaybackFlags() {
        controlsPending = false;
        forwardStepSec = 10;
        backwardStepSec = 10;
        seekCount = 0;
        accumulatedForward = 0;
        accumulatedBackward = 0;
        isForwarding = false;
        isBackwarding = false;
        // Arms the one-time resume check for the next Playing event.
        resumeCheckPending = true;
        orgName = "";
        isSeriesPlayback = false;
        urlLoaded = false;
        seekbarFocused = false;
        genre = "";
        releaseYear = "";
        streamId = "";
    }

    /**
     * Ends any seek or speed preview: directions are cleared, speed returns to x1, the tick loops
     * stop and the badge hides.
     */
    public final void resetSeekState() {
        isForwarding = false;
        isBackwarding = false;
        // 150 ms later both direction flags become true, so the next press in either direction
        // reads a new base from the player instead of an old target.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                forwardSeekActive = true;
                backwardSeekActive = true;
                Log.d("ExoNewMoviesPlayerAct", "run: reseet please");
            }
        }, 150L);
        playbackSpeed = speedNormal;
        firstForwardPress = true;
        firstBackwardPress = true;
        fastForwarding = false;
        fastRewinding = false;
        hideSpeedIndicator();
    }

    /**
     * Syncs favouriteLabel and the icon with FavouritesStore for currentMovie. Nothing
     * changes without a store or a current movie.
     */
    public final void refreshFavouriteButton() {
        FavouritesStore store = favouritesStore;
        if (store != null) {
            VodItem item = currentMovie;
            if (item != null) {
                if (store.isFavourite(item.id, AppConfig.portalKey)) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    favouriteButton.setBackgroundResource(R.drawable.favorite_red);
                } else {
                    favouriteLabel = getResources().getString(R.string.add_fav);
                    favouriteButton.setBackgroundResource(R.drawable.favourite);
                }
            }
        }
    }

    public void playUrl(String url) {
        try {
            Log.d("PlayerDebug", "inside play channel ");
            // Releases the previous instance first, so only one LibVLC and player exist at a time.
            releasePlayer();
            // Options given to LibVLC: OpenSL ES audio output, audio time-stretching, and the most
            // verbose log level.
            ArrayList<String> argv = new ArrayList<>();
            argv.add("--aout=opensles");
            argv.add("--audio-time-stretch"); // time stretching
            argv.add("-vvv");
            libVlc = new LibVLC(this, argv);
            surfaceHolder.setKeepScreenOn(true);
            // The HTTP user agent set last goes with the stream requests.
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            libVlc.setUserAgent(
                    "User-Agent",
                    "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko)"
                            + " MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

            // Creating media player
            mediaPlayer = new MediaPlayer(libVlc);
            // Events from this player go to PlayerEventListener, which drives the labels, the
            // resume prompt and the end handling.
            mediaPlayer.setEventListener(eventListener);

            // Setting up video output
            IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(this);
            // attachViews with this as the layout listener makes VLC call onNewVideoLayout with
            // the video geometry.
            vout.attachViews(this);

            Media media = new Media(libVlc, Uri.parse(url));
            mediaPlayer.setMedia(media);
            // The Media can be released right after setMedia, because the player holds its own
            // reference.
            media.release();
            mediaPlayer.play();
            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(playerControl);
            mediaController.setAnchorView(surfaceView);
            // The listener is created once per instance and added to videoFrame on each call.
            if (layoutListener == null) {
                layoutListener = new View.OnLayoutChangeListener() {
                    public final Runnable updater = new Runnable() {
                        @Override
                        public void run() {
                            updateVideoLayout();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            // Removing the pending run before posting collapses several layout
                            // changes into one updateVideoLayout on the next loop pass.
                            uiHandler.removeCallbacks(updater);
                            uiHandler.post(updater);
                        }
                    }
                };
            }
            videoFrame.addOnLayoutChangeListener(layoutListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the resume point for movieTitle, publishes the last streamId and index for
     * MoviesOneSingleActivity, and finishes. Every relaunch and the exit dialog go through here.
     */
    public final void saveProgressAndStop() {
        try {
            // Stops the timed loops before the activity goes away.
            isDestroyed = true;
            String key = movieTitle;
            long currentPos = playerControl.getCurrentPosition();
            Log.d(
                    "ExoNewMoviesPlayerAct",
                    "back: " + key + " " + currentPos + " " + playerControl.getDuration());
            if (playerControl.getDuration() >= 0) {
                // Within the last minute the entry is removed, so a nearly finished title starts
                // fresh. Example: length 7200000 and position 7150000 gives 7150000 >= 7140000, so
                // it is removed.
                if (currentPos >= (playerControl.getDuration() - 60000)
                        && playerControl.getDuration() != -1) {
                    if (resumeStore.getKeys().contains(key)) {
                        resumeStore.remove(key);
                    }
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: last minute...");
                } else if (resumeStore.getKeys().contains(key)) {
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: update timing " + currentPos);
                    // Positions of one minute or less are not stored. Example: 45000 ms is skipped
                    // and 1800000 ms is saved.
                    if (currentPos > 60000L) {
                        resumeStore.updatePosition(key, String.valueOf(currentPos));
                    }
                } else {
                    if (currentPos > 60000L) {
                        resumeStore.addPosition(
                                key,
                                String.valueOf(currentPos),
                                String.valueOf(playerControl.getDuration()));
                        Log.d(
                                "ExoNewMoviesPlayerAct",
                                "onKeyDown: add timing "
                                        + String.valueOf(currentPos)
                                        + " "
                                        + String.valueOf(playerControl.getDuration()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the save succeeded, and finish() ends the activity in both cases.
        MoviesOneSingleActivity.lastStreamId = streamId;
        MoviesOneSingleActivity.lastMovieIndex = movieIndex;
        finish();
    }

    /**
     * Syncs favouriteLabel and the icon for M3U items, using the key activePortalUrl + streamId.
     */
    public final void refreshFavouriteState() {
        if (m3uFavourites != null) {
            Vector<String> kFavouriteList = m3uFavourites.getFavourites();
            if (kFavouriteList.contains(AppConfig.activePortalUrl + streamId)) {
                favouriteLabel = getResources().getString(R.string.remove_fav);
                favouriteButton.setBackgroundResource(R.drawable.favorite_red);
            } else {
                favouriteLabel = getResources().getString(R.string.add_fav);
                favouriteButton.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    public final void showExitDialog() {
        try {
            final Dialog kExitDialog = new Dialog(this);
            View exitView;
            if (HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE),
                    displayMetrics.densityDpi))
                exitView = getLayoutInflater().inflate(R.layout.exit_player_dialog_tv, null);
            else {
                exitView = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            }
            Button kOKButton = (Button) exitView.findViewById(R.id.exit_ok_button);
            Button kCancelButton = (Button) exitView.findViewById(R.id.exit_cancel_button);
            kExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            kExitDialog.setContentView(exitView);
            try {
                kExitDialog
                        .getWindow()
                        .setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Leaving saves the position and finishes through saveProgressAndStop. Cancel only
            // closes the dialog.
            kOKButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (kExitDialog.isShowing()) kExitDialog.dismiss();
                                saveProgressAndStop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            kCancelButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (kExitDialog.isShowing()) kExitDialog.dismiss();
                        }
                    });
            try {
                kExitDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records activePortalUrl + streamId as a recent movie, at most once.
     */
    public final void addToRecent() {
        try {
            if (recentList != null
                    && !recentList.getRecentMovies().contains(AppConfig.activePortalUrl + streamId)) {
                recentList.addRecentMovie(AppConfig.activePortalUrl + streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LocaleHelper wraps the context so that resources and strings come out in the app's chosen
     * language.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Adds a page request unless an equal one is queued already, then tries to start the queue.
     * Equality uses DownloadItem.equals.
     */
    public void queueDownload(VodCategory series, int i, int j) {
        boolean exists = false;
        DownloadItem item = new DownloadItem(series, i, j);
        for (DownloadItem each : downloadQueue)
            if (each.equals(item)) {
                exists = true;
                Log.d("downloads",
                        "found same download item " + i + " " + j);
                break;
            }
        if (!exists) downloadQueue.add(item);
        dequeueDownload();
    }

    /**
     * Starts the head of the queue when nothing is downloading. The head stays queued until
     * onDownloadFinished, so the order is kept.
     */
    public void dequeueDownload() {
        if (!downloadQueue.isEmpty() && !isDownloading) {
            DownloadItem item = downloadQueue.get(0);
            isDownloading = true;
            SeriesDownloadTask previousTask = downloadTask;
            // Any earlier task is marked cancelled before the new one is created.
            if (previousTask != null) previousTask.cancelled = true;
            Log.d("ExoNewMoviesPlayerAct", "dequeueDownload: ");
            downloadTask = new SeriesDownloadTask(
                    this, item.series, item.page, item.pageSize);
            downloadTask.execute(new String[0]);
        }
    }

    /**
     * Called from onPostExecute on the UI thread. It drops the finished head and starts the next
     * page. A set isDestroyed leaves the queue as it is.
     */
    public void onDownloadFinished() {
        if (isDestroyed) return;
        try {
            Log.d("ExoNewMoviesPlayerAct", "onMovieListDownloaded: movies");
            downloadQueue.remove(0);
            isDownloading = false;
            dequeueDownload();
            int responseCode = MediaLoader.lastStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one page of series movies into VodCache in the background. If no token exists it
     * does a handshake first, and a handshake status other than 0 ends the task without loading.
     * onPostExecute reports completion so the queue moves on.
     */
    public class SeriesDownloadTask extends AsyncTask<String, String, String> {
        public boolean cancelled;
        public VlcM3uMoviesActivity activity;
        public int page, pageSize;
        public VodCategory series;

        public SeriesDownloadTask(
                VlcM3uMoviesActivity activity1,
                VodCategory series, int page1, int pageSize1) {
            activity = activity1;
            page = page1;
            pageSize = pageSize1;
            this.series = series;
        }

        @Override
        public String doInBackground(String... params) {
            // Set again on the worker thread, matching the flag dequeueDownload already set.
            activity.isDownloading = true;
            Log.d("ExoNewMoviesPlayerAct", "doInBackground: called movies");
            // With no token, a token and handshake come first. Any handshake status other than 0
            // ends the task, and onPostExecute still moves the queue on.
            if (Session.token == null) {
                String token = Session.token = MediaLoader.getToken(Session.portal, null);
                int status = MediaLoader.handshake(Session.portal, null, token, activity);
                if (status == 2) return null;
                if (status != 0) return null;
            }
            // The loaded page is appended to VodCache, which is where playNextItem reads its
            // items.
            try {
                if (series != null)
                    VodCache.addItems(
                            MediaLoader.getMovies(
                                    Session.portal, null, Session.token,
                                    series, page, pageSize));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... values) {
        }

        /**
         * Runs even when doInBackground returned early, so a failed page does not block the queue.
         */
        @Override
        public void onPostExecute(String result) {
            activity.onDownloadFinished();
        }
    }

    /**
     * One page request, compared by equals so that queueDownload can skip repeats.
     */
    public class DownloadItem {
        public VodCategory series;
        public int page;
        public int pageSize;

        public DownloadItem(VodCategory series, int page, int pageSize) {
            this.series = series;
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) other;
                // Two items without a series are equal whatever their page values.
                if (item.series == null && series == null) {
                    return true;
                }
                if (item.series != null && series != null) {
                    // With both series present, ids must match, titles must match ignoring case,
                    // and page and pageSize must both match. Any other pairing is unequal.
                    if (item.series.id != series.id) {
                        return false;
                    }
                    if (item.series.title.equalsIgnoreCase(series.title)
                            && item.page == page && item.pageSize == pageSize) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Resolves a playable link for a portal VodItem on a plain thread, then hands it to playItem
     * on the UI thread with the focus to restore.
     */
    public class StreamUrlLoader implements Runnable {
        public boolean cancelled;
        public Context context;
        public VodItem item;
        public String focus;
        public String response;

        public StreamUrlLoader(Context context1, String link, VodItem item1, String focus1) {
            context = context1;
            item = item1;
            focus = focus1;
        }

        @Override
        public void run() {
            response = "";
            boolean failed = false;
            int attempts = 0;
            // A 403 triggers one new token and one retry, so at most two createLink calls are
            // made. A failed handshake ends the loop with an empty response.
            do {
                if (failed || Session.token == null) {
                    String token = Session.token = MediaLoader.getToken(Session.portal, null);
                    int status = MediaLoader.handshake(Session.portal, null, token, context);
                    if (status == 2) break;
                    else if (status != 0) break;
                }
                String url = "/media/" + item.mediaId + ".mpg";
                String streamExtra = item.linkParam;
                if (!item.cmd.startsWith("http://")
                        && !item.cmd.startsWith("https://")
                        && !item.cmd.startsWith("rtmp://")
                        && !item.cmd.startsWith("rtsp://")) {
                    url = item.cmd;
                }
                response =
                        MediaLoader.createLink(
                                Session.portal, null, Session.token, url, streamExtra, "");
                // lastStatus is static and shared, so it must be read right after this call to
                // belong to it.
                if (MediaLoader.lastStatus == 403) {
                    attempts++;
                    failed = (attempts < 2);
                } else failed = false;
            } while (failed && !cancelled);
            // A newer press cancelled this loader, so its result is dropped without playing.
            if (cancelled) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playItem(item, response, focus);
                }
            });
        }
    }

    /**
     * First step of episode playback: asks the portal for a file id for the episode, and on
     * success starts FileDownloadTask to turn the id into a link.
     */
    public class FileFetchTask extends AsyncTask<String, Void, Object> {
        public boolean cancelled;
        public Context context;
        public String catId, streamId, streamExt, suffix;
        public String response = "";
        public int channelId;

        public FileFetchTask(
                Context context, String catId, int channelId, String streamId,
                String streamExt, String suffix) {
            this.context = context;
            this.catId = catId;
            this.channelId = channelId;
            this.streamId = streamId;
            this.streamExt = streamExt;
            this.suffix = suffix;
        }

        @Override
        public Object doInBackground(String... params) {
            boolean failed = false;
            int attempts = 0;
            // Same token and single-403-retry loop as StreamUrlLoader, around getSeriesFileId.
            do {
                if (failed || Session.token == null) {
                    String token = Session.token = MediaLoader.getToken(Session.portal, null);
                    int status = MediaLoader.handshake(Session.portal, null, token, context);
                    if (status == 2) break;
                    else if (status != 0) break;
                }
                Log.d(
                        "ExoNewMoviesPlayerAct",
                        "doInBackground: "
                                + catId
                                + " "
                                + channelId
                                + " "
                                + streamId
                                + " "
                                + streamExt);
                response = "";
                response =
                        MediaLoader.getSeriesFileId(
                                Session.portal, null, Session.token,
                                catId, channelId, 1, streamId, streamExt);
                if (MediaLoader.lastStatus == 403) {
                    attempts++;
                    failed = (attempts < 2);
                } else failed = false;
            } while (failed && !cancelled);
            // An empty or null response ends the chain and nothing plays.
            if (!cancelled) {
                if (response != null && !response.isEmpty()) {
                    Log.d(
                            "ExoNewMoviesPlayerAct", "doInBackground: " + response + " " + suffix);
                    FileDownloadTask fileDownloadTask =
                            new FileDownloadTask(VlcM3uMoviesActivity.this, response, suffix);
                    new Thread(fileDownloadTask).start();
                }
            }
            return null;
        }
    }

    /**
     * Second step of episode playback: creates a link for "/media/file_" + fileId + ".mpg" with
     * the episode suffix, then plays it in place through startPlayback.
     */
    public class FileDownloadTask implements Runnable {
        public boolean cancelled;
        public Context context;
        public String fileId, suffix;
        public String response;

        public FileDownloadTask(Context context, String fileId, String suffix) {
            this.context = context;
            this.fileId = fileId;
            this.suffix = suffix;
        }

        @Override
        public void run() {
            response = "";
            boolean failed = false;
            int attempts = 0;
            do {
                if (failed || Session.token == null) {
                    String token = Session.token = MediaLoader.getToken(Session.portal, null);
                    int status = MediaLoader.handshake(Session.portal, null, token, context);
                    if (status == 2) break;
                    else if (status != 0) break;
                }
                String url = "/media/file_" + fileId + ".mpg";
                String streamExtra = suffix;
                Log.d("ExoNewMoviesPlayerAct", "run: " + url + " " + streamExtra);
                response =
                        MediaLoader.createLink(
                                Session.portal, null, Session.token,
                                url, streamExtra, "");
                // One retry with a new token on 403, the same as the other link loaders.
                if (MediaLoader.lastStatus == 403) {
                    attempts++;
                    failed = (attempts < 2);
                } else failed = false;
            } while (failed && !cancelled);
            if (cancelled) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPlayback(response);
                }
            });
        }
    }

    /**
     * Plays in this instance instead of relaunching. movieTitle becomes orgName, so the resume key
     * follows the shown name. MediaLoader.lastStatus is static and reflects whichever
     * request finished last, and any non-zero value drops the result.
     */
    public void startPlayback(String s) {
        if (MediaLoader.lastStatus != 0) return;
        if (s != null && !s.isEmpty()) {
            movieTitle = orgName;
            streamUrl = s;
            playUrl(s);
        }
    }

    /**
     * Uses item.cmd when no link came back. A non-zero lastStatus drops the result.
     */
    public void playItem(VodItem item, String response, String focus) {
        if (MediaLoader.lastStatus != 0) return;
        String url = item.cmd;
        if (response != null && !response.isEmpty()) url = response;
        playStalkerStream(url, item.description, item.logo, item.name, focus);
    }

    /**
     * POSTs the "m3uplay" movie details request (Volley method 1) and relaunches with the built
     * stream URL. investigation travels on as the focus hint for the new instance.
     */
    public final void requestVodInfo(final String investigation) {
        // Takes the current requestParams, so getParams sends the map as it was when this request
        // was queued.
        final HashMap<String, String> sentParams = requestParams;
        // Access the RequestQueue through singleton class.
        RequestQueueSingleton.getInstance(this).addToRequestQueue(new StringRequest(1,
                AppConfig.activePortalUrl + AppConfig.vodPlayerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jObj;
                        try {
                            // A body that is not JSON ends the handler with nothing played.
                            jObj = new JSONObject(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        String plot = "";
                        String movieImg = "";
                        String genre = "";
                        String releaseYear = "";
                        // Missing detail fields become "n/a". A missing "info" object leaves all
                        // four as "" and playback still goes on.
                        try {
                            JSONObject info_obj = jObj.getJSONObject("info");
                            if (info_obj.has("movie_image")) {
                                movieImg = info_obj.getString("movie_image");
                            } else movieImg = "n/a";
                            if (info_obj.has("genre"))
                                genre = info_obj.getString("genre");
                            else genre = "n/a";
                            if (info_obj.has("plot")) plot = info_obj.getString("plot");
                            else plot = "n/a";
                            if (info_obj.has("releasedate"))
                                releaseYear = info_obj.getString("releasedate");
                            else releaseYear = "n/a";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // stream_id, name and container_extension are all required: a missing one
                        // throws into the catch and nothing is played.
                        try {
                            JSONObject movie_obj = jObj.getJSONObject("movie_data");
                            String vodId = movie_obj.getString("stream_id");
                            String vodName = movie_obj.getString("name");
                            String container = movie_obj.getString("container_extension");
                            // Example: stream_id "123" with container_extension "mkv" gives
                            // streamBaseUrl + "/movie/" + username + "/" + password +
                            // "/123.mkv".
                            String streamUrl =
                                    AppConfig.streamBaseUrl
                                            + "/movie/"
                                            + username
                                            + "/"
                                            + password
                                            + "/"
                                            + vodId
                                            + "."
                                            + container;
                            playM3uStream(
                                    streamUrl, plot, movieImg, vodName, investigation, vodId, genre, releaseYear);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network failures are only logged, so the press has no visible effect and
                    // this instance keeps playing.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ExoNewMoviesPlayerAct", "Volley error : " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The form-encoded content type matches the key/value parameters copied from
                // requestParams when the request was made, below.
                HashMap<String, String> k_headers = new HashMap<>();
                k_headers.put("Content-Type", "application/x-www-form-urlencoded");
                return k_headers;
            }

            @Override
            public Map<String, String> getParams() {
                // With no parameters the request is sent without a form body.
                if (sentParams == null) return null;
                Map<String, String> k_params = new HashMap<>();
                for (String string : sentParams.keySet())
                    k_params.put(string, sentParams.get(string));
                return k_params;
            }
        });
    }
}
