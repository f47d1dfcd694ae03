// Stand-in support for the ExoPlayer, IjkPlayer and LibVLC stand-ins: the playback position of a player that decodes nothing.
package standin.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Position and duration in milliseconds. The position moves with SystemClock.uptimeMillis while
 * playing; a known duration (>= 0) caps it, and reaching it stops the clock and runs onEnd on the
 * main thread.
 */
public final class PlaybackClock {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable onEnd;
    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            playingSince = -1;
            onEnd.run();
        }
    };
    private long durationMs = -1;
    private long positionMs;
    private long playingSince = -1;

    public PlaybackClock(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    /** Stops the clock at position 0 with the given duration (-1: unknown). */
    public void reset(long durationMs) {
        setPlaying(false);
        this.durationMs = durationMs;
        positionMs = 0;
    }

    public void setPlaying(boolean playing) {
        positionMs = position();
        playingSince = playing ? SystemClock.uptimeMillis() : -1;
        handler.removeCallbacks(endReached);
        if (playing && durationMs >= 0) {
            handler.postDelayed(endReached, Math.max(0, durationMs - positionMs));
        }
    }

    public boolean isPlaying() {
        return playingSince >= 0;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, durationMs >= 0 ? Math.min(positionMs, durationMs) : positionMs);
        if (isPlaying()) {
            playingSince = -1;
            setPlaying(true);
        }
    }

    public long position() {
        long position = positionMs + (playingSince >= 0 ? SystemClock.uptimeMillis() - playingSince : 0);
        return durationMs >= 0 ? Math.min(position, durationMs) : position;
    }

    /** The duration, -1 when unknown. */
    public long duration() {
        return durationMs;
    }
}
