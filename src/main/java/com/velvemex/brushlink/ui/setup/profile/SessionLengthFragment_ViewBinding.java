/*
 * Attaches debounced click listeners to the two, three and four minute buttons of the session
 * length screen. Each listener forwards to the fragment handler with the matching name, and unbind
 * removes them. The fragment has no fields for these buttons, so this class holds the three view
 * references that unbind needs. Each lookup is required, so a missing id makes the constructor
 * throw IllegalStateException.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class SessionLengthFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and the first unbind; a later unbind sees null and throws.
   */
  private SessionLengthFragment target;

  private View twoMinutesView;

  private View threeMinutesView;

  private View fourMinutesView;

  public SessionLengthFragment_ViewBinding(final SessionLengthFragment target, View source) {
    this.target = target;

    View view;
    // The quoted method name appears in the exception message if btn_two_minutes is missing.
    view = Utils.findRequiredView(source, R.id.btn_two_minutes, "method 'onTwoMinutesButtonClick'");
    twoMinutesView = view;
    // The debounced listener runs doClick only when no other debounced click is in progress, so
    // one tap reports one length.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTwoMinutesButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_three_minutes, "method 'onThreeMinutesButtonClick'");
    threeMinutesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onThreeMinutesButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_four_minutes, "method 'onFourMinutesButtonClick'");
    fourMinutesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFourMinutesButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SessionLengthFragment target = this.target;
    // Fails fast on a repeated unbind rather than dereferencing the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    // The fragment has no bound fields here, so unbind only detaches the three listeners and drops
    // the references.
    twoMinutesView.setOnClickListener(null);
    twoMinutesView = null;
    threeMinutesView.setOnClickListener(null);
    threeMinutesView = null;
    fourMinutesView.setOnClickListener(null);
    fourMinutesView = null;
  }
}
