/*
 * ButterKnife binding for TeethModelActivity. It binds five views and two debounced click
 * listeners that forward the clicked view to the activity handlers. unbind nulls the fields and
 * detaches the listeners, and it may be called only once.
 */
package com.velvemex.brushlink.ui.brush;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

import org.rajawali3d.view.SurfaceView;

public class TeethModelActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; a null value marks the binding as already cleared.
   */
  private TeethModelActivity target;
  private View loadModelClickView;
  private View pauseResumeClickView;

  public TeethModelActivity_ViewBinding(final TeethModelActivity target, View source) {
    this.target = target;
    // All lookups here are required, so a layout missing any of these ids fails at bind time with
    // an exception naming the field.
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", SurfaceView.class);
    target.buttonBar = Utils.findRequiredView(source, R.id.button_bar, "field 'buttonBar'");
    // One untyped lookup serves both the typed field and the listener, so both refer to the same
    // view.
    View clickView = Utils.findRequiredView(source, R.id.btn_load_model, "field 'loadModelButton' and method 'onLoadModelButtonClick'");
    target.loadModelButton = Utils.castView(clickView, R.id.btn_load_model, "field 'loadModelButton'", Button.class);
    this.loadModelClickView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed through, matching the handler's View parameter.
        target.onLoadModelButtonClick(v);
      }
    });
    clickView = Utils.findRequiredView(source, R.id.btn_pause_resume, "field 'pauseResumeButton' and method 'onPauseResumeButtonClick'");
    target.pauseResumeButton = Utils.castView(clickView, R.id.btn_pause_resume, "field 'pauseResumeButton'", Button.class);
    this.pauseResumeClickView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPauseResumeButtonClick(v);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  public void unbind() {
    TeethModelActivity target = this.target;
    if (target == null) {
      // A second unbind throws instead of doing nothing.
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      target.surfaceView = null;
      target.buttonBar = null;
      target.loadModelButton = null;
      target.pauseResumeButton = null;
      target.progressBar = null;
      // The listeners capture the activity, so they are removed to stop the views from keeping it
      // reachable.
      this.loadModelClickView.setOnClickListener(null);
      this.loadModelClickView = null;
      this.pauseResumeClickView.setOnClickListener(null);
      this.pauseResumeClickView = null;
    }
  }
}
