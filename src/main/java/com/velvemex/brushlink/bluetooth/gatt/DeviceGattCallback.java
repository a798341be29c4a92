package com.velvemex.brushlink.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;

/**
 * Abstraction of a Bluetooth Gatt connection to a device
 */
public abstract class DeviceGattCallback extends BluetoothGattCallback {

    /**
     * Sync on connect setter
     */
    public abstract void setSyncOnConnect(boolean syncOnConnect);

    /**
     * Disconnect from the device
     */
    public abstract void disconnect();

    /**
     * Start syncing the sessions stored on the device
     */
    public abstract void startSync();

    /**
     * Bootloader mode getter
     *
     * @return true if the device is in bootloader mode
     */
    public abstract boolean isBootloaderMode();

    /**
     * Syncing state getter
     *
     * @return true while sessions are synced from the device
     */
    public abstract boolean isSyncing();

    /**
     * Get the sync progress
     *
     * @return The sync progress
     */
    public abstract float getProgress();

    /**
     * Get the firmware build number, the number that firmware updates are compared by
     *
     * @return The firmware build number
     */
    public abstract Integer getFirmwareBuildNumber();

    /**
     * Get the battery percentage as a integer
     *
     * @return The battery percentage
     */
    public abstract Integer getBatteryPercentage();

    /**
     * Get the battery level
     *
     * @return The battery level, from 1 to 5
     */
    public abstract Integer getBatteryLevel();

    /**
     * Get the serial number of the device
     *
     * @return The serial number
     */
    public abstract String getSerialNumber();

    /**
     * Get the firmware version code of the device
     *
     * @return The firmware version code
     */
    public abstract String getFirmwareVersionCode();

    /**
     * Get the firmware version name of the device
     *
     * @return The firmware version name
     */
    public abstract String getFirmwareVersionName();

    /**
     * Get the hardware device
     *
     * @return The Bluetooth device
     */
    public abstract BluetoothDevice getDevice();
}
