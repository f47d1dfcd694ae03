// Stand-in for ExoPlayer 2.10's ui.SubtitleView: a View that shows no cues (none are decoded), so its caption style is not kept.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.TextOutput;

public final class SubtitleView extends View implements TextOutput {
    public SubtitleView(Context context) {
        super(context);
    }

    public void setStyle(CaptionStyleCompat style) {
    }
}
