// Stand-in for ExoPlayer 2.10's SimpleExoPlayer: decodes nothing; it reads the source with standin.media.StreamProbe, keeps (with PlaybackClock) state, play/pause, position and duration, and tells its listeners.
package com.google.android.exoplayer2;

import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.media.PlaybackClock;
import standin.media.StreamProbe;

public class SimpleExoPlayer implements Player {
    /** The renderer types of DefaultRenderersFactory's order: video, audio, text. */
    private static final int[] RENDERER_TYPES = {StreamProbe.TYPE_VIDEO, StreamProbe.TYPE_AUDIO, StreamProbe.TYPE_TEXT};
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    @Deprecated
    public interface VideoListener extends com.google.android.exoplayer2.video.VideoListener {
    }

    private final TrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<com.google.android.exoplayer2.video.VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final PlaybackClock clock = new PlaybackClock(new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    });
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int loadId;
    private Format videoFormat;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(com.google.android.exoplayer2.video.VideoListener listener) {
        videoListeners.add(listener);
    }

    /** The stand-in decodes no subtitles, so it has no cues for the output. */
    public void addTextOutput(TextOutput output) {
    }

    /**
     * The scaling mode is ignored here; ExoPlayer passes it on to the video renderer.
     */
    public void setVideoScalingMode(int videoScalingMode) {
    }

    /**
     * The surface view is ignored here; ExoPlayer renders video into it.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    /** Reads the source in the background; READY (or an error) follows on the main thread. */
    public void prepare(MediaSource mediaSource) {
        final int id = ++loadId;
        clock.reset(-1);
        videoFormat = null;
        trackSelector.onSelectionActivated(null);
        setState(STATE_BUFFERING);
        StreamProbe.probeAsync(mediaSource.getUri().toString(), null, new StreamProbe.Callback() {
            @Override
            public void onProbed(StreamProbe probe, IOException error) {
                if (id != loadId) {
                    return;
                }
                if (error != null) {
                    setState(STATE_IDLE);
                    for (Player.EventListener listener : listeners) {
                        listener.onPlayerError(ExoPlaybackException.createForSource(error));
                    }
                    return;
                }
                onPrepared(probe);
            }
        });
    }

    private void onPrepared(StreamProbe probe) {
        // As in ExoPlayer, a seek made while the source was preparing is where playback starts.
        long startPosition = clock.position();
        clock.reset(probe.durationMs);
        clock.seekTo(startPosition);
        // Video formats make one adaptive group; each audio and text rendition is a group of its own.
        List<Format> videoFormats = new ArrayList<>();
        List<List<TrackGroup>> groups = new ArrayList<>();
        for (int i = 0; i < RENDERER_TYPES.length; i++) {
            groups.add(new ArrayList<TrackGroup>());
        }
        List<TrackGroup> allGroups = new ArrayList<>();
        int index = 0;
        for (StreamProbe.Track track : probe.tracks) {
            Format format = new Format(String.valueOf(index++), track.bitrate, track.mimeType,
                    track.width, track.height, track.language);
            if (track.type == StreamProbe.TYPE_VIDEO) {
                videoFormats.add(format);
            } else {
                TrackGroup group = new TrackGroup(format);
                groups.get(track.type == StreamProbe.TYPE_AUDIO ? 1 : 2).add(group);
                allGroups.add(group);
            }
        }
        if (!videoFormats.isEmpty()) {
            TrackGroup group = new TrackGroup(videoFormats.toArray(new Format[0]));
            groups.get(0).add(group);
            allGroups.add(0, group);
            videoFormat = videoFormats.get(0);
        }
        TrackGroupArray[] rendererGroups = new TrackGroupArray[RENDERER_TYPES.length];
        for (int i = 0; i < rendererGroups.length; i++) {
            rendererGroups[i] = new TrackGroupArray(groups.get(i).toArray(new TrackGroup[0]));
        }
        trackSelector.onSelectionActivated(new MappingTrackSelector.MappedTrackInfo(rendererGroups));
        TrackGroupArray trackGroups = new TrackGroupArray(allGroups.toArray(new TrackGroup[0]));
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, new TrackSelectionArray());
        }
        setState(STATE_READY);
        for (com.google.android.exoplayer2.video.VideoListener listener : videoListeners) {
            if (videoFormat != null && videoFormat.width > 0) {
                // Rotation 0 and pixel ratio 1 are fixed here, where ExoPlayer reports the values
                // of the decoded stream.
                listener.onVideoSizeChanged(
videoFormat.width, videoFormat.height, 0, 1f);
            }
            // Fired here even when the stream has no video track, where ExoPlayer renders no
            // frame.
            listener.onRenderedFirstFrame();
        }
    }

    public void stop(boolean reset) {
        loadId++;
        setState(STATE_IDLE);
        if (reset) {
            clock.reset(-1);
            trackSelector.onSelectionActivated(null);
        }
    }

    /**
     * ExoPlayer frees its renderers and playback thread on release; here release only stops and
     * drops the listeners.
     */
    public void release() {
        stop(false);
        listeners.clear();
        videoListeners.clear();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        updateClock();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        clock.seekTo(positionMs);
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        // ExoPlayer reports a seek out of ENDED as BUFFERING before READY and calls
        // onSeekProcessed once the seek is handled; here READY and onSeekProcessed come at once.
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        }
        for (Player.EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    /** The duration in milliseconds, or C.TIME_UNSET (Long.MIN_VALUE + 1) when unknown. */
    public long getDuration() {
        return clock.duration() < 0 ? TIME_UNSET : clock.duration();
    }

    public long getCurrentPosition() {
        return clock.position();
    }

    /**
     * Only three renderers here; ExoPlayer's DefaultRenderersFactory also builds metadata and
     * camera-motion renderers, so an index past 2 throws here.
     */
    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        updateClock();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void updateClock() {
        clock.setPlaying(state == STATE_READY && playWhenReady);
    }
}
