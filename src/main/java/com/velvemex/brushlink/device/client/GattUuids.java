/*
 * Holds the service and characteristic UUIDs that DeviceClientV1 compares notifications and reads
 * against and passes to its queued commands, grouped as generic access, data, bootloader
 * activation and OTA.
 */
package com.velvemex.brushlink.device.client;

import java.util.UUID;

public class GattUuids {
    public static final UUID GENERIC_ACCESS_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");   // generic access
    public static final UUID CONNECTION_PARAMS_CHARACTERISTIC = UUID.fromString("00002a04-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_VERSION_CHARACTERISTIC = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    /**
     * UUID.equals compares values, not text, so the uppercase hex here matches the same UUID
     * reported in lowercase.
     */
    public static final UUID DATA_SERVICE = UUID.fromString("00031111-0000-1000-8000-00805F9B0131");   // rw
    public static final UUID MEMS_DATA_CHARACTERISTIC = UUID.fromString("00032222-0000-1000-8000-00805F9B0131");   // mems data
    public static final UUID CONTROL_CHARACTERISTIC = UUID.fromString("00033333-0000-1000-8000-00805F9B0131");   // control data

    public static final UUID BOOTLOADER_ACTIVATION_SERVICE = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");
    public static final UUID BOOTLOADER_ACTIVATION_CHARACTERISTIC = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");   // btldr

    public static final UUID OTA_SERVICE = UUID.fromString("00060000-F8CE-11E4-ABF4-0002A5D5C51B");   // ota
    public static final UUID OTA_CHARACTERISTIC = UUID.fromString("00060001-F8CE-11E4-ABF4-0002A5D5C51B");
}
