/*
 * Binds the name screen's text field into the fragment and routes the next button's debounced
 * clicks to onNextButtonClick. unbind, allowed once, nulls the field and detaches the listener, so
 * neither the fragment nor the button keeps the other alive.
 */
package com.velvemex.brushlink.ui.setup.profile;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class NameFragment_ViewBinding implements Unbinder {
  private NameFragment target;

  private View nextView;

  public NameFragment_ViewBinding(final NameFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if name_input is missing or is not an EditText.
    target.nameInput = Utils.findRequiredViewAsType(source, R.id.name_input, "field 'nameInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextButtonClick'");
    nextView = view;
    // Debounced, so a fast double tap validates and submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextButtonClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    NameFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the field means fragment code that runs after unbind must not touch nameInput.
    target.nameInput = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
