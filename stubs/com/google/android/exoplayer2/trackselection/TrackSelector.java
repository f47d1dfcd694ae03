// Stand-in for ExoPlayer 2.10's TrackSelector: the player hands it the tracks of the prepared source.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
    /** Called by the player when the tracks of a prepared source are known (info: MappedTrackInfo, or null). */
    public abstract void onSelectionActivated(Object info);
}
