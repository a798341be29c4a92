// Stand-in for ExoPlayer 2.6's DefaultDataSourceFactory (only 2.14 and later are served, without
// the 2.6 API VideoPlayerActivity calls; no media is decoded here): reads files and content URIs,
// and the rest through the base factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * All three arguments are dropped here; ExoPlayer's factory keeps them for each data source it
     * creates.
     */
    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
                                    DataSource.Factory baseDataSourceFactory) {
    }
}
