/*
 * Plays one stream URL from the launching intent in a full-screen IjkVideoView, with a seek bar, a
 * clock, a title or logo header and controls that hide themselves. onCreate picks the layout,
 * binds views and listeners, and starts the clock, progress and indicator-hiding timers before
 * calling playChannel. onPrepared starts playback, and its info listener collects the audio tracks
 * once rendering begins. D-pad left and right presses add up a pending offset that only the
 * preview labels show until seekCommitter sees a second without seek keys and performs the real
 * seek. Picking a language reloads the same URL and switches audio track at the saved position.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.Session;
import app.core.ProgressCalculator;
import app.core.MediaLoader;
import com.bumptech.glide.Glide;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import com.staff.faciltv.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * The activity is its own error, completion and prepared listener for the video view; onCreate
 * registers all three.
 */
public class IjkVideoPlayerActivity extends Activity implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    /**
     * Assigned in onCreate from R.id.movie; the lifecycle and seek code checks it for null before
     * stopping or seeking.
     */
    public IjkVideoView videoView;
    /**
     * Filled in onCreate; its densityDpi is passed to HomeActivity.isAndroidTv to choose the
     * layout and focus rules.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Re-hides the system bars through HomeActivity.hideSystemUi, but only when the isTablet
     * resource is true. On other devices every listener that calls it does nothing extra.
     */
    public void refreshSystemUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Loads the URL into the video view with two fixed request headers. Playback itself starts
     * later in onPrepared. The dispose flag is only logged. Any exception, for example from a bad
     * URL, is printed and swallowed.
     */
    public void playChannel(String channelUrll, boolean dispose) {

        try {
            Log.d("IjkVideoPlayerActivity", "playChannel: " + dispose);
            // Cleared so that onCompletion stops playback for this new stream, unless onError
            // fires again first.
            errorOccurred = false;

            // The same header pair is built again in the language dialog's reload, so both places
            // must change together.
            Map<String, String> map = new HashMap<>();
            map.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            map.put("X-User-Agent", "Model: MAG254; Link: Ethernet");


            // Built once and kept. show() is overridden to hide instead, and onCreate sets the
            // view's controller to null, so this controller is never shown.
            if (mediaController == null) {
                mediaController = new MediaController(this, true) {
                    public void show() {
                        super.hide();

                    }
                };
                mediaController.hide();

            }
            // Starts loading the stream; onPrepared is called back when it is ready.
            videoView.setVideoURI(Uri.parse(channelUrll), map);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }



    @Override
    public void attachBaseContext(Context base) {
        // Resources for this activity resolve through the context that LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(base));

    }

    public MediaController mediaController;
    /**
     * Set in onDestroy. clockUpdater and progressUpdater check it and stop re-posting themselves
     * once it is true.
     */
    public boolean destroyed;
    public ImageView play_pause_img;
    public String streamUrl;
    public TextView vodName;
    public LinearLayout vodLayout;

    /**
     * elapsedRealtime of the previous left or right press. A new press within keyRepeatWindow (500
     * ms) of it continues the current burst.
     */
    public long lastKeyTime = 0;
    public long keyRepeatWindow = 500; // time window to consider key press as repeated
    public int forwardStepSize = 10; // initial step size
    public int backwardStepSize = 10; // initial step size
    /**
     * Shared by left and right. Reset to 0 when a press comes after the repeat window, then
     * incremented on every press.
     */
    public int keyPressCount = 0; // count of successive key presses
    /**
     * Read from the R.bool.isTablet resource. It selects the tablet layout and turns on system-bar
     * hiding in refreshSystemUi.
     */
    public boolean isTablet = false;
    public TextView dateTimeLabel;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public ImageView playButton;
    public ImageView vodLogo;
    public String resolution;

    /**
     * Takes a View so it can act as a click handler. Errors from the toggle are only printed.
     */
    public void bigPlayButton(View view) {
        try {
            togglePlayPause();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Opens the audio-language dialog built by showEpisodeDialog.
     */
    public void languageOptions(View view) {
        try {
            showEpisodeDialog();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    public void playPause(View view) {

        try {
           togglePlayPause();
        } catch (Exception e) {

            e.printStackTrace();
        }


    }


    /**
     * Pausing shows the header and controls with the start icon. Resuming hides both and shows the
     * pause icon on both image views, so the two icons stay in step.
     */
    public void togglePlayPause()
    {
        if (videoView.isPlaying()) {
            if(videoView==null)
            {
                return;
            }
            videoView.pause();
            play_pause_img.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if(videoView==null)
            {
                return;
            }
            videoView.start();
            play_pause_img.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Runs for every key, touch or trackball event. The pending hide is removed before a new one
     * is posted, so the controls disappear 5 s after the last interaction.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        cancelHideControls();
        scheduleHideControls();


    }

    /**
     * Holds a percentage from 0 to 100, since onCreate sets the max to 100.
     */
    public IndicatorSeekBar progressBar;
    public TextView currentTimeLabel, totalTimeLabel;

    /**
     * Pending key seek in seconds, counted up by right presses. It is reset to 0 by a left press
     * and after each commit.
     */
    public int forwardSteps;

    /**
     * Pending key seek in seconds as a negative number, counted down by left presses.
     */
    public int backwardSteps;

    public LinearLayout forwardBackwardLayout;
    public TextView secForwardLabel;
    /**
     * Direction of the pending seek. Each left or right press sets one flag and clears the other,
     * so seekCommitter applies at most one direction.
     */
    public boolean seekForward;
    public boolean seekBackward;
    /**
     * Position in ms saved on pause or before an audio switch; onPrepared seeks back to it.
     */
    public int resumePosition;
    /**
     * Set when a language is picked. It makes the info listener select selectedAudioTrack and lets
     * onPrepared seek to resumePosition.
     */
    public boolean resumeAfterSwitch;

    /**
     * The order matters: views and timeFormatter are set up before playChannel and the timers,
     * because their callbacks use them without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Chooses the Android TV layout first, then the tablet layout, and otherwise the mobile
        // layout. Each must contain every view id looked up below.
        setContentView(HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi) ? R.layout.activity_ijk_video_player_tv : isTablet ? R.layout.activity_ijk_video_player : R.layout.activity_mobile_ijk_video_player);

        // Tablets also hide the action bar and system UI. Other devices only get the fullscreen
        // and keep-screen-on flags.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            refreshSystemUi();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        progressBar = findViewById(R.id.progressBar);
        play_pause_img = findViewById(R.id.play_pause_img);
        play_pause_img.setImageResource(R.drawable.pauseplay);
        upperLayout = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        playButton = findViewById(R.id.btnply);
        currentTimeLabel = findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = findViewById(R.id.songTotalDurationLabel);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        // The visibility of this layout marks a key seek in progress. onKeyDown, progressUpdater
        // and seekCommitter all test or change it.
        forwardBackwardLayout.setVisibility(View.GONE);
        secForwardLabel = findViewById(R.id.sec_forward);
        resolutionLabel = findViewById(R.id.channel_resolution);
        vodLayout = findViewById(R.id.vod_layout);
        liveLogo = findViewById(R.id.live_poster);
        forwardSteps = 0;
        backwardSteps = 0;
        seekForward = false;
        seekBackward = false;
        // Resets the shared track rows in AppConfig each time the player opens.
        AppConfig.selectedSubtitleTrackRow = 0;
        AppConfig.selectedAudioTrackRow = 0;

        videoView = (IjkVideoView) findViewById(R.id.movie);


        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams videoViewParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // The player takes the screen size HomeActivity records (px).
        videoViewParams.width = HomeActivity.screenWidth;
        videoViewParams.height = HomeActivity.screenHeight;
        // Margins are zeroed so the video fills the given size from the top-left corner.
        videoViewParams.leftMargin = 0;
        videoViewParams.topMargin = 0;
        videoViewParams.rightMargin = 0;
        videoView.setLayoutParams(videoViewParams);

        // No built-in controller is attached. The layout's seek bar and buttons are the only
        // controls.
        videoView.setMediaController(null);

        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();


        // Returns false, so the key still reaches onKeyDown; the listener only re-hides the system
        // bars.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                refreshSystemUi();
                return false;
            }
        });
        // Returns false, so touches still reach onTouchEvent and show the controls.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                refreshSystemUi();
                return false;
            }
        });
        videoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                refreshSystemUi();
            }
        });

        try {
            dateTimeLabel = findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();

            // Time uses 24-hour HH:mm, followed by the full weekday and date. The formats use the
            // default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeLabel.setText(sdf.format(cal.getTime()) + " | " + sdf1.format(cal.getTime()));
            Handler handle = new Handler();
            // clockUpdater first runs after 20 s and then re-posts itself every 20 s until the
            // activity is destroyed.
            handle.postDelayed(clockUpdater, 20000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        vodLogo = findViewById(R.id.player_vod_logo);
        vodName = findViewById(R.id.player_vod_name);
        try {
            // The stream URL is kept for playChannel, onResume and the audio reload.
            streamUrl = getIntent().getStringExtra("url");
            // If the intent has no extras, getExtras() returns null and the catch leaves the title
            // as the layout set it.
            if (getIntent().getExtras().containsKey("name")) {
                vodName.setText(getIntent().getStringExtra("name"));
                getIntent().getStringExtra("name");

            } else {
                vodName.setText("");

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            // Only the presence of the isTv key matters, not its value. Live mode shows the
            // channel logo and hides the VOD block.
            if (getIntent().getExtras().containsKey("isTv")) {
                liveLogo.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String logj = getIntent().getExtras().getString("logo");
                Glide.with(this).load(logj).placeholder(R.drawable.placefinal).into(liveLogo);


            } else {
                liveLogo.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);

                // Without a logo extra the VOD poster falls back to the placeholder drawable.
                if (getIntent().getExtras().containsKey("logo")) {
                    String vodlOGO = getIntent().getExtras().getString("logo");
                    Glide.with(this).load(vodlOGO).placeholder(R.drawable.placeholderblue1).into(vodLogo);

                } else {

                    Glide.with(this).load(R.drawable.placeholderblue1).into(vodLogo);

                }

            }


        } catch (Exception e) {
            e.printStackTrace();

        }

        // hideSeekBarTask runs 6 times, at 100, 150, 200, 250, 300 and 350 ms, hiding the
        // indicator bubble each time; count 5 is the last run that posts again.
        hideSeekBarCount = 0;
        Handler handler = new Handler();
        handler.postDelayed(hideSeekBarTask, 100);


        Handler handlerL = new Handler();
        // The sample100_img view is hidden 1 s after creation. BACK also hides it.
        handlerL.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);

            }
        }, 1000);


        timeFormatter = new ProgressCalculator();

        // Called only after every view and listener above is bound, since onPrepared and the
        // timers use them.
        playChannel(streamUrl, true);

        progressBar.setProgress(0);
        progressBar.setMax(100);
        // The first progress refresh comes 500 ms later, and the controls hide after 5 s unless
        // there is interaction.
        startProgressUpdates();
        scheduleHideControls();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {


            @Override
            public void onSeeking(SeekParams seekParams) {
                // Dragging seeks at once, unlike the D-pad path, which defers. progressToPosition
                // receives progress + 1, so dragging to 49 asks for the position of 50.
                if (seekParams.fromUser) {
                    long t = videoView.getDuration();

                    Log.d("IjkVideoPlayerActivity", "onProgressChanged: " + seekParams.progress);
                    int prg = timeFormatter.progressToPosition(seekParams.progress + 1, t);
                    videoView.seekTo(prg);

                    long totalDuration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();
                    totalTimeLabel.setText("" + timeFormatter.formatTime(totalDuration));
                    // The current-time label never shows more than the total; a position past the
                    // duration displays the duration.
                    if (currentDuration > totalDuration) {
                        currentTimeLabel.setText("" + timeFormatter.formatTime(totalDuration));

                    } else {
                        currentTimeLabel.setText("" + timeFormatter.formatTime(currentDuration));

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


        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // re-hide the system bars once fullscreen or navigation hiding is lost
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                        ) {


                            refreshSystemUi();
                        }
                    }
                }
        );
        // Keeps the seek bar out of focus.
        progressBar.setFocusable(false);

        languageOption = findViewById(R.id.language_option);
          // On TV or tablet the buttons lose focus as well. Only the mobile layout keeps them
          // focusable.
          if(HomeActivity.isAndroidTv((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi) || isTablet)
          {
              play_pause_img.setFocusable(false);
              languageOption.setFocusable(false);
              playButton.setFocusable(false);
          }

    }

    public ImageView liveLogo;
    public int selectedAudioTrack;
    /**
     * Set from the info listener by casting the prepared player. Only track selection uses it.
     */
    public IjkMediaPlayer mediaPlayer;
    public LinearLayout languageOption;

    /**
     * Refreshes the date-time label and re-posts itself every 20 s while destroyed is false.
     * Exceptions are only logged.
     */
    public Runnable clockUpdater = new Runnable() {
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if (dateTimeLabel != null) {
                    dateTimeLabel.setText(sdf.format(cal.getTime()) + " | " + sdf1.format(cal.getTime()));
                }


                if (!destroyed) {
                    // A new main-thread Handler is made for each post. The chain ends at the first
                    // run after onDestroy.
                    Handler dogTTF = new Handler();
                    dogTTF.postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                Log.d("Rowan", "Exception in setTime");
            }

        }
    };

    /**
     * Calls MediaLoader.logout with the session's portal and token off the main thread. Failures
     * are printed, and the returned empty string is not used.
     */
    public class BackgroundTask extends AsyncTask {


        @Override
        public Object doInBackground(Object[] objects) {
            try {
                MediaLoader.logout(Session.portal, null, Session.token);
            } catch (Exception e) {


                e.printStackTrace();

            }
            return "";
        }
    }

    /**
     * Set by onError and cleared by playChannel. onCompletion stops playback only while it is
     * false.
     */
    public boolean  errorOccurred;
    /**
     * Set when onPause stops playback. onResume uses it to reload the stream, and onPrepared
     * clears it after seeking back.
     */
    private boolean stoppedOnPause;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is false on the first resume after onCreate, so the stream is not loaded twice.
        if (stoppedOnPause && videoView != null) {
            playChannel(streamUrl, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // As the other VOD players do on leaving: the movie detail screen reads back the movie
        // played when this player returns (request 99).
        MoviesOneSingleActivity.lastStreamId = getIntent().getStringExtra("streamId");
        // Defaults to 0 when the intent has no mIndex extra.
        MoviesOneSingleActivity.lastMovieIndex = getIntent().getIntExtra("mIndex", 0);
        try {

            Log.d("IjkVideoPlayerActivity", "onPause: called");
            if(videoView!=null)
            {
                // The position is read before stopPlayback, so it can be restored after the
                // reload.
                resumePosition = videoView.getCurrentPosition();
                videoView.stopPlayback();
                stoppedOnPause = true;
            }
            // Runs on every pause, including when the app only goes to the background.
            new BackgroundTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onError(IMediaPlayer mp, int i, int i1) {
        // Returning false leaves the error to the video view's own handling after the flag is set.
        Log.d("IjkVideoPlayerActivity", "onError: " + videoView.getCurrentPosition());
        errorOccurred = true;
        refreshSystemUi();
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        refreshSystemUi();
        try {
            // After an error, completion does nothing; otherwise the player is stopped at the end
            // of the stream.
            if (!errorOccurred) {
                errorOccurred = false;
                if(videoView!=null)
                {
                    videoView.stopPlayback();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();


        }
    }


    @Override
    public void onDestroy() {
        // Set before stopping so that the clock and progress runnables stop re-posting.
        destroyed = true;
        if(videoView!=null)
        {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * MENU opens the language dialog and consumes the key. Left and right build a deferred seek,
     * CENTER toggles play, and BACK first closes visible controls. Up and down only show controls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showEpisodeDialog();
            refreshSystemUi();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            // Pressing left throws away any pending forward seconds, so a burst runs in one
            // direction at a time.
            forwardSteps = 0;
            seekForward = false;
            seekBackward = true;
            showControls();
            if(progressBar!=null)
            {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }


            // check if key press is within repeat window
            if (SystemClock.elapsedRealtime() - lastKeyTime < keyRepeatWindow) {
                // increase step size based on number of key presses
                if (keyPressCount >= 0 && keyPressCount <= 5) {
                    // keyPressCount is the number of presses already in the current burst, read
                    // before this press is counted. Counts 0–5 give 10 s, 6–10 give 30 s and 11–20
                    // give 60 s. Every other count gives 120 s. The count is shared by left and
                    // right, so changing direction within 500 ms keeps the larger step.
                    backwardStepSize = 10;
                } else if (keyPressCount >= 5 && keyPressCount <= 10) {
                    backwardStepSize = 30;
                } else if (keyPressCount >= 11 && keyPressCount <= 20) {
                    backwardStepSize = 60;
                } else {
                    backwardStepSize = 120;
                }
            } else {
                // reset step size and key press count
                backwardStepSize = 10;
                keyPressCount = 0;
            }

            // increase key press count
            keyPressCount++;
            lastKeyTime = SystemClock.elapsedRealtime();


            // A visible preview layout means a burst is already running, so this press only grows
            // the offset and updates the preview.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {

                lastSeekTime = SystemClock.uptimeMillis();

                // Example: at position 600000 ms, three quick presses make backwardSteps -10, -20
                // and -30, so the preview shows 570000 ms. Counts 0, 1 and 2 each give a 10 s
                // step.
                backwardSteps = backwardSteps - backwardStepSize;
                long seekTo = (long) videoView.getCurrentPosition() + (backwardSteps * 1000);

                // A target of 0 or below shows 0:00 and an empty bar. The real seek is clamped the
                // same way in seekCommitter.
                if (seekTo > 0) {
                    secForwardLabel.setText("" + timeFormatter.formatTime(seekTo) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int seekPercent = timeFormatter.getProgressPercentage(seekTo, videoView.getDuration());
                    progressBar.setProgress(seekPercent);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTo));

                    currentTimeLabel.setText("" + timeFormatter.formatTime(seekTo));
                } else {
                    secForwardLabel.setText("0:00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");

                    currentTimeLabel.setText("0:00");

                }
            } else {
                // The first press of a burst starts seekCommitter polling every 100 ms and shows
                // the preview layout.
                seekFinished = false;
                Handler hand = new Handler();
                hand.postDelayed(seekCommitter, 100);


                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);

                backwardSteps = backwardSteps - backwardStepSize;

                long seekTo = (long) videoView.getCurrentPosition()+(backwardSteps*1000);


                if (seekTo > 0) {
                    secForwardLabel.setText("" + timeFormatter.formatTime(seekTo) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int seekPercent = timeFormatter.getProgressPercentage(seekTo, videoView.getDuration());
                    progressBar.setProgress(seekPercent);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTo));

                    currentTimeLabel.setText("" + timeFormatter.formatTime(seekTo));
                } else {
                    secForwardLabel.setText("0:00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");

                    currentTimeLabel.setText("0:00");

                }
            }
            // Not consumed here, so the default key handling also runs.
            return super.onKeyDown(keyCode, event);

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {


            // Pressing right throws away pending backward seconds.
            backwardSteps = 0;
            seekForward = true;
            seekBackward = false;
            showControls();
            if(progressBar!=null)
            {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // check if key press is within repeat window
            if (SystemClock.elapsedRealtime() - lastKeyTime < keyRepeatWindow) {
                // increase step size based on number of key presses
                if (keyPressCount >= 0 && keyPressCount <= 5) {
                    forwardStepSize = 10;
                } else if (keyPressCount >= 5 && keyPressCount <= 10) {
                    forwardStepSize = 30;
                } else if (keyPressCount >= 11 && keyPressCount <= 20) {
                    forwardStepSize = 60;
                } else {
                    forwardStepSize = 120;
                }
            } else {
                // reset step size and key press count
                forwardStepSize = 10;
                keyPressCount = 0;
            }

            // increase key press count
            keyPressCount++;
            lastKeyTime = SystemClock.elapsedRealtime();


            // Mirrors the left branch, but adds forwardStepSize and clamps the preview at the
            // duration.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {

                lastSeekTime = SystemClock.uptimeMillis();

                forwardSteps = forwardSteps + forwardStepSize;

                long seekTo = (long) videoView.getCurrentPosition() + (forwardSteps * 1000);


                // Example: position 100000 ms, forwardSteps 40 and duration 3600000 ms give a
                // 140000 ms preview. A target past the end shows the duration and 100%.
                if (seekTo <= videoView.getDuration()) {
                    secForwardLabel.setText("" + timeFormatter.formatTime(seekTo) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int seekPercent = timeFormatter.getProgressPercentage(seekTo, videoView.getDuration());
                    progressBar.setProgress(seekPercent);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTo));

                    currentTimeLabel.setText("" + timeFormatter.formatTime(seekTo));
                } else {

                    secForwardLabel.setText("" + timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(videoView.getDuration()));

                }
            } else {
                // Starts the commit polling for a new forward burst.
                seekFinished = false;
                Handler hand = new Handler();
                hand.postDelayed(seekCommitter, 100);


                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);

                forwardSteps = forwardSteps + forwardStepSize;

                long seekTo = (long) videoView.getCurrentPosition() + (forwardSteps * 1000);


                if (seekTo <= videoView.getDuration()) {
                    secForwardLabel.setText("" + timeFormatter.formatTime(seekTo) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int seekPercent = timeFormatter.getProgressPercentage(seekTo, videoView.getDuration());
                    progressBar.setProgress(seekPercent);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTo));

                    currentTimeLabel.setText("" + timeFormatter.formatTime(seekTo));
                } else {
                    secForwardLabel.setText("" + timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));

                    currentTimeLabel.setText("" + timeFormatter.formatTime(videoView.getDuration()));

                }
            }
            return super.onKeyDown(keyCode, event);

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // The toggle happens on key down; onKeyUp consumes CENTER.
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // While controls are visible, BACK only hides them and returns true. Otherwise it
            // falls through to the default back handling.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);

                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Up and down only bring back the controls and post another hide 5 s later.
            Log.d("IjkVideoPlayerActivity", "up/down button is pressed");
            showControls();
            scheduleHideControls();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * uptimeMillis of the latest seek press. seekCommitter commits once more than 1000 ms have
     * passed since it.
     */
    public long lastSeekTime;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {


        // CENTER is consumed on release as well, so only onKeyDown acts on it.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("IjkVideoPlayerActivity", "center button is pressed");
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }


    public int hideSeekBarCount = 0;
    /**
     * Hides the seek bar's indicator bubble and re-posts every 50 ms while the count is below 5.
     */
    public Runnable hideSeekBarTask = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (hideSeekBarCount < 5) {
                Handler hand = new Handler();
                hand.postDelayed(hideSeekBarTask, 50);

            }
            hideSeekBarCount++;


        }
    };

    /**
     * Acts only when the controls are GONE. It does not post the hide itself, so callers pair it
     * with scheduleHideControls.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    public ProgressCalculator timeFormatter;

    /**
     * Posts without removing an earlier post. onUserInteraction removes the pending one first.
     */
    public void scheduleHideControls() {
        handler.postDelayed(hideControlsTask, 5000);

    }

    public void cancelHideControls() {
        handler.removeCallbacks(hideControlsTask);

    }

    /**
     * Created with the activity. The hide timer and progressUpdater share it, so
     * cancelHideControls only affects posts made here.
     */
    public Handler handler = new Handler();
    public String totalTime = "";
    public String currentTime = "";

    /**
     * Every 500 ms it refreshes labels and the bar from the player. It skips this while the
     * key-seek preview is shown, so the preview is not overwritten.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {



                    long totalDuration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();
                    // A negative duration is treated as 0 before formatting and the percentage.
                    if (videoView.getDuration() < 0) {
                        totalDuration = 0;
                    }
                    currentTime = timeFormatter.formatTime(currentDuration);
                    totalTime = timeFormatter.formatTime(totalDuration);
                    totalTimeLabel.setText("" + totalTime);
                    // Example: 181000 ms played of 180000 ms shows the total as the current time.
                    if (currentDuration > totalDuration) {
                        currentTimeLabel.setText("" + totalTime);
                    } else {
                        currentTimeLabel.setText("" + currentTime);
                    }

                    int prg = timeFormatter.getProgressPercentage(currentDuration, totalDuration);
                    progressBar.setProgress(prg);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTime);
                }
                if (!destroyed) {
                    // The chain stops at the first run after onDestroy. An exception before this
                    // line ends the chain as well.
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides only the bottom controls; the upper header stays as it is.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 500);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each finger-down shows the controls and posts a hide 5 s later.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {

                showControls();
                scheduleHideControls();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        return super.onTouchEvent(event);
    }

    /**
     * Set true when a commit happens. While false, the committer keeps polling.
     */
    public boolean seekFinished = false;

    // applies the accumulated seek once the keys have been idle for a second
    public Runnable seekCommitter = new Runnable() {
        // Example: forwardSteps 40, position 100000 ms and duration 3600000 ms give
        // seekTo(140000). If the sum is past the duration it seeks to the duration, and a backward
        // sum below 0 seeks to 0.
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                if (currentTime - lastSeekTime > 1000) {

                    // Set first, so this burst's polling stops even if a later step throws.
                    seekFinished = true;
                    if (secForwardLabel != null) {
                        if (seekForward && videoView != null) {

                            int currentDuration1 = videoView.getCurrentPosition();

                            if (forwardSteps * 1000 + currentDuration1 <= videoView.getDuration()) {
                                // The in-place change to milliseconds is harmless, because the
                                // counters are reset to 0 just below.
                                forwardSteps = forwardSteps * 1000;
                                videoView.seekTo(currentDuration1 + forwardSteps);

                            } else {
                                videoView.seekTo(videoView.getDuration());

                            }
                        }

                        if (seekBackward && videoView != null) {

                            int currentDuration1 = videoView.getCurrentPosition();

                            if (backwardSteps * 1000 + currentDuration1 >= 0) {
                                backwardSteps = backwardSteps*1000;
                                videoView.seekTo(currentDuration1 + backwardSteps);

                            } else {
                                videoView.seekTo(0);

                            }
                        }
                        // Clearing the counters and hiding the preview layout lets progressUpdater
                        // resume and makes the next press start a new burst.
                        forwardSteps = 0;
                        backwardSteps=0;
                        seekForward = false;
                        seekBackward=false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        if(progressBar!=null)
                        {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                        scheduleHideControls();
                    }

                } else {
                    // Seek keys are still arriving, so the check runs again in 100 ms.
                    if (!seekFinished) {
                        Handler hand = new Handler();
                        hand.postDelayed(seekCommitter, 100);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Audio track languages in track order, which the dialog shows as rows.
     */
    public ArrayList<String> languages = new ArrayList<>();
    /**
     * Maps a language to its track index. If two tracks share a language, the map keeps the later
     * index, so both rows select that track.
     */
    public HashMap<String, Integer> languageTrackIndex = new HashMap<>();
    /**
     * Shows the resolution as width * height, installs the track-collecting info listener, then
     * starts playback and restores any saved position.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {

        refreshSystemUi();
        try {
            if (resolutionLabel != null) {
                resolution = mp.getVideoWidth() + " * " + mp.getVideoHeight();
                resolutionLabel.setText(resolution);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {

                // 3: video rendering has started
                if (what == 3) {
                    // The cast requires the prepared player to be an IjkMediaPlayer.
                    mediaPlayer = ((IjkMediaPlayer) mp);

                    IjkTrackInfo[] trackInfo = mediaPlayer.getTrackInfo();

                    // Rebuilt each time rendering starts, so a reload replaces the old list
                    // instead of adding to it.
                    languages.clear();
                    languageTrackIndex.clear();
                    Log.d("IjkVideoPlayerActivity", "onInfoooo: " + trackInfo.length);


                    for (int i = 0; i < trackInfo.length; i++) {
                        Log.d("IjkVideoPlayerActivity", "onInfo inside: " + trackInfo[i].getLanguage() + " " + trackInfo[i].getTrackType() + " " + trackInfo[i].getInfoInline());

                        // 2: audio track
                        if (trackInfo[i].getTrackType() == 2) {
                            languages.add(trackInfo[i].getLanguage());
                            languageTrackIndex.put(trackInfo[i].getLanguage(), i);


                        }
                    }

                    // After a language pick, the current audio track is deselected and the saved
                    // index selected.
                    if (resumeAfterSwitch)
                    {
                        Log.d("IjkVideoPlayerActivity", "onPrepared: on info"+selectedAudioTrack + " " + mediaPlayer.getSelectedTrack(2));

                        mediaPlayer.deselectTrack(mediaPlayer.getSelectedTrack(2));
                        mediaPlayer.selectTrack(selectedAudioTrack);

                    }

                }

                return true;
            }

        });
        Log.d("IjkVideoPlayerActivity", "onPrepared: " + resumePosition + " " + videoView.getDuration());
        // Without an audio switch, or if the saved position is past the duration, playback just
        // starts. Otherwise it starts and seeks to resumePosition.
        if (resumePosition > videoView.getDuration() || !resumeAfterSwitch) {
            videoView.start();

        }
        else {
            videoView.start();
            videoView.seekTo(resumePosition);
        }
        // After a pause-and-resume reload, playback returns to the position saved in onPause.
        if (stoppedOnPause) {
            stoppedOnPause = false;
            videoView.seekTo(resumePosition);
        }
        // The controls hide 5 s after the stream becomes ready.
        scheduleHideControls();
    }
    public TextView resolutionLabel;
    /**
     * Caches a row's title view so reused rows skip findViewById.
     */
    public class EpisodeViewHolder {
        public TextView titleView;

        EpisodeViewHolder() {
        }


    }

    /**
     * Binds each string of the given list to a reused series_episode_listitems row. The dialog
     * passes the activity's languages list itself.
     */
    public class EpisodeAdapter extends ArrayAdapter<String> {

        public LayoutInflater inflater;
        public List<String> items;

        public EpisodeAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            EpisodeViewHolder episodeViewHolder;
            // Rows are inflated only when there is no view to reuse; reused rows get their holder
            // back from the tag.
            if (convertView == null) {
                episodeViewHolder = new EpisodeViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems, null);
                episodeViewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.tvtext_item);
                convertView.setTag(episodeViewHolder);

            } else {
                episodeViewHolder = (EpisodeViewHolder) convertView.getTag();

            }
            episodeViewHolder.titleView.setText(items.get(position).toString());
            return convertView;
        }
    }

    public IjkVideoPlayerActivity() {
        new Runnable() {
            @Override
            public void run() {
                playChannel(streamUrl, false);
            }
        };
    }

    /**
     * Lists the collected audio languages in a dialog without a title. Before rendering starts,
     * the list is empty and the dialog shows no rows.
     */
    public final void showEpisodeDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View convertView = (View) inflater.inflate(R.layout.series_episode_listview, null);
            final ListView listView = (ListView) convertView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(convertView);
            try {

                dialog.getWindow()
                        .setBackgroundDrawableResource(android.R.color.transparent);


            } catch (Exception e) {

                e.printStackTrace();

            }


            EpisodeAdapter adapter1 = new EpisodeAdapter(this, R.layout.series_episode_listitems, languages);
            listView.setAdapter(adapter1);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    try {

                        // Saves the position and the chosen track index, then stops and reloads
                        // the same URL. onPrepared and its info listener restore the position and
                        // select the track.
                        int newCalculated = videoView.getCurrentPosition();
                        resumePosition = newCalculated;
                        resumeAfterSwitch = true;
                        // The index comes from the map by language text, not from the row number.
                        selectedAudioTrack = languageTrackIndex.get(languages.get(position));
                        videoView.stopPlayback();
                        Map<String, String> map = new HashMap<>();
                        map.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        map.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

                        videoView.setAspectRatio(0);
                        videoView.setVideoURI(Uri.parse(streamUrl), map);


                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                    // The dialog closes even when the switch threw.
                    dialog.cancel();
                }
            });
            dialog.show();

        } catch (Exception e) {


            e.printStackTrace();
        }

    }
}
