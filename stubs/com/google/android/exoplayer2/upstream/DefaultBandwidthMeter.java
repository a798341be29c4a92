// Stand-in for ExoPlayer 2.6's DefaultBandwidthMeter (only 2.14 and later are served, without the
// 2.6 API VideoPlayerActivity calls; no media is decoded here): the default bandwidth estimate.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    /**
     * Measures nothing here; ExoPlayer's meter estimates bitrate from the transfers it observes.
     */
    public DefaultBandwidthMeter() {
    }
}
