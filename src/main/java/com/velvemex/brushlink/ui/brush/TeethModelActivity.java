/*
 * Activity that shows a 3D teeth model on a Rajawali surface through TeethModelRenderer. The load
 * button resets the renderer and loads a ToothScene through SceneLoader, and the result is handled
 * on the main thread. onModelLoaded releases any previous model through renderer.runSynchronized,
 * then installs the new one and starts the brushing sequence. The pause button toggles the
 * renderer. onDestroy releases the model and the renderer, then unregisters the renderer.
 */
package com.velvemex.brushlink.ui.brush;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.brush.model.SceneLoader;
import com.velvemex.brushlink.ui.brush.model.TeethModelRenderer;
import com.velvemex.brushlink.ui.brush.model.ToothScene;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.rajawali3d.view.SurfaceView;

public class TeethModelActivity extends com.velvemex.brushlink.ui.CoroutineActivity {
  @BindView(R.id.surface_view)
  SurfaceView surfaceView;
  @BindView(R.id.button_bar)
  View buttonBar;
  @BindView(R.id.btn_load_model)
  Button loadModelButton;
  @BindView(R.id.btn_pause_resume)
  Button pauseResumeButton;
  @BindView(R.id.progress_bar)
  ProgressBar progressBar;
  /**
   * Created in onCreate and nulled in onDestroy. onModelLoaded checks for null because a load can
   * finish after destruction.
   */
  private TeethModelRenderer renderer;
  /**
   * Null until a load succeeds; replaced on each successful load.
   */
  private ToothScene model;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_teeth_model);
    ButterKnife.bind(this);
    this.surfaceView.setTransparent(false);
    this.renderer = new TeethModelRenderer(this.getApplicationContext());
    this.surfaceView.setSurfaceRenderer(this.renderer);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (this.model != null) {
      // The model is released through runSynchronized before renderer.release, so the release runs
      // under the renderer's synchronization.
      this.renderer.runSynchronized(new Runnable() {
        public final void run() {
          releaseCurrentModel();
        }
      });
    }

    // Order: release the model, release the renderer, destroy the model, then unregister and drop
    // the renderer.
    this.renderer.release();
    if (this.model != null) {
      this.model.destroy();
      this.model = null;
    }

    this.renderer.unregister();
    this.renderer = null;
  }

  @OnClick(R.id.btn_load_model)
  public void onLoadModelButtonClick(View v) {
    // The buttons are hidden and the progress bar is shown until the load ends.
    buttonBar.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    // The renderer is emptied before loading, but the old model stays in this.model until
    // onModelLoaded releases it.
    renderer.cancelScheduledSteps();
    renderer.stopBrushAnimation();
    renderer.clearModel();
    renderer.resetCamera();
    // observeOn moves the result to the main thread, because onModelLoaded changes view
    // visibility.
    SceneLoader.loadScene(this, renderer.getTextureManager()).observeOn(AndroidSchedulers.mainThread()).subscribe(
        newModel -> onModelLoaded(newModel),
        error -> onModelLoadError(error));
  }

  private final void onModelLoaded(ToothScene newModel) {
    // A previous model is released through the renderer when one exists, otherwise it is released
    // directly.
    if (this.model != null) {
      if (this.renderer != null) {
        this.renderer.runSynchronized(new Runnable() {
          public final void run() {
            releasePreviousModel();
          }
        });
      } else {
        this.model.release();
      }

      this.model = null;
    }

    // If the activity was destroyed while loading, the new model is released and destroyed instead
    // of being shown.
    if (this.isDestroyed()) {
      newModel.release();
      newModel.destroy();
    } else {
      this.model = newModel;
      this.buttonBar.setVisibility(View.VISIBLE);
      this.progressBar.setVisibility(View.GONE);
      this.renderer.setModel(newModel);
      this.renderer.startBrushingSequence();
    }
  }

  private static final void onModelLoadError(Throwable error) {
    // Load failures are wrapped in a RuntimeException and thrown from the error callback.
    throw new RuntimeException("An error happened during model load", error);
  }

  @OnClick(R.id.btn_pause_resume)
  public void onPauseResumeButtonClick(View v) {
    // The label names the action the next press will take: "Pause" while running, "Resume" while
    // paused.
    if (this.renderer.isPaused()) {
      this.renderer.resume();
      this.pauseResumeButton.setText("Pause");
    } else {
      this.renderer.pause();
      this.pauseResumeButton.setText("Resume");
    }

  }

  /**
   * Runs inside renderer.runSynchronized and reads this.model when it runs, not when it was
   * scheduled.
   */
  private final void releaseCurrentModel() {
    this.model.release();
  }

  private final void releasePreviousModel() {
    this.model.release();
  }
}
