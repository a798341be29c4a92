/*
 * Scans for Bluetooth LE devices whose names begin with "Brush" and lists them for the user to
 * pick, once fine location permission has been obtained. onStart clears the stored paired address,
 * unbinds a BaseBluetoothActivity host's service, and runs the permission flow. That flow shows an
 * explanatory dialog if the permission is missing, then makes a Dexter request. A denial leads
 * either to opening app settings or to an error with retry. Scan results are posted to a
 * WeakHandler, whose onMessage drops duplicates, adds new devices to foundDevices and refreshes
 * the adapter. A delayed message shows a warning if nothing turns up. onStop and a device click
 * cancel the scan and any pending messages.
 */
package com.velvemex.brushlink.ui.setup.pairing;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.ui.BaseBluetoothActivity;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import eu.oblalix.toolkit.ui.views.EmptyViewHolder;
import eu.oblalix.toolkit.util.WeakHandler;

import java.util.ArrayList;

public class DeviceChooserFragment extends BaseSetupFragment implements DeviceAdapter.OnDeviceClickListener,
		WeakHandler.Callback, EmptyViewHolder.RetryListener {

	/**
	 * Show the warning if no device was found within 5 seconds.
	 */
	private static final long SCAN_PERIOD = 5000;

	/**
	 * MSG_SHOW_WARNING only shows the warning. The BLE scan itself keeps running after it.
	 */
	private static final int MSG_SHOW_WARNING = 1;

	/**
	 * Carries a found BluetoothDevice in obj from the scan callback to onMessage.
	 */
	private static final int MSG_DEVICE_FOUND = 2;

	private EmptyViewHolder emptyViewHolder;

	private DeviceAdapter deviceAdapter;

	/**
	 * Recorded before the request. A value that is false both before and after a denial is treated
	 * as a permanent denial and opens app settings.
	 */
	private boolean rationaleNeededBeforeRequest;

	/**
	 * Stops checkLocationPermission from stacking a second dialog, for example when a retry
	 * arrives while one is open.
	 */
	private boolean permissionDialogShowing;
	/**
	 * Set when app settings are opened. It skips the dialog and blocks reopening settings until
	 * onRetryClick resets it.
	 */
	private boolean settingsRequested;

	@BindView(R.id.empty_container)
	View emptyContainer;

	@BindView(R.id.recycler_view)
	RecyclerViewPager recyclerView;

	@BindView(R.id.warning_view)
	View warningView;

	/**
	 * Created in onCreate; delayed and scan-result messages reach onMessage through it.
	 */
	private WeakHandler handler;

	/* Bluetooth API */
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * True between startLeScan and stopLeScan; it guards against starting a second scan.
	 */
	private boolean scanning;
	/**
	 * stopLeScan needs the same callback instance that was passed to startLeScan, so it is created
	 * once.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new DeviceScanCallback();

	/**
	 * Emptied by beginScan and filled by onMessage during a scan.
	 */
	private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		handler = new WeakHandler( this );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.setup_device_chooser, container, false );
		ButterKnife.bind( this, view );

		emptyViewHolder = new EmptyViewHolder( emptyContainer );
		emptyViewHolder.setRetryListener( this );
		// The empty state is shown first; it switches to loading once a scan begins with an empty
		// list.
		emptyViewHolder.showEmpty();

		//Setup recycler view
		final LinearLayoutManager layoutManager = new LinearLayoutManager( recyclerView.getContext() );
		recyclerView.setLayoutManager( layoutManager );
		recyclerView.setHasFixedSize( true );

		//Disable change animations
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		itemAnimator.setSupportsChangeAnimations( false );
		recyclerView.setItemAnimator( itemAnimator );

		deviceAdapter = new DeviceAdapter();
		deviceAdapter.setDiffEnabled( false );
		deviceAdapter.setOnDeviceClickListener( this );
		recyclerView.setAdapter( deviceAdapter );

		// Hidden at first; only MSG_SHOW_WARNING makes it visible.
		warningView.setVisibility( View.GONE );
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		App.getInstance().setPairedDeviceAddress( null );

		FragmentActivity activity = getActivity();

		if ( activity instanceof BaseBluetoothActivity ) {
			( (BaseBluetoothActivity) activity ).unbindBluetoothService();
		}

		// Runs on every start, so coming back from app settings checks the permission again.
		checkLocationPermission();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Also removes pending messages, so neither the warning nor a late device is handled while
		// the fragment is stopped.
		cancelScan();
	}

	@Override
	public void onRetryClick( View view ) {
		// Resetting the flag lets the next permanent denial open app settings again.
		settingsRequested = false;
		checkLocationPermission();
	}

	private void checkLocationPermission() {
		if ( permissionDialogShowing ) {
			return;
		}
		// Before Android M, permissions are granted at install, so no rationale is taken into
		// account.
		rationaleNeededBeforeRequest = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& shouldShowRequestPermissionRationale( Manifest.permission.ACCESS_FINE_LOCATION );
		// The dialog is shown only when the permission is missing and settings were not just
		// opened. Otherwise the request runs straight away and, if granted, leads to beginScan.
		if ( !settingsRequested && ContextCompat.checkSelfPermission( requireContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
			permissionDialogShowing = true;
			// Not cancelable, so the continue button is the only way to close the dialog, and
			// closing it triggers the request.
			new AlertDialog.Builder( requireContext(), R.style.Theme_AppCompat_Light_Dialog_Alert )
					.setTitle( R.string.location_permission_dialog_title )
					.setMessage( R.string.location_permission_dialog_message )
					.setCancelable( false )
					.setPositiveButton( R.string.btn_continue, ( dialog, which ) -> dismissDialog( dialog, which ) )
					.setOnDismissListener( dialog -> onRationaleDismissed( dialog ) )
					.show();
		} else {
			requestLocationPermission();
		}
	}

	private static void dismissDialog( DialogInterface dialog, int which ) {
		dialog.dismiss();
	}

	@SuppressWarnings( "unused" )
	private void onRationaleDismissed( DialogInterface dialog ) {
		permissionDialogShowing = false;
		// The request follows the dismissal, so the user always reads the explanation before the
		// system prompt.
		requestLocationPermission();
	}

	private void requestLocationPermission() {
		Dexter.withActivity( getActivity() )
				.withPermission( Manifest.permission.ACCESS_FINE_LOCATION )
				.withListener( new PermissionListener() {
					@Override
					public void onPermissionGranted( PermissionGrantedResponse response ) {
						beginScan();
					}

					@Override
					public void onPermissionRationaleShouldBeShown( PermissionRequest permission, PermissionToken token ) {
						// Goes straight on to the system prompt, because the explanation was
						// already given in the dialog.
						token.continuePermissionRequest();
					}

					@Override
					public void onPermissionDenied( PermissionDeniedResponse response ) {
						handlePermissionDenied( response );
					}
				} )
				.check();
	}

	private void handlePermissionDenied( PermissionDeniedResponse response ) {
		// Example: after an earlier denial with "don't ask again", the rationale is false before
		// and after, so app settings open once. Returning calls onStart, the request is denied
		// again, and settingsRequested now leads to the error instead of another redirect.
		if ( !settingsRequested && !rationaleNeededBeforeRequest
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !shouldShowRequestPermissionRationale( Manifest.permission.ACCESS_FINE_LOCATION ) ) {
			// auto-open device settings screen
			settingsRequested = true;
			Intent intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse( "package:" + requireContext().getPackageName() ) );
			intent.addCategory( Intent.CATEGORY_DEFAULT );
			// The settings screen is started with FLAG_ACTIVITY_NEW_TASK, so it opens in a new
			// task.
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			startActivity( intent );
		} else {
			emptyViewHolder.showError( R.string.location_permission_denied_message );
		}
	}

	private void beginScan() {
		//Stop previous Scan
		stopScan();

		//Just found devices to init list
		foundDevices.clear();
		// Showing the empty list switches the empty view to loading and clears the adapter.
		showDevices( foundDevices );

		//Starts BLE scan
		initBluetoothAdapter();

		// The warning is reset for each new scan, before a new delayed warning message is posted.
		warningView.setVisibility( View.GONE );

		//Show the warning if nothing is found within the scan period
		handler.sendEmptyMessageDelayed( MSG_SHOW_WARNING, SCAN_PERIOD );
	}

	/**
	 * Removing MSG_DEVICE_FOUND as well discards devices that were reported but not yet handled.
	 */
	private void cancelScan() {
		//Cancel current scan if any
		handler.removeMessages( MSG_SHOW_WARNING );
		handler.removeMessages( MSG_DEVICE_FOUND );
		stopScan();
	}

	private void showDevices( ArrayList<BluetoothDevice> devices ) {
		// The first device hides the warning and cancels the pending warning message; an empty
		// list shows loading.
		if ( !devices.isEmpty() ) {
			emptyViewHolder.showEmpty();
			handler.removeMessages( MSG_SHOW_WARNING );
			//Hide warning if any
			warningView.setVisibility( View.GONE );
		} else {
			//Show loading
			emptyViewHolder.showLoading();
		}

		// Logs each device's name and address every time the list is shown.
		for ( BluetoothDevice d : devices ) {
			Log.e( "DeviceActivity",
					( d.getName() != null ? d.getName() : "null" ) + " - " + d.getAddress() );
		}

		deviceAdapter.setItems( devices );
	}

	private void initBluetoothAdapter() {
		// Initializes Bluetooth adapter.
		bluetoothManager = (BluetoothManager) App.getInstance().getSystemService( Context.BLUETOOTH_SERVICE );
		// getAdapter returns null on hardware without Bluetooth. Example: with Bluetooth off or
		// absent, no scan starts, the list stays on loading, and the warning still appears after
		// SCAN_PERIOD because beginScan posts it regardless.
		bluetoothAdapter = bluetoothManager.getAdapter();

		// Check if Bluetooth is enabled
		if ( bluetoothAdapter != null && bluetoothAdapter.isEnabled() ) {
			startScan();
		}
	}

	private void startScan() {
		if ( scanning ) {
			return;
		}
		if ( bluetoothAdapter != null && bluetoothAdapter.isEnabled() ) {
			DeviceManager.INSTANCE.onScanStarted();
			//startLeScan() requires location permission
			scanning = true;

			//Launch scan
			bluetoothAdapter.startLeScan( leScanCallback );
		}
	}

	private void stopScan() {
		if ( !scanning ) {
			return;
		}
		if ( bluetoothAdapter != null && bluetoothAdapter.isEnabled() ) {
			scanning = false;
			bluetoothAdapter.stopLeScan( leScanCallback );
		}
	}

	@Override
	public void onDeviceClick( BluetoothDevice device, DeviceAdapter.ViewHolder holder ) {
		// The scan is cancelled before the address goes to the owner, so no further results arrive
		// during pairing.
		cancelScan();

		//Pairing device
		Object owner = findOwner();
		if ( owner instanceof PairingListener ) {
			( (PairingListener) owner ).onDeviceChosen( device.getAddress() );
		}
	}

	@Override
	public void onMessage( Message message ) {
		switch ( message.what ) {
			case MSG_SHOW_WARNING: {
				//No device found yet
				warningView.setVisibility( View.VISIBLE );
				break;
			}
			case MSG_DEVICE_FOUND: {
				BluetoothDevice device = (BluetoothDevice) message.obj;

				//Add found device only if not included
				if ( !foundDevices.contains( device ) ) {
					foundDevices.add( device );
					showDevices( foundDevices );
				}
				break;
			}
		}
	}

	private class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {

		@Override
		public void onLeScan( final BluetoothDevice device, int rssi, byte[] scanRecord ) {
			// Devices with no name, or a name not starting with "Brush", are ignored.
			if ( device.getName() != null && device.getName().startsWith( "Brush" ) ) {
				// The device is passed through the handler, so foundDevices and the views change
				// only in onMessage.
				handler.obtainMessage( MSG_DEVICE_FOUND, device ).sendToTarget();
			}
		}
	}
}
