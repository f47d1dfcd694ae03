// Stand-in for ExoPlayer 2.10's DashMediaSource and its Factory.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {
    private final Uri uri;

    private DashMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        /**
         * The data source factory is ignored here; ExoPlayer loads through it.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri);
        }
    }
}
