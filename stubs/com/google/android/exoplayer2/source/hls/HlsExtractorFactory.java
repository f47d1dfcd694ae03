// Stand-in for ExoPlayer 2.10's HlsExtractorFactory (a type only).
package com.google.android.exoplayer2.source.hls;

public interface HlsExtractorFactory {
}
