/*
 * Finds BluetoothInstructionsFragment's two state containers and three buttons in the inflated
 * view. It assigns the containers to the fragment's fields and sends each button's clicks to the
 * matching fragment method through debouncing listeners. unbind clears the fields and detaches the
 * listeners. It works only once and throws IllegalStateException on a repeated call.
 */
package com.velvemex.brushlink.ui.setup.pairing;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

public class BluetoothInstructionsFragment_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind; that null marks the bindings as already cleared.
	 */
	private BluetoothInstructionsFragment target;

	/**
	 * Each button is kept in a field so unbind can detach its listener later.
	 */
	private View turnOnBluetoothButton;

	private View searchNowButton;

	private View howToAttachButton;

	public BluetoothInstructionsFragment_ViewBinding(final BluetoothInstructionsFragment target, View source) {
		this.target = target;

		View view;
		// findRequiredView fails with a message naming the field when the layout lacks this id.
		target.bluetoothOffContainer = Utils.findRequiredView(source, R.id.bluetooth_off_container, "field 'bluetoothOffContainer'");
		target.bluetoothOnContainer = Utils.findRequiredView(source, R.id.bluetooth_on_container, "field 'bluetoothOnContainer'");
		view = Utils.findRequiredView(source, R.id.btn_turn_on_bluetooth, "method 'onTurnOnBluetoothClick'");
		turnOnBluetoothButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onTurnOnBluetoothClick(view);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_search_now, "method 'onSearchNowClick'");
		searchNowButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onSearchNowClick(view);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_how_to_attach, "method 'onHowToAttachClick'");
		howToAttachButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onHowToAttachClick(view);
			}
		});
	}

	@Override
	public void unbind() {
		BluetoothInstructionsFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing target before anything else is what makes a second unbind throw rather than run
		// again.
		this.target = null;

		target.bluetoothOffContainer = null;
		target.bluetoothOnContainer = null;

		// Each anonymous listener captures the fragment, so detaching it releases that reference.
		turnOnBluetoothButton.setOnClickListener(null);
		turnOnBluetoothButton = null;
		searchNowButton.setOnClickListener(null);
		searchNowButton = null;
		howToAttachButton.setOnClickListener(null);
		howToAttachButton = null;
	}
}
