/*
 * Fills the five view fields of a SimpleWalkthroughPage.ViewHolder from its inflated page layout
 * and nulls them again on unbind(). No click handling is bound here: the holder's constructor
 * attaches the play button's listener itself, so unbind() leaves that listener on the button.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class DentistTipsFragment$SimpleWalkthroughPage$ViewHolder_ViewBinding implements Unbinder {
   private DentistTipsFragment.SimpleWalkthroughPage.ViewHolder target;

   public DentistTipsFragment$SimpleWalkthroughPage$ViewHolder_ViewBinding(DentistTipsFragment.SimpleWalkthroughPage.ViewHolder target, View source) {
      this.target = target;
      target.titleView = Utils.<TextView>findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
      target.figureView = Utils.<ImageView>findRequiredViewAsType(source, R.id.figure, "field 'figureView'", ImageView.class);
      target.subtitleView = Utils.<TextView>findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleView'", TextView.class);
      target.textView = Utils.<TextView>findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
      // The play button is bound only as a field; its listener is the page object, set in the
      // holder right after this binding runs.
      target.playButton = Utils.<Button>findRequiredViewAsType(source, R.id.btn_play, "field 'playButton'", Button.class);
   }

   public void unbind() {
      DentistTipsFragment.SimpleWalkthroughPage.ViewHolder target = this.target;
      // Throws if unbind() already ran, since this.target is nulled on the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.titleView = null;
      target.figureView = null;
      target.subtitleView = null;
      target.textView = null;
      target.playButton = null;
   }
}
