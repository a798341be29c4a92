/*
 * Looks up a tips page's title, figure, subtitle, text and play button and assigns them to the
 * page holder's fields. Each lookup is required and cast to the field's type, so a page layout
 * missing one of these ids, or using an incompatible view type, fails at bind time with a message
 * naming the field.
 */
package com.velvemex.brushlink.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class TopBrushingTipsActivity$SimpleWalkthroughPage$ViewHolder_ViewBinding implements Unbinder {

  private TopBrushingTipsActivity.SimpleWalkthroughPage.ViewHolder target;

  public TopBrushingTipsActivity$SimpleWalkthroughPage$ViewHolder_ViewBinding(TopBrushingTipsActivity.SimpleWalkthroughPage.ViewHolder target,
      View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.figureView = Utils.findRequiredViewAsType(source, R.id.figure, "field 'figureView'", ImageView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleView'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    // The play button's click listener is attached by the holder itself after this binding
    // returns.
    target.playButton = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'playButton'", Button.class);
  }

  @Override public void unbind() {}
}
