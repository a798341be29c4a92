// Stand-in for ExoPlayer 2.6's ExoPlayerFactory (only 2.14 and later are served, without the 2.6
// API VideoPlayerActivity calls; no media is decoded here): builds a player.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector,
                                                    LoadControl loadControl) {
        // All three arguments are ignored, whereas ExoPlayer builds the player from them.
        return new SimpleExoPlayer();
    }
}
