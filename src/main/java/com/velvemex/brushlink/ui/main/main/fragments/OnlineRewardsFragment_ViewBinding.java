/*
 * Binds only a click handler: the view with id link gets a debounced listener that calls the
 * fragment's onLinkClick, and unbind() removes it; calling unbind() twice throws.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class OnlineRewardsFragment_ViewBinding implements Unbinder {
   private OnlineRewardsFragment target;
   /**
    * The fragment holds no reference to the link view, so this field is the only way unbind() can
    * reach it to clear the listener.
    */
   private View linkView;

   public OnlineRewardsFragment_ViewBinding(final OnlineRewardsFragment target, View source) {
      this.target = target;
      View view = Utils.findRequiredView(source, R.id.link, "method 'onLinkClick'");
      linkView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onLinkClick(v);
         }
      });
   }

   public void unbind() {
      OnlineRewardsFragment target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      linkView.setOnClickListener(null);
      linkView = null;
   }
}
