// Stand-in for LibVLC's Media (3.x API): a stream address and the video track type.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void release() {
    }

    public static class VideoTrack {
        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
            // Sample aspect 1:1 and TopLeft orientation are fixed; LibVLC reads both from the
            // stream.
            this.sarNum = 1;
            this.sarDen = 1;
            this.orientation = Orientation.TopLeft;
        }

        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
        }
    }
}
