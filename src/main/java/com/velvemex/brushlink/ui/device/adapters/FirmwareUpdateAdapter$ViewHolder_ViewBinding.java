/*
 * Looks up the title and description text views of a firmware update row and assigns them to the
 * holder's fields. Each lookup is required, so a row layout missing either id fails at bind time
 * with a message naming that field.
 */
package com.velvemex.brushlink.ui.device.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class FirmwareUpdateAdapter$ViewHolder_ViewBinding implements Unbinder {

  private FirmwareUpdateAdapter.ViewHolder target;

  public FirmwareUpdateAdapter$ViewHolder_ViewBinding(FirmwareUpdateAdapter.ViewHolder target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionView'", TextView.class);
  }

  @Override public void unbind() {}
}
