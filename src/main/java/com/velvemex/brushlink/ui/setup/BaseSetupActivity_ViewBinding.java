/*
 * Binds the toolbar and title view shared by setup activities into BaseSetupActivity's fields.
 * Subclass bindings call this constructor first and then add their own views. unbind clears both
 * fields and throws if the bindings were already cleared.
 */
package com.velvemex.brushlink.ui.setup;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class BaseSetupActivity_ViewBinding implements Unbinder {
  private BaseSetupActivity target;

  public BaseSetupActivity_ViewBinding(BaseSetupActivity target, View source) {
    this.target = target;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseSetupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleView = null;
  }
}
