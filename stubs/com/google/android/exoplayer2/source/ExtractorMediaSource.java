// Stand-in for ExoPlayer 2.6's ExtractorMediaSource (only 2.14 and later are served, without the
// 2.6 API VideoPlayerActivity calls; no media is decoded here): a media file at a URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        // Only the URI is kept. ExoPlayer uses the other arguments to load the media and report on
        // it.
        this.uri = uri;
    }
}
