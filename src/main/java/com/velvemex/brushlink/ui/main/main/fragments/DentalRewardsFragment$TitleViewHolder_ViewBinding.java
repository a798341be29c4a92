/*
 * The constructor binds the view at once. unbind clears the target first and then the view field,
 * so the holder no longer keeps its view.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

/**
 * Binds the title row's text view. A missing id or a view of another type throws at bind time.
 */
public class DentalRewardsFragment$TitleViewHolder_ViewBinding implements Unbinder {
   private DentalRewardsFragment.TitleViewHolder target;

   public DentalRewardsFragment$TitleViewHolder_ViewBinding(DentalRewardsFragment.TitleViewHolder target, View source) {
      this.target = target;
      // The quoted field description goes into the error message when the lookup fails.
      target.textView = Utils.<TextView>findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
   }

   public void unbind() {
      DentalRewardsFragment.TitleViewHolder target = this.target;
      // A second unbind throws, because the first one set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.textView = null;
   }
}
