// Stand-in for ExoPlayer 2.6's HlsMediaSource (only 2.14 and later are served, without the 2.6 API
// VideoPlayerActivity calls; no media is decoded here): an HLS stream at a manifest URI.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {

    private final Uri manifestUri;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount,
                          Handler eventHandler, MediaSourceEventListener eventListener) {
        // Only the manifest URI is kept. The data source factory, retry count, handler and
        // listener are all ignored, whereas ExoPlayer uses them.
        this.manifestUri = manifestUri;
    }
}
