/*
 * Attaches a DeviceActivity to its inflated layout. The constructor fills the three status views
 * and the sync button field, and hooks the sync and close buttons to their click handlers. unbind
 * clears all of them and detaches the listeners, after which the activity's view fields are null.
 */
package com.velvemex.brushlink.ui.device;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class DeviceActivity_ViewBinding implements Unbinder {
	private DeviceActivity target;

	private View syncNowButtonView;
	private View closeButtonView;

	public DeviceActivity_ViewBinding(final DeviceActivity target, View source) {
		this.target = target;

		View view;
		target.deviceIconView = Utils.findRequiredViewAsType(source, R.id.device_icon, "field 'deviceIconView'", ImageView.class);
		target.deviceStatusView = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'deviceStatusView'", TextView.class);
		target.lastSyncView = Utils.findRequiredViewAsType(source, R.id.last_sync, "field 'lastSyncView'", TextView.class);
		// The sync button is looked up once as a plain view for the click listener, then cast to
		// Button for the field; a wrong widget type throws.
		view = Utils.findRequiredView(source, R.id.btn_sync_now, "field 'syncNowButton' and method 'onSyncNowButtonClick'");
		target.syncNowButton = Utils.castView(view, R.id.btn_sync_now, "field 'syncNowButton'", Button.class);
		syncNowButtonView = view;
		// Clicks pass through a debouncing listener, which ignores further taps until the main
		// thread next runs a posted task and then calls the handler.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSyncNowButtonClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseButtonClick'");
		closeButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCloseButtonClick(v);
			}
		});
	}

	@Override
	public void unbind() {
		DeviceActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.deviceIconView = null;
		target.deviceStatusView = null;
		target.lastSyncView = null;
		target.syncNowButton = null;

		syncNowButtonView.setOnClickListener(null);
		syncNowButtonView = null;
		closeButtonView.setOnClickListener(null);
		closeButtonView = null;
	}
}
