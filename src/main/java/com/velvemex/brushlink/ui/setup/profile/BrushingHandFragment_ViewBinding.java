/*
 * Hooks the left-hand and right-hand buttons of the brushing hand screen to the fragment's
 * handlers through debounced click listeners. unbind removes those listeners again. The fragment
 * has no view fields here, so this class alone holds the two views. After the first unbind, target
 * is null, and any later call throws.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class BrushingHandFragment_ViewBinding implements Unbinder {
  private BrushingHandFragment target;

  private View leftHandView;

  private View rightHandView;

  public BrushingHandFragment_ViewBinding(final BrushingHandFragment target, View source) {
    this.target = target;

    View view;
    // A missing btn_left_hand makes the constructor throw IllegalStateException naming
    // onLeftHandButtonClick.
    view = Utils.findRequiredView(source, R.id.btn_left_hand, "method 'onLeftHandButtonClick'");
    leftHandView = view;
    // Debounced: a second tap that arrives while a debounced click is still in progress is
    // dropped, so the hand is not reported twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftHandButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right_hand, "method 'onRightHandButtonClick'");
    rightHandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRightHandButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BrushingHandFragment target = this.target;
    // Fails fast on a repeated unbind instead of dereferencing the already-cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    // Removing the listener releases the view's hold on the fragment.
    leftHandView.setOnClickListener(null);
    leftHandView = null;
    rightHandView.setOnClickListener(null);
    rightHandView = null;
  }
}
