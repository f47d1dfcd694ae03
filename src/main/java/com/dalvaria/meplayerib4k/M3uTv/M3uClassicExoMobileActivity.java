/*
 * Runs a live-TV screen that shows channel groups, lists the channels of the chosen group and
 * plays the picked channel in a preview surface. onCreate wires the lists and plays the first
 * channel of the first group. Picks, next/previous buttons and D-pad keys all go through
 * playChannel, which calls preparePlayer to create or reuse one ExoPlayer and feed it a source
 * chosen from the URL's last path segment. showControls and hideControls swap the surface between
 * full screen and a small density-dependent preview. Main-thread Handler runnables poll to fade
 * the overlays and to refresh the programme progress bar from epgEntries, and onPause releases the
 * player.
 */
package com.dalvaria.meplayerib4k.M3uTv;

import app.util.LocaleHelper;
import app.util.LogUtil;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import okhttp3.OkHttpClient;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import com.google.android.exoplayer2.ExoPlayerFactory;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.staff.faciltv.R;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.iptv.core.TrackItem;
import app.core.CategoryAdapter2;
import app.core.adapter.ItemAdapter;
import app.core.adapters.EpgAdapter;
import app.core.PlayerEventListener;
import app.core.PlayerStateListener;
import app.core.model.Channel2;
import app.core.model.ChannelGroup;
import app.core.model.EpgEntry;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * This is a list layout for phones and tablets: category list, channel list, and a small preview
 * surface that grows to full screen when the controls are shown. Favourites and recents are stored
 * as channel names prefixed with AppConfig.activePortalUrl.
 */
public class M3uClassicExoMobileActivity extends Activity  {

    private static final String TAG = "ExoMobileChannelsAct";
    /**
     * Created lazily by preparePlayer and set back to null by releasePlayer, so null means no
     * player exists, as after onPause; readers such as the channel click handler check it before
     * use.
     */
    public SimpleExoPlayer player = null;
    /**
     * Assigned only when preparePlayer creates a new player; releasePlayer does not clear it, so
     * it can outlive the player it was built for.
     */
    public DefaultTrackSelector trackSelector;
    public SurfaceView surfaceView;
    /**
     * Gate read by preparePlayer: when false, a media source is still built but neither prepared
     * nor started. onPause clears it; onCreate, onResume and onActivityResult set it again.
     */
    public boolean playbackEnabled;
    public TextView channelResolutionText;
    /**
     * Position of the playing channel in visibleChannels, -1 before anything plays. filterChannels
     * recomputes it with indexOf, which yields -1 when the playing channel is filtered out of the
     * list.
     */
    public int currentIndex=-1;
    /**
     * True while the surface fills the screen after showControls; the list handlers, the key
     * handler and the runnables test it first, and hideControls clears it.
     */
    public boolean controlsVisible;
    public boolean categoryChanged;
    public RelativeLayout topLayout;
    public String currentUrl;
    /**
     * All three lists are replaced with new, empty ones on every buildTrackLists call before being
     * filled.
     */
    public ArrayList<TrackItem> audioTracks;
    public ArrayList<TrackItem> captionTracks;
    public ArrayList<TrackItem> videoTracks;
    public ListView categoryList;
    public ListView channelList;
    public Channel2 currentChannel;
    /**
     * Static, so the value written by the most recently created instance is what every reader
     * sees; onCreate snaps it to 1080 or 720 when the reported height is close.
     */
    public static int screenHeight;
    public static int screenWidth;
    public Channel2 selectedChannel;
    /**
     * When true, the next hideControls call skips moving the list selection back to currentIndex;
     * hideControls then resets it to false, so it takes effect for one call only.
     */
    public boolean suppressSelection = false;
    /**
     * Static and created only while still null, so later instances of the activity reuse the store
     * that the first instance built with itself as context.
     */
    public static FavouritesStore favouritesStore;
    public TextView viewingChannelText;
    public ImageView playingSampleImage;
    public boolean destroyed;
    /**
     * Shared with hideSampleRunnable: set true when the sample image is hidden, which ends that
     * runnable's polling chain; playChannel resets it when it shows the image again.
     */
    public boolean sampleHidden;
    /**
     * Uptime in milliseconds of the latest channel switch; hideSampleRunnable keeps the sample
     * image up until 500 ms have passed since this moment.
     */
    public long lastSwitchTime;
    public SeekBar progressBar;
    public ProgressCalculator progressCalculator;
    /**
     * When set before playChannel runs, that call opens the full-screen view for a non-null
     * channel; playChannel clears it on every call, a null channel included.
     */
    public boolean pendingPlay;
    public boolean isTablet;
    public ListView epgList;
    public EpgAdapter epgAdapter;
    public TextClock clockView;


    public int pendingSeek;
    public HistoryStore recentsStore;
    /**
     * Built over visibleChannels in onCreate; every handler that edits visibleChannels calls
     * notifyDataSetChanged on it afterwards so the list redraws.
     */
    public ItemAdapter channelAdapter;
    /**
     * The highlighted row, set by item selection and by the category handler to the first listed
     * row; it is not necessarily the channel that plays.
     */
    public Channel2 focusedChannel;
    /**
     * timeFormat below is built from timeFormatPattern when each instance is constructed, so
     * changing this static pattern only affects instances created afterwards.
     */
    public static String dateFormatPattern = "yyyy-MM-dd", timeFormatPattern = "HH:mm";
    /**
     * Set in onCreate only on API 26 and above, since java.time needs it; on older systems both
     * stay null.
     */
    public ZoneId startZone,deviceZone;
    public ImageView channelLogo;
    public TextView channelFullName;
    /**
     * Text copies of the first EPG entry's start and end and of the current time, rewritten on
     * each progress run that parses an entry.
     */
    public String currentProgramStart, currentTimeText, currentProgramEnd;
    /**
     * Programme length in milliseconds from the latest progress run, taken after the past-midnight
     * correction when that branch applies.
     */
    public long programDuration;
    public View channelInfoLayout;


