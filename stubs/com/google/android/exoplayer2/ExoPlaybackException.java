// Stand-in for ExoPlayer 2.6's ExoPlaybackException (only 2.14 and later are served, without the
// 2.6 API VideoPlayerActivity calls; no media is decoded here): a playback error reported to
// listeners.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
