/*
 * Looks up the toolbar, empty container and messages view in the given root view and assigns them
 * to the detail activity's fields, which onCreate depends on after ButterKnife.bind. unbind nulls
 * those fields and the target, so a second unbind throws IllegalStateException.
 */
package com.velvemex.brushlink.ui.device;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class OTAUpdateDetailActivity_ViewBinding implements Unbinder {
  private OTAUpdateDetailActivity target;

  public OTAUpdateDetailActivity_ViewBinding(OTAUpdateDetailActivity target, View source) {
    this.target = target;

    // The quoted field name is used in the error message if the id is missing from the layout.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.emptyContainer = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyContainer'");
    target.messagesView = Utils.findRequiredViewAsType(source, R.id.messages, "field 'messagesView'", TextView.class);
  }

  @Override
  public void unbind() {
    OTAUpdateDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.emptyContainer = null;
    target.messagesView = null;
  }
}
