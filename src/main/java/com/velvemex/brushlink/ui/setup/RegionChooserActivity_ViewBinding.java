/*
 * Connects RegionChooserActivity's toolbar, title, list and save button to views in a given root,
 * and sends save-button taps to onSaveClick. unbind nulls the four fields and detaches the save
 * listener through its own reference. It throws if the bindings were already cleared.
 */
package com.velvemex.brushlink.ui.setup;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public final class RegionChooserActivity_ViewBinding implements Unbinder {
  private RegionChooserActivity target;

  private View saveButtonView;

  public RegionChooserActivity_ViewBinding(final RegionChooserActivity target, View source) {
    this.target = target;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    View view;
    // The save button is both a field and the click source. A missing view, or one that is not a
    // Button, throws an IllegalStateException naming both uses.
    target.saveButton = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_save, "field 'saveButton' and method 'onSaveClick'"), R.id.btn_save, "field 'saveButton'", Button.class);
    saveButtonView = view;
    // Repeated quick taps are debounced before reaching onSaveClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void unbind() {
    RegionChooserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleView = null;
    target.recyclerView = null;
    target.saveButton = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
