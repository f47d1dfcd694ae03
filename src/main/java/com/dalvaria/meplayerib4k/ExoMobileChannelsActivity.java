/*
 * Shows a live TV screen with a category list, a channel list, a small video surface that can grow
 * to fullscreen, and a short programme guide with a progress bar for the playing channel. Choosing
 * a channel goes through playChannel, which builds the stream URL, passes it to playUrl for
 * ExoPlayer, records the channel in recents and starts a debounced short-EPG request. The Volley
 * response to that request fills epgEntries and the current and next programme texts.
 * visibleChannels is the one list behind the channel adapter; category clicks, favourites,
 * recents, the PIN dialog and search all rebuild it, and selectedIndex tracks the position in it
 * for next and previous. Self-reposting runnables compare uptime timestamps to hide the info
 * panel, hide fullscreen controls and refresh programme progress every 8 s. onPause releases the
 * player and clears playerActive, so a later playChannel has to recreate it.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import app.util.LogUtil;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.PlayerEventListener;
import app.core.PlayerStateListener;
import app.core.ProgressCalculator;
import app.iptv.core.TrackItem;
import app.core.CategoryAdapter2;
import app.core.adapter.ItemAdapter;
import app.core.adapters.EpgAdapter;
import app.core.model.Channel;
import app.core.model.Category2;
import app.core.model.EpgEntry;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.network.RequestQueueSingleton;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import com.google.android.exoplayer2.ExoPlayerFactory;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import okhttp3.OkHttpClient;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class ExoMobileChannelsActivity extends Activity {
	/**
	 * Static, so every instance shares it. onCreate rounds heights between 1000 and 1400 to 1080
	 * and heights between 650 and 800 to 720; a 1200-pixel display is stored as 1080, and a
	 * 900-pixel one stays 900.
	 */
	public static int screenHeight;
	/**
	 * Rounded the same way in onCreate: widths between 1850 and 2000 become 1920, and widths
	 * between 1200 and 1350 become 1280. A 1300-pixel width is stored as 1280, while 1366 falls
	 * outside both ranges and is kept.
	 */
	public static int screenWidth;
	/**
	 * Static, so it outlives a single activity instance; onCreate creates it only while it is
	 * still null. Its keys are AppConfig.activePortalUrl followed by a channel name.
	 */
	public static FavouritesStore favouritesStore;
	/**
	 * Set in the static block, together with timePattern, and used to build the SimpleDateFormat
	 * and DateTimeFormatter fields in onCreate and the constructor.
	 */
	public static String datePattern;
	public static String timePattern;
	public String nextProgramTitle;
	/**
	 * One-shot request to go fullscreen. When it is true, the next playChannel with a non-null
	 * channel calls enterFullscreen, and playChannel clears it at its end in every case, including
	 * a null channel.
	 */
	public boolean fullscreenOnPlay;
	public String nextProgramTime;
	/**
	 * Channel whose stream was last passed to playUrl. The EPG runnables, replayRunnable, next and
	 * previous, and the same-channel check in the channel click listener all read it.
	 */
	public Channel currentChannel;
	public Channel focusedChannel;
	public String programStart;
	public String nowTime;
	public String username;
	public String password;
	/**
	 * Written by epgProgressRunnable on each tick: the wrapped duration when a programme crosses
	 * midnight, otherwise the plain duration.
	 */
	public long programDuration;
	public HistoryStore recentsStore;
	public String programEnd;
	public String channelProgram;
	public RelativeLayout topLayout;
	public boolean isTablet;
	public String extraLabel;
	public TextView resolutionText;
	/**
	 * Set only in onDestroy. epgProgressRunnable checks it before it reposts itself, which ends
	 * the 8-second loop.
	 */
	public boolean destroyed;
	/**
	 * Uptime in milliseconds at which the info panel was last shown or refreshed. hideInfoRunnable
	 * hides the panel once 5 s have passed since this value.
	 */
	public long infoShownAt;
	/**
	 * Gate for playUrl: while it is false the media source is built but never prepared. onPause
	 * clears it; onCreate, onResume and onActivityResult set it.
	 */
	public boolean playerActive;
	public int extraIndex;
	public SimpleExoPlayer player;
	public SurfaceView surfaceView;
	public DefaultTrackSelector trackSelector;
	public ArrayList<TrackItem> audioTracks;
	public ArrayList<TrackItem> subtitleTracks;
	public ArrayList<TrackItem> videoTracks;
	public ImageView backArrowImage;
	public ImageButton searchButton;
	public ImageView nextButton;
	public ImageView loadingImage;
	public ImageView prevButton;
	/**
	 * Uptime of the most recent channel switch. Each playChannel on API 26 or higher moves it
	 * forward, which pushes the pending EPG request later.
	 */
	public long epgRequestedAt;
	public LinearLayout backArrowLayout;
	/**
	 * True once epgDelayRunnable has issued its request. While it is false, the runnable keeps
	 * polling every 100 ms.
	 */
	public boolean epgRequested;
	public ListView categoryList;
	public ListView channelList;
	public TextClock textClock;
	public SeekBar progressBar;
	public TextView currentProgramText;
	public ProgressCalculator progressCalculator;
	public TextView currentProgramTimeText;
	public ListView shortEpgList;
	public TextView nextProgramText;
	public EpgAdapter shortEpgAdapter;
	public TextView nextProgramTimeText;
	public ItemAdapter channelAdapter;
	public ZoneId serverZone;
	public TextView viewingChannelText;
	public ZoneId deviceZone;
	public ImageView channelLogo;
	public DateTimeFormatter timeFormatter;
	public TextView channelNameText;
	public DateTimeFormatter dateFormatter;
	public View channelInfoLayout;
	public String today;
	public Channel selectedChannel;
	public SimpleDateFormat dateFormat;
	public SimpleDateFormat timeFormat;
	public Calendar nowCalendar;
	public Calendar epgCalendar;
	public boolean categoryChanged;
	public String currentProgramTitle;
	public boolean isFullscreen;
	public String currentProgramTime;
	// Loads the short EPG once channel switching has been idle for 700 ms.
	public Runnable epgDelayRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Example: switches at t = 0, 300 and 600 ms each reset epgRequestedAt. The
				// runnable keeps polling, and the request goes out at about 1400 ms, only for
				// whichever channel is current at that moment.
				if (SystemClock.uptimeMillis() - epgRequestedAt > 700L) {
					epgRequested = true;
					// Hides the loading image. playChannel uses that image's visibility to tell
					// whether a debounce loop is already running.
					loadingImage.setVisibility(8);
					try {
						loadShortEpg(AppConfig.activePortalUrl + AppConfig.livePlayerApiPath + "?username=" + AppConfig.portalUsername
								+ "&password=" + AppConfig.portalPassword + "&action=get_short_epg&stream_id="
								+ currentChannel.streamId + "&limit=50", currentChannel);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!epgRequested) {
					// Reposts on a new Handler until the 700 ms of quiet is reached. Once
					// epgRequested is true, the loop stops.
					new Handler().postDelayed(epgDelayRunnable, 100L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Backing list of channelAdapter. Every rebuild clears it, fills it, then calls
	 * notifyDataSetChanged, and list positions from click listeners index straight into it.
	 */
	public Vector<Channel> visibleChannels = new Vector<>();
	public Handler replayHandler = new Handler();
	/**
	 * Replays the current channel when it runs. playChannel removes it from replayHandler first,
	 * so a queued replay cannot restart a stream the user has just chosen.
	 */
	public Runnable replayRunnable = new Runnable() {
		@Override
		public void run() {
			playChannel(currentChannel);
		}
	};
	/**
	 * One-shot flag: while it is true, exitFullscreen leaves the channel list selection alone, and
	 * exitFullscreen always resets it to false.
	 */
	public boolean keepSelection = false;
	/**
	 * Position of the playing channel in visibleChannels, or -1 when it is unknown, for example
	 * after a search that does not contain the current channel. nextChannel and previousChannel
	 * step from it.
	 */
	public int selectedIndex = -1;
	/**
	 * Set by the long-click listener and cleared only by the dialog buttons. While it is set, item
	 * clicks on the channel list are ignored.
	 */
	public boolean longPressActive = false;
	public boolean showingFavourites = false;
	public boolean showingRecents = false;
	/**
	 * Name of the long-pressed channel. The favourites and recents dialog buttons read it when
	 * they run, not when the dialog is built.
	 */
	public String longPressedName = "";
	/**
	 * Set when hideInfoRunnable has hidden the panel. It stops further reposts until a new show
	 * clears it.
	 */
	public boolean infoHidden = false;
	// Hides the channel info panel after 5 s without interaction.
	public Runnable hideInfoRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Example: the panel is shown at t = 0 and refreshed at t = 3000 ms by a channel
				// change. The ticks at 1, 2, 3, 4, 5, 6 and 7 s find less than 5 s elapsed, and
				// the panel hides on the 9 s tick.
				if (SystemClock.uptimeMillis() - infoShownAt > 5000L) {
					infoHidden = true;
					if (channelInfoLayout != null) {
						channelInfoLayout.setVisibility(8);
					}
				} else if (!infoHidden) {
					new Handler().postDelayed(hideInfoRunnable, 1000L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public Animation fadeOut = null;
	public Animation fadeIn = null;
	public Handler controlsHandler = null;
	/**
	 * Posted 5 s after a fullscreen touch or a next or previous button press. It does nothing
	 * outside fullscreen, because exitFullscreen already hides these controls.
	 */
	public Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d("Vesk", "here");
			if (isFullscreen) {
				nextButton.startAnimation(fadeOut);
				prevButton.startAnimation(fadeOut);
				backArrowLayout.startAnimation(fadeOut);
				nextButton.setVisibility(8);
				prevButton.setVisibility(8);
				backArrowLayout.setVisibility(8);
			}
		}
	};
	/**
	 * After each EPG response it holds at most the current and the next programme. It backs
	 * shortEpgAdapter, and its first element drives the progress bar.
	 */
	public Vector<EpgEntry> epgEntries = new Vector<>();
	public SimpleDateFormat clockFormat;
	public Runnable epgProgressRunnable;

	static {
		new LinkedList<>();
		// Date and time patterns for parsing and formatting guide times; HH:mm gives a 24-hour
		// clock such as 21:05.
		datePattern = "yyyy-MM-dd";
		timePattern = "HH:mm";
	}

	/**
	 * Rebuilds the audio, video and subtitle lists from scratch, so stale tracks never survive a
	 * call; null input leaves all three empty. Each track of every group of every renderer becomes
	 * a TrackItem that holds its group index, group array, renderer index and a label: the
	 * language for audio and text, the bitrate for video.
	 */
	public final void buildTrackLists(MappingTrackSelector.MappedTrackInfo trackInfo) {
		subtitleTracks = new ArrayList<>();
		audioTracks = new ArrayList<>();
		videoTracks = new ArrayList<>();
		if (trackInfo == null) {
			return;
		}
		for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
			TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
			for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
				TrackGroup group = trackGroups.get(groupIndex);
				for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
					Format format = group.getFormat(trackIndex);
					// ExoPlayer renderer types: 1 is audio, 2 is video and 3 is text. Tracks of
					// any other renderer type are not listed.
					int rendererType = player.getRendererType(rendererIndex);
					if (rendererType == 1) {
						audioTracks.add(new TrackItem(groupIndex, trackGroups, rendererIndex, format.language));
					} else if (rendererType == 2) {
						videoTracks.add(new TrackItem(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
					} else if (rendererType == 3 && !format.sampleMimeType.equals("application/cea-608")) {
						subtitleTracks.add(new TrackItem(groupIndex, trackGroups, rendererIndex, format.language));
					}
				}
			}
		}
		if (subtitleTracks.size() > 0) {
			// When at least one real subtitle exists, a sentinel entry with group index -1, no
			// group array and renderer -1 goes first, which shifts every real subtitle up by one
			// position.
			subtitleTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
		}
	}

	public final void playUrl(String url) {
		// The player, track selector and listeners are created only once and reused for every
		// channel until releasePlayer sets player to null.
		if (player == null) {
			AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
			trackSelector = new DefaultTrackSelector(trackSelectionFactory);
			DefaultLoadControl loadControl = new DefaultLoadControl();
			player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, 2), trackSelector, loadControl);
			player.setVideoScalingMode(1);
			player.setVideoSurfaceView(surfaceView);
			PlayerEventListener eventListener = new PlayerEventListener(this);
			player.addListener(eventListener);
			PlayerStateListener stateListener = new PlayerStateListener(this);
			player.addVideoListener(stateListener);
		}
		// Stops the current stream before a new source is built, so two channels never play at
		// once.
		player.stop(false);
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
				new OkHttpDataSourceFactory(new OkHttpClient.Builder().build(), "cardimumtea"));
		DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(9);
		// The source type is chosen from substrings of the last path segment. "…/1234.m3u8" or
		// anything containing m3u or M3U goes to HLS, "…/1234.mpd" or MPD goes to DASH, and a bare
		// "…/1234" becomes a progressive stream. Mixed case such as "M3u8" matches neither check
		// and is treated as progressive.
		String lastPathSegment = Uri.parse(url).getLastPathSegment();
		MediaSource mediaSource;
		if (!lastPathSegment.contains("m3u8") && !lastPathSegment.contains("m3u") && !lastPathSegment.contains("M3U8")
				&& !lastPathSegment.contains("M3U")) {
			if (!lastPathSegment.contains("mpd") && !lastPathSegment.contains("MPD")) {
				DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy();
				Uri uri = Uri.parse(url);
				mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
						.setLoadErrorHandlingPolicy(errorPolicy).createMediaSource(uri);

			} else {
				mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
			}
		} else {
			DefaultHlsExtractorFactory playlistParserFactory = new DefaultHlsExtractorFactory();
			mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(playlistParserFactory)
					.createMediaSource(Uri.parse(url));
		}
		// Playback starts only while playerActive is true, so a call made after onPause builds a
		// source but leaves the player idle.
		if (playerActive) {
			player.prepare(mediaSource);
			player.setPlayWhenReady(true);
		}
	}

	/**
	 * A case-insensitive substring match over every channel in ChannelRepository.channels, so
	 * "bbc" finds "BBC One". An empty query returns without touching the list. Any exception is
	 * printed, and the list is left in whatever state it had reached.
	 */
	public final void searchChannels(String query) {
		try {
			if (query.length() != 0) {
				visibleChannels.clear();
				for (Channel channel : ChannelRepository.channels) {
					if (channel.name.toLowerCase().contains(query.toLowerCase())) {
						visibleChannels.add(channel);
					}
				}
				channelAdapter.notifyDataSetChanged();
				// Vector.indexOf gives -1 when the playing channel is not among the results;
				// nextChannel then starts from position 0.
				selectedIndex = visibleChannels.indexOf(currentChannel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calling it twice is harmless: the null check skips the second call. It is used both by
	 * onPause and by onDestroy.
	 */
	public void releasePlayer() {
		SimpleExoPlayer exoPlayer = player;
		if (exoPlayer != null) {
			exoPlayer.stop(false);
			player.release();
			player = null;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(com.staff.faciltv.R.layout.activity_exo_mobile_channels);
		try {
			topLayout = (RelativeLayout) findViewById(com.staff.faciltv.R.id.top_relative_layout);
			// Loads the header background through Glide. Until the image is ready, or if loading
			// fails, a plain setting-background colour is shown.
			Glide.with(this).load(Integer.valueOf(com.staff.faciltv.R.drawable.time_format_background)).into(new CustomTarget() {
				@Override
				public void onResourceReady(Object resource, Transition transition) {
					Drawable drawable = (Drawable) resource;
					topLayout.setBackground(drawable);
				}

				@Override
				public void onLoadStarted(Drawable drawable) {
					topLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this,
							com.staff.faciltv.R.color.colorSettingBackground));
				}

				@Override
				public void onLoadFailed(Drawable drawable) {
					topLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this,
							com.staff.faciltv.R.color.colorSettingBackground));
				}

				@Override
				public void onLoadCleared(Drawable drawable) {
				}
			});
		} catch (Exception e) {
			topLayout.setBackgroundColor(ContextCompat.getColor(this, com.staff.faciltv.R.color.colorSettingBackground));
			e.printStackTrace();
		}
		// isTablet also controls hideSystemUiOnTablet, which every fullscreen enter and exit
		// calls.
		isTablet = getResources().getBoolean(com.staff.faciltv.R.bool.isTablet);
		if (isTablet) {
			// Both branches set the same two flags. Tablets also hide the action bar and the
			// system UI.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(8);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
			hideSystemUiOnTablet();
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		progressCalculator = new ProgressCalculator();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.d("ExoMobileChannelsAct", "metrics density: " + metrics.density);
		WindowManager windowManager = (WindowManager) getSystemService("window");
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		LogUtil.appendAndLog(LogUtil.newBuilder("Height: "), screenHeight, "ExoMobileChannelsAct");
		// Snap near-standard heights to 1080 or 720.
		if (screenHeight > 1000 && screenHeight < 1400) {
			screenHeight = 1080;
		} else if (screenHeight > 650 && screenHeight < 800) {
			screenHeight = 720;
		}
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		LogUtil.appendAndLog(LogUtil.newBuilder("Width: "), screenWidth, "ExoMobileChannelsAct");
		// Snap near-standard widths to 1920 or 1280.
		if (screenWidth > 1850 && screenWidth < 2000) {
			screenWidth = 1920;
		} else if (screenWidth > 1200 && screenWidth < 1350) {
			screenWidth = 1280;
		}
		shortEpgList = (ListView) findViewById(com.staff.faciltv.R.id.short_epg);
		shortEpgAdapter = new EpgAdapter(epgEntries, this);
		shortEpgList.setAdapter(shortEpgAdapter);
		loadingImage = (ImageView) findViewById(com.staff.faciltv.R.id.playing_sample_img);
		progressBar = (SeekBar) findViewById(com.staff.faciltv.R.id.progressBar2);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		currentProgramText = (TextView) findViewById(com.staff.faciltv.R.id.channel_full_program);
		currentProgramTimeText = (TextView) findViewById(com.staff.faciltv.R.id.current_program_date_time);
		nextProgramText = (TextView) findViewById(com.staff.faciltv.R.id.channel_next_full_program);
		nextProgramTimeText = (TextView) findViewById(com.staff.faciltv.R.id.next_program_date_time);
		viewingChannelText = (TextView) findViewById(com.staff.faciltv.R.id.viewing_channel_text);
		channelInfoLayout = findViewById(com.staff.faciltv.R.id.channel_info_layout);
		channelLogo = (ImageView) findViewById(com.staff.faciltv.R.id.channel_full_logo);
		channelNameText = (TextView) findViewById(com.staff.faciltv.R.id.channel_full_name);
		// Below API 26 these formatters and zones stay null. playChannel and epgProgressRunnable
		// check the same API level before they use them.
		if (Build.VERSION.SDK_INT >= 26) {
			dateFormat = new SimpleDateFormat(datePattern);
			timeFormat = new SimpleDateFormat(timePattern);
			// AppConfig.timeZone must be a valid zone id for ZoneId.of. The guide parser converts
			// programme times from this server zone to the device zone.
			serverZone = ZoneId.of(AppConfig.timeZone);
			deviceZone = ZoneId.of(TimeZone.getDefault().getID());
			timeFormatter = DateTimeFormatter.ofPattern(timePattern);
			dateFormatter = DateTimeFormatter.ofPattern(datePattern);
			Log.d("ExoMobileChannelsAct", LogUtil.newBuilder("onCreate: ").append(AppConfig.timeZone).append(" ")
					.append(serverZone).append(" ").append(deviceZone).toString());
		}
		try {
			keepSelection = false;
			username = AppConfig.portalUsername;
			password = AppConfig.portalPassword;
			showingFavourites = false;
			playerActive = true;
			// Shared, static favourites store; recentsStore, by contrast, is recreated for each
			// activity instance.
			if (favouritesStore == null) {
				favouritesStore = new FavouritesStore(this);
			}
			recentsStore = new HistoryStore(this);
			surfaceView = (SurfaceView) findViewById(com.staff.faciltv.R.id.surfaceView);
			Log.d("ExoMobileChannelsAct", "onCreate: " + screenWidth * 9 / 16);
			surfaceView.clearFocus();
			surfaceView.setFocusable(false);
			surfaceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isFullscreen) {
						enterFullscreen();
					} else {
						exitFullscreen();
					}
				}
			});
			categoryList = (ListView) findViewById(com.staff.faciltv.R.id.cat_list);
			channelList = (ListView) findViewById(com.staff.faciltv.R.id.chan_list);
			resolutionText = (TextView) findViewById(com.staff.faciltv.R.id.channel_resolution);
			// Category positions 0 and 1 are favourites and recents, and real categories start at
			// position 2. That is why position 2 is selected here, to match the first live
			// category loaded below.
			categoryList.setAdapter(new CategoryAdapter2(this, ChannelRepository.getLiveCategoryItems()));
			categoryList.setSelection(2);
			visibleChannels.clear();
			// Requires at least one live category. If there is none, the exception is caught by
			// the enclosing try, and the list, listener and button setup after this point inside
			// that try is skipped.
			Category2 firstCategory = ChannelRepository.liveCategories.get(0);
			visibleChannels.addAll(firstCategory.channels);
			channelAdapter = new ItemAdapter(this, com.staff.faciltv.R.layout.text_item49, visibleChannels);
			channelAdapter.notifyDataSetChanged();
			channelList.setAdapter(channelAdapter);
			channelList.requestFocus();
			channelList.setSelection(0);
			Vector<Channel> firstChannels = firstCategory.channels;
			// Plays the first channel of the first category straight away. selectedIndex 0 matches
			// the list selection.
			if (firstChannels != null && !firstChannels.isEmpty()) {
				selectedIndex = 0;
				playChannel(firstCategory.channels.get(0));
			}
			categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Category taps are ignored while the video is fullscreen.
						if (isFullscreen) {
							return;
						}
						categoryChanged = true;
						visibleChannels.clear();
						if (position == 0) {
							// Favourites
							showingFavourites = true;
							showingRecents = false;
							// Stored keys are AppConfig.activePortalUrl followed by the channel name.
							// Keys saved for another server are skipped, and names missing from
							// Channel.byName are dropped.
							for (String key : favouritesStore.getAll()) {
								try {
									if (key.startsWith(AppConfig.activePortalUrl)) {
										if (Channel.byName.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
											visibleChannels.add(
													Channel.byName.get(key.substring(AppConfig.activePortalUrl.length())));
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							channelAdapter.notifyDataSetChanged();
							channelList.invalidate();
							channelList.setSelection(0);
						} else if (position == 1) {
							// Recents, newest first
							showingFavourites = false;
							showingRecents = true;
							Vector<String> recents = recentsStore.getAll();
							for (int index = recents.size() - 1; index >= 0; index--) {
								String key = recents.get(index);
								if (key.startsWith(AppConfig.activePortalUrl)) {
									if (Channel.byName.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
										visibleChannels
												.add(Channel.byName.get(key.substring(AppConfig.activePortalUrl.length())));
									}
								}
							}
							channelAdapter.notifyDataSetChanged();
							channelList.invalidate();
							channelList.setSelection(0);
						} else {
							showingFavourites = false;
							showingRecents = false;
							// Position 2 maps to liveCategories index 0, position 3 to index 1,
							// and so on.
							Category2 category = ChannelRepository.liveCategories.get(position - 2);
							// Any category name containing "adult" in any case is protected; the
							// second test is already covered by the first. visibleChannels is
							// already empty here, so the list stays empty unless the PIN dialog
							// fills it.
							if (category.categoryName.toLowerCase().contains("adults")
									|| category.categoryName.toLowerCase().contains("adult")) {
								channelAdapter.notifyDataSetChanged();
								showPinDialog(category);
							} else {
								visibleChannels.addAll(category.channels);
								channelAdapter.notifyDataSetChanged();
								channelList.invalidate();
								channelList.setSelection(0);
							}
						}
						try {
							// For the PIN case the list is still empty at this point, so
							// focusedChannel keeps its previous value.
							if (!visibleChannels.isEmpty()) {
								focusedChannel = visibleChannels.get(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						if (isFullscreen) {
							exitFullscreen();
							return;
						}
						// Long-pressing does not consume the event, so the click that follows
						// still reaches this listener; this flag keeps it from also playing the
						// channel while the dialog is open.
						if (longPressActive) {
							return;
						}
						Channel channel = visibleChannels.get(position);
						selectedIndex = position;
						// The channel counts as already playing when the numbers match ignoring
						// case and the playing name contains the clicked name, or when the names
						// are equal ignoring case. For example, current "5", "News HD" and clicked
						// "5", "News" count as the same channel.
						if (channel != null && currentChannel != null
								&& (currentChannel.number != null
								&& currentChannel.number.equalsIgnoreCase(channel.number)
								&& currentChannel.name.toLowerCase().contains(channel.name.toLowerCase())
								|| currentChannel.name.equalsIgnoreCase(channel.name))) {
							// Same channel clicked again: go fullscreen once it is playing, or play
							// it again when onPause has released the player.
							if (player == null) {
								playChannel(channel);
							} else if (player.getPlaybackState() == 3) {
								enterFullscreen();
							}
							return;
						}
						Log.d("Orin", "ijkVideoView Starts ");
						Channel clicked = visibleChannels.get(position);
						playChannel(clicked);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Fires when keyboard or D-pad focus moves through the list, without playing anything.
			// It only updates focusedChannel and the channel name label.
			channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						Log.d("ExoMobileChannelsAct", "onItemSelected: called...");
						selectedChannel = visibleChannels.get(position);
						focusedChannel = selectedChannel;
						viewingChannelText.setText(selectedChannel.name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Opens a confirmation dialog whose action depends on which view is showing: recents
			// offers removal from recents, favourites offers removal from favourites, and any
			// other category offers adding to favourites. The dialog cannot be cancelled, so only
			// its buttons clear longPressActive.
			channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					Log.d("Orin", "long click pressed");
					longPressActive = true;
					Channel channel = visibleChannels.get(position);
					if (channel != null) {
						longPressedName = channel.name;
						Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
						View dialogView = getLayoutInflater().inflate(com.staff.faciltv.R.layout.app_fav_dialog, null);
						dialog.requestWindowFeature(1);
						dialog.setContentView(dialogView);
						try {
							dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						TextView favText = (TextView) dialogView.findViewById(com.staff.faciltv.R.id.fav_text);
						Button okButton = (Button) dialogView.findViewById(com.staff.faciltv.R.id.dialog_okay);
						Button cancelButton = (Button) dialogView.findViewById(com.staff.faciltv.R.id.dialog_cancel);
						View.OnClickListener cancelListener;
						if (showingRecents) {
							okButton.setText(getResources().getString(com.staff.faciltv.R.string.remove));
							favText.setText(getResources()
									.getString(com.staff.faciltv.R.string.do_you_want_to_remove_channels)
									+ longPressedName
									+ getResources().getString(com.staff.faciltv.R.string.from_recents));
							dialog.setCancelable(false);
							okButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View clickedView) {
									try {
										// Removes by the same key format that addToRecents stores,
										// the portal URL plus the name. The list is then rebuilt
										// newest-first, exactly as the recents category does it.
										recentsStore.remove(AppConfig.activePortalUrl + longPressedName);
										visibleChannels.clear();
										Vector<String> recents = recentsStore.getAll();
										for (int index = recents.size() - 1; index >= 0; index--) {
											String key = recents.get(index);
											if (key.startsWith(AppConfig.activePortalUrl)) {
												if (Channel.byName
														.get(key.substring(AppConfig.activePortalUrl.length())) != null) {
													visibleChannels.add(Channel.byName
															.get(key.substring(AppConfig.activePortalUrl.length())));
												}
											}
										}
										channelAdapter.notifyDataSetChanged();
										channelList.invalidate();
										channelList.setSelection(0);
										longPressActive = false;
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							cancelListener = new View.OnClickListener() {
								@Override
								public void onClick(View clickedView) {
									try {
										longPressActive = false;
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
						} else {
							boolean favourites = showingFavourites;
							Resources resources = getResources();
							if (favourites) {
								okButton.setText(resources.getString(com.staff.faciltv.R.string.remove));
								favText.setText(getResources()
										.getString(com.staff.faciltv.R.string.do_you_want_to_remove_channels)
										+ longPressedName
										+ getResources().getString(com.staff.faciltv.R.string.from_favourites));
								dialog.setCancelable(false);
								okButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View clickedView) {
										try {
											// After removal the favourites view is rebuilt from
											// the store; keys from other portals and names missing
											// from Channel.byName are skipped.
											favouritesStore.remove(AppConfig.activePortalUrl + longPressedName);
											visibleChannels.clear();
											for (String key : favouritesStore.getAll()) {
												if (key.startsWith(AppConfig.activePortalUrl)) {
													Channel favourite = Channel.byName
															.get(key.substring(AppConfig.activePortalUrl.length()));
													if (favourite != null) {
														visibleChannels.add(favourite);
													}
												}
												Log.d("ExoMobileChannelsAct", "onClick:1 " + key);
											}
											Log.d("ExoMobileChannelsAct", "onClick: " + visibleChannels.size());
											channelAdapter.notifyDataSetChanged();
											channelList.invalidate();
											categoryList.clearFocus();
											Toast.makeText(getBaseContext(), getResources()
													.getString(com.staff.faciltv.R.string.removed_from_favourites), 1)
													.show();
											longPressActive = false;
											if (dialog.isShowing()) {
												dialog.dismiss();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								cancelListener = new View.OnClickListener() {
									@Override
									public void onClick(View clickedView) {
										try {
											longPressActive = false;
											if (dialog.isShowing()) {
												dialog.dismiss();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
							} else {
								okButton.setText(resources.getString(com.staff.faciltv.R.string.add));
								favText.setText(getResources()
										.getString(com.staff.faciltv.R.string.do_you_want_to_add_channel)
										+ longPressedName
										+ getResources().getString(com.staff.faciltv.R.string.to_favourite));
								dialog.setCancelable(false);
								okButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View clickedView) {
										try {
											// A key already in the store only shows a toast, so
											// the same channel is never stored twice.
											if (favouritesStore.getAll().contains(AppConfig.activePortalUrl + longPressedName)) {
												Toast.makeText(getBaseContext(), getResources()
														.getString(com.staff.faciltv.R.string.channel_already_added), 1)
														.show();
												Log.d("Orin", "exists");
											} else {
												Log.d("Orin", "channel is added to Db " + AppConfig.activePortalUrl.length()
														+ " " + AppConfig.activePortalUrl + longPressedName);
												favouritesStore.add(AppConfig.activePortalUrl + longPressedName);
												Toast.makeText(getBaseContext(), getResources()
														.getString(com.staff.faciltv.R.string.added_to_favourites), 1)
														.show();
											}
											longPressActive = false;
											if (dialog.isShowing()) {
												dialog.dismiss();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								cancelListener = new View.OnClickListener() {
									@Override
									public void onClick(View clickedView) {
										try {
											longPressActive = false;
											if (dialog.isShowing()) {
												dialog.dismiss();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
							}
						}
						cancelButton.setOnClickListener(cancelListener);
						dialog.show();
					}
					// Returning false leaves the event unconsumed; longPressActive guards the
					// click that may follow.
					return false;
				}
			});
			// The first progress tick runs 3 s after creation. From then on, epgProgressRunnable
			// reposts itself every 8 s.
			new Handler().postDelayed(epgProgressRunnable, 3000L);
			nextButton = (ImageView) findViewById(com.staff.faciltv.R.id.next);
			prevButton = (ImageView) findViewById(com.staff.faciltv.R.id.prev);
			backArrowLayout = (LinearLayout) findViewById(com.staff.faciltv.R.id.back_arrow_layout);
			backArrowImage = (ImageView) findViewById(com.staff.faciltv.R.id.back_arrow_iv);
			textClock = (TextClock) findViewById(com.staff.faciltv.R.id.text_clock);
			fadeOut = AnimationUtils.loadAnimation(this, com.staff.faciltv.R.anim.fade_out);
			fadeIn = AnimationUtils.loadAnimation(this, com.staff.faciltv.R.anim.fade_in);
			controlsHandler = new Handler();
			backArrowImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (isFullscreen) {
							exitFullscreen();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each button press restarts the 5-second countdown, so the controls stay
					// visible while the user keeps pressing them.
					controlsHandler.removeCallbacks(hideControlsRunnable);
					controlsHandler.postDelayed(hideControlsRunnable, 5000L);
					nextChannel();
				}
			});
			prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					controlsHandler.removeCallbacks(hideControlsRunnable);
					controlsHandler.postDelayed(hideControlsRunnable, 5000L);
					previousChannel();
				}
			});
			System.currentTimeMillis();
			// Runs for every event of a gesture and consumes it. A tap in windowed mode enters
			// fullscreen on the down event, and the following up event already takes the
			// fullscreen branch, which shows the controls.
			surfaceView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (!isFullscreen) {
						enterFullscreen();
					} else {
						// When the controls are already visible, the pending hide is cancelled and
						// re-posted below, which extends their 5 s.
						if (nextButton.isShown()) {
							Log.d("Vesk", "it is visible");
							controlsHandler.removeCallbacks(hideControlsRunnable);
						} else {
							nextButton.startAnimation(fadeIn);
							prevButton.startAnimation(fadeIn);
							backArrowLayout.startAnimation(fadeIn);
							nextButton.setVisibility(0);
							prevButton.setVisibility(0);
							backArrowLayout.setVisibility(0);
						}
						controlsHandler.postDelayed(hideControlsRunnable, 5000L);
					}
					return true;
				}
			});
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Layout for 480 dpi screens, where density is 3.0. A 200 dp width becomes 600 px, and
			// the 395 dp left margin becomes 1185 px.
			if (metrics.densityDpi == 480) {
				ViewGroup.LayoutParams channelListParams = channelList.getLayoutParams();
				channelListParams.width = (int) (metrics.density * 200.0F);
				channelList.setLayoutParams(channelListParams);
				RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
				clockParams.width = (int) (metrics.density * 200.0F);
				clockParams.leftMargin = (int) (metrics.density * 395.0F);
				textClock.setLayoutParams(clockParams);
				RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
				surfaceParams.width = (int) (metrics.density * 200.0F);
				surfaceParams.height = (int) (metrics.density * 106.0F);
				surfaceParams.leftMargin = (int) (metrics.density * 395.0F);
				surfaceView.setLayoutParams(surfaceParams);
				RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) viewingChannelText
						.getLayoutParams();
				textParams.width = (int) (metrics.density * 200.0F);
				textParams.leftMargin = (int) (metrics.density * 395.0F);
				viewingChannelText.setLayoutParams(textParams);
			}
			// Layout for 560 dpi screens, where density is 3.5. The 190 dp category list becomes
			// 665 px, and the 500 dp surface margin becomes 1750 px. exitFullscreen restores the
			// same values.
			if (metrics.densityDpi == 560) {
				ViewGroup.LayoutParams categoryParams = categoryList.getLayoutParams();
				categoryParams.width = (int) (metrics.density * 190.0F);
				categoryList.setLayoutParams(categoryParams);
				RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
				clockParams.width = (int) (metrics.density * 270.0F);
				clockParams.leftMargin = (int) (metrics.density * 500.0F);
				textClock.setLayoutParams(clockParams);
				RelativeLayout.LayoutParams channelListParams = (RelativeLayout.LayoutParams) channelList
						.getLayoutParams();
				channelListParams.width = (int) (metrics.density * 275.0F);
				channelListParams.leftMargin = (int) (metrics.density * 215.0F);
				channelList.setLayoutParams(channelListParams);
				RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
				surfaceParams.width = (int) (metrics.density * 270.0F);
				surfaceParams.height = (int) (metrics.density * 136.0F);
				surfaceParams.leftMargin = (int) (metrics.density * 500.0F);
				surfaceView.setLayoutParams(surfaceParams);
				RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) viewingChannelText
						.getLayoutParams();
				textParams.width = (int) (metrics.density * 270.0F);
				textParams.leftMargin = (int) (metrics.density * 500.0F);
				textParams.topMargin = (int) (metrics.density * 190.0F);
				viewingChannelText.setLayoutParams(textParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set up outside the try above, so the search button is wired even when the list setup
		// there failed.
		searchButton = (ImageButton) findViewById(com.staff.faciltv.R.id.live_search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSearchDialog();
			}
		});
	}

	/**
	 * Fetches the short guide for one channel with a Volley GET. Only the first two entries of the
	 * response are used, to fill the current and next programme views, the first entry's progress
	 * and that channel's currentProgram. Synchronized so the fields reset below are not reset by
	 * two callers at once, though the response arrives later, outside this lock.
	 */
	public final synchronized void loadShortEpg(String url, Channel channel) {
		try {
			epgCalendar = Calendar.getInstance();
			nowCalendar = Calendar.getInstance();
			// The day and calendar are fixed when the request is made; EpgEntry.fromJson reads
			// them when the response arrives.
			today = dateFormat.format(nowCalendar.getTime());
			timeFormat.format(nowCalendar.getTime());
			// Clearing these before the request means a response without entries blanks the
			// programme texts instead of showing the previous channel's programme.
			currentProgramTitle = null;
			currentProgramTime = null;
			nextProgramTitle = null;
			nextProgramTime = null;
			channelProgram = "";
			Request request = new StringRequest(0, url, new Response.Listener() {
				@Override
				public void onResponse(Object response) {
					String body = (String) response;
					try {
						if (Build.VERSION.SDK_INT >= 26) {
							JSONArray listings = new JSONObject(body).getJSONArray("epg_listings");
							epgEntries.clear();
							// Only the current and the next programme are kept.
							for (int index = 0; index < listings.length(); index++) {
								EpgEntry entry = EpgEntry.fromJson(listings.getJSONObject(index), serverZone,
										deviceZone, epgCalendar, timeFormatter, today, dateFormatter);
								if (entry != null) {
									// The first two listings are kept at indices 0 and 1. A
									// listing that fromJson returns as null is skipped, and the
									// loop stops at the first non-null entry past index 1.
									if (index > 1) {
										break;
									}
									epgEntries.add(entry);
									if (index == 0) {
										currentProgramTitle = entry.title;
										currentProgramTime = entry.start + " - " + entry.end;
										// Only the current programme, index 0, drives the progress
										// bar.
										updateProgress(entry);
									}
									if (index == 1) {
										nextProgramTitle = entry.title;
										nextProgramTime = entry.start + " - " + entry.end;
									}
								}
							}
							shortEpgAdapter.notifyDataSetChanged();
							shortEpgList.invalidate();
							// Without a current programme, the texts are blanked and the progress
							// resets to 0; channelProgram then becomes null.
							if (currentProgramText != null && currentProgramTimeText != null
									&& currentProgramTitle != null && currentProgramTime != null) {
								currentProgramText.setText(currentProgramTitle);
								currentProgramTimeText.setText(currentProgramTime);
								channelProgram = currentProgramTitle;
							} else {
								channelProgram = currentProgramTitle;
								currentProgramText.setText("");
								currentProgramTimeText.setText("");
								if (progressBar != null) {
									progressBar.setProgress(0);
								}
							}
							if (nextProgramText != null && nextProgramTimeText != null && nextProgramTitle != null
									&& nextProgramTime != null) {
								nextProgramText.setText(nextProgramTitle);
								nextProgramTimeText.setText(nextProgramTime);
							} else {
								nextProgramText.setText("");
								nextProgramTimeText.setText("");
							}
							try {
								// Writes to the channel captured when the request was made, which
								// may no longer be the playing channel, so the list row shows that
								// channel's own current programme.
								if (channel != null && channelAdapter != null) {
									channel.currentProgram = channelProgram;
									channelAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
				}
			});
			// 4-second timeout, no retries and a backoff multiplier of 1.0. Caching is off, so
			// each call goes to the network.
			request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0F));
			request.setShouldCache(false);
			RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point for switching channels. It builds the stream URL from the portal, the stored
	 * credentials and the stream id, starts playback, debounces the guide request, records the
	 * channel in recents and updates the name and logo. A null channel only clears
	 * fullscreenOnPlay.
	 */
	public void playChannel(Channel channel) {
		if (channel != null) {
			SeekBar seekBar = this.progressBar;
			if (seekBar != null) {
				seekBar.setProgress(0);
			}
			replayHandler.removeCallbacks(replayRunnable);
			String streamId = channel.streamId;
			// The URL has the form portal/username/password/streamId. playUrl picks HLS, DASH or
			// progressive from its last segment, here the stream id.
			playUrl(AppConfig.activePortalUrl + "/" + username + "/" + password + "/" + streamId);
			Log.d("Orin", "ijkVideoView Actually Starts ");
			// currentChannel is set only after playUrl returns, so an exception from playUrl
			// leaves the previous channel as current.
			currentChannel = channel;
			try {
				if (Build.VERSION.SDK_INT >= 26) {
					// A visible loading image means a debounce loop is already running, so only
					// the timestamp moves. Otherwise a new loop starts 100 ms from now.
					if (loadingImage.getVisibility() == 0) {
						epgRequestedAt = SystemClock.uptimeMillis();
					} else {
						epgRequested = false;
						new Handler().postDelayed(epgDelayRunnable, 100L);
						epgRequestedAt = SystemClock.uptimeMillis();
						loadingImage.setVisibility(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Recents keep the order in which channels were first played, because addToRecents
				// skips keys that are already present.
				addToRecents(channel.name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Label reads "number. name", for example "12. News".
			LogUtil.appendAndSetText(new StringBuilder().append(channel.number).append(". "), channel.name, channelNameText);
			// An empty logo URL loads the placeholder drawable directly; otherwise the placeholder
			// is shown while loading and again on error.
			try {
				(channel.logoUrl.isEmpty()
						? Glide.with(this).load(Integer.valueOf(com.staff.faciltv.R.drawable.placefinal2))
						: (RequestBuilder) ((RequestBuilder) Glide.with(this).load(channel.logoUrl)
								.placeholder(com.staff.faciltv.R.drawable.placefinal2))
								.error(com.staff.faciltv.R.drawable.placefinal2)).into(channelLogo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fullscreenOnPlay) {
				enterFullscreen();
			}
		}
		fullscreenOnPlay = false;
	}

	/**
	 * Turns the entry's HH:mm start and end and the current clock time into a progress value for
	 * the 0–100 bar. Parse failures are printed, and the bar is left unchanged.
	 */
	public final void updateProgress(EpgEntry entry) {
		if (entry != null) {
			try {
				Calendar now = Calendar.getInstance();
				programStart = String.valueOf(entry.start);
				nowTime = clockFormat.format(now.getTime());
				programEnd = String.valueOf(entry.end);
				Date startDate = clockFormat.parse(programStart);
				Date nowDate = clockFormat.parse(nowTime);
				Date endDate = clockFormat.parse(programEnd);
				int progress;
				// The direct branch runs unless the start contains a PM marker and the current
				// time contains an AM marker; with the 24-hour pattern, neither marker normally
				// appears.
				if (!programStart.contains("PM") && !programStart.contains("pm")
						|| !nowTime.contains("AM") && !nowTime.contains("am")) {
					// Elapsed time is split into hours, minutes and seconds and put back together.
					// Example: start 20:00, now 20:15 gives 0 h, 15 min and 0 s, which is 900 s,
					// or 900000 ms.
					long elapsedMillis = nowDate.getTime() - startDate.getTime();
					int elapsedHours = (int) (elapsedMillis / 3600000L);
					int elapsedMinutes = (int) (elapsedMillis / 60000L) % 60;
					long elapsedSecondsPart = (int) (elapsedMillis / 1000L) % 60;
					String elapsedText = elapsedHours + ":" + elapsedMinutes + ":" + elapsedSecondsPart;
					long elapsedSeconds = TimeUnit.HOURS.toSeconds(elapsedHours)
							+ TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSecondsPart;
					long totalMillis = endDate.getTime() - startDate.getTime();
					int totalHours = (int) (totalMillis / 3600000L);
					int totalMinutes = (int) (totalMillis / 60000L) % 60;
					long totalSecondsPart = (int) (totalMillis / 1000L) % 60;
					long duration = LogUtil.combineToMillis(TimeUnit.HOURS.toSeconds(totalHours),
							TimeUnit.MINUTES.toSeconds(totalMinutes), totalSecondsPart, 1000L);
					long elapsed = elapsedSeconds * 1000L;
					// A negative duration is treated as crossing midnight. Example: start 23:30,
					// end 00:30, now 00:10 gives 30 min until midnight and a wrapped duration of
					// 60 min. Elapsed is negative, so it becomes 10 + 30 = 40 min, and the
					// progress is computed from 40 of 60 minutes.
					if (duration < 0L) {
						// Programme runs past midnight.
						Date midnight = clockFormat.parse("24:00");
						Date dayStart = clockFormat.parse("00:00");
						long untilMidnight = midnight.getTime() - startDate.getTime();
						long wrappedDuration = endDate.getTime() - dayStart.getTime() + untilMidnight;
						if (elapsed < 0L) {
							elapsed = nowDate.getTime() - dayStart.getTime() + untilMidnight;
						}
						progress = this.progressCalculator.getProgress(elapsed, wrappedDuration);
					} else {
						progress = this.progressCalculator.getProgress(elapsed, duration);
					}
				} else {
					// This branch measures from the current time to the start and passes the hour,
					// minute and second parts to LogUtil.combine together with the 86400-second
					// day length.
					long elapsedMillis = startDate.getTime() - nowDate.getTime();
					int elapsedHours = (int) (elapsedMillis / 3600000L);
					int elapsedMinutes = (int) (elapsedMillis / 60000L) % 60;
					long elapsedSecondsPart = (int) (elapsedMillis / 1000L) % 60;
					String elapsedText = elapsedHours + ":" + elapsedMinutes + ":" + elapsedSecondsPart;
					long elapsedSeconds = LogUtil.combine(TimeUnit.HOURS.toSeconds(elapsedHours),
							TimeUnit.MINUTES.toSeconds(elapsedMinutes), elapsedSecondsPart, 86400L);
					long totalMillis = endDate.getTime() - startDate.getTime();
					int totalHours = (int) (totalMillis / 3600000L);
					int totalMinutes = (int) (totalMillis / 60000L) % 60;
					long totalSecondsPart = (int) (totalMillis / 1000L) % 60;
					long duration = LogUtil.combine(TimeUnit.HOURS.toSeconds(totalHours),
							TimeUnit.MINUTES.toSeconds(totalMinutes), totalSecondsPart, 86400L, 1000L);
					long elapsed = elapsedSeconds * 1000L;
					progress = this.progressCalculator.getProgress(elapsed, duration);
				}
				// The SeekBar max was set to 100 in onCreate.
				progressBar.setProgress(progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs before onCreate, so clockFormat and the progress runnable exist by the time onCreate
	 * posts that runnable.
	 */
	public ExoMobileChannelsActivity() {
		clockFormat = new SimpleDateFormat(timePattern);
		// Refreshes the programme progress every 8 s and reloads the EPG when the current programme ends.
		epgProgressRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Does nothing until a channel is playing and its guide has at least one
					// entry.
					if (Build.VERSION.SDK_INT >= 26 && currentChannel != null && epgEntries != null
							&& !epgEntries.isEmpty()) {
						Log.d("ExoMobileChannelsAct", "run: called...1");
						Calendar now = Calendar.getInstance();
						// Reloads the guide when the first entry's end equals the current HH:mm.
						// With an 8 s tick, that minute is seen about seven or eight times, so
						// several reloads can happen. The code below still uses the old entries,
						// because the reload completes asynchronously.
						if (epgEntries.get(0).end.equalsIgnoreCase(clockFormat.format(now.getTime()))) {
							Log.d("ExoMobileChannelsAct", "run: update please...");
							loadShortEpg(AppConfig.activePortalUrl + AppConfig.livePlayerApiPath + "?username=" + AppConfig.portalUsername
									+ "&password=" + AppConfig.portalPassword + "&action=get_short_epg&stream_id="
									+ currentChannel.streamId + "&limit=50", currentChannel);
						}
						// The progress calculation repeats updateProgress step for step, and also
						// stores the duration in programDuration.
						if (!epgEntries.isEmpty()) {
							Log.d("ExoMobileChannelsAct", "run: run 222...");
							programStart = String.valueOf(epgEntries.get(0).start);
							nowTime = clockFormat.format(now.getTime());
							programEnd = String.valueOf(epgEntries.get(0).end);
							Date startDate = clockFormat.parse(programStart);
							Date nowDate = clockFormat.parse(nowTime);
							Date endDate = clockFormat.parse(programEnd);
							int progress;
							if (!programStart.contains("PM") && !programStart.contains("pm")
									|| !nowTime.contains("AM") && !nowTime.contains("am")) {
								long elapsedMillis = nowDate.getTime() - startDate.getTime();
								int elapsedHours = (int) (elapsedMillis / 3600000L);
								int elapsedMinutes = (int) (elapsedMillis / 60000L) % 60;
								long elapsedSecondsPart = (int) (elapsedMillis / 1000L) % 60;
								String elapsedText = elapsedHours + ":" + elapsedMinutes + ":" + elapsedSecondsPart;
								long elapsedSeconds = TimeUnit.HOURS.toSeconds(elapsedHours)
										+ TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSecondsPart;
								long totalMillis = endDate.getTime() - startDate.getTime();
								int totalHours = (int) (totalMillis / 3600000L);
								int totalMinutes = (int) (totalMillis / 60000L) % 60;
								long totalSecondsPart = (int) (totalMillis / 1000L) % 60;
								long duration = LogUtil.combineToMillis(TimeUnit.HOURS.toSeconds(totalHours),
										TimeUnit.MINUTES.toSeconds(totalMinutes), totalSecondsPart, 1000L);
								long elapsed = elapsedSeconds * 1000L;
								if (duration < 0L) {
									// Programme runs past midnight.
									Date midnight = clockFormat.parse("24:00");
									Date dayStart = clockFormat.parse("00:00");
									long untilMidnight = midnight.getTime() - startDate.getTime();
									long wrappedDuration = endDate.getTime() - dayStart.getTime() + untilMidnight;
									if (elapsed < 0L) {
										elapsed = nowDate.getTime() - dayStart.getTime() + untilMidnight;
									}
									programDuration = wrappedDuration;
									progress = progressCalculator.getProgress(elapsed, wrappedDuration);
								} else {
									programDuration = duration;
									progress = progressCalculator.getProgress(elapsed, duration);
								}
							} else {
								long elapsedMillis = startDate.getTime() - nowDate.getTime();
								int elapsedHours = (int) (elapsedMillis / 3600000L);
								int elapsedMinutes = (int) (elapsedMillis / 60000L) % 60;
								long elapsedSecondsPart = (int) (elapsedMillis / 1000L) % 60;
								String elapsedText = elapsedHours + ":" + elapsedMinutes + ":" + elapsedSecondsPart;
								long elapsedSeconds = LogUtil.combine(TimeUnit.HOURS.toSeconds(elapsedHours),
										TimeUnit.MINUTES.toSeconds(elapsedMinutes), elapsedSecondsPart, 86400L);
								long totalMillis = endDate.getTime() - startDate.getTime();
								int totalHours = (int) (totalMillis / 3600000L);
								int totalMinutes = (int) (totalMillis / 60000L) % 60;
								long totalSecondsPart = (int) (totalMillis / 1000L) % 60;
								long duration = LogUtil.combine(TimeUnit.HOURS.toSeconds(totalHours),
										TimeUnit.MINUTES.toSeconds(totalMinutes), totalSecondsPart, 86400L, 1000L);
								long elapsed = elapsedSeconds * 1000L;
								programDuration = duration;
								progress = progressCalculator.getProgress(elapsed, duration);
							}
							progressBar.setProgress(progress);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reposts on every tick, even one that threw, until onDestroy sets destroyed.
				if (!destroyed) {
					new Handler().postDelayed(epgProgressRunnable, 8000L);
				}
			}
		};
	}

	/**
	 * Static entry point that the search dialog uses to run a query on a given activity instance.
	 */
	public static void runSearch(ExoMobileChannelsActivity activity, String query) {
		activity.searchChannels(query);
	}

	/**
	 * Switches the video surface to full size and moves focus to it, then shows the info panel or
	 * extends its 5 s timer. Only shows the panel; the next and previous controls appear on a
	 * later touch.
	 */
	public void enterFullscreen() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		// The surface fills its parent with zero margins. Focus moves to the surface and both lists
		// stop taking focus; exitFullscreen reverses this.
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.alignWithParent = true;
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		layoutParams.rightMargin = 0;
		surfaceView.setLayoutParams(layoutParams);
		surfaceView.setFocusable(true);
		surfaceView.requestFocus();
		categoryList.setFocusable(false);
		channelList.setFocusable(false);
		isFullscreen = true;
		// An already visible panel only gets a new timestamp, which extends its 5 s; otherwise the
		// panel is shown and a fresh hide loop starts.
		if (channelInfoLayout.getVisibility() == 0) {
			infoShownAt = SystemClock.uptimeMillis();
		} else {
			infoHidden = false;
			new Handler().postDelayed(hideInfoRunnable, 1000L);
			infoShownAt = SystemClock.uptimeMillis();
			channelInfoLayout.setVisibility(0);
		}
		hideSystemUiOnTablet();
	}

	/**
	 * Unlocks a protected category. Its channels are added to visibleChannels only when the
	 * entered text matches AppConfig.parentPin. A wrong or empty entry shows a toast and keeps the
	 * dialog open, and cancelling leaves the list empty.
	 */
	public void showPinDialog(Category2 category) {
		try {
			Dialog dialog = new Dialog(this);
			View view = getLayoutInflater().inflate(com.staff.faciltv.R.layout.lock_dialog, null);
			EditText pinInput = (EditText) view.findViewById(com.staff.faciltv.R.id.lock_et);
			Button okButton = (Button) view.findViewById(com.staff.faciltv.R.id.lock_ok_button);
			Button cancelButton = (Button) view.findViewById(com.staff.faciltv.R.id.lock_cancel_button);
			dialog.requestWindowFeature(1);
			dialog.setContentView(view);
			try {
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					Activity activity;
					Resources resources;
					int messageId;
					if (!LogUtil.textEquals(pinInput, "") && !LogUtil.isEmpty(pinInput)) {
						String pin = AppConfig.parentPin;
						if (LogUtil.textMatches(pinInput, pin)) {
							// Adds to the list that the category click already cleared, so only
							// this category's channels appear.
							visibleChannels.addAll(category.channels);
							channelAdapter.notifyDataSetChanged();
							channelList.invalidate();
							channelList.setSelection(0);
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							return;
						}
						activity = ExoMobileChannelsActivity.this;
						resources = activity.getResources();
						messageId = com.staff.faciltv.R.string.incorrect_pin;
					} else {
						activity = ExoMobileChannelsActivity.this;
						resources = activity.getResources();
						messageId = com.staff.faciltv.R.string.field_cannot_empty;
					}
					Toast.makeText(activity, resources.getString(messageId), 0).show();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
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
	 * Stores the portal-prefixed name only if it is not already there, so playing a channel again
	 * does not move it within recents. It does nothing while recentsStore is null.
	 */
	public final void addToRecents(String name) {
		try {
			if (recentsStore != null && !recentsStore.getAll().contains(AppConfig.activePortalUrl + name)) {
				recentsStore.add(AppConfig.activePortalUrl + name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void attachBaseContext(Context context) {
		// Wraps the base context with LocaleHelper before any resource is read, so strings and
		// layouts use the locale it applies.
		super.attachBaseContext(LocaleHelper.wrap(context));
	}

	/**
	 * Returns the video to its small, density-dependent box and gives focus back to the lists. It
	 * restores the channel list selection to selectedIndex unless keepSelection was set, and hides
	 * the next, previous and back controls.
	 */
	public void exitFullscreen() {
		if (!keepSelection) {
			try {
				// A selectedIndex of -1 passes this check and goes to setSelection; an index at or
				// past the list size is skipped.
				if (selectedIndex < visibleChannels.size()) {
					channelList.setSelection(selectedIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		keepSelection = false;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		RelativeLayout.LayoutParams textParams;
		if (densityDpi == 480) {
			ViewGroup.LayoutParams channelListParams = channelList.getLayoutParams();
			channelListParams.width = (int) (metrics.density * 200.0F);
			channelList.setLayoutParams(channelListParams);
			RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			float density = metrics.density;
			surfaceParams.width = (int) (density * 200.0F);
			surfaceParams.height = (int) (106.0F * density);
			surfaceParams.leftMargin = (int) (density * 395.0F);
			surfaceParams.topMargin = (int) (density * 50.0F);
			surfaceView.setLayoutParams(surfaceParams);
			textParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
			float textDensity = metrics.density;
			textParams.width = (int) (200.0F * textDensity);
			textParams.leftMargin = (int) (textDensity * 395.0F);
			viewingChannelText.setLayoutParams(textParams);
		} else if (densityDpi != 560) {
			RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			float density = metrics.density;
			surfaceParams.width = (int) (230.0F * density);
			surfaceParams.height = (int) (116.0F * density);
			surfaceParams.leftMargin = (int) (430.0F * density);
			surfaceParams.topMargin = (int) (density * 50.0F);
			channelInfoLayout.setVisibility(8);
			surfaceView.setLayoutParams(surfaceParams);
		} else {
			ViewGroup.LayoutParams categoryParams = categoryList.getLayoutParams();
			categoryParams.width = (int) (metrics.density * 190.0F);
			categoryList.setLayoutParams(categoryParams);
			RelativeLayout.LayoutParams channelListParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
			float density = metrics.density;
			channelListParams.width = (int) (275.0F * density);
			channelListParams.leftMargin = (int) (density * 215.0F);
			channelList.setLayoutParams(channelListParams);
			RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			float surfaceDensity = metrics.density;
			surfaceParams.width = (int) (surfaceDensity * 270.0F);
			surfaceParams.height = (int) (136.0F * surfaceDensity);
			surfaceParams.leftMargin = (int) (surfaceDensity * 500.0F);
			surfaceParams.topMargin = (int) (surfaceDensity * 50.0F);
			surfaceView.setLayoutParams(surfaceParams);
			textParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
			float textDensity = metrics.density;
			textParams.width = (int) (270.0F * textDensity);
			textParams.leftMargin = (int) (500.0F * textDensity);
			textParams.topMargin = (int) (textDensity * 190.0F);
			viewingChannelText.setLayoutParams(textParams);
		}
		// Reverses the focus changes made by enterFullscreen, then sends focus to the channel
		// list.
		surfaceView.clearFocus();
		surfaceView.setFocusable(false);
		categoryList.setFocusable(true);
		channelList.setFocusable(true);
		isFullscreen = false;
		channelList.requestFocus();
		ImageView next = nextButton;
		// The controls may not be bound yet if onCreate's setup failed, hence the null checks.
		if (next != null && prevButton != null && backArrowLayout != null) {
			next.setVisibility(8);
			prevButton.setVisibility(8);
			backArrowLayout.setVisibility(8);
		}
		hideSystemUiOnTablet();
	}

	public void hideSystemUiOnTablet() {
		if (isTablet) {
			// The system UI is hidden only on tablets; other devices rely on the fullscreen window
			// flag set in onCreate.
			HomeActivity.hideSystemUi(this);
		}
	}

	/**
	 * Moves selectedIndex one step forward and plays that channel. At the end of the list it
	 * replays the current channel instead. Example: with 5 channels and index 4, the current
	 * stream restarts; with index -1 after a search, it plays position 0.
	 */
	public void nextChannel() {
		try {
			Channel channel;
			if (selectedIndex + 1 < visibleChannels.size()) {
				selectedIndex++;
				channel = visibleChannels.get(selectedIndex);
			} else {
				channel = currentChannel;
			}
			playChannel(channel);
			// In fullscreen a channel change shows the info panel again, or extends its timer if
			// it is already visible.
			if (isFullscreen) {
				if (channelInfoLayout.getVisibility() == 0) {
					infoShownAt = SystemClock.uptimeMillis();
				} else {
					infoHidden = false;
					new Handler().postDelayed(hideInfoRunnable, 1000L);
					infoShownAt = SystemClock.uptimeMillis();
					channelInfoLayout.setVisibility(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of nextChannel. At position 0, or when the index is -1, the current channel is
	 * replayed.
	 */
	public void previousChannel() {
		try {
			Channel channel;
			if (selectedIndex - 1 >= 0) {
				selectedIndex--;
				channel = visibleChannels.get(selectedIndex);
			} else {
				channel = currentChannel;
			}
			playChannel(channel);
			if (isFullscreen) {
				if (channelInfoLayout.getVisibility() == 0) {
					infoShownAt = SystemClock.uptimeMillis();
				} else {
					infoHidden = false;
					new Handler().postDelayed(hideInfoRunnable, 1000L);
					infoShownAt = SystemClock.uptimeMillis();
					channelInfoLayout.setVisibility(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a search term. An empty field shows a toast and keeps the dialog open; otherwise
	 * the dialog closes and searchChannels filters visibleChannels.
	 */
	public void showSearchDialog() {
		try {
			Dialog dialog = new Dialog(this);
			View view = getLayoutInflater().inflate(com.staff.faciltv.R.layout.live_mobile_search_dialog, null);
			EditText searchInput = (EditText) view.findViewById(com.staff.faciltv.R.id.search_et);
			Button okButton = (Button) view.findViewById(com.staff.faciltv.R.id.search_ok_button);
			Button cancelButton = (Button) view.findViewById(com.staff.faciltv.R.id.search_cancel_button);
			dialog.requestWindowFeature(1);
			dialog.setContentView(view);
			try {
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					EditText text = searchInput;
					if (text != null && LogUtil.isEmpty(text)) {
						Activity activity = ExoMobileChannelsActivity.this;
						Toast.makeText(activity,
								activity.getResources().getString(com.staff.faciltv.R.string.no_text_found_to_search),
								0).show();
					} else {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						ExoMobileChannelsActivity.runSearch(ExoMobileChannelsActivity.this,
								searchInput.getText().toString());
					}
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LogUtil.logArgs("onActivityResult req=", requestCode, ", res=", resultCode, "ExoMobileChannelsAct");
		// Only request code 12219 resumes playback, and it replays the current channel.
		if (requestCode == 12219) {
			playerActive = true;
			playChannel(currentChannel);
		}
	}

	@Override
	public void onDestroy() {
		// Set before the player is released, so the next progress tick stops its loop.
		destroyed = true;
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In fullscreen, up plays the next channel and down the previous one. Both still fall
		// through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
			// Up plays the next channel; the same logic serves the on-screen next button.
			nextChannel();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
			previousChannel();
		} else {
			boolean fullscreen = isFullscreen;
		}
		// In fullscreen, the first press hides the info panel and the next one leaves fullscreen.
		// Outside fullscreen the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFullscreen) {
				if (channelInfoLayout.getVisibility() == 0) {
					channelInfoLayout.setVisibility(8);
				} else {
					exitFullscreen();
				}
				return true;
			}
			// Outside fullscreen, back finishes the activity, and the key is still passed to
			// super.onKeyDown.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Cleared first, so any playChannel that runs during the pause builds a source without
			// starting it.
			playerActive = false;
			releasePlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only re-enables playback. The player stays released until playChannel runs again, for
		// example from a channel tap, next or previous, or onActivityResult.
		playerActive = true;
	}
}
