/*
 * Drives one Bluetooth LE connection to the device by passing each of its GATT callbacks to a
 * GattCommandQueue, which runs the reads, writes and subscriptions that the other methods enqueue.
 * After service discovery, whether the OTA service is present picks one of two paths. In the sync
 * path it subscribes to the data characteristic, reads the version and control data, writes the
 * clock, and can request a session download. Notified packets are then decoded into headings and
 * offline session samples and reported to DeviceManager. In the OTA path it takes the static
 * firmware image and steps an OtaTransfer through enter, one write per row, verify and exit, with
 * each step triggered by a device notification.
 */
package com.velvemex.brushlink.device.client;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.bluetooth.gatt.ByteUtils;
import com.velvemex.brushlink.bluetooth.gatt.DeviceGattCallback;
import com.velvemex.brushlink.sync.model.SessionList;
import com.velvemex.brushlink.sync.model.SyncPacket;
import com.velvemex.brushlink.services.BrushlinkBluetoothService;

import eu.oblalix.toolkit.gatt.GattCommandQueue;
import eu.oblalix.toolkit.gatt.GattRefresher;
import eu.oblalix.toolkit.gatt.OperationListener;
import eu.oblalix.toolkit.gatt.PatchList;
import eu.oblalix.toolkit.gatt.command.CharacteristicReadCommand;
import eu.oblalix.toolkit.gatt.command.CharacteristicWriteCommand;
import eu.oblalix.toolkit.gatt.command.GattCommand;
import eu.oblalix.toolkit.gatt.command.MaskedCharacteristicWrite;
import eu.oblalix.toolkit.gatt.command.NotificationCommand;
import eu.oblalix.toolkit.gatt.command.TransformedCharacteristicWrite;
import eu.oblalix.toolkit.util.MathUtils;

import java.util.Calendar;
import java.util.UUID;

public class DeviceClientV1 extends DeviceGattCallback {

    private static final String TAG = "DeviceClientV1";
    private static final byte[] emptyPayload = new byte[0];

    /**
     * Set on every connection state change and null until the first one, so getDevice needs a
     * connection callback before it is used.
     */
    private BluetoothGatt gatt;
    /**
     * Built once from the first gatt handle and kept for the life of this object. Every public
     * command enqueues here, so they all need a prior connection callback.
     */
    private GattCommandQueue gattClient;

    private boolean otaServiceFound;
    /**
     * True from startSync until stopSession. It keeps startSync from starting twice and is what
     * isSyncing reports.
     */
    private boolean sessionActive;
    /**
     * Set by disconnect and by every STATE_DISCONNECTED callback, and never cleared in this class.
     */
    private boolean disconnectRequested;
    /**
     * Read only during discovery in sync mode to decide whether a session starts. It is true from
     * the constructor.
     */
    private boolean sessionPending;

    private BrushlinkBluetoothService bluetoothService;

    /**
     * Slot count taken from byte 10 of extended live packets, and -1 until one arrives. It is used
     * for progress and to detect the last slot.
     */
    private int totalSlots = -1;
    /**
     * Index of the offline slot being received. -1 means none has been seen since startSync.
     */
    private int currentSlot = -1;
    /**
     * Remaining count of the previous offline packet, used to detect gaps. startSync resets it to
     * 0.
     */
    private int lastRemaining;
    /**
     * Running gap total, which is -1 until the first offline packet after startSync.
     */
    private int missedPackets = -1;
    /**
     * Time of the last offline packet, also set by startSync. A live packet more than 3000 ms
     * after it ends the session.
     */
    private long lastPacketTime;
    private String firmwareVersion;
    private Integer batteryLevel;
    private Integer batteryPercentage;

    private OtaTransfer otaTransfer;

    /**
     * Static, so an image set before connecting is picked up by whichever instance reaches the OTA
     * path.
     */
    private static SessionList firmwareImage;

    /**
     * Sync on connect is enabled by default. The service reference is used to reset the connection
     * when the link drops.
     */
    public DeviceClientV1(BrushlinkBluetoothService bluetoothService) {
        this.bluetoothService = bluetoothService;

        setSyncOnConnect(true);
    }


    //region Callbacks

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        this.gatt = gatt;

