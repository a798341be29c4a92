// Stand-in for ExoPlayer 2.6's PlaybackControlView (only 2.14 and later are served, without the 2.6
// API VideoPlayerActivity calls; no media is decoded here): the playback controls; show and hide
// tell the visibility listener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlaybackControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private VisibilityListener visibilityListener;

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * Unlike ExoPlayer, whose controls hide again after a timeout (5 s by default), this stub
     * keeps them shown until hide is called.
     */
    public void show() {
        setVisibilityAndTell(VISIBLE);
    }

    public void hide() {
        setVisibilityAndTell(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void setVisibilityAndTell(int visibility) {
        if (getVisibility() == visibility) return;
        setVisibility(visibility);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
    }
}
