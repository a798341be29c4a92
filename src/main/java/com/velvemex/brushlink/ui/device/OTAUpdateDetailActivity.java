/*
 * Downloads the firmware zip named by the FirmwareUpdate in the launching intent, then lets the
 * user start an over-the-air update on the connected device. The download runs on an OkHttp
 * background thread and reports back as handler message 1, which chooses between the ready and
 * error views and refreshes the menu. START puts the device client into DFU mode and turns on DFU
 * scanning; when DfuTargetFoundReceiver hears of the bootloader target, startDfu hands the zip to
 * DfuService. Every event, from connection changes to DFU progress, is appended to one text log,
 * and updateIsInprogress keeps START hidden until the DFU run ends.
 */
package com.velvemex.brushlink.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.HttpClientFactory;
import com.velvemex.brushlink.api.entities.FirmwareUpdate;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.bluetooth.gatt.DeviceGattCallback;
import com.velvemex.brushlink.device.client2.DeviceClient;
import com.velvemex.brushlink.services.BrushlinkBluetoothService;
import com.velvemex.brushlink.services.DfuService;
import com.velvemex.brushlink.ui.BaseBluetoothActivity;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;

import eu.oblalix.toolkit.ui.views.EmptyViewHolder;
import eu.oblalix.toolkit.util.FileUtils;
import eu.oblalix.toolkit.util.WeakHandler;

