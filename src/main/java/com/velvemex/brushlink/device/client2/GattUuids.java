/*
 * Holds the fixed UUIDs of the three GATT services the device client uses (device info, live data
 * and offline sync), each with its characteristics nested inside. DeviceClient uses them both to
 * address its queued reads, writes and subscriptions and to route incoming values by
 * characteristic UUID.
 */
package com.velvemex.brushlink.device.client2;

import java.util.UUID;

public class GattUuids {
    /**
     * Serial number, firmware and battery are read from this service; timestamp and DFU mode are
     * written.
     */
    public static class DeviceInfoUuids {
        public static final UUID serviceUuid = UUID.fromString("00031111-0000-2000-8000-00805f9b0210");

        public static class DeviceInfoCharacteristics {
            public static final UUID serialNumber = UUID.fromString("00033333-0000-2000-8000-00805f9b0211");
            public static final UUID firmwareVersion = UUID.fromString("00033333-0000-2000-8000-00805f9b0212");
            public static final UUID battery = UUID.fromString("00033333-0000-2000-8000-00805f9b0213");
            public static final UUID timestamp = UUID.fromString("00033333-0000-2000-8000-00805f9b0214");
            public static final UUID spare = UUID.fromString("00033333-0000-2000-8000-00805f9b0215");
            public static final UUID dfuMode = UUID.fromString("00033333-0000-2000-8000-00805f9b0216");
        }
    }

    /**
     * Holds only liveStream, which DeviceClient subscribes to for notifications.
     */
    public static class LiveDataUuids {
        public static final UUID serviceUuid = UUID.fromString("00031111-0000-2000-8000-00805f9b0220");

        public static class LiveDataCharacteristics {
            public static final UUID liveStream = UUID.fromString("00033333-0000-2000-8000-00805f9b0221");
        }
    }

    /**
     * The count is read, sync control delivers notified session packets, and the erase and
     * clear-flash characteristics are written.
     */
    public static class OfflineSyncUuids {
        public static final UUID serviceUuid = UUID.fromString("00031111-0000-2000-8000-00805f9b0230");

        public static class OfflineSyncCharacteristics {
            public static final UUID sessionCount = UUID.fromString("00033333-0000-2000-8000-00805f9b0231");
            public static final UUID syncControl = UUID.fromString("00033333-0000-2000-8000-00805f9b0232");
            public static final UUID eraseSessions = UUID.fromString("00033333-0000-2000-8000-00805f9b0233");
            public static final UUID clearFlash = UUID.fromString("00033333-0000-2000-8000-00805f9b0233");
        }
    }
}
