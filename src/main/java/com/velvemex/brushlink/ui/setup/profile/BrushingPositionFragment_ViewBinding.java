/*
 * Attaches debounced click listeners to the six start-position buttons of the brushing position
 * screen. Each listener calls the fragment handler with the matching name, and unbind removes the
 * listeners again. The fragment has no fields for these buttons, so the six view references exist
 * only here for unbind to reach. Every lookup is required, so a layout missing any of the six ids
 * makes the constructor throw IllegalStateException.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class BrushingPositionFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null marks the binding as already released.
   */
  private BrushingPositionFragment target;

  private View upperCenterView;

  private View upperLeftView;

  private View upperRightView;

  private View lowerLeftView;

  private View lowerRightView;

  private View lowerCenterView;

  public BrushingPositionFragment_ViewBinding(final BrushingPositionFragment target,
      View source) {
    this.target = target;

    View view;
    // The quoted method name goes into the exception message if btn_upper_center is absent.
    view = Utils.findRequiredView(source, R.id.btn_upper_center, "method 'onUpperCenterButtonClick'");
    upperCenterView = view;
    // The debounced listener forwards to doClick only when no other debounced click is in
    // progress, so one tap sends one position.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpperCenterButtonClick(v);
      }
    });
    // The remaining five buttons repeat the same three steps: require the view, remember it for
    // unbind, and attach a listener that calls the handler with the matching name.
    view = Utils.findRequiredView(source, R.id.btn_upper_left, "method 'onUpperLeftButtonClick'");
    upperLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpperLeftButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_upper_right, "method 'onUpperRightButtonClick'");
    upperRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpperRightButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_lower_left, "method 'onLowerLeftButtonClick'");
    lowerLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLowerLeftButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_lower_right, "method 'onLowerRightButtonClick'");
    lowerRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLowerRightButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_lower_center, "method 'onLowerCenterButtonClick'");
    lowerCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLowerCenterButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BrushingPositionFragment target = this.target;
    // A second unbind finds target null and throws, rather than calling methods on nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    // The fragment has no bound fields here, so unbind only detaches the six listeners and drops
    // the view references.
    upperCenterView.setOnClickListener(null);
    upperCenterView = null;
    upperLeftView.setOnClickListener(null);
    upperLeftView = null;
    upperRightView.setOnClickListener(null);
    upperRightView = null;
    lowerLeftView.setOnClickListener(null);
    lowerLeftView = null;
    lowerRightView.setOnClickListener(null);
    lowerRightView = null;
    lowerCenterView.setOnClickListener(null);
    lowerCenterView = null;
  }
}
