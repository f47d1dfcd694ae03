/*
 * Passes ExoPlayer callbacks to whichever of two live screens built it. The constructor used sets
 * exactly one of the two fields and leaves the other null, and each callback checks the mobile
 * channels screen first, otherwise using the M3U screen. The ready state rebuilds the track lists
 * from that screen's trackSelector, and errors reschedule that screen's play runnable on its own
 * handler.
 */
package app.core;

import android.os.Handler;

import com.dalvaria.meplayerib4k.ExoMobileChannelsActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Player events of the live Exo screens: once the stream is ready the track lists are rebuilt,
 * and after an error the current channel is played again 4 s later (a channel switch in between
 * cancels that).
 */
public class PlayerEventListener implements Player.EventListener {

    public final ExoMobileChannelsActivity exoMobileChannelsActivity;
    public final M3uClassicExoMobileActivity m3uClassicExoMobileActivity;

    public PlayerEventListener(ExoMobileChannelsActivity activity) {
        exoMobileChannelsActivity = activity;
        m3uClassicExoMobileActivity = null;
    }

    public PlayerEventListener(M3uClassicExoMobileActivity activity) {
        exoMobileChannelsActivity = null;
        m3uClassicExoMobileActivity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Idle, buffering and ended are ignored; after each rebuffer the player returns to ready,
        // so the track lists can be rebuilt many times during one stream.
        if (playbackState != Player.STATE_READY) {
            return;
        }
        if (exoMobileChannelsActivity != null) {
            exoMobileChannelsActivity.buildTrackLists(
                    exoMobileChannelsActivity.trackSelector.getCurrentMappedTrackInfo());
        } else {
            m3uClassicExoMobileActivity.buildTrackLists(
                    m3uClassicExoMobileActivity.trackSelector.getCurrentMappedTrackInfo());
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();
        if (exoMobileChannelsActivity != null) {
            replay(exoMobileChannelsActivity.replayHandler, exoMobileChannelsActivity.replayRunnable);
        } else {
            replay(m3uClassicExoMobileActivity.handler, m3uClassicExoMobileActivity.playChannelRunnable);
        }
    }

    private static void replay(Handler handler, Runnable playCurrentChannel) {
        // Removing first leaves at most one pending replay: three errors within 4 s still give a
        // single play, 4 s after the last error.
        handler.removeCallbacks(playCurrentChannel);
        handler.postDelayed(playCurrentChannel, 4000L);
    }
}
