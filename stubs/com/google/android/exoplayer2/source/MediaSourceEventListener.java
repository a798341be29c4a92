// Stand-in for ExoPlayer 2.6's MediaSourceEventListener (only 2.14 and later are served, without
// the 2.6 API VideoPlayerActivity calls; no media is decoded here): listener of a media source's
// loads.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
