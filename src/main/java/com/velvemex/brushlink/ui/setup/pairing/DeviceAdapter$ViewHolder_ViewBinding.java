/*
 * Fills a DeviceAdapter.ViewHolder's number label and connect button from its row view, and nulls
 * them again in unbind, which may be called only once.
 */
package com.velvemex.brushlink.ui.setup.pairing;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class DeviceAdapter$ViewHolder_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind, so a second unbind throws IllegalStateException.
	 */
	private DeviceAdapter.ViewHolder target;

	public DeviceAdapter$ViewHolder_ViewBinding(DeviceAdapter.ViewHolder target, View source) {
		this.target = target;

		target.brushlinkNumberView = Utils.findRequiredViewAsType(source, R.id.brushlink_number, "field 'brushlinkNumberView'", TextView.class);
		// A typed lookup, so the view with this id must be a Button.
		target.connectButton = Utils.findRequiredViewAsType(source, R.id.btn_connect, "field 'connectButton'", Button.class);
	}

	@Override
	public void unbind() {
		DeviceAdapter.ViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Clearing the holder's fields drops its references to the row's views.
		target.brushlinkNumberView = null;
		target.connectButton = null;
	}
}
