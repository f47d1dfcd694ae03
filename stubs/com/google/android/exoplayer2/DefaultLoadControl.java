// Stand-in for ExoPlayer 2.10's DefaultLoadControl (no buffering in the stand-in).
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
    public DefaultLoadControl() {
    }
}
