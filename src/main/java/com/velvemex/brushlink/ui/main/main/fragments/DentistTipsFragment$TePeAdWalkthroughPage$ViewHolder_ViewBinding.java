/*
 * Binds a TePeAdWalkthroughPage.ViewHolder: the image and the link text are stored in the holder,
 * and the link gets a debounced listener that calls the holder's onLinkClick with the tapped view.
 * unbind() may run only once, nulling the fields and removing the listener.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class DentistTipsFragment$TePeAdWalkthroughPage$ViewHolder_ViewBinding implements Unbinder {
   private DentistTipsFragment.TePeAdWalkthroughPage.ViewHolder target;
   /**
    * The link is also held here as a plain View so unbind() can detach the listener after the
    * holder's linkView field is nulled.
    */
   private View linkClickView;

   public DentistTipsFragment$TePeAdWalkthroughPage$ViewHolder_ViewBinding(final DentistTipsFragment.TePeAdWalkthroughPage.ViewHolder target, View source) {
      this.target = target;
      target.imageView = Utils.<ImageView>findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
      View view = Utils.findRequiredView(source, R.id.link, "field 'linkView' and method 'onLinkClick'");
      // Throws IllegalStateException if the view under this id is not a TextView.
      target.linkView = Utils.castView(view, R.id.link, "field 'linkView'", TextView.class);
      linkClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onLinkClick(v);
         }
      });
   }

   public void unbind() {
      DentistTipsFragment.TePeAdWalkthroughPage.ViewHolder target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.imageView = null;
      target.linkView = null;

      linkClickView.setOnClickListener(null);
      linkClickView = null;
   }
}
