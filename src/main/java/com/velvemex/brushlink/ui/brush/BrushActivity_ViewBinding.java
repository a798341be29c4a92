/*
 * ButterKnife binding for BrushActivity. The constructor looks up each view under the source root
 * and assigns it to the activity's fields. It also wires four debounced click listeners to
 * activity handlers, and keeps those clicked views so unbind can detach them. unbind undoes all of
 * this: it nulls every field and listener. It may be called only once per binding.
 */
package com.velvemex.brushlink.ui.brush;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.brush.widget.BrushingInstructionsView;
import com.velvemex.brushlink.ui.brush.widget.BrushingProgressBar;
import com.velvemex.brushlink.ui.brush.widget.TeethModelView;
import com.velvemex.brushlink.ui.main.main.widget.BrushingSpeedometerView;

import org.rajawali3d.view.SurfaceView;

public final class BrushActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; it doubles as the flag that detects a second unbind.
   */
  private BrushActivity target;
  /**
   * The four click views are kept here only so unbind can remove their listeners.
   */
  private View deviceInfoClickView;
  private View pauseClickView;
  private View startBrushingClickView;
  private View closeClickView;

  public BrushActivity_ViewBinding(final BrushActivity target, View source) {
    this.target = target;
    // Optional lookups (surfaceView, progressBar and teethModelView) leave the field null when the
    // layout lacks that id. Required lookups throw an IllegalStateException whose text names the
    // missing field.
    target.surfaceView = Utils.findOptionalViewAsType(source, R.id.surface_view, "field 'surfaceView'", SurfaceView.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // The view is fetched untyped first, so the same instance fills the typed field through
    // castView and also receives the listener.
    View clickView = Utils.findRequiredView(source, R.id.btn_device_info, "field 'deviceInfoButton' and method 'onDeviceInfoClick'");
    target.deviceInfoButton = Utils.castView(clickView, R.id.btn_device_info, "field 'deviceInfoButton'", ImageButton.class);
    this.deviceInfoClickView = clickView;
    // A debouncing listener drops further clicks until the main thread re-enables clicks, so a
    // fast double tap calls the handler once.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeviceInfoClick();
      }
    });
    target.deviceSyncProgressBar = Utils.findRequiredViewAsType(source, R.id.device_sync_progress_bar, "field 'deviceSyncProgressBar'", ProgressBar.class);
    target.deviceBatteryIconView = Utils.findRequiredViewAsType(source, R.id.device_battery_icon, "field 'deviceBatteryIconView'", TextView.class);
    // The two containers are bound as plain View with no type check, unlike the typed lookups
    // around them.
    target.brushingContainer = Utils.findRequiredView(source, R.id.brushing_container, "field 'brushingContainer'");
    target.scoreContainer = Utils.findRequiredView(source, R.id.score_container, "field 'scoreContainer'");
    target.overallDurationView = Utils.findRequiredViewAsType(source, R.id.overall_duration, "field 'overallDurationView'", TextView.class);
    // The pause control is cast to TextView, not Button, so a layout may use any TextView subclass
    // for it.
    clickView = Utils.findRequiredView(source, R.id.btn_pause, "field 'pauseButton' and method 'onPauseClick'");
    target.pauseButton = Utils.castView(clickView, R.id.btn_pause, "field 'pauseButton'", TextView.class);
    this.pauseClickView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPauseClick();
      }
    });
    target.leftSignView = Utils.findRequiredViewAsType(source, R.id.left_sign, "field 'leftSignView'", TextView.class);
    target.rightSignView = Utils.findRequiredViewAsType(source, R.id.right_sign, "field 'rightSignView'", TextView.class);
    clickView = Utils.findRequiredView(source, R.id.btn_start_brushing, "field 'startBrushingButton' and method 'onStartBrushingClick'");
    target.startBrushingButton = Utils.castView(clickView, R.id.btn_start_brushing, "field 'startBrushingButton'", Button.class);
    this.startBrushingClickView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartBrushingClick();
      }
    });
    // teethModelView is optional, so the activity must handle a null model view in layouts without
    // it.
    target.teethModelView = Utils.findOptionalViewAsType(source, R.id.teeth_model, "field 'teethModelView'", TeethModelView.class);
    target.currentSideView = Utils.findRequiredViewAsType(source, R.id.current_side, "field 'currentSideView'", TextView.class);
    target.instructionsView = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructionsView'", BrushingInstructionsView.class);
    target.brushingProgressBar = Utils.findRequiredViewAsType(source, R.id.visual_bar, "field 'brushingProgressBar'", BrushingProgressBar.class);
    target.currentAngleView = Utils.findRequiredViewAsType(source, R.id.current_angle, "field 'currentAngleView'", TextView.class);
    target.scoreTitleView = Utils.findRequiredViewAsType(source, R.id.score_title, "field 'scoreTitleView'", TextView.class);
    target.scoreView = Utils.findRequiredViewAsType(source, R.id.score, "field 'scoreView'", TextView.class);
    target.sessionsSpeedometerView = Utils.findRequiredViewAsType(source, R.id.speedometer_sessions, "field 'sessionsSpeedometerView'", BrushingSpeedometerView.class);
    target.durationSpeedometerView = Utils.findRequiredViewAsType(source, R.id.speedometer_duration, "field 'durationSpeedometerView'", BrushingSpeedometerView.class);
    target.pointsSpeedometerView = Utils.findRequiredViewAsType(source, R.id.speedometer_points, "field 'pointsSpeedometerView'", BrushingSpeedometerView.class);
    target.sessionsSpeedometerTargetView = Utils.findRequiredViewAsType(source, R.id.speedometer_sessions_target, "field 'sessionsSpeedometerTargetView'", TextView.class);
    target.durationSpeedometerTargetView = Utils.findRequiredViewAsType(source, R.id.speedometer_duration_target, "field 'durationSpeedometerTargetView'", TextView.class);
    target.pointsSpeedometerTargetView = Utils.findRequiredViewAsType(source, R.id.speedometer_points_target, "field 'pointsSpeedometerTargetView'", TextView.class);
    // The close button has no field. Only its listener is wired, and unbind only detaches that
    // listener.
    clickView = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseButtonClick'");
    this.closeClickView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseButtonClick();
      }
    });
  }

  public void unbind() {
    BrushActivity target = this.target;
    if (target == null) {
      // A second unbind fails loudly instead of silently doing nothing.
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      // The target is cleared before the fields, so even a partly completed unbind counts as done.
      this.target = null;
      target.surfaceView = null;
      target.progressBar = null;
      target.deviceInfoButton = null;
      target.deviceSyncProgressBar = null;
      target.deviceBatteryIconView = null;
      target.brushingContainer = null;
      target.scoreContainer = null;
      target.overallDurationView = null;
      target.pauseButton = null;
      target.leftSignView = null;
      target.rightSignView = null;
      target.startBrushingButton = null;
      target.teethModelView = null;
      target.currentSideView = null;
      target.instructionsView = null;
      target.brushingProgressBar = null;
      target.currentAngleView = null;
      target.scoreTitleView = null;
      target.scoreView = null;
      target.sessionsSpeedometerView = null;
      target.durationSpeedometerView = null;
      target.pointsSpeedometerView = null;
      target.sessionsSpeedometerTargetView = null;
      target.durationSpeedometerTargetView = null;
      target.pointsSpeedometerTargetView = null;
      // Each anonymous listener captures the activity, so detaching them stops the views from
      // keeping the activity reachable.
      this.deviceInfoClickView.setOnClickListener(null);
      this.deviceInfoClickView = null;
      this.pauseClickView.setOnClickListener(null);
      this.pauseClickView = null;
      this.startBrushingClickView.setOnClickListener(null);
      this.startBrushingClickView = null;
      this.closeClickView.setOnClickListener(null);
      this.closeClickView = null;
    }
  }
}