        // The queue is not rebuilt on later callbacks, even if a different gatt handle arrives.
        if (gattClient == null) {
            gattClient = new GattCommandQueue(this.gatt);
        }
        // The queue sees the state change before the branches below enqueue, close or discover
        // anything.
        gattClient.onConnectionStateChange(gatt, status, newState);

        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                Log.i(TAG, "Connected");

                // Because the flag stays set after any disconnect, a later connect callback on
                // this instance closes the handle. Otherwise discovery runs and leads to
                // onServicesDiscovered.
                if (disconnectRequested) {
                    gatt.close();
                } else {
                    // refreshing gatt
                    GattRefresher.refresh(this.gatt);

                    gatt.discoverServices();
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                // Ends an active session, so DeviceManager gets onSyncFinished even when the link
                // drops mid download.
                if (sessionActive) {
                    stopSession();
                }

                bluetoothService.resetConnection();

                if (disconnectRequested) {
                    gatt.close();
                }

                // Set after every disconnect, so a reconnect callback on this object takes the
                // close branch above.
                disconnectRequested = true;
                Log.i(TAG, "Disconnected");
                break;
            default:
                Log.i(TAG, "onConnectionStateChange: " + newState);
                break;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The queue is told first. A failed discovery only logs, and the device is never reported
        // as connected.
        gattClient.onServicesDiscovered(gatt, status);

        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.w(TAG, "onServicesDiscovered received: " + status);
        } else {
            Log.i(TAG, "onServicesDiscovered received success");
            setupAfterDiscovery();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        gattClient.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        gattClient.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        gattClient.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Results are stored before the queue is told of the read. Statuses other than success and
        // GATT_FAILURE are not logged but are still passed on below.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            UUID uuid = characteristic.getUuid();

            if (uuid.equals(GattUuids.CONTROL_CHARACTERISTIC)) {
                handleControlData(characteristic);
            } else if (uuid.equals(GattUuids.FIRMWARE_VERSION_CHARACTERISTIC)) {
                handleVersionRead(characteristic);
            } else if (uuid.equals(GattUuids.CONNECTION_PARAMS_CHARACTERISTIC)) {
                Log.i("FIRMWARE", "Connection params: " + ByteUtils.toHex(characteristic.getValue()));
            } else {
                Log.e(TAG, "single read data from " + characteristic.getUuid() + ": " + ByteUtils.toHex(characteristic.getValue()));
            }
        } else if (status == BluetoothGatt.GATT_FAILURE) {
            Log.e(TAG, "Failed onCharacteristicRead from " + characteristic.getUuid());
        }

        gattClient.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Routes notifications by characteristic: data packets go to handleLiveData and OTA
        // replies go to the running transfer. Control and unknown characteristics are only logged.
        UUID uuid = characteristic.getUuid();

        if (uuid.equals(GattUuids.MEMS_DATA_CHARACTERISTIC)) {
            handleLiveData(characteristic.getValue());
        } else if (uuid.equals(GattUuids.CONTROL_CHARACTERISTIC)) {
            Log.e(TAG, "STREAM from RW: " + ByteUtils.toHex(characteristic.getValue()));
        } else if (uuid.equals(GattUuids.OTA_CHARACTERISTIC)) {
            forwardToOta(characteristic);
        } else {
            Log.e(TAG, "STREAM from " + characteristic.getUuid() + ": " + ByteUtils.toHex(characteristic.getValue()));
        }

