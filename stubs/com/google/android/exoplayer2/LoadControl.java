// Stand-in for ExoPlayer 2.6's LoadControl (only 2.14 and later are served, without the 2.6 API
// VideoPlayerActivity calls; no media is decoded here): the buffering policy a player is built
// with.
package com.google.android.exoplayer2;

public interface LoadControl {
}
