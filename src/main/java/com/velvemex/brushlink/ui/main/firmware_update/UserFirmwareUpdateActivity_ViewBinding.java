/*
 * Connects the activity's view fields and its two button handlers to the inflated layout, and
 * undoes that in unbind. The constructor looks up every view by id in source, assigns it to the
 * matching activity field, and wires both buttons to onUpdateClick and onSkipUpdateClick through
 * debouncing listeners. unbind clears those fields and listeners.
 */
package com.velvemex.brushlink.ui.main.firmware_update;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class UserFirmwareUpdateActivity_ViewBinding implements Unbinder {
  private UserFirmwareUpdateActivity target;

  /**
   * Kept so unbind can remove the click listeners even after the activity's own button fields are
   * cleared.
   */
  private View updateButton;

  private View skipUpdateButton;

  public UserFirmwareUpdateActivity_ViewBinding(UserFirmwareUpdateActivity target, View source) {
    this.target = target;

    // Required lookups throw if the id is missing from the layout or has the wrong view type,
    // naming the field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.emptyContainer = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyContainer'");
    target.currentVersionView = Utils.findRequiredViewAsType(source, R.id.current_version, "field 'currentVersionView'", TextView.class);
    target.currentVersionLabelView = Utils.findRequiredViewAsType(source, R.id.current_version_label, "field 'currentVersionLabelView'", TextView.class);
    target.latestVersionView = Utils.findRequiredViewAsType(source, R.id.latest_version, "field 'latestVersionView'", TextView.class);
    target.latestVersionLabelView = Utils.findRequiredViewAsType(source, R.id.latest_version_label, "field 'latestVersionLabelView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'updateButton' and method 'onUpdateClick'");
    target.updateButton = Utils.castView(view, R.id.btn_update, "field 'updateButton'", Button.class);
    updateButton = view;
    // The debouncing listener drops a second click that arrives before it re-arms on the next
    // main-thread pass, so a quick double tap reaches onUpdateClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick(p0);
      }
    });
    target.updatingTitleView = Utils.findRequiredViewAsType(source, R.id.updating_title, "field 'updatingTitleView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.updatingDescriptionView = Utils.findRequiredViewAsType(source, R.id.updating_description, "field 'updatingDescriptionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_skip_update, "field 'skipUpdateButton' and method 'onSkipUpdateClick'");
    target.skipUpdateButton = Utils.castView(view, R.id.btn_skip_update, "field 'skipUpdateButton'", Button.class);
    skipUpdateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipUpdateClick(p0);
      }
    });
  }



  @Override
  @CallSuper
  public void unbind() {
    UserFirmwareUpdateActivity target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so the bindings cannot be reused, then each field is nulled so the
    // activity no longer holds the views.
    this.target = null;

    target.toolbar = null;
    target.scrollView = null;
    target.emptyContainer = null;
    target.currentVersionView = null;
    target.currentVersionLabelView = null;
    target.latestVersionView = null;
    target.latestVersionLabelView = null;
    target.updateButton = null;
    target.updatingTitleView = null;
    target.progressBar = null;
    target.updatingDescriptionView = null;
    target.skipUpdateButton = null;



    // The listeners are removed through the saved button references, because the activity's button
    // fields were already nulled above.
    updateButton.setOnClickListener(null);
    updateButton = null;

    skipUpdateButton.setOnClickListener(null);
    skipUpdateButton = null;
  }
}
