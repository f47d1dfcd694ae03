/*
 * Plays live channels with LibVLC on a SurfaceView, next to a category list and a channel list,
 * and switches between a small preview box and fullscreen. onCreate wires the views, loads the
 * first group from ChannelRepository and plays its first channel. List clicks, d-pad keys and the
 * next/prev buttons all go through playChannel, which calls startPlayback; startPlayback releases
 * any previous LibVLC and MediaPlayer and builds new ones, and a null libVlc marks that no player
 * is live. currentChannels is what the list shows, and allChannels holds the whole loaded row as
 * the base for search. Self-reposting runnables on main-thread Handlers hide the sample image, the
 * info overlay and the fullscreen buttons, and refresh programme progress every 8 seconds until
 * onDestroy. Favourites and recents are stored as keys made of AppConfig.activePortalUrl followed
 * by the channel name.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.core.content.ContextCompat;

import app.util.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.util.LocaleHelper;
import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.CategoryAdapter2;
import app.core.adapter.ItemAdapter;
import app.core.adapters.EpgAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.model.Channel2;
import app.core.model.ChannelGroup;
import app.core.model.EpgEntry;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.staff.faciltv.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements the LibVLC video-output callbacks so that startPlayback can register this activity
 * with vout.addCallback. Through them it receives onNewVideoLayout, which writes the visible video
 * size into resolutionView.
 */
