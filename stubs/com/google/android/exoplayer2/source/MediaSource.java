// Stand-in for ExoPlayer 2.10's MediaSource: the stream a player is prepared with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** The stream's address (the stand-in player reads it with standin.media.StreamProbe). */
    Uri getUri();
}
