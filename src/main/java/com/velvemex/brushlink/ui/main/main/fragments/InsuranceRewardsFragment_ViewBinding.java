/*
 * Binds an InsuranceRewardsFragment to its layout by storing nine views (two containers, a
 * RewardsSpeedometerView and six text views) in the fragment's fields, with no click handlers;
 * unbind() nulls the same nine fields and may run only once.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.main.main.widget.RewardsSpeedometerView;

public final class InsuranceRewardsFragment_ViewBinding implements Unbinder {
   private InsuranceRewardsFragment target;

   public InsuranceRewardsFragment_ViewBinding(InsuranceRewardsFragment target, View source) {
      this.target = target;
      // emptyView and mainContainer are taken as plain Views, so any view type is accepted; the
      // others throw IllegalStateException if the found view is not the expected class.
      target.emptyView = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyView'");
      target.mainContainer = Utils.findRequiredView(source, R.id.main_container, "field 'mainContainer'");
      target.companyNameView = Utils.<TextView>findRequiredViewAsType(source, R.id.company_name, "field 'companyNameView'", TextView.class);
      // The layout must declare a RewardsSpeedometerView, or a subclass of it, under this id.
      target.pointsMeterView = Utils.<RewardsSpeedometerView>findRequiredViewAsType(source, R.id.points_meter, "field 'pointsMeterView'", RewardsSpeedometerView.class);
      target.pointsTextView = Utils.<TextView>findRequiredViewAsType(source, R.id.points, "field 'pointsTextView'", TextView.class);
      target.rewardNameView = Utils.<TextView>findRequiredViewAsType(source, R.id.reward_name, "field 'rewardNameView'", TextView.class);
      target.rewardDescriptionView = Utils.<TextView>findRequiredViewAsType(source, R.id.reward_description, "field 'rewardDescriptionView'", TextView.class);
      target.rewardPerksView = Utils.<TextView>findRequiredViewAsType(source, R.id.reward_perks, "field 'rewardPerksView'", TextView.class);
      target.personalPointsView = Utils.<TextView>findRequiredViewAsType(source, R.id.personal_points, "field 'personalPointsView'", TextView.class);
   }

   public void unbind() {
      InsuranceRewardsFragment target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // this.target is nulled before the fields, so a repeated call fails fast at the check above.
      this.target = null;

      target.emptyView = null;
      target.mainContainer = null;
      target.companyNameView = null;
      target.pointsMeterView = null;
      target.pointsTextView = null;
      target.rewardNameView = null;
      target.rewardDescriptionView = null;
      target.rewardPerksView = null;
      target.personalPointsView = null;
   }
}
