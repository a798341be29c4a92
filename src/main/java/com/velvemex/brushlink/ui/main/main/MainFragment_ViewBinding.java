/*
 * Connects MainFragment to its layout by finding the bottom bar, device-info button, sync progress
 * bar and battery icon in the source view and storing them in the fragment's fields. Taps and long
 * presses on the device-info button go to the fragment's handlers. unbind reverses all of it and
 * works once per binding.
 */
package com.velvemex.brushlink.ui.main.main;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.main.main.widget.CustomBottomBar;

public final class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * Kept apart from the fragment's field so unbind can still remove the button's listeners after
   * that field is nulled.
   */
  private View deviceInfoView;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", CustomBottomBar.class);
    view = Utils.findRequiredView(source, R.id.btn_device_info, "field 'deviceInfoButton', method 'onDeviceInfoClick', and method 'onDeviceInfoLongClick'");
    target.deviceInfoButton = Utils.castView(view, R.id.btn_device_info, "field 'deviceInfoButton'", ImageButton.class);
    deviceInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeviceInfoClick();
      }
    });
    // The fragment's boolean decides whether the long press is consumed, and returning true stops
    // Android from also firing the click when the finger lifts.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onDeviceInfoLongClick();
      }
    });
    target.deviceSyncProgressBar = Utils.findRequiredViewAsType(source, R.id.device_sync_progress_bar, "field 'deviceSyncProgressBar'", ProgressBar.class);
    target.deviceBatteryIconView = Utils.findRequiredViewAsType(source, R.id.device_battery_icon, "field 'deviceBatteryIconView'", TextView.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // A second call throws, since the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomBar = null;
    target.deviceInfoButton = null;
    target.deviceSyncProgressBar = null;
    target.deviceBatteryIconView = null;

    deviceInfoView.setOnClickListener(null);
    deviceInfoView.setOnLongClickListener(null);
    deviceInfoView = null;
  }
}
