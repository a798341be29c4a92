/*
 * Keeps a device status screen in step with the shared DeviceManager. onResume draws the current
 * state and then subscribes to its status broadcasts, and onPause unsubscribes, so updates arrive
 * only while the screen is in front. Each broadcast redraws the icon, status text and sync
 * controls, or only the sync controls for a sync change. The sync button either starts a sync or,
 * with no paired device address, closes this screen and opens pairing. onStart asks for location
 * permission and onStop unbinds the Bluetooth service.
 */
package com.velvemex.brushlink.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.ui.BaseBluetoothActivity;
import com.velvemex.brushlink.ui.setup.PairDeviceActivity;

/**
 * Shows the connection, battery and last-sync state of the device. Without a paired device, the
 * sync button leads to pairing instead.
 */
public class DeviceActivity extends BaseBluetoothActivity {

    @BindView(R.id.device_icon)
    ImageView deviceIconView;
    @BindView(R.id.device_status)
    TextView deviceStatusView;
    @BindView(R.id.last_sync)
    TextView lastSyncView;
    @BindView(R.id.btn_sync_now)
    Button syncNowButton;

    /**
     * One receiver instance lasts for the life of the activity, so the object registered in
     * onResume is the same one unregistered in onPause.
     */
    private StatusReceiver statusReceiver = new StatusReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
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
        // Drawn before registering, so changes missed while paused show even if no broadcast
        // follows.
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
        // Runs on every stop, to match the permission request made in each onStart.
        unbindBluetoothService();
    }

    @OnClick(R.id.btn_sync_now)
    public void onSyncNowButtonClick(View v) {
        if (App.getInstance().hasPairedDeviceAddress()) {
            // Disabled at once to block repeat taps. Only updateSyncControls enables it again, for
            // example after an ACTION_SYNC_CHANGED broadcast once the sync has ended and the
            // device is still connected.
            syncNowButton.setEnabled(false);
            DeviceManager.INSTANCE.requestSync();
        } else {
            // Finishing first keeps this screen off the back stack, so Back from the pairing
            // screen does not return here.
            finish();
            Intent intent = new Intent(this, PairDeviceActivity.class);
            startActivity(intent);
            // Must follow startActivity to apply the slide-in animation to this transition.
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
    }

    @OnClick(R.id.btn_close)
    public void onCloseButtonClick(View v) {
        finish();
    }

    /**
     * Sets the icon opacity and the status text and color from the connection state, then
     * refreshes the sync controls. A state outside the four handled cases leaves the previous text
     * in place.
     */
    private void updateStatus() {
        // Connection states: 0 disconnected, 1 scanning, 2 connecting, 3 connected
        int connectionState = DeviceManager.INSTANCE.getConnectionState();

        // The icon is dimmed to half opacity in every state except connected.
        deviceIconView.setAlpha(connectionState == DeviceManager.CONNECTION_STATE_CONNECTED
                ? 1.0f
                : 0.5f);

        switch (connectionState) {
        case DeviceManager.CONNECTION_STATE_CONNECTING: {
            deviceStatusView.setText(R.string.device_status_connecting);
            deviceStatusView.setTextColor(deviceStatusView.getResources()
                    .getColor(R.color.black_text_secondary));
            break;
        }
        // When connected, a known battery level picks the text; with no level reported, it falls
        // back to a plain connected message.
        case DeviceManager.CONNECTION_STATE_CONNECTED: {
            int batteryLevel;
            Integer level = DeviceManager.INSTANCE.getBatteryLevel();
            if (level != null) {
                batteryLevel = level;
            } else {
                deviceStatusView.setText(R.string.device_status_connected);
                deviceStatusView.setTextColor(deviceStatusView.getResources()
                        .getColor(R.color.black_text));

                break;
            }

            // Levels run from 5 (full) down to 1 (empty); 3 shows in yellow, and 2 and 1 in red.
            // Any other value, such as 0, leaves the text from the last update.
            switch (batteryLevel) {
            case 5:
                deviceStatusView.setText(R.string.device_battery_full);
                deviceStatusView.setTextColor(deviceStatusView.getResources()
                        .getColor(R.color.black_text));
                break;
            case 4:
                deviceStatusView.setText(R.string.device_battery_ok);
                deviceStatusView.setTextColor(deviceStatusView.getResources()
                        .getColor(R.color.black_text));
                break;
            case 3:
                deviceStatusView.setText(R.string.device_battery_medium);
                deviceStatusView.setTextColor(deviceStatusView.getResources()
                        .getColor(R.color.brushingColorYellowLight));
                break;
            case 2:
                deviceStatusView.setText(R.string.device_battery_low);
                deviceStatusView.setTextColor(deviceStatusView.getResources()
                        .getColor(R.color.brushingColorRedLight));
                break;
            case 1:
                deviceStatusView.setText(R.string.device_battery_empty);
                deviceStatusView.setTextColor(deviceStatusView.getResources()
                        .getColor(R.color.brushingColorRedLight));
                break;
            }
            break;
        }
        // Scanning reads the same as disconnected here.
        case DeviceManager.CONNECTION_STATE_DISCONNECTED:
        case DeviceManager.CONNECTION_STATE_SCANNING:
            deviceStatusView.setText(R.string.device_status_disconnected);
            deviceStatusView.setTextColor(deviceStatusView.getResources()
                    .getColor(R.color.black_text_secondary));
            break;
        }

        // Runs on every status redraw, because whether the sync button is usable depends on the
        // connection state.
        updateSyncControls();
    }

    /**
     * With a paired device, the button is enabled only when connected and no sync is running.
     * Without one, it stays enabled as the pair button whatever the connection.
     */
    private void updateSyncControls() {
        if (App.getInstance().hasPairedDeviceAddress()) {
            int connectionState = DeviceManager.INSTANCE.getConnectionState();

            // A running sync takes precedence over the connection state.
            if (DeviceManager.INSTANCE.isSyncing()) {
                syncNowButton.setEnabled(false);
                syncNowButton.setText(R.string.sync_in_progress);
            } else if (connectionState == DeviceManager.CONNECTION_STATE_CONNECTED) {
                syncNowButton.setEnabled(true);
                syncNowButton.setText(R.string.btn_sync_now);
            } else {
                syncNowButton.setEnabled(false);
                syncNowButton.setText(R.string.connect_to_sync);
            }
        } else {
            syncNowButton.setEnabled(true);
            syncNowButton.setText(R.string.btn_pair_brushlink_device);
        }

        // A sync from today shows only the time; an older one adds an abbreviated date. A value of
        // 0 or less is read as never synced.
        long lastSync = DeviceManager.INSTANCE.getLastSyncTime();
        if (lastSync > 0) {
            if (DateUtils.isToday(lastSync)) {
                lastSyncView.setText(
                        lastSyncView.getResources()
                                .getString(R.string.profile_last_sync_x,
                                        DateUtils.formatDateTime(lastSyncView.getContext(),
                                                lastSync,
                                                DateUtils.FORMAT_SHOW_TIME)));
            } else {
                lastSyncView.setText(
                        lastSyncView.getResources()
                                .getString(R.string.profile_last_sync_x,
                                        DateUtils.formatDateTime(lastSyncView.getContext(),
                                                lastSync,
                                                DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_SHOW_TIME |
                                                        DateUtils.FORMAT_ABBREV_ALL)));
            }
        } else {
            lastSyncView.setText(lastSyncView.getResources()
                    .getString(R.string.profile_last_sync_x,
                            lastSyncView.getResources()
                                    .getString(R.string.never)));
        }
    }

    /**
     * An inner class so it can call the activity's update methods; LocalBroadcastManager delivers
     * to it on the main thread.
     */
    private class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Connection, battery, firmware and serial-number changes redraw everything, which
            // includes the sync controls. A sync change redraws only the sync controls, and other
            // actions are ignored.
            switch (intent.getAction()) {
            case DeviceManager.ACTION_CONNECTION_STATE_CHANGED:
            case DeviceManager.ACTION_BATTERY_LEVEL_CHANGED:
            case DeviceManager.ACTION_FIRMWARE_CHANGED:
            case DeviceManager.ACTION_SERIAL_NUMBER_CHANGED:
                updateStatus();
                break;
            case DeviceManager.ACTION_SYNC_CHANGED:
                updateSyncControls();
            }
        }
    }
}
