/*
 * Looks up the toolbar, title and main container of the support screen and assigns them to the
 * activity's fields, failing at bind time with the field's name if an id is missing.
 */
package com.velvemex.brushlink.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public final class SupportActivity_ViewBinding implements Unbinder {

  private SupportActivity target;

  public SupportActivity_ViewBinding(SupportActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    // The lookup casts to ViewGroup, so main_container must be a container view.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", ViewGroup.class);
  }

  @Override public void unbind() {}
}
