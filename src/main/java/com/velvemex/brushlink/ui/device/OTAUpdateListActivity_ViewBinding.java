/*
 * Assigns the toolbar, empty container and recycler view found under the given root view to
 * OTAUpdateListActivity's fields. unbind clears the target reference before it nulls the three
 * fields, so a second call throws IllegalStateException rather than clearing anything twice.
 */
package com.velvemex.brushlink.ui.device;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public final class OTAUpdateListActivity_ViewBinding implements Unbinder {
  private OTAUpdateListActivity target;

  public OTAUpdateListActivity_ViewBinding(OTAUpdateListActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.emptyContainer = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyContainer'");
    // The view is cast to RecyclerView; the quoted name shows up in the error if the id is
    // missing.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OTAUpdateListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.emptyContainer = null;
    target.recyclerView = null;
  }
}
