/*
 * Attaches PairingFragment's empty_container view to its field, and clears the field again on
 * unbind.
 */
package com.velvemex.brushlink.ui.setup.pairing;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class PairingFragment_ViewBinding implements Unbinder {
  private PairingFragment target;

  public PairingFragment_ViewBinding(PairingFragment target, View source) {
    this.target = target;

    // Throws if the layout has no empty_container, so a missing view fails at bind time instead of
    // at first use.
    target.emptyContainer = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyContainer'");
  }

  @Override
  public void unbind() {
    PairingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyContainer = null;
  }
}
