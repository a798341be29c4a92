/*
 * Binds the fragment's pager and page indicator by id when ButterKnife.bind runs in onCreateView,
 * and unbind() nulls both; a second unbind() throws.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

import me.relex.circleindicator.CircleIndicator;

public class DentistTipsFragment_ViewBinding implements Unbinder {
   private DentistTipsFragment target;

   public DentistTipsFragment_ViewBinding(DentistTipsFragment target, View source) {
      this.target = target;
      // A missing id or a view of another type throws IllegalStateException here, before
      // onCreateView touches either field.
      target.viewPager = Utils.<ViewPager>findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
      target.circleIndicator = Utils.<CircleIndicator>findRequiredViewAsType(source, R.id.indicator, "field 'circleIndicator'", CircleIndicator.class);
   }

   public void unbind() {
      DentistTipsFragment target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.viewPager = null;
      target.circleIndicator = null;
   }
}
