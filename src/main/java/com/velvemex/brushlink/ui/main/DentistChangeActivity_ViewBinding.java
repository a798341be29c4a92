/*
 * Looks up the toolbar, title, empty container, instructions view and company id input in the
 * dentist change layout and assigns them to the activity's fields. Every lookup is required, so a
 * layout missing any of these ids fails at bind time with a message naming the field.
 */
package com.velvemex.brushlink.ui.main;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public final class DentistChangeActivity_ViewBinding implements Unbinder {

  private DentistChangeActivity target;

  public DentistChangeActivity_ViewBinding(DentistChangeActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    // These two are kept as plain View with no cast, so the layout may use any view type for them.
    target.emptyContainer = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyContainer'");
    target.instructionsView = Utils.findRequiredView(source, R.id.instructions, "field 'instructionsView'");
    target.companyIdInput = Utils.findRequiredViewAsType(source, R.id.company_id_input, "field 'companyIdInput'", EditText.class);
  }

  @Override public void unbind() {}
}
