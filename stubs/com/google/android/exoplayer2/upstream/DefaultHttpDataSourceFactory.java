// Stand-in for ExoPlayer 2.6's DefaultHttpDataSourceFactory (only 2.14 and later are served,
// without the 2.6 API VideoPlayerActivity calls; no media is decoded here): HTTP reads with a user
// agent and timeouts.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    /**
     * All arguments are dropped here; ExoPlayer's factory applies them to each HTTP data source it
     * creates.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener,
                                        int connectTimeoutMillis, int readTimeoutMillis,
                                        boolean allowCrossProtocolRedirects) {
    }
}
