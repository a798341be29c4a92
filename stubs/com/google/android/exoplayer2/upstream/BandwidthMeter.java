// Stand-in for ExoPlayer 2.6's BandwidthMeter (only 2.14 and later are served, without the 2.6 API
// VideoPlayerActivity calls; no media is decoded here): estimates the bandwidth.
package com.google.android.exoplayer2.upstream;

/**
 * Declares no getBitrateEstimate here, unlike ExoPlayer's interface.
 */
public interface BandwidthMeter {
}
