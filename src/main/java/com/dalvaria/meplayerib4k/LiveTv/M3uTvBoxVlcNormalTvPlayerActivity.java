/*
 * Runs a live-TV screen that shows channel categories and channels beside a small libVLC video
 * window, and plays the chosen channel either in that window or fullscreen. onCreate wires up the
 * views and lists, then loadCategories fills the channel list from the first repository category
 * and plays its first channel. playChannel updates the on-screen info and starts a StreamResolver
 * thread, which follows one HTTP redirect and then posts startPlayback back to the UI thread,
 * where the LibVLC instance and player are rebuilt. Several Runnables re-post themselves on
 * Handlers: some wait for 500 ms without input before acting, one refreshes the clock every 20 s
 * and one refreshes the EPG progress bar every 8 s. filteredChannels is shared by the channel
 * adapter, selection, search and next/previous, and is always refilled in place with clear and
 * add.
 */
package com.dalvaria.meplayerib4k.LiveTv;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.LogUtil;
import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.CategoryAdapter;
import app.core.adapters.EpgAdapter;
import app.core.adapter.ItemAdapter;
import app.core.model.Channel2;
import app.core.model.ChannelGroup;
import app.core.model.EpgEntry;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.util.LocaleHelper;

import com.bumptech.glide.Glide;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.staff.faciltv.R;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class M3uTvBoxVlcNormalTvPlayerActivity extends AppCompatActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Set once in onCreate from the default display, with values near 1080/720 and 1920/1280
     * snapped to those numbers. enterFullscreen later passes them to the VLC output as the
     * fullscreen window size.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Static, so a single store is shared by every instance of this screen and is only created
     * when still null. Every entry is AppConfig.activePortalUrl followed by a channel name, and
     * all lookups and toggles below add or strip that prefix.
     */
    public static FavouritesStore favouritesStore = null;
    /**
     * Both patterns feed the SimpleDateFormat and DateTimeFormatter instances. "HH:mm" is a
     * 24-hour format, so the text it formats has no AM/PM marker.
     */
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    /**
     * Stays null until startPlayback first runs, and is replaced on every playback.
     * enterFullscreen, exitFullscreen and the channel click handler call it directly, so they
     * assume a stream has been started.
     */
    MediaPlayer libVLCMediaPlayer = null;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    DisplayMetrics displayMetrics;
    boolean isTablet;
    /**
     * releasePlayer treats a null libVLC as "nothing to release" and sets it back to null after
     * releasing, so this field, not libVLCMediaPlayer, marks whether a live player exists.
     */
    LibVLC libVLC;
    private Handler mHandler = new Handler();
    /**
     * Set false when the EPG hint image is shown and true when hideEpgRunnable hides it. A
     * runnable that finds it true does not post itself again, which stops the loop.
     */
    private boolean epgHidden;

    public ItemAdapter channelAdapter2;
    /**
     * Uptime of the most recent up or down key press in the channel list. hideEpgRunnable measures
     * the 500 ms quiet period from this value.
     */
    long lastDownPressTime;
    UiModeManager uiModeManager;

    Button searchButton, favouriteButton;
    TextView viewingChannelText;
    TextView channelsCountText, resolutionText;
    View channelInfoLayout;
    RelativeLayout videoViewLayout;
    ImageView channelFullLogo;
    TextView channelFullName, vodDateTime;
    private boolean fullscreen;
    Channel2 selectedChannel;
    SeekBar progressBar, progressBar2;
    LinearLayout forwardBackwardLayout;
    TextView channelsCategory;
    ListView channelList;
    ListView categoryList;
    ListView shortEpgList;
    EpgAdapter epgAdapter;
    EpgAdapter epgAdapterTv;
    ImageView epgSampleImg;
    String currentProgramStart;
    String currentTimeText;
    String currentProgramEnd;

    /**
     * Size handed to the VLC video output. computeVideoSize sets the small-window size and
     * enterFullscreen sets the snapped screen size, so whichever ran last decides the size
     * startPlayback uses.
     */
    int windowWidth, windowHeight;
    /**
     * Visible video size last reported by onNewVideoLayout. 0 means no size has been reported yet.
     */
    int layoutWidth = 0;
    int layoutHeight = 0;
    /**
     * Marker values for pendingKeyAction, which records whether the last list key press was up or
     * down.
     */
    String keyUpAction = "keyUpPress";
    String keyDownAction = "keyDownPress";
    String pendingKeyAction = "";
    ProgressCalculator epgProgressCalculator;
    /**
     * Uptime of the last moment the fullscreen info overlay was shown or refreshed.
     * hideInfoRunnable hides the overlay 5 s after it.
     */
    private long lastInfoTouchTime;
    private boolean infoHidden;

    /**
     * Uptime of the last playChannel call. hideSampleRunnable keeps the playing hint visible until
     * 500 ms have passed since it.
     */
    long lastPlayTime;

    ImageView playingSampleImg;
    ImageView sampleImg;
    /**
     * Uptime of the last category highlight change. The channel list is only reloaded once 500 ms
     * pass without another change.
     */
    long lastCategoryScrollTime;

    private boolean categorySelected = false;
    /**
     * filteredChannels is what the channel list displays and what positions index into.
     * allChannels holds the whole current category so a search can always start from the complete
     * set.
     */
    private Vector<Channel2> filteredChannels = new Vector<>();
    Vector<Channel2> allChannels = new Vector<>();
    /**
     * Created in onCreate. It is null before that, which addToHistory checks for.
     */
    private HistoryStore historyStore;
    /**
     * Set when a favourite is removed. The next exitFullscreen then leaves the list selection
     * alone once and clears the flag.
     */
    private boolean restoreSelection = false;
    /**
     * True while the history category (row 1) is shown. The favourite button handler checks it
     * before relabelling the button.
     */
    private boolean showingRecentList;
    private boolean playingSampleHidden;
    private RelativeLayout topRelativeLayout;

    /**
     * Size of filteredChannels when a category was last loaded, shown as the right side of the
     * "(position / total)" counter.
     */
    int totalChannels;
    /**
     * 1-based position of the highlighted channel, set by the channel list's selection listener.
     */
    int channelPosition = 0;

    /**
     * currentChannel is what is playing. currentIndex is its position in filteredChannels and is
     * -1 until the first play. playNext and playPrevious step from currentIndex.
     */
    Channel2 currentChannel;
    int currentIndex = -1;

    /**
     * Set in onDestroy. The clock and EPG loops check it before posting themselves again.
     */
    boolean destroyed;

    /**
     * categoryInitialized makes the category list ignore its first selection event, so the initial
     * highlight does not reload the channel list loadCategories has just filled.
     * categoryPreviewHidden ends the hideCategoryPreviewRunnable loop.
     */
    private boolean categoryInitialized, categoryPreviewHidden;
    /**
     * Row in the category list: 0 is favourites, 1 is history, and row n (n >= 2) is
     * ChannelRepository.m3uLiveGroups.get(n - 2).
     */
    int selectedCategoryIndex;

    /**
     * While true, clicks on channels return before anything is played.
     */
    private boolean locked = false;
    private boolean favouritesCategory = false;

    /**
     * One-shot request: playChannel goes fullscreen if it is set, then clears it at the end of
     * every call, including calls with a null channel.
     */
    boolean autoFullscreen;

    /**
     * Only assigned on Android 8.0 (API 26) and newer, because java.time is only available there.
     * On older versions both stay null.
     */
    private ZoneId serverZone, localZone;

    /**
     * Length of the current EPG programme in milliseconds, written by epgProgressRunnable on every
     * run that reaches the calculation.
     */
    long programDurationMs;

    /**
     * playChannel removes replayRunnable from this handler first, so a replay waiting on it is
     * cancelled whenever a new channel starts.
     */
    private Handler handler = new Handler();

    /**
     * Counts resolver threads started by playChannel. Only the latest one may start playback.
     */
    private int resolveGeneration;

    /**
     * Set in onPause when a player was released there, so onResume starts the channel again.
     */
    private boolean resumePlayback;

    /**
     * Hides the EPG hint image once up/down presses have paused. While presses keep arriving it
     * checks again every 100 ms. For example, presses at t = 0 and t = 300 ms hide the image at
     * the first check after t = 800 ms.
     */
    private Runnable hideEpgRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The 500 ms window is measured from the latest press, so every press pushes the
                // hide back.
                if (SystemClock.uptimeMillis() - lastDownPressTime > 500) {
                    epgHidden = true;
                    epgSampleImg.setVisibility(View.GONE);
                    try {
                        if (pendingKeyAction.equals(keyDownAction)) {
                            if (channelList != null) {
                                channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (filteredChannels != null && !filteredChannels.isEmpty()) {
                                        filteredChannels.size();
                                    }
                                } else if (filteredChannels != null && !filteredChannels.isEmpty()) {
                                    filteredChannels.size();
                                }
                            }
                        } else if (channelList != null) {
                            channelList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (filteredChannels != null) {
                                    filteredChannels.isEmpty();
                                }
                            } else if (filteredChannels != null) {
                                filteredChannels.isEmpty();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Once epgHidden is true the loop ends without posting again. The key handler
                    // starts a fresh loop the next time it shows the image.
                    if (!epgHidden) {
                        new Handler().postDelayed(hideEpgRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Uses the same pattern as hideEpgRunnable for the image shown while a channel is starting: it
     * checks every 100 ms and hides the image 500 ms after the last playChannel call.
     */
    private Runnable hideSampleRunnable = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastPlayTime > 500) {
                    playingSampleHidden = true;
                    playingSampleImg.setVisibility(View.GONE);
                    try {
                        int sdk = Build.VERSION.SDK_INT;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!playingSampleHidden) {
                        new Handler().postDelayed(hideSampleRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Plays currentChannel again when run.
     */
    private Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * Applies a category change once the highlight has stayed on one row for 500 ms, so scrolling
     * through categories with the D-pad does not rebuild the channel list at every step. It also
     * hides the category hint image.
     */
    @SuppressLint("NotifyDataSetChanged")
    Runnable hideCategoryPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCategoryScrollTime > 500) {
                    categoryPreviewHidden = true;
                    sampleImg.setVisibility(View.GONE);
                    try {
                        // In fullscreen the lists are left as they are. The hint image has already
                        // been hidden and categoryPreviewHidden set, so the loop still ends.
                        if (fullscreen) {return;}

                        categorySelected = true;
                        filteredChannels.clear();
                        allChannels.clear();
                        // Favourites are rebuilt from the store. Each stored id with the prefix
                        // has it stripped and is looked up in Channel2.byName. Names with no
                        // matching channel are skipped, and ChannelRepository.favouriteNames is
                        // rebuilt from the same matches.
                        if (selectedCategoryIndex == 0) {
                            ChannelRepository.favouriteNames.clear();
                            favouritesCategory = true;
                            showingRecentList = false;
                            for (String favId : favouritesStore.getAll()) {
                                try {
                                    if (favId.startsWith(AppConfig.activePortalUrl)) {
                                        Channel2 fav = Channel2.byName.get(favId.substring(AppConfig.activePortalUrl.length()));
                                        if (fav != null) {
                                            filteredChannels.add(Channel2.byName.get(favId.substring(AppConfig.activePortalUrl.length())));
                                            allChannels.add(Channel2.byName.get(favId.substring(AppConfig.activePortalUrl.length())));
                                            ChannelRepository.favouriteNames.add(Channel2.byName.get(favId.substring(AppConfig.activePortalUrl.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter2.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if (selectedCategoryIndex == 1) {
                            // History list. favouriteNames is not rebuilt here, unlike the
                            // favourites branch.
                            favouritesCategory = false;
                            showingRecentList = true;
                            Vector<String> historyIds = historyStore.getAll();
                            // Walks the stored ids from last to first, so the list shows history
                            // in the reverse of the store's order. Names no longer in
                            // Channel2.byName are dropped.
                            for (int i = historyIds.size() - 1; i >= 0; i--) {
                                String historyId = historyIds.get(i);
                                if (historyId.startsWith(AppConfig.activePortalUrl)) {
                                    Channel2 fav = Channel2.byName.get(historyId.substring(AppConfig.activePortalUrl.length()));
                                    if (fav != null) {
                                        filteredChannels.add(Channel2.byName.get(historyId.substring(AppConfig.activePortalUrl.length())));
                                        allChannels.add(Channel2.byName.get(historyId.substring(AppConfig.activePortalUrl.length())));
                                    }
                                }
                            }
                            channelAdapter2.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            {
                                favouritesCategory = false;
                                showingRecentList = false;
                                Log.d("M3uNormalVlcLiveTvBoxA", "run: else called...");
                                // Rows 0 and 1 are the two built-in lists, so the row number is
                                // shifted by two. Row 2 maps to categories.get(0), row 5 to
                                // categories.get(3).
                                ChannelGroup mainCategory = ChannelRepository.m3uLiveGroups.get(selectedCategoryIndex - 2);

                                // Names containing "adult" (this also covers "adults") or "top
                                // xxx", in any case, go through the PIN dialog. The lists were
                                // cleared above and stay empty unless the correct PIN is entered.
                                if ((mainCategory.name.toLowerCase().contains("adults")) || (mainCategory.name.toLowerCase().contains("adult")) ||
                                        (mainCategory.name.toLowerCase().contains("top xxx"))) {
                                    channelAdapter2.notifyDataSetChanged();
                                    showLockDialog(mainCategory);
                                } else {
                                    filteredChannels.addAll(mainCategory.channels);
                                    allChannels.addAll(mainCategory.channels);
                                    channelAdapter2.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Points selectedChannel at the new first row. If the category is empty, or is
                    // waiting on the PIN dialog, the previous selectedChannel stays.
                    try {
                        if (!filteredChannels.isEmpty()) {
                            selectedChannel = filteredChannels.get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // channelPosition is not reset here, so the counter keeps the position
                        // last set by the channel list's selection listener until that listener
                        // fires for the new list.
                        totalChannels = filteredChannels.size();
                        if (channelsCountText != null) {
                            String value = "(" + channelPosition + " / " + totalChannels + ")";
                            channelsCountText.setText(value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Still inside the 500 ms window: check again in 100 ms unless the loop has
                    // already finished.
                    if (!categoryPreviewHidden) {
                        new Handler().postDelayed(hideCategoryPreviewRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Writes the current time as "HH:mm" into vodDateTime and posts itself again every 20 s until
     * destroyed is set, so the shown minute can lag by up to 20 s. onCreate sets the first value
     * and schedules the first run.
     */
    Runnable clockUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                String formattedDate = df.format(c.getTime());
                if (vodDateTime != null) {
                    vodDateTime.setText(formattedDate);
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockUpdateRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("LiveTvDebug", "Exception in setTime");
            }
        }
    };

    /**
     * Hides the fullscreen info overlay 5 s after it was last shown or refreshed, checking once a
     * second. Shown at t = 0 and refreshed by playNext at t = 3 s, it disappears at the first
     * check after t = 8 s, about 9 s after it first appeared.
     */
    Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastInfoTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onPlaybackStopped();
                } else {
                    if (!infoHidden) {
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * EPG programmes for the current channel. Both EPG adapters are built on this Vector, and
     * epgProgressRunnable treats element 0 as the programme on air, with its start and end as
     * time-of-day strings.
     */
    Vector<EpgEntry> epgPrograms = new Vector<>();
    /**
     * Shared by epgProgressRunnable for formatting the current time and parsing programme times.
     * All of these are "HH:mm" clock times with no date.
     */
    SimpleDateFormat timeFormat_n = new SimpleDateFormat(timeFormatPattern);
    SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);

    // Updates the progress of the current EPG programme; programmes crossing midnight are handled separately.
    Runnable epgProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Skips the calculation until a channel is playing and at least one programme is
                // known, but the reschedule at the end still runs.
                if (currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {

                    Calendar c = Calendar.getInstance();
                    String formattedDate1 = timeFormat.format(c.getTime());

                    String formattedDate2 = epgPrograms.get(0).end;
                    if (formattedDate2.equalsIgnoreCase(formattedDate1)) {
                        Log.d("M3uNormalVlcLiveTvBoxA", "run: update please...");
                        int sdk = Build.VERSION.SDK_INT;
                    }

                    if (!epgPrograms.isEmpty()) {
                        currentProgramStart = String.valueOf(epgPrograms.get(0).start);
                        currentTimeText = timeFormat.format(c.getTime());
                        currentProgramEnd = String.valueOf(epgPrograms.get(0).end);

                        // Parsing "HH:mm" gives instants on the same base day, so only differences
                        // between these Dates carry meaning: time of day in milliseconds.
                        Date date1 = timeFormat.parse(currentProgramStart);
                        Date date2 = timeFormat.parse(currentTimeText);
                        Date date3 = timeFormat.parse(currentProgramEnd);

                        int progress;

                        if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm")) &&
                                (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {

                            long diffCurrent = date1.getTime() - date2.getTime();
                            int hours = (int) (diffCurrent / 3600000L);
                            int minutes = (int) (diffCurrent / 60000L) % 60;
                            long seconds = (int) (diffCurrent / 1000L) % 60;

                            String elapsedTime = hours + ":" + minutes + ":" + seconds;
                            long diffToCurrent = LogUtil.combine(TimeUnit.HOURS.toSeconds(hours),
                                    TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);

                            diffCurrent = date3.getTime() - date1.getTime();
                            hours = (int) (diffCurrent / 3600000L);
                            minutes = (int) (diffCurrent / 60000L) % 60;
                            seconds = (int) (diffCurrent / 1000L) % 60;

                            long diffMsTotal = LogUtil.combine(TimeUnit.HOURS.toSeconds(hours),
                                    TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L, 1000L);

                            long diffMs = diffToCurrent * 1000L;
                            programDurationMs = diffMsTotal;
                            progress = epgProgressCalculator.getProgress(diffMs, diffMsTotal);

                        } else {

                            // Elapsed time since the start, split into hours, minutes and seconds
                            // and summed back into whole seconds. For a start of 21:30 and a
                            // current time of 22:15 this gives 45 min, so diffMs is 2,700,000.
                            long diffCurrent = date2.getTime() - date1.getTime();
                            int hours = (int) (diffCurrent / 3600000L);
                            int minutes = (int) (diffCurrent / 60000L) % 60;
                            long seconds = (int) (diffCurrent / 1000L) % 60;
                            String elapsedTime = hours + ":" + minutes + ":" + seconds;

                            // For the same example, with an end of 23:00 the total span is 90 min.
                            // The calculator then receives 2,700,000 and 5,400,000 ms.
                            long diffToCurrent = TimeUnit.HOURS.toSeconds(hours) +
                                    TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                            diffCurrent = date3.getTime() - date1.getTime();
                            hours = (int) (diffCurrent / 3600000L);
                            minutes = (int) (diffCurrent / 60000L) % 60;
                            seconds = (int) (diffCurrent / 1000L) % 60;

                            long diffMsTotal = LogUtil.combineToMillis(TimeUnit.HOURS.toSeconds(hours),
                                    TimeUnit.MINUTES.toSeconds(minutes), seconds, 1000L);

                            long diffMs = diffToCurrent * 1000L;
                            // A negative total is handled as a programme that runs past midnight.
                            // Lenient SimpleDateFormat parses "24:00" as the next day's 00:00, so
                            // the total is (24:00 − start) + (end − 00:00). Start 23:30 and end
                            // 00:30 give 30 + 30 min = 3,600,000 ms.
                            if (diffMsTotal < 0L) {
                                Date endOfDay = timeFormat.parse("24:00");
                                Date startOfDay = timeFormat.parse("00:00");
                                long untilMidnight = endOfDay.getTime() - date1.getTime();
                                if (diffMs < 0L) {
                                    diffMs += endOfDay.getTime() - startOfDay.getTime();
                                }
                                long wrappedTotal = date3.getTime() - startOfDay.getTime() + untilMidnight;
                                programDurationMs = wrappedTotal;
                                progress = epgProgressCalculator.getProgress(diffMs, wrappedTotal);
                            } else {
                                programDurationMs = diffMsTotal;
                                progress = epgProgressCalculator.getProgress(diffMs, diffMsTotal);
                            }
                        }

                        // progressBar2 has a maximum of 100 (set in onCreate), so the calculator's
                        // result is used as a percentage of that bar.
                        progressBar2.setProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs again every 8 s until destroyed, even after an exception. onCreate posts the
            // first run 3 s after creation.
            if (!destroyed) {
                new Handler().postDelayed(epgProgressRunnable, 8000);
            }
        }
    };

    /**
     * Receives libVLC player events. startPlayback attaches it to each newly created MediaPlayer.
     */
    MediaPlayer.EventListener playerEventListener = new WeakEventListener(this);

    /**
     * Switches playback to a channel. The stream address is resolved and played on a background
     * thread, while the overlay, history, favourite label, title and logo are updated right away.
     * A null channel changes nothing except clearing autoFullscreen.
     */
    public void playChannel(Channel2 channel) {
        if (channel != null) {
            if (progressBar2 != null) {
                progressBar2.setProgress(0);
            }

            // Uses currentIndex as it is on entry, so callers set currentIndex before calling.
            // With currentIndex 4 the title reads "5. " followed by the channel name.
            int channelNumber = currentIndex + 1;

            handler.removeCallbacks(replayRunnable);

            String streamUrl = channel.url;
            // Network access has to stay off the UI thread, so each call starts its own resolver
            // thread. Only the resolver started by the latest call passes its result to
            // startPlayback, so when channels are switched quickly the newest channel is the one
            // left playing.
            resolveGeneration++;
            new Thread(new StreamResolver(this, streamUrl)).start();
            Log.d("LiveTvDebug", "ijkVideoView Actually Starts ");
            currentChannel = channel;

            // If the hint image is already showing, only the timestamp is pushed forward so the
            // running hide loop waits longer. Otherwise a new loop is started and the image is
            // shown.
            try {
                if (playingSampleImg.getVisibility() == View.VISIBLE) {
                    lastPlayTime = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(hideSampleRunnable, 100);
                    lastPlayTime = SystemClock.uptimeMillis();
                    playingSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                addToHistory(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The button label shows the action a press would perform, based on whether the
            // prefixed name is already in the favourites store.
            try {
                if (currentChannel != null && favouritesStore != null) {
                    if (favouritesStore.getAll().contains(AppConfig.activePortalUrl + currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(channelNumber).append(". ");
            stringBuilder.append(channel.name);
            channelFullName.setText(stringBuilder.toString());

            try {
                // An empty logo loads the placeholder directly. A null logo makes isEmpty throw,
                // the catch handles it, and the previous channel's logo stays.
                if (!channel.logo.isEmpty()) {
                    Glide.with(this)
                            .load(channel.logo)
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelFullLogo);
                } else {
                    Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placefinal2))
                            .into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (autoFullscreen) {
                enterFullscreen();
            }
            Log.d("LiveTvDebug", "at the end of play LiveChannels ");
        }

        // Cleared on every call, even with a null channel, so an autoFullscreen request applies to
        // the next play only.
        autoFullscreen = false;
    }

    /**
     * Narrows the visible list to channels whose name contains the text, ignoring case: "bbc"
     * keeps "BBC One". Each search starts again from allChannels, so searches do not build on each
     * other. Empty text returns with the list unchanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void filterChannels(String text) {
        try {
            if (text.length() == 0) return;
            filteredChannels.clear();
            for (Channel2 item : allChannels) {
                if (item.name.toLowerCase().contains(text.toLowerCase())) {
                    filteredChannels.add(item);
                }
            }
            channelAdapter2.notifyDataSetChanged();
            totalChannels = filteredChannels.size();
            currentIndex = filteredChannels.indexOf(currentChannel);
            if (channelsCountText != null) {
                channelsCountText.setText("(" + channelPosition + " / " + totalChannels + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteNames from the stored ids whose channel still exists in
     * Channel2.byName. Passing "yes" in any case also redraws the channel list. Passing anything
     * else only updates the names, which is how onCreate calls it before the adapter exists.
     */
    private void updateFavouriteList(String refresh) {
        try {
            if (favouritesStore != null) {
                ChannelRepository.favouriteNames.clear();
                Log.d("M3uNormalVlcLiveTvBoxA", "updateFavouriteChNameList: clear...");
                for (String favId : favouritesStore.getAll()) {
                    try {
                        if (favId.startsWith(AppConfig.activePortalUrl)
                                && Channel2.byName.get(favId.substring(AppConfig.activePortalUrl.length())) != null) {
                            ChannelRepository.favouriteNames.add(Channel2.byName.get(favId.substring(AppConfig.activePortalUrl.length())).name);
                            Log.d("M3uNormalVlcLiveTvBoxA", "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (refresh.equalsIgnoreCase("yes")) {
                Log.d("M3uNormalVlcLiveTvBoxA", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                channelAdapter2.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen. Device-specific layout and window flags come first, then view lookup, the
     * favourites and history stores, the video surface, key and list listeners, and finally
     * loadCategories, which creates the channel adapter and starts the first channel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("M3uNormalVlcLiveTvBoxA", "onCreate 11: " + isTablet +
                " " + displayMetrics.densityDpi + " " + displayMetrics.density + " "
                + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // Android TV devices, as decided by HomeActivity.isAndroidTv from the UI mode and density,
        // get their own layout. Later branches using the same check expect matching view ids in
        // both layouts.
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_box_vlc_normal_tv_player_tv);
        } else {
            setContentView(R.layout.activity_m3u_tv_box_vlc_normal_tv_player);
        }

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            applyUiFlags();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));

        } catch (Exception e) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("M3uNormalVlcLiveTvBoxA", "metrics density: " + metrics.density);

        WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Heights between 1000 and 1400 snap to 1080 and heights between 650 and 800 snap to 720.
        // A reported 1050 becomes 1080 and 700 becomes 720. Any other value is kept as reported.
        screenHeight = window.getDefaultDisplay().getHeight();
        Log.d("M3uNormalVlcLiveTvBoxA", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        // Widths between 1850 and 2000 snap to 1920 and widths between 1200 and 1350 snap to 1280.
        // For example, 1900 becomes 1920 and 1300 becomes 1280.
        screenWidth = window.getDefaultDisplay().getWidth();
        Log.d("M3uNormalVlcLiveTvBoxA", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        // The TV and phone EPG adapters are both built on the same epgPrograms Vector, so changes
        // to that Vector appear in whichever one is attached.
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        if (HomeActivity.isAndroidTv(uiModeManager, metrics.densityDpi)) {
            epgAdapterTv = new EpgAdapter(this.epgPrograms, this);
            shortEpgList.setAdapter(this.epgAdapterTv);
        } else {
            epgAdapter = new EpgAdapter(this.epgPrograms, this);
            shortEpgList.setAdapter(this.epgAdapter);
        }

        // Not focusable, so D-pad navigation moves between the category and channel lists without
        // stopping on the EPG list.
        shortEpgList.setFocusable(false);

        playingSampleImg = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImg = (ImageView) findViewById(R.id.epg_sample_img);

        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);
            searchButton.setOnClickListener(view -> showSearchDialog());

            if (this.currentChannel != null && favouritesStore != null) {
                if (favouritesStore.getAll().contains(AppConfig.activePortalUrl + currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }

            // Toggles the playing channel in favourites. A removal sets restoreSelection so the
            // next exitFullscreen keeps the list where it is. favouriteNames is then rebuilt and
            // the list redrawn. The label is only refreshed when the history list is not showing.
            favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (currentChannel != null && favouritesStore != null) {
                            if (favouritesStore.getAll().contains(AppConfig.activePortalUrl + currentChannel.name)) {
                                favouritesStore.deleteFromDb(AppConfig.activePortalUrl + currentChannel.name);
                                restoreSelection = true;
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_SHORT).show();

                            } else {
                                favouritesStore.insertingLiveStreams(AppConfig.activePortalUrl + currentChannel.name);
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.added_to_favourites), Toast.LENGTH_SHORT).show();

                            }

                            updateFavouriteList("yes");

                            if (!showingRecentList) {
                                if (favouriteButton != null) {
                                    if (favouritesStore.getAll().contains(AppConfig.activePortalUrl + currentChannel.name)) {
                                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                                    } else {
                                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView viewingChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        TextView viewingChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        TextView channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        channelsCategory = (TextView) findViewById(R.id.channels_category);
        TextView currentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);
        TextView channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);
        // Both bars work on a 0–100 scale. progressBar2 shows EPG progress.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        epgProgressCalculator = new ProgressCalculator();

        TextView secForward = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            restoreSelection = false;
            String sourceName = AppConfig.portalUsername;
            String portalUsername = AppConfig.portalUsername;
            favouritesCategory = false;
            categoryInitialized = false;
            // Static store, so it is only built when no earlier instance created it.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(this);
            }

            this.historyStore = new HistoryStore(this);
            // "no" skips the redraw because channelAdapter2 is only created later, in
            // loadCategories.
            updateFavouriteList("no");
            // Sets the small-window size before any playback starts, so the first startPlayback
            // sizes the VLC output for the embedded window.
            computeVideoSize();
            surfaceView = findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();
            // The surface is kept unfocusable while small so D-pad focus stays in the lists.
            // enterFullscreen makes it focusable. A tap toggles between small and fullscreen.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });
            categoryList = findViewById(R.id.cat_list);
            channelList = findViewById(R.id.chan_list);

            sampleImg = (ImageView) findViewById(R.id.sample_img);
            resolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);

            try {
                vodDateTime = (TextView) findViewById(R.id.vod_date_time);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                String formattedDate = df.format(c.getTime());
                vodDateTime.setText(formattedDate);
                final Handler handler = new Handler();
                // The text is set immediately, then the 20 s clock loop is started.
                handler.postDelayed(clockUpdateRunnable, 20000);

            } catch (Exception e) {
                e.printStackTrace();
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
            SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);

            // An invalid AppConfig.timeZone makes ZoneId.of throw. The outer catch then skips all
            // list and listener setup below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConfig.timeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
                DateTimeFormatter dateFormat2 = DateTimeFormatter.ofPattern(dateFormatPattern);

                Log.d("M3uNormalVlcLiveTvBoxA", "onCreate: " + AppConfig.timeZone + " " + serverZone + " " + localZone);
            }

            // D-pad right on the category list moves focus to the first channel. The search and
            // favourite buttons are unfocusable for 500 ms so focus goes to the channel list and
            // not to them.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                searchButton.setFocusable(false);
                                favouriteButton.setFocusable(false);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchButton.setFocusable(true);
                                        favouriteButton.setFocusable(true);
                                    }
                                }, 500);

                                Log.d("M3uNormalVlcLiveTvBoxA", "onKey: calls");
                                channelList.setSelection(0);
                                channelList.requestFocus();
                                Animation animationZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                Animation animationUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Returning false lets the list's own key handling run as well.
                    return false;
                }
            });

            // D-pad left returns focus to the categories. Up and down record the direction and
            // show the EPG hint image, using the same 500 ms debounce as hideEpgRunnable.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                categoryList.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                pendingKeyAction = keyDownAction;

                                if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                    lastDownPressTime = SystemClock.uptimeMillis();
                                } else {
                                    epgHidden = false;
                                    new Handler().postDelayed(hideEpgRunnable, 100);
                                    lastDownPressTime = SystemClock.uptimeMillis();
                                    epgSampleImg.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                pendingKeyAction = keyUpAction;
                                if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                    lastDownPressTime = SystemClock.uptimeMillis();
                                } else {
                                    epgHidden = false;
                                    new Handler().postDelayed(hideEpgRunnable, 100);
                                    lastDownPressTime = SystemClock.uptimeMillis();
                                    epgSampleImg.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return false;
                }
            });

            // Both lists are emptied before loadCategories refills them from the first repository
            // category.
            filteredChannels.clear();
            allChannels.clear();
            if (HomeActivity.isAndroidTv(uiModeManager, metrics.densityDpi)) {
                categoryList.setAdapter(new CategoryAdapter(this, ChannelRepository.getCategoryNames()));
            } else {
                categoryList.setAdapter(new CategoryAdapter(this, ChannelRepository.getCategoryNames()));
            }
            Log.d("M3uNormalVlcLiveTvBoxA", "Fresh Load: 5");
            loadCategories();

            // The EPG progress loop starts 3 s after creation and then runs every 8 s.
            new Handler().postDelayed(epgProgressRunnable, 3000);

            // Highlight changes only update the header text right away. Reloading the channel list
            // is left to hideCategoryPreviewRunnable, and the very first event is skipped through
            // categoryInitialized.
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("M3uNormalVlcLiveTvBoxA", "onItemSelected: catlist...");
                        TextView catName = (TextView) view.findViewById(R.id.cat_name);
                        if (catName != null && channelsCategory != null) {
                            // Row 0 always shows the fixed text "Favourite" rather than the row's
                            // own label.
                            if (position == 0) {
                                channelsCategory.setText("Favourite");
                            } else {
                                channelsCategory.setText("" + catName.getText().toString());
                            }
                        }

                        // Each further highlight either pushes back the pending reload or starts a
                        // new 500 ms wait loop.
                        if (categoryInitialized) {
                            selectedCategoryIndex = position;
                            if (sampleImg.getVisibility() == View.VISIBLE) {
                                lastCategoryScrollTime = SystemClock.uptimeMillis();
                            } else {
                                categoryPreviewHidden = false;
                                new Handler().postDelayed(hideCategoryPreviewRunnable, 100);
                                lastCategoryScrollTime = SystemClock.uptimeMillis();
                                sampleImg.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryInitialized = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Clicking a channel in fullscreen only exits fullscreen. While locked, clicks do
            // nothing. A click on the channel already playing goes fullscreen, or resumes playback
            // if it is paused, or plays the channel again once its player is released. Any other
            // channel is played and becomes currentIndex.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (locked) {return;}
                        Channel2 channel = filteredChannels.get(position);

                        // Counts as the same channel when the names are equal, ignoring case.
                        if (channel != null && currentChannel != null
                                && (currentChannel.name.equalsIgnoreCase(channel.name))) {
                            if (libVLC == null) {
                                playChannel(channel);
                            } else if (libVLCMediaPlayer.isPlaying()) {
                                enterFullscreen();
                            } else {
                                libVLCMediaPlayer.play();
                            }
                            return;
                        }

                        Log.d("LiveTvDebug", "ijkVideoView Starts ");
                        currentIndex = position;
                        Channel2 ch = filteredChannels.get(position);
                        playChannel(ch);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Tracks the highlighted row. Position 0 in a list of 25 shows "(1 / 25)", and the
            // channel's name goes into viewingChannelText.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Channel2 selected = filteredChannels.get(position);
                        selectedChannel = selected;
                        try {
                            channelPosition = position + 1;
                            if (channelsCountText != null) {
                                String value = "(" + channelPosition + " / " + totalChannels + ")";
                                channelsCountText.setText(value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        viewingChannelText.setText(selected.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Returning true consumes long presses, so they do nothing and do not also count as a
            // click.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return true;
                }
            });

            // A click loads the category immediately, without the 500 ms wait. It builds the lists
            // the same way as hideCategoryPreviewRunnable, using the clicked position as the row.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullscreen) {return;}

                        selectedCategoryIndex = position;
                        categorySelected = true;
                        filteredChannels.clear();
                        allChannels.clear();
                        if (position == 0) {
                            ChannelRepository.favouriteNames.clear();
                            favouritesCategory = true;
                            showingRecentList = false;
                            for (String favId : favouritesStore.getAll()) {
                                try {
                                    if (favId.startsWith(AppConfig.activePortalUrl)) {
                                        Channel2 fav = Channel2.byName.get(favId.substring(AppConfig.activePortalUrl.length()));
                                        if (fav != null) {
                                            filteredChannels.add(Channel2.byName.get(favId.substring(AppConfig.activePortalUrl.length())));
                                            allChannels.add(Channel2.byName.get(favId.substring(AppConfig.activePortalUrl.length())));
                                            ChannelRepository.favouriteNames.add(Channel2.byName.get(favId.substring(AppConfig.activePortalUrl.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter2.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if (position == 1) {
                            favouritesCategory = false;
                            showingRecentList = true;
                            Vector<String> historyIds = historyStore.getAll();
                            for (int i = historyIds.size() - 1; i >= 0; i--) {
                                String historyId = historyIds.get(i);
                                if (historyId.startsWith(AppConfig.activePortalUrl)) {
                                    Channel2 fav = Channel2.byName.get(historyId.substring(AppConfig.activePortalUrl.length()));
                                    if (fav != null) {
                                        filteredChannels.add(Channel2.byName.get(historyId.substring(AppConfig.activePortalUrl.length())));
                                        allChannels.add(Channel2.byName.get(historyId.substring(AppConfig.activePortalUrl.length())));
                                    }
                                }
                            }
                            channelAdapter2.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            {
                                favouritesCategory = false;
                                showingRecentList = false;
                                Log.d("M3uNormalVlcLiveTvBoxA", "run: else called...");
                                ChannelGroup mainCategory = ChannelRepository.m3uLiveGroups.get(position - 2);

                                if ((mainCategory.name.toLowerCase().contains("adults")) || (mainCategory.name.toLowerCase().contains("adult")) ||
                                        (mainCategory.name.toLowerCase().contains("top xxx"))) {
                                    channelAdapter2.notifyDataSetChanged();
                                    showLockDialog(mainCategory);
                                } else {
                                    filteredChannels.addAll(mainCategory.channels);
                                    allChannels.addAll(mainCategory.channels);
                                    channelAdapter2.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                }
                            }
                        }

                        try {
                            if (!filteredChannels.isEmpty()) {
                                selectedChannel = filteredChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            totalChannels = filteredChannels.size();
                            if (channelsCountText != null) {
                                String value = "(" + channelPosition + " / " + totalChannels + ")";
                                channelsCountText.setText(value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stretches the surface and its container over the whole parent and makes both lists
     * unfocusable, so D-pad keys reach onKeyDown for channel zapping. The VLC output gets the
     * snapped screen size, and the info overlay is shown with its 5 s auto-hide. libVLCMediaPlayer
     * must already exist.
     */
    public void enterFullscreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        surfaceView.setLayoutParams(params);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        params2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params2.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        params2.alignWithParent = true;
        params2.leftMargin = 0;
        params2.topMargin = 0;
        params2.rightMargin = 0;
        videoViewLayout.setLayoutParams(params2);

        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreen = true;

        try {
            windowWidth = screenWidth;
            windowHeight = screenHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The VLC output is not resized along with the view by itself, so it gets the new window
        // size explicitly.
        IVLCVout ivlcVout = libVLCMediaPlayer.getVLCVout();
        ivlcVout.setWindowSize(windowWidth, windowHeight);

        // If the overlay is already visible only its timer is pushed back. Otherwise a new hide
        // loop starts and the overlay is shown.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            lastInfoTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applyUiFlags();

    }

    /**
     * Initial load. It selects category row 2, which is categories.get(0), fills both lists from
     * that category and builds the channel adapter on filteredChannels, then plays the category's
     * first channel. With no categories, get(0) throws, the catch handles it, and no adapter or
     * playback is created.
     */
    private void loadCategories() {
        try {
            filteredChannels.clear();
            allChannels.clear();
            Animation animationZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation animationUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryList.requestFocus();
            categoryList.setSelection(2);
            ChannelGroup firstCategory = ChannelRepository.m3uLiveGroups.get(0);
            filteredChannels.addAll(firstCategory.channels);
            allChannels.addAll(firstCategory.channels);
            totalChannels = firstCategory.channels.size();

            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                channelAdapter2 = new ItemAdapter(this, R.layout.text_item_androidtv, filteredChannels);
            } else {
                channelAdapter2 = new ItemAdapter(this, R.layout.text_item7, filteredChannels);
            }
            channelAdapter2.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter2);
            // Sets currentIndex to 0 before playChannel so the title gets the number "1.".
            if (firstCategory.channels != null && !firstCategory.channels.isEmpty()) {
                currentIndex = 0;
                playChannel(firstCategory.channels.get(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next channel in the visible list. On the last row the current channel is
     * replayed instead: with 10 channels and currentIndex 9 the index stays 9. In fullscreen the
     * info overlay is shown or its timer pushed back.
     */
    public void playNext() {
        try {
            if (currentIndex + 1 < filteredChannels.size()) {
                currentIndex = currentIndex + 1;
                Channel2 newChannel = filteredChannels.get(currentIndex);
                playChannel(newChannel);
            } else {
                playChannel(currentChannel);
            }

            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the previous channel in the visible list. At index 0 it replays the current channel
     * and the index stays 0. In fullscreen the overlay is refreshed the same way as in playNext.
     */
    public void playPrevious() {
        try {
            if (currentIndex - 1 >= 0) {
                currentIndex = currentIndex - 1;
                Channel2 newChannel = filteredChannels.get(currentIndex);
                playChannel(newChannel);
            } else {
                playChannel(currentChannel);
            }

            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the player, removes this activity's surface callback, detaches the views, releases
     * the player, then releases LibVLC and sets libVLC to null. libVLCMediaPlayer still refers to
     * the released player afterwards. A second call returns early because libVLC is null.
     */
    private void releasePlayer() {
        if (this.libVLC == null) {
            return;
        }
        libVLCMediaPlayer.stop();
        IVLCVout ivlcVout = libVLCMediaPlayer.getVLCVout();
        ivlcVout.removeCallback(this);
        ivlcVout.detachViews();
        libVLCMediaPlayer.release();
        libVLC.release();
        libVLC = null;
    }

    /**
     * Converts the small-window size from dp to pixels for the current density: 515 × 290 dp on
     * Android TV and 622 × 350 dp elsewhere. At density 2.0 that is 1030 × 580 or 1244 × 700
     * pixels.
     */
    private void computeVideoSize() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isAndroidTv(uiModeManager, metrics.densityDpi)) {
                this.windowWidth = (int) (515 * metrics.density);
                this.windowHeight = (int) (290 * metrics.density);
            } else {
                this.windowWidth = (int) (622 * metrics.density);
                this.windowHeight = (int) (350 * metrics.density);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a search dialog whose layout depends on the device type. OK with empty text shows a
     * message and keeps the dialog open. Otherwise the dialog closes and the visible list is
     * filtered by the text. Cancel only closes the dialog.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View view;
            if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
                LayoutInflater layoutInflater = getLayoutInflater();
                view = layoutInflater.inflate(R.layout.live_tv_search_dialog, null);
            } else {
                LayoutInflater layoutInflater = getLayoutInflater();
                view = layoutInflater.inflate(R.layout.live_search_dialog, null);
            }

            final EditText editText = (EditText) view.findViewById(R.id.search_et);
            Button searchChannelButton = (Button) view.findViewById(R.id.search_ok_button);
            Button searchCancelButton = (Button) view.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(1);
            dialog.setContentView(view);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchChannelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText != null && LogUtil.isEmpty(editText)) {
                        Toast.makeText(M3uTvBoxVlcNormalTvPlayerActivity.this,
                                getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            filterChannels(editText.getText().toString());
                        }
                    }

                }
            });

            searchCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * PIN gate for restricted categories. The caller has already cleared both lists. A matching
     * PIN adds the category's channels and closes the dialog, and a wrong PIN shows a message and
     * leaves the dialog open. Cancel closes it and the lists stay empty.
     */
    public void showLockDialog(final ChannelGroup mainCategory) {
        try {

            final Dialog dialog = new Dialog(this);
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.lock_dialog, null);

            final EditText editText = (EditText) view.findViewById(R.id.lock_et);
            Button okChannelButton = (Button) view.findViewById(R.id.lock_ok_button);
            Button lockCancelButton = (Button) view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(1);
            dialog.setContentView(view);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okChannelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input is rejected before the comparison, so an empty field never
                    // reaches the PIN check.
                    if (!LogUtil.textEquals(editText, "") && !LogUtil.isEmpty(editText)) {
                        String value = AppConfig.parentPin;
                        if (LogUtil.textMatches(editText, value)) {
                            filteredChannels.addAll(mainCategory.channels);
                            allChannels.addAll(mainCategory.channels);
                            channelAdapter2.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            // The counter counts the unlocked channels.
                            totalChannels = filteredChannels.size();
                            channelsCountText.setText("(" + channelPosition + " / " + totalChannels + ")");
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(M3uTvBoxVlcNormalTvPlayerActivity.this,
                                    getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(M3uTvBoxVlcNormalTvPlayerActivity.this,
                                getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            });

            lockCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base context through LocaleHelper before the framework attaches it, so resources
     * and strings on this screen use the locale that helper provides.
     */
    @Override
    public void attachBaseContext(Context base) {
        Context baseContext = LocaleHelper.wrap(base);
        super.attachBaseContext(baseContext);
    }

    /**
     * Stores the prefixed name only if it is not already present, so replaying a channel does not
     * add a duplicate or move its existing entry.
     */
    private void addToHistory(String ch) {
        try {
            if (historyStore != null) {
                if (!historyStore.getAll().contains(AppConfig.activePortalUrl + ch)) {
                    historyStore.add(AppConfig.activePortalUrl + ch);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Follows a single HTTP redirect so the player gets the final stream address.
    public String resolveStreamUrl(String streamUrl) {
        try {
            URL url = new URL(streamUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "cardimumtea");
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.setReadTimeout(5000);
            int responseCode = connection.getResponseCode();
            Log.v("M3uNormalVlcLiveTvBoxA", " - Status: " + responseCode);
            String location;
            if (responseCode != 200) {
                switch (responseCode) {
                    case 301:
                    case 302:
                    case 303:
                        location = connection.getHeaderField("Location");
                        if (location.startsWith("/")) {
                            // getAuthority keeps the port.
                            location = url.getProtocol() + "://" + url.getAuthority() + location;
                        }
                        break;
                    default:
                        Log.d("M3uNormalVlcLiveTvBoxA", "- default call...");
                        location = streamUrl;
                        break;
                }
            } else {
                location = streamUrl;
            }
            connection.disconnect();
            streamUrl = location;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception, including a missing Location header that makes startsWith throw, the
        // original address is returned unchanged.
        return streamUrl;
    }

    /**
     * Must run on the UI thread, which StreamResolver ensures. A null address, or a call after
     * onDestroy, is ignored.
     * Otherwise the previous player is released and a new LibVLC and MediaPlayer are built with
     * fixed options, request headers and a 16:9 aspect ratio, attached to the surface at the
     * current window size, and started.
     */
    public void startPlayback(String url) {
        if (url != null && !destroyed) {
            releasePlayer();

            ArrayList<String> options = new ArrayList<>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            options.add("--vout=android-display");

            libVLC = new LibVLC(this, options);
            surfaceHolder.setKeepScreenOn(true);

            // These values are set on the LibVLC instance before the player is created. The HTTP
            // user agent set last goes with stream requests.
            libVLC.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            libVLC.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

            libVLCMediaPlayer = new MediaPlayer(libVLC);

            libVLCMediaPlayer.setEventListener(playerEventListener);

            libVLCMediaPlayer.setAspectRatio("16:9");

            // The video output is attached to the current surface with windowWidth and
            // windowHeight, so the size is that of the small window or of fullscreen, depending on
            // which was set last.
            final IVLCVout vout = libVLCMediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.setWindowSize(this.windowWidth, this.windowHeight);
            vout.addCallback(this);
            vout.attachViews(this);

            final Media media = new Media(libVLC, Uri.parse(url));
            libVLCMediaPlayer.setMedia(media);
            // The media is released straight after setMedia, in line with libVLC's reference
            // counting, under which the player holds its own reference to the media.
            media.release();
            libVLCMediaPlayer.play();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uNormalVlcLiveTvBoxA", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only this request code replays the current channel once the launched activity returns.
        if (requestCode == 12219) {
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        surfaceHolder = null;
        // Setting destroyed stops the clock and EPG loops at their next run, because they check it
        // before posting themselves again.
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * In fullscreen, D-pad up plays the next channel and down the previous one. Back first hides a
     * visible info overlay, then exits fullscreen, and both presses are consumed. Outside
     * fullscreen, Back finishes the activity and the key is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && fullscreen) {
            playNext();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && fullscreen) {
            playPrevious();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the visible video size, for example "1280 x 720". If either dimension is 0 the text is
     * cleared.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int
            sarDen) {
        try {
            if (resolutionText != null) {
                layoutWidth = visibleWidth;
                layoutHeight = visibleHeight;
                Log.d("M3uNormalVlcLiveTvBoxA", "onNewVideoLayout: " + layoutWidth + " " + layoutHeight);
                String resolutionText10 = "";
                if (layoutWidth != 0 && layoutHeight != 0) {
                    resolutionText10 = layoutWidth + " x " + layoutHeight;
                }
                resolutionText.setText(resolutionText10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player whenever the activity goes into the background. onResume starts the
     * current channel again.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            resumePlayback = libVLC != null;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumePlayback) {
            resumePlayback = false;
            playChannel(currentChannel);
        }
    }

    /**
     * Surface creation and destruction need no handling here. The callback is only registered
     * because startPlayback adds this activity to the VLC output.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {}

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {}

    /**
     * Returns to the small window. It reselects the playing row unless a favourite was just
     * removed, shrinks the surface and container to the dp sizes, hides the overlay, restores list
     * focus, and resizes the VLC output to the recomputed small-window size. libVLCMediaPlayer
     * must already exist.
     */
    public void exitFullscreen() {
        if (!restoreSelection) {
            try {
                // Only rows that still exist are selected. A currentIndex of -1 passes this test
                // and is handed to setSelection.
                if (currentIndex < filteredChannels.size()) {
                    channelList.setSelection(currentIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        restoreSelection = false;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams params;
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (515 * metrics.density);
            params.height = (int) (290 * metrics.density);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (622 * metrics.density);
            params.height = (int) (350 * metrics.density);
        }

        channelInfoLayout.setVisibility(View.GONE);
        surfaceView.setLayoutParams(params);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        RelativeLayout.LayoutParams params2;
        if (HomeActivity.isAndroidTv(uiModeManager, displayMetrics.densityDpi)) {
            params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params2.width = (int) (515 * displayMetrics.density);
            params2.height = (int) (290 * displayMetrics.density);
        } else {
            params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params2.width = (int) (622 * displayMetrics.density);
            params2.height = (int) (350 * displayMetrics.density);
        }

        videoViewLayout.setLayoutParams(params2);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;
        channelList.requestFocus();

        // Recomputes windowWidth and windowHeight, because enterFullscreen overwrote them with the
        // screen size.
        computeVideoSize();

        libVLCMediaPlayer.getVLCVout().setWindowSize(this.windowWidth, this.windowHeight);
        applyUiFlags();
    }

    /**
     * Delegates hiding the system bars to HomeActivity.hideSystemUi. It is called after every
     * layout change between small and fullscreen.
     */
    public void applyUiFlags() {
        HomeActivity.hideSystemUi(this);
    }

    private void onPlaybackStopped() {
    }

    /**
     * Dispatches player events. On Playing the video track's size is written to the resolution
     * text, EndReached releases the player, and EncounteredError shows a stream-error message.
     */
    public class WeakEventListener implements MediaPlayer.EventListener {
        public WeakReference<M3uTvBoxVlcNormalTvPlayerActivity> activityRef;

        public WeakEventListener(M3uTvBoxVlcNormalTvPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            MediaPlayer.Event mediaEvent = (MediaPlayer.Event) event;
            M3uTvBoxVlcNormalTvPlayerActivity activity = activityRef.get();
            switch (mediaEvent.type) {
                case MediaPlayer.Event.Playing:
                    try {
                        // Reads the track from the outer activity's current player, which is the
                        // player that sent the event, since startPlayback attaches the listener to
                        // each new player.
                        Media.VideoTrack videoTrack = M3uTvBoxVlcNormalTvPlayerActivity.this.libVLCMediaPlayer.getCurrentVideoTrack();
                        String resolutionText10 = "";
                        if (videoTrack != null) {
                            int w = videoTrack.width;
                            int h = videoTrack.height;
                            Log.d("M3uNormalVlcLiveTvBoxA", "ssf: sdfa" + videoTrack.width);
                            resolutionText10 = w + " x " + h;
                        }

                        M3uTvBoxVlcNormalTvPlayerActivity.this.resolutionText.setText(resolutionText10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // At the end of a stream the player is released and no further playback is
                // started.
                case MediaPlayer.Event.EndReached:
                    activity.releasePlayer();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    M3uTvBoxVlcNormalTvPlayerActivity.this.onPlaybackStopped();
                    Toast.makeText(activity, M3uTvBoxVlcNormalTvPlayerActivity.this.getResources()
                            .getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs resolveStreamUrl off the UI thread, then posts startPlayback with the result back to
     * the UI thread, because the player and its views must be set up there.
     */
    public class StreamResolver implements Runnable {
        public M3uTvBoxVlcNormalTvPlayerActivity activity;
        public String url;
        private final int generation = M3uTvBoxVlcNormalTvPlayerActivity.this.resolveGeneration;

        public StreamResolver(M3uTvBoxVlcNormalTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            String resolvedUrl = M3uTvBoxVlcNormalTvPlayerActivity.this.resolveStreamUrl(url);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (generation == M3uTvBoxVlcNormalTvPlayerActivity.this.resolveGeneration) {
                        M3uTvBoxVlcNormalTvPlayerActivity.this.startPlayback(resolvedUrl);
                    }
                }
            });
        }
    }
}
