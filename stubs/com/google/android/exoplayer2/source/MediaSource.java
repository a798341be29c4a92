// Stand-in for ExoPlayer 2.6's MediaSource (only 2.14 and later are served, without the 2.6 API
// VideoPlayerActivity calls; no media is decoded here): the media a player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
