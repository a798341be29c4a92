// Stand-in for ExoPlayer 2.6's DefaultExtractorsFactory (only 2.14 and later are served, without
// the 2.6 API VideoPlayerActivity calls; no media is decoded here): the default container formats.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
