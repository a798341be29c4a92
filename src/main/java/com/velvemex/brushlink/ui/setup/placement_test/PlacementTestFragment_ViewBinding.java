/*
 * Wires the placement test fragment to its inflated layout with ButterKnife. The constructor looks
 * up each view by id and stores it in the fragment's fields. It also attaches debounced click
 * listeners that call the fragment's finish and back-to-onboarding handlers. unbind reverses this
 * once: it nulls the fragment's view fields and detaches both listeners, so the fragment no longer
 * holds the old view tree. The two clickable views are kept in this class so that unbind can reach
 * them, since the back button has no field in the fragment.
 */
package com.velvemex.brushlink.ui.setup.placement_test;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

import org.rajawali3d.view.SurfaceView;

public class PlacementTestFragment_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind; a second unbind finds null here and throws.
   */
  private PlacementTestFragment target;

  private View finishButtonView;

  private View backToOnboardingView;

  public PlacementTestFragment_ViewBinding(final PlacementTestFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, quoting the given field text, if the id
    // is absent or the view is not a Rajawali SurfaceView.
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", SurfaceView.class);
    // Optional lookup: progressBar stays null when the layout has no progress_bar, so fragment
    // code using it must allow for null.
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.connectionOverlay = Utils.findRequiredView(source, R.id.connection_overlay, "field 'connectionOverlay'");
    // One lookup serves both the finishButton field and the onFinishClick handler, and the quoted
    // text names both in any error.
    view = Utils.findRequiredView(source, R.id.btn_finish, "field 'finishButton' and method 'onFinishClick'");
    // castView throws if btn_finish is not a Button.
    target.finishButton = Utils.castView(view, R.id.btn_finish, "field 'finishButton'", Button.class);
    finishButtonView = view;
    // The debounced listener calls doClick only when no other debounced click is in progress, so a
    // rapid double tap runs onFinishClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFinishClick(v);
      }
    });
    target.bottomTextView = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'bottomTextView'", TextView.class);
    target.upsideDownTextView = Utils.findRequiredViewAsType(source, R.id.upside_down_text, "field 'upsideDownTextView'", TextView.class);
    // Bound only for its click; no fragment field receives this view, so backToOnboardingView is
    // the only reference unbind can use.
    view = Utils.findRequiredView(source, R.id.btn_back_to_onboarding, "method 'onBackToOnboardingClick'");
    backToOnboardingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackToOnboardingClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PlacementTestFragment target = this.target;
    // Reading and clearing target first makes a repeated unbind fail fast rather than touching
    // already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceView = null;
    target.progressBar = null;
    target.connectionOverlay = null;
    target.finishButton = null;
    target.bottomTextView = null;
    target.upsideDownTextView = null;

    // Removing the listener drops the anonymous class's reference to the fragment held by the
    // view.
    finishButtonView.setOnClickListener(null);
    finishButtonView = null;
    backToOnboardingView.setOnClickListener(null);
    backToOnboardingView = null;
  }
}
