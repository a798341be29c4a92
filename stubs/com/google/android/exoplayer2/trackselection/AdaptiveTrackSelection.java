// Stand-in for ExoPlayer 2.6's AdaptiveTrackSelection (only 2.14 and later are served, without the
// 2.6 API VideoPlayerActivity calls; no media is decoded here): bandwidth-adaptive selection, and
// its factory.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        /**
         * The bandwidth meter is ignored, whereas ExoPlayer's factory keeps it for picking tracks.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
