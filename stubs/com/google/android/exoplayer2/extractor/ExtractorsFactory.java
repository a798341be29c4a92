// Stand-in for ExoPlayer 2.6's ExtractorsFactory (only 2.14 and later are served, without the 2.6
// API VideoPlayerActivity calls; no media is decoded here): what builds the container extractors.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
