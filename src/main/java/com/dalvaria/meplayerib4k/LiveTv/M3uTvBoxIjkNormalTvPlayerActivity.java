/*
 * Plays live channels in an IjkVideoView beside a category list and a channel list. Category
 * position 0 holds favourites, 1 holds history, and repository groups start at 2. Choosing a
 * category refills the shared channels and allChannels vectors. Choosing a channel calls
 * playChannel, which resolves one redirect on a worker thread and then calls playStream on the UI
 * thread. Several Runnables debounce the overlay images, the info panel, seeking and category
 * loading by polling a touch timestamp until it goes quiet. Player callbacks queue replayTask to
 * restart currentChannel, and enterFullScreen/exitFullScreen resize the video and move focus.
 */
package com.dalvaria.meplayerib4k.LiveTv;

import app.util.LocaleHelper;
import app.util.LogUtil;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.ResolutionFormatter;
import app.core.CategoryAdapter;
import app.core.adapters.EpgAdapter;
import app.player.core.listeners.FavouriteClickListener;
import app.player.core.listeners.SearchClickListener;
import app.core.model.Channel2;
import app.core.model.ChannelGroup;
import app.core.model.EpgEntry;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.adapter.ItemAdapter;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.staff.faciltv.R;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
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

/**
 * All state lives in public fields that the Runnables, listeners and dialogs below read and write
 * directly, and the search and favourite click listeners and the adapters are handed this
 * activity. Most delayed work is posted through a new Handler each time. Only replayTask, which
 * goes through the shared handler field, can be cancelled with removeCallbacks.
 */
public class M3uTvBoxIjkNormalTvPlayerActivity extends AppCompatActivity {

    /**
     * The static initializer assigns both patterns. timeFormat drives timeFormatter, which formats
     * the current time and parses EPG start and end strings in epgProgressTask. A string that does
     * not begin in the HH:mm shape makes parse throw ParseException; the catch absorbs it and the
     * task still reschedules.
     */
    public static String dateFormat;
    public static String timeFormat;

    /**
     * Static, so it outlives a single activity: onCreate builds it only when it is null, and later
     * instances reuse the same store. Membership is always checked as AppConfig.activePortalUrl
     * followed by the channel name.
     */
    public static FavouritesStore fs;

    public ListView categoryList;
    /**
     * Backing list of channelList. In loadDefaultCategory, channelAdapter is built over this same
     * Vector, so the code changes it in place with clear/add followed by notifyDataSetChanged
     * instead of replacing it. selectedIndex and all list positions index into it.
     */
    public Vector<Channel2> channels = new Vector<>();
    /**
     * selectedChannel follows list focus: onItemSelected sets it, and so does a category load,
     * which picks the first item. currentChannel is the channel last passed to playChannel, and
     * replayTask, onRestart and onActivityResult restart it.
     */
    public Channel2 selectedChannel;
    public Channel2 currentChannel;
    /**
     * Stays at -1 until a channel is played. playNextChannel and playPreviousChannel keep it
     * within 0..channels.size()-1, and playChannel shows it plus one as the channel number.
     */
    public int selectedIndex = -1;
    public ItemAdapter channelAdapter;
    /**
     * The shared handler carries replayTask only, so a pending replay can be cancelled with
     * removeCallbacks on this one instance.
     */
    public Handler handler = new Handler();
    /**
     * Restarts currentChannel from scratch through playChannel, which also resolves the URL again.
     * Callers post it after 4 s on a player error, 200 ms after completion and 20 s after
     * buffering starts. It is cancelled when rendering starts, when buffering ends, and at the
     * start of every playChannel call.
     */
    public Runnable replayTask = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * onCreate and onActivityResult set it to false. While it stays false, onRestart replays
     * currentChannel.
     */
    public boolean needsReload;
    /**
     * While false, exitFullScreen moves the channel list selection back to selectedIndex. Every
     * exit resets it to false, so setting it to true affects a single exit only.
     */
    public boolean keepSelection = false;
    /**
     * Unfiltered copy of the loaded category. filterChannels rebuilds channels from it, so one
     * search narrows the visible list while the full set remains available for the next search.
     */
    public Vector<Channel2> allChannels = new Vector<>();
    public ListView channelList;

    public TextView viewingChannelText;
    public ImageView channelLogo;
    public TextView channelNameText;
    public TextView categoryText;
    /**
     * Set in onDestroy. clockTask and epgProgressTask check it before rescheduling, which ends
     * their 20 s and 8 s loops.
     */
    public boolean destroyed;
    /**
     * Position in the category list. 0 is favourites and 1 is history. Any n >= 2 maps to
     * ChannelRepository.m3uLiveGroups index n - 2, so position 5 loads categories.get(3).
     */
    public int selectedCategory;
    /**
     * True between enterFullScreen and exitFullScreen. It changes what D-pad up/down and back do
     * in onKeyDown, and it makes channel and category clicks exit full screen or be ignored.
     */
    public boolean fullScreen;
    /**
     * Mark which special category is listed. Both are set when favourites or history load and both
     * are cleared for a repository group.
     */
    public boolean showingFavourites = false;
    public boolean showingHistory = false;
    public TextView clockText;

    public View channelInfoLayout;

    /**
     * onCreate sets this bar's range to 0..100.
     */
    public SeekBar progressBar;
    /**
     * 1-based index of the focused channel, shown as "(position / count)". A category load does
     * not reset it, so the count text shows the previous position until the next onItemSelected.
     */
    public int channelPosition = 0;
    public boolean loadingChannels;
    public boolean playbackError;

    public ProgressCalculator epgProgressCalculator;
    /**
     * Length of the current programme in milliseconds, as last computed by epgProgressTask.
     */
    public long programDurationMs;

    public SeekBar programProgressBar;

    public RelativeLayout top_rl;
    public RelativeLayout videoContainer;
    public boolean isTablet;
    /**
     * Each overlay image pairs a touch time with a hidden flag. Showing the image records the time
     * and starts a 100 ms poll, and further triggers only refresh the time. The poll hides the
     * image once 500 ms pass without a new trigger.
     */
    public ImageView playingSampleImage;
    public ImageView epgSampleImage;
    public Button searchButton;
    public Button favouriteButton;
    public long playingSampleTouchTime;
    public boolean playingSampleHidden;
    public boolean epgSampleHidden;
    public long epgSampleTouchTime;
    public ListView epgList;
    public EpgAdapter epgPhoneAdapter;

    public ImageView sampleImage;
    public long sampleImageTouchTime;
    public boolean sampleImageHidden;

    /**
     * While true, channel-list clicks outside full screen do nothing. A click in full screen still
     * exits full screen.
     */
    public boolean clickLocked = false;

    public IjkVideoView videoView;

    public UiModeManager uiModeManager;

    /**
     * lastKeyAction takes one of these two values when up or down is pressed on channelList, and
     * hideEpgSampleTask compares against it.
     */
    public String keyUpAction = "keyUpPress";
    public String keyDownAction = "keyDownPress";

    public String lastKeyAction = "";

    /**
     * Filled in onCreate and read later by loadDefaultCategory, showSearchDialog and
     * exitFullScreen for the Android TV check and the density. Those methods rely on onCreate
     * having run first.
     */
    public DisplayMetrics displayMetrics;
    /**
     * onCreate clears it, and every categoryList onItemSelected sets it to true after handling the
     * selection.
     */
    public boolean categoryListReady;
    public TextView channelsCountText;
    /**
     * Size of channels after the last category load. It is the denominator of the "(position /
     * count)" text.
     */
    public int channelCount;

