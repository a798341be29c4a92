// Stand-in for ExoPlayer 2.6's PlaybackParameters (only 2.14 and later are served, without the 2.6
// API VideoPlayerActivity calls; no media is decoded here): playback speed and pitch.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
