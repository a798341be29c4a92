// Stand-in for ExoPlayer 2.6's Timeline (only 2.14 and later are served, without the 2.6 API
// VideoPlayerActivity calls; no media is decoded here): the structure of the prepared media.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
