/*
 * Assigns DeviceChooserFragment's empty container, recycler view and warning view from the
 * inflated layout, and nulls them on unbind, which may run only once.
 */
package com.velvemex.brushlink.ui.setup.pairing;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class DeviceChooserFragment_ViewBinding implements Unbinder {
	private DeviceChooserFragment target;

	public DeviceChooserFragment_ViewBinding(DeviceChooserFragment target, View source) {
		this.target = target;

		target.emptyContainer = Utils.findRequiredView(source, R.id.empty_container, "field 'emptyContainer'");
		// A typed lookup, so the recycler_view element must be a RecyclerViewPager.
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerViewPager.class);
		target.warningView = Utils.findRequiredView(source, R.id.warning_view, "field 'warningView'");
	}

	@Override
	public void unbind() {
		DeviceChooserFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing target first makes a repeated unbind throw IllegalStateException instead of
		// running again.
		this.target = null;

		target.emptyContainer = null;
		target.recyclerView = null;
		target.warningView = null;
	}
}
