// Stand-in for ExoPlayer 2.6's DataSource (only 2.14 and later are served, without the 2.6 API
// VideoPlayerActivity calls; no media is decoded here): reads media data, made by a factory.
package com.google.android.exoplayer2.upstream;

/**
 * Declares no open, read or close here, and its Factory no createDataSource, unlike ExoPlayer's.
 */
public interface DataSource {

    interface Factory {
    }
}