    /**
     * Builds the whole screen in a fixed order: window flags, screen size, EPG list, stores, lists
     * and their listeners, first playback, then buttons and density layouts. Most of it sits in
     * one try, so an exception midway leaves every later listener in that block unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_classic_exo_mobile);

        try
        {
            topLayout = findViewById(R.id.top_relative_layout);
            // Glide loads the background drawable into a custom target, so its callbacks set the
            // top bar's background directly instead of filling an ImageView.
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.time_format_background))
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable drawable = (Drawable) resource;
                            topLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // While the image loads, and again if it fails, the bar falls back to
                            // a solid colour so it never stays without a background.
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this,R.color.colorSettingBackground));
                        }
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this,R.color.colorSettingBackground));
                        }
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });

        }
        catch(Exception e)
        {
            // If Glide setup throws, the same solid colour is applied here.
            topLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorSettingBackground));
            e.printStackTrace();
        }


        // isTablet comes from a boolean resource, so the resource qualifiers in use decide which
        // branch runs, not a size check here.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // On tablets the navigation bar is hidden as well as the status bar; phones only get
            // the fullscreen and keep-screen-on flags.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            ActionBar actionBar=getActionBar();
            if (actionBar!=null) {
                actionBar.hide();
            }
            // Lets a subclass adjust the layout after the tablet flags are applied; here the hook
            // is empty.
            onLayoutAdjusted();
        }else {	 		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        progressCalculator=new ProgressCalculator();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The raw display height, before snapping, is what gets logged next.
        screenHeight = display.getHeight();
        Log.d(TAG, "Height: "+screenHeight);

        // Heights strictly between 1000 and 1400 snap to 1080, and those strictly between 650 and
        // 800 snap to 720; a reported 1200 becomes 1080, while 1000 or 800 are kept as is.
        if(screenHeight>1000&&screenHeight<1400)
        {
            screenHeight=1080;
        }
        else if(screenHeight>650&&screenHeight<800)
        {
            screenHeight=720;
        }

        screenWidth = display.getWidth();
        Log.d(TAG, "Width: "+screenWidth);
        // Same snapping for width: strictly between 1850 and 2000 becomes 1920, strictly between
        // 1200 and 1350 becomes 1280, so 1300 becomes 1280.
        if(screenWidth>1850&&screenWidth<2000)
        {
            screenWidth=1920;
        }
        else if(screenWidth>1200&&screenWidth<1350)
        {
            screenWidth=1280;
        }
        epgList=findViewById(R.id.short_epg);
        // epgEntries is an instance field initialised at construction, so it already exists here;
        // the same vector is passed to the adapter and read by epgProgressRunnable.
        epgAdapter=new EpgAdapter(epgEntries,this);
        epgList.setAdapter(epgAdapter);
        playingSampleImage = findViewById(R.id.playing_sample_img);
        progressBar=findViewById(R.id.progressBar2);
        // The bar runs 0 to 100, so every progress value set from the EPG runnable is on that
        // scale.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        TextView channelFullProgramTextView = findViewById(R.id.channel_full_program);
        TextView timeAndDateTextView = findViewById(R.id.current_program_date_time);
        TextView futureProgrameTextView = findViewById(R.id.channel_next_full_program);
        TextView futureProgramDateAndTimeTextView = findViewById(R.id.next_program_date_time);
        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelFullName = findViewById(R.id.channel_full_name);


        // Only startZone and deviceZone outlive this block; the formatters built here are locals.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
            SimpleDateFormat stf = new SimpleDateFormat(timeFormatPattern);
            // startZone comes from AppConfig.timeZone and deviceZone from the device default;
            // ZoneId.of parses both as zone IDs.
            startZone = ZoneId.of(AppConfig.timeZone);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter tf = DateTimeFormatter.ofPattern(timeFormatPattern);
            DateTimeFormatter df = DateTimeFormatter.ofPattern(dateFormatPattern);
            Log.d(TAG, "onCreate: " + AppConfig.timeZone + " " + startZone + " " + deviceZone);
        }

        try {



            suppressSelection = false;
            String portalUsername = AppConfig.portalUsername;
            String portalPassword = AppConfig.portalPassword;
            // A new screen starts in the ordinary category mode: neither favourites nor recents is
            // showing.
            showingFavourites = false;
            playbackEnabled = true;
            if (favouritesStore == null) {
                // The store is given this activity as its context the first time only.
                favouritesStore = new FavouritesStore(this);
            }
            recentsStore = new HistoryStore(this);

            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: "+screenWidth*9/16);
            // Making the surface unfocusable keeps D-pad focus on the two lists until showControls
            // makes it focusable.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // onTouch below returns true, so touches never reach this click listener; it runs for
            // non-touch clicks, such as the D-pad centre key while the surface has focus after
            // showControls.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!controlsVisible){
                        showControls();
                    }else{
                        hideControls();
                    }
                }
            });

             categoryList = (ListView)findViewById(R.id.cat_list);
             channelList = (ListView)findViewById(R.id.chan_list);
            channelResolutionText = findViewById(R.id.channel_resolution);

            // Category rows 0 and 1 are favourites and recents. Row n ≥ 2 maps to
            // ChannelRepository.m3uLiveGroups.get(n - 2), so selecting row 2 matches the first group
            // loaded below.
            categoryList.setAdapter(new CategoryAdapter2(this, ChannelRepository.getCategories()));
            categoryList.setSelection(2);
            // Both channel vectors are emptied before the first group fills them, so nothing from
            // an earlier state remains.
            visibleChannels.clear();
            allChannels.clear();
            // ChannelRepository.m3uLiveGroups must not be empty. get(0) on an empty list throws into the
            // catch at the end of this try, which skips every listener set up below.
            ChannelGroup g=ChannelRepository.m3uLiveGroups.get(0);
            visibleChannels.addAll(g.channels);
            allChannels.addAll(g.channels);
            // The adapter is given visibleChannels, the list that search filtering narrows, while
            // allChannels keeps the whole group to filter from.
            channelAdapter = new ItemAdapter(this, R.layout.text_item49, visibleChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            // Focus starts on the channel list with its first row selected.
            channelList.requestFocus();
            channelList.setSelection(0);
            // Playback starts only when the first group has channels; currentIndex is set first so
            // playChannel numbers the channel as 1.
            if (g.channels != null && !g.channels.isEmpty())
            {
                currentIndex = 0;
                playChannel(g.channels.get(currentIndex));
            }

            // Rebuilds allChannels and visibleChannels from the tapped category row; the three
            // branches are favourites, recents and an ordinary group.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
                {
                    try
                    {
                        // Taps are ignored while the preview is full screen.
                        if(controlsVisible)
                            return;
                        categoryChanged=true;
                        // Clearing happens before any branch, so a locked group leaves the list
                        // empty until its PIN is accepted.
                        visibleChannels.clear();
                        allChannels.clear();
                        if (index == 0)//favourites
                        {
                            showingFavourites = true;
                            showingRecents=false;
                            // Stored keys carry AppConfig.activePortalUrl, which is stripped to
                            // look up Channel2.byName. For a prefix P, the key P + "News" maps
                            // to channel "News". Keys without the prefix, or with no matching
                            // channel, are skipped: the entry stays stored but is not listed.
                            for (String prefixedName : favouritesStore.getAll()) {
                                try
                                {
                                    if (prefixedName.startsWith(AppConfig.activePortalUrl))
                                    {

                                        if(Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length()))!=null)
                                        {
                                            visibleChannels.add(Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length())));
                                            allChannels.add(Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length())));
                                        }
                                    }
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // invalidate forces a redraw and setSelection(0) moves back to the top
                            // of the new list.
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        }
                        else if(index==1)//recents
                        {
                            showingFavourites = false;
                            showingRecents=true;
                            // The stored vector is walked from its last element to its first, so
                            // rows appear in reverse of storage order; prefix and lookup rules
                            // match the favourites row.
                            Vector<String> names = recentsStore.getAll();
                            for (int i = names.size() - 1; i >= 0; i--)
                            {
                                String prefixedName = names.get(i);
                                if (prefixedName.startsWith(AppConfig.activePortalUrl))
                                {
                                    if(Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length()))!=null)
                                    {
                                        visibleChannels.add(Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length())));
                                        allChannels.add(Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        }

                        else
                        {
                            showingFavourites = false;
                            showingRecents=false;

                            ChannelGroup g=ChannelRepository.m3uLiveGroups.get(index-2);
                            // A group whose lower-cased name contains "adult", such as "Adult
                            // Movies", is not listed here; the emptied list is shown and the lock
                            // dialog fills it only after a correct PIN.
                            if (g.name.toLowerCase().contains("adults") || g.name.toLowerCase().contains("adult"))
                            {
                                channelAdapter.notifyDataSetChanged();
                                showLockDialog(g);
                            }
                            else {
                                visibleChannels.addAll(g.channels);
                                allChannels.addAll(g.channels);

                                channelAdapter.notifyDataSetChanged();


                                channelList.invalidate();
                                channelList.setSelection(0);
                            }

                        }
                        try
                        {
                            // Only set when the new list has rows; an empty list keeps the
                            // previous focusedChannel.
                            if(!visibleChannels.isEmpty())
                                focusedChannel=visibleChannels.get(0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            });


            // A tap while full screen only shrinks the preview; otherwise it either reveals
            // controls for the channel already playing or starts the tapped one.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
                {
                    try
                    {
                        if(controlsVisible)
                        {
                            hideControls();
                            return;
                        }

                        // onItemLongClick returns false, so the list can also deliver a click
                        // after a long press; this flag drops that click while the dialog is open.
                        if(longPressActive)
                        {
                            return;
                        }
                        Channel2 c = visibleChannels.get(position);
                        // currentIndex is updated before the same-channel test, so even a tap on
                        // the playing channel moves next and previous to this position.
                        currentIndex=position;
                        // Same channel only when the names match ignoring case. With the player
                        // released by onPause, the channel is played again instead.
                        if (c != null && currentChannel!=null && player!=null && currentChannel.name.equalsIgnoreCase(c.name))
                        {
                            // Controls open only once the player reports it is ready; during
                            // buffering the tap does nothing.
                            if(player.getPlaybackState()==Player.STATE_READY){
                                showControls();
                            }
                            return;
                        }
                        Log.d("Dana","ijkVideoView Starts ");
                        Channel2 ch=visibleChannels.get(position);
                        playChannel(ch);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

            // Tracks the D-pad highlight: the highlighted channel's name goes into
            // viewingChannelText, while playback stays on the current channel.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        Log.d(TAG, "onItemSelected: called...");
                        selectedChannel= visibleChannels.get(position);
                        focusedChannel=selectedChannel;
                        viewingChannelText.setText(selectedChannel.name);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });

            // Opens a confirmation dialog whose action depends on the row being shown: remove from
            // recents, remove from favourites, or add to favourites.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
                {
                    Log.d("Dana","long click pressed");
                    // Set before the dialog shows and cleared only by its buttons, which is why
                    // the dialog cannot be cancelled any other way.
                    longPressActive=true;
                    Channel2 channel= visibleChannels.get(position);
                    if(channel!=null)
                    {
                        // The name is kept in a field because the button handlers below read it
                        // later, when the dialog is confirmed.
                        longPressChannelName=channel.name;
                        final Dialog dialog = new Dialog(M3uClassicExoMobileActivity.this);
                        View mV = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(mV);

                        try
                        {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        TextView msgText = (TextView) mV.findViewById(R.id.fav_text);

                        Button okButton = (Button) mV.findViewById(R.id.dialog_okay);
                        Button cancelButton = (Button) mV.findViewById(R.id.dialog_cancel);

                        // The mode comes from the flags that the category handler sets, not from
                        // the channel itself.
                        if(showingRecents)
                        {
                            okButton.setText(getResources().getString(R.string.remove));
                            msgText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+longPressChannelName +getResources().getString(R.string.from_recents));
                            // Without a cancel by back press or outside touch, longPressActive can
                            // only be reset through the two buttons, so channel taps do not stay
                            // blocked.
                            dialog.setCancelable(false);

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        // Removes the portal-prefixed key, then rebuilds the list
                                        // the same way as the recents row, so the removed channel
                                        // disappears at once.
                                        recentsStore.remove(AppConfig.activePortalUrl + longPressChannelName);
                                        visibleChannels.clear();
                                        allChannels.clear();
                                        Vector<String> names = recentsStore.getAll();
                                        for (int i = names.size() - 1; i >= 0; i--)
                                        {
                                            String prefixedName = names.get(i);
                                            if (prefixedName.startsWith(AppConfig.activePortalUrl))
                                            {
                                                if(Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length()))!=null)
                                                {
                                                    visibleChannels.add(Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length())));
                                                    allChannels.add(Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        longPressActive=false;
                                        if (dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        longPressActive=false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        else if(showingFavourites)
                        {
                            okButton.setText(getResources().getString(R.string.remove));
                            msgText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+longPressChannelName +getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        // The key removed is AppConfig.activePortalUrl plus the
                                        // name, the same form used when adding, so only this
                                        // portal's entry for that name goes.
                                        favouritesStore.remove(AppConfig.activePortalUrl + longPressChannelName);
                                        visibleChannels.clear();
                                        allChannels.clear();
                                        for (String prefixedName : favouritesStore.getAll()) {
                                            // Skips other playlists' keys and unknown names, as the favourites row does.
                                            if (!prefixedName.startsWith(AppConfig.activePortalUrl) || Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length())) == null) continue;
                                            visibleChannels.add(Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length())));
                                            allChannels.add(Channel2.byName.get(prefixedName.substring(AppConfig.activePortalUrl.length())));
                                            Log.d(TAG, "onClick:1 "+prefixedName );
                                        }
                                        Log.d(TAG, "onClick: "+visibleChannels.size());
                                        // Unlike the recents branch, this rebuild does not reset
                                        // the selection; focus is taken off the category list
                                        // instead.
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        longPressActive=false;
                                        if (dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        longPressActive=false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        else
                        {
                            okButton.setText(getResources().getString(R.string.add));
                            msgText.setText(getResources().getString(R.string.do_you_want_to_add_channel)+longPressChannelName +getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        // The key is checked first so the same channel is not
                                        // stored twice; a duplicate only shows a toast.
                                        if(favouritesStore.getAll().contains(AppConfig.activePortalUrl+longPressChannelName)) {
                                            Toast.makeText(getBaseContext(),getResources().getString(R.string.channel_already_added),Toast.LENGTH_LONG).show();
                                            Log.d("Dana","exists");
                                        }
                                        else
                                        {
                                            Log.d("Dana","channel is added to Db "+AppConfig.activePortalUrl.length()+" "+AppConfig.activePortalUrl+longPressChannelName);
                                            favouritesStore.add(AppConfig.activePortalUrl + longPressChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        longPressActive=false;
                                        if (dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    try
                                    {
                                        longPressActive=false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        dialog.show();
                    }
                    // Returning false leaves the long press unconsumed, which is why the click
                    // listener checks longPressActive.
                    return false;
                }
            });


            // First EPG progress run comes 3 seconds after creation; the runnable then reschedules
            // itself every 8 seconds until destroyed is set.
            new Handler().postDelayed(epgProgressRunnable,3000);

            // These views and the auto-hide handler are assigned here, late in the try block, so
            // they stay null if anything earlier in it throws.
            nextButton=findViewById(R.id.next);
            previousButton=findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowImage = findViewById(R.id.back_arrow_iv);
            clockView = findViewById(R.id.text_clock);
            fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            hideControlsHandler = new Handler();

            // The back arrow only shrinks the preview when it is full screen.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        if(controlsVisible){
                             hideControls();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each press restarts the 5-second countdown, so the buttons fade only 5
                    // seconds after the last press.
                    hideControlsHandler.removeCallbacks(hideControlsRunnable);

                    hideControlsHandler.postDelayed(hideControlsRunnable, 5000);
                    nextChannel();

                }
            });

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideControlsHandler.removeCallbacks(hideControlsRunnable);

                    hideControlsHandler.postDelayed(hideControlsRunnable, 5000);

                    previousChannel();

                }
            });

            System.currentTimeMillis();

            // Returning true consumes each touch event. A tap's down event runs showControls; the
            // following up event finds controls visible and, if the buttons are hidden, fades them
            // in and schedules the 5-second hide.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(!controlsVisible){
                        showControls();
                    }else{

                        // When the buttons are already visible, a touch only restarts their
                        // 5-second hide timer.
                        if(nextButton.isShown()){
                            Log.d("Mika", "it is visible");

                            hideControlsHandler.removeCallbacks(hideControlsRunnable);
                            hideControlsHandler.postDelayed(hideControlsRunnable, 5000);

                        }else{
                            nextButton.startAnimation(fadeInAnimation);
                            previousButton.startAnimation(fadeInAnimation);
                            backArrowLayout.startAnimation(fadeInAnimation);
                            nextButton.setVisibility(View.VISIBLE);
                            previousButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);

                            // This post does not remove an earlier pending hide first.
                            hideControlsHandler.postDelayed(hideControlsRunnable, 5000);
                        }

                    }
                    return true;
                }
            });


            // Two exact densities get fixed sizes here, and hideControls applies the same sizes
            // again when the preview shrinks.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // At 480 dpi the density is 3.0, so 200 dp becomes 600 px, the preview is 600 by 318
            // px and its left margin 1185 px.
            if(metrics.densityDpi == 480)
            {
                ViewGroup.LayoutParams lp = channelList.getLayoutParams();
                lp.width = (int)(200*metrics.density);
                channelList.setLayoutParams(lp);

                RelativeLayout.LayoutParams lpClock = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                lpClock.width = (int)(200*metrics.density);
                lpClock.leftMargin=(int)(395*metrics.density);
                clockView.setLayoutParams(lpClock);

                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                lp1.width = (int)(200*metrics.density);
                lp1.height = (int)(106*metrics.density);
                lp1.leftMargin=(int)(395*metrics.density);
                surfaceView.setLayoutParams(lp1);

                RelativeLayout.LayoutParams lpEpg = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                lpEpg.width = (int)(200*metrics.density);
                lpEpg.leftMargin =(int)(395*metrics.density);
                viewingChannelText.setLayoutParams(lpEpg);


            }
            // At 560 dpi the density is 3.5: the category list is 665 px wide, the channel list
            // 962 px at a 752 px margin, and the preview 945 by 476 px at 1750 px.
            if(metrics.densityDpi == 560)
            {
                ViewGroup.LayoutParams layoutParamsCatList = (ViewGroup.LayoutParams) categoryList.getLayoutParams();
                layoutParamsCatList.width = (int)(190*metrics.density);
                categoryList.setLayoutParams(layoutParamsCatList);

                RelativeLayout.LayoutParams lpClock = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                lpClock.width = (int)(270*metrics.density);
                lpClock.leftMargin=(int)(500*metrics.density);
                clockView.setLayoutParams(lpClock);

                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                lp2.width = (int)(275*metrics.density);
                lp2.leftMargin = (int)(215*metrics.density);
                channelList.setLayoutParams(lp2);

                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                lp1.width = (int)(270*metrics.density);
                lp1.height = (int)(136*metrics.density);
                lp1.leftMargin =(int)(500*metrics.density);
                surfaceView.setLayoutParams(lp1);

                RelativeLayout.LayoutParams lpEpg = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                lpEpg.width = (int)(270*metrics.density);
                lpEpg.leftMargin =(int)(500*metrics.density);
                lpEpg.topMargin =(int)(190*metrics.density);
                viewingChannelText.setLayoutParams(lpEpg);

            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Set up outside the main try, so the search button works even if the setup above failed
        // partway.
        liveSearchButton = findViewById(R.id.live_search_button);
        liveSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                showSearchDialog();
            }
        });



    }


    /**
     * Shared with the EPG adapter and epgProgressRunnable; only the entry at index 0 is used for
     * the progress bar, and its start and end must be text that timeFormat can parse.
     */
    public Vector<EpgEntry> epgEntries =new Vector<EpgEntry>();
    /**
     * Used both to format the current time and to parse the EPG times, so the three values compare
     * on the same clock pattern.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);
    // Updates the progress of the current programme every 8 seconds
    public Runnable epgProgressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // On systems below API 26 a run changes nothing and only reschedules itself.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    if(currentChannel!=null&&epgEntries!=null&&!epgEntries.isEmpty())
                    {
                        Log.d(TAG, "run: called...1");
                        Calendar now = Calendar.getInstance();
                        // When the programme's end text equals the current time, the run only
                        // logs; the bar update below still happens.
                        if(epgEntries.get(0).end.equalsIgnoreCase(timeFormat.format(now.getTime())))
                        {
                            Log.d(TAG, "run: update please...");
                        }
                        if(!epgEntries.isEmpty())
                        {
                            Log.d(TAG, "run: run 222...");
                            currentProgramStart =  String.valueOf(epgEntries.get(0).start);
                            currentTimeText = timeFormat.format(now.getTime());
                            currentProgramEnd = String.valueOf(epgEntries.get(0).end);
                            // Each value is parsed on the same base day, so only the time of day
                            // matters; text that does not parse throws into the catch and the bar
                            // keeps its value.
                            Date d        = timeFormat.parse(currentProgramStart);
                            Date fd        = timeFormat.parse(currentTimeText);
                            Date ed        = timeFormat.parse(currentProgramEnd);
                            // This branch runs only when the start text carries a PM marker and
                            // the current time text carries an AM marker.
                            if((currentProgramStart.contains("PM") || currentProgramStart.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am")))
                            {
                                // Here the difference is start minus now, and both the elapsed and
                                // the duration totals below have one day, 86400 seconds,
                                // subtracted.
                                long diff = d.getTime() - fd.getTime();
                                long diffSeconds;
                                int diffHours = (int) (diff / (60 * 60 * 1000));
                                int diffMinutes = (int) (diff / (60 * 1000)) % 60;
                                diffSeconds = (int) (diff / 1000) % 60 ;
                                String timeElaspedInString = diffHours + ":" + diffMinutes + ":" + diffSeconds;
                                long elaspedSecondsForHours = TimeUnit.HOURS.toSeconds(diffHours);
                                long elaspedSecondsForMinutes = TimeUnit.MINUTES.toSeconds(diffMinutes);
                                long elaspedSeconds = elaspedSecondsForHours + elaspedSecondsForMinutes + diffSeconds - 86400;

                                long diffCompleted = ed.getTime() - d.getTime();
                                int diffHoursCompleted = (int) (diffCompleted / (60 * 60 * 1000));
                                int diffMinutesCompleted = (int) (diffCompleted / (60 * 1000)) % 60;
                                long diffSecondsCompleted = (int) (diffCompleted / 1000) % 60;

                                long totalElaspedForProgramInHours = TimeUnit.HOURS.toSeconds(diffHoursCompleted);
                                long totalElaspedForProgramInMinuites = TimeUnit.MINUTES.toSeconds(diffMinutesCompleted);

                                long temp = (totalElaspedForProgramInHours + totalElaspedForProgramInMinuites + diffSecondsCompleted - 86400) * 1000;
                                long elapsedTime = (elaspedSeconds * 1000);

                                programDuration = temp;

                                int progress = progressCalculator.calculateProgress(elapsedTime, temp);
                                progressBar.setProgress(progress);
                            }
                            else
                            {
                                // Elapsed time is now minus programme start on the parsed base
                                // day.
                                long diff = fd.getTime() - d.getTime();

                                long diffSeconds;
                                // Splitting the milliseconds into hours, minutes and seconds and
                                // adding them back gives whole seconds: 5,430,000 ms is 1 h, 30
                                // min and 30 s, so 5430 s.
                                int diffHours = (int) (diff / (60 * 60 * 1000));
                                int diffMinutes = (int) (diff / (60 * 1000)) % 60;
                                diffSeconds = (int) (diff / 1000) % 60 ;

                                String timeElaspedInString = diffHours + ":" + diffMinutes + ":" + diffSeconds;

                                long elaspedSecondsForHours = TimeUnit.HOURS.toSeconds(diffHours);
                                long elaspedSecondsForMinutes = TimeUnit.MINUTES.toSeconds(diffMinutes);
                                // Java division and remainder keep the sign, so a negative
                                // difference recombines correctly: -81,000,000 ms gives -22 h, -30
                                // min, 0 s, or -81000 s.
                                long elaspedSeconds = elaspedSecondsForHours + elaspedSecondsForMinutes + diffSeconds;


                                long diffCompleted = ed.getTime() - d.getTime();
                                int diffHoursCompleted = (int) (diffCompleted / (60 * 60 * 1000));
                                int diffMinutesCompleted = (int) (diffCompleted / (60 * 1000)) % 60;
                                long diffSecondsCompleted = (int) (diffCompleted / 1000) % 60;

                                long totalElaspedForProgramInHours = TimeUnit.HOURS.toSeconds(diffHoursCompleted);
                                long totalElaspedForProgramInMinuites = TimeUnit.MINUTES.toSeconds(diffMinutesCompleted);

                                // Programme length in milliseconds, from end minus start in whole
                                // seconds.
                                long temp = (totalElaspedForProgramInHours + totalElaspedForProgramInMinuites + diffSecondsCompleted) * 1000;
                                long elapsedTime = (elaspedSeconds * 1000);
                                // A negative duration means the programme runs past midnight
                                if(temp < 0)
                                {
                                    // A lenient SimpleDateFormat rolls "24:00" over to 00:00 of
                                    // the next day, so t1 is the time from the start to midnight
                                    // and t2 the time from midnight to the end.
                                    Date curTime        = timeFormat.parse("24:00");
                                    Date startTime        = timeFormat.parse("00:00");
                                    long t1 = curTime.getTime() - d.getTime();
                                    long t2 = ed.getTime() - startTime.getTime();
                                    long t3 = t2 + t1;
                                    // After midnight, now precedes the start on the parsed day.
                                    if (elapsedTime < 0) elapsedTime += TimeUnit.DAYS.toMillis(1);

                                    // Example for 23:00 to 01:00: t1 and t2 are each 1 hour, so
                                    // the duration is 2 hours; at 00:30 the elapsed time
                                    // -81,000,000 ms plus one day gives 5,400,000 ms.
                                    programDuration = t3;

                                    int progress = progressCalculator.calculateProgress(elapsedTime, t3);
                                    progressBar.setProgress(progress);
                                }
                                else
                                {

                                    // Example: start 20:00, end 21:30, now 20:45 gives an elapsed
                                    // 2,700,000 ms and a duration 5,400,000 ms, both passed to
                                    // calculateProgress.
                                    programDuration = temp;

                                    int progress = progressCalculator.calculateProgress(elapsedTime, temp);
                                    progressBar.setProgress(progress);
                                }
                            }
                        }
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The next run is posted even after an exception, so one bad entry does not stop the
            // refresh; only destroyed ends the chain.
            if(!destroyed)
            {
                // Each run posts on a new Handler, created on the thread running it, which here is
                // the main thread.
                new Handler().postDelayed(epgProgressRunnable,8000);
            }
        }
    };


    /**
     * Narrows visibleChannels to channels of allChannels whose name contains the filter, ignoring
     * case; allChannels is never changed, so a later search still starts from the whole group.
     */
    public final void filterChannels(String filter)
    {
        try
        {
            // Empty text returns at once and leaves the current filter in place, so empty input
            // never restores the full list; a null filter throws into the catch.
            if(filter.length()==0)
            {
                return;
            }
            visibleChannels.clear();

            // Searching "NEWS" matches "Sky News" and "news 24", since both sides are lower-cased.
            for(Channel2 c: allChannels)
            {
                if (c.name.toLowerCase().contains(filter.toLowerCase()))
                {
                    visibleChannels.add(c);
                }
            }

            channelAdapter.notifyDataSetChanged();
            // If the playing channel is filtered out, currentIndex becomes -1, and nextChannel
            // then moves to row 0.
            currentIndex = visibleChannels.indexOf(currentChannel);

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sorts every track of every renderer into audio, video or caption lists, each TrackItem
     * recording the group index, the renderer's groups, the renderer index and a label.
     */
    public final void buildTrackLists(MappingTrackSelector.MappedTrackInfo trackInfo)
    {
        captionTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        // A null info still leaves three fresh, empty lists, so readers never see the previous
        // stream's tracks.
        if (trackInfo == null)
        {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++)
        {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++)
            {
                TrackGroup group = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++)
                {
                    Format format = group.getFormat(trackIndex);
                    // The renderer type comes from the live player, so player must be non-null
                    // whenever this runs.
                    int rendererType = player.getRendererType(rendererIndex);
                    // 1 = audio, 2 = video, 3 = text
                    if (rendererType == 1)
                    {
                        // Audio and caption tracks are labelled by language, video tracks by
                        // bitrate as text.
                        audioTracks.add(new TrackItem(groupIndex, trackGroups, rendererIndex, format.language));
                    }
                    else if (rendererType == 2)
                    {
                        videoTracks.add(new TrackItem(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                    }
                    else if (rendererType == 3 && !format.sampleMimeType.equals("application/cea-608"))
                    {
                        captionTracks.add(new TrackItem(groupIndex, trackGroups, rendererIndex, format.language));
                    }
                }
            }
        }
        if (captionTracks.size() > 0)
        {
            // When at least one caption track exists, an entry with group -1, null groups and
            // renderer -1 is put first, shifting every real caption one place down.
            captionTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
        }
    }


    /**
     * Builds a media source for the URL and, when playback is allowed, prepares it on the single
     * player, creating that player first if it does not exist.
     */
    public final void preparePlayer(final String url)
    {
        MediaSource mediaSource;

        // A player exists only between the first call after creation or release and the next
        // releasePlayer.
        if (player == null)
        {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this,2);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, trackSelector, loadControl);
            player.setVideoScalingMode(1);
            // The player draws into the same surfaceView that showControls and hideControls
            // resize, so resizing the view resizes the video.
            player.setVideoSurfaceView(surfaceView);
            // Both listeners are given this activity, so they can call back into its methods and
            // fields.
            PlayerEventListener eventListener = new PlayerEventListener(this);
            player.addListener(eventListener);
            PlayerStateListener videoListener = new PlayerStateListener(this);
            player.addVideoListener(videoListener);
        }

        // The current playback is stopped before a new source is built, so a failing source below
        // leaves the player stopped.
        player.stop(false);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Network reads go through an OkHttp client with a fixed user agent, wrapped by the
        // default factory together with a bandwidth meter.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory( this, bandwidthMeter,new OkHttpDataSourceFactory(new OkHttpClient.Builder().build(), "cardimumtea"));




            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(9);
            // The stream type is chosen from the last path segment; a URL with no path gives null
            // here, and the contains call then throws out of preparePlayer.
            String path = Uri.parse(url).getLastPathSegment();
        if(path.contains("m3u8")||path.contains("m3u")||path.contains("M3U8")||path.contains("M3U"))
        {
            DefaultHlsExtractorFactory hlsParserFactory = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(hlsParserFactory)
                    .createMediaSource(Uri.parse(url));
        }
        else if (path.contains("mpd") || path.contains("MPD")) {
            // A segment containing "mpd" or "MPD", such as "manifest.mpd", is played as DASH.
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        }
        else
        {
            // Anything else, such as "video.ts", goes to the progressive source with the tuned
            // extractor flags.
            mediaSource =  new ProgressiveMediaSource.Factory(
                    dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).createMediaSource(Uri.parse(url));

        }


        // While paused the source is left unprepared, so playback waits for a later playChannel
        // call with playbackEnabled set again.
        if (this.playbackEnabled) {
            this.player.prepare(mediaSource);
            this.player.setPlayWhenReady(true);
        }
    }

