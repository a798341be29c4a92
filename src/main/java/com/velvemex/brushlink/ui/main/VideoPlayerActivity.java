/*
 * Plays one video full screen, taken from either an HLS stream URL or a plain video URL in the
 * launching intent, with a toolbar that shows and hides along with the playback controls. A new
 * player is built and prepared each time the activity resumes and is released each time it pauses.
 * On pause the window index and position are recorded, StateSaver carries them through the
 * instance-state bundle, and the next resume seeks back to that spot. Player callbacks toggle a
 * progress bar while buffering and show a toast on playback errors.
 */
package com.velvemex.brushlink.ui.main;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.CoroutineActivity;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import eu.oblalix.toolkit.util.Preconditions;

/**
 * A fullscreen activity to play full video URL.
 */
public class VideoPlayerActivity extends CoroutineActivity implements Player.EventListener, PlaybackControlView.VisibilityListener {

    @BindView(R.id.player)
    SimpleExoPlayerView playerView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * A value of -1 means no saved position; onResume seeks only once onPause has set this or it
     * has been restored from saved state.
     */
    @State
    int resumeWindow = -1;
    /**
     * Offset within resumeWindow in milliseconds, as reported by the player, clamped to at least 0
     * when captured.
     */
    @State
    long resumePosition;

    // <editor-fold desc="Events">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onResume reads resumeWindow and resumePosition, so a recreated activity
        // resumes where it stopped.
        StateSaver.restoreInstanceState(this, savedInstanceState);

        setContentView(R.layout.activity_video_player);

        // playerView, progressBar and toolbar stay null until this binding runs, so no view access
        // may come before it.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Clears the title so the toolbar shows only the up arrow over the video.
        setTitle(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen rather than navigating to a parent
            // activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final Context applicationContext = getApplicationContext();
        final String packageName = applicationContext.getApplicationInfo().packageName;
        final String userAgent = Util.getUserAgent(this, packageName);

        // Connect and read timeouts are 8000 ms each; the true flag allows redirects between http
        // and https.
        final DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);
        // Wraps the HTTP factory so non-HTTP URIs, such as local files or content URIs, can also
        // be opened.
        final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, null, httpDataSourceFactory);

        final AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());

        // A fresh player on every resume, because onPause releases the previous one.
        final SimpleExoPlayer player =
                ExoPlayerFactory.newSimpleInstance(
                        new DefaultRenderersFactory(this),
                        new DefaultTrackSelector(trackSelectionFactory),
                        new DefaultLoadControl());

        playerView.setPlayer(player);
        playerView.getPlayer().addListener(this);

        attachVisibilityListener(playerView, this);

        // The seek is issued before prepare so playback starts at the saved spot instead of the
        // beginning.
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition) {
            playerView.getPlayer().seekTo(resumeWindow, resumePosition);
        }

        MediaSource mediaSource = null;

        // The HLS extra wins when both extras are present; with neither, no source is set and the
        // player stays idle.
        if (getIntent().hasExtra("video_hls_url")) {
            final String streamUrl = getIntent().getStringExtra("video_hls_url");
            Preconditions.checkNotNull(streamUrl, "streamUrl");

            // 1 is the minimum retry count for failed loads; the null handler and listener mean no
            // source events are reported.
            mediaSource = new HlsMediaSource(
                    Uri.parse(streamUrl),
                    dataSourceFactory,
                    1,
                    null,
                    null);
        } else if (getIntent().hasExtra("video_url")) {
            final String videoUrl = getIntent().getStringExtra("video_url");
            Preconditions.checkNotNull(videoUrl, "videoUrl");

            // The extractors factory lets the source pick a container parser from the stream
            // itself; no event listener is attached.
            mediaSource = new ExtractorMediaSource(
                    Uri.parse(videoUrl),
                    dataSourceFactory,
                    new DefaultExtractorsFactory(),
                    null,
                    null);
        }

        if (mediaSource != null) {
            playerView.getPlayer().prepare(mediaSource);
            // Playback starts on its own as soon as enough media is buffered.
            playerView.getPlayer().setPlayWhenReady(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Captured before release so the player created in the next onResume can seek back here.
        resumeWindow = playerView.getPlayer().getCurrentWindowIndex();
        // Clamped so a negative reported position is stored as 0.
        resumePosition = Math.max(0, playerView.getPlayer().getCurrentPosition());
        // playerView still holds this released player until the next onResume replaces it with a
        // new one.
        playerView.getPlayer().release();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Writes resumeWindow and resumePosition through the generated saver, to be read back in
        // onCreate.
        StateSaver.saveInstanceState(this, savedInstanceState);
    }

    // </editor-fold>

    // <editor-fold desc="Player.EventListener">

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean value) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The spinner shows only while buffering; the idle, ready and ended states all hide it.
        progressBar.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRepeatModeChanged(int value) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean value) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // No toast once the activity is destroyed, since an error callback can still arrive then.
        if (isDestroyed())
            return;

        Toast.makeText(this, R.string.video_playback_error_toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPositionDiscontinuity(int value) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    // </editor-fold>

    // <editor-fold desc="PlaybackControlView.VisibilityListener">

    private static void attachVisibilityListener(SimpleExoPlayerView playerView,
                                                 PlaybackControlView.VisibilityListener listener) {
        // If no control view is found, the toolbar never follows the controls' visibility and
        // simply stays as it is.
        PlaybackControlView controller = findControlView(playerView);
        if (controller != null) {
            controller.setVisibilityListener(listener);
        }
    }

    // Searches the view hierarchy depth-first for the playback controls
    private static PlaybackControlView findControlView(ViewGroup viewGroup) {
        // A nested group is searched completely before its later siblings, and the first match
        // found is returned.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof PlaybackControlView) {
                return (PlaybackControlView) child;
            } else if (child instanceof ViewGroup) {
                PlaybackControlView result =
                        findControlView((ViewGroup) child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Passes the controls' visibility value straight through, so the toolbar appears and
        // disappears together with them.
        toolbar.setVisibility(visibility);
    }

    // </editor-fold>
}