    public HistoryStore hs;
    /**
     * Static copies of the display size. Values near the common sizes are snapped, for example a
     * height of 1100 to 1080 and a width of 1300 to 1280.
     */
    public static int screenHeight;
    public static int screenWidth;

    /**
     * String forms of the current programme's start, the current time and the programme's end,
     * kept from the last epgProgressTask run.
     */
    public String epgStart;
    public String epgNow;
    public String epgEnd;
    public TextView seekForwardText;
    /**
     * Pending seek amounts and direction flags. seekTask reads them and then resets them, and
     * seekTouchTime controls when it fires.
     */
    public int seekForwardSeconds;
    public int seekBackwardSeconds;
    public boolean seekForwardPending;
    public boolean seekBackwardPending;
    public boolean seekFinished;
    public long seekTouchTime;
    public LinearLayout seekLayout;
    public EpgAdapter epgTvAdapter;
    public TextView resolutionView;

    /**
     * Video size as reported on prepare, for example "1920 x 1080".
     */
    public String resolution;

    /**
     * Set only on API 26 and later, from AppConfig.timeZone and the device default zone.
     */
    public ZoneId timeZone;
    public ZoneId deviceZone;
    /**
     * Built in the constructor from timeFormat. It is used both to format the current time and to
     * parse EPG strings, so all three values land on the same base date.
     */
    public SimpleDateFormat timeFormatter;
    /**
     * Every 8 s until destroyed, recomputes the current programme's progress from the first EPG
     * entry. The first run is 3 s after onCreate. Because each HH:mm string parses to that time on
     * the same base day, only the time-of-day differences matter.
     */
    public Runnable epgProgressTask = new Runnable() {
        @Override
        public void run() {
            try {
                // With no current channel or no EPG entries, nothing is computed and the task just
                // reschedules.
                if (currentChannel != null && epgEntries != null && !epgEntries.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();

                    if (epgEntries.get(0).end.equalsIgnoreCase(timeFormatter.format(calendar.getTime()))) {
                        Log.d("IjkClassicTvPlayerAct", "run: update please...");
                        int sdkInt = Build.VERSION.SDK_INT;
                    }

                    if (!epgEntries.isEmpty()) {
                        // Start and end come from entry 0, which is treated as the programme now
                        // airing. Now is the device clock formatted with the same pattern, so it
                        // carries no seconds.
                        epgStart = String.valueOf(epgEntries.get(0).start);
                        epgNow = timeFormatter.format(calendar.getTime());
                        epgEnd = String.valueOf(epgEntries.get(0).end);
                        Date tvStart = timeFormatter.parse(epgStart);
                        Date tvNow = timeFormatter.parse(epgNow);
                        Date tvEnd = timeFormatter.parse(epgEnd);
                        int programProgress;

                        // This branch is taken when the start string carries a PM marker and the
                        // current time an AM marker, meaning a programme that began before
                        // midnight while now is after it. Differences are split into hours,
                        // minutes and seconds before being combined.
                        if ((epgStart.contains("PM") || epgStart.contains("pm")) && (epgNow.contains("AM") || epgNow.contains("am"))) {
                            long difference = tvStart.getTime() - tvNow.getTime();

                            // Splits a millisecond difference into parts. For example, 5,430,000
                            // ms gives 1 hour, 90 % 60 = 30 minutes and 5430 % 60 = 30 seconds.
                            int hours = (int) (difference / (1000 * 60 * 60));
                            int minutes = (int) (difference / (1000 * 60)) % 60;
                            long seconds = (int) (difference / 1000) % 60;
                            String getHoursMinsSecs = hours + ":" + minutes + ":" + seconds;

                            long nowTime = LogUtil.combine(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);

                            long sdiff = tvEnd.getTime() - tvStart.getTime();
                            int shours = (int) (sdiff / (1000 * 60 * 60));
                            int smins = (int) (sdiff / (1000 * 60)) % 60;
                            long ssecs = (int) (sdiff / 1000) % 60;

                            long endTime = LogUtil.combine(TimeUnit.HOURS.toSeconds(shours), TimeUnit.MINUTES.toSeconds(smins), ssecs, 86400L, 1000L);

                            long represents = nowTime * 1000;
                            programDurationMs = endTime;
                            programProgress = epgProgressCalculator.getProgress(represents, endTime);
                        } else {
                            // Elapsed time since the start. With start 20:00 and now 20:45 the
                            // difference is 2,700,000 ms, which gives 0 h, 45 min and 0 s. Seconds
                            // come out as 0 here because both strings carry only hours and
                            // minutes.
                            long difference = tvNow.getTime() - tvStart.getTime();
                            if (difference < 0 && tvEnd.before(tvStart)) {
                                // the programme started before midnight and now is after it
                                difference += TimeUnit.DAYS.toMillis(1);
                            }
                            int hours = (int) (difference / (1000 * 60 * 60));
                            int minutes = (int) (difference / (1000 * 60)) % 60;
                            long seconds = (int) (difference / 1000) % 60;

                            String getHoursMinsSecs = hours + ":" + minutes + ":" + seconds;
                            long curHour = TimeUnit.HOURS.toSeconds(hours);
                            long curMin = TimeUnit.MINUTES.toSeconds(minutes);
                            // Elapsed seconds. In the example, 0 + 2700 + 0 = 2700, and represents
                            // becomes 2,700,000 ms.
                            long nowTime = curHour + curMin + seconds;

                            // Programme length from end minus start. For example, 20:00 to 21:30
                            // gives 5,400,000 ms, which is 1 h 30 min 0 s.
                            long sdiff = tvEnd.getTime() - tvStart.getTime();
                            int shours = (int) (sdiff / (1000 * 60 * 60));
                            int smins = (int) (sdiff / (1000 * 60)) % 60;
                            long ssecs = (int) (sdiff / 1000) % 60;

                            long hourStart = TimeUnit.HOURS.toSeconds(shours);
                            long minStart = TimeUnit.MINUTES.toSeconds(smins);
                            long endTime = LogUtil.combineToMillis(hourStart, minStart, ssecs, 1000L);

                            long represents = nowTime * 1000;
                            if (endTime < 0) {
                                // the programme runs past midnight
                                Date dayEnd = timeFormatter.parse("24:00");
                                Date dayStart = timeFormatter.parse("00:00");
                                long untilMidnight = dayEnd.getTime() - tvStart.getTime();
                                // Duration is the time until midnight plus the time after it. For
                                // start 23:00 and end 01:00, 3,600,000 + 3,600,000 = 7,200,000 ms,
                                // that is 2 hours.
                                long duration = tvEnd.getTime() - dayStart.getTime() + untilMidnight;
                                programDurationMs = duration;
                                programProgress = epgProgressCalculator.getProgress(represents, duration);
                            } else {
                                programDurationMs = endTime;
                                programProgress = epgProgressCalculator.getProgress(represents, endTime);
                            }
                        }

                        // onCreate set this bar's maximum to 100.
                        programProgressBar.setProgress(programProgress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each run posts the next one through a new Handler until onDestroy sets destroyed.
            if (!destroyed) {
                new Handler().postDelayed(epgProgressTask, 8000L);
            }
        }
    };
    /**
     * Shared with the EPG list adapter that onCreate creates over this same Vector.
     * epgProgressTask treats entry 0 as the current programme.
     */
    public Vector<EpgEntry> epgEntries = new Vector<>();

    /**
     * If true when playChannel runs, playback switches to full screen. playChannel clears it at
     * the end of every call, including calls with a null channel.
     */
    public boolean autoStart;
    /**
     * Hides the EPG sample image once 500 ms pass after the last up/down key on channelList. Until
     * then it re-posts itself every 100 ms.
     */
    public Runnable hideEpgSampleTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - epgSampleTouchTime > 500L) {
                    epgSampleHidden = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {
                        if (lastKeyAction.equals(keyDownAction)) {
                            if (channelList != null) {
                                channelList.getSelectedItemPosition();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (channels != null && !channels.isEmpty()) {
                                        channels.size();
                                    }
                                } else {
                                    if (channels != null && !channels.isEmpty()) {
                                        channels.size();
                                    }
                                }
                            }
                        } else {
                            if (channelList != null) {
                                channelList.getSelectedItemPosition();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (channels != null) {
                                        channels.isEmpty();
                                    }
                                } else {
                                    if (channels != null) {
                                        channels.isEmpty();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Polling continues only while the image is meant to be visible. Once a run
                    // hides it, later polls stop.
                    if (!epgSampleHidden) {
                        new Handler().postDelayed(hideEpgSampleTask, 100L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Hides the playing sample image that playChannel shows, once 500 ms pass without another
     * playChannel call. Triggers at 0 ms and 300 ms hide it at the first poll after 800 ms, about
     * 900 ms.
     */
    public Runnable hidePlayingSampleTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - playingSampleTouchTime > 500L) {
                    playingSampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        int sdkInt = Build.VERSION.SDK_INT;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!playingSampleHidden) {
                        new Handler().postDelayed(hidePlayingSampleTask, 100L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static {
        new LinkedList<>();
        // Runs once when the class loads. fs starts as null, so the first onCreate after loading
        // builds the FavouritesStore.
        fs = null;
        dateFormat = "yyyy-MM-dd";
        timeFormat = "HH:mm";
    }

    /**
     * The static initializer has already set timeFormat, so every instance gets an HH:mm
     * formatter.
     */
    public M3uTvBoxIjkNormalTvPlayerActivity() {
        new SimpleDateFormat(timeFormat);
        timeFormatter = new SimpleDateFormat(timeFormat);
    }

    /**
     * Starts playing a channel. It resets the programme bar, cancels a pending replay, resolves
     * the URL on a new thread and records the channel in history. It also refreshes the favourite
     * button label, the name text and the logo. currentChannel is set as soon as the thread
     * starts, before the stream plays. Null input does nothing except clear autoStart.
     */
    public void playChannel(Channel2 channel) {
        if (channel != null) {
            if (programProgressBar != null) {
                programProgressBar.setProgress(0);
            }
            // The displayed number is selectedIndex plus one. selectedIndex 4 shows "5. News" for
            // a channel named News.
            int chnlnum = selectedIndex + 1;

            // Clearing the error flag lets onCompletion queue a replay again for this new stream.
            this.playbackError = false;
            // A replay still queued for the previous channel would otherwise fire after the switch
            // and restart playback.
            this.handler.removeCallbacks(replayTask);

            String playUrl = channel.url;
            // resolveRedirect does network I/O, which Android does not allow on the main thread.
            // Each call starts its own thread, and playStream runs only for a result that still
            // matches the current channel.
            Thread thread = new Thread(new StreamResolver(this, playUrl));
            thread.start();
            Log.d("Bala", "ijkVideoView Actually Starts ");

            this.currentChannel = channel;
            try {
                // If the image is already showing, only the timestamp is refreshed and the running
                // poll keeps going. Otherwise a new poll chain starts, so only one chain runs at a
                // time.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    playingSampleTouchTime = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(hidePlayingSampleTask, 100L);
                    playingSampleTouchTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // addFavourite writes the prefixed name into the history store hs, skipping names
                // it already contains.
                addFavourite(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (currentChannel != null) {
                    if (fs != null) {
                        // The button label follows whether the prefixed name is in the favourites
                        // store.
                        if (fs.getList().contains(AppConfig.activePortalUrl + currentChannel.name)) {
                            favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                        } else {
                            favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.channelNameText.setText(chnlnum + ". " + channel.name);
            try {
                // An empty logo string shows the placefinal2 drawable. Otherwise the logo URL is
                // loaded with placefinal2 supplied alongside it. A null logo throws, the catch
                // absorbs it, and the previous image stays.
                if (channel.logo.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(this.channelLogo);
                } else {
                    ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(channel.logo).placeholder(R.drawable.placefinal2)).error(R.drawable.placefinal2)).into(channelLogo);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.autoStart) {
                enterFullScreen();
            }

            Log.d("Bala", "at the end of play LiveChannels ");
        }
        // Runs whether or not a channel was given, so autoStart applies to one call only.
        this.autoStart = false;

    }

    /**
     * Moves one step forward in channels and plays the channel there. At the last item the index
     * stays put and currentChannel is replayed: with 10 channels and index 9, channel 9 restarts.
     * In full screen it also shows the info panel or extends its timer.
     */
    public void playNextChannel() {
        try {
            Channel2 chan = this.currentChannel;
            if (this.selectedIndex + 1 < this.channels.size()) {
                this.selectedIndex++;
                chan = this.channels.get(this.selectedIndex);
            }
            playChannel(chan);
            // Shows the info panel with the 5 s auto-hide, or refreshes its timestamp if it is
            // already visible.
            if (this.fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000L);
                    infoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextChannel. At index 0 the index stays put and currentChannel is replayed.
     */
    public void playPreviousChannel() {
        try {
            Channel2 chan = this.currentChannel;
            if (this.selectedIndex - 1 >= 0) {
                this.selectedIndex--;
                chan = this.channels.get(this.selectedIndex);
            }
            playChannel(chan);
            if (this.fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000L);
                    infoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Debounced category load. It first runs 100 ms after a category gains focus and keeps polling
     * until 500 ms pass with no further focus change, so scrolling through categories loads only
     * the one finally settled on. In full screen the sample image is hidden and nothing is loaded.
     */
    public Runnable loadCategoryTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - sampleImageTouchTime > 500L) {
                    sampleImageHidden = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        if (!fullScreen) {

                            // Both lists are cleared before refilling, so the adapter and the
                            // search base always match the new category.
                            M3uTvBoxIjkNormalTvPlayerActivity.this.loadingChannels = true;
                            M3uTvBoxIjkNormalTvPlayerActivity.this.channels.clear();
                            M3uTvBoxIjkNormalTvPlayerActivity.this.allChannels.clear();

                            if (M3uTvBoxIjkNormalTvPlayerActivity.this.selectedCategory == 0) {

                                // Walks the favourites store in stored order and keeps only ids
                                // that start with AppConfig.activePortalUrl. It strips that
                                // prefix and looks the name up in Channel2.byName; names
                                // no longer in the map are skipped. favouriteChannelNames is
                                // rebuilt in the same pass.
                                ChannelRepository.favouriteChannelNames.clear();
                                M3uTvBoxIjkNormalTvPlayerActivity.this.showingFavourites = true;
                                M3uTvBoxIjkNormalTvPlayerActivity.this.showingHistory = false;
                                for (String id : fs.getList()) {
                                    try {
                                        if (id.startsWith(AppConfig.activePortalUrl)) {
                                            if (Channel2.byName.get(id.substring(AppConfig.activePortalUrl.length())) != null) {
                                                M3uTvBoxIjkNormalTvPlayerActivity.this.channels.add(Channel2.byName.get(id.substring(AppConfig.activePortalUrl.length())));
                                                M3uTvBoxIjkNormalTvPlayerActivity.this.allChannels.add(Channel2.byName.get(id.substring(AppConfig.activePortalUrl.length())));

                                                ChannelRepository.favouriteChannelNames.add(Channel2.byName.get(id.substring(AppConfig.activePortalUrl.length())).name);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                // After refilling, the adapter is notified and the selection goes
                                // back to the first row. The other two category branches repeat
                                // this.
                                M3uTvBoxIjkNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.invalidate();
                                M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.setSelection(0);
                            } else if (M3uTvBoxIjkNormalTvPlayerActivity.this.selectedCategory == 1) {
                                M3uTvBoxIjkNormalTvPlayerActivity.this.showingFavourites = false;
                                M3uTvBoxIjkNormalTvPlayerActivity.this.showingHistory = true;

                                // History is read from its end, so the list shows entries in
                                // reverse of their stored order. Each entry gets the same prefix
                                // check and name lookup as favourites.
                                Vector<String> historyList = hs.getList();
                                for (int i = historyList.size() - 1; i >= 0; i--) {
                                    String id = historyList.get(i);

                                    if (id.startsWith(AppConfig.activePortalUrl)) {
                                        if (Channel2.byName.get(id.substring(AppConfig.activePortalUrl.length())) != null) {
                                            M3uTvBoxIjkNormalTvPlayerActivity.this.channels.add(Channel2.byName.get(id.substring(AppConfig.activePortalUrl.length())));
                                            M3uTvBoxIjkNormalTvPlayerActivity.this.allChannels.add(Channel2.byName.get(id.substring(AppConfig.activePortalUrl.length())));
                                        }
                                    }
                                }

                                M3uTvBoxIjkNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.invalidate();
                                M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.setSelection(0);
                            } else {
                                M3uTvBoxIjkNormalTvPlayerActivity.this.showingFavourites = false;
                                M3uTvBoxIjkNormalTvPlayerActivity.this.showingHistory = false;

                                Log.d("IjkClassicTvPlayerAct", "run: else called...");
                                // Positions from 2 upwards are offset by the two fixed entries, so
                                // position 2 is categories.get(0).
                                ChannelGroup group = ChannelRepository.m3uLiveGroups.get(M3uTvBoxIjkNormalTvPlayerActivity.this.selectedCategory - 2);
                                // adult categories ask for the parental PIN first
                                if (group.name.toLowerCase().contains("adults") || group.name.toLowerCase().contains("adult") || group.name.toLowerCase().contains("top xxx")) {
                                    // unlockCategory only shows a dialog and returns at once. The
                                    // steps below therefore run while channels is still empty, and
                                    // the OK handler adds the channels later.
                                    M3uTvBoxIjkNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                    unlockCategory(group);
                                } else {
                                    M3uTvBoxIjkNormalTvPlayerActivity.this.channels.addAll(group.channels);
                                    M3uTvBoxIjkNormalTvPlayerActivity.this.allChannels.addAll(group.channels);
                                    M3uTvBoxIjkNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                    M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.invalidate();
                                    M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.setSelection(0);
                                }
                            }
                        } else {
                            return;
                        }
                        try {
                            // The first channel becomes selectedChannel. An empty category leaves
                            // the previous value.
                            if (!channels.isEmpty()) {
                                selectedChannel = channels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // For example, 25 loaded channels with an old position of 3 give "(3 /
                            // 25)".
                            channelCount = channels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A focus change in the meantime refreshed sampleImageTouchTime, so polling
                    // continues until things go quiet.
                    if (!sampleImageHidden) {
                        new Handler().postDelayed(loadCategoryTask, 100L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Case-insensitive substring match against allChannels. The filter "hd" keeps both "Sport HD"
     * and "HDTV". An empty filter returns without changing the list, so the current results stay
     * on screen.
     */
    public final void filterChannels(String filter) {
        try {
            if (filter.length() != 0) {

                channels.clear();

                for (Channel2 chan : allChannels) {
                    if (chan.name.toLowerCase().contains(filter.toLowerCase())) {
                        channels.add(chan);
                    }
                }
                channelAdapter.notifyDataSetChanged();
                channelCount = channels.size();
                selectedIndex = channels.indexOf(currentChannel);
                if (channelsCountText != null) {
                    channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the screen in a set order. It picks the layout, sets window flags, binds views,
     * creates the stores, wires player and list listeners, sets the category adapter and calls
     * loadDefaultCategory, which plays the first channel. The EPG ticker starts 3 s later. The
     * views must be bound before the listeners and loadDefaultCategory use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Whether the screen counts as a tablet comes from a boolean resource. The display metrics
        // read here are kept in displayMetrics for later Android TV checks.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("IjkClassicTvPlayerAct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The TV layout or the phone layout is chosen with HomeActivity.isAndroidTv. Every view id
        // looked up below is shared, so each layout needs all of them; a missing one throws and
        // the outer catch skips the rest of setup.
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_box_ijk_normal_tv_player_tv);
        } else {
            setContentView(R.layout.activity_m3u_tv_box_ijk_normal_tv_player);
        }

        // Tablets also hide the action bar and call applySystemUi. Other devices only get the
        // fullscreen and keep-screen-on flags.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar abar = getActionBar();
            if (abar != null) {
                abar.hide();
            }
            applySystemUi();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {

            top_rl = (RelativeLayout) findViewById(R.id.top_relative_layout);
            top_rl.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));

        } catch (Exception e) {
            top_rl.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("IjkClassicTvPlayerAct", "metrics density: " + metrics.density);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Heights from 1001 to 1399 become 1080 and heights from 651 to 799 become 720. Other
        // values stay as read.
        screenHeight = w.getDefaultDisplay().getHeight();
        Log.d("IjkClassicTvPlayerAct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400)   // for full hd
            screenHeight = 1080;
        else if (screenHeight > 650 && screenHeight < 800) // for hd
            screenHeight = 720;

        screenWidth = w.getDefaultDisplay().getWidth();
        Log.d("IjkClassicTvPlayerAct", "Width: " + screenWidth);
        // Widths from 1851 to 1999 become 1920 and widths from 1201 to 1349 become 1280.
        if (screenWidth > 1850 && screenWidth < 2000)  // for full hd
            screenWidth = 1920;
        else if (screenWidth > 1200 && screenWidth < 1350) // for hd
            screenWidth = 1280;

        // The TV or phone EPG adapter wraps the shared epgEntries Vector. The list is made
        // unfocusable so D-pad focus stays on the category and channel lists.
        epgList = (ListView) findViewById(R.id.short_epg);

        if (HomeActivity.isAndroidTv(uiModeManager, metrics.densityDpi)) {
            epgTvAdapter = new EpgAdapter(epgEntries, this);
            epgList.setAdapter(epgTvAdapter);
        } else {
            epgPhoneAdapter = new EpgAdapter(epgEntries, M3uTvBoxIjkNormalTvPlayerActivity.this);
            epgList.setAdapter(epgPhoneAdapter);
        }

        epgList.setFocusable(false);


        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);

        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);

            searchButton.setOnClickListener(new SearchClickListener(this));

            if (currentChannel != null) {
                if (fs != null) {
                    if (fs.getList().contains(AppConfig.activePortalUrl + currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            }
            // Both buttons delegate to listener classes that receive this activity.
            favouriteButton.setOnClickListener(new FavouriteClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView textViewingChannel1 = (TextView) findViewById(R.id.viewing_channel_program);
        TextView textViewingChannel2 = (TextView) findViewById(R.id.viewing_channel_desc);

        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = (View) findViewById(R.id.channel_info_layout);

        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameText = (TextView) findViewById(R.id.channel_full_name);
        TextView channelProgramText = (TextView) findViewById(R.id.channel_full_program);
        categoryText = (TextView) findViewById(R.id.channels_category);
        TextView nowtime = (TextView) findViewById(R.id.current_program_date_time);
        TextView nexttime = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextTime = (TextView) findViewById(R.id.next_program_date_time);
        // Both bars work in the range 0..100 and start empty.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        programProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        programProgressBar.setProgress(0);
        programProgressBar.setMax(100);
        epgProgressCalculator = new ProgressCalculator();

        // Seeking starts idle with the overlay hidden. seekTask shows the info panel again after
        // applying a seek.
        seekForwardSeconds = 0;
        seekBackwardSeconds = 0;

        seekForwardPending = false;
        seekBackwardPending = false;

        seekForwardText = (TextView) findViewById(R.id.sec_forward);

        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);

        try {
            this.keepSelection = false;
            this.needsReload = false;
            String portalUsername = AppConfig.portalUsername;
            String portalPassword = AppConfig.portalPassword;
            this.showingFavourites = false;
            this.categoryListReady = false;

            // Built only once per class load; later instances reuse the static store.
            if (fs == null)
                fs = new FavouritesStore(this);
            this.hs = new HistoryStore(this);

            // Passing "no" rebuilds favouriteChannelNames without touching channelAdapter, which
            // is still null at this point because loadDefaultCategory creates it later.
            this.updateFavouriteChIdsList("no");
            // The windowed player is not focusable, so the D-pad keeps moving between the lists.
            // enterFullScreen makes it focusable again.
            this.videoView = (IjkVideoView) findViewById(R.id.video_window);
            this.videoView.clearFocus();
            this.videoView.setFocusable(false);

            // On prepare, shows the video size and registers an info listener on the player. The
            // listener is registered again on each prepare.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    try {
                        if (resolutionView != null) {

                            resolution = iMediaPlayer.getVideoWidth() + " x " + iMediaPlayer.getVideoHeight() ;

                            resolutionView.setText(resolution);

                        }
                        try {
                            String getWidth = ResolutionFormatter.format(iMediaPlayer.getVideoWidth());
                            if (currentChannel.name.contains("HEVC")) {
                                String resolutionWithCodec = getWidth + "  " + "HEVC";
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Add IMediaPlayer.OnInfoListener
                    iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, int mp, int extra) {
                            // Rendering start or buffering end means playback is running. The
                            // container is hidden and any replay queued by a buffering stall is
                            // cancelled.
                            switch (mp) {
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    M3uTvBoxIjkNormalTvPlayerActivity.this.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (videoContainer != null) {
                                                        videoContainer.setVisibility(View.GONE);
                                                    }
                                                    M3uTvBoxIjkNormalTvPlayerActivity.this.handler.removeCallbacks(M3uTvBoxIjkNormalTvPlayerActivity.this.replayTask);
                                                }
                                            }
                                                                              );
                                    break;
                                // A stall queues a replay after 20 s. If buffering ends first, the
                                // branch above cancels it.
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    M3uTvBoxIjkNormalTvPlayerActivity.this.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    M3uTvBoxIjkNormalTvPlayerActivity.this.handler.postDelayed(M3uTvBoxIjkNormalTvPlayerActivity.this.replayTask, 20000L);
                                                }
                                            }
                                                                              );
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + mp + " extra=" + extra);
                            // Returning false leaves the info event unconsumed.
                            return false;
                        }
                    });
                }
            });
            // On error, sets playbackError and queues a replay after 4 s. If the info panel is
            // hidden it flashes it for 2 s, and it hides the system UI again 3 s later.
            this.videoView.setOnErrorListener( new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    // The flag keeps onCompletion from queueing a second replay if completion is
                    // reported after the error.
                    playbackError = true;
                    handler.postDelayed(replayTask, 4000L);

                    if(channelInfoLayout.getVisibility()==View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                onInfoHidden();
                            }
                        }, 2000L);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + i + " extra=" + i1);
                    M3uTvBoxIjkNormalTvPlayerActivity.this.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            HomeActivity.hideSystemUi((Activity) M3uTvBoxIjkNormalTvPlayerActivity.this);
                                        }
                                    }, 3000L);
                                }
                            });
                    return false;
                }
            });
            // A live stream that ends without an error is restarted after 200 ms.
            this.videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + playbackError);
                    if (!playbackError) {
                        handler.postDelayed(replayTask, 200L);
                    }
                }
            });
            // Tapping the video toggles between windowed and full screen.
            this.videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!M3uTvBoxIjkNormalTvPlayerActivity.this.fullScreen) {
                        M3uTvBoxIjkNormalTvPlayerActivity.this.enterFullScreen();
                    } else {
                        M3uTvBoxIjkNormalTvPlayerActivity.this.exitFullScreen();
                    }
                }
            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);

            sampleImage = (ImageView) findViewById(R.id.sample_img);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);
            videoContainer = (RelativeLayout) findViewById(R.id.video_view_rl);
            try {
                // The clock shows HH:mm right away and then clockTask refreshes it every 20 s.
                clockText = (TextView) findViewById(R.id.vod_date_time);

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                clockText.setText(sdf.format(cal.getTime()));

                //setting current time in tv
                new Handler().postDelayed(clockTask, 20000L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            new SimpleDateFormat(dateFormat);
            new SimpleDateFormat(timeFormat);

            // ZoneId.of throws for an unknown id in AppConfig.timeZone. The outer catch would then
            // skip every setup step that follows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                timeZone = ZoneId.of(AppConfig.timeZone);
                deviceZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter.ofPattern(timeFormat);
                DateTimeFormatter.ofPattern(dateFormat);
                Log.d("IjkClassicTvPlayerAct", "onCreate: " + AppConfig.timeZone + " " + timeZone + " " + deviceZone);
            }

            // Right on the category list moves focus to the first channel. Returning false lets
            // default key handling run as well.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);

                            // The search and favourite buttons are unfocusable for 500 ms so the
                            // key press lands on channelList instead of them.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500L);

                            Log.d("IjkClassicTvPlayerAct", "onKey: calls");
                            M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.setSelection(0);
                            M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.requestFocus();

                            AnimationUtils.loadAnimation(M3uTvBoxIjkNormalTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_out);
                            AnimationUtils.loadAnimation(M3uTvBoxIjkNormalTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            // Left returns focus to the category list. Up and down record the direction and show
            // the EPG sample image with the same 500 ms debounce.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            M3uTvBoxIjkNormalTvPlayerActivity.this.categoryList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            lastKeyAction = keyDownAction;

                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                epgSampleTouchTime = SystemClock.uptimeMillis();
                            } else {
                                epgSampleHidden = false;
                                new Handler().postDelayed(hideEpgSampleTask, 100L);
                                epgSampleTouchTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            lastKeyAction = keyUpAction;

                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                epgSampleTouchTime = SystemClock.uptimeMillis();
                            } else {
                                epgSampleHidden = false;
                                new Handler().postDelayed(hideEpgSampleTask, 100L);
                                epgSampleTouchTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            // Updates the category header and, after the first selection, schedules the debounced
            // load. Position 0 is labelled "Favourite" and other positions take the row's text.
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("IjkClassicTvPlayerAct", "onItemSelected: catlist...");
                        TextView catNameText = (TextView) view.findViewById(R.id.cat_name);
                        if (catNameText != null && categoryText != null) {
                            if (position == 0) {
                                categoryText.setText("Favourite");
                            } else  {
                                categoryText.setText(catNameText.getText().toString() + "");
                            }
                        }

                        // the first selection comes from the initial load and is skipped
                        if (categoryListReady) {
                            M3uTvBoxIjkNormalTvPlayerActivity.this.selectedCategory = position;

                            // A visible image means a load is already pending, so only the
                            // timestamp is pushed back. Otherwise a new loadCategoryTask chain
                            // starts.
                            if (sampleImage.getVisibility() == View.VISIBLE) {
                                sampleImageTouchTime = SystemClock.uptimeMillis();
                            } else {
                                sampleImageHidden = false;
                                new Handler().postDelayed(loadCategoryTask, 100L);
                                sampleImageTouchTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }


                        }
                        categoryListReady = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // In full screen a click only exits. Clicking the channel already playing goes full
            // screen, or starts the player if it is not playing. Any other channel becomes
            // selectedIndex and is played.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                   @Override
                                                   public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                       try {
                                                           if (fullScreen == true) {
                                                               exitFullScreen();
                                                               return;
                                                           }
                                                           if (M3uTvBoxIjkNormalTvPlayerActivity.this.clickLocked) {
                                                               return;
                                                           }

                                                           Channel2 chan = M3uTvBoxIjkNormalTvPlayerActivity.this.channels.get(i);

                                                           if (chan != null && M3uTvBoxIjkNormalTvPlayerActivity.this.currentChannel != null) {
                                                               // The match is case-insensitive on the whole name.
                                                               if (M3uTvBoxIjkNormalTvPlayerActivity.this.currentChannel.name.equalsIgnoreCase(chan.name)) {
                                                                   if (M3uTvBoxIjkNormalTvPlayerActivity.this.videoView.isPlaying()) {
                                                                       enterFullScreen();
                                                                   } else {
                                                                       M3uTvBoxIjkNormalTvPlayerActivity.this.videoView.start();
                                                                   }
                                                                   return;
                                                               }
                                                           }

                                                           Log.d("Bala", "ijkVideoView Starts ");
                                                           M3uTvBoxIjkNormalTvPlayerActivity.this.selectedIndex = i;
                                                           chan = M3uTvBoxIjkNormalTvPlayerActivity.this.channels.get(i);
                                                           M3uTvBoxIjkNormalTvPlayerActivity.this.playChannel(chan);
                                                       } catch (Exception e) {
                                                           e.printStackTrace();
                                                       }
                                                   }
                                               }
            );


