// Stand-in for LibVLC's MediaPlayer (3.x API): decodes nothing; it reads the media with standin.media.StreamProbe, keeps position, length and tracks, and sends the events.
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.media.PlaybackClock;
import standin.media.StreamProbe;

public class MediaPlayer {
    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final LibVLC libVLC;
    private final VideoOutput vout = new VideoOutput();
    /**
     * EndReached comes only when this clock runs through the duration read from the playlist; with
     * an unknown duration (live or not a playlist) it never comes, whereas LibVLC sends it when
     * the stream itself ends.
     */
    private final PlaybackClock clock = new PlaybackClock(new Runnable() {
        @Override
        public void run() {
            send(Event.EndReached);
        }
    });
    private EventListener eventListener;
    private Media media;
    private int loadId;
    private boolean opened;
    private boolean playing;
    private Media.VideoTrack videoTrack;
    private final List<TrackDescription> audioTracks = new ArrayList<>();
    private final List<TrackDescription> spuTracks = new ArrayList<>();
    private int audioTrack = -1;
    private int spuTrack = -1;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setMedia(Media media) {
        reset();
        this.media = media;
    }

    /** Opens the media in the background (Opening, then Playing or EncounteredError), or resumes it. */
    public void play() {
        if (media == null) {
            return;
        }
        playing = true;
        if (opened) {
            clock.setPlaying(true);
            send(Event.Playing);
            return;
        }
        final int id = ++loadId;
        send(Event.Opening);
        Map<String, String> headers = new HashMap<>();
        if (libVLC.userAgent != null) {
            headers.put("User-Agent", libVLC.userAgent);
        }
        StreamProbe.probeAsync(media.uri.toString(), headers, new StreamProbe.Callback() {
            @Override
            public void onProbed(StreamProbe probe, IOException error) {
                if (id != loadId) {
                    return;
                }
                if (error != null) {
                    playing = false;
                    send(Event.EncounteredError);
                    return;
                }
                opened(probe);
            }
        });
    }

    private void opened(StreamProbe probe) {
        opened = true;
        clock.reset(probe.durationMs);
        for (StreamProbe.Track track : probe.tracks) {
            String name = track.label != null ? track.label : track.language;
            String language = name == null ? "" : " - [" + name + "]";

            if (track.type == StreamProbe.TYPE_VIDEO && videoTrack == null) {
                videoTrack = new Media.VideoTrack(Math.max(0, track.width), Math.max(0, track.height));
            } else if (track.type == StreamProbe.TYPE_AUDIO) {
                // Track ids here are 1, 2, 3 in playlist order; LibVLC takes them from the
                // stream's own elementary stream ids.
                audioTracks.add(new TrackDescription(audioTracks.size() + 1, "Track " + (audioTracks.size() + 1) + language));
            } else if (track.type == StreamProbe.TYPE_TEXT) {
                spuTracks.add(new TrackDescription(spuTracks.size() + 1, "Track " + (spuTracks.size() + 1) + language));
            }
        }
        // As in LibVLC, a "Disable" entry (id -1) heads non-empty track lists; the first audio track plays.
        if (!audioTracks.isEmpty()) {
            audioTracks.add(0, new TrackDescription(-1, "Disable"));
            audioTrack = 1;
        }
        if (!spuTracks.isEmpty()) {
            spuTracks.add(0, new TrackDescription(-1, "Disable"));
        }
        clock.setPlaying(playing);
        send(Event.Buffering);
        if (playing) {
            send(Event.Playing);
        }
        // The video size is reported here once, and only if a layout listener is already attached
        // and the width is known; LibVLC's output reports every layout change.
        vout.layout(videoTrack);
    }

    public void pause() {
        if (playing) {
            playing = false;
            clock.setPlaying(false);
            send(Event.Paused);
        }
    }

    public void stop() {
        boolean wasActive = playing || opened;
        reset();
        if (wasActive) {
            send(Event.Stopped);
        }
    }

    private void reset() {
        loadId++;
        playing = false;
        opened = false;
        clock.reset(-1);
        videoTrack = null;
        audioTracks.clear();
        spuTracks.clear();
        audioTrack = -1;
        spuTrack = -1;
    }

    public void release() {
        eventListener = null;
        stop();
    }

    public boolean isPlaying() {
        return opened && clock.isPlaying();
    }

    /** The length in milliseconds, 0 when unknown (a live stream). */
    public long getLength() {
        return Math.max(0, clock.duration());
    }

    public float getPosition() {
        return clock.duration() > 0 ? (float) clock.position() / clock.duration() : 0f;
    }

    public void setPosition(float position) {
        if (clock.duration() > 0) {
            clock.seekTo((long) (position * clock.duration()));
        }
    }

    /** The stand-in shows no picture, so the aspect ratio and scale are not kept. */
    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return videoTrack;
    }

    public TrackDescription[] getAudioTracks() {
        return audioTracks.isEmpty() ? null : audioTracks.toArray(new TrackDescription[0]);
    }

    public int getAudioTracksCount() {
        return audioTracks.size();
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    /**
     * Any index is kept and true returned, with no check against the track list, here and in
     * setSpuTrack; LibVLC hands the id to the native player.
     */
    public boolean setAudioTrack(int index) {
        audioTrack = index;
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        return spuTracks.isEmpty() ? null : spuTracks.toArray(new TrackDescription[0]);
    }

    public int getSpuTracksCount() {
        return spuTracks.size();
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int index) {
        spuTrack = index;
        return true;
    }

    private void send(int type) {
        if (eventListener != null) {
            eventListener.onEvent(new Event(type));
        }
    }

    /** The video output: it keeps the callbacks and reports the video size once known (it draws nothing in the view). */
    private static final class VideoOutput implements IVLCVout {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        private OnNewVideoLayoutListener layoutListener;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
            for (Callback callback : callbacks) {
                callback.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            layoutListener = null;
            for (Callback callback : callbacks) {
                callback.onSurfacesDestroyed(this);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        void layout(Media.VideoTrack track) {
            if (layoutListener != null && track != null && track.width > 0) {
                layoutListener.onNewVideoLayout(this, track.width, track.height, track.width, track.height,
                        track.sarNum, track.sarDen);
            }
        }
    }
}
