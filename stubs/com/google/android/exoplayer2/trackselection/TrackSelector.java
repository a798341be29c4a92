// Stand-in for ExoPlayer 2.6's TrackSelector (only 2.14 and later are served, without the 2.6 API
// VideoPlayerActivity calls; no media is decoded here): what selects the tracks a player renders.
package com.google.android.exoplayer2.trackselection;

/**
 * Declares no abstract selectTracks here, unlike ExoPlayer's track selector.
 */
public abstract class TrackSelector {
}
