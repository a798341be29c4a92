/*
 * Shows either an "off" or an "on" container, depending on whether the device's Bluetooth adapter
 * is enabled. It keeps that choice current by listening for adapter state broadcasts between
 * onStart and onStop. The two action buttons and the skip menu item are passed to the owner when
 * it implements PairingListener, and the attach-help button opens PlacementActivity. Each start
 * also clears the stored paired device address and unbinds the Bluetooth service when the host is
 * a BaseBluetoothActivity.
 */
package com.velvemex.brushlink.ui.setup.pairing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.BaseBluetoothActivity;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;
import com.velvemex.brushlink.ui.setup.PlacementActivity;

/**
 * Shows the Bluetooth on/off instructions and follows the Bluetooth adapter state.
 */
public class BluetoothInstructionsFragment extends BaseSetupFragment {

	@BindView(R.id.bluetooth_off_container)
	View bluetoothOffContainer;

	@BindView(R.id.bluetooth_on_container)
	View bluetoothOnContainer;

	public BluetoothInstructionsFragment() {
		// Without this, the framework would not call onCreateOptionsMenu and the skip item would
		// not appear.
		setHasOptionsMenu( true );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.setup_bluetooth_instructions, container, false );
		ButterKnife.bind( this, view );
		// Visibility is set at once, because the receiver only reports later changes.
		updateBluetoothState();
		return view;
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		super.onCreateOptionsMenu( menu, inflater );
		inflater.inflate( R.menu.setup_pairing, menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
			case R.id.action_skip: {
				Object owner = findOwner();
				if ( owner instanceof PairingListener ) {
					( (PairingListener) owner ).onPairingSkipped();
				}
				// The item is reported as handled even when the owner is not a PairingListener, so
				// it is not passed on.
				return true;
			}
			default: {
				return super.onOptionsItemSelected( item );
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so returning to this screen always clears the stored paired
		// address.
		App.getInstance().setPairedDeviceAddress( null );

		Activity activity = getActivity();

		if ( activity instanceof BaseBluetoothActivity ) {
			( (BaseBluetoothActivity) activity ).unbindBluetoothService();
		}

		//Listen for Bluetooth state change
		activity.registerReceiver( stateChangeReceiver, new IntentFilter( BluetoothAdapter.ACTION_STATE_CHANGED ) );

		// State is read again because changes made while the fragment was stopped were not
		// received.
		updateBluetoothState();
	}

	@Override
	public void onStop() {
		// Registration in onStart and removal here must stay paired, since unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		super.onStop();

		// Un-register BroadcastReceiver
		getActivity().unregisterReceiver( stateChangeReceiver );
	}

	@OnClick
	public void onTurnOnBluetoothClick( View view ) {
		Object owner = findOwner();
		if ( owner instanceof PairingListener ) {
			( (PairingListener) owner ).onTurnOnBluetoothClicked();
		}
	}

	@OnClick
	public void onSearchNowClick( View view ) {
		Object owner = findOwner();
		if ( owner instanceof PairingListener ) {
			( (PairingListener) owner ).onSearchNowClicked();
		}
	}

	@OnClick
	public void onHowToAttachClick( View view ) {
		startActivity( new Intent( getActivity(), PlacementActivity.class ));
	}

	/**
	 * A field initializer, so the same instance is registered and unregistered.
	 */
	private final BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			final String action = intent.getAction();
			if ( BluetoothAdapter.ACTION_STATE_CHANGED.equals( action ) ) {
				updateBluetoothState();
			}
		}
	};

	private void updateBluetoothState() {
		BluetoothManager manager = (BluetoothManager) App.getInstance().getSystemService( Context.BLUETOOTH_SERVICE );
		BluetoothAdapter adapter = manager.getAdapter();
		// A device with no Bluetooth adapter counts as disabled, so the off container is shown.
		boolean enabled = adapter != null && adapter.isEnabled();
		bluetoothOffContainer.setVisibility( enabled ? View.GONE : View.VISIBLE );
		bluetoothOnContainer.setVisibility( enabled ? View.VISIBLE : View.GONE );
	}
}
