// Stand-in for ExoPlayer 2.10's DefaultLoadErrorHandlingPolicy (the stand-in never retries).
package com.google.android.exoplayer2.upstream;

public class DefaultLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {
    public DefaultLoadErrorHandlingPolicy() {
    }
}
