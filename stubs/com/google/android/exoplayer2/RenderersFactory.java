// Stand-in for ExoPlayer 2.10's RenderersFactory (a type only; the stand-in renders nothing).
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