import java.io.File;
import java.io.IOException;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OTAUpdateDetailActivity extends BaseBluetoothActivity implements WeakHandler.Callback, EmptyViewHolder.RetryListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.empty_container)
    View emptyContainer;
    @BindView(R.id.messages)
    TextView messagesView;

    /**
     * The state saver keeps this across recreation but not firmwareFile, so a recreated activity
     * downloads again in onStart.
     */
    @State
    FirmwareUpdate firmwareUpdate;
    /**
     * Set in startBootloader and cleared only by the DFU complete, abort and error callbacks;
     * while it is true onPrepareOptionsMenu hides START.
     */
    @State
    boolean updateIsInprogress;

    private EmptyViewHolder emptyViewHolder;
    private WeakHandler handler;
    /**
     * The whole log shown in messagesView; each appendMessage adds one line and replaces the
     * view's text.
     */
    private String messages = "";
    private File firmwareFile;
    /**
     * Both receivers and the progress listener are registered only between onResume and onPause.
     */
    private DeviceStateReceiver stateReceiver = new DeviceStateReceiver();
    private DfuTargetFoundReceiver dfuTargetReceiver = new DfuTargetFoundReceiver();
    private DfuProgressListener dfuProgressListener = new DfuProgressHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the bundle is null, so the intent extra read below supplies
        // firmwareUpdate; on recreation the saved value is kept and the extra is not read.
        StateSaver.restoreInstanceState(this, savedInstanceState);
        handler = new WeakHandler(this);
        setContentView(R.layout.activity_ota_update_detail);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        emptyViewHolder = new EmptyViewHolder(emptyContainer);
        emptyViewHolder.setRetryListener(this);
        // The loading view stays up until the download result arrives as handler message 1.
        emptyViewHolder.showLoading();
        if (savedInstanceState == null) {
            firmwareUpdate = getIntent().getParcelableExtra("firmware_update");
        }
        // Keeps the display awake while this screen is visible, through both the download and the
        // flashing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.ota_update_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // START is offered only when the device is connected, the zip is on disk and no update is
        // running; otherwise it is hidden as well as disabled.
        boolean enabled = (DeviceManager.INSTANCE.getConnectionState() == DeviceManager.CONNECTION_STATE_CONNECTED &&
                firmwareFile != null &&
                !updateIsInprogress);
        MenuItem item = menu.findItem(R.id.action_start);
        item.setEnabled(enabled);
        item.setVisible(enabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_start) {
            startBootloader();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        requestLocationPermission();
        // Every start without a file starts a download, so coming back to the screen after a
        // failed download tries again.
        if (firmwareFile == null) {
            downloadFirmware();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatusViews();
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, DeviceManager.createStatusFilter());
        LocalBroadcastManager.getInstance(this).registerReceiver(dfuTargetReceiver, DeviceManager.createDfuFilter());
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuTargetReceiver);
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindBluetoothService();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // Both download callbacks send message 1, and a non-null firmwareFile is what signals
            // success.
            case 1:
                if (firmwareFile != null) {
                    emptyViewHolder.showEmpty();
                    appendMessage("OTA updated downloaded, tap START to begin.");
                } else {
                    emptyViewHolder.showError("Failed to download OTA update");
                }
                // Makes onPrepareOptionsMenu run again so START can appear once the file is ready.
                invalidateOptionsMenu();
                break;
        }
    }

    @Override
    public void onRetryClick(View v) {
        downloadFirmware();
    }

    /**
     * Needs firmwareUpdate to be set, from the intent or from saved state, because its fileUrl
     * becomes the request URL.
     */
    private void downloadFirmware() {
        appendMessage("Downloading OTA update...");
        OkHttpClient http = HttpClientFactory.createClient();
        Request req = new Request.Builder()
                .get()
                .url(firmwareUpdate.fileUrl)
                .build();
        http.newCall(req)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        firmwareFile = null;
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The fixed name in the app's files directory means each successful
                            // download overwrites the previous zip.
                            firmwareFile = new File(App.getInstance().getFilesDir(), "FirmwareUpdate.zip");
                            if (!FileUtils.writeBytes(response.body().bytes(), firmwareFile)) {
                                // A failed write drops the reference, so onMessage reports it the
                                // same way as a network failure.
                                firmwareFile = null;
                            }
                        } else {
                            firmwareFile = null;
                            response.close();
                        }
                        handler.sendEmptyMessage(1);
                    }
                });
    }

    private void appendMessage(String msg) {
        messages += msg + "\n";
        messagesView.setText(messages);
    }

    /**
     * Turns a DeviceManager connection code into a log line; any other code, including the -1 used
     * when the extra is missing, adds nothing.
     */
    private void handleConnectionState(int connectionState) {
        switch (connectionState) {
            case DeviceManager.CONNECTION_STATE_CONNECTED:
                if (DeviceManager.INSTANCE.isBootloaderMode()) {
                    appendMessage("Connected to device (bootloader mode).");
                } else {
                    appendMessage("Connected to device.");
                }
                break;
            case DeviceManager.CONNECTION_STATE_CONNECTING:
                appendMessage("Connecting to device...");
                break;
            case DeviceManager.CONNECTION_STATE_DISCONNECTED:
                appendMessage("Device disconnected.");
                break;
            case DeviceManager.CONNECTION_STATE_SCANNING:
                appendMessage("Scanning for devices...");
                break;
        }
    }

    /**
     * Returns without doing anything unless a zip is ready and the device client is a DeviceClient
     * with a device. Only then does it mark the update as running and ask the device to enter DFU
     * mode.
     */
    private void startBootloader() {
        if (firmwareFile == null) {
            return;
        }
        DeviceGattCallback callback = DeviceManager.INSTANCE.getDeviceClient();
        if (!(callback instanceof DeviceClient)) {
            return;
        }
        if (callback.getDevice() == null) {
            return;
        }
        updateIsInprogress = true;
        appendMessage("Activating bootloader...");
        ((DeviceClient) callback).enterDfuMode();

        // Enable DFU scanning
        BrushlinkBluetoothService svc = getBluetoothService();
        // The scan is what lets DfuTargetFoundReceiver learn the bootloader's address; if the
        // service is not bound, no scan is turned on.
        if (svc != null) {
            svc.enableDfuScan();
        }
    }

    /**
     * Called with the address and name taken from the DFU target broadcast. It starts DfuService
     * with the downloaded zip, and DfuService's progress comes back through DfuProgressHandler.
     */
    private void startDfu(String address, String name) {
        if (firmwareFile == null) {
            return;
        }

        // Notification channels exist only from Android O, so the channel the DFU service posts to
        // is created only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(App.getInstance());
        }

        DfuServiceInitiator starter = new DfuServiceInitiator(address)
                .setDeviceName(name)
                .setZip(null, firmwareFile.getAbsolutePath());
        starter.start(this, DfuService.class);
    }

    private void updateStatusViews() {
        // Currently there are no status views to refresh.
    }

    /**
     * Turns each DFU stage into a log line. The complete, abort and error callbacks stop DFU
     * scanning, clear updateIsInprogress and refresh the menu so that START can be offered again.
     */
    private class DfuProgressHandler extends DfuProgressListenerAdapter {

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            appendMessage("DFU connecting to " + deviceAddress + "...");
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            appendMessage("DFU connected to " + deviceAddress);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            appendMessage("DFU firmware validating");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            appendMessage("DFU enabling DFU mode...");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            appendMessage("DFU starting...");
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            appendMessage("DFU started");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            appendMessage("DFU completed");
            BrushlinkBluetoothService svc = getBluetoothService();
            if (svc != null) {
                svc.disableDfuScan();
            }
            updateIsInprogress = false;
            invalidateOptionsMenu();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            appendMessage("DFU aborted");
            BrushlinkBluetoothService svc = getBluetoothService();
            if (svc != null) {
                svc.disableDfuScan();
            }
            updateIsInprogress = false;
            invalidateOptionsMenu();
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            appendMessage("DFU disconnecting...");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            appendMessage("DFU disconnected");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            appendMessage("DFU ERROR " + message);
            BrushlinkBluetoothService svc = getBluetoothService();
            if (svc != null) {
                svc.disableDfuScan();
            }
            updateIsInprogress = false;
            invalidateOptionsMenu();
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // With currentPart 1, partsTotal 2 and percent 40 the line reads "DFU part 1 / 2:
            // 40%".
            appendMessage("DFU part " + currentPart + " / " + partsTotal + ": " + percent + "%");
        }
    }

    /**
     * Handles DeviceManager status broadcasts. Only connection changes refresh the menu, because
     * START depends on the connection state.
     */
    private class DeviceStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case DeviceManager.ACTION_BATTERY_LEVEL_CHANGED:
                    appendMessage("Received battery level");
                    break;
                case DeviceManager.ACTION_CONNECTION_STATE_CHANGED:
                    updateStatusViews();
                    int connectionState = intent.getIntExtra(DeviceManager.EXTRA_DEVICE_STATUS, -1);
                    handleConnectionState(connectionState);
                    invalidateOptionsMenu();
                    break;
                case DeviceManager.ACTION_FIRMWARE_CHANGED:
                    // A missing version is logged with a placeholder, so the line is always
                    // written.
                    String fwVersion = DeviceManager.INSTANCE.getFirmwareVersionCode();
                    if (fwVersion == null) {
                        fwVersion = "<unknown firmware version>";
                    }
                    appendMessage("Device firmware version: " + fwVersion);
                    break;
                case DeviceManager.ACTION_SERIAL_NUMBER_CHANGED:
                    String serialNumber = DeviceManager.INSTANCE.getSerialNumber();
                    if (serialNumber == null) {
                        serialNumber = "<unknown>";
                    }
                    appendMessage("Device serial number: " + serialNumber);
                    break;
            }
        }
    }

    /**
     * Completes the two-step start: after startBootloader has enabled the DFU scan, this receiver
     * gets the found target's address and name and passes them to startDfu.
     */
    private class DfuTargetFoundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case DeviceManager.ACTION_DFU_TARGET_FOUND:
                    String dfuAddress = intent.getStringExtra(DeviceManager.EXTRA_DEVICE_ADDRESS);
                    String dfuDeviceName = intent.getStringExtra(DeviceManager.EXTRA_DEVICE_NAME);
                    startDfu(dfuAddress, dfuDeviceName);
                    break;
            }
        }
    }
}
