// Stand-in for ExoPlayer 2.10's DataSource (only its Factory type; the stand-in player fetches streams itself).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
