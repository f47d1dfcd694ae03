// Stand-in for ExoPlayer 2.10's TrackSelectionArray (a listener parameter type).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public TrackSelectionArray() {
    }
}
