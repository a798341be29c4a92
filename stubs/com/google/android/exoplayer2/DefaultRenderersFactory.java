// Stand-in for ExoPlayer 2.6's DefaultRenderersFactory (only 2.14 and later are served, without the
// 2.6 API VideoPlayerActivity calls; no media is decoded here): the default renderers; none are
// built here.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {

    /**
     * The context is ignored here, whereas ExoPlayer's factory keeps it to build its renderers.
     */
    public DefaultRenderersFactory(Context context) {
    }
}
