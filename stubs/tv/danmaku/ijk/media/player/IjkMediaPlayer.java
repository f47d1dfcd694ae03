// Stand-in for IjkPlayer's IjkMediaPlayer: decodes nothing; it reads the stream with standin.media.StreamProbe and keeps position, duration and tracks.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.media.PlaybackClock;
import standin.media.StreamProbe;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public final class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlaybackClock clock = new PlaybackClock(new Runnable() {
        @Override
        public void run() {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    });
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private String path;
    private Map<String, String> headers;
    private int loadId;
    private boolean prepared;
    private boolean renderingStarted;
    private int videoWidth;
    private int videoHeight;
    private final List<IjkTrackInfo> trackInfo = new ArrayList<>();
    private final int[] selectedTracks = {-1, -1, -1, -1};

    /**
     * Empty in this stub, unlike IjkPlayer, whose constructor loads its native libraries and
     * creates the native player.
     */
    public IjkMediaPlayer() {
    }

    public void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    public void prepareAsync() {
        final int id = ++loadId;
        StreamProbe.probeAsync(path, headers, new StreamProbe.Callback() {
            @Override
            public void onProbed(StreamProbe probe, IOException error) {
                if (id != loadId) {
                    return;
                }
                if (error != null) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IO, 0);
                    }
                    return;
                }
                for (StreamProbe.Track track : probe.tracks) {
                    // Every track that is neither video nor audio becomes TIMEDTEXT here, while
                    // IjkPlayer leaves such streams typed as unknown.
                    int type = track.type == StreamProbe.TYPE_VIDEO ? IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO
                            : track.type == StreamProbe.TYPE_AUDIO ? IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO
                            : IjkTrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT;
                    if (selectedTracks[type] < 0 && type != IjkTrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        selectedTracks[type] = trackInfo.size();
                    }
                    if (type == IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO && videoWidth == 0 && track.width > 0) {
                        videoWidth = track.width;
                        videoHeight = track.height;
                    }
                    trackInfo.add(new IjkTrackInfo(type, track.language, (type == IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO ? "VIDEO"
                            : type == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO ? "AUDIO" : "TIMEDTEXT") + ", " + track.mimeType
                            + (track.width > 0 ? ", " + track.width + "x" + track.height : "")));
                }
                clock.reset(probe.durationMs);
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    /** The first start after preparing reports video and audio rendering start (info 3 and 10002). */
    public void start() {
        if (!prepared) {
            return;
        }
        clock.setPlaying(true);
        // Both rendering-start infos are sent on the first start whatever tracks the stream has,
        // and buffering infos are never sent. IjkPlayer sends video rendering start only when a
        // video frame is actually rendered, and it reports buffering while it buffers.
        if (!renderingStarted) {
            renderingStarted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null && prepared) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                    if (onInfoListener != null && prepared) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_AUDIO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        clock.setPlaying(false);
    }

    public boolean isPlaying() {
        return clock.isPlaying();
    }

    public void seekTo(long msec) {
        clock.seekTo(msec);
    }

    public long getCurrentPosition() {
        return clock.position();
    }

    /** 0 when unknown (a live stream). */
    public long getDuration() {
        return Math.max(0, clock.duration());
    }

    public void release() {
        loadId++;
        prepared = false;
        clock.reset(-1);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    public IjkTrackInfo[] getTrackInfo() {
        return trackInfo.toArray(new IjkTrackInfo[0]);
    }

    public int getSelectedTrack(int trackType) {
        return selectedTracks[trackType];
    }

    public void selectTrack(int track) {
        if (track >= 0 && track < trackInfo.size()) {
            selectedTracks[trackInfo.get(track).getTrackType()] = track;
        }
    }

    public void deselectTrack(int track) {
        if (track >= 0 && track < trackInfo.size() && selectedTracks[trackInfo.get(track).getTrackType()] == track) {
            selectedTracks[trackInfo.get(track).getTrackType()] = -1;
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
