/*
 * Fills ActivityHeaderAdapter.ViewHolder's textView from the row view when the holder is built,
 * and clears it on unbind, which throws if called again.
 */
package com.velvemex.brushlink.ui.main.main.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class ActivityHeaderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ActivityHeaderAdapter.ViewHolder target;

  public ActivityHeaderAdapter$ViewHolder_ViewBinding(ActivityHeaderAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws an exception naming textView if the row has no such id or that view is not a
    // TextView.
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityHeaderAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
