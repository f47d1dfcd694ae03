// Stand-in for ExoPlayer 2.10's DefaultHlsExtractorFactory (the stand-in extracts nothing).
package com.google.android.exoplayer2.source.hls;

public final class DefaultHlsExtractorFactory implements HlsExtractorFactory {
    public DefaultHlsExtractorFactory() {
    }
}
