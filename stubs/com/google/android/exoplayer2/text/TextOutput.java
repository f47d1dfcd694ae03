// Stand-in for ExoPlayer 2.10's text.TextOutput (a type only: the stand-in decodes no subtitles).
package com.google.android.exoplayer2.text;

public interface TextOutput {
}
