// Stand-in for ExoPlayer 2.10's Format: the fields the app reads of a track.
package com.google.android.exoplayer2;

public final class Format {
    public final String id;
    public final int bitrate;
    public final String sampleMimeType;
    public final int width;
    public final int height;
    public final String language;

    Format(String id, int bitrate, String sampleMimeType, int width, int height, String language) {
        this.id = id;
        this.bitrate = bitrate;
        this.sampleMimeType = sampleMimeType;
        this.width = width;
        this.height = height;
        this.language = language;
    }
}
