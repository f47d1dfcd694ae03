// Stand-in for ExoPlayer 2.10's text.CaptionStyleCompat (the stand-in SubtitleView draws no cues, so the style is not kept).
package com.google.android.exoplayer2.text;

import android.graphics.Typeface;

public final class CaptionStyleCompat {
    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor,
            Typeface typeface) {
    }
}
