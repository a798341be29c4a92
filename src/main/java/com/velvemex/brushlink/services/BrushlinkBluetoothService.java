/*
 * Runs bound BLE discovery for the paired device and hands a found device to a GATT connection. On
 * creation it listens for adapter state changes and scans whenever the adapter is on; the scan
 * callback accepts the paired address, or, when a DFU scan is armed, a device named "DfuTarg". A
 * paired match is posted to the handler, whose onMessage stops scanning and connects through a
 * callback from GattCallbackFactory, while a DFU match is reported straight to DeviceManager.
 * scanning is guarded by scanLock, deviceFound lets only the first match of a scan act, and a
 * non-null connection blocks further matches until resetConnection clears it.
 */
package com.velvemex.brushlink.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.bluetooth.gatt.DeviceGattCallback;
import com.velvemex.brushlink.bluetooth.gatt.GattCallbackFactory;

import eu.oblalix.toolkit.util.WeakHandler;

/**
 * Scans for Brushlink devices and connects to the paired one once it is found.
 */
public class BrushlinkBluetoothService extends Service implements WeakHandler.Callback {

    /**
     * Returns the service object itself, so only clients in this process can use it.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Receives the connect request in onMessage, so the connection is set up outside the scan
     * callback.
     */
    private WeakHandler handler;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Guarded by scanLock; stops a second startLeScan while a scan runs.
     */
    private boolean scanning;
    /**
     * Set by the first match and reset by each new scan, so later results of the same scan post
     * nothing more.
     */
    private boolean deviceFound;
    /**
     * Armed by enableDfuScan and cleared by disableDfuScan or when a DFU target is found.
     */
    private boolean dfuPending;
    /**
     * True between onCreate and onDestroy; the public methods restart scanning only while it is
     * set.
     */
    private boolean running;
    /**
     * Non-null while this service owns a GATT connection; scan results are ignored meanwhile.
     */
    private DeviceGattCallback connection;

    private ScanCallback scanCallback = new ScanCallback();
    private final Object scanLock = new Object();

    public class LocalBinder extends Binder {
        public BrushlinkBluetoothService getService() {
            return BrushlinkBluetoothService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before initAdapter because the scan callback and stopScan use it.
        handler = new WeakHandler(this);

        Log.i("BrushlinkService", "Creating service...");
        running = true;
        // Registered before the first scan attempt so that later adapter changes still start or
        // stop scanning.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        initAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("BrushlinkService", "Destroying service...");
        // Cleared first so that resetConnection or the DFU methods called during teardown do not
        // start a new scan.
        running = false;
        unregisterReceiver(stateReceiver);
        stopScan();
        DeviceManager.INSTANCE.onDisconnected();

        if(connection != null){
            connection.disconnect();
            connection = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it; its life follows binding.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void initAdapter() {
        bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // With no adapter or a disabled one nothing starts here; the STATE_ON broadcast starts the
        // scan later.
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()) startScan();
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                // A missing extra yields ERROR, which matches no case.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch(state){
                    case BluetoothAdapter.STATE_ON:
                        startScan();
                        break;

                    // Stops on TURNING_OFF while the adapter is still enabled, so stopLeScan can
                    // still be called; STATE_OFF is ignored.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        stopScan();
                        break;
                }
            }
        }
    };

    private void startScan(){
        synchronized (scanLock){
            // For example, enableDfuScan during a running scan returns here; the running callback
            // reads dfuPending directly and picks up the change.
            if(scanning) return;
            if(bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) return;

            DeviceManager.INSTANCE.onScanStarted();
            scanning = true;
            deviceFound = false;
            bluetoothAdapter.startLeScan(scanCallback);
        }
    }

    private void stopScan(){
        synchronized (scanLock){
            if(!scanning) return;
            // An adapter turning off has already ended the scan; it is only marked stopped.
            if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()) bluetoothAdapter.stopLeScan(scanCallback);
            scanning = false;
            // Drops a connect request still queued, so a scan stopped by the adapter turning off
            // or by onDestroy leads to no connection.
            handler.removeMessages(1);
        }
    }

    /**
     * Clears the finished connection and, while running, scans again for the paired device.
     */
    public void resetConnection() {
        DeviceManager.INSTANCE.onDisconnected();
        connection = null;
        if (running) startScan();
    }

    public void enableDfuScan() {
        dfuPending = true;
        if (running) startScan();
    }

    /**
     * Also calls startScan, so scanning resumes after a DFU match had stopped it.
     */
    public void disableDfuScan() {
        dfuPending = false;
        if (running) startScan();
    }

    private class ScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Skips all results while a connection exists or once this scan already matched.
            if (connection == null && !deviceFound) {
                String discoveredAddress = device.getAddress();

                // A device is accepted when its address equals
                // App.getInstance().getPairedDeviceAddress().
                if (discoveredAddress.equals(App.getInstance().getPairedDeviceAddress())) {
                    deviceFound = true;
                    // Only the device is posted; connecting happens in onMessage.
                    handler.obtainMessage(1, device).sendToTarget();
                } else if (dfuPending && "DfuTarg".equals(device.getName())) {
                    dfuPending = false;
                    deviceFound = true;
                    DeviceManager.INSTANCE.onDfuTargetFound(device.getAddress(), device.getName());
                    stopScan();
                }
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        if(msg.what == 1){
            final BluetoothDevice device = (BluetoothDevice)msg.obj;

            // Stopping first also discards any further queued connect messages.
            stopScan();
            DeviceManager.INSTANCE.onConnecting();
            connection = GattCallbackFactory.createCallback(this, device);
            // The new callback starts no sync on connect; syncs are started through
            // DeviceManager.
            connection.setSyncOnConnect(false);
            // autoConnect is false, so a direct connection attempt is made to the found device.
            device.connectGatt(this, false, connection);
        }
    }
}
