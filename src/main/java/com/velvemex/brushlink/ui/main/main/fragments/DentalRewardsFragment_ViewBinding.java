/*
 * Binds a DentalRewardsFragment to its layout: four views are stored in the fragment's fields, and
 * the enroll link, which has no field of its own, gets a debounced listener that calls
 * onEnrollLinkClick. unbind() reverses this and throws if the bindings were already cleared.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public final class DentalRewardsFragment_ViewBinding implements Unbinder {
   private DentalRewardsFragment target;
   /**
    * The enroll link is held only here, since the fragment has no field for it; unbind() needs it
    * to remove the listener.
    */
   private View enrollLinkView;

   public DentalRewardsFragment_ViewBinding(final DentalRewardsFragment target, View source) {
      this.target = target;
      target.emptyView = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyView'");
      target.enrollContainer = Utils.findRequiredView(source, R.id.enroll_container, "field 'enrollContainer'");
      target.refreshLayout = Utils.<SwipeRefreshLayout>findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
      target.recyclerView = Utils.<RecyclerView>findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
      View view = Utils.findRequiredView(source, R.id.enroll_link, "method 'onEnrollLinkClick'");
      enrollLinkView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onEnrollLinkClick();
         }
      });
   }

   public void unbind() {
      DentalRewardsFragment target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Clearing this.target before anything else makes a second unbind() hit the check above
      // instead of running twice.
      this.target = null;

      target.emptyView = null;
      target.enrollContainer = null;
      target.refreshLayout = null;
      target.recyclerView = null;

      enrollLinkView.setOnClickListener(null);
      enrollLinkView = null;
   }
}
