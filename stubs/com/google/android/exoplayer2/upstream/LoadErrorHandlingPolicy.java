// Stand-in for ExoPlayer 2.10's LoadErrorHandlingPolicy (a type only).
package com.google.android.exoplayer2.upstream;

public interface LoadErrorHandlingPolicy {
}
