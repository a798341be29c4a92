/*
 * Runs a user-started firmware update for a connected device. It downloads the update archive,
 * shows the current and target build numbers, and on the button click puts the device into
 * bootloader mode, waits for a broadcast naming the bootloader target, then hands the archive to
 * the DFU service. Progress and outcome come back through DfuProgressLogger, which sets the update
 * flags and calls updateViews, the one place that maps every flag to the screen. Download results
 * and the timed completion steps are posted to handler and handled in onMessage. The retained
 * flags survive recreation through the state saver.
 */
package com.velvemex.brushlink.ui.main.firmware_update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

/**
 * Implements both callbacks itself: handler messages arrive in onMessage, and the empty view's
 * retry button calls onRetryClick.
 */
public class UserFirmwareUpdateActivity extends BaseBluetoothActivity implements WeakHandler.Callback, EmptyViewHolder.RetryListener {

    private static final String TAG = "FirmwareUpdate";

    /**
     * Message codes for handler. Codes 2 to 4 form the delayed finish sequence scheduled in
     * onDfuCompleted, and onDfuProcessStarted cancels them.
     */
    private static final int WHAT_DOWNLOAD_COMPLETED = 1;
    private static final int WHAT_DFU_COMPLETED_ALMOST_DONE_2 = 2;
    private static final int WHAT_DFU_COMPLETED_ALMOST_DONE_3 = 3;
    private static final int WHAT_DFU_COMPLETED = 4;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.empty_container)
    View emptyContainer;
    @BindView(R.id.current_version)
    TextView currentVersionView;
    @BindView(R.id.current_version_label)
    TextView currentVersionLabelView;
    @BindView(R.id.latest_version)
    TextView latestVersionView;
    @BindView(R.id.latest_version_label)
    TextView latestVersionLabelView;
    @BindView(R.id.btn_update)
    Button updateButton;
    @BindView(R.id.updating_title)
    TextView updatingTitleView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.updating_description)
    TextView updatingDescriptionView;
    @BindView(R.id.btn_skip_update)
    Button skipUpdateButton;
    private EmptyViewHolder emptyViewHolder;

    private WeakHandler handler;
    private DfuTargetReceiver dfuTargetReceiver = new DfuTargetReceiver();
    /**
     * Set only after startUpdate has asked the device to enter bootloader mode. DfuTargetReceiver
     * ignores target broadcasts while it is false, and startDfu clears it, so only the first
     * target starts a DFU.
     */
    private boolean awaitingDfuTarget;
    private DfuProgressListener dfuProgressListener = new DfuProgressLogger();

    private DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();

    // Retained

    @State
    FirmwareUpdate firmwareUpdate;
    /**
     * Last non-null build number read from DeviceManager, kept so the current version can still be
     * shown when the manager returns null; null means none was ever seen.
     */
    @State
    Integer lastKnownBuildNumber;
    @State
    boolean isDownloadFailed;
    /**
     * When updateIsInProgress, updateFailed and updateCompleted are all false, no update has been
     * tried yet, and updateViews treats that as the before-update screen.
     */
    @State
    boolean updateIsInProgress;
    @State
    boolean updateFailed;
    @State
    boolean updateCompleted;
    /**
     * True from onDfuCompleted until the final timed message; it selects the almost-done title
     * instead of the completed one.
     */
    @State
    boolean almostDoneUpdating;

    // Transient
    private File firmwareFile;
    /**
     * Not retained, like firmwareFile above, so a recreated activity has no archive and onStart
     * downloads it again. This flag stops onStart from starting a second download while one is
     * running.
     */
    boolean downloadInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the retained fields before any view is drawn; updateViews below reads
        // firmwareUpdate, so on recreation it must already be back.
        StateSaver.restoreInstanceState(this, savedInstanceState);

        handler = new WeakHandler(this);

        setContentView(R.layout.activity_user_firmware_update);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        emptyViewHolder = new EmptyViewHolder(emptyContainer);
        emptyViewHolder.setRetryListener(this);

        // On first launch the update comes from the launching intent; on recreation it was
        // restored above. Without it updateViews and downloadFirmware would have nothing to read,
        // so the activity fails at once.
        if (savedInstanceState == null) {
            firmwareUpdate = getIntent().getParcelableExtra("firmware_update");
            if (firmwareUpdate == null) {
                throw new AssertionError("UserFirmwareUpdateActivity launched without a valid firmware update");
            }
        }

        updateViews();
        // Keeps the screen on for as long as this activity is shown, covering both download and
        // update.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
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
        // Runs on every start while there is neither an archive nor a running download, so after a
        // failed download the next start tries again without the retry button.
        if (firmwareFile == null && !downloadInProgress) {
            downloadFirmware();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateViews();

        // Registered here and removed in onPause, so this screen only hears status, target and DFU
        // progress events that arrive while it is resumed. The updateViews call above redraws from
        // the current device state first.
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceStatusReceiver, DeviceManager.createStatusFilter());
        LocalBroadcastManager.getInstance(this).registerReceiver(dfuTargetReceiver, DeviceManager.createDfuFilter());
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuTargetReceiver);
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindBluetoothService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells a real exit from a recreation, so dismissFirmwareUpdate is called only
        // when the user leaves the screen, not on rotation.
        if (isFinishing()) {
            DeviceManager.INSTANCE.dismissFirmwareUpdate();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Handles the steps posted to handler: a finished download, then the three delayed steps
        // after a DFU completes.
        switch (msg.what) {
            case WHAT_DOWNLOAD_COMPLETED:
                // When downloading a firmware update completes, we'll update the UI.
                updateViews();
                break;
            case WHAT_DFU_COMPLETED_ALMOST_DONE_2:
                // Reached only through the delays set in onDfuCompleted, after live DFU progress
                // has stopped at 83 at most.
                progressBar.setProgress(90);
                break;
            case WHAT_DFU_COMPLETED_ALMOST_DONE_3:
                progressBar.setProgress(100);
                break;
            case WHAT_DFU_COMPLETED:
                almostDoneUpdating = false;
                updateViews();  // Refresh the UI

                finish();
                break;
        }
    }

    @Override
    public void onRetryClick(View v) {
        // Retries from scratch; downloadFirmware clears isDownloadFailed, so updateViews leaves
        // the error view.
        downloadFirmware();
    }

    @OnClick(R.id.btn_update)
    public void onUpdateClick(View v) {
        startUpdate();
    }

    @OnClick(R.id.btn_skip_update)
    public void onSkipUpdateClick(View v) {
        finish();
    }

    private void downloadFirmware() {
        Log.i(TAG, "Downloading OTA update...");
        // The flags are set and the screen redrawn before the request goes out, so the button
        // shows the downloading text and the error view is hidden while waiting.
        downloadInProgress = true;
        isDownloadFailed = false;
        updateViews();

        OkHttpClient httpClient = HttpClientFactory.createClient();
        Request req = new Request.Builder().get().url(firmwareUpdate.fileUrl).build();
        // enqueue runs the request off the main thread and calls back on a background thread, so
        // the callbacks only set fields and post WHAT_DOWNLOAD_COMPLETED instead of touching
        // views.
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                downloadInProgress = false;
                firmwareFile = null;
                isDownloadFailed = true;
                handler.sendEmptyMessage(WHAT_DOWNLOAD_COMPLETED);
            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                downloadInProgress = false;

                if (resp.isSuccessful()) {
                    // Always written to the same file in app storage, replacing any earlier
                    // download; a failed write leaves firmwareFile null.
                    firmwareFile = new File(App.getInstance().getFilesDir(), "FirmwareUpdate.zip");
                    if (!FileUtils.writeBytes(resp.body().bytes(), firmwareFile)) {
                        firmwareFile = null;
                    }
                } else {
                    firmwareFile = null;
                    resp.close();
                }

                // A null file covers every failure path (HTTP error status or failed write), so
                // the error view is shown once the message is handled.
                isDownloadFailed = (firmwareFile == null);
                handler.sendEmptyMessage(WHAT_DOWNLOAD_COMPLETED);
            }
        });
    }

    /**
     * Maps the flags and device state to the screen in priority order. A download failure shows
     * only the error view. Before any update, with no connection, only the connect prompt shows.
     * Otherwise the versions, button, progress bar and title are set from the update flags.
     */
    private void updateViews() {
        if (isDownloadFailed) {
            emptyViewHolder.showError(R.string.ota_firmware_download_failed);
            scrollView.setVisibility(View.GONE);
            return;
        }

        emptyViewHolder.showEmpty();
        scrollView.setVisibility(View.VISIBLE);

        int deviceStatus = DeviceManager.INSTANCE.getConnectionState();
        // Nothing in this class clears all three flags again, so beforeUpdate is true only until
        // the first update attempt.
        boolean beforeUpdate = (!updateIsInProgress && !updateFailed && !updateCompleted);
        // 3 is the connected device status
        boolean connected = (deviceStatus == DeviceManager.CONNECTION_STATE_CONNECTED);

        // Once an update has started, failed or completed, the full screen stays even if the
        // device is no longer connected.
        if (beforeUpdate && !connected) {
            currentVersionView.setVisibility(View.GONE);
            currentVersionLabelView.setVisibility(View.GONE);
            latestVersionView.setVisibility(View.GONE);
            latestVersionLabelView.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            updatingDescriptionView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            updatingTitleView.setVisibility(View.VISIBLE);
            updatingTitleView.setText(R.string.ota_connect_device);
            return;
        }

        currentVersionView.setVisibility(View.VISIBLE);
        currentVersionLabelView.setVisibility(View.VISIBLE);
        latestVersionView.setVisibility(View.VISIBLE);
        latestVersionLabelView.setVisibility(View.VISIBLE);

        Integer buildNumber = DeviceManager.INSTANCE.getFirmwareBuildNumber();
        if (buildNumber != null) {
            lastKnownBuildNumber = buildNumber;
        }

        currentVersionView.setText(lastKnownBuildNumber != null ? String.valueOf(lastKnownBuildNumber) : "MISSING");
        latestVersionView.setText(String.valueOf(firmwareUpdate.buildNumber));

        updateButton.setVisibility((updateIsInProgress || updateCompleted) ? View.GONE : View.VISIBLE);
        // Worked case: connected, archive downloaded and no update run yet gives an enabled button
        // with the start text. While downloading, the button shows the downloading text but stays
        // disabled, because firmwareFile is still null.
        updateButton.setEnabled(connected && firmwareFile != null && !updateIsInProgress && !updateCompleted);

        // If none of these hold, as with no archive and no download running, the button keeps its
        // previous text.
        if (updateIsInProgress) {
            updateButton.setText(R.string.ota_updating_firmware);
        } else if (downloadInProgress) {
            updateButton.setText(R.string.btn_downloading_firmware);
        } else if (firmwareFile != null) {
            updateButton.setText(R.string.btn_start_update);
        }

        progressBar.setVisibility((updateIsInProgress || updateCompleted) ? View.VISIBLE : View.GONE);

        if (updateIsInProgress) {
            updatingTitleView.setVisibility(View.VISIBLE);
            updatingDescriptionView.setVisibility(View.VISIBLE);
            updatingTitleView.setText(R.string.ota_updating_firmware);

        } else if (updateFailed) {
            updatingTitleView.setVisibility(View.VISIBLE);
            updatingDescriptionView.setVisibility(View.GONE);
            updatingTitleView.setText(R.string.ota_update_failed);

        } else if (updateCompleted) {
            updatingTitleView.setVisibility(View.VISIBLE);
            updatingDescriptionView.setVisibility(View.GONE);
            if (almostDoneUpdating) {
                updatingTitleView.setText(R.string.ota_almost_done_updating);
            } else {
                updatingTitleView.setText(R.string.ota_firmware_update_completed);
            }

        } else {
            updatingTitleView.setVisibility(View.GONE);
            updatingDescriptionView.setVisibility(View.GONE);
        }

        // Skip is disabled from the start of an update onward, so it cannot close the screen
        // during or after the update; after a failure it is enabled again.
        skipUpdateButton.setEnabled(!updateIsInProgress && !updateCompleted);
    }

    /**
     * First half of the update: asks the current device to enter bootloader mode and turns on DFU
     * scanning, then waits for DfuTargetReceiver to report the target before startDfu runs. It
     * returns silently, with no flag or screen change, if there is no archive, if the client is
     * not a DeviceClient, or if it has no device.
     */
    private void startUpdate() {
        if (firmwareFile == null) return;

        DeviceGattCallback deviceClient = DeviceManager.INSTANCE.getDeviceClient();
        if (!(deviceClient instanceof DeviceClient)) return;

        if (deviceClient.getDevice() == null) return;

        updateIsInProgress = true;
        almostDoneUpdating = false;
        updateViews();

        Log.i(TAG, "Activating bootloader...");
        ((DeviceClient) deviceClient).enterDfuMode();

        // Enable DFU scanning
        BrushlinkBluetoothService bluetoothService = getBluetoothService();
        if (bluetoothService != null) {
            bluetoothService.enableDfuScan();
        }

        // From here DfuTargetReceiver accepts one target broadcast.
        awaitingDfuTarget = true;
    }

    private void startDfu(String address, String name) {
        // Cleared before the archive check, so even a target that cannot be used ends the wait,
        // and later target broadcasts are logged as unexpected.
        awaitingDfuTarget = false;
        if (firmwareFile == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and newer need notification channels for the DFU notification.
            DfuServiceInitiator.createDfuNotificationChannel(App.getInstance());
        }

        // The archive is handed over by path, with no Uri, and the service runs as DfuService; its
        // results come back through dfuProgressListener, registered in onResume.
        final DfuServiceInitiator starter = new DfuServiceInitiator(address)
                .setDeviceName(name)
                .setZip(null, firmwareFile.getAbsolutePath());
        starter.start(this, DfuService.class);
    }

    /**
     * Only logs. Unknown statuses, such as the -1 default from DeviceStatusReceiver, fall through
     * with no output.
     */
    private void logDeviceStatus(int status) {
        switch (status) {
            case DeviceManager.CONNECTION_STATE_DISCONNECTED:
                Log.i(TAG, "Device disconnected.");
                break;
            case DeviceManager.CONNECTION_STATE_CONNECTED:
                if (!DeviceManager.INSTANCE.isBootloaderMode()) {
                    Log.i(TAG, "Connected to device.");
                } else {
                    Log.i(TAG, "Connected to device (bootloader mode).");
                }
                break;
            case DeviceManager.CONNECTION_STATE_CONNECTING:
                Log.i(TAG, "Connecting to device...");
                break;
            case DeviceManager.CONNECTION_STATE_SCANNING:
                Log.i(TAG, "Scanning for devices...");
                break;
        }
    }

    /**
     * Turns the bootloader-target broadcast into a DFU start, using the address and name extras
     * from the intent.
     */
    private class DfuTargetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case DeviceManager.ACTION_DFU_TARGET_FOUND:
                    if (!awaitingDfuTarget) {
                        Log.e(TAG, "Received unexpected dfu target message");
                        return;
                    }

                    // Read DFUTarget address and device name
                    final String address = intent.getStringExtra(DeviceManager.EXTRA_DEVICE_ADDRESS);
                    final String name = intent.getStringExtra(DeviceManager.EXTRA_DEVICE_NAME);

                    startDfu(address, name);
                    break;
            }
        }
    }

    private class DeviceStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case DeviceManager.ACTION_CONNECTION_STATE_CHANGED:
                    final int status = intent.getIntExtra(DeviceManager.EXTRA_DEVICE_STATUS, -1);
                    logDeviceStatus(status);

                    // A connection change can switch between the connect prompt and the full
                    // screen and change whether the update button is enabled, so the screen is
                    // redrawn.
                    updateViews();
                    break;
                case DeviceManager.ACTION_BATTERY_LEVEL_CHANGED:
                    Log.i(TAG, "Received battery level");
                    break;
                case DeviceManager.ACTION_FIRMWARE_CHANGED:
                    String version = DeviceManager.INSTANCE.getFirmwareVersionCode();
                    Log.i(TAG, "Device firmware version: " +
                            (version == null ? "<unknown firmware version>" : version));

                    // A new firmware reading may change the current build number shown.
                    updateViews();
                    break;
                case DeviceManager.ACTION_SERIAL_NUMBER_CHANGED:
                    String serial = DeviceManager.INSTANCE.getSerialNumber();
                    Log.i(TAG, "Device serial number: " + (serial == null ? "<unknown>" : serial));
                    break;
            }
        }
    }

    /**
     * Receives DFU service progress. Only the started, completed, aborted, error and progress
     * callbacks change state or the screen; the rest just log.
     */
    private class DfuProgressLogger extends DfuProgressListenerAdapter {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.i(TAG, "DFU connecting to " + deviceAddress + "...");
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            Log.i(TAG, "DFU connected to " + deviceAddress);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Log.i(TAG, "DFU firmware validating");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            Log.i(TAG, "DFU enabling DFU mode...");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Log.i(TAG, "DFU starting...");
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            Log.i(TAG, "DFU started");
            // Cancels any timed finish left from an earlier completion, so a new DFU run is not
            // closed by old messages.
            handler.removeMessages(WHAT_DFU_COMPLETED_ALMOST_DONE_2);
            handler.removeMessages(WHAT_DFU_COMPLETED_ALMOST_DONE_3);
            handler.removeMessages(WHAT_DFU_COMPLETED);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Log.i(TAG, "DFU completed");

            updateIsInProgress = false;
            updateCompleted = true;
            updateFailed = false;
            // Marks the update completed but still finishing: the title shows the almost-done text
            // until WHAT_DFU_COMPLETED clears this and closes the screen.
            almostDoneUpdating = true;
            updateViews();

            // Disable DFU scanning
            BrushlinkBluetoothService bluetoothService = getBluetoothService();
            if (bluetoothService != null) {
                bluetoothService.disableDfuScan();
            }

            // The delays count from this call: the bar goes to 90 at 5000 ms and to 100 at 10000
            // ms, and the screen finishes at 10500 ms.
            handler.sendEmptyMessageDelayed(WHAT_DFU_COMPLETED_ALMOST_DONE_2, 5000);
            handler.sendEmptyMessageDelayed(WHAT_DFU_COMPLETED_ALMOST_DONE_3, 10000);
            handler.sendEmptyMessageDelayed(WHAT_DFU_COMPLETED, 10500);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Log.i(TAG, "DFU aborted");

            updateIsInProgress = false;
            updateCompleted = false;
            // Same ending as onError. With the failed flag set, updateViews shows the update
            // button again, enabled when connected with an archive, so another attempt is
            // possible.
            updateFailed = true;
            updateViews();

            // Disable DFU scanning
            BrushlinkBluetoothService bluetoothService = getBluetoothService();
            if (bluetoothService != null) {
                bluetoothService.disableDfuScan();
            }
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Log.i(TAG, "DFU disconnecting...");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            Log.i(TAG, "DFU disconnected");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // The error codes are only logged through message; every error is handled the same way
            // as an abort.
            Log.e(TAG, "DFU ERROR " + message);

            updateIsInProgress = false;
            updateCompleted = false;
            updateFailed = true;
            updateViews();

            // Disable DFU scanning
            BrushlinkBluetoothService bluetoothService = getBluetoothService();
            if (bluetoothService != null) {
                bluetoothService.disableDfuScan();
            }
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Log.v(TAG, "DFU part " + currentPart + " / " + partsTotal + ": " + percent + "%");
            // Scales 0 to 100 percent down to 0 to 83, which leaves 84 to 100 for the timed steps
            // after completion. For example, 60 gives round(50.0) = 50 and 100 gives round(83.33)
            // = 83.
            progressBar.setProgress(Math.round(percent / 1.2f));
        }
    }
}
