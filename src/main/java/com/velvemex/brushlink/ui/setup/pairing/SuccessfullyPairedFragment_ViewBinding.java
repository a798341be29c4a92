/*
 * Connects btn_next in the success layout to SuccessfullyPairedFragment.onNextButtonClick, and
 * removes that connection on unbind.
 */
package com.velvemex.brushlink.ui.setup.pairing;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class SuccessfullyPairedFragment_ViewBinding implements Unbinder {
  private SuccessfullyPairedFragment target;

  private View nextButtonView;

  public SuccessfullyPairedFragment_ViewBinding(final SuccessfullyPairedFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextButtonClick'");
    // Kept so unbind can remove the click listener, which still refers to the fragment through the
    // anonymous class.
    nextButtonView = view;
    // The debouncing listener ignores a second tap that arrives before clicks are re-enabled on
    // the main thread, which filters out double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SuccessfullyPairedFragment target = this.target;
    // A second unbind throws, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
