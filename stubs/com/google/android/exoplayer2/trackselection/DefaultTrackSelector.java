// Stand-in for ExoPlayer 2.6's DefaultTrackSelector (only 2.14 and later are served, without the
// 2.6 API VideoPlayerActivity calls; no media is decoded here): selects tracks with the given
// selection factory.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    /**
     * The factory is dropped here; ExoPlayer's selector uses it to create adaptive track
     * selections.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
