/*
 * Shows Bluetooth devices, held as untyped items in the DiffListAdapter base, as rows with a label
 * and a connect button. Every row shares one click listener. On a click, that listener gets the
 * row's device and view holder from the base class and hands both to the registered
 * OnDeviceClickListener. Two items count as the same device when the devices are equal.
 */
package com.velvemex.brushlink.ui.setup.pairing;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvemex.brushlink.R;
import eu.oblalix.toolkit.ui.recycler.DiffListAdapter;

public class DeviceAdapter extends DiffListAdapter {

	/**
	 * One instance serves every row, because the device is looked up from the clicked view rather
	 * than captured per row.
	 */
	private ConnectClickListener connectClickListener = new ConnectClickListener();

	/**
	 * Stays null until setOnDeviceClickListener is called, and clicks are ignored while it is
	 * null.
	 */
	private OnDeviceClickListener deviceClickListener;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
		return createDeviceViewHolder( parent, viewType );
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
		bindDevice( (ViewHolder) holder, position );
	}

	@Override
	protected boolean areItemsSame( Object oldItem, Object newItem ) {
		// The casts assume every item is a BluetoothDevice; any other item throws
		// ClassCastException.
		return isSameDevice( (BluetoothDevice) oldItem, (BluetoothDevice) newItem );
	}

	protected boolean isSameDevice( BluetoothDevice oldDevice, BluetoothDevice newDevice ) {
		return oldDevice.equals( newDevice );
	}

	public ViewHolder createDeviceViewHolder( ViewGroup parent, int viewType ) {
		View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.row_device, parent, false );
		return new ViewHolder( view, connectClickListener );
	}

	public void bindDevice( ViewHolder holder, int position ) {
		BluetoothDevice device = (BluetoothDevice) items.get( position );

		String name = device.getName() != null ? device.getName() : "<no name>";
		name = name.trim();
		holder.brushlinkNumberView.setText( R.string.brushlink_found);
	}

	public void setOnDeviceClickListener( OnDeviceClickListener listener ) {
		this.deviceClickListener = listener;
	}

	public interface OnDeviceClickListener {

		void onDeviceClick( BluetoothDevice device, ViewHolder holder );
	}

	private class ConnectClickListener implements View.OnClickListener {

		@Override
		public void onClick( View view ) {
			// Checked at click time, so a listener set after rows were created still receives
			// clicks.
			if ( deviceClickListener != null ) {
				BluetoothDevice device = (BluetoothDevice) getItemFromView( view );
				// A click on a view for which no item can be resolved is dropped.
				if ( device != null ) {
					deviceClickListener.onDeviceClick( device, (ViewHolder) getViewHolderFromView( view ) );
				}
			}
		}
	}

	public static class ViewHolder extends DiffListAdapter.ItemViewHolder {

		@BindView(R.id.brushlink_number)
		TextView brushlinkNumberView;

		@BindView(R.id.btn_connect)
		Button connectButton;

		public ViewHolder( View view, View.OnClickListener connectClickListener ) {
			super( view );
			ButterKnife.bind( this, view );
			// Set once when the holder is created, so a recycled holder keeps the same shared
			// listener across rebinding.
			connectButton.setOnClickListener( connectClickListener );
		}
	}
}
