/*
 * Fills the day icon, duration and score views of ActivitySessionAdapter.ViewHolder when the
 * holder is built, and nulls all three on unbind. A second unbind throws because target is already
 * null.
 */
package com.velvemex.brushlink.ui.main.main.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class ActivitySessionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ActivitySessionAdapter.ViewHolder target;

  public ActivitySessionAdapter$ViewHolder_ViewBinding(ActivitySessionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a layout mismatch
    // fails at inflation instead of as a later null.
    target.dayIconView = Utils.findRequiredViewAsType(source, R.id.day_icon, "field 'dayIconView'", ImageView.class);
    target.durationValue = Utils.findRequiredViewAsType(source, R.id.duration_value, "field 'durationValue'", TextView.class);
    target.scoreValue = Utils.findRequiredViewAsType(source, R.id.score_value, "field 'scoreValue'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivitySessionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dayIconView = null;
    target.durationValue = null;
    target.scoreValue = null;
  }
}
