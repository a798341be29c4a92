/*
 * Attaches a DeviceDebugActivity to its layout. The constructor fills the three status text fields
 * and wires the erase, bootloader, enter-DFU and exit-DFU buttons to their handlers, keeping each
 * button in a field so unbind can remove its listener. unbind may run only once; it nulls the
 * activity's view fields and drops every button reference.
 */
package com.velvemex.brushlink.ui.device;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class DeviceDebugActivity_ViewBinding implements Unbinder {
	/**
	 * Cleared first in unbind, which is how a second call is detected.
	 */
	private DeviceDebugActivity target;

	/**
	 * Held only to detach listeners; the activity itself has no fields for these buttons.
	 */
	private View eraseButtonView;
	private View rebootBootloaderButtonView;
	private View enterDfuModeButtonView;
	private View exitDfuModeButtonView;

	public DeviceDebugActivity_ViewBinding(final DeviceDebugActivity target, View source) {
		this.target = target;

		View view;
		// Each lookup throws an exception naming the field or method if its id is absent from the
		// layout or, for the text fields, is not a TextView.
		target.deviceStatusView = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'deviceStatusView'", TextView.class);
		target.firmwareStatusView = Utils.findRequiredViewAsType(source, R.id.firmware_status, "field 'firmwareStatusView'", TextView.class);
		target.serialNumberView = Utils.findRequiredViewAsType(source, R.id.serial_number, "field 'serialNumberView'", TextView.class);
		view = Utils.findRequiredView(source, R.id.btn_erase, "method 'onEraseButtonClick'");
		eraseButtonView = view;
		// Every button gets its own debouncing listener that forwards the tap to the matching
		// handler.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onEraseButtonClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_reboot_bootloader, "method 'onRebootBootloaderButtonClick'");
		rebootBootloaderButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onRebootBootloaderButtonClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_enter_dfu_mode, "method 'onEnterDfuModeButtonClick'");
		enterDfuModeButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onEnterDfuModeButtonClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_exit_dfu_mode, "method 'onExitDfuModeButtonClick'");
		exitDfuModeButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onExitDfuModeButtonClick(v);
			}
		});
	}

	@Override
	public void unbind() {
		DeviceDebugActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.deviceStatusView = null;
		target.firmwareStatusView = null;
		target.serialNumberView = null;

		eraseButtonView.setOnClickListener(null);
		eraseButtonView = null;
		rebootBootloaderButtonView.setOnClickListener(null);
		rebootBootloaderButtonView = null;
		enterDfuModeButtonView.setOnClickListener(null);
		enterDfuModeButtonView = null;
		exitDfuModeButtonView.setOnClickListener(null);
		exitDfuModeButtonView = null;
	}
}
