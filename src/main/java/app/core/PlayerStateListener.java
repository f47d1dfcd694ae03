/*
 * Video size listener for the same two live screens as PlayerEventListener; the constructor used
 * decides which screen's label is written, and the other field stays null.
 */
package app.core;

import android.widget.TextView;

import com.dalvaria.meplayerib4k.ExoMobileChannelsActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * Shows the playing video's size, "width x height", in the live Exo screens' resolution label.
 */
public class PlayerStateListener implements VideoListener {

    public final ExoMobileChannelsActivity exoMobileChannelsActivity;
    public final M3uClassicExoMobileActivity m3uClassicExoMobileActivity;

    public PlayerStateListener(ExoMobileChannelsActivity activity) {
        exoMobileChannelsActivity = activity;
        m3uClassicExoMobileActivity = null;
    }

    public PlayerStateListener(M3uClassicExoMobileActivity activity) {
        exoMobileChannelsActivity = null;
        m3uClassicExoMobileActivity = activity;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The label is looked up on every call, so a screen whose label is not yet set is skipped
        // rather than failing.
        TextView resolutionView = exoMobileChannelsActivity != null
                ? exoMobileChannelsActivity.resolutionText : m3uClassicExoMobileActivity.channelResolutionText;
        if (resolutionView != null) {
            // Rotation and pixel ratio are ignored, so a 1920 by 1080 frame always shows "1920 x
            // 1080", even when it is displayed rotated or stretched.
            resolutionView.setText(width + " x " + height);
        }
    }
}
