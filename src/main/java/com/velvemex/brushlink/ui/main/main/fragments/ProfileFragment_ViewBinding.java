/*
 * Connects a ProfileFragment to the views inside a given layout root. The constructor looks up
 * each required view by id, stores the typed ones in the fragment's fields, and attaches debounced
 * click listeners that forward to the fragment's handler methods. The eight clickable views are
 * also kept in this object's own fields so unbind can detach their listeners later. unbind clears
 * the fragment's view fields and all listeners, and it may run only once per binding.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.main.main.widget.SmoothProgressBar;

public final class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null; that null is how a repeated unbind is detected.
   */
  private ProfileFragment target;

  /**
   * Kept only so unbind can remove the listener; the fragment holds the same view separately as
   * syncNowButton.
   */
  private View syncNowView;

  /**
   * Like the other view fields below, this exists only for unbind, because these views are bound
   * to a method and get no field on the fragment.
   */
  private View editProfileView;

  private View connectDentistView;

  private View changeReferenceIdView;

  private View changePasswordView;

  private View supportView;

  private View logOutView;

  private View pairNewDeviceView;

  /**
   * Each required lookup fails if the id is absent from source, and the description string names
   * the field or method in that error, so every id listed here must exist in the layout passed in.
   */
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.deviceIconView = Utils.findRequiredViewAsType(source, R.id.device_icon, "field 'deviceIconView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.lastSyncView = Utils.findRequiredViewAsType(source, R.id.last_sync, "field 'lastSyncView'", TextView.class);
    target.batteryLevelView = Utils.findRequiredViewAsType(source, R.id.battery_level, "field 'batteryLevelView'", TextView.class);
    target.deviceStatusView = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'deviceStatusView'", TextView.class);
    // Fetched once as a plain View so the same reference serves both the cast to Button and the
    // listener attachment.
    view = Utils.findRequiredView(source, R.id.btn_sync_now, "field 'syncNowButton' and method 'onSyncNowButtonClick'");
    target.syncNowButton = Utils.castView(view, R.id.btn_sync_now, "field 'syncNowButton'", Button.class);
    syncNowView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so a quick double tap reaches onSyncNowButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSyncNowButtonClick();
      }
    });
    target.syncProgressBar = Utils.findRequiredViewAsType(source, R.id.sync_progress, "field 'syncProgressBar'", SmoothProgressBar.class);
    // Only a method binding: the fragment gets no field for this view.
    view = Utils.findRequiredView(source, R.id.btn_edit_profile, "method 'onEditProfileClick'");
    editProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditProfileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_connect_dentist, "method 'onConnectDentistClick'");
    connectDentistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConnectDentistClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change_reference_id, "method 'onChangeReferenceIdClick'");
    changeReferenceIdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeReferenceIdClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change_password, "method 'onChangePasswordClick'");
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePasswordClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_support, "method 'onSupportClick'");
    supportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSupportClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_log_out, "method 'onLogOutClick'");
    logOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogOutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pair_new_device, "method 'onPairNewDeviceClick'");
    pairNewDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPairNewDeviceClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the fragment's fields can still be cleared after the guard below marks
    // the binding as released.
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later unbind call hits the guard above.
    this.target = null;

    target.deviceIconView = null;
    target.nameView = null;
    target.lastSyncView = null;
    target.batteryLevelView = null;
    target.deviceStatusView = null;
    target.syncNowButton = null;
    target.syncProgressBar = null;

    // The anonymous listeners capture the fragment, so leaving them attached would keep the
    // fragment reachable from its views.
    syncNowView.setOnClickListener(null);
    syncNowView = null;
    editProfileView.setOnClickListener(null);
    editProfileView = null;
    connectDentistView.setOnClickListener(null);
    connectDentistView = null;
    changeReferenceIdView.setOnClickListener(null);
    changeReferenceIdView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
    supportView.setOnClickListener(null);
    supportView = null;
    logOutView.setOnClickListener(null);
    logOutView = null;
    pairNewDeviceView.setOnClickListener(null);
    pairNewDeviceView = null;
  }
}
