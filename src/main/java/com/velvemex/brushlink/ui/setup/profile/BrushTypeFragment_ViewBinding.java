/*
 * Connects the brush type screen's manual and electric buttons to the fragment handlers through
 * debounced click listeners, and detaches the listeners in unbind. The fragment keeps no fields
 * for these buttons, so the two view references exist only in this class. unbind clears target
 * first, which makes a second call throw IllegalStateException.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class BrushTypeFragment_ViewBinding implements Unbinder {
  private BrushTypeFragment target;

  private View manualView;

  private View electricView;

  public BrushTypeFragment_ViewBinding(final BrushTypeFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException, quoting the handler's method name, if btn_manual is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.btn_manual, "method 'onManualButtonClick'");
    manualView = view;
    // The debounced listener runs doClick only when no other debounced click is in progress, so a
    // quick double tap picks the brush type once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onManualButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_electric, "method 'onElectricButtonClick'");
    electricView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onElectricButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BrushTypeFragment target = this.target;
    // Guards against a second unbind, which would otherwise call setOnClickListener on null
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    // Detaching lets the view stop referencing the fragment through the anonymous listener.
    manualView.setOnClickListener(null);
    manualView = null;
    electricView.setOnClickListener(null);
    electricView = null;
  }
}
