/*
 * A diagnostics screen that shows connection, sync, firmware and serial-number state from
 * DeviceManager and offers maintenance commands for the connected device. It subscribes to status
 * broadcasts on resume and unsubscribes on pause, like the regular device screen, and redraws
 * everything on any of them. Each command button fetches the current device client and calls the
 * matching method for its concrete class, so one button drives both client types where both
 * support the action.
 */
package com.velvemex.brushlink.ui.device;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.bluetooth.gatt.DeviceGattCallback;
import com.velvemex.brushlink.device.client.DeviceClientV1;
import com.velvemex.brushlink.device.client2.DeviceClient;
import com.velvemex.brushlink.ui.BaseBluetoothActivity;

public class DeviceDebugActivity extends BaseBluetoothActivity {
    
    @BindView(R.id.device_status)
    TextView deviceStatusView;
    @BindView(R.id.firmware_status)
    TextView firmwareStatusView;
    @BindView(R.id.serial_number)
    TextView serialNumberView;

    /**
     * Registered in onResume and unregistered in onPause as this same instance.
     */
    private DebugStatusReceiver statusReceiver = new DebugStatusReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_debug);
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        requestLocationPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Drawn before subscribing, so the screen is current even if no broadcast comes.
        updateStatus();

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(statusReceiver, DeviceManager.createStatusFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(statusReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unbindBluetoothService();
    }

    @OnClick(R.id.btn_erase)
    public void onEraseButtonClick(View v) {
        DeviceGattCallback client = DeviceManager.INSTANCE.getDeviceClient();
        // Erase maps to erase on a DeviceClientV1 and to clearFlash on a DeviceClient. A null
        // client, or any other type, matches neither check and nothing happens.
        if (client instanceof DeviceClientV1) {
            ((DeviceClientV1) client).erase();
        } else if (client instanceof DeviceClient) {
            ((DeviceClient) client).clearFlash();
        }
    }

    @OnClick(R.id.btn_reboot_bootloader)
    public void onRebootBootloaderButtonClick(View v) {
        DeviceGattCallback client = DeviceManager.INSTANCE.getDeviceClient();
        // The V1 client activates its bootloader; the newer client enters DFU mode instead.
        if (client instanceof DeviceClientV1) {
            ((DeviceClientV1) client).activateBootloader();
        } else if (client instanceof DeviceClient) {
            ((DeviceClient) client).enterDfuMode();
        }
    }

    @OnClick(R.id.btn_enter_dfu_mode)
    public void onEnterDfuModeButtonClick(View v) {
        DeviceGattCallback client = DeviceManager.INSTANCE.getDeviceClient();
        // Only a DeviceClientV1 handles this, called with null; for other clients the tap does
        // nothing.
        if (client instanceof DeviceClientV1) {
            ((DeviceClientV1) client).enter(null);
        }
    }

    @OnClick(R.id.btn_exit_dfu_mode)
    public void onExitDfuModeButtonClick(View v) {
        DeviceGattCallback client = DeviceManager.INSTANCE.getDeviceClient();
        // Likewise V1 only, again with a null argument.
        if (client instanceof DeviceClientV1) {
            ((DeviceClientV1) client).exitBootloader(null);
        }
    }

    /**
     * Redraws the connection, firmware and serial views together in white-toned colors. A
     * connection state outside the four cases leaves the old status text.
     */
    @SuppressLint("SetTextI18n")
    private void updateStatus() {
        // Connection states: 0 disconnected, 1 scanning, 2 connecting, 3 connected
        int     connectionState = DeviceManager.INSTANCE.getConnectionState();
        boolean syncing         = DeviceManager.INSTANCE.isSyncing();

        switch (connectionState) {
        case DeviceManager.CONNECTION_STATE_CONNECTING: {
            deviceStatusView.setText(R.string.device_status_connecting);
            deviceStatusView.setTextColor(deviceStatusView.getResources()
                    .getColor(R.color.white_text_secondary));
            break;
        }
        // Syncing is shown only inside the connected case; in any other state the sync flag is
        // ignored.
        case DeviceManager.CONNECTION_STATE_CONNECTED: {
            if (syncing) {
                deviceStatusView.setText(R.string.sync_in_progress);
                deviceStatusView.setTextColor(deviceStatusView.getResources()
                        .getColor(R.color.white_text));
            } else {
                deviceStatusView.setText(R.string.device_status_connected);
                deviceStatusView.setTextColor(deviceStatusView.getResources()
                        .getColor(R.color.white_text));
            }
            break;
        }
        case DeviceManager.CONNECTION_STATE_DISCONNECTED:
            deviceStatusView.setText(R.string.device_status_disconnected);
            deviceStatusView.setTextColor(deviceStatusView.getResources()
                    .getColor(R.color.white_text_secondary));
            break;
        // Scanning has its own text here, unlike the regular device screen.
        case DeviceManager.CONNECTION_STATE_SCANNING:
            deviceStatusView.setText(R.string.device_status_scanning);
            deviceStatusView.setTextColor(deviceStatusView.getResources()
                    .getColor(R.color.white_text_secondary));
            break;
        }

        String firmware = DeviceManager.INSTANCE.getFirmwareVersionCode();
        boolean bootloader = DeviceManager.INSTANCE.isBootloaderMode();

        // A missing version shows a placeholder, so the view always gets a value.
        if (firmware == null) {
            firmware = "<unknown firmware version>";
        }

        // Bootloader mode is marked with a BOOT prefix; for example, version 1.2 reads as BOOT
        // 1.2.
        if (bootloader) {
            firmwareStatusView.setText("BOOT " + firmware);
        } else {
            firmwareStatusView.setText(firmware);
        }

        String serialNumber = DeviceManager.INSTANCE.getSerialNumber();
        // A null serial number goes straight to setText, which shows it as empty text.
        serialNumberView.setText(serialNumber);
    }

    /**
     * An inner receiver so it can reach updateStatus on the activity.
     */
    private class DebugStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every listed action triggers the same full redraw; the separate cases only record
            // which broadcasts the screen follows.
            switch (intent.getAction()) {
            case DeviceManager.ACTION_CONNECTION_STATE_CHANGED:
                updateStatus();
                break;
            case DeviceManager.ACTION_SERIAL_NUMBER_CHANGED:
                updateStatus();
                break;
            case DeviceManager.ACTION_FIRMWARE_CHANGED:
                updateStatus();
                break;
            case DeviceManager.ACTION_BATTERY_LEVEL_CHANGED:
                updateStatus();
                break;
            case DeviceManager.ACTION_SYNC_CHANGED:
                updateStatus();
                break;
            }
        }
    }
}