        gattClient.onCharacteristicChanged(gatt, characteristic);
    }
    //endregion

    //region Public methods

    @Override
    public BluetoothDevice getDevice() {
        // Throws if called before any connection callback, because gatt is still null then.
        return gatt.getDevice();
    }

    @Override
    public void disconnect() {
        Log.i(TAG, "Disconnecting from device...");

        // Set before disconnecting, so the resulting callback closes the handle. With no gatt yet,
        // only the flag changes.
        disconnectRequested = true;

        if (gatt != null)
            gatt.disconnect();
    }

    @Override
    public void setSyncOnConnect(boolean syncOnConnect) {
        // Only checked during setupAfterDiscovery, so a change made after discovery takes effect
        // at the next discovery.
        sessionPending = syncOnConnect;
    }

    @Override
    public boolean isBootloaderMode() {
        return otaServiceFound;
    }

    @Override
    public String getFirmwareVersionCode() {
        return firmwareVersion;
    }

    @Override
    public String getFirmwareVersionName() {
        return firmwareVersion;
    }

    @Override
    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public Integer getBatteryPercentage() {
        return batteryPercentage;
    }

    @Override
    public boolean isSyncing() {
        return sessionActive;
    }

    @Override
    public float getProgress() {
        // Example: currentSlot 2 with totalSlots 5 gives (2 + 1) / 5 = 0.6. The clamp keeps the
        // result within 0 to 1 if the index reaches or passes the count.
        if (currentSlot >= 0 && totalSlots > 0) {
            return MathUtils.clamp((float) (currentSlot + 1) / (float) totalSlots, 0f, 1f);
        }

        // -1 means that no slot or no slot count is known yet.
        return -1f;
    }

    @Override
    public Integer getFirmwareBuildNumber() {
        return null;
    }

    @Override
    public String getSerialNumber() {
        return null;
    }
    //endregion

    //region Internal methods

    private void setupAfterDiscovery() {
        // Logs every service, characteristic and descriptor. Descriptor values that are null are
        // shown as the text null.
        for (BluetoothGattService gattService : gatt.getServices()) {
            Log.i(TAG, "service: " + gattService.getUuid().toString());
            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                Log.i(TAG, " - characteristic: " + gattCharacteristic.getUuid().toString());
                Log.i(TAG, "   - value: " + gattCharacteristic.getStringValue(0));
                for (BluetoothGattDescriptor gattDescriptor : gattCharacteristic.getDescriptors()) {
                    byte[] value = gattDescriptor.getValue();

                    String valueStr = "null";
                    if (value != null)
                        valueStr = new String(value);

                    Log.i(TAG, "   - descriptor: " + gattDescriptor.getUuid().toString() + ": " + valueStr);
                }
            }
        }

        // This flag alone selects the OTA path and is what isBootloaderMode reports.
        otaServiceFound = gatt.getService(GattUuids.OTA_SERVICE) != null;
        if (otaServiceFound) {
            // OTA_MODE

            DeviceManager.INSTANCE.onConnected(this);

            // The version read is queued before the subscription. The transfer starts only when
            // the subscription reports GATT_SUCCESS, and a failure leaves the link up with nothing
            // sent.
            readVersion(null);
            subscribe(GattUuids.OTA_SERVICE, GattUuids.OTA_CHARACTERISTIC, new OperationListener() {
                @Override
                public void onOperationFinished(GattCommand gattCommand, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        startOtaTransfer();
                    }
                }
            });
        } else {
            // SYNC_MODE etc

            subscribe(GattUuids.DATA_SERVICE, GattUuids.MEMS_DATA_CHARACTERISTIC, new OperationListener() {
                @Override
                public void onOperationFinished(GattCommand gattCommand, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // In sync mode the device counts as connected only once the live-data
                        // subscription succeeds. A failed subscription calls
                        // disconnect.
                        DeviceManager.INSTANCE.onConnected(DeviceClientV1.this);
                    } else {
                        Log.e(TAG, "Failed to subscribe to live data, disconnecting...");

                        // disconnect from device
                        disconnect();
                    }
                }
            });
            // These are queued behind the subscription and run in this order. The session-start
            // writes from startSync follow them.
            readVersion(null);
            readControlData();
            writeTimestamp();

            // sessionPending is true from the constructor unless setSyncOnConnect(false) is called
            // before discovery.
            if (sessionPending)
                startSync();
        }
    }

    /**
     * Decodes one data notification: three signed 12-bit axes become a heading in degrees. The
     * heading is reported live or added to offline sessions, depending on the preamble.
     */
    private void handleLiveData(byte[] liveData) {
        // Eight bytes cover the preamble at 0 and the axis values at 2, 4 and 6.
        if (liveData.length < 8) {
            Log.e(TAG, "Invalid mems data (length): " + ByteUtils.toHex(liveData));
            return;
        }

        // Read little-endian. Any value other than the two accepted ones drops the packet.
        int preamble = ByteUtils.readUnsignedShortLE(liveData, 0);
        if (preamble != 0xBAAB && preamble != 0xCAAC) {
            Log.e(TAG, "Invalid mems data (preamble): " + ByteUtils.toHex(liveData));
            return;
        }

        // One preamble marks live packets, and the other marks packets that go through the offline
        // session branch.
        boolean live = preamble == 0xBAAB;
        // Packets of 19 or more bytes swap the x and y offsets and carry the slot fields read
        // below. Shorter packets only report the angle.
        boolean extendedPacket = liveData.length >= 19;

        int ax = ByteUtils.readSigned12Bit(liveData, extendedPacket ? 4 : 2);
        int ay = ByteUtils.readSigned12Bit(liveData, extendedPacket ? 2 : 4);
        int az = ByteUtils.readSigned12Bit(liveData, 6);

        //region Angle calculations
        double rollXZRad = Math.atan2(-ax, az);
        // Example: with ax 0 and az positive, atan2 gives 0 degrees. That becomes 0 - 180 = -180,
        // then +180 = 0, then -90 = -90, then +360 = 270. With ax negative and az 0, atan2 gives
        // 90, so 90 - 180 + 180 - 90 = 0.
        int rollXZDegrees = (int) Math.round(180d * rollXZRad / Math.PI);
        int angle = (rollXZDegrees < 0) ? rollXZDegrees + 180 : rollXZDegrees - 180;
        angle += 180;
        double rollXYRad = Math.atan2(ay, Math.sqrt(ax * ax + az * az));
        int rollXYDegrees = (int) Math.round(180 * rollXYRad / Math.PI);
        double rollZYRad = Math.atan2(Math.sqrt(ax * ax + ay * ay), az);
        int rollZYDegrees = (int) Math.round(180 * rollZYRad / Math.PI);
        //endregion

        angle -= 90; // adjust orientation
        // Before this step the angle runs from -90 to 269, so wrapping negative values by 360
        // keeps results in 0 to 359.
        if (angle < 0)
            angle += 360;

        // Short packets stop here whether live or not. They report only the heading and change no
        // session state.
        if (!extendedPacket) {
            DeviceManager.INSTANCE.reportPosition(angle);
            return;
        }

        // These fields are read only for packets of 19 or more bytes. The timestamp occupies bytes
        // 13 to 18.
        int remaining = ByteUtils.readUnsignedShortBE(liveData, 8);
        // Byte 10 is the slot count in live packets and the slot index in offline ones. Bytes 11
        // and 12 are not read.
        int package_index = ByteUtils.readUnsignedByte(liveData, 10);
        long timestamp = parseTimestamp(liveData, 13);

        if (live) {
            totalSlots = package_index;

            // While syncing, a live packet that arrives more than 3000 ms after the last offline
            // packet, or after startSync, ends the session.
            if (sessionActive && lastPacketTime < System.currentTimeMillis() - 3000) {
                stopSession();
            }

            DeviceManager.INSTANCE.reportPosition(angle);
        } else {
            // Each offline packet refreshes the time that the live branch checks.
            lastPacketTime = System.currentTimeMillis();

            // A new slot index closes the previous slot through saveLastSyncSessionId before the next
            // offline session opens. -1 means no slot has been seen yet, so there is nothing to
            // close.
            if (package_index != currentSlot) {
                if (currentSlot != -1) {
                    DeviceManager.INSTANCE.saveLastSyncSessionId(currentSlot);
                }
                DeviceManager.INSTANCE.startOfflineSession(package_index, timestamp);
                currentSlot = package_index;
            }

            // Gap example: with lastRemaining 10 and remaining 7, missed is 2, so the loop below
            // adds two extra copies of this sample. The first offline packet after startSync sees
            // lastRemaining 0, so missed is negative and nothing is padded.
            int missed = lastRemaining - remaining - 1;
            if (missed > 0) {
                Log.w(TAG, "Missed " + missed + " packets");
            }

            Log.d(TAG, "SYNC:::: angle: " + angle + ", remaining: " + remaining);
            // Each missed packet is padded with this packet's timestamp and angle.
            for (int i = 0; i < missed; i++) {
                DeviceManager.INSTANCE.updateOfflineSession(timestamp, angle);
            }

            // update and save new variables
            if (missedPackets != -1) {
                // After the first offline packet starts the total at 0, each later packet adds its
                // missed value as computed.
                missedPackets += missed;
                lastRemaining = remaining;
            } else {
                lastRemaining = remaining;
                missedPackets = 0;
            }

            // The received sample itself is always added once, after any padding.
            DeviceManager.INSTANCE.updateOfflineSession(timestamp, angle);

            // The download ends when slot totalSlots - 1 reports 0 remaining, and that slot is
            // saved as the last synced id. While totalSlots is -1 this never fires, and only the
            // live timeout or a disconnect ends the session.
            if (remaining == 0 && totalSlots > 0 && package_index == (totalSlots - 1)) {
                DeviceManager.INSTANCE.saveLastSyncSessionId(package_index);
                stopSession();
            }
        }
    }

    /**
     * Runs when the OTA subscription succeeds. With no image set, nothing is sent.
     */
    private void startOtaTransfer() {
        SessionList image = getFirmwareImage();
        if (image == null) {
            return;
        }
        // Clearing the static image means a later OTA connection sends nothing unless
        // setFirmwareImage is called again.
        setFirmwareImage(null);

        // Kept in the field so that forwardToOta can hand it the device's replies.
        otaTransfer = new OtaTransfer(image);
        otaTransfer.start();
    }

    /**
     * Needs at least 30 bytes, because the score is read from byte 29.
     */
    private void handleControlData(BluetoothGattCharacteristic characteristic) {
        byte[] controlData = characteristic.getValue();
        Log.i(TAG, "Received control data: " + ByteUtils.toHex(controlData));

        // Control data shorter than 30 bytes is ignored and leaves both values null.
        if (controlData.length < 30) {
            return;
        }

        int score = ByteUtils.bitCountScore(controlData, 29);
        // Set once per object, and later control reads never change it.
        if (batteryPercentage == null) {
            batteryPercentage = score;
        }

        Integer batteryLevel = ByteUtils.levelFromScore(score);
        // DeviceManager is told only the first time levelFromScore returns a level. A null level
        // leaves batteryLevel unset, so a later read can still fill it.
        if (this.batteryLevel == null && batteryLevel != null) {
            this.batteryLevel = batteryLevel;

            DeviceManager.INSTANCE.handleBatteryLevel(score, this.batteryLevel);
        }
    }

    private void handleVersionRead(BluetoothGattCharacteristic characteristic) {
        // The whole value is read as a string from offset 0. The version code and name getters
        // both return it.
        firmwareVersion = characteristic.getStringValue(0);

        Log.i("FIRMWARE", "Version: " + firmwareVersion);
        DeviceManager.INSTANCE.setFirmwareVersion(firmwareVersion, "1", null);
    }

    private void forwardToOta(BluetoothGattCharacteristic characteristic) {
        // Replies that arrive when no transfer is running, including after one has ended, are
        // dropped.
        if (otaTransfer != null) {
            otaTransfer.onNotify(characteristic);
        }
    }

    /**
     * Both callers pass null. The value is handled in onCharacteristicRead, not through the
     * listener.
     */
    private void readVersion(final OperationListener operationListener) {
        gattClient.enqueue(new CharacteristicReadCommand("firmware version", GattUuids.GENERIC_ACCESS_SERVICE, GattUuids.FIRMWARE_VERSION_CHARACTERISTIC), operationListener);
    }

    private void readControlData() {
        gattClient.enqueue(new CharacteristicReadCommand("rw read", GattUuids.DATA_SERVICE, GattUuids.CONTROL_CHARACTERISTIC));
    }

    private void writeTimestamp() {
        gattClient.enqueue(new MaskedCharacteristicWrite("timestamp", GattUuids.DATA_SERVICE, GattUuids.CONTROL_CHARACTERISTIC, new MaskedCharacteristicWrite.WriteCallback() {
            @Override
            public void prepare(BluetoothGattCharacteristic characteristic) {
                // Edits the array from getValue in place, so only bytes 3 to 9 change. They get
                // the day with bit 0x80 set, the month made 1-based because Calendar months start
                // at 0, year >> 8 and then the full year, then hour, minute and second.
                byte[] value = characteristic.getValue();

                Calendar cal = Calendar.getInstance();
                ByteUtils.writeByte(value, 3, 0x80 | cal.get(Calendar.DAY_OF_MONTH));
                ByteUtils.writeByte(value, 4, cal.get(Calendar.MONTH) + 1);
                ByteUtils.writeByte(value, 5, cal.get(Calendar.YEAR) >> 8);
                ByteUtils.writeByte(value, 6, cal.get(Calendar.YEAR));
                ByteUtils.writeByte(value, 7, cal.get(Calendar.HOUR_OF_DAY));
                ByteUtils.writeByte(value, 8, cal.get(Calendar.MINUTE));
                ByteUtils.writeByte(value, 9, cal.get(Calendar.SECOND));
            }
        }));
    }

    /**
     * Two-byte write of 0x80 followed by the id. startSync queues it ahead of the download
     * request.
     */
    private void writeLastSessionId(int id) {
        byte[] write = new byte[2]; // default to zeros
        ByteUtils.writeByte(write, 0, 0x80);
        ByteUtils.writeByte(write, 1, id);

        gattClient.enqueue(new CharacteristicWriteCommand("last downloaded session id", GattUuids.DATA_SERVICE, GattUuids.CONTROL_CHARACTERISTIC, write));
    }

    /**
     * This and erase both write the control characteristic through TransformedCharacteristicWrite,
     * each with a single patch.
     */
    private void requestSessionDownload() {
        final PatchList patches = new PatchList();
        patches.addPatch(13, 141);

        gattClient.enqueue(new TransformedCharacteristicWrite("request session download", GattUuids.DATA_SERVICE, GattUuids.CONTROL_CHARACTERISTIC, patches));
    }

    /**
     * Public, and enqueued behind whatever is already waiting, so it needs the queue created on
     * the first connection callback.
     */
    public void erase() {
        final PatchList patches = new PatchList();
        patches.addPatch(12, 142);

        gattClient.enqueue(new TransformedCharacteristicWrite("erase", GattUuids.DATA_SERVICE, GattUuids.CONTROL_CHARACTERISTIC, patches));
    }

    /**
     * On success, the same gatt handle rediscovers services, so setupAfterDiscovery runs again and
     * takes the OTA path if the OTA service is now present. A failed write does nothing further.
     */
    public void activateBootloader() {
        final byte[] command = new byte[1];
        command[0] = 0x01;

        gattClient.enqueue(new CharacteristicWriteCommand("activate bootloader", GattUuids.BOOTLOADER_ACTIVATION_SERVICE, GattUuids.BOOTLOADER_ACTIVATION_CHARACTERISTIC, command), new OperationListener() {
            @Override
            public void onOperationFinished(GattCommand gattCommand, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    DeviceManager.INSTANCE.onBootloaderEntered();

                    // refreshing gatt
                    GattRefresher.refresh(gatt);

                    gatt.discoverServices();
                }
            }
        });
    }

    //region OTA update

    private byte[] buildPacket(int command, byte[] data) {
        // Layout: start byte, command, data length in two little-endian bytes, data, a two-byte
        // checksum and an end byte, so seven bytes plus the data.
        byte[] packet = new byte[1 + 1 + 2 + data.length + 2 + 1];

        int index = 0;

        // start
        packet[index++] = 0x01;

        // command
        packet[index++] = (byte) (command);

        // data length
        packet[index++] = (byte) (data.length & 0xff);
        packet[index++] = (byte) ((data.length >> 8) & 0xff);

        // data
        System.arraycopy(data, 0, packet, index, data.length);
        index += data.length;

        // checksum
        short checksum = 0;
        // The sum covers every byte before the last three: start, command, length and data.
        for (int i = 0; i < packet.length - 3; i++) {
            int b = packet[i] & 0xff;
            checksum += b;
        }

        // Negates the 16-bit sum. For example, ENTER with no data sums 0x01 + 0x38 = 0x39, ~ gives
        // 0xFFC6, and +1 gives 0xFFC7, stored low byte first as C7 FF.
        checksum = (short) ((~checksum) & 0xffff);
        checksum = (short) ((checksum + 1) & 0xffff);

        packet[index++] = (byte) (checksum & 0xff);
        packet[index++] = (byte) ((checksum >> 8) & 0xff);

        // end
        packet[index] = 0x17;

        return packet;
    }

    /**
     * Each bootloader command is queued to the OTA characteristic and echoed as a local log
     * broadcast with from_device false. onNotify broadcasts the device's side on the same action.
     */
    private void sendBootloaderCommand(String description, int command, byte[] data, OperationListener operationListener) {
        byte[] packet = buildPacket(command, data);
        String packetStr = ByteUtils.toHex(packet);
        Log.w("WROTE", packetStr);

        CharacteristicWriteCommand writeCommand = new CharacteristicWriteCommand("bootloader " + description, GattUuids.OTA_SERVICE, GattUuids.OTA_CHARACTERISTIC, packet);
        gattClient.enqueue(writeCommand, operationListener);

        // notify
        Intent intent = new Intent("DeviceClient:ota_update_log");
        intent.putExtra("log_message", description + ": " + packetStr);
        intent.putExtra("from_device", false);
        intent.putExtra("is_error", false);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    /**
     * The first step of OtaTransfer, sent with an empty payload.
     */
    public void enter(OperationListener operationListener) {
        sendBootloaderCommand("ENTER", GATT_EVENT_ENTER_BTLDR_CMD, emptyPayload, operationListener);
    }

    /**
     * The payload is prefixed with the low byte of packet.index and then packet.count as two
     * little-endian bytes. packet_number only labels the log.
     */
    private void programRow(SyncPacket packet, int packet_number, OperationListener operationListener) {
        byte[] data = new byte[3 + packet.payload.length];
        data[0] = (byte) (packet.index & 0xff);
        data[1] = (byte) (packet.count & 0xff);
        data[2] = (byte) ((packet.count >> 8) & 0xff);

        System.arraycopy(packet.payload, 0, data, 3, packet.payload.length);

        sendBootloaderCommand("PROGRAM ROW " + packet_number, GATT_EVENT_PROGRAMROW_CMD, data, operationListener);
    }

    public void exitBootloader(OperationListener operationListener) {
        sendBootloaderCommand("EXIT", GATT_EVENT_EXITBTLDR_CMD, emptyPayload, operationListener);
    }

    private void verify(OperationListener operationListener) {
        sendBootloaderCommand("VERIFY", GATT_EVENT_VERIFYROW_CMD, emptyPayload, operationListener);
    }

    //region constants

    private static final int GATT_EVENT_VERIFYROW_CMD = 0x31;
    /**
     * These values become the command byte, the second byte of each packet that buildPacket
     * produces.
     */
    private static final int GATT_EVENT_PROGRAMROW_CMD = 0x39;
    private static final int GATT_EVENT_ENTER_BTLDR_CMD = 0x38;
    private static final int GATT_EVENT_EXITBTLDR_CMD = 0x3B;

    //endregion

    public class OtaTransfer {
        /**
         * Step machine over one image. Each advance sends exactly one command: enter, then each
         * row in order, then verify, then exit. onNotify calls advance after each good reply, so
         * the device's replies pace the transfer, while the empty ack listener does not move it.
         */
        private SessionList image;
        private int lastProgress = -1;
        /**
         * started, verifySent and exitSent make enter, verify and exit go out once each, and
         * chunkIndex counts the rows sent.
         */
        private boolean started;
        private int chunkIndex;
        private boolean exitSent;
        private boolean verifySent;

        private OperationListener ackCallback = new OperationListener() {
            @Override
            public void onOperationFinished(GattCommand gattCommand, int status) {
            }
        };

        public OtaTransfer(SessionList image) {
            this.image = image;
        }

        public void start() {
            advance();
        }

        public void advance() {
            if (!started) {
                started = true;

                enter(ackCallback);
            } else if (chunkIndex < image.rows.size()) {
                SyncPacket chunk = image.rows.get(chunkIndex);
                programRow(chunk, chunkIndex, ackCallback);

                chunkIndex++;

                // Integer percent of rows sent. With 200 rows, the first row gives 1 * 100 / 200 =
                // 0 and the second gives 1, and a broadcast goes out only when this number
                // changes.
                int progressPercent = (chunkIndex * 100 / image.rows.size());
                if (progressPercent != lastProgress) {
                    Intent intent = new Intent("DeviceClient:ota_update_progress");
                    intent.putExtra("progress_prcent", progressPercent);
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);

                    lastProgress = progressPercent;
                }
            } else if (!verifySent) {
                verifySent = true;

                verify(ackCallback);
            } else if (!exitSent) {
                exitSent = true;

                exitBootloader(ackCallback);
            } else {
                // it'll disconnect
                disconnect();

                // Clearing the outer field makes forwardToOta drop any later replies.
                otaTransfer = null;
            }
        }

        /**
         * Every reply is broadcast to the log with from_device true before it is checked.
         */
        public void onNotify(BluetoothGattCharacteristic characteristic) {
            byte[] notify = characteristic.getValue();
            String hex = ByteUtils.toHex(notify);
            Log.w("RECV", hex);

            // A reply shorter than 2 bytes or with a nonzero second byte is flagged as an error in
            // the log broadcast, and ends the transfer.
            boolean error = notify.length < 2 || notify[1] != 0;
            Intent intent = new Intent("DeviceClient:ota_update_log");
            intent.putExtra("log_message", hex);
            intent.putExtra("from_device", true);
            intent.putExtra("is_error", error);
            LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);

            // An error stops the transfer: no further row, verify or exit is written.
            if (error) {
                otaTransfer = null;
                return;
            }
            // A good reply moves the transfer to its next step.
            advance();
        }
    }
    //endregion

    private void subscribe(UUID serviceUuid, UUID characteristicUuid, OperationListener operationListener) {
        // Queues enabling notifications on the characteristic, and the listener receives the
        // resulting status.
        gattClient.enqueue(new NotificationCommand("subscribe", serviceUuid, characteristicUuid, true), operationListener);
    }

    @Override
    public void startSync() {
        // A call while a session is running is ignored, so discovery and manual calls cannot start
        // two sessions.
        if (sessionActive) {
            // session is already active
            return;
        }

        sessionActive = true;
        lastPacketTime = System.currentTimeMillis();

        // Slot and gap tracking restart for each session, while totalSlots keeps its value from
        // earlier live packets.
        currentSlot = -1;
        missedPackets = -1;
        lastRemaining = 0;

        DeviceManager.INSTANCE.onSyncStarted();

        // Queued in this order behind anything already waiting: the last synced id, a control
        // read, then the download request.
        writeLastSessionId(DeviceManager.INSTANCE.getLastSyncSessionId());
        readControlData();
        requestSessionDownload();
    }

    /**
     * Only clears the flag and notifies DeviceManager. Slot state stays until the next startSync.
     */
    private void stopSession() {
        sessionActive = false;

        DeviceManager.INSTANCE.onSyncFinished();
    }


    //region Helpers

    private static long parseTimestamp(byte[] value, int index) {
        // Six bytes from index: day, 1-based month, year minus 2000, hour, minute and second. They
        // are read in the default time zone, with milliseconds set to 0.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 2000 + ByteUtils.readUnsignedByte(value, index + 2));
        cal.set(Calendar.MONTH, ByteUtils.readUnsignedByte(value, index + 1) - 1);
        cal.set(Calendar.DAY_OF_MONTH, ByteUtils.readUnsignedByte(value, index));
        cal.set(Calendar.HOUR_OF_DAY, ByteUtils.readUnsignedByte(value, index + 3));
        cal.set(Calendar.MINUTE, ByteUtils.readUnsignedByte(value, index + 4));
        cal.set(Calendar.SECOND, ByteUtils.readUnsignedByte(value, index + 5));
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }
    //endregion

    public static void setFirmwareImage(SessionList firmwareImage) {
        // Shared by all instances. startOtaTransfer reads it and then clears it.
        DeviceClientV1.firmwareImage = firmwareImage;
    }

    public static SessionList getFirmwareImage() {
        return firmwareImage;
    }

    //endregion
}
