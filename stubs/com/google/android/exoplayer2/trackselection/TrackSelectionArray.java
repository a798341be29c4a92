// Stand-in for ExoPlayer 2.6's TrackSelectionArray (only 2.14 and later are served, without the 2.6
// API VideoPlayerActivity calls; no media is decoded here): the selected tracks.
package com.google.android.exoplayer2.trackselection;

/**
 * Holds nothing here; ExoPlayer's array keeps one selection per renderer, read with get.
 */
public final class TrackSelectionArray {
}
