// Stand-in for ExoPlayer 2.6's TrackSelection (only 2.14 and later are served, without the 2.6 API
// VideoPlayerActivity calls; no media is decoded here): a selection of tracks, and its factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    /**
     * Declares no method here, unlike ExoPlayer's factory, which creates track selections.
     */
    interface Factory {
    }
}