            // Focus changes update selectedChannel, the count text and the name header. Position 4
            // with 20 channels shows "(5 / 20)".
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        Channel2 chan = M3uTvBoxIjkNormalTvPlayerActivity.this.channels.get(position);
                        M3uTvBoxIjkNormalTvPlayerActivity.this.selectedChannel = chan;
                        try {
                            channelPosition = position + 1;
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        viewingChannelText.setText(chan.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Returning true consumes long presses, so no click follows one.
            channelList.setOnItemLongClickListener(

                    new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                            return true;

                        }

                    }

            );


            // Loads a category immediately on click, without the debounce, and ignores clicks in
            // full screen. The branch logic repeats loadCategoryTask's, so a change to either
            // needs the same change in the other.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        if (fullScreen == true) {
                            return;
                        }
                        M3uTvBoxIjkNormalTvPlayerActivity.this.selectedCategory = position;
                        M3uTvBoxIjkNormalTvPlayerActivity.this.loadingChannels = true;
                        M3uTvBoxIjkNormalTvPlayerActivity.this.channels.clear();
                        M3uTvBoxIjkNormalTvPlayerActivity.this.allChannels.clear();

                        if (position == 0) {
                            ChannelRepository.favouriteChannelNames.clear();
                            M3uTvBoxIjkNormalTvPlayerActivity.this.showingFavourites = true;
                            M3uTvBoxIjkNormalTvPlayerActivity.this.showingHistory = false;
                            for (String id1 : fs.getList()) {
                                try {
                                    if (id1.startsWith(AppConfig.activePortalUrl)) {
                                        if (Channel2.byName.get(id1.substring(AppConfig.activePortalUrl.length())) != null) {
                                            M3uTvBoxIjkNormalTvPlayerActivity.this.channels.add(Channel2.byName.get(id1.substring(AppConfig.activePortalUrl.length())));
                                            M3uTvBoxIjkNormalTvPlayerActivity.this.allChannels.add(Channel2.byName.get(id1.substring(AppConfig.activePortalUrl.length())));

                                            ChannelRepository.favouriteChannelNames.add(Channel2.byName.get(id1.substring(AppConfig.activePortalUrl.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            M3uTvBoxIjkNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.invalidate();
                            M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.setSelection(0);
                        } else if (position == 1) {
                            M3uTvBoxIjkNormalTvPlayerActivity.this.showingFavourites = false;
                            M3uTvBoxIjkNormalTvPlayerActivity.this.showingHistory = true;

                            Vector<String> historyList = hs.getList();
                            for (int i = historyList.size() - 1; i >= 0; i--) {
                                String id1 = historyList.get(i);

                                if (id1.startsWith(AppConfig.activePortalUrl)) {
                                    if (Channel2.byName.get(id1.substring(AppConfig.activePortalUrl.length())) != null) {
                                        M3uTvBoxIjkNormalTvPlayerActivity.this.channels.add(Channel2.byName.get(id1.substring(AppConfig.activePortalUrl.length())));
                                        M3uTvBoxIjkNormalTvPlayerActivity.this.allChannels.add(Channel2.byName.get(id1.substring(AppConfig.activePortalUrl.length())));
                                    }
                                }
                            }

                            M3uTvBoxIjkNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.invalidate();
                            M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.setSelection(0);
                        } else {
                            M3uTvBoxIjkNormalTvPlayerActivity.this.showingFavourites = false;
                            M3uTvBoxIjkNormalTvPlayerActivity.this.showingHistory = false;

                            Log.d("IjkClassicTvPlayerAct", "run: else called...");
                            ChannelGroup group = ChannelRepository.m3uLiveGroups.get(M3uTvBoxIjkNormalTvPlayerActivity.this.selectedCategory - 2);
                            if (group.name.toLowerCase().contains("adults") || group.name.toLowerCase().contains("adult") || group.name.toLowerCase().contains("top xxx")) {
                                M3uTvBoxIjkNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                unlockCategory(group);
                            } else {
                                M3uTvBoxIjkNormalTvPlayerActivity.this.channels.addAll(group.channels);
                                M3uTvBoxIjkNormalTvPlayerActivity.this.allChannels.addAll(group.channels);
                                M3uTvBoxIjkNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.invalidate();
                                M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.setSelection(0);
                            }
                        }
                        try {
                            if (!channels.isEmpty()) {
                                selectedChannel = channels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            channelCount = channels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Category names come from ChannelRepository.getCategoryNames(). Its order must match
            // the position mapping, with favourites first, history second and then the repository
            // groups.
            this.channels.clear();
            this.allChannels.clear();

            ArrayAdapter<String> catAdapter;
            if (HomeActivity.isAndroidTv(uiModeManager, metrics.densityDpi)) {
                catAdapter = new CategoryAdapter(this, ChannelRepository.getCategoryNames());
            } else {
                catAdapter = new CategoryAdapter(this, ChannelRepository.getCategoryNames());
            }
            categoryList.setAdapter(catAdapter);

            Log.d("IjkClassicTvPlayerAct", "Fresh Load: 5");
            // Loads and plays the first repository group before the user chooses anything.
            loadDefaultCategory();

            // First EPG progress update 3 s after creation. The task then repeats every 8 s by
            // itself.
            new Handler().postDelayed(epgProgressTask, 3000L);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the PIN dialog for a locked group. The channel list stays empty unless OK accepts the
     * input. Cancel just closes the dialog, leaving the empty list in place.
     */
    public void unlockCategory(ChannelGroup inputCat) {

        try {
            Dialog passwordDialog = new Dialog(M3uTvBoxIjkNormalTvPlayerActivity.this);

            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText inputPasswordEditText = (EditText) dialogView.findViewById(R.id.lock_et);
            Button okButton = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(R.id.lock_cancel_button);

            passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passwordDialog.setContentView(dialogView);

            try {
                passwordDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input rejected by the first check gets the field_cannot_empty message and
                    // the dialog stays open. Otherwise it is handed, together with
                    // AppConfig.parentPin, to a second check.
                    if (LogUtil.textEquals(inputPasswordEditText, "") || LogUtil.isEmpty(inputPasswordEditText)) {
                        Toast.makeText(M3uTvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        String originalPassword = AppConfig.parentPin;
                        if (LogUtil.textMatches(inputPasswordEditText, originalPassword)) {

                            // Accepted input fills both lists with the group's channels, as an
                            // unlocked group would, and closes the dialog. Rejected input shows
                            // incorrect_pin and keeps the dialog open for another try.
                            M3uTvBoxIjkNormalTvPlayerActivity.this.channels.addAll(inputCat.channels);
                            M3uTvBoxIjkNormalTvPlayerActivity.this.allChannels.addAll(inputCat.channels);
                            M3uTvBoxIjkNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.invalidate();
                            M3uTvBoxIjkNormalTvPlayerActivity.this.channelList.setSelection(0);
                            // The counter counts the unlocked channels.
                            channelCount = channels.size();
                            channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");

                            if (passwordDialog.isShowing()) {
                                passwordDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(M3uTvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();

                        }
                    }

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                }
            });
            passwordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first repository group, creates channelAdapter over channels and plays its first
     * channel. If ChannelRepository.m3uLiveGroups is empty, get(0) throws, the catch absorbs it and
     * channelAdapter is never created.
     */
    public final void loadDefaultCategory() {
        try {
            this.channels.clear();
            this.allChannels.clear();
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            this.categoryList.requestFocus();

            // Position 2 is categories.get(0) under the offset-2 mapping. The onItemSelected this
            // triggers is the first one, which categoryListReady turns into a no-op, so this load
            // is not repeated.
            this.categoryList.setSelection(2);
            ChannelGroup cat = ChannelRepository.m3uLiveGroups.get(0);
            this.channels.addAll(cat.channels);
            this.allChannels.addAll(cat.channels);

            this.channelCount = cat.channels.size();
            // The row layout for channelAdapter follows the same Android TV check as the category
            // and EPG adapters.
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                this.channelAdapter = new ItemAdapter(this, R.layout.text_item_androidtv, this.channels);
            } else {
                this.channelAdapter = new ItemAdapter(this, R.layout.text_item7, this.channels);
            }
            channelAdapter.notifyDataSetChanged();
            this.channelList.setAdapter(this.channelAdapter);

            // play first channel

            if (cat.channels != null && !cat.channels.isEmpty()) {

                // selectedIndex is set before playChannel so the name text shows "1. ". An empty
                // group plays nothing and leaves selectedIndex unchanged.
                this.selectedIndex = 0;
                playChannel(cat.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a search dialog whose OK button filters the current category through filterChannels.
     * The layout follows the Android TV check.
     */
    public void showSearchDialog() {

        try {
            Dialog searchDialog = new Dialog(M3uTvBoxIjkNormalTvPlayerActivity.this);

            View dialogView;
            if(HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            EditText inputSearchText = (EditText) dialogView.findViewById(R.id.search_et);
            Button okButton = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            searchDialog.setContentView(dialogView);

            try {
                searchDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Input failing the check shows no_text_found_to_search and keeps the dialog
                    // open. Otherwise the dialog closes before the list is filtered.
                    if (inputSearchText != null && LogUtil.isEmpty(inputSearchText)) {

                        Toast.makeText(M3uTvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        filterChannels(inputSearchText.getText().toString());

                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });

            searchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the HH:mm clock every 20 s, so a minute change shows within 20 s. An exception is
     * logged and ends the loop, because the reschedule sits inside the try.
     */
    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (clockText != null) {
                    clockText.setText(sdf.format(cal.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockTask, 20000L);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };


    /**
     * Appends the prefixed channel name to the history store hs if it is not there yet, so
     * replaying a channel adds no duplicate.
     */
    public final void addFavourite(String chanel) {
        try {
            if (hs != null) {

                if (!hs.getList().contains(AppConfig.activePortalUrl + chanel)) {
                    hs.add(AppConfig.activePortalUrl + chanel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same debounce pattern as the overlay images, with a 1 s poll and a 5 s quiet period.
     */
    public boolean infoHidden = false;
    public long infoTouchTime;
    /**
     * Hides the info panel once 5 s pass since the last touch. Shown at 0 s and touched at 3 s,
     * polls at 1..8 s find at most 5 s elapsed and the 9 s poll hides it.
     */
    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - infoTouchTime > 5000L) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }

                    onInfoHidden();
                } else {
                    if (!infoHidden) {
                        new Handler().postDelayed(hideInfoTask, 1000L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Once 1 s passes without new seek input, applies the pending forward and backward amounts.
     * Until then it polls every 100 ms while seekFinished is false. If the current position plus
     * the pending amount exceeds getDuration(), it seeks to the duration instead.
     */
    public Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - seekTouchTime > 1000L) {
                    seekFinished = true;
                    if (seekForwardText != null) {

                        if (seekForwardPending) {
                            if (videoView != null) {
                                long currentPosition = videoView.getCurrentPosition();
                                if (currentPosition + seekForwardSeconds * 1000L <= videoView.getDuration()) {
                                    seekForwardSeconds *= 1000;
                                    videoView.seekTo((int) (currentPosition + seekForwardSeconds));
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }

                        if (seekBackwardPending && videoView != null) {

                            long currentPosition = videoView.getCurrentPosition();
                            if (currentPosition + seekBackwardSeconds <= videoView.getDuration()) {
                                seekBackwardSeconds *= 1000;
                                videoView.seekTo((int) (currentPosition + seekBackwardSeconds));
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }

                        // Every pending amount and flag is cleared after applying, so the next
                        // seek burst starts from zero. The overlay then gives way to the info
                        // panel.
                        seekForwardSeconds = 0;
                        seekBackwardSeconds = 0;
                        seekForwardPending = false;
                        seekBackwardPending = false;
                        seekLayout.setVisibility(View.GONE);
                        showChannelInfo();
                    }
                } else {
                    if (seekFinished == false) {
                        new Handler().postDelayed(seekTask, 100L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called after hideInfoTask or the error flash hides the info panel. It has no body here.
     */
    public final void onInfoHidden() {

    }

    // follows a single HTTP redirect so the player gets the final stream URL
    public String resolveRedirect(String playUrl) {
        // Only 301, 302 and 303 are followed, and only one hop. Any other status keeps the
        // original URL. Any exception, such as a malformed URL, a network failure or a missing
        // Location header, returns the input unchanged, so playback still gets a URL to try.
        URL url;
        try {
            url = new URL(playUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("User-Agent", "cardimumtea");
            // Redirects are not followed automatically, so the 3xx response and its Location
            // header reach the switch below.
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            conn.setReadTimeout(5000);

            int statusCode = conn.getResponseCode();
            Log.v("IjkClassicTvPlayerAct", " - Status: " + statusCode);
            String redirectURL = playUrl;
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    redirectURL = conn.getHeaderField("Location");
                    // A host-relative Location such as "/live/1.ts" is rebuilt with the request's
                    // protocol, host and port.
                    if (redirectURL.startsWith("/")) {
                        redirectURL = url.getProtocol() + "://" + url.getAuthority() + redirectURL;
                    }
                    break;
                default:
                    Log.d("IjkClassicTvPlayerAct", "- default call...");
                    break;
            }
            conn.disconnect();
            playUrl = redirectURL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playUrl;
    }

    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(LocaleHelper.wrap(base));

    }

    /**
     * Carries one URL to a worker thread. run blocks in resolveRedirect and then posts playStream
     * to the UI thread, because videoView must be touched from the main thread.
     */
    public class StreamResolver implements Runnable {

        public M3uTvBoxIjkNormalTvPlayerActivity activity;
        public String playUrl;

        public StreamResolver(M3uTvBoxIjkNormalTvPlayerActivity activity, String playUrl) {
            this.activity = activity;
            this.playUrl = playUrl;
        }

        @Override
        public void run() {

            final String resolvedURL = resolveRedirect(playUrl);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // a newer channel may have been chosen while this URL was resolving
                    if (activity.currentChannel != null && playUrl != null && playUrl.equals(activity.currentChannel.url)) {
                        playStream(resolvedURL);
                    }
                }
            });

        }
    }

    /**
     * Sends the same User-Agent header that resolveRedirect used when probing, so the player's
     * request matches the probe.
     */
    public final void playStream(String url) {
        try {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", "cardimumtea");
            videoView.setVideoURI(Uri.parse(url), headers);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 12219 is handled. It clears needsReload and restarts currentChannel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("IjkClassicTvPlayerAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            this.needsReload = false;

            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Setting the flag first stops the clock and EPG loops at their next run.
        this.destroyed = true;
        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * In full screen, up plays the next channel and down the previous one. Back first hides a
     * visible info panel, then exits full screen, and closes the activity only when not in full
     * screen. Other keys, and up and down, still pass to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && this.fullScreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && this.fullScreen) {
            playPreviousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreen();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The player is handled as soon as the activity pauses. onRestart later replays
     * currentChannel.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.handler.removeCallbacks(replayTask);
        try {
            if (this.videoView != null) {
                this.videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the current channel on return unless needsReload is set.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (!this.needsReload) {
            if (this.currentChannel != null) {
                playChannel(this.currentChannel);
            }
            Log.d("IjkClassicTvPlayerAct", "onRestart: called");
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteChannelNames from the favourites store with the same
     * prefix and channelsByName lookup as the category loads. "yes", in any case, also refreshes
     * the channel list; any other value only rebuilds the names.
     */
    public final void updateFavouriteChIdsList(String whetherUpdate) {
        try {
            if (fs != null) {
                ChannelRepository.favouriteChannelNames.clear();
                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChNameList: clear...");
                for (String id : fs.getList()) {
                    try {
                        if (id.startsWith(AppConfig.activePortalUrl)) {
                            if (Channel2.byName.get(id.substring(AppConfig.activePortalUrl.length())) != null) {
                                ChannelRepository.favouriteChannelNames.add(Channel2.byName.get(id.substring(AppConfig.activePortalUrl.length())).name);
                                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (whetherUpdate.equalsIgnoreCase("yes")) {
                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteChannelNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enlarges both the video view and its container to MATCH_PARENT with zero left, top and right
     * margins. It makes the lists unfocusable so D-pad keys go to the player and onKeyDown, shows
     * the info panel with its auto-hide, and hides the system UI.
     */
    public void enterFullScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams getRelativeParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        getRelativeParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        getRelativeParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        getRelativeParams.alignWithParent = true;

        getRelativeParams.leftMargin = 0;
        getRelativeParams.topMargin = 0;
        getRelativeParams.rightMargin = 0;

        videoView.setLayoutParams(getRelativeParams);
        videoView.setFocusable(true);
        videoView.requestFocus();

        RelativeLayout.LayoutParams getVideoRelativeParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        getVideoRelativeParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        getVideoRelativeParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        getVideoRelativeParams.alignWithParent = true;

        getVideoRelativeParams.leftMargin = 0;
        getVideoRelativeParams.topMargin = 0;
        getVideoRelativeParams.rightMargin = 0;

        videoContainer.setLayoutParams(getVideoRelativeParams);


        // Unfocusable lists cannot take focus from the player while in full screen. exitFullScreen
        // makes them focusable again.
        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        this.fullScreen = true;

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            infoTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoTask, 1000L);
            infoTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applySystemUi();
    }

    public final void showChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                infoTouchTime = SystemClock.uptimeMillis();
            } else {
                infoHidden = false;
                new Handler().postDelayed(hideInfoTask, 1000L);
                infoTouchTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to windowed mode. The channel list selection goes back to selectedIndex unless
     * keepSelection is set, and the video view and container return to fixed dp sizes. The info
     * panel is hidden, list focus is restored and the system UI is hidden again.
     */
    public void exitFullScreen() {
        if (this.keepSelection == false) {
            try {
                if (this.selectedIndex < this.channels.size()) {
                    this.channelList.setSelection(selectedIndex);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        this.keepSelection = false;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        RelativeLayout.LayoutParams videoLayoutParams;
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float density = metrics.density;

            videoLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

            // Sizes are in dp multiplied by density. TV uses 515×290, which is 1030×580 px at
            // density 2.0. Other devices use 622×350, which is 933×525 px at density 1.5.
            videoLayoutParams.width = (int) (density * 515);

            videoLayoutParams.height = (int) (density * 290);

        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float density = metrics.density;

            videoLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

            videoLayoutParams.width = (int) (density * 622);

            videoLayoutParams.height = (int) (density * 350);
        }



        // The info panel is hidden at once, without waiting for hideInfoTask.
        channelInfoLayout.setVisibility(View.GONE);
        this.videoView.setLayoutParams(videoLayoutParams);
        this.videoView.clearFocus();
        this.videoView.setFocusable(false);

        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            RelativeLayout.LayoutParams getVideoRelativeParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

            float density = displayMetrics.density;

            getVideoRelativeParams.width = (int) (density * 515);

            getVideoRelativeParams.height = (int) (density * 290);

            videoContainer.setLayoutParams(getVideoRelativeParams);
        } else {
            RelativeLayout.LayoutParams getVideoRelativeParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

            float density = displayMetrics.density;

            getVideoRelativeParams.width = (int) (density * 622);

            getVideoRelativeParams.height = (int) (density * 350);

            videoContainer.setLayoutParams(getVideoRelativeParams);
        }


        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        this.fullScreen = false;
        this.channelList.requestFocus();
        applySystemUi();
    }



    /**
     * Every change of screen mode and the tablet setup in onCreate pass through here to
     * HomeActivity.hideSystemUi.
     */
    public void applySystemUi() {
        HomeActivity.hideSystemUi((Activity) this);
    }

}