public class M3uClassicVlcMobileActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    static LinkedList<EpgEntry> epgList = new LinkedList<>();
    /**
     * Static and shared by every instance of this activity. The first onCreate that finds it null
     * creates it, and later instances reuse it, whereas recentsStore is rebuilt on every onCreate.
     */
    public static FavouritesStore favouritesStore = null;
    /**
     * Both sizes are written in onCreate from the default display and snapped to common values
     * when they fall in nearby bands. They are static, so the latest onCreate sets them for all
     * instances.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    /**
     * The constructor reads this pattern once to build timeFormat, so changing it afterwards does
     * not change timeFormat. Parsing "HH:mm" text gives Dates on a single fixed day, so any
     * difference between two parsed times lies within plus or minus 24 hours.
     */
    public static String timePattern = "HH:mm";
    public static String datePattern = "yyyy-MM-dd";

    /**
     * Created in each onCreate. addToRecents does nothing while this field is still null.
     */
    public HistoryStore recentsStore;
    /**
     * Passed to vout.setWindowSize in startPlayback together with windowHeight.
     */
    public int windowWidth;


   public int  windowHeight;
    /**
     * Holds the channel last passed to playChannel with a non-null value. The next/prev fallbacks,
     * restoreRunnable, onActivityResult, filterChannels and the same-channel check on list clicks
     * all read it.
     */
    public Channel2 currentChannel;
    /**
     * Set to the row under the list selection, and to the first channel whenever a category loads
     * a non-empty list. playChannel only shadows this name with its parameter and does not write
     * the field.
     */
    public Channel2 selectedChannel;

    public boolean categorySelected;
    /**
     * True between showControls and hideControls. While true, d-pad up and down switch channels,
     * back leaves fullscreen, category clicks are ignored, and a channel-list click calls
     * hideControls instead of playing.
     */
    public boolean fullscreen;
    /**
     * When true, the next playChannel call with a non-null channel calls showControls. playChannel
     * clears the flag on every call, null or not, so it only affects one call.
     */
    public boolean infoPendingOnLoad;

    public ImageView backArrowImage;
    public LinearLayout backArrowLayout;
    public TextClock clockView;
    public ProgressCalculator epgProgress;

    //vlc items
    public LibVLC libVlc;
    /**
     * startPlayback replaces this on every start and releasePlayer releases it, but it is never
     * set back to null. libVlc is the field that is checked to tell whether a player is live.
     */
    public MediaPlayer mediaPlayer = null;
    public SurfaceHolder surfaceHolder;

    /**
     * These three strings are scratch values that epgProgressRunnable rewrites on each tick from
     * the first EPG entry and the clock.
     */
    public String nowStr;
    public String epgEndStr;
    public String epgStartStr;



    //epg zone checks
    public ZoneId zoneId;
    public ZoneId defaultZoneId;

    /**
     * Set by the channel list's selection listener to the row the focus is on. Its name is shown
     * in channelNameView as a preview label.
     */
    public Channel2 hoveredChannel;

    public ImageButton liveSearchButton;
    public ImageView nextButton;
    public ImageView prevButton;

    public SeekBar progressBar;

    public ListView chanList;

    public ImageView playingSampleImg;
    public RelativeLayout topLayout;
    public ListView epgListView;
    public EpgAdapter epgAdapter;

    public ListView catList;
    public SurfaceView surfaceView;
    public TextView resolutionView;
    public TextView channelNameView;

    public TextView channelNameText;
    public View channelInfoLayout;
    public ImageView channelLogoView;
    /**
     * Set in onDestroy. epgProgressRunnable checks it after every tick and stops reposting itself
     * once it is true.
     */
    public boolean isDestroyed;



    /**
     * Holds the name of the channel that was long-pressed last. The dialog buttons prefix it with
     * activePortalUrl to build the favourites or recents key.
     */
    public String pendingChannelName;
    /**
     * Read from a boolean resource in onCreate. syncHomeScreen only does anything when this is
     * true.
     */
    public boolean isTablet;

    /**
     * Builds the handlers and runnables before onCreate runs. Each new Handler() binds to the
     * looper of the thread that creates it, which is the main thread for an activity the framework
     * creates, so the runnables can touch views. The runnables read views that are only assigned
     * in onCreate, so none of them may run before onCreate.
     */
    public M3uClassicVlcMobileActivity() {
        this.animHandler = new Handler();
        this.videoWidth = 0;
        this.videoHeight = 0;
        // Polls every 100 ms and hides the playing sample image once more than 500 ms have passed
        // since lastSampleTime. For example, if playChannel runs at t = 0, the checks at about 100
        // to 500 ms repost, and the check at about 600 ms hides the image. A channel change inside
        // that window moves lastSampleTime forward and so delays the hide.
        this.hideSampleRunnable = new Runnable() {
            public void run() {
                try {
                    if (SystemClock.uptimeMillis() - M3uClassicVlcMobileActivity.this.lastSampleTime > 500) {
                        M3uClassicVlcMobileActivity.this.sampleHidden = true;
                        M3uClassicVlcMobileActivity.this.playingSampleImg.setVisibility(View.GONE);
                        return;
                    }
                    // The chain reposts only while sampleHidden is false. playChannel clears that
                    // flag each time it starts a new chain.
                    if (!M3uClassicVlcMobileActivity.this.sampleHidden) {
                        new Handler().postDelayed(M3uClassicVlcMobileActivity.this.hideSampleRunnable, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // currentChannels backs chanAdapter and may be a filtered subset. allChannels keeps the
        // full content of the chosen row, so that filterChannels always searches the whole row.
        // Every loader in this class fills both vectors together.
        this.currentChannels = new Vector();
        this.allChannels = new Vector();
        // Used only by playChannel to drop any pending restoreRunnable, so that a delayed replay
        // of the old currentChannel cannot follow the start of a newer channel.
        this.handler = new Handler();
        // When run, it replays currentChannel through playChannel. playChannel removes it from
        // handler before each start.
        this.restoreRunnable = new Runnable() {
            public void run() {
                M3uClassicVlcMobileActivity.this.playChannel(M3uClassicVlcMobileActivity.this.currentChannel);
            }
        };
        // A one-shot flag. When it is set, the next hideControls call skips restoring the list
        // selection, and hideControls then clears it.
        this.skipCategoryReset = false;
        // A value of -1 means no row is selected. From -1, playNextChannel moves to row 0, while
        // playPreviousChannel replays currentChannel.
        this.selectedIndex = -1;
        // Set when a long press opens a dialog, and cleared only by that dialog's buttons. While
        // it is set, channel-list clicks are ignored.
        this.longPressActive = false;
        this.favouritesMode = false;
        this.recentsMode = false;
        this.pendingChannelName = "";
        this.infoHidden = false;
        // Polls once a second and hides the channel info overlay once more than 5000 ms have
        // passed since lastInfoTouchTime. For example, if the overlay is shown at t = 0, the
        // checks at about 1 to 5 s repost, and the check at about 6 s hides it. A channel switch
        // in that window refreshes the timestamp and restarts the count.
        this.hideInfoRunnable = new Runnable() {
            public void run() {
                try {
                    if (SystemClock.uptimeMillis() - M3uClassicVlcMobileActivity.this.lastInfoTouchTime > 5000) {
                        M3uClassicVlcMobileActivity.this.infoHidden = true;
                        if (M3uClassicVlcMobileActivity.this.channelInfoLayout != null) {
                            M3uClassicVlcMobileActivity.this.channelInfoLayout.setVisibility(View.GONE);
                            return;
                        }
                        return;
                    }
                    if (!M3uClassicVlcMobileActivity.this.infoHidden) {
                        new Handler().postDelayed(M3uClassicVlcMobileActivity.this.hideInfoRunnable, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.fadeOutAnim = null;
        this.fadeInAnim = null;
        this.controlsHandler = null;
        // Posted on controlsHandler 5 seconds after a fullscreen touch or a next/prev tap. It
        // fades out and hides the three overlay controls only if the view is still fullscreen;
        // after hideControls they are already gone.
        this.hideControlsRunnable = new Runnable() {
            public void run() {
                Log.d("LEE", "here");
                if (M3uClassicVlcMobileActivity.this.fullscreen) {
                    M3uClassicVlcMobileActivity.this.nextButton.startAnimation(M3uClassicVlcMobileActivity.this.fadeOutAnim);
                    M3uClassicVlcMobileActivity.this.prevButton.startAnimation(M3uClassicVlcMobileActivity.this.fadeOutAnim);
                    M3uClassicVlcMobileActivity.this.backArrowLayout.startAnimation(M3uClassicVlcMobileActivity.this.fadeOutAnim);
                    M3uClassicVlcMobileActivity.this.nextButton.setVisibility(View.GONE);
                    M3uClassicVlcMobileActivity.this.prevButton.setVisibility(View.GONE);
                    M3uClassicVlcMobileActivity.this.backArrowLayout.setVisibility(View.GONE);
                }
            }
        };
        // Shared with epgAdapter, which onCreate builds over this same Vector. epgProgressRunnable
        // treats element 0 as the programme now on air.
        this.epgEntries = new Vector();
        // SimpleDateFormat with no zone argument uses the device's default time zone. So the EPG
        // text and the clock text are both read in that zone.
        this.timeFormat = new SimpleDateFormat(timePattern);
        // Updates the progress of the current programme and repeats every 8 seconds until destroyed
        this.epgProgressRunnable = new Runnable() {
            public void run() {
                try {
                    // When the API level is below 26, there is no channel, or there are no
                    // entries, the work below is skipped but the repost at the end still runs. The
                    // loop therefore keeps ticking and picks up entries once the shared Vector is
                    // filled.
                    if (!(Build.VERSION.SDK_INT < 26 || M3uClassicVlcMobileActivity.this.currentChannel == null || M3uClassicVlcMobileActivity.this.epgEntries == null || M3uClassicVlcMobileActivity.this.epgEntries.isEmpty())) {
                        Log.d("VlcMobileLivePlay", "run: called...1");
                        Calendar calendar = Calendar.getInstance();
                        // This check only writes a log line when the first entry's end text equals
                        // the current clock text. Nothing is reloaded here.
                        if (M3uClassicVlcMobileActivity.this.epgEntries.get(0).end.equalsIgnoreCase(M3uClassicVlcMobileActivity.this.timeFormat.format(calendar.getTime()))) {
                            Log.d("VlcMobileLivePlay", "run: update please...");
                        }
                        if (!M3uClassicVlcMobileActivity.this.epgEntries.isEmpty()) {
                                Log.d("VlcMobileLivePlay", "run: run 222...");
                                // Start, now and end are all parsed with the same pattern, so the
                                // three Dates share one day and can be subtracted directly.
                                M3uClassicVlcMobileActivity.this.epgStartStr = String.valueOf(M3uClassicVlcMobileActivity.this.epgEntries.get(0).start);
                                M3uClassicVlcMobileActivity.this.nowStr = M3uClassicVlcMobileActivity.this.timeFormat.format(calendar.getTime());
                                M3uClassicVlcMobileActivity.this.epgEndStr = String.valueOf(M3uClassicVlcMobileActivity.this.epgEntries.get(0).end);

                                Date startDate = M3uClassicVlcMobileActivity.this.timeFormat.parse(M3uClassicVlcMobileActivity.this.epgStartStr);
                                Date nowDate = M3uClassicVlcMobileActivity.this.timeFormat.parse(M3uClassicVlcMobileActivity.this.nowStr);
                                Date endDate = M3uClassicVlcMobileActivity.this.timeFormat.parse(M3uClassicVlcMobileActivity.this.epgEndStr);

                                int progress;
                                // This branch is taken when the start text carries a PM marker and
                                // the current time text an AM marker. It measures start minus now
                                // rather than now minus start, and passes the parts to
                                // LogUtil.sumWithOffset together with 86400, the number of seconds
                                // in a day.
                                if ((M3uClassicVlcMobileActivity.this.epgStartStr.contains("PM") || M3uClassicVlcMobileActivity.this.epgStartStr.contains("pm")) && (M3uClassicVlcMobileActivity.this.nowStr.contains("AM") || M3uClassicVlcMobileActivity.this.nowStr.contains("am"))) {
                                    long difference = startDate.getTime() - nowDate.getTime();
                                    int startHours = (int) (difference / 3600000L);
                                    int startMinutes = (int) (difference / 60000L) % 60;
                                    long startSeconds = (int) (difference / 1000L) % 60;
                                    String stringStartVal = startHours + ":" + startMinutes + ":" + startSeconds;
                                    long startTimeElapsed = LogUtil.sumWithOffset(TimeUnit.HOURS.toSeconds(startHours), TimeUnit.MINUTES.toSeconds(startMinutes), startSeconds, 86400L);

                                    // The programme length is the end Date minus the start Date.
                                    // Here it goes to LogUtil.sumWithOffset along with 86400 and
                                    // 1000, and the result is stored as epgDurationValue before
                                    // the progress is computed.
                                    long endDifference = endDate.getTime() - startDate.getTime();
                                    int endHours = (int) (endDifference / 3600000L);
                                    int endMinutes = (int) (endDifference / 60000L) % 60;
                                    long endSeconds = (int) (endDifference / 1000L) % 60;
                                    long endTimeElapsed = LogUtil.sumWithOffset(TimeUnit.HOURS.toSeconds(endHours), TimeUnit.MINUTES.toSeconds(endMinutes), endSeconds, 86400L, 1000L);

                                    M3uClassicVlcMobileActivity.this.epgDurationValue = endTimeElapsed;
                                    progress = M3uClassicVlcMobileActivity.this.epgProgress.calculate(startTimeElapsed * 1000L, endTimeElapsed);
                                } else {
                                    // Elapsed time is now minus start. For example, with a start
                                    // of 21:00 and a now of 21:40, startDifference = 2,400,000 ms.
                                    long startDifference = nowDate.getTime() - startDate.getTime();
                                    // Handles a programme that crosses midnight. With start 23:30,
                                    // end 00:30 and now 00:10, now minus start = -23 h 20 min.
                                    // That value is negative and end is before start, so a day is
                                    // added, giving 40 min = 2,400,000 ms.
                                    if (startDifference < 0L && endDate.before(startDate)) {
                                        startDifference += TimeUnit.DAYS.toMillis(1);
                                    }
                                    // Integer division truncates toward zero and % 60 keeps the
                                    // remainder within a unit. For example, 2,400,000 ms gives 0
                                    // hours, 40 minutes and 0 seconds, so startTimeElapsed = 2400
                                    // s, which is passed on as 2,400,000 ms.
                                    int startHours = (int) (startDifference / 3600000L);
                                    int startMinutes = (int) (startDifference / 60000L) % 60;
                                    long startSeconds = (int) (startDifference / 1000L) % 60;
                                    String startime = startHours + ":" + startMinutes + ":" + startSeconds;
                                    long startTimeElapsed = TimeUnit.HOURS.toSeconds(startHours) + TimeUnit.MINUTES.toSeconds(startMinutes) + startSeconds;

                                    long endDifference = endDate.getTime() - startDate.getTime();
                                    int endHours = (int) (endDifference / 3600000L);
                                    int endMinutes = (int) (endDifference / 60000L) % 60;
                                    long endSeconds = (int) (endDifference / 1000L) % 60;
                                    long endHoursSeconds = TimeUnit.HOURS.toSeconds(endHours);
                                    long endMinutesSeconds = TimeUnit.MINUTES.toSeconds(endMinutes);
                                    // The duration parts are combined by LogUtil.sumScaled with
                                    // 1000L. The sign test below then decides whether the
                                    // programme is measured across midnight.
                                    long durationMillis = LogUtil.sumScaled(endHoursSeconds, endMinutesSeconds, endSeconds, 1000L);

                                    // If durationMillis is negative, the duration is rebuilt as
                                    // (24:00 − start) + (end − 00:00). For start 23:30 and end
                                    // 00:30, that is 30 min + 30 min = 3,600,000 ms.
                                    if (durationMillis < 0L) {
                                        // SimpleDateFormat is lenient by default, so "24:00"
                                        // parses to 00:00 of the following day. This makes 24:00
                                        // minus start equal the time left before midnight.
                                        Date maxDate = M3uClassicVlcMobileActivity.this.timeFormat.parse("24:00");
                                        Date minDate = M3uClassicVlcMobileActivity.this.timeFormat.parse("00:00");

                                        long diff1 = maxDate.getTime() - startDate.getTime();
                                        long diffSum = endDate.getTime() - minDate.getTime() + diff1;
                                        M3uClassicVlcMobileActivity.this.epgDurationValue = diffSum;
                                        progress = M3uClassicVlcMobileActivity.this.epgProgress.calculate(startTimeElapsed * 1000L, diffSum);
                                    } else {
                                        M3uClassicVlcMobileActivity.this.epgDurationValue = durationMillis;
                                        progress = M3uClassicVlcMobileActivity.this.epgProgress.calculate(startTimeElapsed * 1000L, durationMillis);
                                    }
                                }
                                // progressBar has a range of 0 to 100, set in onCreate, and
                                // playChannel resets it to 0 whenever a new channel starts.
                                M3uClassicVlcMobileActivity.this.progressBar.setProgress(progress);
                        }

                    }
                } catch (Exception e) {
                    // Parse and index errors are only printed. The repost below still runs, so a
                    // single bad entry does not stop the loop.
                    e.printStackTrace();
                }

                // Reposting every 8 s on a new main-thread Handler keeps the loop running. The
                // first run is posted from onCreate with a 3 s delay.
                if (!M3uClassicVlcMobileActivity.this.isDestroyed) {
                    new Handler().postDelayed(M3uClassicVlcMobileActivity.this.epgProgressRunnable, 8000);
                }
            }
        };
        // One listener instance is built here and handed to every MediaPlayer that startPlayback
        // creates.
        this.playerEventListener = new PlayerEventListener(this);
    }

    public Vector<EpgEntry> epgEntries;

    /**
     * Holds its owner through a WeakReference, which it uses for releasePlayer and as the Toast
     * context. As a non-static inner class, the Playing case also reads mediaPlayer and
     * resolutionView of the enclosing activity directly.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<M3uClassicVlcMobileActivity> mOwner;

        public PlayerEventListener(M3uClassicVlcMobileActivity owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            M3uClassicVlcMobileActivity player = mOwner.get();

            switch (event.type) {
                // A stream that ends tears down the whole LibVLC instance, which leaves libVlc
                // null. Tapping the same channel in the list then replays it through playChannel.
                case MediaPlayer.Event.EndReached:
                    releaseFromActivity(player);
                    break;
                // Shows the size of the current video track as "width x height", or an empty text
                // when there is no video track. onNewVideoLayout writes the same view later with
                // the visible size.
                case MediaPlayer.Event.Playing:
                    try {
                        Media.VideoTrack currentVideoTrack = mediaPlayer.getCurrentVideoTrack();
                        String resVal = "";
                        if (currentVideoTrack != null) {
                            int width = currentVideoTrack.width;
                            int height = currentVideoTrack.height;
                            Log.d("VlcMobileLivePlay", "ssf: sdfa" + currentVideoTrack.width);
                            resVal = width + " x " + height;
                        }
                        resolutionView.setText(resVal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // An error only shows a toast. The player stays in place until the next channel
                // change, a pause or onDestroy.
                case MediaPlayer.Event.EncounteredError:
                    Toast.makeText(player, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;

            }
        }

    }


    /**
     * These static helpers let listener code reach instance methods through an explicit activity
     * reference.
     */
    public static void releaseFromActivity(M3uClassicVlcMobileActivity activity){
        activity.releasePlayer();
    }


    public static void filterFromActivity(M3uClassicVlcMobileActivity activity, String result){
        activity.filterChannels(result);
    }


    /**
     * Switches to fullscreen. The surface gets match_parent size with no margins and takes
     * focus, and both lists become unfocusable so keys reach the surface and onKeyDown.
     */
    public void showControls() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // MATCH_PARENT with zero left, top and right margins undoes the density-specific preview
        // size and margins that onCreate and hideControls set.
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
        relParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        relParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        relParams.alignWithParent = true;
        relParams.leftMargin = 0;
        relParams.topMargin = 0;
        relParams.rightMargin = 0;
        this.surfaceView.setLayoutParams(relParams);
        this.surfaceView.setFocusable(true);
        this.surfaceView.requestFocus();
        this.catList.setFocusable(false);
        this.chanList.setFocusable(false);
        this.fullscreen = true;
        // If the overlay is already visible, its hide-polling chain is already running, so only
        // the timestamp is moved forward. Otherwise a new chain is started and the overlay is
        // shown, which keeps exactly one chain alive.
        if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
            this.lastInfoTouchTime = SystemClock.uptimeMillis();
        } else {
            this.infoHidden = false;
            new Handler().postDelayed(this.hideInfoRunnable, 1000);
            this.lastInfoTouchTime = SystemClock.uptimeMillis();
            this.channelInfoLayout.setVisibility(View.VISIBLE);
        }
        // On tablets this hides the system UI again after the layout change.
        syncHomeScreen();
    }

    /**
     * Asks for the parental PIN before the channels of a group whose name contains "adult" are
     * listed. The category click has already cleared both lists, so Cancel leaves the channel list
     * empty. A correct PIN appends the group's channels and moves to the top.
     */
    public void showPinDialog(final ChannelGroup selectedGroup) {
        try {
            // custom dialog
            final Dialog dialog = new Dialog(this);
            LayoutInflater layoutInflater = this.getLayoutInflater();

            final View view = layoutInflater.inflate(R.layout.lock_dialog, null);
            final EditText lockEditText = (EditText) view.findViewById(R.id.lock_et);
            Button cancelOkayButton = (Button) view.findViewById(R.id.lock_ok_button);
            Button cancelLockButton = (Button) view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancelOkayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input only shows a toast, and the dialog stays open.
                    if (LogUtil.textEquals(lockEditText, "") || LogUtil.isTextEmpty(lockEditText)) {
                        Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (LogUtil.textMatches(lockEditText, AppConfig.parentPin)) {
                        currentChannels.addAll(selectedGroup.channels);
                        allChannels.addAll(selectedGroup.channels);
                        chanAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);

                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelLockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog.isShowing()){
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
     * Recents keys are AppConfig.activePortalUrl followed by the channel name. This is the same
     * key form the category and long-press handlers strip before looking up
     * Channel2.byName. A name that is already stored is not added again.
     */
    public final void addToRecents(String channelName) {
        try {
            // The contains check reads the whole store on each play, and this is what stops a
            // replayed channel from being added again.
            if (this.recentsStore != null && !this.recentsStore.getAll().contains(AppConfig.activePortalUrl + channelName)) {
                this.recentsStore.add(AppConfig.activePortalUrl + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before the activity uses it, so resources
        // resolve in the locale that LocaleHelper picks.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }


    /**
     * Leaves fullscreen. It restores the channel-list selection, shrinks the surface back to a
     * preview box sized for the screen density, and hands focus back to the lists. The overlay
     * buttons are hidden without a fade.
     */
    public void hideControls() {
        if (!this.skipCategoryReset) {
            try {
                // The bound check keeps setSelection from pointing past the end of a list that has
                // shrunk, for example after a filter or a category change.
                if (this.selectedIndex < this.currentChannels.size()) {
                    this.chanList.setSelection(this.selectedIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.skipCategoryReset = false;
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        RelativeLayout.LayoutParams relParams;
        // Sizes are given in dp and multiplied by density, which is densityDpi / 160. At 480 dpi
        // the density is 3.0, so 200 dp = 600 px and the 395 dp left margin = 1185 px. At 560 dpi
        // the density is 3.5, so 270 dp = 945 px.
        switch (outMetrics.densityDpi) {
            case 480:
                ViewGroup.LayoutParams layoutParams2 = this.chanList.getLayoutParams();
                layoutParams2.width = (int) (200.0f * outMetrics.density);
                this.chanList.setLayoutParams(layoutParams2);
                relParams = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
                relParams.width = (int) (200.0f * outMetrics.density);
                relParams.height = (int) (106.0f * outMetrics.density);
                relParams.leftMargin = (int) (395.0f * outMetrics.density);
                relParams.topMargin = (int) (50.0f * outMetrics.density);
                this.surfaceView.setLayoutParams(relParams);
                RelativeLayout.LayoutParams relParams2 = (RelativeLayout.LayoutParams) this.channelNameView.getLayoutParams();
                relParams2.width = (int) (200.0f * outMetrics.density);
                relParams2.leftMargin = (int) (395.0f * outMetrics.density);
                this.channelNameView.setLayoutParams(relParams2);
                break;
            case 560:
                ViewGroup.LayoutParams layoutParams = this.catList.getLayoutParams();
                layoutParams.width = (int) (190.0f * outMetrics.density);
                this.catList.setLayoutParams(layoutParams);
                relParams = (RelativeLayout.LayoutParams) this.chanList.getLayoutParams();
                relParams.width = (int) (275.0f * outMetrics.density);
                relParams.leftMargin = (int) (215.0f * outMetrics.density);
                this.chanList.setLayoutParams(relParams);
                RelativeLayout.LayoutParams relParams3 = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
                relParams3.width = (int) (270.0f * outMetrics.density);
                relParams3.height = (int) (136.0f * outMetrics.density);
                relParams3.leftMargin = (int) (500.0f * outMetrics.density);
                relParams3.topMargin = (int) (50.0f * outMetrics.density);
                this.surfaceView.setLayoutParams(relParams3);
                RelativeLayout.LayoutParams relParams4 = (RelativeLayout.LayoutParams) this.channelNameView.getLayoutParams();
                relParams4.width = (int) (270.0f * outMetrics.density);
                relParams4.leftMargin = (int) (500.0f * outMetrics.density);
                relParams4.topMargin = (int) (190.0f * outMetrics.density);
                this.channelNameView.setLayoutParams(relParams4);
                break;
            // Any other density uses one fixed preview box. Only this branch also hides the
            // channel info overlay.
            default:
                relParams = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
                relParams.width = (int) (230.0f * outMetrics.density);
                relParams.height = (int) (116.0f * outMetrics.density);
                relParams.leftMargin = (int) (430.0f * outMetrics.density);
                relParams.topMargin = (int) (50.0f * outMetrics.density);
                this.channelInfoLayout.setVisibility(View.GONE);
                this.surfaceView.setLayoutParams(relParams);
                break;
        }
        this.surfaceView.clearFocus();
        this.surfaceView.setFocusable(false);
        this.catList.setFocusable(true);
        this.chanList.setFocusable(true);
        this.fullscreen = false;
        this.chanList.requestFocus();
        // The overlay buttons are looked up late in onCreate, so they are checked for null before
        // being hidden.
        if (!(this.nextButton == null || this.prevButton == null || this.backArrowLayout == null)) {
            this.nextButton.setVisibility(View.GONE);
            this.prevButton.setVisibility(View.GONE);
            this.backArrowLayout.setVisibility(View.GONE);
        }
        syncHomeScreen();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == 19 && this.fullscreen) { // next channel
            playNextChannel();
        } else if (i == 20 && this.fullscreen) { // prev channel
            playPreviousChannel();
        } else {
            boolean isFullscreen = this.fullscreen;
        }
        // Every key other than back, including up and down after a switch, still goes to the
        // default handling.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        // In fullscreen, back works in two steps: the first press hides a visible info overlay,
        // and the next press leaves fullscreen. The activity only finishes from the preview
        // layout.
        if (this.fullscreen) {
            if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                this.channelInfoLayout.setVisibility(View.GONE);
            } else {
                hideControls();
            }
            return true;
        }
        finish();
        return super.onKeyDown(i, keyEvent);
    }

    private Handler animHandler;

    /**
     * Called after each layout switch and in onCreate. It only acts on tablets.
     */
    public void syncHomeScreen() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Moves one row down in currentChannels without wrapping around. For example, with 5 rows and
     * selectedIndex 4, the current channel is replayed and the index stays at 4.
     */
    public void playNextChannel() {
        try {
            Channel2 nextChannel = null;
            if (this.selectedIndex + 1 < this.currentChannels.size()) {
                this.selectedIndex++;
                nextChannel = this.currentChannels.get(this.selectedIndex);
            } else {
                nextChannel = this.currentChannel;
            }
            playChannel(nextChannel);
            // In fullscreen, the info overlay is shown or kept up so the new channel's name and
            // logo can be seen. This uses the same single-chain rule as showControls.
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.infoHidden = false;
                    new Handler().postDelayed(this.hideInfoRunnable, 1000);
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built in onCreate over currentChannels. Every change to currentChannels in this class is
     * followed by notifyDataSetChanged on it.
     */
    public ItemAdapter chanAdapter;
    /**
     * Hold the last visible video size reported by onNewVideoLayout.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * Moves one row up in currentChannels without wrapping around. At row 0, or with no selection,
     * it replays currentChannel.
     */
    public void playPreviousChannel() {
        try {
            Channel2 prevChannel = null;
            if (this.selectedIndex - 1 >= 0) {
                this.selectedIndex--;
                prevChannel = this.currentChannels.get(this.selectedIndex);
            } else {
                prevChannel = this.currentChannel;
            }
            playChannel(prevChannel);
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.infoHidden = false;
                    new Handler().postDelayed(this.hideInfoRunnable, 1000);
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Runnable hideSampleRunnable;
    /**
     * Time, in uptimeMillis, of the last channel start. hideSampleRunnable measures its 500 ms
     * from this value.
     */
    public long lastSampleTime;
    /**
     * Time, in uptimeMillis, of the last reason to show the info overlay. hideInfoRunnable
     * measures its 5000 ms from this value.
     */
    public long lastInfoTouchTime;

    public boolean sampleHidden;
    public Vector<Channel2> currentChannels;
    public Vector<Channel2> allChannels;
    public Handler handler;

    /**
     * The programme duration as last computed by epgProgressRunnable.
     */
    public long epgDurationValue;
    public Runnable restoreRunnable;
    public boolean skipCategoryReset;



    public int selectedIndex;
    public boolean longPressActive;

    public boolean favouritesMode;
    public boolean recentsMode;
    public Animation fadeInAnim;
    public Animation fadeOutAnim;

    /**
     * Created in onCreate, so the next/prev and surface-touch handlers that post on it only work
     * after onCreate.
     */
    public Handler controlsHandler;
    public Runnable hideControlsRunnable;
    public SimpleDateFormat timeFormat;

    public boolean infoHidden;
    public Runnable hideInfoRunnable;
    public Runnable epgProgressRunnable;
    public MediaPlayer.EventListener playerEventListener;


    /**
     * Starts a channel. It resets progress, cancels a pending restore, builds a new player through
     * startPlayback, records currentChannel, flashes the sample image, adds the channel to
     * recents, and fills the info overlay with the row number, name and logo. A null channel does
     * nothing except clear infoPendingOnLoad.
     */
    public void playChannel(final Channel2 selectedChannel) {


        if (selectedChannel != null) {
            if (this.progressBar != null) {
                // Clears the previous programme's progress until the next EPG tick computes a new
                // value.
                this.progressBar.setProgress(0);
            }
            // The label shows the 1-based row number. For example, selectedIndex 2 gives "3. "
            // before the name. Callers set selectedIndex before calling, so the number matches the
            // row played.
            int chanNum = this.selectedIndex + 1;

            handler.removeCallbacks(restoreRunnable);


            // startPlayback releases any live player first. Each call therefore ends with exactly
            // one LibVLC instance for the new URL.
            startPlayback(selectedChannel.url);

            Log.d("Bala", "ijkVideoView Actually Starts ");

            this.currentChannel = selectedChannel;

            try {
                if (Build.VERSION.SDK_INT >= 26) {


                    // If the image is already visible its polling chain is running, so only the
                    // timestamp is moved forward.
                    if (this.playingSampleImg.getVisibility() == View.VISIBLE) {
                        this.lastSampleTime = SystemClock.uptimeMillis();
                    } else {
                        this.sampleHidden = false;
                        new Handler().postDelayed(this.hideSampleRunnable, 100);
                        this.lastSampleTime = SystemClock.uptimeMillis();
                        this.playingSampleImg.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // The recents key uses the same activePortalUrl prefix that the recents row strips
                // off before looking up Channel2.byName.
                this.addToRecents(selectedChannel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }


            LogUtil.appendAndSetText(new StringBuilder().append(chanNum).append(". "), selectedChannel.name, this.channelNameText);
            try {
                // An empty logo string loads the placeholder drawable directly. Otherwise Glide
                // shows the same drawable while loading and if loading fails.
                if (selectedChannel.logo.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogoView);
                } else {
                    ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(selectedChannel.logo).placeholder(R.drawable.placefinal2)).error(R.drawable.placefinal2)).into(this.channelLogoView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Enters fullscreen if a caller requested it before this play.
            if (this.infoPendingOnLoad) {
                showControls();
            }
        }
        this.infoPendingOnLoad = false;

    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_m3u_classic_vlc_mobile);
        try {
            this.topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The background image loads through Glide. The top layout shows the settings colour
            // while loading and if loading fails.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    M3uClassicVlcMobileActivity.this.topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    M3uClassicVlcMobileActivity.this.topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicVlcMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    M3uClassicVlcMobileActivity.this.topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicVlcMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }

            });
        } catch (Exception e) {
            // If starting the load throws, the same colour is applied directly.
            this.topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Both paths set FLAG_KEEP_SCREEN_ON and FLAG_FULLSCREEN. Tablets also hide the action bar
        // and get the tablet layout hook.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            syncHomeScreen();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        // Created before the EPG loop can first run, which is 3 s later.
        this.epgProgress = new ProgressCalculator();

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Log.d("VlcMobileLivePlay", "metrics density: " + outMetrics.density);

        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The raw height is snapped into bands. For example, 1200 becomes 1080 and 700 becomes
        // 720, while values outside both bands, such as 1600, are kept as they are.
        screenHeight = manager.getDefaultDisplay().getHeight();
        Log.d("VlcMobileLivePlay", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            //set to 1080 p
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = manager.getDefaultDisplay().getWidth();
        Log.d("VlcMobileLivePlay", "Width: " + screenWidth);
        // The width is snapped the same way. For example, 1900 becomes 1920 and 1300 becomes 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            //set to 1080 p
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }


        this.epgListView = (ListView) findViewById(R.id.short_epg);
        // The adapter wraps epgEntries itself, so entries added to that Vector show here once the
        // adapter is notified.
        this.epgAdapter = new EpgAdapter(this.epgEntries, this);
        this.epgListView.setAdapter(this.epgAdapter);


        this.playingSampleImg = (ImageView) findViewById(R.id.playing_sample_img);
        this.progressBar = (SeekBar) findViewById(R.id.progressBar2);
        // The progress bar runs from 0 to 100, which is the range the EPG loop writes into it.
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);

        TextView channelNowInfoText = (TextView) findViewById(R.id.channel_full_program);
        TextView channelNowInfoDate = (TextView) findViewById(R.id.current_program_date_time);
        TextView channelNextInfoText = (TextView) findViewById(R.id.channel_next_full_program);
        TextView channelNextInfoDate = (TextView) findViewById(R.id.next_program_date_time);


        this.channelNameView = (TextView) findViewById(R.id.viewing_channel_text);
        this.channelInfoLayout = findViewById(R.id.channel_info_layout);
        this.channelLogoView = (ImageView) findViewById(R.id.channel_full_logo);
        this.channelNameText = (TextView) findViewById(R.id.channel_full_name);

        // The zone ids are only computed and logged here.
        if (Build.VERSION.SDK_INT >= 26) {
            SimpleDateFormat javaDateFormat = new SimpleDateFormat(datePattern);
            SimpleDateFormat javaTimeFormat = new SimpleDateFormat(timePattern);
            zoneId = ZoneId.of(AppConfig.timeZone);
            this.defaultZoneId = ZoneId.of(TimeZone.getDefault().getID());

            DateTimeFormatter javaTimeFormatter = DateTimeFormatter.ofPattern(timePattern);

            DateTimeFormatter javaDateFormatter = DateTimeFormatter.ofPattern(datePattern);



            Log.d("VlcMobileLivePlay", "onCreate: "+AppConfig.timeZone+" "+zoneId+" "+defaultZoneId);
        }
        try {
            this.skipCategoryReset = false;

            String portalUsername = AppConfig.portalUsername;
            String portalPassword = AppConfig.portalPassword;

            this.favouritesMode = false;

            // Created only once per process, as it is static. Every later instance reuses the same
            // store.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(this);
            }

            recentsStore = new HistoryStore(this);

            // The surface starts as an unfocusable preview so that d-pad focus stays on the lists.
            // showControls makes it focusable.
            this.surfaceView = (SurfaceView) findViewById(R.id.surface);
            this.surfaceHolder = this.surfaceView.getHolder();
            this.surfaceView.clearFocus();
            this.surfaceView.setFocusable(false);

            this.surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!M3uClassicVlcMobileActivity.this.fullscreen) {
                        showControls();
                    } else {
                        hideControls();
                    }
                }
            });


            this.catList = (ListView) findViewById(R.id.cat_list);
            this.chanList = (ListView) findViewById(R.id.chan_list);
            this.resolutionView = (TextView) findViewById(R.id.channel_resolution);


            // Category rows: 0 is favourites, 1 is recents, and each row from 2 on maps to
            // ChannelRepository.m3uLiveGroups[row - 2].
            this.catList.setAdapter(new CategoryAdapter2(this, ChannelRepository.getCategories()));

            // Row 2 is the first repository group, which is the group loaded into the list below.
            // The highlighted category therefore matches the channels shown.
            this.catList.setSelection(2);

            this.currentChannels.clear();
            this.allChannels.clear();

            ChannelGroup firstGroup = ChannelRepository.m3uLiveGroups.get(0);
            this.currentChannels.addAll(firstGroup.channels);
            this.allChannels.addAll(firstGroup.channels);
            // The adapter wraps currentChannels itself, so every change in this class works by
            // mutating that Vector and notifying.
            this.chanAdapter = new ItemAdapter(this, R.layout.text_item49, this.currentChannels);


            this.chanAdapter.notifyDataSetChanged();

            chanList.setAdapter(chanAdapter);

            chanList.requestFocus();
            chanList.setSelection(0);
            // With a non-empty first group, row 0 starts playing at once and selectedIndex is set
            // so that next and previous move from there.
            if (firstGroup.channels != null && !firstGroup.channels.isEmpty()) {
                this.selectedIndex = 0;
                playChannel(firstGroup.channels.get(0));
            }

            // Category clicks reload both channel vectors from favourites, from recents or from a
            // group. Both vectors are cleared first, so any filter from the search dialog is
            // dropped.
            this.catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Clicks are ignored while fullscreen, because the lists are then
                        // unfocusable and hidden behind the video.
                        if (M3uClassicVlcMobileActivity.this.fullscreen) {
                            return;
                        }
                        M3uClassicVlcMobileActivity.this.categorySelected = true;
                        M3uClassicVlcMobileActivity.this.currentChannels.clear();
                        M3uClassicVlcMobileActivity.this.allChannels.clear();
                        if (position == 0) {
                            M3uClassicVlcMobileActivity.this.favouritesMode = true;
                            M3uClassicVlcMobileActivity.this.recentsMode = false;
                            Vector<String> items = favouritesStore.getAll();

                            // Only keys with the activePortalUrl prefix are used. Names that no
                            // longer resolve in Channel2.byName are skipped, so stale
                            // favourites simply don't appear.
                            for (String key : items) {
                                try {
                                    if (key.startsWith(AppConfig.activePortalUrl)) {
                                        if (Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                            M3uClassicVlcMobileActivity.this.currentChannels.add(Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())));
                                            M3uClassicVlcMobileActivity.this.allChannels.add(Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            M3uClassicVlcMobileActivity.this.chanAdapter.notifyDataSetChanged();
                            M3uClassicVlcMobileActivity.this.chanList.invalidate();
                            M3uClassicVlcMobileActivity.this.chanList.setSelection(0);
                        } else if (position == 1) {
                            M3uClassicVlcMobileActivity.this.favouritesMode = false;
                            M3uClassicVlcMobileActivity.this.recentsMode = true;
                            Vector<String> items = M3uClassicVlcMobileActivity.this.recentsStore.getAll();
                            // Recents are read from the last stored key to the first, so the list
                            // shows them in the reverse of the store's order. Keys from other
                            // playlists and names that no longer resolve are skipped.
                            for (int i = items.size() - 1; i >= 0; i--) {
                                String key = items.get(i);
                                if (key.startsWith(AppConfig.activePortalUrl)) {
                                    if (Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                        M3uClassicVlcMobileActivity.this.currentChannels.add(Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())));
                                        M3uClassicVlcMobileActivity.this.allChannels.add(Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())));
                                    }
                                }
                            }
                            M3uClassicVlcMobileActivity.this.chanAdapter.notifyDataSetChanged();
                            M3uClassicVlcMobileActivity.this.chanList.invalidate();
                            M3uClassicVlcMobileActivity.this.chanList.setSelection(0);
                        } else {
                            M3uClassicVlcMobileActivity.this.favouritesMode = false;
                            M3uClassicVlcMobileActivity.this.recentsMode = false;
                            ChannelGroup group = ChannelRepository.m3uLiveGroups.get(position - 2);

                            // Any group whose name contains "adult", in any case, goes through the
                            // PIN dialog. The list has just been cleared, so it shows empty until
                            // the correct PIN is entered.
                            if (group.name.toLowerCase().contains("adults") || group.name.toLowerCase().contains("adult")) {
                                M3uClassicVlcMobileActivity.this.chanAdapter.notifyDataSetChanged();
                                showPinDialog(group);

                            } else {
                                M3uClassicVlcMobileActivity.this.currentChannels.addAll(group.channels);
                                M3uClassicVlcMobileActivity.this.allChannels.addAll(group.channels);

                                M3uClassicVlcMobileActivity.this.chanAdapter.notifyDataSetChanged();
                                M3uClassicVlcMobileActivity.this.chanList.invalidate();
                                M3uClassicVlcMobileActivity.this.chanList.setSelection(0);
                            }
                        }
                        try {
                            // After a reload, selectedChannel points at the first row. With an
                            // empty list it keeps its old value.
                            if (!M3uClassicVlcMobileActivity.this.currentChannels.isEmpty()) {
                                M3uClassicVlcMobileActivity.this.selectedChannel = M3uClassicVlcMobileActivity.this.currentChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });

            // A click plays the row, unless the view is fullscreen, where it only leaves
            // fullscreen, or unless a long-press dialog is open.
            this.chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (M3uClassicVlcMobileActivity.this.fullscreen) {
                            M3uClassicVlcMobileActivity.this.hideControls();
                            return;
                        }
                        // The long-click handler returns false, so the press is not consumed. This
                        // flag makes the handler ignore clicks until a dialog button clears it.
                        if (M3uClassicVlcMobileActivity.this.longPressActive) {
                            return;
                        }

                        Channel2 selectedChannel = M3uClassicVlcMobileActivity.this.currentChannels.get(position);
                        M3uClassicVlcMobileActivity.this.selectedIndex = position;
                        // Counts as the same channel when the names match ignoring case.
                        if (selectedChannel != null && M3uClassicVlcMobileActivity.this.currentChannel != null && M3uClassicVlcMobileActivity.this.currentChannel.name.equalsIgnoreCase(selectedChannel.name)) {
                            // Tapping the playing channel goes fullscreen. If the player is paused
                            // or stopped, it resumes instead, and once released it plays the
                            // channel again.
                            if (M3uClassicVlcMobileActivity.this.libVlc == null) {
                                // When libVlc is null the player has been released, for example
                                // after the stream ended or the activity paused, so the same
                                // channel is built again from scratch.
                                M3uClassicVlcMobileActivity.this.playChannel(selectedChannel);
                            } else if (M3uClassicVlcMobileActivity.this.mediaPlayer.isPlaying()) {
                                showControls();
                            } else {
                                M3uClassicVlcMobileActivity.this.mediaPlayer.play();
                            }
                        } else {
                            Log.d("Bala", "ijkVideoView Starts ");
                            Channel2 mediaBeans = M3uClassicVlcMobileActivity.this.currentChannels.get(position);
                            M3uClassicVlcMobileActivity.this.playChannel(mediaBeans);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Moving the list focus only updates the preview label and the hovered and selected
            // channel fields. Nothing starts playing until a click.
            this.chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("VlcMobileLivePlay", "onItemSelected: called...");
                        M3uClassicVlcMobileActivity.this.hoveredChannel = M3uClassicVlcMobileActivity.this.currentChannels.get(position);
                        M3uClassicVlcMobileActivity.this.selectedChannel = M3uClassicVlcMobileActivity.this.hoveredChannel;

                        M3uClassicVlcMobileActivity.this.channelNameView.setText(M3uClassicVlcMobileActivity.this.hoveredChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Opens one of three dialogs, depending on the mode. In recents it offers removal from
            // recents, in favourites removal from favourites, and in any other row it offers
            // adding to favourites.
            this.chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("Bala", "long click pressed");
                    M3uClassicVlcMobileActivity.this.longPressActive = true;
                    Channel2 mediaBeans = M3uClassicVlcMobileActivity.this.currentChannels.get(position);
                    if (mediaBeans != null) {
                        M3uClassicVlcMobileActivity.this.pendingChannelName = mediaBeans.name;
                        final Dialog dialog = new Dialog(M3uClassicVlcMobileActivity.this);
                        View view2 = M3uClassicVlcMobileActivity.this.getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        // 1 is Window.FEATURE_NO_TITLE, the same flag the other dialogs pass by
                        // name.
                        dialog.requestWindowFeature(1);
                        dialog.setContentView(view2);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView uDesc = (TextView) view2.findViewById(R.id.fav_text);
                        Button okayButton = (Button) view2.findViewById(R.id.dialog_okay);
                        Button cancelM = (Button) view2.findViewById(R.id.dialog_cancel);
                        if (M3uClassicVlcMobileActivity.this.recentsMode) {
                            okayButton.setText(M3uClassicVlcMobileActivity.this.getResources().getString(R.string.remove));
                            uDesc.setText(M3uClassicVlcMobileActivity.this.getResources().getString(R.string.do_you_want_to_remove_channels) + M3uClassicVlcMobileActivity.this.pendingChannelName + M3uClassicVlcMobileActivity.this.getResources().getString(R.string.from_recents));
                            // Every long-press dialog is non-cancelable, so only its buttons close
                            // it. Each button clears longPressActive before dismissing, which lets
                            // channel clicks work again.
                            dialog.setCancelable(false);
                            okayButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        // After the removal, the recents row is rebuilt exactly as
                                        // the category click builds it, in reversed order and with
                                        // unknown names skipped, and the list returns to the top.
                                        M3uClassicVlcMobileActivity.this.recentsStore.remove(AppConfig.activePortalUrl + M3uClassicVlcMobileActivity.this.pendingChannelName);
                                        M3uClassicVlcMobileActivity.this.currentChannels.clear();
                                        M3uClassicVlcMobileActivity.this.allChannels.clear();
                                        Vector<String> items = M3uClassicVlcMobileActivity.this.recentsStore.getAll();
                                        for (int i = items.size() - 1; i >= 0; i--) {
                                            String key = items.get(i);
                                            if (key.startsWith(AppConfig.activePortalUrl)) {
                                                if (Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
                                                    M3uClassicVlcMobileActivity.this.currentChannels.add(Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())));
                                                    M3uClassicVlcMobileActivity.this.allChannels.add(Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())));
                                                }
                                            }
                                        }
                                        M3uClassicVlcMobileActivity.this.chanAdapter.notifyDataSetChanged();
                                        M3uClassicVlcMobileActivity.this.chanList.invalidate();
                                        M3uClassicVlcMobileActivity.this.chanList.setSelection(0);
                                        M3uClassicVlcMobileActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelM.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        M3uClassicVlcMobileActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialog.show();
                        } else if (M3uClassicVlcMobileActivity.this.favouritesMode) {
                            okayButton.setText(M3uClassicVlcMobileActivity.this.getResources().getString(R.string.remove));
                            uDesc.setText(M3uClassicVlcMobileActivity.this.getResources().getString(R.string.do_you_want_to_remove_channels) + M3uClassicVlcMobileActivity.this.pendingChannelName + M3uClassicVlcMobileActivity.this.getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            okayButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        // After the removal, the favourites list is rebuilt in the
                                        // store's order. Unlike the recents path, the selection is
                                        // not moved back to the top.
                                        M3uClassicVlcMobileActivity.favouritesStore.remove(AppConfig.activePortalUrl + M3uClassicVlcMobileActivity.this.pendingChannelName);
                                        M3uClassicVlcMobileActivity.this.currentChannels.clear();
                                        M3uClassicVlcMobileActivity.this.allChannels.clear();
                                        Iterator it = M3uClassicVlcMobileActivity.favouritesStore.getAll().iterator();
                                        while (it.hasNext()) {
                                            String key = (String) it.next();
                                            // Skips other playlists' keys and unknown names, as the favourites row does.
                                            if (!key.startsWith(AppConfig.activePortalUrl) || Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())) == null) continue;
                                            M3uClassicVlcMobileActivity.this.currentChannels.add(Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())));
                                            M3uClassicVlcMobileActivity.this.allChannels.add(Channel2.byName.get(key.substring(AppConfig.activePortalUrl.length())));
                                            Log.d("VlcMobileLivePlay", "onClick:1 " + key);
                                        }
                                        Log.d("VlcMobileLivePlay", "onClick: " + M3uClassicVlcMobileActivity.this.currentChannels.size());
                                        M3uClassicVlcMobileActivity.this.chanAdapter.notifyDataSetChanged();
                                        M3uClassicVlcMobileActivity.this.chanList.invalidate();
                                        M3uClassicVlcMobileActivity.this.catList.clearFocus();

                                        // 1 is Toast.LENGTH_LONG.
                                        Toast.makeText(M3uClassicVlcMobileActivity.this.getBaseContext(), M3uClassicVlcMobileActivity.this.getResources().getString(R.string.removed_from_favourites), 1).show();
                                        M3uClassicVlcMobileActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelM.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        M3uClassicVlcMobileActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialog.show();
                        } else {
                            okayButton.setText(M3uClassicVlcMobileActivity.this.getResources().getString(R.string.add));
                            uDesc.setText(M3uClassicVlcMobileActivity.this.getResources().getString(R.string.do_you_want_to_add_channel) + M3uClassicVlcMobileActivity.this.pendingChannelName + M3uClassicVlcMobileActivity.this.getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            okayButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        // Checking for the key first keeps a favourite from being
                                        // stored twice. A duplicate only shows a toast.
                                        if (M3uClassicVlcMobileActivity.favouritesStore.getAll().contains(AppConfig.activePortalUrl + M3uClassicVlcMobileActivity.this.pendingChannelName)) {
                                            Toast.makeText(M3uClassicVlcMobileActivity.this.getBaseContext(), M3uClassicVlcMobileActivity.this.getResources().getString(R.string.channel_already_added), 1).show();
                                            Log.d("Bala", "exists");
                                        } else {
                                            Log.d("Bala", "channel is added to Db " + AppConfig.activePortalUrl.length() + " " + AppConfig.activePortalUrl + M3uClassicVlcMobileActivity.this.pendingChannelName);
                                            M3uClassicVlcMobileActivity.favouritesStore.add(AppConfig.activePortalUrl + M3uClassicVlcMobileActivity.this.pendingChannelName);
                                            Toast.makeText(M3uClassicVlcMobileActivity.this.getBaseContext(), M3uClassicVlcMobileActivity.this.getResources().getString(R.string.added_to_favourites), 1).show();
                                        }
                                        M3uClassicVlcMobileActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelM.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        M3uClassicVlcMobileActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                    // Returning false leaves the long press unconsumed. longPressActive is what
                    // keeps the following click from playing the row.
                    return false;
                }
            });
            // The first EPG progress tick runs 3 s after onCreate. After that the runnable reposts
            // itself every 8 s.
            new Handler().postDelayed(this.epgProgressRunnable, 3000);
            this.nextButton = (ImageView) findViewById(R.id.next);
            this.prevButton = (ImageView) findViewById(R.id.prev);
            this.backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            this.backArrowImage = (ImageView) findViewById(R.id.back_arrow_iv);
            this.clockView = (TextClock) findViewById(R.id.text_clock);
            // The fade animations are shared by all three overlay controls, which are started
            // together.
            this.fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            this.fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            this.controlsHandler = new Handler();
            this.backArrowImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (M3uClassicVlcMobileActivity.this.fullscreen) {
                            M3uClassicVlcMobileActivity.this.hideControls();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Each tap restarts the 5 s countdown before the overlay controls fade out, then
            // switches channel.
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    M3uClassicVlcMobileActivity.this.controlsHandler.removeCallbacks(M3uClassicVlcMobileActivity.this.hideControlsRunnable);
                    M3uClassicVlcMobileActivity.this.controlsHandler.postDelayed(M3uClassicVlcMobileActivity.this.hideControlsRunnable, 5000);
                    M3uClassicVlcMobileActivity.this.playNextChannel();
                }
            });
            this.prevButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    M3uClassicVlcMobileActivity.this.controlsHandler.removeCallbacks(M3uClassicVlcMobileActivity.this.hideControlsRunnable);
                    M3uClassicVlcMobileActivity.this.controlsHandler.postDelayed(M3uClassicVlcMobileActivity.this.hideControlsRunnable, 5000);
                    M3uClassicVlcMobileActivity.this.playPreviousChannel();
                }
            });


            System.currentTimeMillis();
            // In fullscreen, a touch shows the overlay controls with a fade-in, or cancels the
            // pending hide if they are already shown, and then schedules a hide 5 s later. In the
            // preview layout, a touch enters fullscreen. Returning true consumes the touch.
            this.surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (M3uClassicVlcMobileActivity.this.fullscreen) {
                        if (M3uClassicVlcMobileActivity.this.nextButton.isShown()) {
                            Log.d("LEE", "it is visible");
                            M3uClassicVlcMobileActivity.this.controlsHandler.removeCallbacks(M3uClassicVlcMobileActivity.this.hideControlsRunnable);
                        } else {
                            M3uClassicVlcMobileActivity.this.nextButton.startAnimation(M3uClassicVlcMobileActivity.this.fadeInAnim);
                            M3uClassicVlcMobileActivity.this.prevButton.startAnimation(M3uClassicVlcMobileActivity.this.fadeInAnim);
                            M3uClassicVlcMobileActivity.this.backArrowLayout.startAnimation(M3uClassicVlcMobileActivity.this.fadeInAnim);
                            M3uClassicVlcMobileActivity.this.nextButton.setVisibility(View.VISIBLE);
                            M3uClassicVlcMobileActivity.this.prevButton.setVisibility(View.VISIBLE);
                            M3uClassicVlcMobileActivity.this.backArrowLayout.setVisibility(View.VISIBLE);
                        }
                        M3uClassicVlcMobileActivity.this.controlsHandler.postDelayed(M3uClassicVlcMobileActivity.this.hideControlsRunnable, 5000);
                    } else {
                        M3uClassicVlcMobileActivity.this.showControls();
                    }
                    return true;

                }

            });
            // These density cases match those in hideControls and also move the clock. Unlike
            // hideControls, at 480 and 560 they do not set the surface's top margin.
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            if (outMetrics.densityDpi == 480) {
                ViewGroup.LayoutParams layoutParams2 = this.chanList.getLayoutParams();
                layoutParams2.width = (int) (200.0f * outMetrics.density);
                this.chanList.setLayoutParams(layoutParams2);
                RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) this.clockView.getLayoutParams();
                relParams.width = (int) (200.0f * outMetrics.density);
                relParams.leftMargin = (int) (395.0f * outMetrics.density);
                this.clockView.setLayoutParams(relParams);
                RelativeLayout.LayoutParams relParams2 = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
                relParams2.width = (int) (200.0f * outMetrics.density);
                relParams2.height = (int) (106.0f * outMetrics.density);
                relParams2.leftMargin = (int) (395.0f * outMetrics.density);
                this.surfaceView.setLayoutParams(relParams2);
                RelativeLayout.LayoutParams relParams3 = (RelativeLayout.LayoutParams) this.channelNameView.getLayoutParams();
                relParams3.width = (int) (200.0f * outMetrics.density);
                relParams3.leftMargin = (int) (395.0f * outMetrics.density);
                this.channelNameView.setLayoutParams(relParams3);
            }
            if (outMetrics.densityDpi == 560) {
                ViewGroup.LayoutParams layoutParams3 = this.catList.getLayoutParams();
                layoutParams3.width = (int) (190.0f * outMetrics.density);
                this.catList.setLayoutParams(layoutParams3);
                RelativeLayout.LayoutParams relParams4 = (RelativeLayout.LayoutParams) this.clockView.getLayoutParams();
                relParams4.width = (int) (270.0f * outMetrics.density);
                relParams4.leftMargin = (int) (500.0f * outMetrics.density);
                this.clockView.setLayoutParams(relParams4);
                RelativeLayout.LayoutParams relParams5 = (RelativeLayout.LayoutParams) this.chanList.getLayoutParams();
                relParams5.width = (int) (275.0f * outMetrics.density);
                relParams5.leftMargin = (int) (215.0f * outMetrics.density);
                this.chanList.setLayoutParams(relParams5);
                RelativeLayout.LayoutParams relParams6 = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
                relParams6.width = (int) (270.0f * outMetrics.density);
                relParams6.height = (int) (136.0f * outMetrics.density);
                relParams6.leftMargin = (int) (500.0f * outMetrics.density);
                this.surfaceView.setLayoutParams(relParams6);
                RelativeLayout.LayoutParams relParams7 = (RelativeLayout.LayoutParams) this.channelNameView.getLayoutParams();
                relParams7.width = (int) (270.0f * outMetrics.density);
                relParams7.leftMargin = (int) (500.0f * outMetrics.density);
                relParams7.topMargin = (int) (190.0f * outMetrics.density);
                this.channelNameView.setLayoutParams(relParams7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The search button is wired outside the main try block, so it is set up even when the
        // setup above threw.
        this.liveSearchButton = findViewById(R.id.live_search_button);
        liveSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
    }


    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        LogUtil.concatAndLog("onActivityResult req=", i, ", res=", i2, "VlcMobileLivePlay");


        if (i == 12219) {
            playChannel(currentChannel);
        }

    }

    @Override
    public void onDestroy() {
        this.surfaceHolder = null;
        this.isDestroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Filters the full row in allChannels into currentChannels by a case-insensitive substring
     * match on the name. For example, "news" keeps "World News". Empty text leaves the list
     * unchanged.
     */
    public final void filterChannels(String filterText) {

        try {
            if (filterText.length() != 0) {
                currentChannels.clear();
                for (Channel2 item : allChannels) {

                    if (item.name.toLowerCase().contains(filterText.toLowerCase())) {
                        currentChannels.add(item);
                    }
                }

                chanAdapter.notifyDataSetChanged();
                // indexOf gives -1 when the playing channel is not among the matches, so the next
                // and previous moves then start from the ends of the filtered list.
                selectedIndex = currentChannels.indexOf(currentChannel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Tears down in order: stop playback, drop this activity's video-output callback, detach the
     * surface, then release the player and LibVLC. A second call returns at once because libVlc is
     * already null.
     */
    public final void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;

    }


    /**
     * Builds a new LibVLC and MediaPlayer for each URL and attaches the output to surfaceView. A
     * null URL does nothing and keeps any current player.
     */
    public void startPlayback(String playurl){

        if (playurl!=null) {

            if (libVlc!=null) {
                releasePlayer();
            }
            // These options select OpenSL ES audio output, audio time-stretching, verbose logging
            // and the Android display video output.
            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            options.add("--vout=android-display");
            libVlc = new LibVLC(this, options);
            // Keeps the screen on while the surface shows video. This is in addition to the
            // FLAG_KEEP_SCREEN_ON window flag set in onCreate.
            surfaceHolder.setKeepScreenOn(true);


            // The HTTP user agent set last goes with stream requests made through this LibVLC instance.
            libVlc.setUserAgent("X-User-Agent","Model: MAG250; Link: Ethernet");
            libVlc.setUserAgent("User-Agent","Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");


            // Create media player
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(playerEventListener);
            // Every stream is shown at a fixed 16:9 aspect ratio, whatever its own ratio.
            mediaPlayer.setAspectRatio("16:9");
            // Set up video output
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.setWindowSize(windowWidth, windowHeight);
            // Registering this activity as the callback is what routes onNewVideoLayout here, and
            // releasePlayer removes the registration again.
            vout.addCallback(this);
            vout.attachViews(this);
            Media media = new Media(libVlc, Uri.parse(playurl));
            mediaPlayer.setMedia(media);
            // The local Media handle is released once it has been handed to the player, and play
            // then starts the stream.
            media.release();
            mediaPlayer.play();
        }

    }



    @Override
    public void onPause() {
        super.onPause();
        try {
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionView != null) {
                this.videoWidth = visibleWidth;
                this.videoHeight = visibleHeight;

                Log.d("VlcMobileLivePlay", "onNewVideoLayout: " + videoWidth + " " + videoHeight);
                resolutionView.setText(this.videoWidth == 0 || this.videoHeight == 0 ? "" : this.videoWidth + " x " + this.videoHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Asks for a search term and, on OK with text, filters the current row through filterChannels.
     * Cancel closes the dialog and leaves the list unchanged.
     */
    public void showSearchDialog(){
        try {
            // custom dialog
            final Dialog dialog = new Dialog(this);
            final View view = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);

            final EditText searchEditText = view.findViewById(R.id.search_et);
            Button cancelSearchButton = view.findViewById(R.id.search_cancel_button);
            Button okSearchButton = view.findViewById(R.id.search_ok_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input only shows a toast, and the dialog stays open.
                    if(searchEditText!=null && LogUtil.isTextEmpty(searchEditText)){
                        Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    }else{
                        // The dialog closes before filtering starts, and the list updates in place
                        // behind it.
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                        //Perform search...
                        filterFromActivity(M3uClassicVlcMobileActivity.this,searchEditText.getText().toString());
                    }
                }
            });

            cancelSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
