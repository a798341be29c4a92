// Stand-in for ExoPlayer 2.6's RenderersFactory (only 2.14 and later are served, without the 2.6
// API VideoPlayerActivity calls; no media is decoded here): what builds a player's renderers.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
