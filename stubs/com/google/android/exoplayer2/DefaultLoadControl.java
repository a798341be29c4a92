// Stand-in for ExoPlayer 2.6's DefaultLoadControl (only 2.14 and later are served, without the 2.6
// API VideoPlayerActivity calls; no media is decoded here): the player's default buffering policy.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {

    /**
     * ExoPlayer's constructor sets up default buffer sizes and durations, but this one holds no
     * policy.
     */
    public DefaultLoadControl() {
    }
}
