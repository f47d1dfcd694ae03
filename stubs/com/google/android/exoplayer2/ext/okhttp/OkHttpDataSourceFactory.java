// Stand-in for ExoPlayer 2.10's ext.okhttp.OkHttpDataSourceFactory (the stand-in player fetches streams itself).
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.Call;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
    }
}
