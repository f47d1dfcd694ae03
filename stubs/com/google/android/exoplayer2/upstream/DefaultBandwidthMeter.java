// Stand-in for ExoPlayer 2.10's DefaultBandwidthMeter (measures nothing).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements TransferListener {
    public DefaultBandwidthMeter() {
    }
}
