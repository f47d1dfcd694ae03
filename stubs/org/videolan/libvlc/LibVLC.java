// Stand-in for LibVLC's LibVLC (3.x API): the instance players and media are made with; loads no native code.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    String userAgent;

    public LibVLC(Context context, ArrayList<String> options) {
    }

    /** The last call wins; the stand-in sends the HTTP name as User-Agent. */
    public void setUserAgent(String name, String http) {
        userAgent = http;
    }

    public void release() {
    }
}
