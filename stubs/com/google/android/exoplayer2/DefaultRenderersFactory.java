// Stand-in for ExoPlayer 2.10's DefaultRenderersFactory (the stand-in renders nothing).
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
