// Stand-in for ExoPlayer 2.6's TransferListener (only 2.14 and later are served, without the 2.6
// API VideoPlayerActivity calls; no media is decoded here): listener of data transfers.
package com.google.android.exoplayer2.upstream;

/**
 * Declares no transfer callbacks here, unlike ExoPlayer's listener.
 */
public interface TransferListener<S> {
}