    /**
     * Enlarges the surface to fill its parent and moves focus to it, then shows the channel info
     * panel and starts or extends its 5-second auto-hide.
     */
    public void showControls()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        // alignWithParent plus zero margins places the surface at the parent's top-left corner at
        // full size.
        lp.alignWithParent = true;

            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.rightMargin = 0;

        surfaceView.setLayoutParams(lp);
        // The surface takes focus so D-pad keys go to it, and the lists stop being focusable so
        // they cannot take focus back.
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();



        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        controlsVisible=true;

        // If the panel is already up, only the timer is refreshed; starting a second checkForInfo
        // chain would hide it on a different schedule.
        if(channelInfoLayout.getVisibility() == View.VISIBLE)
        {
            timerTouch = SystemClock.uptimeMillis();
        }
        else
        {
            hideInfo = false;
            // hideInfo is reset before checkForInfo is posted, since the runnable stops
            // rescheduling itself once hideInfo is true.
            new Handler().postDelayed(checkForInfo, 1000);

            timerTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        // Called after every layout change so a subclass can react to the new sizes.
        onLayoutAdjusted();
    }

    /**
     * Empty hook called after showControls, hideControls and the tablet setup; a subclass can
     * override it.
     */
    public void onLayoutAdjusted(){
    }

    /**
     * Steps to the next visible channel and plays it; at the last row the current channel is
     * played again, which restarts its stream.
     */
    public void nextChannel()
    {
        try
        {
            Channel2 ch=currentChannel;

            // With 5 rows and currentIndex 4, the test fails and ch stays currentChannel; with
            // currentIndex -1 it moves to row 0.
            if (currentIndex + 1 < visibleChannels.size())
            {
                currentIndex++;
                ch= visibleChannels.get(currentIndex);
            }
            playChannel(ch);
            // While full screen, a switch also shows the info panel or extends its 5-second timer,
            // as in showControls.
            if(controlsVisible)
            {
                if(channelInfoLayout.getVisibility() == View.VISIBLE)
                {
                    timerTouch = SystemClock.uptimeMillis();
                }
                else
                {
                    hideInfo = false;
                    new Handler().postDelayed(checkForInfo, 1000);

                    timerTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Mirror of nextChannel: at the first row, or at -1, the current channel is replayed instead
     * of moving.
     */
    public void previousChannel()
    {
        try
        {
            Channel2 ch=currentChannel;
            if (currentIndex - 1 >= 0)
            {
                currentIndex--;

                ch=visibleChannels.get(currentIndex);
            }
            playChannel(ch);
            if(controlsVisible)
            {
                if(channelInfoLayout.getVisibility() == View.VISIBLE)
                {
                    timerTouch = SystemClock.uptimeMillis();
                }
                else
                {
                    hideInfo = false;
                    new Handler().postDelayed(checkForInfo, 1000);

                    timerTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Returns to the list layout: restores the list selection, shrinks the surface according to
     * density, gives focus back to the channel list and hides the overlay buttons.
     */
    public void hideControls()
    {
        if(!suppressSelection)
        {
            try
            {
                // Only indexes below the row count are used, so a list shortened by filtering does
                // not get an out-of-range selection.
                if (currentIndex < visibleChannels.size())
                {
                    channelList.setSelection(currentIndex);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        suppressSelection = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The 480 and 560 dpi sizes repeat the ones set in onCreate, and the surface also gets a
        // 50 dp top margin here.
        if(metrics.densityDpi == 480)
        {
            ViewGroup.LayoutParams layoutParamsChannelList = (ViewGroup.LayoutParams) channelList.getLayoutParams();
            layoutParamsChannelList.width = (int)(200*metrics.density);
            channelList.setLayoutParams(layoutParamsChannelList);

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp1.width = (int)(200*metrics.density);
            lp1.height = (int)(106*metrics.density);
            lp1.leftMargin =(int)(395*metrics.density);
            lp1.topMargin =(int)(50*metrics.density);
            surfaceView.setLayoutParams(lp1);

            RelativeLayout.LayoutParams lpEpg = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            lpEpg.width = (int)(200*metrics.density);
            lpEpg.leftMargin =(int)(395*metrics.density);
            viewingChannelText.setLayoutParams(lpEpg);

        }
        else if(metrics.densityDpi == 560)
        {
            ViewGroup.LayoutParams layoutParamsCatList = (ViewGroup.LayoutParams) categoryList.getLayoutParams();
            layoutParamsCatList.width = (int)(190*metrics.density);
            categoryList.setLayoutParams(layoutParamsCatList);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            lp.width = (int)(275*metrics.density);
            lp.leftMargin = (int)(215*metrics.density);
            channelList.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp1.width = (int)(270*metrics.density);
            lp1.height = (int)(136*metrics.density);
            lp1.leftMargin =(int)(500*metrics.density);
            lp1.topMargin =(int)(50*metrics.density);
            surfaceView.setLayoutParams(lp1);

            RelativeLayout.LayoutParams lpEpg = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            lpEpg.width = (int)(270*metrics.density);
            lpEpg.leftMargin =(int)(500*metrics.density);
            lpEpg.topMargin =(int)(190*metrics.density);
            viewingChannelText.setLayoutParams(lpEpg);
        }
        else
        {
            // Any other density uses a 230 by 116 dp preview at 430 dp from the left, and only
            // this branch hides the channel info panel.
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp1.width = (int)(230*metrics.density);
            lp1.height = (int)(116*metrics.density);
            lp1.leftMargin =(int)(430*metrics.density);
            lp1.topMargin =(int)(50*metrics.density);

            channelInfoLayout.setVisibility(View.GONE);

            surfaceView.setLayoutParams(lp1);
        }

        // Focus moves back to the lists, reversing showControls, so D-pad keys scroll channels
        // again.
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        controlsVisible=false;
        channelList.requestFocus();

        // The buttons are null when onCreate's try block threw before assigning them, hence the
        // check.
        if(nextButton!=null &&previousButton!=null &&backArrowLayout!=null ) {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        onLayoutAdjusted();
    }

    /**
     * Safe to call repeatedly: after the first call player is null and nothing happens.
     */
    public void releasePlayer()
    {
        if (player != null)
        {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy()
    {
        // destroyed is set before the player is released; it stops the EPG runnable from posting
        // its next run.
        this.destroyed=true;
        releasePlayer();
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Up and down switch channels only in full-screen, and the event still reaches super.onKeyDown.
        if (keyCode ==KeyEvent.KEYCODE_DPAD_UP && controlsVisible) {
            nextChannel();
        }
        else if (keyCode ==KeyEvent.KEYCODE_DPAD_DOWN && controlsVisible) {
            previousChannel();
        }


        // Back in full screen first closes the info panel, and a second press shrinks the preview;
        // in the list view it finishes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(controlsVisible)
            {
                if(channelInfoLayout.getVisibility() == View.VISIBLE)
                    channelInfoLayout.setVisibility(View.GONE);
                else
                    hideControls();
                // Returning true consumes the back key so the activity stays open while controls
                // are showing.
                return true;
            }
            else
            {
                // After finish() the key still goes to super.onKeyDown.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private static List<Channel2> channels = new LinkedList<>();


    /**
     * Starts the given channel: resets the progress bar, prepares the player, shows the switch
     * image, records the channel in recents and fills the info panel's name and logo.
     */
    public void playChannel(Channel2 channel)
    {
        if(channel!=null)
        {
            if(progressBar!=null)
                progressBar.setProgress(0);

            // The shown number is the list position plus one, so currentIndex must be set before
            // this call; at index 2 the title reads "3. Name".
            int number = currentIndex + 1;
            // Any queued replay from playChannelRunnable is dropped first, so it cannot follow
            // this newer switch.
            handler.removeCallbacks(playChannelRunnable);

            preparePlayer(channel.url);
            Log.d("Dana","ijkVideoView Actually Starts ");
            // currentChannel changes only after preparePlayer returns, so if that throws the
            // previous channel stays current.
            currentChannel=channel;
            try
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // If the image is already visible, a poller is running and only the switch
                    // time is moved; otherwise the image is shown and a new 100 ms poller starts.
                    if (playingSampleImage.getVisibility() == View.VISIBLE) {
                        lastSwitchTime = SystemClock.uptimeMillis();
                    } else {
                        sampleHidden = false;
                        new Handler().postDelayed(hideSampleRunnable, 100);
                        lastSwitchTime = SystemClock.uptimeMillis();

                        playingSampleImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Recents are updated on every play, including replays of the same channel.
                addToRecents(channel.name);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            channelFullName.setText(number + ". " + channel.name);
            try {
                // An empty logo string loads the placeholder directly; a null logo throws into the
                // catch and the previous logo stays.
                if (channel.logo.isEmpty())
                {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);

                }
                else
                    {
                        Glide.with(this)
                                .load(channel.logo)
                                .placeholder(R.drawable.placefinal2)
                                .error(R.drawable.placefinal2)
                                .into(channelLogo);
                    }

            }
            catch (Exception e)
            {

                e.printStackTrace();
            }
            if(pendingPlay)
            {
                showControls();
            }

        }
        // Cleared outside the null check, so a null channel also cancels a pending full-screen
        // request.
        pendingPlay=false;

    }

    public ImageView nextButton;
    public ImageView previousButton;
    public LinearLayout backArrowLayout;
    public ImageView backArrowImage;
    public Animation fadeOutAnimation = null;
    public Animation fadeInAnimation = null;
    public Handler hideControlsHandler = null;
    /**
     * Fades out and hides the three overlay controls, but only while full screen; posted 5 seconds
     * after each interaction with them.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("Mika", "here");
            if (controlsVisible) {
                nextButton.startAnimation(fadeOutAnimation);
                previousButton.startAnimation(fadeOutAnimation);
                backArrowLayout.startAnimation(fadeOutAnimation);
                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };
    public ImageButton liveSearchButton;
    /**
     * Rows shown by the channel list and indexed by currentIndex; filterChannels narrows it, while
     * allChannels below keeps the whole category.
     */
    public Vector<Channel2> visibleChannels = new Vector<Channel2>();
    public Vector<Channel2> allChannels = new Vector<Channel2>();


    /**
     * Created at construction on the main thread; playChannel removes playChannelRunnable from it.
     */
    public Handler handler = new Handler();
    /**
     * Replays currentChannel when run; playChannel removes any pending post of it before
     * switching.
     */
    public Runnable playChannelRunnable = new Runnable()
    {
        public void run() {
            M3uClassicExoMobileActivity.this.playChannel(M3uClassicExoMobileActivity.this.currentChannel);
        }
    };

    /**
     * Polls every 100 ms while less than 500 ms have passed since the last switch, then hides the
     * sample image and marks it hidden. With switches at 0 and 300 ms, the image stays until the
     * first check after 800 ms.
     */
    public Runnable hideSampleRunnable = new Runnable() {
        @Override public void run()
        {
            try
            {
                if (SystemClock.uptimeMillis() - lastSwitchTime <= 500) {
                    if (!sampleHidden) new Handler().postDelayed(hideSampleRunnable, 100);
                } else {
                    sampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Static entry point that forwards the query to the given activity's filterChannels.
     */
    public static void searchChannels(final M3uClassicExoMobileActivity sma,String q)
    {
        sma.filterChannels(q);
    }

    /**
     * Uptime of the last interaction that should keep the info panel up; checkForInfo compares
     * against it.
     */
    public long timerTouch;
    /**
     * When true, checkForInfo stops posting itself; showControls and the channel switches reset it
     * before starting a new chain.
     */
    public boolean hideInfo = false;

    /**
     * Polls once a second and hides the info panel once more than 5 seconds have passed since
     * timerTouch; a touch at 3 s into a chain pushes the hide to about 8 s.
     */
    public Runnable checkForInfo = new Runnable() {
        @Override
        public void run() {
            try
            {
                if (SystemClock.uptimeMillis() - timerTouch > 5000)
                {
                    hideInfo = true;
                    if(channelInfoLayout!=null)
                    {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {

                    if (!hideInfo) new Handler().postDelayed(checkForInfo, 1000);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };


    /**
     * Set during a long-press dialog so channel taps are ignored until one of its buttons is
     * pressed.
     */
    public boolean longPressActive=false;
    public boolean showingFavourites = false;
    public boolean showingRecents = false;

    /**
     * Name of the long-pressed channel; the dialog buttons add the active portal prefix to build
     * the stored key.
     */
    public String longPressChannelName ="";

    /**
     * Shows a search box; confirming with text filters the current channel list, while empty text
     * shows a toast and keeps the dialog open.
     */
    public void showSearchDialog()
    {
        try
        {
            final Dialog dialog = new Dialog(this);
            View mV = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);
            final EditText searchEditText = (EditText) mV.findViewById(R.id.search_et);
            Button okButton = (Button) mV.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) mV.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mV);

            try
            {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(searchEditText!=null&& LogUtil.isEmpty(searchEditText))
                    {
                        Toast.makeText(M3uClassicExoMobileActivity.this,getResources().getString(R.string.no_text_found_to_search),Toast.LENGTH_SHORT).show();
                    }
                    else
                    {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The dialog is dismissed before filtering, and the query goes through the
                        // static searchChannels wrapper to filterChannels.
                        searchChannels(M3uClassicExoMobileActivity.this,searchEditText.getText().toString());
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


        /**
         * Asks for the parental PIN before listing a locked group; on a match the group's channels
         * are appended to both channel vectors, which the category handler emptied beforehand.
         */
        public void showLockDialog(final ChannelGroup group)
        {
            try
            {
                final Dialog dialog = new Dialog(this);
                View mV = getLayoutInflater().inflate(R.layout.lock_dialog, null);
                final EditText lockpin = (EditText) mV.findViewById(R.id.lock_et);
                Button okButton = (Button) mV.findViewById(R.id.lock_ok_button);
                Button cancelButton = (Button) mV.findViewById(R.id.lock_cancel_button);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(mV);

                try
                {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // An empty field only shows a toast, so the dialog stays open for another
                        // try.
                        if(LogUtil.textEquals(lockpin, "") || LogUtil.isEmpty(lockpin))
                        {
                            Toast.makeText(M3uClassicExoMobileActivity.this,getResources().getString(R.string.field_cannot_empty),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String userPin = AppConfig.parentPin;
                        // A wrong PIN also keeps the dialog open; the list stays empty until a
                        // match.
                        if(!LogUtil.textMatches(lockpin, userPin))
                        {
                            Toast.makeText(M3uClassicExoMobileActivity.this,getResources().getString(R.string.incorrect_pin),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Unlike the normal category path, focusedChannel is not set here.
                        visibleChannels.addAll(group.channels);
                        allChannels.addAll(group.channels);

                        channelAdapter.notifyDataSetChanged();


                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    /**
     * Stores the channel under its portal-prefixed key once; a name already stored is not added
     * again, so it keeps its place in the list.
     */
    public final void addToRecents(String channelName) {
        try {
            // recentsStore is null until onCreate assigns it, so an earlier call does nothing.
            if (recentsStore != null) {
                if (!recentsStore.getAll().contains(AppConfig.activePortalUrl + channelName)) {
                    recentsStore.add(AppConfig.activePortalUrl + channelName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base)
    {
        // The base context is replaced by LocaleHelper's wrapped one before onCreate runs, so
        // resources load through it.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onActivityResult(int req, int res, Intent data)
    {
        Log.d(TAG, "onActivityResult req=" + req + ", res=" + res);

        // Only this request code turns playback back on and restarts currentChannel; other results
        // are just logged.
        if (req == 12219)
        {
            playbackEnabled = true;
            playChannel(currentChannel);
        }
    }

    /**
     * Releases the player whenever the activity leaves the foreground, so no stream keeps playing
     * in the background.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        try {
            // The flag is cleared before release so a playChannel during the pause builds a source
            // without preparing it.
            playbackEnabled = false;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resuming only re-enables playback and does not restart the stream; the next playChannel
     * call, such as a channel tap, creates a new player.
     */
    @Override
    public void onResume() {
        super.onResume();
        playbackEnabled = true;
    }
}
