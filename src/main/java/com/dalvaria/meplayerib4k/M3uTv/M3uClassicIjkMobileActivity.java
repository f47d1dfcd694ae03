/*
 * Runs a live-TV screen that plays M3U channels in an IjkVideoView next to a category list and a
 * channel list, switching the video between a small preview and fullscreen. Channel groups come
 * from ChannelRepository, and two rows ahead of them list favourites and recents, whose stored
 * keys are AppConfig.activePortalUrl plus a channel name. Most channel starts go through
 * playChannel: list clicks, next/previous, lifecycle callbacks and retryPlayTask all call it, and
 * the player listeners queue retryPlayTask on uiHandler after errors, stalls and completion.
 * Self-reposting Runnables hide overlays after idle time and refresh a progress bar from the first
 * EPG entry.
 */
package com.dalvaria.meplayerib4k.M3uTv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.ResolutionFormatter;
import app.core.CategoryAdapter2;
import app.core.adapter.ItemAdapter;
import app.core.adapters.EpgAdapter;
import app.core.model.Channel2;
import app.core.model.ChannelGroup;
import app.core.model.EpgEntry;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.util.LocaleHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;


import com.dalvaria.meplayerib4k.HomeActivity;
import com.staff.faciltv.R;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class M3uClassicIjkMobileActivity extends Activity {

    /**
     * Screen height and width in pixels, written by onCreate after near-standard sizes are
     * snapped; they are static, so every instance and any class reading them sees the values from
     * the most recently created activity.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Shared across instances: onCreate creates it only while it is still null, unlike
     * recentsStore, which each activity creates anew.
     */
    public static FavouritesStore favouritesStore;
    /**
     * The static block assigns both patterns when the class is initialised, before any instance
     * exists, so the instance field timeFormat below is built with the HH:mm pattern.
     */
    public static String dateFormatPattern;
    public static String timeFormatPattern;

    static {
        new LinkedList<>();
        dateFormatPattern = "yyyy-MM-dd";
        timeFormatPattern = "HH:mm";
    }

    /**
     * Backs epgAdapter and is read by epgUpdateTask, which treats element 0 as the programme now
     * airing; the adapter and the progress bar agree only while both keep this same Vector
     * instance.
     */
    public Vector<EpgEntry> epgItems = new Vector<>();
    public EpgAdapter epgAdapter;
    public ListView epgListView;
    public ZoneId sourceZone;
    public ZoneId deviceZone;
    public boolean isTablet;
    /**
     * Start, current and end times of the first EPG entry, as last set by epgUpdateTask, each in
     * the HH:mm form of timeFormat.
     */
    public String programStartText;
    public String nowText;
    public String programEndText;

    /**
     * Formats and parses hours and minutes only, so every Date it parses falls on the same day;
     * epgUpdateTask depends on this when it subtracts start, now and end from one another.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);
    /**
     * Length in milliseconds of the current programme from the last epgUpdateTask run, including
     * the two midnight-crossing cases.
     */
    public long programDuration;
    /**
     * Turns elapsed and total milliseconds into the value given to progressBar, whose maximum is
     * 100.
     */
    public ProgressCalculator progressCalculator;

    public RelativeLayout topLayout;
    /**
     * Row most recently reported by the channel list's selection listener; it is not played until
     * clicked.
     */
    public Channel2 focusedChannel;

    /**
     * Image shown on each playChannel on Android O and later; sampleHideTask hides it once
     * lastSampleTouchTime is more than 500 ms old, and sampleHidden ends that task's polling.
     */
    public ImageView sampleImage;
    public long lastSampleTouchTime;
    public boolean sampleHidden;
    public ImageButton searchButton;

    /**
     * Rows shown by channelAdapter and indexed by currentIndex. filterChannels rebuilds it from
     * allChannels, while every category change, favourites or recents rebuild and PIN unlock fills
     * both lists with the same channels.
     */
    public Vector<Channel2> filteredChannels = new Vector<Channel2>();
    public Vector<Channel2> allChannels = new Vector<Channel2>();
    /**
     * Carries every retryPlayTask post, so one removeCallbacks on this handler cancels all pending
     * retries at once.
     */
    public Handler uiHandler = new Handler();
    /**
     * selectedChannel is the focused row or the first row of a newly chosen category;
     * currentChannel is the one last passed to playChannel and is what retries, onRestart and
     * onActivityResult replay.
     */
    public Channel2 selectedChannel;
    public Channel2 currentChannel;
    /**
     * When set at the moment playChannel finishes starting a channel, the player switches to
     * fullscreen; playChannel clears it on return, also for a null channel.
     */
    public boolean autoPlayPending;
    /**
     * Set by onError and cleared by each playChannel; onCompletion reads it, so a completion that
     * follows an error does not queue a second retry.
     */
    public boolean playbackError;
    /**
     * channelInfoText shows the focused row's name, while channelInfoLayout is the overlay timed
     * by hideInfoTask and flashed by onError.
     */
    public TextView channelInfoText;
    public ImageView channelLogo;
    public TextView channelNameView;
    public View channelInfoLayout;
    /**
     * Uptime of the last overlay refresh; hideInfoTask hides channelInfoLayout once this is more
     * than 5000 ms old and then sets infoHidden to end its polling.
     */
    public long lastTouchTime;
    public boolean infoHidden = false;
    public HistoryStore recentsStore;

    /**
     * True between showControls and hideControls; it decides what clicks, touches, D-pad keys and
     * Back do.
     */
    public boolean fullscreenMode;
    public boolean categoryChosen;
    /**
     * One-shot flag read by hideControls: when true the channel list is not scrolled back to
     * currentIndex, and hideControls clears it either way.
     */
    public boolean skipNextSelection = false;
    /**
     * Position of the playing channel in filteredChannels, -1 before the first play;
     * filterChannels sets it to -1 when the playing channel is not among the results, and next and
     * previous step from it.
     */
    public int currentIndex = -1;
    /**
     * Set when a row is long-pressed and cleared only by that dialog's buttons; while true, row
     * clicks are ignored.
     */
    public boolean longPressActive = false;
    /**
     * favouritesMode and recentsMode are always assigned together, so at most one is true; they
     * pick which of the three long-press dialogs is built.
     */
    public boolean favouritesMode = false;
    public boolean recentsMode = false;      // track recents view
    public IjkVideoView videoView;
    public ListView categoryList;
    public ListView channelList;
    public ItemAdapter channelAdapter;
    /**
     * resolutionText holds the last prepared stream's size, such as "1920 x 1080", and
     * resolutionView displays it.
     */
    public TextView resolutionView;
    public String resolutionText;
    /**
     * Name of the long-pressed row; the dialog buttons read it when clicked and prefix it with
     * AppConfig.activePortalUrl to form the store key.
     */
    public String selectedName = "";
    /**
     * Fade animations for the next, previous and back controls shown over the fullscreen video.
     */
    public Animation fadeOutAnimation = null;
    public Animation fadeInAnimation = null;
    public ImageView nextButton;
    public ImageView prevButton;
    public LinearLayout backArrowLayout;
    public ImageView backArrowImage;
    /**
     * Carries hideControlsTask; next and previous clicks, and touches while the controls are
     * visible, remove the pending run before posting a new one, so the controls fade 5 s after the
     * last of these.
     */
    public Handler hideHandler = null;
    public TextClock clockView;

    public SeekBar progressBar;

    /**
     * Set in onDestroy; epgUpdateTask stops re-posting itself once it is true.
     */
    public boolean activityDestroyed;

    /**
     * Starts the stream for a channel and refreshes everything tied to it: progress bar, numbered
     * name label, logo, recents store and sample image. currentChannel is updated even when
     * starting the player throws, so a later retry targets the new channel. A null channel only
     * clears autoPlayPending.
     */
    public void playChannel(Channel2 channel) {
        if (channel == null) {
            autoPlayPending = false;
            return;
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }

        // currentIndex is zero-based, so index 0 is shown as "1. Name", and -1, when the playing
        // channel is not in the filtered list, as "0. Name".
        int numberToShow = currentIndex + 1; // Shifted by 1 to make list start from 1
        playbackError = false;
        // Drops every retry queued for the previous stream so none restarts playback after this
        // switch; because retryPlayTask itself calls playChannel, this also clears copies queued
        // by repeated buffering or errors.
        uiHandler.removeCallbacks(retryPlayTask);

        String url = channel.url;

        try {
            // The running stream is stopped before the new URI is set; a player that does not
            // report isPlaying is not stopped here.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "cardimumtea");
            // Each request sends a fixed User-Agent header along with the parsed channel URL.
            videoView.setVideoURI(Uri.parse(url), headers);
            videoView.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Corin", "ijkVideoView Actually Starts ");
        currentChannel = channel;

        try{
            // When the image is already visible only its timestamp is refreshed, so fast channel
            // changes keep one polling chain instead of starting another.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                if(sampleImage.getVisibility() == View.VISIBLE){
                    lastSampleTouchTime = SystemClock.uptimeMillis();
                }else {
                    sampleHidden = false;
                    Handler handler = new Handler();
                    handler.postDelayed(sampleHideTask, 100);
                    lastSampleTouchTime = SystemClock.uptimeMillis();
                    sampleImage.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Every start is recorded, including retries and replays; addToRecents skips names
            // already stored.
            addToRecents(channel.name);                  // store channel name in recents
        } catch (Exception e) { e.printStackTrace(); }
        channelNameView.setText(numberToShow + ". " + channel.name);
        try {
            // An empty logo loads the placeholder directly; any other value is loaded with the
            // same drawable as placeholder and error image. A null logo throws here and is caught,
            // leaving the previous image in place.
            if (channel.logo.isEmpty()) {
                Glide.with(this).load(R.drawable.placefinal2).into(channelLogo);
            } else {
                Glide.with(this)
                        .load(channel.logo)
                        .placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2)
                        .into(channelLogo);
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        // The flag is read before it is cleared, so only the call that found it set goes
        // fullscreen.
        if (autoPlayPending) {
            showControls();
        }
        autoPlayPending = false;
    }

    public M3uClassicIjkMobileActivity() {
        new ArrayList<>();
        new HashMap<>();
    }

    /**
     * Polls every 100 ms: once more than 500 ms have passed since lastSampleTouchTime it hides the
     * image and sets sampleHidden, otherwise it re-posts itself. Shown at t=0 and never refreshed,
     * the checks at about 100 to 500 ms find 500 or less, and the one near 600 ms hides it.
     */
    public Runnable sampleHideTask = new Runnable() {
        @Override
        public void run() {
            try{
                if (SystemClock.uptimeMillis() - lastSampleTouchTime > 500) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);
                } else if(!sampleHidden) {
                    Handler handler = new Handler();
                    handler.postDelayed(sampleHideTask, 100);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    };

    /**
     * Static entry used by the search dialog; it runs filterChannels on the given instance.
     */
    public static void searchChannels(M3uClassicIjkMobileActivity instance, String name) {
        instance.filterChannels(name);
    }

    /**
     * Case-insensitive substring search of allChannels into filteredChannels. An empty query
     * returns before anything changes, so the previous results stay. currentIndex is then
     * re-derived with indexOf: if the playing channel is absent it becomes -1, so next plays
     * result 0 and previous replays the current channel.
     */
    public final void filterChannels(String query) {
        try {
            if (query.length()==0) return;
            filteredChannels.clear();
            for (Channel2 ch : allChannels) { // search the unfiltered list
                if (ch.name.toLowerCase().contains(query.toLowerCase())) {
                    filteredChannels.add(ch);
                }
            }
            channelAdapter.notifyDataSetChanged();
            currentIndex = filteredChannels.indexOf(currentChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen, binds all listeners and starts the first channel of the first group.
     * channelNameView, channelLogo, sampleImage, recentsStore and videoView are all set before
     * that first playChannel call, which uses each of them; the list adapters are bound before
     * their listeners are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_classic_ijk_mobile);

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The background drawable loads through Glide into a CustomTarget; while it loads, if
            // it fails, and if setting up the request throws, the layout gets the settings
            // background colour instead.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable background = (Drawable) resource;
                    topLayout.setBackground(background);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // isTablet comes from a boolean resource, so it follows the running configuration's
        // qualifiers; both branches keep the screen on and request fullscreen, and only tablets
        // also hide the navigation bar and the action bar.
        isTablet = this.getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            ActionBar bar = getActionBar();
            if (bar != null)
                bar.hide();

            onControlsChanged();

        } else {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        progressCalculator = new ProgressCalculator();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("IjkMobileTvSectionAct", "metrics density: " +metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Raw display height is snapped when it lies just off a standard value: 1200 becomes 1080
        // and 700 becomes 720, while 1400 or 800 fall outside the open ranges and are kept.
        int height = wm.getDefaultDisplay().getHeight();
        screenHeight = height;
        Log.d("IjkMobileTvSectionAct", "Height: " + screenHeight);
        if(screenHeight > 1000 && screenHeight <1400){
            screenHeight = 1080;
        }else if(screenHeight > 650 && screenHeight <800){
            screenHeight = 720;
        }


        // Width is snapped the same way: 1900 becomes 1920 and 1300 becomes 1280, while 1850 or
        // 2000 are kept because both bounds are exclusive.
        int width = wm.getDefaultDisplay().getWidth();   // deprecated
        screenWidth = width;
        Log.d("IjkMobileTvSectionAct", "Width: " + screenWidth);
        if(screenWidth > 1850 && screenWidth <2000){
            screenWidth = 1920;
        }else if(screenWidth > 1200 && screenWidth <1350){
            screenWidth = 1280;
        }

        epgListView = (ListView) findViewById(R.id.short_epg);
        // The adapter wraps epgItems itself, so entries added to that Vector show after
        // notifyDataSetChanged.
        epgAdapter = new EpgAdapter(epgItems, this);
        epgListView.setAdapter(epgAdapter);
        sampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        // A maximum of 100 makes the bar a percentage scale for the values epgUpdateTask passes
        // in.
        progressBar.setProgress(0);  // initial position
        progressBar.setMax(100);

        TextView channel_full_program = (TextView) findViewById(R.id.channel_full_program);
        TextView channel_full_programTime = (TextView) findViewById(R.id.current_program_date_time);
        TextView channel_next_full_program = (TextView) findViewById(R.id.channel_next_full_program);
        TextView channel_next_full_programTime = (TextView) findViewById(R.id.next_program_date_time);


        channelInfoText = (TextView) findViewById(R.id.viewing_channel_text);
        channelInfoLayout = (View) findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameView = findViewById(R.id.channel_full_name);

        // The zones are set only on Android O and later, where java.time is available; on older
        // systems sourceZone and deviceZone stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
            SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);
            sourceZone = ZoneId.of(AppConfig.timeZone);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern(timeFormatPattern);
            DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern(dateFormatPattern);
            Log.d("IjkMobileTvSectionAct", "onCreate: "+AppConfig.timeZone+" "+sourceZone +" "+deviceZone);

        }
        try {

            skipNextSelection = false;
            String usernameS = AppConfig.portalUsername;
            String passwordStr = AppConfig.portalPassword;

            favouritesMode = false;
            // Created once per process and reused by later instances; recentsStore is made fresh
            // for each activity.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(this);
            }
            recentsStore = new HistoryStore(this);
            videoView = findViewById(R.id.video_window);
            videoView.clearFocus();
            // With the video not focusable the D-pad stays on the lists in preview; showControls
            // makes it focusable again for fullscreen.
            videoView.setFocusable(false);      // prevent focus stealing

            // On prepare the resolution label is filled, for example "1920 x 1080", and an info
            // listener is attached to the prepared player to manage the stall retry.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if(resolutionView != null){
                            resolutionText = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionView.setText(resolutionText);
                        }
                        try{
                            String resFormat = ResolutionFormatter.label(mp.getVideoWidth());
                            if(currentChannel.name.contains("HEVC")){
                                resFormat +="  HEVC";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                    // Handle "playback started" state
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                            // Rendering or buffering end means the stream is live; since
                            // removeCallbacks drops all queued copies, several retries queued by
                            // earlier buffering starts are cancelled by one such event.
                            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ||
                                    what == IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START ||
                                    what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Playback is running – cancel any pending retry
                                        uiHandler.removeCallbacks(retryPlayTask);
                                    }
                                });

                            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                // Each buffering start queues its own retry without removing
                                // earlier ones, so several can be pending until a rendering or
                                // buffering-end event arrives.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Give stream up to 20 seconds to load; schedule retry
                                        uiHandler.postDelayed(retryPlayTask, 20000);
                                    }
                                });
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            return false;
                        }
                    });
                }

            });
            // An error sets playbackError, which keeps onCompletion from queueing its own retry.
            // The info overlay flashes for 2 s only when it was hidden, so an overlay already on
            // screen keeps its existing timer.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {

                    playbackError = true;
                    // Retry after a short delay on error
                    uiHandler.postDelayed(retryPlayTask, 4000);
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + i + " extra=" + i1);

                    // HomeActivity.hideSystemUi runs 3 s after the error, which is before
                    // the 4 s retry fires.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi(M3uClassicIjkMobileActivity.this);
                                }
                            }, 3000);
                        }
                    });

                    return false;
                }
            });
            // A stream that ends without an error is restarted 200 ms later, so a live feed that
            // closes reconnects almost at once; after an error the 4 s retry from onError applies
            // instead.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {

                    Log.d("CHANNEL", "\n\n========= onCompletion " + playbackError);
                    if (!playbackError) {
                        // If no error occurred, retry after a very short delay
                        uiHandler.postDelayed(retryPlayTask, 200);
                    }

                }
            });
            // Tapping the video toggles between preview and fullscreen.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullscreenMode) showControls();
                    else hideControls();
                }
            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);

            // Category rows 0 and 1 are the favourites and recents entries, so row 2 is the first
            // repository group, which matches group 0 being loaded below.
            categoryList.setAdapter(new CategoryAdapter2(this, ChannelRepository.getCategories()));
            categoryList.setSelection(2);
            filteredChannels.clear();
            allChannels.clear();
            // The first group fills both lists at start; if it has no channels, nothing plays and
            // currentIndex stays -1.
            ChannelGroup channelGroup = ChannelRepository.m3uLiveGroups.get(0);
            filteredChannels.addAll(channelGroup.channels);
            allChannels.addAll(channelGroup.channels);

            channelAdapter = new ItemAdapter(this, R.layout.text_item49, filteredChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            // The channel list takes focus so D-pad input starts on the channels rather than the
            // categories.
            channelList.requestFocus();
            channelList.setSelection(0);

            if (channelGroup.channels != null && !channelGroup.channels.isEmpty()) {
                currentIndex = 0;
                playChannel(channelGroup.channels.get(0));
            }

            // Choosing a category rebuilds both channel lists from scratch; the click is ignored
            // in fullscreen.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullscreenMode) return;
                        categoryChosen = true;
                        filteredChannels.clear();
                        allChannels.clear();

                        if (position == 0) { // Favourites
                            favouritesMode = true;
                            recentsMode = false;
                            // Only keys carrying the activePortalUrl prefix whose stripped name
                            // resolves through currentChannel.byName are listed. A failing entry
                            // is skipped on its own.
                            for (String nm : favouritesStore.getAll()) {
                                try {
                                    if (nm.startsWith(AppConfig.activePortalUrl)){
                                        // The key is the portal prefix plus a channel name: with
                                        // prefix "pl1:", the key "pl1:News" is looked up as "News"
                                        // through currentChannel.byName, and keys with another
                                        // prefix or an unknown name are passed over.
                                        if(currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length()))!=null) {
                                            filteredChannels.add(currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length())));
                                            allChannels.add(currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length())));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (position == 1) { // Recently viewed

                            favouritesMode = false;
                            recentsMode = true;
                            // Without a per-entry catch, an exception while resolving an entry
                            // ends this listing through the outer catch, before the adapter is
                            // notified.
                            Vector<String> recents = recentsStore.getAll();
                            for (int i = recents.size() - 1; i >= 0; i--) { // newest first

                                String nm = recents.get(i);
                                if (nm.startsWith(AppConfig.activePortalUrl)){
                                    if(currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length()))!=null) {
                                        filteredChannels.add(currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length())));
                                        allChannels.add(currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else { // Regular category

                            favouritesMode = false;
                            recentsMode = false;
                            // Rows after the two fixed ones map to m3uLiveGroups by position minus
                            // 2: row 2 is group 0 and row 5 is group 3.
                            ChannelGroup channelGroup = ChannelRepository.m3uLiveGroups.get(position-2);

                            // Adult categories are locked behind the parental PIN
                            if (channelGroup.name.toLowerCase().contains("adults") || channelGroup.name.toLowerCase().contains("adult")) {
                                // Both lists were cleared above, so the adapter is notified to
                                // show an empty list while the PIN dialog is open;
                                // promptPinForCategory fills them only on a correct PIN.
                                channelAdapter.notifyDataSetChanged();
                                promptPinForCategory(channelGroup);
                            } else {
                                filteredChannels.addAll(channelGroup.channels);
                                allChannels.addAll(channelGroup.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        // selectedChannel becomes the first row of the new list; an empty list,
                        // such as a locked category before its PIN, leaves the previous value.
                        try{
                            if(!filteredChannels.isEmpty()) {
                                selectedChannel = filteredChannels.get(0);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A row click plays the channel unless it is already current. currentIndex is set to
            // the clicked position first, so next and previous continue from there even when the
            // same channel is only resumed.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // In fullscreen a click only leaves fullscreen
                        if (fullscreenMode) {
                            hideControls();
                            return;
                        }
                        // The long-press listener returns false, so a click can follow the long
                        // press on release; this flag, set there and reset by the dialog buttons,
                        // swallows that click.
                        if (longPressActive) return; // ignore click after long press
                        final Channel2 channel = filteredChannels.get(position);

                        currentIndex = position;
                        // The same-channel check needs both the clicked row and currentChannel;
                        // with either null the click goes on to playChannel, which returns early
                        // for a null channel.
                        if (channel != null && currentChannel != null) {

                            String current = channel.name.toLowerCase();
                            String previous = currentChannel.name.toLowerCase();

                            // The row counts as the playing channel when the names match, ignoring
                            // case; it then goes fullscreen if playing, otherwise resumes.
                            if (currentChannel.name.equalsIgnoreCase(channel.name)) {
                                if(videoView.isPlaying()) {
                                    showControls();
                                } else {
                                    videoView.start();
                                }
                                return;
                            }
                        }

                        Log.d("Corin", "ijkVideoView Starts ");
                        Channel2 channelsss = filteredChannels.get(position);
                        playChannel(channelsss);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Selection changes from the D-pad or from setSelection track the focused row and show
            // its name in channelInfoText without playing it.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("IjkMobileTvSectionAct", "onItemSelected: called...");
                        focusedChannel =  filteredChannels.get(position);
                        selectedChannel = focusedChannel;
                        channelInfoText.setText(focusedChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Long-pressing a row opens one of three confirmation dialogs, chosen by the mode:
            // remove from recents, remove from favourites, or add to favourites. Each dialog is
            // non-cancelable, so it closes only through its buttons, which are also what reset
            // longPressActive.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("Corin", "long click pressed");
                    // Prepare and show favourites add/remove dialog
                    longPressActive = true;
                    // The name goes into selectedName, which the buttons read when clicked rather
                    // than capturing it here.
                    final Channel2 selectedItem = filteredChannels.get(position);
                    if (selectedItem == null) return false;
                    selectedName = selectedItem.name;

                    final Dialog dialog = new Dialog(M3uClassicIjkMobileActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView messageView = dialogView.findViewById(R.id.fav_text);
                    Button okButton = dialogView.findViewById(R.id.dialog_okay);
                    Button cancelButton = dialogView.findViewById(R.id.dialog_cancel);

                    if (recentsMode) {
                        okButton.setText(getResources().getString(R.string.remove));
                        messageView.setText(getResources().getString(R.string.do_you_want_to_remove_channels)
                                + selectedName
                                + getResources().getString(R.string.from_recents));
                        dialog.setCancelable(false);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Removes the prefixed key, then rebuilds the recents listing
                                    // newest first, as the category row does, so the removed
                                    // channel disappears at once.
                                    recentsStore.remove(AppConfig.activePortalUrl + selectedName);
                                    filteredChannels.clear();
                                    allChannels.clear();
                                    Vector<String> recents = recentsStore.getAll();
                                    for (int i = recents.size() - 1; i >= 0; i--) {

                                        String nm = recents.get(i);
                                        if (nm.startsWith(AppConfig.activePortalUrl)){
                                            if(currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length()))!=null) {
                                                filteredChannels.add(currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length())));
                                                allChannels.add(currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length())));
                                            }
                                        }
                                    }
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                    longPressActive = false;
                                    if (dialog.isShowing()) dialog.dismiss();
                                } catch (Exception e) { e.printStackTrace(); }
                            }
                        });
                        // Cancel in each dialog only resets longPressActive and dismisses, leaving
                        // the stores untouched.
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressActive = false;
                                    if (dialog.isShowing()) dialog.dismiss();
                                } catch (Exception e) { e.printStackTrace(); }
                            }
                        });
                        dialog.show();

                    } else if (favouritesMode) {
                        okButton.setText(getResources().getString(R.string.remove));
                        messageView.setText(getResources().getString(R.string.do_you_want_to_remove_channels)
                                + selectedName
                                + getResources().getString(R.string.from_favourites));
                        dialog.setCancelable(false);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // After the key is removed the favourites listing is rebuilt
                                    // from the store; unlike the recents dialog, the list
                                    // selection is not reset here.
                                    favouritesStore.remove(AppConfig.activePortalUrl+selectedName);
                                    filteredChannels.clear();
                                    allChannels.clear();
                                    for (String nm : favouritesStore.getAll()) {
                                        // Skips other playlists' keys and unknown names, as the favourites row does.
                                        if (!nm.startsWith(AppConfig.activePortalUrl) || currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length())) == null) continue;
                                        filteredChannels.add(currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length())));
                                        allChannels.add(currentChannel.byName.get(nm.substring(AppConfig.activePortalUrl.length())));
                                        Log.d("IjkMobileTvSectionAct", "onClick:1 "+ nm);
                                    }
                                    Log.d("IjkMobileTvSectionAct", "onClick: " + filteredChannels.size());
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                    longPressActive = false;
                                    if (dialog.isShowing()) dialog.dismiss();
                                } catch (Exception e) { e.printStackTrace(); }
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressActive = false;
                                    if (dialog.isShowing()) dialog.dismiss();
                                } catch (Exception e) { e.printStackTrace(); }
                            }
                        });
                        dialog.show();

                    } else {
                        okButton.setText(getResources().getString(R.string.add));
                        messageView.setText(getResources().getString(R.string.do_you_want_to_add_channel)
                                + selectedName
                                + getResources().getString(R.string.to_favourite));
                        dialog.setCancelable(false);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The store is checked for the prefixed key first, so adding
                                    // the same name again only shows the already-added message.
                                    // The duration (short) 1 equals Toast.LENGTH_LONG.
                                    if (!favouritesStore.getAll().contains(AppConfig.activePortalUrl + selectedName)) {
                                        Log.d("Corin", "channel is added to Db "+AppConfig.activePortalUrl.length()+" "+AppConfig.activePortalUrl+selectedName);
                                        favouritesStore.add(AppConfig.activePortalUrl + selectedName);
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), (short) 1).show();
                                    } else {
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), (short) 1).show();
                                        Log.d("Corin", "exists");
                                    }
                                    longPressActive = false;
                                    if (dialog.isShowing()) dialog.dismiss();
                                } catch (Exception e) { e.printStackTrace(); }
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressActive = false;
                                    if (dialog.isShowing()) dialog.dismiss();
                                } catch (Exception e) { e.printStackTrace(); }
                            }
                        });
                        dialog.show();
                    }
                    return false;
                }
            });

            // The first EPG progress update runs 3 s after creation; epgUpdateTask then
            // reschedules itself every 8 s.
            new Handler().postDelayed(epgUpdateTask, 3000);

            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowImage = (ImageView) findViewById(R.id.back_arrow_iv);
            clockView = (TextClock) findViewById(R.id.text_clock);
            fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            hideHandler = new Handler();
            // The back arrow only acts in fullscreen, where it returns to the preview layout.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (fullscreenMode) {
                            hideControls();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Next and previous clicks restart the 5 s countdown that fades the controls out, then
            // switch channel.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 5000);
                    playNextChannel();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 5000);
                    playPreviousChannel();
                }
            });
            long elapsedTime = 0;
            elapsedTime = System.currentTimeMillis();

            // Touches on the video are consumed by returning true. In preview a touch enters
            // fullscreen; in fullscreen it either extends the visible controls' 5 s timer or fades
            // them in and starts that timer.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!fullscreenMode)
                        showControls();
                    else {
                        // The next button's visibility decides for all three controls, since they
                        // are shown and hidden together.
                        if (nextButton.isShown()) {
                            Log.d("Vasko", "it is visible");
                            hideHandler.removeCallbacks(hideControlsTask);
                            hideHandler.postDelayed(hideControlsTask, 5000);
                        } else {
                            nextButton.startAnimation(fadeInAnimation);
                            prevButton.startAnimation(fadeInAnimation);
                            backArrowLayout.startAnimation(fadeInAnimation);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            hideHandler.postDelayed(hideControlsTask, 5000);
                        }
                    }
                    return true;
                }
            });
            // Two screen densities get fixed preview layouts in dp scaled by metrics.density: at
            // 480 dpi, density 3.0, the video is 600 x 318 px at a 1185 px left margin.
            // hideControls repeats these values, so both places must change together.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.densityDpi == 480) {
                channelList.getLayoutParams().width = (int)(200*metrics.density);
                channelList.setLayoutParams(channelList.getLayoutParams());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                layoutParams.width = (int)(200*metrics.density);
                layoutParams.leftMargin = (int)(395*metrics.density);
                clockView.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                layoutParams2.width = (int)(200*metrics.density);
                layoutParams2.height = (int)(106*metrics.density);
                layoutParams2.leftMargin = (int)(395*metrics.density);
                videoView.setLayoutParams(layoutParams2);
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) channelInfoText.getLayoutParams();
                layoutParams3.width = (int)(200*metrics.density);
                layoutParams3.leftMargin = (int)(395*metrics.density);

                channelInfoText.setLayoutParams(layoutParams3);

            }
            // At 560 dpi, density 3.5, the category list is 665 px wide and the video 945 x 476 px
            // at a 1750 px left margin.
            if (metrics.densityDpi == 560) {
                categoryList.getLayoutParams().width = (int) (190*metrics.density);
                categoryList.setLayoutParams(categoryList.getLayoutParams());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                layoutParams.width = (int) (270*metrics.density);
                layoutParams.leftMargin = (int)(500*metrics.density);
                clockView.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                layoutParams2.width = (int)(275*metrics.density);
                layoutParams2.leftMargin = (int)(215*metrics.density);
                channelList.setLayoutParams(layoutParams2);
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                layoutParams3.width = (int) (270*metrics.density);
                layoutParams3.height = (int) (136*metrics.density);
                layoutParams3.leftMargin = (int)(500*metrics.density);
                videoView.setLayoutParams(layoutParams3);
                RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) channelInfoText.getLayoutParams();
                layoutParams4.width = (int) (270*metrics.density);
                layoutParams4.leftMargin = (int)(500*metrics.density);
                layoutParams4.topMargin = (int)(190*metrics.density);
                channelInfoText.setLayoutParams(layoutParams4);

            }
        } catch (Exception e) {

            e.printStackTrace();

        }

        // The search button is wired outside the try, so it is set up even when earlier setup
        // threw.
        searchButton = findViewById(R.id.live_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            showSearchDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Setting the flag first stops epgUpdateTask from re-posting itself after the activity is
        // gone.
        activityDestroyed = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Only request code 12219 restarts currentChannel on return; other results are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IjkMobileTvSectionAct", "onActivityResult req=" +requestCode+", res="+resultCode);
        if (requestCode == 12219) {
            playChannel(currentChannel);
        }
    }


    /**
     * Recent entries are stored as AppConfig.activePortalUrl plus the name. A name already
     * present is not added again, and a null store is skipped.
     */
    public final void addToRecents(String channelName) {
        try {
            // playChannel calls this on every start, so a channel played many times leads to a
            // single stored key; each call checks the whole list returned by getAll.
            if (recentsStore != null && !recentsStore.getAll().contains(AppConfig.activePortalUrl + channelName)) {
                recentsStore.add(AppConfig.activePortalUrl + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Enters fullscreen: the video fills the parent with zero margins, focus moves to it and both
     * lists stop taking focus, then the info overlay is shown and timed by hideInfoTask.
     */
    public void showControls() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoView.setLayoutParams(layoutParams);
        videoView.setFocusable(true);
        videoView.requestFocus();
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreenMode = true;

        // Show overlay info for a few seconds
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            Handler handler = new Handler();
            handler.postDelayed(hideInfoTask, 1000);
            lastTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        onControlsChanged();
    }

    // Asks for the parental PIN before showing a locked category
    public void promptPinForCategory(final ChannelGroup cate) {
        try {
            final Dialog dialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinInput = dialogView.findViewById(R.id.lock_et);
            Button okButton = dialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = dialogView.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!pinInput.getText().toString().equals("") && !pinInput.getText().toString().isEmpty()) {
                        // The entered text must equal AppConfig.parentPin exactly. On a match the
                        // group's channels fill both lists and the dialog closes; a wrong PIN only
                        // shows a message and keeps the dialog open. Cancel leaves both lists
                        // empty, as the category click had already cleared them.
                        if (pinInput.getText().toString().equals(AppConfig.parentPin)) {
                            // PIN correct: add category
                            filteredChannels.addAll(cate.channels);
                            allChannels.addAll(cate.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            if (dialog.isShowing()) dialog.dismiss();
                        } else {
                            Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns from fullscreen to the preview layout for the current density, gives focus back to
     * the channel list and hides the next, previous and back controls.
     */
    public void hideControls() {
        // Unless skipped once through skipNextSelection, the list scrolls back to the playing row;
        // an index equal to or past the list size is not applied.
        if (!skipNextSelection) {
            try {
                if (currentIndex < filteredChannels.size()){
                    channelList.setSelection(currentIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skipNextSelection = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams;
        // The 480 and 560 dpi branches reuse the onCreate sizes and add a 50 dp top margin to the
        // video. Any other density gets a 230 x 116 dp video at 430 dp from the left, for example
        // 460 x 232 px at density 2.0, and only that branch also hides channelInfoLayout.
        if (metrics.densityDpi == 480) {
            channelList.getLayoutParams().width = (int) (200 * metrics.density);
            channelList.setLayoutParams(channelList.getLayoutParams());

            layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.width = (int) (200 * metrics.density);
            layoutParams.height = (int) (106 * metrics.density);
            layoutParams.leftMargin = (int) (395 * metrics.density);
            layoutParams.topMargin = (int) (50*metrics.density);

            videoView.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams)
                    channelInfoText.getLayoutParams();
            layoutParams.width = (int) (200 * metrics.density);
            layoutParams.leftMargin = (int)(395 * metrics.density);
            channelInfoText.setLayoutParams(layoutParams);


        } else if (metrics.densityDpi == 560) {
            categoryList.getLayoutParams().width = (int) (190 * metrics.density);
            categoryList.setLayoutParams(categoryList.getLayoutParams());
            layoutParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            layoutParams.width = (int) (275 * metrics.density);
            layoutParams.leftMargin = (int) (215 * metrics.density);
            channelList.setLayoutParams(layoutParams);
            layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.width = (int) (270 * metrics.density);
            layoutParams.height = (int) (136 * metrics.density);
            layoutParams.leftMargin = (int) (500 * metrics.density);
            layoutParams.topMargin = (int) (50 * metrics.density);
            videoView.setLayoutParams(layoutParams);
            layoutParams = (RelativeLayout.LayoutParams)
                    channelInfoText.getLayoutParams();
            layoutParams.width = (int) (270 * metrics.density);
            layoutParams.leftMargin = (int) (500 * metrics.density);
            layoutParams.topMargin = (int) (190 * metrics.density);

            channelInfoText.setLayoutParams(layoutParams);
        } else {

            layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.width = (int) (230 * metrics.density);
            layoutParams.height = (int) (116 * metrics.density);

            layoutParams.leftMargin = (int) (430 * metrics.density);
            layoutParams.topMargin = (int) (50 * metrics.density);

            channelInfoLayout.setVisibility(View.GONE);

            videoView.setLayoutParams(layoutParams);

        }
        // Focus moves back from the video to the lists, reversing what showControls did.
        videoView.clearFocus();
        videoView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        fullscreenMode = false;
        channelList.requestFocus();
        if(nextButton!=null && prevButton!=null && backArrowLayout!=null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        onControlsChanged();
    }

    /**
     * In fullscreen, D-pad up and down switch channel and the key still reaches super afterwards.
     * Back in fullscreen first hides a visible info overlay and a second Back leaves fullscreen,
     * both consumed; outside fullscreen Back finishes the activity before super also handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In fullscreen, D-pad up/down switches to the next/previous channel
        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP && fullscreenMode) {
            playNextChannel();

        } else if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN && fullscreenMode) {
            playPreviousChannel();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreenMode) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    hideControls();
                }
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves currentIndex one row down in filteredChannels and plays that row; at the last row the
     * index stays and currentChannel is replayed. With 5 rows and currentIndex 4, 5 < 5 fails and
     * the same channel restarts; from -1 it plays row 0.
     */
    public void playNextChannel() {
        try{
            Channel2 targetChannel = null;
            if(currentIndex+1<filteredChannels.size()){
                currentIndex++;
                targetChannel=filteredChannels.get(currentIndex);
            }else{
                targetChannel=currentChannel;
            }
            playChannel(targetChannel);

            // In fullscreen the info overlay is shown, or its timer extended, the same way
            // showControls does it, so the new channel's name is visible.
            if (fullscreenMode) {
                // Show overlay info for a few seconds
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    Handler handler = new Handler();
                    handler.postDelayed(hideInfoTask, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves one row up in filteredChannels and plays that row; at row 0, or when currentIndex is
     * -1, currentChannel is replayed and the index is unchanged.
     */
    public void playPreviousChannel() {
        try {
            Channel2 targetChannel = null;
            if(currentIndex-1>=0){
                currentIndex--;
                targetChannel=filteredChannels.get(currentIndex);
            }else{
                targetChannel=currentChannel;
            }

            playChannel(targetChannel);
            if (fullscreenMode) {
                // Show overlay info for a few seconds
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    Handler handler = new Handler();
                    handler.postDelayed(hideInfoTask, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on tablets during onCreate and after every switch between preview and fullscreen.
     */
    public void onControlsChanged() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Queued retries are removed before stopping, so none restarts the stream while the
        // activity is in the background; onRestart starts it again.
        uiHandler.removeCallbacks(retryPlayTask);
        // Stop playback when activity goes into background
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        // onRestart runs only after the activity was stopped, so coming back from another screen
        // replays currentChannel, which onPause had stopped.
        super.onRestart();
        // Resume playing the current channel after returning to activity
        if (currentChannel != null) {
            playChannel(currentChannel);
        }
    }

    // Show the in-app search dialog
    public void showSearchDialog() {

    try{

        final Dialog dialog = new Dialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);
        final EditText  pinInput = dialogView.findViewById(R.id.search_et);
        Button okButton = dialogView.findViewById(R.id.search_ok_button);
        Button cancelButton = dialogView.findViewById(R.id.search_cancel_button);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(dialogView);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a message and keeps the dialog open; otherwise the dialog
                // closes and the text filters the current list through searchChannels. Cancel
                // leaves the list as it was.
                if (pinInput != null && pinInput.getText().toString().isEmpty()) {
                    Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                } else {
                    if (dialog.isShowing()) dialog.dismiss();
                    searchChannels(M3uClassicIjkMobileActivity.this, pinInput.getText().toString());
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        });

        dialog.show();

    } catch (Exception e) { e.printStackTrace(); }

    }

    /**
     * Replays currentChannel; because playChannel first removes this task from uiHandler, any
     * other queued copies are dropped when one of them runs.
     */
    public Runnable retryPlayTask=new Runnable(){
        @Override
        public void run(){
            M3uClassicIjkMobileActivity.this.playChannel(M3uClassicIjkMobileActivity.this.currentChannel);
        }
    };

    /**
     * The base context passes through LocaleHelper.wrap before the activity uses it, so resources
     * resolve against the returned context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Polls each second: more than 5000 ms since lastTouchTime hides channelInfoLayout (8 is
     * View.GONE) and sets infoHidden, ending the chain; otherwise it re-posts while infoHidden is
     * false. Shown at t=0, the checks near 1 to 4 s keep the overlay and the one near 5 or 6 s
     * hides it.
     */
    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uClassicIjkMobileActivity.this.lastTouchTime > 5000) {
                    M3uClassicIjkMobileActivity.this.infoHidden = true;
                    if (M3uClassicIjkMobileActivity.this.channelInfoLayout != null) {
                        M3uClassicIjkMobileActivity.this.channelInfoLayout.setVisibility(8);
                    }
                } else if (!M3uClassicIjkMobileActivity.this.infoHidden) {
                    new Handler().postDelayed(M3uClassicIjkMobileActivity.this.hideInfoTask, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fades out and hides the next, previous and back controls only while still in fullscreen;
     * once hideControls has already hidden them it does nothing.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            Log.d("Vasko", "here");
            if (M3uClassicIjkMobileActivity.this.fullscreenMode) {
                M3uClassicIjkMobileActivity.this.nextButton.startAnimation(M3uClassicIjkMobileActivity.this.fadeOutAnimation);
                M3uClassicIjkMobileActivity.this.prevButton.startAnimation(M3uClassicIjkMobileActivity.this.fadeOutAnimation);
                M3uClassicIjkMobileActivity.this.backArrowLayout.startAnimation(M3uClassicIjkMobileActivity.this.fadeOutAnimation);
                M3uClassicIjkMobileActivity.this.nextButton.setVisibility(8);
                M3uClassicIjkMobileActivity.this.prevButton.setVisibility(8);
                M3uClassicIjkMobileActivity.this.backArrowLayout.setVisibility(8);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every 8 s, on Android O and later with a playing channel and at least one EPG entry, sets
     * progressBar to how far the first entry has run. Start, now and end are HH:mm strings parsed
     * onto one day, so a programme that crosses midnight needs one of two corrections. Exceptions
     * are logged and the task re-posts unless the activity is destroyed.
     */
    public Runnable epgUpdateTask=new Runnable(){
        @Override
        public void run(){
            int progressPer = 0;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (currentChannel != null && epgItems!=null && !epgItems.isEmpty()) {
                                Log.d("IjkMobileTvSectionAct", "run: called...1");
                                final Calendar calendar = Calendar.getInstance();

                                if (epgItems.get(0).end.equalsIgnoreCase(timeFormat.format(calendar.getTime()))) {
                                    Log.d("IjkMobileTvSectionAct", "run: update please...");

                                }
                                if (!epgItems.isEmpty()) {
                                    Log.d("IjkMobileTvSectionAct", "run: run 222...");

                                    programStartText = String.valueOf(epgItems.get(0).start);
                                    nowText = timeFormat.format(calendar.getTime());
                                    programEndText = String.valueOf(epgItems.get(0).end);

                                    // Formatting now and parsing it back through the same HH:mm
                                    // format drops the date and the seconds, so all three Dates
                                    // share one day and differ only by time of day.
                                    Date programStartTime = timeFormat.parse(programStartText);
                                    Date nowTime = timeFormat.parse(nowText);
                                    Date programEndTime = timeFormat.parse(programEndText);
                                    long progressMillis = 0;

                                   // Now before the start with the end also before it means the
                                   // programme began before midnight and now is past it. For start
                                   // 23:00, end 01:00, now 00:30: start minus now is 22 h 30 min,
                                   // so elapsed is 86400 - 81000 = 5400 s; end minus start is -22
                                   // h, so duration is -79200 + 86400 = 7200 s. percent then gets
                                   // 5,400,000 and 7,200,000 ms.
                                   if (nowTime.before(programStartTime) && programEndTime.before(programStartTime)) {
                                        // The program started before midnight
                                        long timeDiff = programStartTime.getTime() - nowTime.getTime();

                                        int hours = (int) (timeDiff / (1000 * 60 * 60));
                                        int minutes = (int) (timeDiff / (1000 * 60)) % 60;
                                        int seconds = (int) (timeDiff / 1000) % 60;

                                        // Display the time difference in hours, minutes, and seconds format
                                        String timeDiffStr = hours + ":" + minutes + ":" + seconds;
                                        // Seconds elapsed since the program started
                                        long timeDiffSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours) +
                                                TimeUnit.MINUTES.toSeconds(minutes) +
                                                seconds);

                                        long timeprogramEndDiff = programEndTime.getTime() - programStartTime.getTime();

                                        int hoursEnd = (int) (timeprogramEndDiff / (1000 * 60 * 60));
                                        int minutesEnd = (int) (timeprogramEndDiff / (1000 * 60)) % 60;
                                        int secondsEnd = (int) (timeprogramEndDiff / 1000) % 60;

                                        long programDurationMillis = (TimeUnit.HOURS.toSeconds(hoursEnd) +
                                                TimeUnit.MINUTES.toSeconds(minutesEnd) +
                                                secondsEnd + 86400L) * 1000L;

                                        progressMillis = timeDiffSeconds*1000;
                                        programDuration = programDurationMillis;
                                        progressPer = progressCalculator.percent(progressMillis, programDurationMillis);

                                } else {

                                        // Otherwise elapsed is simply now minus start: start 20:00
                                        // and now 20:45 give 2700 s, and end 21:30 gives a
                                        // duration of 5400 s.
                                        long timeDiff =  nowTime.getTime() - programStartTime.getTime();
                                        int hours = (int) (timeDiff / (1000 * 60 * 60));
                                        int minutes = (int) (timeDiff / (1000 * 60)) % 60;
                                        int seconds = (int) (timeDiff / 1000) % 60;

                                        // Display the time difference in hours, minutes, and seconds format
                                        String timeDiffStr = hours + ":" + minutes + ":" + seconds;
                                        // Display the time difference in seconds
                                        long timeDiffSeconds = TimeUnit.HOURS.toSeconds(hours) +
                                                TimeUnit.MINUTES.toSeconds(minutes) +
                                                seconds;

                                        long timeprogramEndDiff = programEndTime.getTime() - programStartTime.getTime();

                                        int hoursEnd = (int) (timeprogramEndDiff / (1000 * 60 * 60));
                                        int minutesEnd = (int) (timeprogramEndDiff / (1000 * 60)) % 60;
                                        int secondsEnd = (int) (timeprogramEndDiff / 1000) % 60;

                                        long programDurationMillis = (TimeUnit.HOURS.toSeconds(hoursEnd) +
                                                TimeUnit.MINUTES.toSeconds(minutesEnd) +
                                                secondsEnd) * 1000L;

                                        progressMillis = timeDiffSeconds*1000;
                                        // A negative duration means the end is after midnight
                                        // while now is still before it. Lenient parsing turns
                                        // "24:00" into the next day's midnight, 24 h after
                                        // "00:00", so for start 23:00 and end 01:00 the duration
                                        // is 1 h before plus 1 h after midnight, 7,200,000 ms; at
                                        // now 23:30 elapsed is 1,800,000 ms.
                                        if (programDurationMillis < 0) {
                                            // The program ends after midnight
                                            Date date_24_00 = timeFormat.parse("24:00");
                                            Date date_00_00 = timeFormat.parse("00:00");

                                            long interval1Millis = date_24_00.getTime() - programStartTime.getTime();
                                            long Intervalms = programEndTime.getTime() - date_00_00.getTime() + interval1Millis;

                                            programDuration = Intervalms;
                                            progressPer = progressCalculator.percent(progressMillis, Intervalms);
                                        } else {
                                            programDuration = programDurationMillis;
                                            progressPer = progressCalculator.percent(progressMillis, programDurationMillis);
                                        }

                                    }
                                    // The value from percent is applied as it is, on the 0 to 100
                                    // scale set in onCreate.
                                    progressBar.setProgress(progressPer);
                               }
                     }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-posts on a new Handler unless onDestroy has run, so the loop ends with the
            // activity and keeps running through pause and restart.
            if (!activityDestroyed) {
                Handler handler = new Handler();
                handler.postDelayed(epgUpdateTask, 8000);
            }

        }
    };

}
