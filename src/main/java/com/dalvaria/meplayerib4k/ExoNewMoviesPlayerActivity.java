/*
 * Full-screen ExoPlayer screen for on-demand video. onCreate reads the URL and metadata from the
 * Intent, picks a source type from the URL's last path segment, and hands playback to an overlay
 * of controls driven by remote keys and clicks. Remote seeks build up an offset in fields shared
 * by the forward and rewind handlers, and a polling Runnable applies it later; another poller
 * hides the controls after a period without input. Next and previous pick a neighbour from the
 * list the "portal" extra names, resolve its link off the main thread when needed, then start a
 * new instance and finish this one.
 */
package com.dalvaria.meplayerib4k;

import app.network.RequestQueueSingleton;
import app.util.LocaleHelper;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import app.core.AppConfig;
import app.iptv.core.Episode;
import app.core.MediaLoader;
import app.core.Session;
import app.core.ProgressCalculator;
import app.core.ResolutionFormatter;
import app.iptv.core.TrackItem;
import app.iptv.core.VodCache;
import app.iptv.core.VodCategory;
import app.iptv.core.VodItem;
import app.core.adapters.AspectRatioAdapter;
import app.core.adapters.TrackAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.storage.PlaybackStore;
import app.iptv.core.model.AspectOption;
import app.core.model.Channel2;
import app.core.model.Movie;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity;
import com.staff.faciltv.R;
import com.warkiz.widget.IndicatorSeekBar;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import okhttp3.OkHttpClient;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;


import org.json.JSONObject;

public class ExoNewMoviesPlayerActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Shared by every instance of this activity, and created in onCreate only while still null.
     * Keys are the title string, and each value is a position in milliseconds stored as text,
     * which the first-frame handler reads back with Long.parseLong. An entry is removed when
     * playback ends, when the user picks start over in the resume dialog, or when
     * saveProgressAndFinish finds the position inside the last minute.
     */
    public static PlaybackStore playbackStore;
    /**
     * Static, so it keeps the type of the last source built, even across instances. playHlsStream,
     * playMpegStream and playAutoDetected set it to "hlsvideo", "mpegvideo" or "dashvideo".
     * onPlayerError reads it to choose the other source type. The initial value matches neither
     * retry branch.
     */
    public static String streamType = "videoextractor";
    /**
     * Display size in pixels, written in onCreate after near-standard values are snapped. The
     * snapped width also feeds a 16:9 height that is only logged.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Speed steps that are compared with == against playbackSpeed. cycleForwardSpeed and
     * cycleRewindSpeed walk through 2, 4, 8, 16 and 32, then wrap back to 2. The per-tick step in
     * forwardAtSpeed and rewindAtSpeed is the multiplier in seconds.
     */
    public static float speedNormal = 1.0F;
    public static float speed2x = 2.0F;
    public static float speed4x = 4.0F;
    public static float speed8x = 8.0F;
    public static float speed16x = 16.0F;
    public static float speed32x = 32.0F;
    public String title;
    /**
     * True while a hide poll started by showControls is in charge of the controls. When the
     * controls are visible and this is set, showControls only refreshes lastTouchTime and does not
     * post another poll. The hide poll, togglePlayPause on resume, and several key handlers clear
     * it.
     */
    public boolean controlsPinned;
    /**
     * setPlaybackSpeed clears it for any speed above 1. The delayed hide queued for speed 1 acts
     * only while this flag is true.
     */
    public boolean speedIndicatorPending;
    public LinearLayout seekOverlayLayout;
    /**
     * True after onCreate. The first showAspectRatioDialog builds the option list, marks row 0 and
     * clears the flag, so later dialogs reuse the same list.
     */
    public boolean speedListNeedsRebuild;
    public TextView seekAmountText;
    /**
     * Forward seek offset in seconds, added to seekBaseMs. It grows with each press or tick.
     * seekOverlayDismissRunnable converts it to milliseconds when applying the seek, then resets
     * it to 0. rewindPlayback and rewindAtSpeed set it to zero.
     */
    public int seekOffsetSeconds;
    /**
     * Rewind counterpart of seekOffsetSeconds. It only decreases while rewinding, so it is zero or
     * negative, and the forward methods set it to zero.
     */
    public int rewindOffsetSeconds;
    /**
     * Tells the rewind methods to take a new seekBaseMs: from lastPlayedMs when the forward
     * direction is still set, otherwise from the current position. The forward methods set it, and
     * so does resetPlaybackState 150 ms after it runs. A rewind clears it once it has rebased.
     */
    public boolean forwardResetPending;
    public boolean isForwarding;
    public boolean isRewinding;
    /**
     * True from onCreate until the first rendered frame has been handled. onRenderedFirstFrame
     * fires again after every prepare, so this flag limits the resume dialog to one offer per
     * instance.
     */
    public boolean firstRender;
    public AspectRatioAdapter speedAdapter;
    public AspectRatioAdapter speedAdapterTv;
    public String streamUrl;
    public String genre;
    /**
     * Position of the playing episode inside VodCache.selectedSeries.episodes. It is read from the
     * "epPos" extra and stepped by the two episode methods.
     */
    public int episodeIndex;
    public int vivaChannelId;
    public String releaseYear;
    public String vivaCategoryId;
    public String username;
    public TextView dayText;
    /**
     * onCreate sets it to true. With true, stepVivaEpisodeForward moves to a later episode and
     * stepVivaEpisodeBack to an earlier one; with false the two swap roles.
     */
    public boolean movingForward;
    public String password;
    public TextView dateText;
    public TextView speedText;
    /**
     * Form fields for the movie-info request. playNextMovie and playPreviousMovie rebuild it just
     * before calling requestMovieInfo.
     */
    public HashMap<String, String> requestParams;
    public TextView timeText;
    public ImageView speedIcon;
    public String streamId;
    public ImageView logoView;
    public DisplayMetrics displayMetrics;
    public HistoryStore m3uHistory;
    public TextView movieNameText;
    public boolean isTablet;
    public TextView upperNameText;
    public LinearLayout optionsLayout;
    public Movie nextMovie;
    public TextView yearGenreText;
    /**
     * Holds the "vodOrSeries" extra, or "vod" when it is absent. When isSeries is also true, a
     * value of "series" makes both single-step key seek methods return at once.
     */
    public String contentType;
    public String originalName;
    public boolean isSeries;
    public boolean seekbarFocused;
    public TextView descriptionView;
    /**
     * Uptime of the last seek input. seekOverlayDismissRunnable applies the seek only after more
     * than 1000 ms pass without a new input.
     */
    public long lastInteractionTime;
    public TextView liveResolutionText;
    public ImageView livePosterView;
    public LinearLayout tvLayout;
    public TrackAdapter audioAdapter;
    public LinearLayout vodLayout;
    public TrackAdapter audioAdapterTv;
    public TrackAdapter subtitleAdapter;
    public TextView qualityFullText;
    public TrackAdapter subtitleAdapterTv;
    public TextView qualityHdText;
    public String pendingTitle;
    public TextView quality4kText;
    /**
     * Stops the clock and progress loops from rescheduling, and makes onMovieListDownloaded return
     * early. saveProgressAndFinish and onDestroy set it.
     */
    public boolean destroyed;
    public ImageView playPauseIcon;
    /**
     * Gates player.prepare in playHlsStream, playMpegStream and playAutoDetected, so a source
     * built while paused is not prepared. onPause clears it; onCreate, onRestart and onResume set
     * it.
     */
    public boolean isActive;
    public ImageView nextIcon;
    /**
     * Counts player errors since the last rendered frame. onPlayerError allows two source
     * switches, then resets the count to 0 and shows the long error toast.
     */
    public int errorRetryCount;
    public ImageView prevIcon;
    public PlayerView playerView;
    public ImageView forwardIcon;
    public SubtitleView subtitleView;
    public ImageView backwardIcon;
    public SimpleExoPlayer player;
    public ImageView movieBackIcon;
    public DefaultTrackSelector trackSelector;
    public ImageView audioTrackIcon;
    /**
     * Track lists rebuilt by buildTrackLists on each first-frame callback. They are null until
     * then, and the track dialogs check for that.
     */
    public ArrayList<TrackItem> audioTracks;
    public ImageView favouriteIcon;
    public ArrayList<TrackItem> subtitleTracks;
    public ImageView subtitleIcon;
    public ArrayList<TrackItem> videoTracks;
    public FavouritesStore favourites;
    public ImageView zoomIcon;
    public RelativeLayout upperLayout;
    public ImageView settingsIcon;
    /**
     * Task loading the head of downloadQueue. Before a newer task starts, dequeueDownload marks
     * the previous one cancelled.
     */
    public DownloadQueueTask downloadTask;
    public LinearLayout controlsLayout;
    /**
     * Holds the add_fav or remove_fav string and stands for the favourite state. The toggles
     * compare it with add_fav to decide whether to add or remove. The refresh methods set it in
     * onCreate.
     */
    public String favouriteLabelText;
    /**
     * True from dequeueDownload until onMovieListDownloaded. While it is set, queued pages wait,
     * so only one page loads at a time.
     */
    public boolean downloadRunning;
    public String resolution;
    /**
     * Item being played in the portal flows, taken from VodCache.selectedItem in onCreate.
     * launchStalkerPlayer also records it in portal history when the player leaves it.
     */
    public VodItem currentChannel;
    public long lastTouchTime;
    public TextView resolutionView;
    public VodCategory playlist;
    public IndicatorSeekBar progressBar;
    /**
     * Position of the current entry in whichever list categoryIndex selects. It is read from
     * "mIndex" and passed to the next instance, so next and previous continue from it.
     */
    public int playlistIndex;
    public TextView durationLabel;
    /**
     * Chooses the list that next and previous step through in the portal and m3uplay flows. 1
     * means favourites, 2 means history walked from its end, and 0 or any other value means the
     * flow's main list. It is read from "catIndex" and passed on to the next instance.
     */
    public int categoryIndex;
    /**
     * Position in milliseconds a seek session starts from. The forward methods set it once per
     * session while seekBaseValid holds; the rewind methods set it while forwardResetPending
     * holds.
     */
    public long seekBaseMs;
    /**
     * Link resolver running for the last requested neighbour. Starting a new one marks the old one
     * cancelled, so the old result is never posted.
     */
    public StreamUrlFetcher streamResolver;
    public ProgressCalculator formatter;
    public HistoryStore portalHistory;
    /**
     * Handler used by the progress loop. Other delayed tasks each create a new Handler on the
     * thread that posts them.
     */
    public Handler handler = new Handler();
    public String description = "";
    public String logoUrl = "";
    /**
     * Last non-zero playback position in milliseconds, refreshed by the progress loop. onRestart
     * seeks the rebuilt player to it.
     */
    public long lastPosition;
    public boolean skipInfoFetch;
    public String titleLine;
    /**
     * Index values for the aspect-ratio rows, filled by initSeekOffsets. buildSpeedOptions turns
     * them into speedOptions, which is the list the aspect dialog shows.
     */
    public Vector<Integer> speedOptionIndices;
    public Vector<AspectOption> speedOptions;
    /**
     * Elapsed realtime of the previous single-step forward or rewind press. A press within
     * seekWindowMs of it counts as a repeat and can grow the step.
     */
    public long lastSeekTime;
    public long seekWindowMs;
    public int forwardStepSeconds;
    public int rewindStepSeconds;
    /**
     * Number of quick repeated seek presses. forwardPlayback and rewindPlayback share it, so quick
     * presses that alternate direction still raise the step.
     */
    public int seekRepeatCount;
    public Runnable clockUpdater;
    public String currentPositionText;
    public String durationText;
    public Runnable progressUpdater;
    public int seekbarHideCount;
    public Runnable hideSeekbarHint;
    /**
     * Set when the seek poll has applied a seek. It stops the poll from rescheduling and is
     * cleared whenever a new seek session starts.
     */
    public boolean seekOverlayDismissed;
    public Runnable seekOverlayDismissRunnable;
    /**
     * Pending category page loads in FIFO order. The head stays in the list while its task runs;
     * onMovieListDownloaded removes it before starting the next one.
     */
    public List<DownloadQueueItem> downloadQueue;
    /**
     * Stops hideControlsRunnable from rescheduling. Pausing sets it so the controls stay up, and
     * showControls clears it when it starts a new poll.
     */
    public boolean controlsHidden;
    public Runnable hideControlsRunnable;
    /**
     * Last forward preview target in milliseconds. A rewind that follows forwarding starts from
     * it.
     */
    public long lastPlayedMs;
    /**
     * Last rewind preview target in milliseconds. A forward that follows rewinding starts from it.
     */
    public long seekTargetMs;
    /**
     * Keep forwardRunnable and rewindRunnable repeating every 100 ms. They are set when a fast
     * mode starts from speed 1, and cleared by resetPlaybackState or by a single-step seek.
     */
    public boolean seekForwardActive;
    public boolean seekRewindActive;
    /**
     * Make the first fast-forward or fast-rewind press of a session reset the seek state first.
     * resetPlaybackState sets both back to true.
     */
    public boolean forwardFirstPress;
    public boolean rewindFirstPress;
    /**
     * Current fast-mode multiplier. It chooses the badge text and the per-tick step in
     * forwardAtSpeed and rewindAtSpeed. The player is paused while a fast mode runs, and 1 means
     * no fast mode.
     */
    public float playbackSpeed;
    /**
     * While true, the next forward seek takes a new seekBaseMs and clears the flag. The rewind
     * methods and the delayed part of resetPlaybackState set it again.
     */
    public boolean seekBaseValid;
    public Runnable forwardRunnable;
    public Runnable rewindRunnable;
    public FavouritesStore stalkerFavorites;
    /**
     * Scratch list that the m3uplay favourite and history branches rebuild from stored keys on
     * each call.
     */
    public Vector<Movie> playlistMovies;

    /**
     * Sets field defaults and creates the Runnables before onCreate runs. The Runnables reach
     * views only through fields that onCreate fills later, and several of them check those fields
     * for null.
     */
    public ExoNewMoviesPlayerActivity() {
        new ArrayList<>();
        lastPosition = 0L;
        new Vector<>();
        skipInfoFetch = false;
        titleLine = "";
        speedOptionIndices = new Vector<>();
        speedOptions = new Vector<>();
        lastSeekTime = 0L;
        seekWindowMs = 500L;
        forwardStepSeconds = 10;
        rewindStepSeconds = 10;
        seekRepeatCount = 0;
        // Refreshes the weekday, date and time texts, then reposts itself every 20 seconds until
        // the activity is destroyed. onCreate fills the texts once and schedules the first run.
        clockUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar c = Calendar.getInstance();
                    // All three formats use the default locale: the full weekday name, the day
                    // with full month name and year, and 24-hour hours and minutes.
                    SimpleDateFormat df = new SimpleDateFormat("EEEE");
                    SimpleDateFormat df2 = new SimpleDateFormat("dd MMMM yyyy");
                    SimpleDateFormat df3 = new SimpleDateFormat("HH:mm");
                    if (dayText != null &&
                            dateText != null &&
                            timeText != null) {
                        dayText.setText(df.format(c.getTime()));
                        dateText.setText(df2.format(c.getTime()));
                        timeText.setText(df3.format(c.getTime()));
                    }
                    if (!destroyed) {
                        new Handler().postDelayed(clockUpdater, 20000L);
                    }
                } catch (Exception e) {
                    Log.d("Sam", "Exception in setTime");
                }
            }
        };
        currentPositionText = "";
        durationText = "";
        // Refreshes the time label and seek bar every 500 ms through handler until the activity is
        // destroyed. It skips the refresh while the seek overlay is shown, so the previewed target
        // stays on screen.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    if (seekOverlayLayout.getVisibility() != View.VISIBLE && player != null) {
                        long duration = player.getDuration();
                        long currentPosition = player.getCurrentPosition();
                        // An unknown duration comes back negative, and this shows it as zero.
                        if (player.getDuration() < 0L) {
                            duration = 0L;
                        }
                        currentPositionText = formatter.formatTime(currentPosition);
                        durationText = formatter.formatTime(duration);
                        // The elapsed part never shows more than the duration. For example, with a
                        // position of 90 seconds and a duration of 0, the label starts with the
                        // formatted duration.
                        if (currentPosition > duration) {
                            durationLabel.setText(durationText + "/-" + formatter.formatTime(duration - currentPosition));
                        } else {
                            durationLabel.setText(currentPositionText + "/-" + formatter.formatTime(duration - currentPosition));
                        }
                        try {
                            // Zero is skipped, so a freshly prepared player does not wipe the
                            // position that onRestart seeks back to.
                            if (player.getCurrentPosition() != 0L) {
                                lastPosition = player.getCurrentPosition();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // onCreate sets the bar's range to 0–100, so the formatter's percent value
                        // fits it directly.
                        int progress = formatter.progressPercent(currentPosition, duration);
                        progressBar.setProgress(progress);
                        // The indicator shows the library's progress token followed by the elapsed
                        // time.
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + currentPositionText);
                    }
                    if (!destroyed) {
                        handler.postDelayed(this, 500L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        seekbarHideCount = 0;
        // Hides the seek bar's indicator bubble repeatedly at startup. onCreate resets the counter
        // and posts the first run after 100 ms. Runs with counts 0 to 4 repost after 50 ms, so it
        // runs six times in all.
        hideSeekbarHint = new Runnable() {
            @Override
            public void run() {
                IndicatorSeekBar bar = progressBar;
                if (bar != null) {
                    bar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                }
                if (seekbarHideCount < 5) {
                    new Handler().postDelayed(hideSeekbarHint, 50L);
                }
                seekbarHideCount++;
            }
        };
        seekOverlayDismissed = false;
        // Applies the accumulated seek once no key was pressed for a second.
        seekOverlayDismissRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Polled every 100 ms from the start of a seek session. Each seek input moves
                    // lastInteractionTime forward, so a burst of presses is applied as a single
                    // seek.
                    if (SystemClock.uptimeMillis() - lastInteractionTime > 1000L) {
                        seekOverlayDismissed = true;
                        if (seekAmountText != null) {
                            Log.d("ExoNewMoviesPlayerAct", "run: " + formatter.formatTime(seekBaseMs));
                            if (isForwarding) {
                                Log.d("ExoNewMoviesPlayerAct", "run: " + formatter.formatTime(lastPlayedMs));
                                if (player != null) {
                                    // Example: a base of 60 000 ms and an offset of 30 seconds
                                    // give a target of 90 000 ms. A target past the duration seeks
                                    // to the duration instead.
                                    if (seekBaseMs + seekOffsetSeconds * 1000L <= player.getDuration()) {
                                        seekOffsetSeconds *= 1000;
                                        player.seekTo(seekBaseMs + seekOffsetSeconds);
                                    } else {
                                        player.seekTo(player.getDuration());
                                    }
                                }
                            }
                            if (isRewinding) {
                                Log.d("ExoNewMoviesPlayerAct", "run: " + formatter.formatTime(seekTargetMs));
                                if (player != null) {
                                    // Targets before the start are clamped to 0. For example, a
                                    // base of 20 000 ms with an offset of -30 seconds seeks to 0.
                                    if (seekBaseMs + rewindOffsetSeconds * 1000L <= player.getDuration()) {
                                        rewindOffsetSeconds *= 1000;
                                        player.seekTo(Math.max(0L, seekBaseMs + rewindOffsetSeconds));
                                    } else {
                                        player.seekTo(player.getDuration());
                                    }
                                }
                            }
                            // Clears fast mode and speed, then gives the icons their focus back
                            // and makes play/pause the bar's down target again. This undoes what
                            // the key handlers and the bar's key listener changed during the seek.
                            resetPlaybackState();
                            progressBar.setNextFocusDownId(R.id.play_pause_icon);
                            enableFocus();
                            // Both offsets and both directions are reset, so the next session
                            // starts from a fresh base.
                            seekOffsetSeconds = 0;
                            rewindOffsetSeconds = 0;
                            isForwarding = false;
                            isRewinding = false;
                            seekOverlayLayout.setVisibility(View.GONE);
                            if (progressBar != null) {
                                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                            }
                            showControls();
                        }
                    } else if (!seekOverlayDismissed) {
                        // Keeps polling only while this session's seek has not been applied yet.
                        new Handler().postDelayed(seekOverlayDismissRunnable, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        downloadQueue = new ArrayList<>();
        controlsHidden = false;
        // Checks every 200 ms and hides the top and bottom overlays once more than 5000 ms have
        // passed since lastTouchTime. It stops polling as soon as controlsHidden is set, so
        // anything that sets the flag keeps the controls in their current state.
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (SystemClock.uptimeMillis() - lastTouchTime > 5000L) {
                        controlsHidden = true;
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsLayout.setVisibility(View.GONE);
                        controlsPinned = false;
                    } else if (!controlsHidden) {
                        new Handler().postDelayed(hideControlsRunnable, 200L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        lastPlayedMs = 0L;
        seekTargetMs = 0L;
        seekForwardActive = false;
        seekRewindActive = false;
        forwardFirstPress = true;
        rewindFirstPress = true;
        playbackSpeed = 1.0F;
        seekBaseValid = true;
        // Runs one fast-forward tick every 100 ms while seekForwardActive holds; cycleForwardSpeed
        // posts the first tick 300 ms after leaving speed 1. Each tick adds the multiplier in
        // seconds, so at 8x the preview moves 80 seconds per real second.
        forwardRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    forwardTick(ExoNewMoviesPlayerActivity.this);
                    if (seekForwardActive) {
                        new Handler().postDelayed(forwardRunnable, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Rewind twin of forwardRunnable, driven by seekRewindActive and started by
        // cycleRewindSpeed.
        rewindRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    rewindTick(ExoNewMoviesPlayerActivity.this);
                    if (seekRewindActive) {
                        new Handler().postDelayed(rewindRunnable, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // onCreate replaces it with a real store. The m3uplay methods check it for null.
        stalkerFavorites = null;
        playlistMovies = new Vector<>();
    }

    /**
     * Static forwarders to instance methods. The exit dialog, the two fast-mode Runnables, the
     * aspect dialog and the resume button call the instance methods through them.
     */
    public static void exitPlayer(ExoNewMoviesPlayerActivity activity) {
        activity.saveProgressAndFinish();
    }

    public static void forwardTick(ExoNewMoviesPlayerActivity activity) {
        activity.forwardAtSpeed();
    }

    public static void rewindTick(ExoNewMoviesPlayerActivity activity) {
        activity.rewindAtSpeed();
    }

    public static void rebuildSpeedList(ExoNewMoviesPlayerActivity activity) {
        activity.buildSpeedOptions();
    }

    public static void resetPlayback(ExoNewMoviesPlayerActivity activity) {
        activity.resetPlaybackState();
    }

    /**
     * Removes focus from the control icons while a key seek is being built; onKeyDown calls this
     * before starting one. seekOverlayDismissRunnable calls enableFocus once the seek is applied.
     * While play/pause is not focusable, the bar's key listener keeps down-focus on the bar.
     */
    public final void disableFocus() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            movieBackIcon.setFocusable(false);
            audioTrackIcon.setFocusable(false);
            favouriteIcon.setFocusable(false);
            subtitleIcon.setFocusable(false);
            zoomIcon.setFocusable(false);
            settingsIcon.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes disableFocus on the same eleven icons.
     */
    public final void enableFocus() {
        try {
            playPauseIcon.setFocusable(true);
            nextIcon.setFocusable(true);
            prevIcon.setFocusable(true);
            forwardIcon.setFocusable(true);
            backwardIcon.setFocusable(true);
            movieBackIcon.setFocusable(true);
            audioTrackIcon.setFocusable(true);
            favouriteIcon.setFocusable(true);
            subtitleIcon.setFocusable(true);
            zoomIcon.setFocusable(true);
            settingsIcon.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return the lists from the last buildTrackLists run. They are null before the first rendered
     * frame.
     */
    public ArrayList<TrackItem> getAudioTracks() {
        return audioTracks;
    }

    public ArrayList<TrackItem> getSubtitleTracks() {
        return subtitleTracks;
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    /**
     * Only tablets hide the system bars. The system UI listener set up in onCreate calls this
     * whenever the bars come back.
     */
    public void hideSystemUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi((Activity) this);
        }
    }

    /**
     * Controls the speed badge's visibility. resetPlaybackState hides it and setPlaybackSpeed
     * shows it for speeds above 1. onKeyDown treats a visible badge as meaning fast mode is on.
     */
    public final void hideSpeedIndicator() {
        try {
            speedIcon.setVisibility(View.GONE);
            speedText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSpeedIndicator() {
        try {
            speedIcon.setVisibility(View.VISIBLE);
            speedText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the option list from speedOptionIndices, creating each option from its index and
     * -1. This drops any row selection made in an earlier dialog.
     */
    public final void buildSpeedOptions() {
        try {
            speedOptions.clear();
            for (int i = 0; i < speedOptionIndices.size(); i++) {
                speedOptions.add(new AspectOption(speedOptionIndices.get(i).intValue(), -1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the aspect row indices in the order 0, 3, 4, 1, 2. Tapping row position 0 to 4 in the
     * aspect dialog sets resize mode 0, 3, 4, 1 or 2, so each row's index equals the mode its
     * click applies.
     */
    public final void initSeekOffsets() {
        try {
            speedOptionIndices.clear();
            speedOptionIndices.add(Integer.valueOf(0));
            speedOptionIndices.add(Integer.valueOf(3));
            speedOptionIndices.add(Integer.valueOf(4));
            speedOptionIndices.add(Integer.valueOf(1));
            speedOptionIndices.add(Integer.valueOf(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a "portal" extra. "m3uplay" uses the string-key favourites store; every
     * other portal uses the item store.
     */
    public final void onFavouriteClick() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    toggleM3uFavourite();
                } else {
                    toggleFavourite();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are the active portal URL followed by streamId. This is the same form
     * refreshM3uFavoriteIcon checks, and the prefix playNextMovie strips off to look up
     * Movie.byId. Both branches do nothing while stalkerFavorites is null.
     */
    public final void toggleM3uFavourite() {
        try {
            if (favouriteLabelText.equals(getResources().getString(R.string.add_fav))) {
                if (stalkerFavorites != null) {
                    favouriteLabelText = getResources().getString(R.string.remove_fav);
                    stalkerFavorites.add(AppConfig.activePortalUrl + streamId);
                    favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    if (stalkerFavorites != null) {
                        favouriteLabelText = getResources().getString(R.string.add_fav);
                        stalkerFavorites.remove(AppConfig.activePortalUrl + streamId);
                        favouriteIcon.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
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
     * Acts only when there is both an item and its category; restricted categories are refused
     * with a toast. Items are stored and removed under AppConfig.portalKey, which is the key
     * refreshFavoriteIcon checks.
     */
    public final void toggleFavourite() {
        try {
            if (currentChannel != null && playlist != null) {
                if (playlist.restricted == 1) {
                    Toast.makeText(this, "Cannot add to favorites...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (favouriteLabelText.equals(getResources().getString(R.string.add_fav))) {
                    if (favourites != null) {
                        favouriteLabelText = getResources().getString(R.string.remove_fav);
                        favourites.add(currentChannel, AppConfig.portalKey);
                        favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                        Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        if (favourites != null) {
                            favouriteLabelText = getResources().getString(R.string.add_fav);
                            favourites.remove(currentChannel, AppConfig.portalKey);
                            favouriteIcon.setBackgroundResource(R.drawable.favourite);
                            Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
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
     * Acts only when player.getPlayWhenReady() holds. It switches the icon to play_back and sets controlsHidden,
     * so the auto-hide poll stops and the control row stays up.
     */
    public final void pausePlayback() {
        try {
            if (player != null && player.getPlayWhenReady() && player != null) {
                player.setPlayWhenReady(false);
                playPauseIcon.setBackgroundResource(R.drawable.play_back);
                controlsLayout.setVisibility(View.VISIBLE);
                controlsHidden = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resetPlaybackState runs first, so a press during fast mode also ends it. Pausing shows both
     * overlays and sets controlsHidden to stop the hide poll. Resuming clears controlsPinned, so
     * showControls starts a fresh five-second hide timer.
     */
    public void togglePlayPause() {
        try {
            resetPlaybackState();
            if (player != null) {
                if (player.getPlayWhenReady()) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                } else if (player != null) {
                    player.setPlayWhenReady(true);
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsPinned = false;
                    showControls();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the list from the "portal" extra. The two "abnormal" values use the M3U screens'
     * lists, "m3uplay" uses the movie-info flow, a launch with "vivaVod" uses the episode list,
     * and anything else uses the portal item lists. Playback reaching its end calls this as well.
     */
    public final void playNext() {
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
                    stepVivaEpisodeForward();
                } else {
                    playNextFromList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNext, with the same dispatch.
     */
    public final void playPrevious() {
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
                    stepVivaEpisodeBack();
                } else {
                    playPreviousFromList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with five episodes: at index 4 the forward branch returns. At index 2 it moves to 3
     * and starts StreamLinkFetcher with vivaCategoryId, vivaChannelId, then that episode's cmd,
     * episodeNumber and linkParam, in that order. The link arrives later in this same instance,
     * through MpegFileDownloader and playStream.
     */
    public final void stepVivaEpisodeForward() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: yes inside.");
                if (VodCache.selectedSeries != null) {
                    if (movingForward) {
                        List episodes = VodCache.selectedSeries.episodes;
                        if (episodes != null && !episodes.isEmpty()) {
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodeIndex + " " + episodes.size());
                            // Bounds are checked before the index changes, so at the last episode
                            // the index stays put.
                            if (episodeIndex + 1 >= episodes.size()) return;
                            episodeIndex++;
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodeIndex + " " + episodes.size());
                            if (episodeIndex < episodes.size() && vivaCategoryId != null) {
                                new StreamLinkFetcher(this, vivaCategoryId, vivaChannelId,
                                        ((Episode) episodes.get(episodeIndex)).cmd,
                                        ((Episode) episodes.get(episodeIndex)).episodeNumber,
                                        ((Episode) episodes.get(episodeIndex)).linkParam)
                                        .execute(new String[0]);
                            }
                        }
                    } else {
                        List episodes = VodCache.selectedSeries.episodes;
                        if (episodes != null && !episodes.isEmpty()) {
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodeIndex + " " + episodes.size());
                            episodeIndex--;
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodeIndex + " " + episodes.size());
                            if (episodeIndex >= 0 && vivaCategoryId != null) {
                                new StreamLinkFetcher(this, vivaCategoryId, vivaChannelId,
                                        ((Episode) episodes.get(episodeIndex)).cmd,
                                        ((Episode) episodes.get(episodeIndex)).episodeNumber,
                                        ((Episode) episodes.get(episodeIndex)).linkParam)
                                        .execute(new String[0]);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of stepVivaEpisodeForward. With movingForward true it steps to the previous episode
     * and stops at index 0.
     */
    public final void stepVivaEpisodeBack() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: yes inside.");
                if (VodCache.selectedSeries != null) {
                    if (movingForward) {
                        List episodes = VodCache.selectedSeries.episodes;
                        if (episodes != null && !episodes.isEmpty()) {
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodeIndex + " " + episodes.size());
                            if (episodeIndex - 1 < 0) return;
                            episodeIndex--;
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodeIndex + " " + episodes.size());
                            if (episodeIndex >= 0 && vivaCategoryId != null) {
                                new StreamLinkFetcher(this, vivaCategoryId, vivaChannelId,
                                        ((Episode) episodes.get(episodeIndex)).cmd,
                                        ((Episode) episodes.get(episodeIndex)).episodeNumber,
                                        ((Episode) episodes.get(episodeIndex)).linkParam)
                                        .execute(new String[0]);
                            }
                        }
                    } else {
                        List episodes = VodCache.selectedSeries.episodes;
                        if (episodes != null && !episodes.isEmpty()) {
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodeIndex + " " + episodes.size());
                            episodeIndex++;
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodeIndex + " " + episodes.size());
                            if (episodeIndex < episodes.size() && vivaCategoryId != null) {
                                new StreamLinkFetcher(this, vivaCategoryId, vivaChannelId,
                                        ((Episode) episodes.get(episodeIndex)).cmd,
                                        ((Episode) episodes.get(episodeIndex)).episodeNumber,
                                        ((Episode) episodes.get(episodeIndex)).linkParam)
                                        .execute(new String[0]);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for episode links from MpegFileDownloader, called on the UI thread. It ignores
     * the link when MediaLoader.lastStatus is non-zero or the link is empty. The title becomes
     * originalName, so these episodes use the displayed name as their resume key.
     */
    public void playStream(String url) {
        if (MediaLoader.lastStatus != 0) {
            return;
        }
        if (url != null && !url.isEmpty()) {
            title = originalName;
            streamUrl = url;
            playAutoDetected(url);
        }
    }

    /**
     * Builds a fresh player on each call and wires it to the view, the subtitle view and two
     * listeners. Every play method calls releasePlayer before this, so each player carries only
     * its own two listeners. Resize mode 0 is also what row 0 of the aspect dialog sets.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(selectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, 2), trackSelector, loadControl);
        playerView.setPlayer(player);
        playerView.setResizeMode(0);
        player.setVideoScalingMode(1);
        player.addTextOutput(subtitleView);
        SimpleExoPlayer currentPlayer = player;
        Player.EventListener eventListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                // States other than 1, 3 and 4 return at once. State 4 drops the title's resume
                // point and moves to the next entry. State 3 shows the video size and lights the
                // quality labels. State 1 is only logged.
                if (state != 1) {
                    if (state != 2) {
                        if (state != 3) {
                            if (state != 4) {
                                return;
                            }
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: State end called...");
                            String key = title;
                            // The key is title, the same key the first-frame handler and
                            // saveProgressAndFinish use.
                            if (playbackStore.getKeys().contains(key)) {
                                playbackStore.remove(key);
                            }
                            try {
                                playNext();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (player == null || resolutionView == null) {
                                return;
                            }
                            try {
                                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + player.getVideoFormat().width);
                                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + player.getVideoFormat().height);
                                // Shown as width x height, for example "1920 x 1080", in both the
                                // VOD and live layouts.
                                resolution = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                                resolutionView.setText(resolution);
                                if (liveResolutionText != null) {
                                    liveResolutionText.setText(resolution);
                                }
                                try {
                                    // The labels light up cumulatively: "hd" lights one, "fullhd"
                                    // two and "4k" all three, while "white" greys out all of them.
                                    // Any other result leaves them unchanged.
                                    String quality = ResolutionFormatter.format(player.getVideoFormat().width);
                                    if (quality.equals("white")) {
                                        qualityHdText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                        qualityFullText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                        quality4kText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    } else if (quality.equals("hd")) {
                                        qualityHdText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        qualityFullText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                        quality4kText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    } else if (quality.equals("fullhd")) {
                                        qualityHdText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        qualityFullText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        quality4kText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    } else if (quality.equals("4k")) {
                                        qualityHdText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        qualityFullText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        quality4kText.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: State idle called " + lastPosition + " " + player.getDuration());
                }
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray groups, TrackSelectionArray selections) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            // Retries a failed stream up to twice, switching between the HLS and progressive sources.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Example: the first error raises the count from 0 to 1 and retries, and the
                // second raises it from 1 to 2 and retries again. The third finds 2, resets to 0
                // and shows the long toast. A DASH source gets the short toast and no retry. A
                // rendered frame resets the count, so each successful switch starts over.
                Toast toast;
                if (errorRetryCount++ < 2) {
                    Log.d("ExoNewMoviesPlayerAct", "onPlayerError: called " + streamType + " " + errorRetryCount);
                    if (streamType.equals("mpegvideo")) {
                        playHlsStream(streamUrl);
                        return;
                    }
                    if (streamType.equals("hlsvideo")) {
                        playMpegStream(streamUrl);
                        return;
                    }
                    toast = Toast.makeText(ExoNewMoviesPlayerActivity.this, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT);
                } else {
                    errorRetryCount = 0;
                    toast = Toast.makeText(ExoNewMoviesPlayerActivity.this, getResources().getString(R.string.stream_error), Toast.LENGTH_LONG);
                    toast.setGravity(17, 0, 0);
                }
                toast.show();
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleEnabled) {
            }
        };
        currentPlayer.addListener(eventListener);
        SimpleExoPlayer videoPlayer = player;
        SimpleExoPlayer.VideoListener videoListener = new SimpleExoPlayer.VideoListener() {
            // Runs after every prepare, because each play method builds a new player. The resume
            // logic runs only on the first call; the track lists are rebuilt every time.
            @Override
            public void onRenderedFirstFrame() {
                Log.e("ExoNewMoviesPlayerAct", "player render first time...");
                errorRetryCount = 0;
                if (firstRender) {
                    resetPlaybackState();
                    try {
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pendingTitle = title;
                    // The stored value must parse as a long in milliseconds, which is how
                    // saveProgressAndFinish writes it.
                    if (playbackStore.getKeys().contains(pendingTitle)) {
                        long savedPosition = Long.parseLong(playbackStore.getPosition(pendingTitle));
                        // A saved position beyond the duration skips the dialog. An unknown
                        // duration is negative, so it skips the dialog too. In both cases playback
                        // carries on from the start.
                        Log.d("Sam", "channelTime: " + savedPosition + " " + player.getDuration());
                        // Offers to resume from the saved position or start over.
                        if (savedPosition <= player.getDuration()) {
                            // The player waits while the dialog is open, and controlsHidden keeps
                            // the overlays from auto-hiding.
                            player.setPlayWhenReady(false);
                            controlsHidden = true;
                            playPauseIcon.setBackgroundResource(R.drawable.play_back);
                            Dialog dialog = new Dialog(ExoNewMoviesPlayerActivity.this);
                            View view;
                            if (HomeActivity.isAndroidTv((UiModeManager) getSystemService("uimode"), displayMetrics.densityDpi)) {
                                view = getLayoutInflater().inflate(R.layout.app_player_dialog_tv, null);
                            } else {
                                view = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                            }
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(view);
                            try {
                                dialog.getWindow().setBackgroundDrawableResource(17170445);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Button resumeButton = (Button) view.findViewById(R.id.dialog_resume);
                            Button startButton = (Button) view.findViewById(R.id.dialog_start);
                            // Cancelling leaves the player paused with the play icon showing.
                            // Play/pause then starts it from the current position.
                            dialog.setCancelable(true);
                            resumeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View clicked) {
                                    try {
                                        // resetPlayback clears any fast mode before the jump to
                                        // the saved position.
                                        resetPlayback(ExoNewMoviesPlayerActivity.this);
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.INVISIBLE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                        showControls();
                                        player.seekTo(savedPosition);
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            startButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View clicked) {
                                    try {
                                        // Starting over drops the stored key. A later exit past
                                        // the first minute adds it again.
                                        playbackStore.remove(pendingTitle);
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.INVISIBLE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                        showControls();
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        showControls();
                    }
                    firstRender = false;
                }
                // Reads the track info of the player just built; the track dialogs use these
                // lists.
                buildTrackLists(trackSelector.getCurrentMappedTrackInfo());
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                SimpleExoPlayer.VideoListener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int rotation, float ratio) {
            }
        };
        videoPlayer.addVideoListener(videoListener);
    }

    /**
     * onPlayerError uses this to retry a progressive stream as HLS. It rebuilds the player from
     * scratch and prepares it only while the activity is active.
     */
    public final void playHlsStream(String url) {
        releasePlayer();
        if (player == null) {
            initPlayer();
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client = clientBuilder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Sources fetch through OkHttp with a fixed user agent string, wrapped in the default data
        // source factory along with a bandwidth meter.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(client, "cardimumtea"));
        new DefaultExtractorsFactory().setTsExtractorFlags(9);
        streamType = "hlsvideo";
        DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
        HlsMediaSource source = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractorFactory)
                .createMediaSource(Uri.parse(url));
        if (isActive) {
            player.prepare(source);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * onPlayerError uses this to retry an HLS stream as a progressive one, with TS extractor flags
     * 9 and the default load error policy.
     */
    public final void playMpegStream(String url) {
        releasePlayer();
        if (player == null) {
            initPlayer();
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client = clientBuilder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(client, "cardimumtea"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(9);
        streamType = "mpegvideo";
        DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy();
        Uri uri = Uri.parse(url);
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(errorPolicy).createMediaSource(uri);
        if (isActive) {
            player.prepare(source);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * stop(false) and release free the player. Nulling the field makes the next play method build
     * a new player through initPlayer, and lets progressUpdater skip while no player exists.
     */
    public void releasePlayer() {
        SimpleExoPlayer current = player;
        if (current != null) {
            current.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * Chooses the source from substrings of the URL's last path segment, so the URL needs a path.
     * "m3u8" or "m3u", in lower or upper case, picks HLS; "mpd" or "MPD" picks DASH; anything else
     * is progressive. For example, "123.m3u8" plays as HLS, "index.mpd" as DASH, "123.mkv" as
     * progressive, and "Index.Mpd" also falls through to progressive.
     */
    public final void playAutoDetected(String url) {
        releasePlayer();
        if (player == null) {
            initPlayer();
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client = clientBuilder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(client, "cardimumtea"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(9);
        String lastPathSegment = Uri.parse(url).getLastPathSegment();
        MediaSource source;
        if (!lastPathSegment.contains("m3u8") && !lastPathSegment.contains("m3u") && !lastPathSegment.contains("M3U8")
                && !lastPathSegment.contains("M3U")) {
            if (!lastPathSegment.contains("mpd") && !lastPathSegment.contains("MPD")) {
                streamType = "mpegvideo";
                DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy();
                Uri uri = Uri.parse(url);
                source = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(errorPolicy).createMediaSource(uri);
            } else {
                streamType = "dashvideo";
                source = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
            }
        } else {
            streamType = "hlsvideo";
            DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
            source = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractorFactory)
                    .createMediaSource(Uri.parse(url));
        }
        // The source is prepared only while the activity is active, so a call made after onPause
        // builds the player but leaves it idle.
        if (isActive) {
            player.prepare(source);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Sets the label and icon according to whether the current item is stored under
     * AppConfig.portalKey. Without a store or an item, both stay unset.
     */
    public final void refreshFavoriteIcon() {
        FavouritesStore db = favourites;
        if (db != null) {
            VodItem item = currentChannel;
            if (item != null) {
                if (db.contains(item.id, AppConfig.portalKey)) {
                    favouriteLabelText = getResources().getString(R.string.remove_fav);
                    favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                } else {
                    favouriteLabelText = getResources().getString(R.string.add_fav);
                    favouriteIcon.setBackgroundResource(R.drawable.favourite);
                }
            }
        }
    }

    /**
     * Same as refreshFavoriteIcon, but for the string-key store, checked with the active portal
     * URL plus streamId.
     */
    public final void refreshM3uFavoriteIcon() {
        FavouritesStore db = stalkerFavorites;
        if (db != null) {
            Vector<String> keys = db.getAll();
            if (keys.contains(AppConfig.activePortalUrl + streamId)) {
                favouriteLabelText = getResources().getString(R.string.remove_fav);
                favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {
                favouriteLabelText = getResources().getString(R.string.add_fav);
                favouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Records the multiplier and updates the badge; the player's own speed is not changed here.
     * Speed 1 sets the label and queues a hide 1.5 seconds later, which acts only while
     * speedIndicatorPending is true. A value not in the list is stored but leaves the label
     * unchanged.
     */
    public final void setPlaybackSpeed(float speed) {
        if (player == null) {
            return;
        }
        playbackSpeed = speed;
        float current = playbackSpeed;
        if (current == speedNormal) {
            speedText.setText(" x 1");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (speedIndicatorPending) {
                        hideSpeedIndicator();
                        speedIndicatorPending = true;
                    }
                }
            }, 1500L);
            return;
        }
        String label;
        if (current == speed2x) {
            label = " x 2";
        } else if (current == speed4x) {
            label = " x 4";
        } else if (current == speed8x) {
            label = " x 8";
        } else if (current == speed16x) {
            label = " x 16";
        } else if (current == speed32x) {
            label = " x 32";
        } else {
            return;
        }
        speedIndicatorPending = false;
        speedText.setText(label);
        showSpeedIndicator();
    }

    /**
     * Each press moves one step. Speed 1 goes to 2 and starts the repeating tick after 300 ms;
     * later presses go to 4, 8, 16 and 32, and 32 wraps back to 2. The running tick reads
     * playbackSpeed each time, so a step change takes effect on the next tick. For example, three
     * presses from speed 1 give 8x, which is 80 seconds of preview per second.
     */
    public final void cycleForwardSpeed() {
        try {
            if (forwardFirstPress) {
                resetPlaybackState();
                forwardFirstPress = false;
            }
            try {
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the overlays from auto-hiding while fast mode runs.
            controlsHidden = true;
            speedIcon.setBackgroundResource(R.drawable.forward_color);
            if (playbackSpeed == speedNormal) {
                setPlaybackSpeed(speed2x);
                seekForwardActive = true;
                new Handler().postDelayed(forwardRunnable, 300L);
            } else if (playbackSpeed == speed2x) {
                setPlaybackSpeed(speed4x);
            } else if (playbackSpeed == speed4x) {
                setPlaybackSpeed(speed8x);
            } else if (playbackSpeed == speed8x) {
                setPlaybackSpeed(speed16x);
            } else if (playbackSpeed == speed16x) {
                setPlaybackSpeed(speed32x);
            } else if (playbackSpeed == speed32x) {
                setPlaybackSpeed(speed2x);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewind twin of cycleForwardSpeed; it starts rewindRunnable instead.
     */
    public final void cycleRewindSpeed() {
        try {
            if (rewindFirstPress) {
                resetPlaybackState();
                rewindFirstPress = false;
            }
            try {
                pausePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHidden = true;
            speedIcon.setBackgroundResource(R.drawable.backward_color);
            if (playbackSpeed == speedNormal) {
                setPlaybackSpeed(speed2x);
                seekRewindActive = true;
                new Handler().postDelayed(rewindRunnable, 300L);
            } else if (playbackSpeed == speed2x) {
                setPlaybackSpeed(speed4x);
            } else if (playbackSpeed == speed4x) {
                setPlaybackSpeed(speed8x);
            } else if (playbackSpeed == speed8x) {
                setPlaybackSpeed(speed16x);
            } else if (playbackSpeed == speed16x) {
                setPlaybackSpeed(speed32x);
            } else if (playbackSpeed == speed32x) {
                setPlaybackSpeed(speed2x);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends fast mode and both seek directions, puts the speed back to 1 and hides the badge.
     * forwardResetPending and seekBaseValid are set 150 ms later, so the next forward or rewind
     * takes a new base.
     */
    public final void resetPlaybackState() {
        isForwarding = false;
        isRewinding = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                forwardResetPending = true;
                seekBaseValid = true;
                Log.d("ExoNewMoviesPlayerAct", "run: reseet please");
            }
        }, 150L);
        playbackSpeed = speedNormal;
        forwardFirstPress = true;
        rewindFirstPress = true;
        seekForwardActive = false;
        seekRewindActive = false;
        hideSpeedIndicator();
    }

    /**
     * Runs on the UI thread from DownloadQueueTask.onPostExecute. It removes the finished head of
     * downloadQueue and starts the next page, if there is one.
     */
    public void onMovieListDownloaded() {
        if (destroyed) {
            return;
        }
        try {
            Log.d("ExoNewMoviesPlayerAct", "onMovieListDownloaded: movies");
            downloadQueue.remove(0);
            downloadRunning = false;
            dequeueDownload();
            int status = MediaLoader.lastStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps to the next entry of the list categoryIndex selects and records it in
     * VodCache.selectedItem, which the new instance reads in onCreate. An entry that needs
     * resolving goes through StreamUrlFetcher on a new thread, which continues in
     * playResolvedChannel. Any other entry is launched at once with its cmd. At the end of the
     * list nothing happens.
     */
    public final void playNextFromList() {
        try {
            String url;
            String itemDescription;
            String logo;
            String name;
            if (categoryIndex == 0) {
                if (playlist == null || currentChannel == null) {
                    return;
                }
                int size = VodCache.items.size();
                Log.d("ExoNewMoviesPlayerAct", ": " + playlistIndex + " " + size + " " + playlist.totalCount);
                if (playlistIndex + 1 >= size) {
                    return;
                }
                playlistIndex++;
                // Requests the next page when the last loaded item is reached.
                if (size < playlist.totalCount && playlistIndex + 1 == size) {
                    // Example: with a pageSize of 14, 28 items loaded and more in the category,
                    // moving to index 27 gives page 28 / 14 = 2 and queues (2, 3).
                    // DownloadQueueTask passes these on as its page and pageSize.
                    int page = (playlistIndex + 1) / playlist.pageSize;
                    queueDownload(playlist, page, page + 1);
                }
                VodItem item = VodCache.items.get(playlistIndex);
                VodCache.selectedItem = item;
                Log.d("ExoNewMoviesPlayerAct", ": " + item.cmd);
                if (item.needsResolve()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamUrlFetcher(this, item.cmd, item, "nextmovie");
                    new Thread(streamResolver).start();
                    return;
                }
                url = item.cmd;
                itemDescription = item.description;
                logo = item.logo;
                name = item.name;
            } else if (categoryIndex == 1) {
                if (favourites == null) {
                    return;
                }
                Vector<VodItem> items = favourites.getAll(AppConfig.portalKey);
                if (items.isEmpty() || playlistIndex + 1 >= items.size()) {
                    return;
                }
                playlistIndex++;
                currentChannel = items.get(playlistIndex);
                VodCache.selectedItem = currentChannel;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentChannel.cmd);
                if (currentChannel.needsResolve()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamUrlFetcher(this, currentChannel.cmd, currentChannel, "nextmovie");
                    new Thread(streamResolver).start();
                    return;
                }
                url = currentChannel.cmd;
                itemDescription = currentChannel.description;
                logo = currentChannel.logo;
                name = currentChannel.name;
            } else if (categoryIndex == 2) {
                if (portalHistory == null) {
                    return;
                }
                // The history list is walked from its end, so index 0 is the last entry
                // HistoryStore.getAll returns. playPreviousFromList builds the list the same way,
                // so the indices match.
                Vector<VodItem> items = new Vector<>();
                items.clear();
                Vector<VodItem> recent = portalHistory.getAll(AppConfig.portalKey);
                for (int i = recent.size() - 1; i >= 0; i--) {
                    items.add(recent.get(i));
                }
                if (items.isEmpty() || playlistIndex + 1 >= items.size()) {
                    return;
                }
                playlistIndex++;
                currentChannel = items.get(playlistIndex);
                VodCache.selectedItem = currentChannel;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentChannel.cmd);
                if (currentChannel.needsResolve()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamUrlFetcher(this, currentChannel.cmd, currentChannel, "nextmovie");
                    new Thread(streamResolver).start();
                    return;
                }
                url = currentChannel.cmd;
                itemDescription = currentChannel.description;
                logo = currentChannel.logo;
                name = currentChannel.name;
            } else {
                if (playlist == null || currentChannel == null) {
                    return;
                }
                int size = playlist.items.size();
                Log.d("ExoNewMoviesPlayerAct", ": " + playlistIndex + " " + size + " " + playlist.totalCount);
                if (playlistIndex + 1 >= size) {
                    return;
                }
                playlistIndex++;
                if (size < playlist.totalCount && playlistIndex + 1 == size) {
                    Log.d("ExoNewMoviesPlayerAct", ": load new chunk please....");
                    int page = (playlistIndex + 1) / playlist.pageSize;
                    queueDownload(playlist, page, page + 1);
                }
                VodItem item = playlist.items.get(playlistIndex);
                VodCache.selectedItem = item;
                Log.d("ExoNewMoviesPlayerAct", ": " + item.cmd);
                if (item.needsResolve()) {
                    if (streamResolver != null) {
                        streamResolver.cancelled = true;
                    }
                    streamResolver = new StreamUrlFetcher(this, item.cmd, item, "nextmovie");
                    new Thread(streamResolver).start();
                    return;
                }
                url = item.cmd;
                itemDescription = item.description;
                logo = item.logo;
                name = item.name;
            }
            launchStalkerPlayer(url, itemDescription, logo, name, "nextmovie");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextFromList. Going back needs no page loading. In each branch the chosen
     * entry becomes currentChannel before it is resolved or launched.
     */
    public final void playPreviousFromList() {
        try {
            if (categoryIndex == 0) {
                if (playlist == null || currentChannel == null || playlistIndex - 1 < 0) {
                    return;
                }
                playlistIndex--;
                currentChannel = VodCache.items.get(playlistIndex);
            } else if (categoryIndex == 1) {
                if (favourites == null) {
                    return;
                }
                Vector<VodItem> items = favourites.getAll(AppConfig.portalKey);
                if (items.isEmpty() || playlistIndex - 1 < 0) {
                    return;
                }
                playlistIndex--;
                currentChannel = items.get(playlistIndex);
            } else if (categoryIndex == 2) {
                if (portalHistory == null) {
                    return;
                }
                Vector<VodItem> items = new Vector<>();
                items.clear();
                Vector<VodItem> recent = portalHistory.getAll(AppConfig.portalKey);
                for (int i = recent.size() - 1; i >= 0; i--) {
                    items.add(recent.get(i));
                }
                if (items.isEmpty() || playlistIndex - 1 < 0) {
                    return;
                }
                playlistIndex--;
                currentChannel = items.get(playlistIndex);
            } else {
                if (playlist == null || currentChannel == null || playlistIndex - 1 < 0) {
                    return;
                }
                playlistIndex--;
                currentChannel = playlist.items.get(playlistIndex);
            }
            VodCache.selectedItem = currentChannel;
            Log.d("ExoNewMoviesPlayerAct", ": " + currentChannel.cmd);
            if (currentChannel.needsResolve()) {
                if (streamResolver != null) {
                    streamResolver.cancelled = true;
                }
                streamResolver = new StreamUrlFetcher(this, currentChannel.cmd, currentChannel, "previousmovie");
                new Thread(streamResolver).start();
                return;
            }
            launchStalkerPlayer(currentChannel.cmd, currentChannel.description, currentChannel.logo,
                    currentChannel.name, "previousmovie");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for the "m3uplay" portal. It picks the neighbour entry and asks the server for its
     * details; the reply starts a new instance through launchM3uPlayer. Favourite keys that do not
     * start with the current portal URL, or whose id is not in Movie.byId, are skipped, so
     * indices count only the resolvable entries. MoviesOneActivity.movieList must be non-null even
     * for the favourite categories, or nothing happens.
     */
    public final void playNextMovie() {
        try {
            if (MoviesOneActivity.movieList != null) {
                nextMovie = null;
                if (categoryIndex == 0) {
                    int size = MoviesOneActivity.movieList.size();
                    if (playlistIndex + 1 < size) {
                        playlistIndex++;
                        nextMovie = MoviesOneActivity.movieList.get(playlistIndex);
                    }
                } else if (categoryIndex == 1) {
                    playlistMovies.clear();
                    if (stalkerFavorites != null) {
                        for (String key : stalkerFavorites.getAll()) {
                            try {
                                if (key.startsWith(AppConfig.activePortalUrl) &&
                                        Movie.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                    playlistMovies.add(Movie.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (playlistMovies != null && !playlistMovies.isEmpty() &&
                                playlistIndex + 1 < playlistMovies.size()) {
                            playlistIndex++;
                            nextMovie = playlistMovies.get(playlistIndex);
                        }
                    }
                } else if (categoryIndex == 2) {
                    playlistMovies.clear();
                    if (m3uHistory != null) {
                        Vector<String> keys = m3uHistory.getMovies();
                        for (int i = keys.size() - 1; i >= 0; i--) {
                            String key = keys.get(i);
                            if (key.startsWith(AppConfig.activePortalUrl) &&
                                    Movie.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                playlistMovies.add(Movie.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                            }
                        }
                        if (playlistMovies != null && !playlistMovies.isEmpty() &&
                                playlistIndex + 1 < playlistMovies.size()) {
                            playlistIndex++;
                            nextMovie = playlistMovies.get(playlistIndex);
                        }
                    }
                } else {
                    int size = MoviesOneActivity.movieList.size();
                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + playlistIndex + " " + size);
                    if (playlistIndex + 1 < size) {
                        playlistIndex++;
                        nextMovie = MoviesOneActivity.movieList.get(playlistIndex);
                    }
                }
                if (nextMovie != null) {
                    // The info reply starts the next instance. If nextMovie stayed null because
                    // the index is at either end of the list, no request is sent.
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConfig.portalUsername);
                    requestParams.put("password", AppConfig.portalPassword);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", nextMovie.id);
                    requestMovieInfo("nextmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextMovie; it steps back and requests info with the "previousmovie" focus.
     */
    public final void playPreviousMovie() {
        try {
            if (MoviesOneActivity.movieList != null) {
                nextMovie = null;
                if (categoryIndex == 0) {
                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + playlistIndex);
                    if (playlistIndex - 1 >= 0) {
                        playlistIndex--;
                        nextMovie = MoviesOneActivity.movieList.get(playlistIndex);
                    }
                } else if (categoryIndex == 1) {
                    if (stalkerFavorites != null) {
                        playlistMovies.clear();
                        for (String key : stalkerFavorites.getAll()) {
                            try {
                                if (key.startsWith(AppConfig.activePortalUrl) &&
                                        Movie.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                    playlistMovies.add(Movie.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (playlistMovies != null && !playlistMovies.isEmpty() &&
                                playlistIndex - 1 >= 0) {
                            playlistIndex--;
                            nextMovie = playlistMovies.get(playlistIndex);
                        }
                    }
                } else if (categoryIndex == 2) {
                    if (m3uHistory != null) {
                        playlistMovies.clear();
                        Vector<String> keys = m3uHistory.getMovies();
                        for (int i = keys.size() - 1; i >= 0; i--) {
                            String key = keys.get(i);
                            if (key.startsWith(AppConfig.activePortalUrl) &&
                                    Movie.byId.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                playlistMovies.add(Movie.byId.get(key.substring(AppConfig.activePortalUrl.length())));
                            }
                        }
                        if (playlistMovies != null && !playlistMovies.isEmpty() &&
                                playlistIndex - 1 >= 0) {
                            playlistIndex--;
                            nextMovie = playlistMovies.get(playlistIndex);
                        }
                    }
                } else if (playlistIndex - 1 >= 0) {
                    playlistIndex--;
                    nextMovie = MoviesOneActivity.movieList.get(playlistIndex);
                }
                if (nextMovie != null) {
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConfig.portalUsername);
                    requestParams.put("password", AppConfig.portalPassword);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", nextMovie.id);
                    requestMovieInfo("previousmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps through the M3U movie screen's visible list. saveProgressAndFinish runs first and
     * stores the resume point. The new Intent still starts, because finish only schedules the
     * close. In the new instance, the entry's name serves as both streamId and resume key.
     */
    public final void playNextM3uMovie() {
        try {
            if (M3uMoviesActivity.visibleItems != null && !M3uMoviesActivity.visibleItems.isEmpty()) {
                int size = M3uMoviesActivity.visibleItems.size();
                Log.d("ExoNewMoviesPlayerAct", "playNextNonStalkerM3uMoviePlease: " + playlistIndex + " " + size);
                if (playlistIndex + 1 < size) {
                    playlistIndex++;
                    Channel2 entry = M3uMoviesActivity.visibleItems.get(playlistIndex);
                    if (entry != null) {
                        try {
                            saveProgressAndFinish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // History keys are the active portal URL plus the entry name; the contains
                        // check keeps each key to a single entry.
                        if (m3uHistory != null && !m3uHistory.getMovies().contains(AppConfig.activePortalUrl + entry.name)) {
                            m3uHistory.addMovie(AppConfig.activePortalUrl + entry.name);
                        }
                        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", entry.url);
                        intent.putExtra("name", entry.name);
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", entry.name);
                        intent.putExtra("logo", entry.logo);
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", playlistIndex);
                        intent.putExtra("catIndex", categoryIndex);
                        intent.putExtra("sFocus", "natural");
                        intent.putExtra("streamId", entry.name);
                        intent.putExtra("mGenre", "");
                        intent.putExtra("mYear", "");
                        intent.putExtra("portal", "abnormal");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Series twin of playNextM3uMovie. It builds the same Intent but uses the series list, the
     * series history and the "abnormal_series" portal.
     */
    public final void playNextM3uSeries() {
        try {
            if (M3uTvSeriesActivity.displayList != null && !M3uTvSeriesActivity.displayList.isEmpty()) {
                int size = M3uTvSeriesActivity.displayList.size();
                Log.d("ExoNewMoviesPlayerAct", "playNextNonStalkerM3uSeriesPlease: " + playlistIndex + " " + size);
                if (playlistIndex + 1 < size) {
                    playlistIndex++;
                    Channel2 entry = M3uTvSeriesActivity.displayList.get(playlistIndex);
                    if (entry != null) {
                        try {
                            saveProgressAndFinish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (m3uHistory != null && !m3uHistory.getSeries().contains(AppConfig.activePortalUrl + entry.name)) {
                            m3uHistory.addSeries(AppConfig.activePortalUrl + entry.name);
                        }
                        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", entry.url);
                        intent.putExtra("name", entry.name);
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", entry.name);
                        intent.putExtra("logo", entry.logo);
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", playlistIndex);
                        intent.putExtra("catIndex", categoryIndex);
                        intent.putExtra("sFocus", "natural");
                        intent.putExtra("streamId", entry.name);
                        intent.putExtra("mGenre", "");
                        intent.putExtra("mYear", "");
                        intent.putExtra("portal", "abnormal_series");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextM3uMovie that steps back; the index stops at 0.
     */
    public final void playPreviousM3uMovie() {
        try {
            if (M3uMoviesActivity.visibleItems != null && !M3uMoviesActivity.visibleItems.isEmpty()) {
                int size = M3uMoviesActivity.visibleItems.size();
                Log.d("ExoNewMoviesPlayerAct", "playPreviousNonStalkerM3uMoviePlease: " + playlistIndex + " " + size);
                if (playlistIndex - 1 >= 0) {
                    playlistIndex--;
                    Channel2 entry = M3uMoviesActivity.visibleItems.get(playlistIndex);
                    if (entry != null) {
                        try {
                            saveProgressAndFinish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (m3uHistory != null && !m3uHistory.getMovies().contains(AppConfig.activePortalUrl + entry.name)) {
                            m3uHistory.addMovie(AppConfig.activePortalUrl + entry.name);
                        }
                        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", entry.url);
                        intent.putExtra("name", entry.name);
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", entry.name);
                        intent.putExtra("logo", entry.logo);
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", playlistIndex);
                        intent.putExtra("catIndex", categoryIndex);
                        intent.putExtra("sFocus", "natural");
                        intent.putExtra("streamId", entry.name);
                        intent.putExtra("mGenre", "");
                        intent.putExtra("mYear", "");
                        intent.putExtra("portal", "abnormal");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextM3uSeries that steps back; the index stops at 0.
     */
    public final void playPreviousM3uSeries() {
        try {
            if (M3uTvSeriesActivity.displayList != null && !M3uTvSeriesActivity.displayList.isEmpty()) {
                int size = M3uTvSeriesActivity.displayList.size();
                Log.d("ExoNewMoviesPlayerAct", "playPreviousNonStalkerM3uSeriesPlease: " + playlistIndex + " " + size);
                if (playlistIndex - 1 >= 0) {
                    playlistIndex--;
                    Channel2 entry = M3uTvSeriesActivity.displayList.get(playlistIndex);
                    if (entry != null) {
                        try {
                            saveProgressAndFinish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (m3uHistory != null && !m3uHistory.getSeries().contains(AppConfig.activePortalUrl + entry.name)) {
                            m3uHistory.addSeries(AppConfig.activePortalUrl + entry.name);
                        }
                        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", entry.url);
                        intent.putExtra("name", entry.name);
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", entry.name);
                        intent.putExtra("logo", entry.logo);
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", playlistIndex);
                        intent.putExtra("catIndex", categoryIndex);
                        intent.putExtra("sFocus", "natural");
                        intent.putExtra("streamId", entry.name);
                        intent.putExtra("mGenre", "");
                        intent.putExtra("mYear", "");
                        intent.putExtra("portal", "abnormal_series");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every renderer, group and format and adds one row per format, keyed by its group
     * index. So a group with three formats gives three rows pointing at the same group. Renderer
     * type 1 feeds audio with the language as label, 2 feeds video with the bitrate, and 3 feeds
     * subtitles, leaving out "application/cea-608". A "disable" row with group -1 goes first only
     * when at least one subtitle exists, so an empty subtitle list stays empty.
     */
    public final void buildTrackLists(MappingTrackSelector.MappedTrackInfo trackInfo) {
        subtitleTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (trackInfo == null) {
            return;
        }
        for (int renderer = 0; renderer < trackInfo.getRendererCount(); renderer++) {
            TrackGroupArray groups = trackInfo.getTrackGroups(renderer);
            for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
                TrackGroup group = groups.get(groupIndex);
                for (int formatIndex = 0; formatIndex < group.length; formatIndex++) {
                    Format format = group.getFormat(formatIndex);
                    int rendererType = player.getRendererType(renderer);
                    if (rendererType == 1) {
                        audioTracks.add(new TrackItem(groupIndex, groups, renderer, format.language));
                    } else if (rendererType == 2) {
                        videoTracks.add(new TrackItem(groupIndex, groups, renderer, String.valueOf(format.bitrate)));
                    } else if (rendererType == 3 && !format.sampleMimeType.equals("application/cea-608")) {
                        subtitleTracks.add(new TrackItem(groupIndex, groups, renderer, format.language));
                    }
                }
            }
        }
        if (subtitleTracks.size() > 0) {
            subtitleTracks.add(0, new TrackItem(-1, null, -1, "disable"));
        }
    }

    /**
     * Group -1 disables the given renderer. Any other group becomes an override that picks track 0
     * of that group. Parameters are built on top of the current ones, so overrides set on other
     * renderers are kept.
     */
    public final void selectTrack(int groupIndex, TrackGroupArray groups, int renderer) {
        if (groupIndex == -1) {
            DefaultTrackSelector selector = trackSelector;
            DefaultTrackSelector.ParametersBuilder parameters = selector.buildUponParameters();
            parameters.setRendererDisabled(renderer, true);
            selector.setParameters(parameters);
        } else {
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, 0);
            DefaultTrackSelector selector = trackSelector;
            DefaultTrackSelector.ParametersBuilder parameters = selector.buildUponParameters();
            parameters.setSelectionOverride(renderer, groups, override);
            selector.setParameters(parameters);
        }
    }

    /**
     * Adds the range only if no equal item is already queued, using DownloadQueueItem.equals.
     * Either way it then tries to start the head of the queue.
     */
    public void queueDownload(VodCategory category, int startIndex, int endIndex) {
        DownloadQueueItem item = new DownloadQueueItem(category, startIndex, endIndex);
        Iterator<DownloadQueueItem> iterator = downloadQueue.iterator();
        boolean found;
        while (true) {
            if (!iterator.hasNext()) {
                found = false;
                break;
            }
            if (iterator.next().equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + startIndex + " " + endIndex);
                break;
            }
        }
        if (!found) {
            downloadQueue.add(item);
        }
        dequeueDownload();
    }

    /**
     * Starts the head of the queue unless a task is already running. The head stays queued until
     * onMovieListDownloaded removes it, so a repeat request for the running range is still
     * recognised as a duplicate.
     */
    public void dequeueDownload() {
        if (!downloadQueue.isEmpty() && !downloadRunning) {
            DownloadQueueItem item = downloadQueue.get(0);
            downloadRunning = true;
            DownloadQueueTask task = downloadTask;
            if (task != null) {
                task.cancelled = true;
            }
            Log.d("ExoNewMoviesPlayerAct", "dequeueDownload: ");
            downloadTask = new DownloadQueueTask(this, item.item, item.startIndex, item.endIndex);
            downloadTask.execute(new String[0]);
        }
    }

    public void onStreamSelected(String id) {
    }

    /**
     * Called on the UI thread by StreamUrlFetcher. An empty or null link falls back to the item's
     * own cmd. A non-zero MediaLoader.lastStatus drops the result.
     */
    public void playResolvedChannel(VodItem item, String url, String focus) {
        if (MediaLoader.lastStatus != 0) {
            return;
        }
        launchStalkerPlayer(url == null || url.isEmpty() ? item.cmd : url, item.description, item.logo, item.name, focus);
    }

    /**
     * Saves the resume point and adds currentChannel to portal history if it is not already there.
     * It then starts a new instance with portal "stalkerplay". That value matches none of the
     * named portals, so the new instance's next and previous use the portal item lists again.
     */
    public void launchStalkerPlayer(String url, String itemDescription, String logo, String name, String focus) {
        try {
            saveProgressAndFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (portalHistory != null && currentChannel != null &&
                    !portalHistory.contains(currentChannel.id, AppConfig.portalKey)) {
                portalHistory.add(currentChannel, AppConfig.portalKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", itemDescription);
        intent.putExtra("logo", logo);
        intent.putExtra("name", name);
        intent.putExtra("orgName", name);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", playlistIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", focus);
        intent.putExtra("portal", "stalkerplay");
        startActivity(intent);
        finish();
    }

    /**
     * Same hand-off for the m3uplay flow. The current streamId goes into recent history, and the
     * new instance receives the stream id, genre and year it needs for its title line and
     * favourite key.
     */
    public void launchM3uPlayer(String url, String itemDescription, String logo, String name, String focus,
                                String movieStreamId, String movieGenre, String movieYear) {
        try {
            saveProgressAndFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            addToRecent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("description", itemDescription);
        intent.putExtra("orgName", name);
        intent.putExtra("logo", logo);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", playlistIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", focus);
        intent.putExtra("streamId", movieStreamId);
        intent.putExtra("mGenre", movieGenre);
        intent.putExtra("mYear", movieYear);
        intent.putExtra("portal", "m3uplay");
        startActivity(intent);
        finish();
    }

    /**
     * Stores the active portal URL plus streamId in the movie history if it is not already there.
     * The m3uplay history branches read these keys back.
     */
    public final void addToRecent() {
        try {
            if (m3uHistory != null && !m3uHistory.getMovies().contains(AppConfig.activePortalUrl + streamId)) {
                m3uHistory.addMovie(AppConfig.activePortalUrl + streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every resource lookup in this activity goes through the context that LocaleHelper.wrap
     * returns.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    /**
     * The request carries a form-urlencoded content type and a copy of requestParams as it was
     * when the request was made (null when unset). Missing fields under "info" become "n/a", and a
     * missing "info" object leaves them empty. A missing "movie_data" object or any of its three fields aborts the hand-off. Errors
     * are only logged, so next or previous then does nothing.
     */
    public final void requestMovieInfo(final String focus) {
        final HashMap<String, String> sentParams = requestParams;
        RequestQueueSingleton.getInstance(this).addToRequestQueue(new StringRequest(1, AppConfig.activePortalUrl + AppConfig.vodPlayerApiPath, new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;
                String image = "";
                String plot = "";
                String movieGenre = "";
                String releaseDate = "";
                try {
                    JSONObject root = new JSONObject(response);
                    try {
                        JSONObject info = root.getJSONObject("info");
                        if (info.has("movie_image")) {
                            image = info.getString("movie_image");
                        } else {
                            image = "n/a";
                        }
                        if (info.has("genre")) {
                            movieGenre = info.getString("genre");
                        } else {
                            movieGenre = "n/a";
                        }
                        if (info.has("plot")) {
                            plot = info.getString("plot");
                        } else {
                            plot = "n/a";
                        }
                        if (info.has("releasedate")) {
                            releaseDate = info.getString("releasedate");
                        } else {
                            releaseDate = "n/a";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JSONObject movieData = root.getJSONObject("movie_data");
                    String movieStreamId = movieData.getString("stream_id");
                    String name = movieData.getString("name");
                    String extension = movieData.getString("container_extension");
                    // Example: stream id 123 and extension mp4 give streamBaseUrl + "/movie/" +
                    // username + "/" + password + "/123.mp4". The credentials are the ones
                    // onCreate copied from AppConfig.
                    String url = AppConfig.streamBaseUrl + "/movie/" + username + "/" + password + "/"
                            + movieStreamId + "." + extension;
                    launchM3uPlayer(url, plot, image, name, focus, movieStreamId, movieGenre, releaseDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ExoNewMoviesPlayerAct", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The form content type matches the fields getParams returns.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Returning null leaves the request without form fields.
                if (sentParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String key : sentParams.keySet()) {
                    params.put(key, sentParams.get(key));
                }
                return params;
            }
        });
    }

    /**
     * Sets destroyed first, so the loops stop. Example with a 90-minute title (5 400 000 ms): at 5
     * 370 000 ms the entry is dropped, at 45 000 ms nothing is stored, and at 600 000 ms the
     * position is added or updated. An unknown, negative duration stores nothing. If the player is
     * already released, the save step ends in the catch, and the hand-off and finish still run.
     */
    public final void saveProgressAndFinish() {
        try {
            destroyed = true;
            String key = title;
            long currentPosition = player.getCurrentPosition();
            Log.d("ExoNewMoviesPlayerAct", "back: " + key + " " + currentPosition + " " + player.getDuration());
            if (player.getDuration() >= 0L) {
                // Drops the resume point near the end, otherwise stores it once past the first minute.
                if (currentPosition >= player.getDuration() - 60000L && player.getDuration() != -1L) {
                    if (playbackStore.getKeys().contains(key)) {
                        playbackStore.remove(key);
                    }
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: last minute...");
                } else if (playbackStore.getKeys().contains(key)) {
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: update timing " + currentPosition);
                    if (currentPosition > 60000L) {
                        playbackStore.update(key, String.valueOf(currentPosition));
                    }
                } else if (currentPosition > 60000L) {
                    playbackStore.add(key, String.valueOf(currentPosition), String.valueOf(player.getDuration()));
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: add timing " + String.valueOf(currentPosition) + " "
                            + String.valueOf(player.getDuration()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Leaves the current stream id and list index in static fields of MoviesOneSingleActivity.
        MoviesOneSingleActivity.lastStreamId = streamId;
        MoviesOneSingleActivity.lastMovieIndex = playlistIndex;
        finish();
    }

    /**
     * Handles one remote right press. It only previews the seek: the offset grows, and the
     * overlay, bar and label show the target. seekOverlayDismissRunnable performs the actual seek
     * after the presses stop. Series content ("series" with isSeries set) returns at once.
     */
    public final void forwardPlayback() {
        try {
            if (isSeries && contentType.equals("series")) {
                return;
            }
            forwardResetPending = true;
            rewindOffsetSeconds = 0;
            // The base is taken once per session: from the last rewind target when switching
            // direction, otherwise from the current position.
            if (seekBaseValid) {
                if (isRewinding) {
                    seekBaseMs = seekTargetMs;
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");
                } else {
                    seekBaseMs = player.getCurrentPosition();
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");
                }
                seekBaseValid = false;
            }
            isForwarding = true;
            isRewinding = false;
            seekForwardActive = false;
            seekRewindActive = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // Rapid repeated presses grow the seek step.
            if (SystemClock.elapsedRealtime() - lastSeekTime < seekWindowMs) {
                // Example: a slow press resets the count and steps 10 s. Presses within 500 ms
                // that see counts 1 to 5 also step 10 s; counts 6 to 10 step 30 s, 11 to 20 step
                // 60 s, and higher counts 120 s. Six quick presses reach 60 s, and a seventh adds
                // 30 s for 90 s in total.
                if (seekRepeatCount >= 0 && seekRepeatCount <= 5) {
                    forwardStepSeconds = 10;
                } else if (seekRepeatCount >= 5 && seekRepeatCount <= 10) {
                    forwardStepSeconds = 30;
                } else if (seekRepeatCount >= 11 && seekRepeatCount <= 20) {
                    forwardStepSeconds = 60;
                } else {
                    forwardStepSeconds = 120;
                }
            } else {
                forwardStepSeconds = 10;
                seekRepeatCount = 0;
            }
            seekRepeatCount++;
            lastSeekTime = SystemClock.elapsedRealtime();
            // The poll is posted only when the overlay was hidden, so a single poll serves the
            // whole session.
            if (seekOverlayLayout.getVisibility() != View.VISIBLE) {
                seekOverlayDismissed = false;
                new Handler().postDelayed(seekOverlayDismissRunnable, 100L);
            }
            lastInteractionTime = SystemClock.uptimeMillis();
            if (seekOverlayLayout.getVisibility() != View.VISIBLE) {
                seekOverlayLayout.setVisibility(View.VISIBLE);
            }
            seekOffsetSeconds += forwardStepSeconds;
            // Example: a base of 60 000 ms and a 30-second offset preview 90 000 ms. A target past
            // the duration shows the duration and a full bar.
            long target = seekBaseMs + seekOffsetSeconds * 1000;
            lastPlayedMs = target;
            if (target <= player.getDuration()) {
                seekAmountText.setText(formatter.formatTime(target) + " / " + formatter.formatTime(player.getDuration()));
                int progress = formatter.progressPercent(target, player.getDuration());
                progressBar.setProgress(progress);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(target));
                durationLabel.setText(formatter.formatTime(target) + "/-" + formatter.formatTime(player.getDuration() - target));
                return;
            }
            seekAmountText.setText(formatter.formatTime(player.getDuration()) + " / " + formatter.formatTime(player.getDuration()));
            progressBar.setProgress(100.0F);
            progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(player.getDuration()));
            durationLabel.setText(formatter.formatTime(player.getDuration()) + "/-00:00:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one fast-forward tick. The preview works as in forwardPlayback, but the step is the
     * multiplier in seconds and the repeat counter is left alone. For example, ten ticks at 4x add
     * 40 seconds.
     */
    public final void forwardAtSpeed() {
        try {
            if (player != null) {
                forwardResetPending = true;
                rewindOffsetSeconds = 0;
                if (seekBaseValid) {
                    if (isRewinding) {
                        seekBaseMs = seekTargetMs;
                        Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");
                    } else {
                        seekBaseMs = player.getCurrentPosition();
                        Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");
                    }
                    seekBaseValid = false;
                }
                isForwarding = true;
                isRewinding = false;
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                if (playbackSpeed == speedNormal) {
                    forwardStepSeconds = 0;
                } else if (playbackSpeed == speed2x) {
                    forwardStepSeconds = 2;
                } else if (playbackSpeed == speed4x) {
                    forwardStepSeconds = 4;
                } else if (playbackSpeed == speed8x) {
                    forwardStepSeconds = 8;
                } else if (playbackSpeed == speed16x) {
                    forwardStepSeconds = 16;
                } else if (playbackSpeed == speed32x) {
                    forwardStepSeconds = 32;
                }
                if (seekOverlayLayout.getVisibility() != View.VISIBLE) {
                    seekOverlayDismissed = false;
                    new Handler().postDelayed(seekOverlayDismissRunnable, 100L);
                }
                lastInteractionTime = SystemClock.uptimeMillis();
                if (seekOverlayLayout.getVisibility() != View.VISIBLE) {
                    seekOverlayLayout.setVisibility(View.VISIBLE);
                }
                seekOffsetSeconds += forwardStepSeconds;
                long target = seekBaseMs + seekOffsetSeconds * 1000;
                lastPlayedMs = target;
                if (target <= player.getDuration()) {
                    seekAmountText.setText(formatter.formatTime(target) + " / " + formatter.formatTime(player.getDuration()));
                    int progress = formatter.progressPercent(target, player.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(target));
                    durationLabel.setText(formatter.formatTime(target) + "/-" + formatter.formatTime(player.getDuration() - target));
                    return;
                }
                seekAmountText.setText(formatter.formatTime(player.getDuration()) + " / " + formatter.formatTime(player.getDuration()));
                progressBar.setProgress(100.0F);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(player.getDuration()));
                durationLabel.setText(formatter.formatTime(player.getDuration()) + "/-00:00:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one remote left press, previewing like forwardPlayback with its own step. It zeroes
     * the forward offset and sets seekBaseValid, so a forward press afterwards restarts from the
     * rewind target. Example: from a base of 120 000 ms, three quick presses make -30 seconds and
     * preview 90 000 ms. A target of 0 or below shows 0:00.
     */
    public final void rewindPlayback() {
        try {
            if (isSeries && contentType.equals("series")) {
                return;
            }
            seekBaseValid = true;
            seekOffsetSeconds = 0;
            // Rebases once after forwarding or a reset. The new base is lastPlayedMs when the
            // forward direction is still set, otherwise the current position.
            if (forwardResetPending) {
                if (isForwarding) {
                    seekBaseMs = lastPlayedMs;
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in if " + formatter.formatTime(seekBaseMs));
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");
                    seekBaseMs = player.getCurrentPosition();
                }
                forwardResetPending = false;
            }
            isForwarding = false;
            isRewinding = true;
            seekForwardActive = false;
            seekRewindActive = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            if (SystemClock.elapsedRealtime() - lastSeekTime < seekWindowMs) {
                if (seekRepeatCount >= 0 && seekRepeatCount <= 5) {
                    rewindStepSeconds = 10;
                } else if (seekRepeatCount >= 5 && seekRepeatCount <= 10) {
                    rewindStepSeconds = 30;
                } else if (seekRepeatCount >= 11 && seekRepeatCount <= 20) {
                    rewindStepSeconds = 60;
                } else {
                    rewindStepSeconds = 120;
                }
            } else {
                rewindStepSeconds = 10;
                seekRepeatCount = 0;
            }
            seekRepeatCount++;
            lastSeekTime = SystemClock.elapsedRealtime();
            if (seekOverlayLayout.getVisibility() != View.VISIBLE) {
                seekOverlayDismissed = false;
                new Handler().postDelayed(seekOverlayDismissRunnable, 100L);
            }
            lastInteractionTime = SystemClock.uptimeMillis();
            if (seekOverlayLayout.getVisibility() != View.VISIBLE) {
                seekOverlayLayout.setVisibility(View.VISIBLE);
            }
            rewindOffsetSeconds -= rewindStepSeconds;
            long target = seekBaseMs + rewindOffsetSeconds * 1000;
            seekTargetMs = target;
            if (target > 0L) {
                seekAmountText.setText(formatter.formatTime(target) + " / " + formatter.formatTime(player.getDuration()));
                int progress = formatter.progressPercent(target, player.getDuration());
                progressBar.setProgress(progress);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(target));
                durationLabel.setText(formatter.formatTime(target) + "/-" + formatter.formatTime(player.getDuration() - target));
                return;
            }
            seekAmountText.setText("0:00 / " + formatter.formatTime(player.getDuration()));
            progressBar.setProgress(0.0F);
            progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
            durationLabel.setText("0:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one fast-rewind tick, with the multiplier as its step in seconds. Both branches
     * preview the same target; the hidden-overlay branch also starts the dismiss poll and shows
     * the overlay.
     */
    public final void rewindAtSpeed() {
        try {
            if (player != null) {
                seekBaseValid = true;
                seekOffsetSeconds = 0;
                if (forwardResetPending) {
                    if (isForwarding) {
                        seekBaseMs = lastPlayedMs;
                        Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in if " + formatter.formatTime(seekBaseMs));
                    } else {
                        Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");
                        seekBaseMs = player.getCurrentPosition();
                    }
                    forwardResetPending = false;
                }
                isForwarding = false;
                isRewinding = true;
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                if (playbackSpeed == speedNormal) {
                    rewindStepSeconds = 0;
                } else if (playbackSpeed == speed2x) {
                    rewindStepSeconds = 2;
                } else if (playbackSpeed == speed4x) {
                    rewindStepSeconds = 4;
                } else if (playbackSpeed == speed8x) {
                    rewindStepSeconds = 8;
                } else if (playbackSpeed == speed16x) {
                    rewindStepSeconds = 16;
                } else if (playbackSpeed == speed32x) {
                    rewindStepSeconds = 32;
                }
                if (seekOverlayLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                    rewindOffsetSeconds -= rewindStepSeconds;
                    long target = seekBaseMs + rewindOffsetSeconds * 1000;
                    seekTargetMs = target;
                    if (target > 0L) {
                        seekAmountText.setText(formatter.formatTime(target) + " / " + formatter.formatTime(player.getDuration()));
                        int progress = formatter.progressPercent(target, player.getDuration());
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(target));
                        durationLabel.setText(formatter.formatTime(target) + "/-" + formatter.formatTime(player.getDuration() - target));
                        return;
                    }
                    seekAmountText.setText("0:00 / " + formatter.formatTime(player.getDuration()));
                    progressBar.setProgress(0.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}00:00");
                } else {
                    seekOverlayDismissed = false;
                    new Handler().postDelayed(seekOverlayDismissRunnable, 100L);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    seekOverlayLayout.setVisibility(View.VISIBLE);
                    rewindOffsetSeconds -= rewindStepSeconds;
                    long target = seekBaseMs + rewindOffsetSeconds * 1000;
                    seekTargetMs = target;
                    if (target > 0L) {
                        seekAmountText.setText(formatter.formatTime(target) + " / " + formatter.formatTime(player.getDuration()));
                        int progress = formatter.progressPercent(target, player.getDuration());
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(target));
                        durationLabel.setText(formatter.formatTime(target) + "/-" + formatter.formatTime(player.getDuration() - target));
                        return;
                    }
                    seekAmountText.setText("0:00 / " + formatter.formatTime(player.getDuration()));
                    progressBar.setProgress(0.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                }
                durationLabel.setText("0:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus map for remote navigation. Up from any icon goes to the bar, down from the bar goes to
     * play/pause, and right on the bar stays on it. Left from prev and right from next go to the
     * options layout, which links back to them, so the row wraps around.
     */
    public final void setFocusOrder() {
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        progressBar.setNextFocusRightId(R.id.progressBar);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        movieBackIcon.setNextFocusUpId(R.id.progressBar);
        audioTrackIcon.setNextFocusUpId(R.id.progressBar);
        favouriteIcon.setNextFocusUpId(R.id.progressBar);
        subtitleIcon.setNextFocusUpId(R.id.progressBar);
        zoomIcon.setNextFocusUpId(R.id.progressBar);
        settingsIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusLeftId(R.id.options_layout);
        nextIcon.setNextFocusRightId(R.id.options_layout);
        optionsLayout.setNextFocusLeftId(R.id.next_icon);
        optionsLayout.setNextFocusRightId(R.id.prev_icon);
        optionsLayout.setNextFocusUpId(R.id.progressBar);
    }

    /**
     * If the controls are up and a poll is in charge, only the five-second timer restarts.
     * Otherwise it shows the controls and posts a new hide poll.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.VISIBLE && controlsPinned) {
            lastTouchTime = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            controlsPinned = true;
            new Handler().postDelayed(hideControlsRunnable, 200L);
            lastTouchTime = SystemClock.uptimeMillis();
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the 500 ms progress loop. onCreate calls it once, and the loop then reposts itself.
     */
    public void updateProgressBar() {
        Log.d("ExoNewMoviesPlayerAct", "updateProgressBar: called...");
        handler.postDelayed(progressUpdater, 500L);
    }

    /**
     * Routes clicks on the control icons. The forward and back icons step the fast modes rather
     * than making single seeks.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.backward_icon:
                    cycleRewindSpeed();
                    break;
                case R.id.forward_icon:
                    cycleForwardSpeed();
                    break;
                case R.id.movie_audiotrack:
                    showAudioTrackDialog();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                case R.id.movie_favourite:
                    try {
                        onFavouriteClick();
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
                case R.id.next_icon:
                    playNext();
                    break;
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.prev_icon:
                    playPrevious();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting destroyed stops the self-posting loops, which would otherwise keep running after the
     * player is released.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Back first leaves fast mode, then hides visible controls, and only after that offers the
     * exit dialog. Key code 82 opens the player menu. Apart from back, key 82 and key 23 with a
     * listed icon focused, every key also reaches super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A visible speed badge means fast mode is on. togglePlayPause ends it and resumes the
            // player, which fast mode had paused.
            if (speedIcon.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            }
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                upperLayout.setVisibility(View.INVISIBLE);
                controlsPinned = false;
                controlsHidden = true;
                return true;
            }
            showExitDialog();
            return true;
        }
        if (keyCode == 82) {
            try {
                showPlayerMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (keyCode == 20 || keyCode == 19) {
            Log.d("ExoNewMoviesPlayerAct", "up/down button is pressed");
            showControls();
        } else if (keyCode == 23) {
            // With one of these icons focused, the key is consumed here; otherwise it toggles play
            // and pause.
            if (playPauseIcon.isFocused() || nextIcon.isFocused() || prevIcon.isFocused() || forwardIcon.isFocused()
                    || backwardIcon.isFocused() || favouriteIcon.isFocused() || audioTrackIcon.isFocused()
                    || subtitleIcon.isFocused() || zoomIcon.isFocused() || settingsIcon.isFocused()
                    || movieBackIcon.isFocused()) {
                return true;
            }
            togglePlayPause();
        } else if (keyCode == 21) {
            // Left seeks when the controls are hidden or the bar has focus. With the controls up
            // and an icon focused, it only restarts the hide timer and leaves focus movement to
            // the views.
            if (controlsLayout.getVisibility() == View.GONE || seekbarFocused) {
                disableFocus();
                rewindPlayback();
            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Left comes in seekbar else");
                showControls();
            }
        } else if (keyCode == 22) {
            // Right follows the same rule as left, split into three cases.
            if (controlsLayout.getVisibility() == View.GONE) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: GONE");
                disableFocus();
                forwardPlayback();
            } else if (!seekbarFocused) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Right comes in seekbar else");
                showControls();
            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: is seekbar");
                disableFocus();
                forwardPlayback();
            }
        } else if (keyCode == AppConfig.keycodeStop) {
            // keycodeStop resumes a paused player, or ends fast mode when the badge is visible.
            // keycodeFastForward pauses and shows the overlays. keycodeRewind opens the exit
            // dialog.
            try {
                if (speedIcon.getVisibility() == View.VISIBLE) {
                    togglePlayPause();
                } else if (!player.getPlayWhenReady() && player != null) {
                    player.setPlayWhenReady(true);
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsPinned = false;
                    showControls();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keycodeFastForward) {
            try {
                if (player.getPlayWhenReady() && player != null) {
                    player.setPlayWhenReady(false);
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    upperLayout.setVisibility(View.VISIBLE);
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsHidden = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keycodeRewind) {
            try {
                if (player != null) {
                    showExitDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keycodeEquals) {
            try {
                // keycodeEquals shows or hides both overlays together. controlsHidden is set in
                // both cases, so no hide poll takes over.
                if (upperLayout.getVisibility() == View.VISIBLE && controlsLayout.getVisibility() == View.VISIBLE) {
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.GONE);
                    controlsHidden = true;
                } else {
                    upperLayout.setVisibility(View.VISIBLE);
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsHidden = true;
                }
                controlsPinned = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keycodePause) {
            // keycodePause toggles the favourite. keycodeMediaNext and keycodeMediaPrevious step
            // through the list, and keycodeNext and keycodePrevious step the fast modes.
            try {
                onFavouriteClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keycodeMediaNext) {
            try {
                playNext();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keycodeMediaPrevious) {
            try {
                playPrevious();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keycodeNext) {
            try {
                cycleForwardSpeed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keycodePrevious) {
            try {
                cycleRewindSpeed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The center key's release is always consumed.
        if (keyCode == 23) {
            Log.d("ExoNewMoviesPlayerAct", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        // isActive drops first, so no play method prepares after this point. The player is
        // released, and SessionCloseTask logs out of the portal session in the background.
        // onRestart rebuilds playback later.
        super.onPause();
        try {
            isActive = false;
            resetPlaybackState();
            Log.d("ExoNewMoviesPlayerAct", "onPause: called");
            releasePlayer();
            new SessionCloseTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds playback from streamUrl at the last known position. The resume dialog does not
     * show again because firstRender is already false.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        try {
            // isActive must be true before playAutoDetected runs, because that method prepares
            // only when active; onResume sets the flag later still.
            isActive = true;
            resetPlaybackState();
            Log.d("ExoNewMoviesPlayerAct", "onRestart exomoviesplayer: called");
            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            playAutoDetected(streamUrl);
            // Playback goes on from where it was left.
            player.seekTo(lastPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Only marks the activity active. Playback is rebuilt in onRestart, not here.
        super.onResume();
        isActive = true;
        Log.d("ExoNewMoviesPlayerAct", "onResume: exomovies player");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Shows a menu whose audio, subtitle and aspect buttons open their dialogs on top of it. Only
     * the exit button dismisses the menu itself.
     */
    public void showPlayerMenu() {
        try {
            Dialog dialog = new Dialog(this);
            View view;
            if (HomeActivity.isAndroidTv((UiModeManager) getSystemService("uimode"), displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.player_menu_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.player_menu, null);
            }
            Button audioButton = (Button) view.findViewById(R.id.audio_track_bt);
            Button subtitleButton = (Button) view.findViewById(R.id.subtitle_track_bt);
            Button aspectButton = (Button) view.findViewById(R.id.aspect_ratio_bt);
            Button exitButton = (Button) view.findViewById(R.id.exit_bt);
            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(17170445);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subtitleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            aspectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    try {
                        showAspectRatioDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK saves the resume point and closes the player through exitPlayer. Cancel only closes the
     * dialog.
     */
    public final void showExitDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View view;
            if (HomeActivity.isAndroidTv((UiModeManager) getSystemService("uimode"), displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.exit_player_dialog_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            }
            Button okButton = (Button) view.findViewById(R.id.exit_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.exit_cancel_button);
            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(17170445);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        exitPlayer(ExoNewMoviesPlayerActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A row with null groups means "disable". Only the tapped row keeps selectedPosition and every
     * other row is set to -1, so the adapter highlights a single row. AppConfig.selectedAudioTrackRow
     * remembers the row; onCreate resets it to 0.
     */
    public void showAudioTrackDialog() {
        try {
            Dialog dialog = new Dialog(this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService("uimode");
            View view;
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.audio_track_listview_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.audio_track_listview, null);
            }
            ListView listView = (ListView) view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(17170445);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                audioAdapterTv = new TrackAdapter(this, getTrackSelector(), getAudioTracks());
                listView.setAdapter(audioAdapterTv);
            } else {
                audioAdapter = new TrackAdapter(this, getTrackSelector(), getAudioTracks());
                listView.setAdapter(audioAdapter);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    try {
                        // Taps are ignored while the audio list is empty or not built yet.
                        if (getAudioTracks() != null && !getAudioTracks().isEmpty()) {
                            AppConfig.selectedAudioTrackRow = position;
                            TrackItem track = getAudioTracks().get(position);
                            TrackGroup group;
                            if (track.groups == null) {
                                group = null;
                            } else {
                                group = track.groups.get(track.trackIndex);
                            }
                            if (group == null) {
                                selectTrack(-1, null, -1);
                                onStreamSelected("-1");
                            } else {
                                selectTrack(track.trackIndex, track.groups, track.rendererIndex);
                                onStreamSelected(group.getFormat(0).id);
                            }
                            track.selectedPosition = position;
                            for (int i = 0; i < getAudioTracks().size(); i++) {
                                TrackItem other = getAudioTracks().get(i);
                                if (i != position) {
                                    other.selectedPosition = -1;
                                }
                            }
                            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                                if (audioAdapterTv == null) {
                                    return;
                                }
                                audioAdapterTv.notifyDataSetChanged();
                            } else {
                                if (audioAdapter == null) {
                                    return;
                                }
                                audioAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subtitle twin of showAudioTrackDialog, with its own remembered row in
     * AppConfig.selectedSubtitleTrackRow. The subtitle view, hidden since onCreate, becomes
     * visible only after a row other than 0 is chosen.
     */
    public void showSubtitleDialog() {
        try {
            Dialog dialog = new Dialog(this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService("uimode");
            View view;
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.subtitle_listview_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.subtitle_listview, null);
            }
            ListView listView = (ListView) view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(17170445);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                subtitleAdapterTv = new TrackAdapter(this, getTrackSelector(), getSubtitleTracks());
                listView.setAdapter(subtitleAdapterTv);
            } else {
                subtitleAdapter = new TrackAdapter(this, getTrackSelector(), getSubtitleTracks());
                listView.setAdapter(subtitleAdapter);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    try {
                        if (getSubtitleTracks() != null && !getSubtitleTracks().isEmpty()) {
                            AppConfig.selectedSubtitleTrackRow = position;
                            TrackItem track = getSubtitleTracks().get(position);
                            TrackGroup group;
                            if (track.groups == null) {
                                group = null;
                            } else {
                                group = track.groups.get(track.trackIndex);
                            }
                            if (group == null) {
                                selectTrack(-1, null, -1);
                                onStreamSelected("-1");
                                Log.d("ExoNewMoviesPlayerAct", "onItemClick: if called...");
                            } else {
                                Log.d("ExoNewMoviesPlayerAct", "onItemClick: else called..." + track.trackIndex + " "
                                        + track.groups + " " + track.rendererIndex);
                                selectTrack(track.trackIndex, track.groups, track.rendererIndex);
                                onStreamSelected(group.getFormat(0).id);
                            }
                            track.selectedPosition = position;
                            for (int i = 0; i < getSubtitleTracks().size(); i++) {
                                TrackItem other = getSubtitleTracks().get(i);
                                if (i != position) {
                                    other.selectedPosition = -1;
                                }
                            }
                            // The first entry is "disable".
                            if (position == 0) {
                                subtitleView.setVisibility(View.GONE);
                            } else {
                                subtitleView.setVisibility(View.VISIBLE);
                            }
                            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                                if (subtitleAdapterTv == null) {
                                    return;
                                }
                                subtitleAdapterTv.notifyDataSetChanged();
                            } else {
                                if (subtitleAdapter == null) {
                                    return;
                                }
                                subtitleAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the five aspect options and applies a resize mode to the player view on tap. The
     * chosen row keeps its highlight until the next tap rebuilds the list.
     */
    public void showAspectRatioDialog() {
        try {
            Dialog dialog = new Dialog(this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService("uimode");
            View view;
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.aspect_ratio_listview_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.aspect_ratio_listview, null);
            }
            ListView listView = (ListView) view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(1);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(17170445);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (speedListNeedsRebuild) {
                buildSpeedOptions();
                // The first opening marks row 0, matching the resize mode 0 that initPlayer sets.
                speedOptions.get(0).selected = 0;
                speedListNeedsRebuild = false;
            }
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                speedAdapterTv = new AspectRatioAdapter(speedOptions, this);
                listView.setAdapter(speedAdapterTv);
            } else {
                speedAdapter = new AspectRatioAdapter(speedOptions, this);
                listView.setAdapter(speedAdapter);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    try {
                        // Rebuilding clears the old highlight; the tapped row then stores its
                        // position as selected.
                        rebuildSpeedList(ExoNewMoviesPlayerActivity.this);
                        speedOptions.get(position).selected = position;
                        if (position == 0) {
                            playerView.setResizeMode(0);
                        } else if (position == 1) {
                            playerView.setResizeMode(3);
                        } else if (position == 2) {
                            playerView.setResizeMode(4);
                        } else if (position == 3) {
                            playerView.setResizeMode(1);
                        } else if (position == 4) {
                            playerView.setResizeMode(2);
                        }
                        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                            if (speedAdapterTv == null) {
                                return;
                            }
                            speedAdapterTv.notifyDataSetChanged();
                        } else {
                            if (speedAdapter == null) {
                                return;
                            }
                            speedAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the screen. It picks the TV or phone layout, binds views and listeners, reads the
     * Intent extras, and shows the title and logo. It then starts playback, the progress loop and
     * the initial focus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " "
                + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        setContentView(HomeActivity.isAndroidTv((UiModeManager) getSystemService("uimode"), displayMetrics.densityDpi)
                ? R.layout.activity_exo_new_movies_player_tv
                : R.layout.activity_exo_new_movies_player);
        // Both branches add the same two window flags; tablets also hide the action bar and the
        // system bars.
        if (isTablet) {
            getWindow().addFlags(128);
            getWindow().addFlags(1024);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi((Activity) this);
        } else {
            getWindow().addFlags(1024);
            getWindow().addFlags(128);
        }
        formatter = new ProgressCalculator();
        speedText = (TextView) findViewById(R.id.playback_speed);
        speedIcon = (ImageView) findViewById(R.id.playback_speed_img);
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
        ImageView downArrow = (ImageView) findViewById(R.id.down_arrow);
        // After one second, the bar's layout parameters are reset to width -1 and height -2.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                layoutParams.width = -1;
                layoutParams.height = -2;
                progressBar.setLayoutParams(layoutParams);
            }
        }, 1000L);
        // seekbarFocused decides whether left and right seek. The thumb shows only while the bar
        // has focus.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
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
        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        durationLabel = (TextView) findViewById(R.id.durationLabel);
        seekOverlayLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        seekOverlayLayout.setVisibility(View.GONE);
        seekAmountText = (TextView) findViewById(R.id.sec_forward);
        resolutionView = (TextView) findViewById(R.id.channel_resolution);
        liveResolutionText = (TextView) findViewById(R.id.channel_tv_resolution);
        livePosterView = (ImageView) findViewById(R.id.live_poster);
        tvLayout = (LinearLayout) findViewById(R.id.tv_layout);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        descriptionView = (TextView) findViewById(R.id.vod_desc);
        qualityFullText = (TextView) findViewById(R.id.vod_quality_full);
        qualityHdText = (TextView) findViewById(R.id.vod_quality_hd);
        quality4kText = (TextView) findViewById(R.id.vod_quality_4k);
        playPauseIcon = (ImageView) findViewById(R.id.play_pause_icon);
        nextIcon = (ImageView) findViewById(R.id.next_icon);
        prevIcon = (ImageView) findViewById(R.id.prev_icon);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        backwardIcon = (ImageView) findViewById(R.id.backward_icon);
        movieBackIcon = (ImageView) findViewById(R.id.movie_back);
        audioTrackIcon = (ImageView) findViewById(R.id.movie_audiotrack);
        favouriteIcon = (ImageView) findViewById(R.id.movie_favourite);
        subtitleIcon = (ImageView) findViewById(R.id.movie_subtitle);
        zoomIcon = (ImageView) findViewById(R.id.movie_zoom);
        settingsIcon = (ImageView) findViewById(R.id.movie_settings);
        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);
        movieBackIcon.setOnClickListener(this);
        audioTrackIcon.setOnClickListener(this);
        favouriteIcon.setOnClickListener(this);
        subtitleIcon.setOnClickListener(this);
        zoomIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        setFocusOrder();
        // While a seek has taken focus from the icons, a down press keeps focus on the bar.
        // seekOverlayDismissRunnable restores play/pause as the bar's down target.
        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == 20 && event.getAction() == 0 && !playPauseIcon.isFocusable()) {
                    progressBar.setNextFocusDownId(R.id.progressBar);
                }
                return false;
            }
        });
        // Copied once; the movie URLs that requestMovieInfo builds embed these credentials.
        username = AppConfig.portalUsername;
        password = AppConfig.portalPassword;
        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        controlsPinned = false;
        speedListNeedsRebuild = true;
        forwardStepSeconds = 10;
        rewindStepSeconds = 10;
        seekRepeatCount = 0;
        seekOffsetSeconds = 0;
        rewindOffsetSeconds = 0;
        isForwarding = false;
        isRewinding = false;
        firstRender = true;
        originalName = "";
        isSeries = false;
        skipInfoFetch = false;
        isActive = true;
        seekbarFocused = false;
        genre = "";
        releaseYear = "";
        streamId = "";
        // The selection comes from VodCache, which playNextFromList and playPreviousFromList
        // update before launching the next instance.
        currentChannel = VodCache.selectedItem;
        playlist = VodCache.selectedCategory;
        favourites = new FavouritesStore(this);
        portalHistory = new HistoryStore(this);
        stalkerFavorites = new FavouritesStore(this);
        m3uHistory = new HistoryStore(this);
        // Each instance starts with row 0 remembered for both track dialogs.
        AppConfig.selectedSubtitleTrackRow = 0;
        AppConfig.selectedAudioTrackRow = 0;
        movingForward = true;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoNewMoviesPlayerAct", "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService("window");
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("ExoNewMoviesPlayerAct", "Height: " + screenHeight);
        // Example: a reported height of 1200 becomes 1080 and 768 becomes 720; a width of 1900
        // becomes 1920 and 1300 becomes 1280. Other sizes are kept as reported.
        int height = screenHeight;
        // Snaps near-standard display sizes to 1080p / 720p.
        if (height > 1000 && height < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("ExoNewMoviesPlayerAct", "Width: " + screenWidth);
        int width = screenWidth;
        if (width > 1850 && width < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        playerView = (PlayerView) findViewById(R.id.playerView);
        // The stock controller is turned off; the layout's own overlay and the key handling here
        // control playback.
        playerView.setUseController(false);
        subtitleView = playerView.getSubtitleView();
        // Subtitles stay hidden until a subtitle row other than 0 is picked.
        subtitleView.setVisibility(View.GONE);
        subtitleView.setStyle(new CaptionStyleCompat(-1, 0, 0, 0, -1, null));
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + screenWidth * 9 / 16);
        try {
            dayText = (TextView) findViewById(R.id.vod_day);
            dateText = (TextView) findViewById(R.id.vod_date);
            timeText = (TextView) findViewById(R.id.vod_time);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("EEEE");
            SimpleDateFormat df2 = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat df3 = new SimpleDateFormat("HH:mm");
            dayText.setText(df.format(c.getTime()));
            dateText.setText(df2.format(c.getTime()));
            timeText.setText(df3.format(c.getTime()));
            // The texts are filled at once, and clockUpdater takes over after 20 seconds.
            new Handler().postDelayed(clockUpdater, 20000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first instance creates the store; later instances reuse it.
        if (playbackStore == null) {
            playbackStore = new PlaybackStore(this);
        }
        try {
            // Episode launches carry the category id, channel id and episode position that the
            // episode step methods use. The other keys are read but not kept.
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                vivaCategoryId = getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                vivaChannelId = getIntent().getExtras().getInt("vivaChId");
            }
            if (getIntent().getExtras().containsKey("cmd")) {
                getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodeIndex = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                getIntent().getExtras().getString("seasonNameNumberIs");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // List position and category carried from the launching screen or the previous
            // instance.
            if (getIntent().getExtras().containsKey("mIndex")) {
                playlistIndex = getIntent().getExtras().getInt("mIndex");
            }
            if (getIntent().getExtras().containsKey("catIndex")) {
                categoryIndex = getIntent().getExtras().getInt("catIndex");
            }
            Log.d("ExoNewMoviesPlayerAct", "onCreate: " + categoryIndex + " " + playlistIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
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
        logoView = (ImageView) findViewById(R.id.player_vod_logo);
        movieNameText = (TextView) findViewById(R.id.player_vod_name);
        upperNameText = (TextView) findViewById(R.id.upper_movie_name);
        yearGenreText = (TextView) findViewById(R.id.player_vod_year_genre);
        streamUrl = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);
        description = getIntent().getStringExtra("description");
        // An empty or missing description shows "N/A" on screen, while the field itself is set to
        // empty.
        String text = description;
        if (text != null && !text.isEmpty()) {
            descriptionView.setText(description);
        } else {
            descriptionView.setText("N/A");
            description = "";
        }
        // title is the resume key; for episodes, playStream later replaces it with originalName.
        if (getIntent().getExtras().containsKey("name")) {
            title = getIntent().getStringExtra("name");
        } else {
            title = "";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            movieNameText.setText(getIntent().getStringExtra("orgName"));
            originalName = getIntent().getStringExtra("orgName");
            upperNameText.setText(getIntent().getStringExtra("orgName") + " - Summary and Details");
        } else {
            movieNameText.setText("");
            originalName = "";
            upperNameText.setText("");
        }
        // Every launch method in this class passes "vod".
        contentType = getIntent().getExtras().containsKey("vodOrSeries") ? getIntent().getStringExtra("vodOrSeries") : "vod";
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + episodeIndex);
        try {
            RequestBuilder<Drawable> request;
            ImageView target;
            // An "isTv" launch shows the live layout with its poster. Other launches show the VOD
            // layout, with a placeholder image when no logo is given.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logoUrl = getIntent().getExtras().getString("logo");
                request = (RequestBuilder) Glide.with(this).load(logoUrl).placeholder(R.drawable.placefinal);
                target = livePosterView;
            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrl = getIntent().getExtras().getString("logo");
                    request = (RequestBuilder) Glide.with(this).load(logoUrl).placeholder(R.drawable.placeholderblue1);
                } else {
                    request = Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1));
                }
                target = logoView;
            }
            request.into(target);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reads the favourite state from the store that matches the portal, before any toggle
            // compares favouriteLabelText.
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    refreshM3uFavoriteIcon();
                } else {
                    refreshFavoriteIcon();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    // Year and genre joined by three spaces. They come from the extras for
                    // m3uplay, or from the current item otherwise.
                    titleLine = releaseYear + "   " + genre;
                } else if (currentChannel != null) {
                    titleLine = currentChannel.year + "   " + currentChannel.genre;
                } else {
                    titleLine = "";
                }
                yearGenreText.setText(titleLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        seekbarHideCount = 0;
        // Starts the six-run indicator hiding, then hides the sample100_img view after one second.
        new Handler().postDelayed(hideSeekbarHint, 100L);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000L);
        // skipInfoFetch is false at this point, so playback starts straight away with the URL from
        // the Intent.
        if (!skipInfoFetch) {
            playAutoDetected(streamUrl);
        }
        progressBar.setProgress(0.0F);
        progressBar.setMax(100.0F);
        updateProgressBar();
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only user drags seek, and they seek at once, unlike the key seeks. The formatter
                // turns the bar's percent plus 1 into a position before seekTo.
                if (seekParams.fromUser) {
                    long duration = player.getDuration();
                    Log.d("ExoNewMoviesPlayerAct", "onProgressChanged: " + seekParams.progress);
                    int position = formatter.progressToPosition(seekParams.progress + 1, duration);
                    player.seekTo((long) position);
                    long newDuration = player.getDuration();
                    long currentPosition = player.getCurrentPosition();
                    if (currentPosition > newDuration) {
                        durationLabel.setText(formatter.formatTime(newDuration) + "/-"
                                + formatter.formatTime(newDuration - currentPosition));
                    } else {
                        durationLabel.setText(formatter.formatTime(currentPosition) + "/-"
                                + formatter.formatTime(newDuration - currentPosition));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When either bit 4 or bit 2 of the new visibility value is clear, the bars are
                // hidden again on tablets.
                if ((visibility & 4) == 0 || (visibility & 2) == 0) {
                    hideSystemUi();
                }
            }
        });
        try {
            // The focus hint from the previous instance keeps repeated next or previous presses on
            // the same icon. Any other value puts focus on the bar.
            String focus = getIntent().getExtras().getString("sFocus", "natural");
            if (focus.equals("nextmovie")) {
                nextIcon.requestFocus();
                progressBar.hideThumb(true);
            } else if (!focus.equals("previousmovie")) {
                progressBar.requestFocus();
            } else {
                prevIcon.requestFocus();
                progressBar.hideThumb(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fills the aspect row indices that the first aspect dialog builds its list from.
        initSeekOffsets();
    }

    /**
     * Second stage of the episode path. It asks the portal for a link to the media file the first
     * stage returned and plays it in this instance on the UI thread. A token is fetched and
     * authenticated when none exists or after a 403. Any non-zero result gives up,
     * and the empty response is then ignored by playStream.
     */
    public class MpegFileDownloader implements Runnable {
        /**
         * Set from outside to stop a run. It is checked between attempts and before the result is
         * posted.
         */
        public boolean cancelled;
        public String response;
        public Context context;
        public String fileName;
        public String referrer;

        public MpegFileDownloader(Context context, String fileName, String referrer) {
            this.context = context;
            this.fileName = fileName;
            this.referrer = referrer;
        }

        @Override
        public void run() {
            response = "";
            boolean retry = false;
            int attempts = 0;
            // Makes at most two createLink calls. The first 403 raises attempts to 1 and retries
            // with a new token; a second 403 raises it to 2 and ends the loop.
            do {
                if (retry || Session.token == null) {
                    String token = Session.token = MediaLoader.fetchToken(Session.portal, null);
                    int result = MediaLoader.authenticate(Session.portal, null, token, context);
                    if (result == 2) {
                        break;
                    }
                    if (result != 0) {
                        break;
                    }
                }
                // fileName is the link StreamLinkFetcher obtained, wrapped into a media path.
                // referrer carries the episode's linkParam as the extra parameter.
                String path = "/media/file_" + fileName + ".mpg";
                String param = referrer;
                Log.d("ExoNewMoviesPlayerAct", "run: " + path + " " + param);
                response = MediaLoader.createLink(Session.portal, null, Session.token, path, param, "");
                // Re-authenticates once after a 403.
                retry = MediaLoader.lastStatus == 403 && ++attempts < 2;
            } while (retry && !cancelled);
            if (cancelled) {
                return;
            }
            // playStream touches the player, so it runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playStream(response);
                }
            });
        }
    }

    /**
     * First stage of the episode path, run as an AsyncTask. It fetches the episode link with the
     * same token handling and 403 retry loop as the resolvers, then passes a non-empty link to
     * MpegFileDownloader on a new thread. Inside this class, its fields streamType and
     * categoryIndex shadow the activity's fields of the same names.
     */
    public class StreamLinkFetcher extends AsyncTask<String, Integer, String> {
        public boolean cancelled;
        public String response = "";
        public Context context;
        public String streamIdValue;
        public int categoryIndex;
        public String streamType;
        public String extension;
        public String channelName;

        public StreamLinkFetcher(Context context, String streamIdValue, int categoryIndex, String streamType,
                                 String extension, String channelName) {
            this.context = context;
            this.streamIdValue = streamIdValue;
            this.categoryIndex = categoryIndex;
            this.streamType = streamType;
            this.extension = extension;
            this.channelName = channelName;
        }

        @Override
        public String doInBackground(String... params) {
            boolean retry = false;
            int attempts = 0;
            do {
                if (retry || Session.token == null) {
                    String token = Session.token = MediaLoader.fetchToken(Session.portal, null);
                    int result = MediaLoader.authenticate(Session.portal, null, token, context);
                    if (result == 2) {
                        break;
                    }
                    if (result != 0) {
                        break;
                    }
                }
                Log.d("ExoNewMoviesPlayerAct", "doInBackground: " + streamIdValue + " " + categoryIndex + " "
                        + streamType + " " + extension);
                response = "";
                // The arguments are the constructor's values in stored order: the category id, the
                // channel id, the literal 1, then the episode cmd and episode number.
                response = MediaLoader.fetchEpisodeLink(Session.portal, null, Session.token,
                        streamIdValue, categoryIndex, 1, streamType, extension);
                retry = MediaLoader.lastStatus == 403 && ++attempts < 2;
            } while (retry && !cancelled);
            if (!cancelled) {
                String link = response;
                if (link != null && !link.isEmpty()) {
                    Log.d("ExoNewMoviesPlayerAct", "doInBackground: " + response + " " + channelName);
                    MpegFileDownloader downloader = new MpegFileDownloader(ExoNewMoviesPlayerActivity.this, response, channelName);
                    new Thread(downloader).start();
                }
            }
            // There is no onPostExecute; the result travels on through the downloader thread
            // instead.
            return null;
        }
    }

    /**
     * Resolves a portal item's link on a worker thread, with the same token handling and 403 loop
     * as MpegFileDownloader. It then posts playResolvedChannel with the link and the focus hint
     * passed in as referrer.
     */
    public class StreamUrlFetcher implements Runnable {
        public boolean cancelled;
        public String response;
        public Context context;
        public VodItem channel;
        public String referrer;

        public StreamUrlFetcher(Context context, String cmd, VodItem channel, String referrer) {
            this.context = context;
            this.channel = channel;
            this.referrer = referrer;
        }

        @Override
        public void run() {
            response = "";
            boolean retry = false;
            int attempts = 0;
            do {
                if (retry || Session.token == null) {
                    String token = Session.token = MediaLoader.fetchToken(Session.portal, null);
                    int result = MediaLoader.authenticate(Session.portal, null, token, context);
                    if (result == 2) {
                        break;
                    }
                    if (result != 0) {
                        break;
                    }
                }
                // Default path built from the item's mediaId; the item's linkParam is sent as the
                // extra parameter.
                String path = "/media/" + channel.mediaId + ".mpg";
                VodItem item = channel;
                String param = item.linkParam;
                // Non-URL commands are sent to the portal as they are.
                if (!item.cmd.startsWith("http://") && !channel.cmd.startsWith("https://")
                        && !channel.cmd.startsWith("rtmp://") && !channel.cmd.startsWith("rtsp://")) {
                    path = channel.cmd;
                }
                response = MediaLoader.createLink(Session.portal, null, Session.token, path, param, "");
                retry = MediaLoader.lastStatus == 403 && ++attempts < 2;
            } while (retry && !cancelled);
            // A resolver replaced by a newer request is cancelled and posts nothing.
            if (cancelled) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playResolvedChannel(channel, response, referrer);
                }
            });
        }
    }

    /**
     * Loads one category page on a background thread and appends it to VodCache.items.
     * onPostExecute still runs when authentication fails, so a failed login still advances the
     * queue.
     */
    public class DownloadQueueTask extends AsyncTask<String, String, String> {
        public boolean cancelled;
        public ExoNewMoviesPlayerActivity activity;
        public int page;
        public int pageSize;
        public VodCategory downloadItem;

        public DownloadQueueTask(ExoNewMoviesPlayerActivity activity, VodCategory downloadItem, int page, int pageSize) {
            this.activity = activity;
            this.page = page;
            this.pageSize = pageSize;
            this.downloadItem = downloadItem;
        }

        @Override
        public String doInBackground(String... params) {
            activity.downloadRunning = true;
            Log.d("ExoNewMoviesPlayerAct", "doInBackground: called movies");
            if (Session.token == null) {
                String token = Session.token = MediaLoader.fetchToken(Session.portal, null);
                int result = MediaLoader.authenticate(Session.portal, null, token, activity);
                if (result == 2) {
                    return null;
                }
                if (result != 0) {
                    return null;
                }
            }
            try {
                if (downloadItem != null) {
                    // page and pageSize here are the queued item's start and end values.
                    VodCache.addItems(MediaLoader.fetchCategoryPage(Session.portal, null, Session.token,
                            downloadItem, page, pageSize));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread, which is where the queue is changed.
            activity.onMovieListDownloaded();
        }

        @Override
        public void onProgressUpdate(String... values) {
        }
    }

    /**
     * Queued page range of a category. Two items are equal when they have the same category id,
     * the same title ignoring case and the same range values; two items without a category are
     * also equal.
     */
    public class DownloadQueueItem {
        public VodCategory item;
        public int startIndex;
        public int endIndex;

        public DownloadQueueItem(VodCategory item, int startIndex, int endIndex) {
            this.item = item;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof DownloadQueueItem) {
                DownloadQueueItem queued = (DownloadQueueItem) other;
                if (queued.item == null && item == null) {
                    return true;
                }
                VodCategory queuedItem = queued.item;
                if (queuedItem != null) {
                    VodCategory ownItem = item;
                    if (ownItem != null) {
                        // Example: (category id 5 "Action", 2, 3) equals (id 5 "ACTION", 2, 3) but
                        // not (id 5 "Action", 3, 4).
                        if (queuedItem.id != ownItem.id) {
                            return false;
                        }
                        if (queuedItem.title.equalsIgnoreCase(ownItem.title) && queued.startIndex == startIndex
                                && queued.endIndex == endIndex) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Logs out of the portal session off the UI thread; onPause starts it after releasing the
     * player.
     */
    public class SessionCloseTask extends AsyncTask<Integer, Integer, String> {
        @Override
        public String doInBackground(Integer... params) {
            try {
                MediaLoader.logout(Session.portal, null, Session.token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
