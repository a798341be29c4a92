// Stand-in for ExoPlayer 2.6's SimpleExoPlayer (only 2.14 and later are served, without the 2.6 API
// VideoPlayerActivity calls; no media is decoded here): keeps the state a player shows its callers
// (prepared source, play-when-ready, window and position, playback state) and tells its listeners
// of changes. With nothing to decode, a prepared player stays buffering and its position does not
// advance.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    private long positionMs;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        setPlaybackState(STATE_BUFFERING);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        // onSeekProcessed is called at once on the caller's thread. ExoPlayer reports it only
        // after its playback thread has handled the seek.
        for (EventListener listener : listeners) listener.onSeekProcessed();
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    @Override
    public void release() {
        mediaSource = null;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }
}
