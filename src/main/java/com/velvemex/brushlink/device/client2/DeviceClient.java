/*
 * Drives one Bluetooth LE connection to a brushing device through a shared GATT command queue.
 * Connection and GATT callbacks arrive here, are parsed when they carry device data, and are then
 * passed to the queue so it can advance. After service discovery, initializeDevice subscribes to
 * the live stream, reads the firmware, serial and battery values, and reads the offline session
 * count, which either reports the device ready or starts an offline sync. During a sync,
 * notifications on the sync control characteristic are decoded into sessions for DeviceManager,
 * and each finished session is erased on the device. A delayed handler message after the erase
 * then fetches more sessions or ends the sync, sharing the sync counters, the erasing flag and
 * lastPacketTime with the notification handlers.
 */
package com.velvemex.brushlink.device.client2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Message;
import android.util.Log;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.prefs.ProfilePrefs;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.bluetooth.gatt.ByteUtils;
import com.velvemex.brushlink.bluetooth.gatt.DeviceGattCallback;
import com.velvemex.brushlink.services.BrushlinkBluetoothService;

import eu.oblalix.toolkit.gatt.GattCommandQueue;
import eu.oblalix.toolkit.gatt.OperationListener;
import eu.oblalix.toolkit.gatt.command.CharacteristicReadCommand;
import eu.oblalix.toolkit.gatt.command.CharacteristicWriteCommand;
import eu.oblalix.toolkit.gatt.command.GattCommand;
import eu.oblalix.toolkit.gatt.command.NotificationCommand;
import eu.oblalix.toolkit.util.MathUtils;
import eu.oblalix.toolkit.util.WeakHandler;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceClient extends DeviceGattCallback implements WeakHandler.Callback {
    private BrushlinkBluetoothService service;

    private BluetoothGatt gatt;
    private GattCommandQueue gattQueue;

    /**
     * Session count last read from the device. It stays 0 until a positive count is read and is
     * reset to 0 at each sync start, so getProgress reports -1 in the meantime.
     */
    private int totalSessions = 0;

    /**
     * -1 means no offline packet has been seen in this round; otherwise it is the index of the
     * session being downloaded, which is also used as the erase argument.
     */
    private int currentSession = -1;
    /**
     * -1 until the first old-method packet of a round, then a running total of the gaps that were
     * filled.
     */
    private int missedPackets = -1;

    /**
     * Set by sendTimestamp, so the clock is written at most once per client, on the first
     * session-count read that returns zero.
     */
    private boolean timestampSent;

    private String serialNumber;
    private String firmwareVersion;
    private Integer firmwareCode;
    private Integer batteryLevel;
    private String deviceVersion;
    /**
     * True once disconnect() is called and after any disconnect; a later STATE_CONNECTED then
     * closes the connection instead of discovering services.
     */
    private boolean disconnecting;
    private boolean syncOnConnect;
    private Integer initialBatteryPercentage;
    /**
     * Set only for the exact versions 2.14, 2.21 and 2.23; it enables the rescaling in
     * decodeTimestamp.
     */
    private boolean legacyTimestamps;
    private boolean syncing;
    /**
     * Remaining-packet count from the previous old-method packet, used to detect gaps.
     */
    private int packetCount;
    private WeakHandler handler;
    /**
     * Session index sent in the erase write; it is 0 until a session has been seen.
     */
    private int sessionToErase;
    private boolean erasing;
    private boolean newSyncMethod;
    /**
     * Time of the last valid offline packet, or of the sync start; live packets compare against it
     * for a 3-second stall check.
     */
    private long lastPacketTime;

    public DeviceClient(BrushlinkBluetoothService service, String deviceVersion) {
        this.service = service;
        this.deviceVersion = deviceVersion;

        this.legacyTimestamps = deviceVersion != null && (deviceVersion.equals("2.14") || deviceVersion.equals("2.21") || deviceVersion.equals("2.23"));

        // This is a plain string comparison, not a numeric one: "2.4" counts as at least "2.32"
        // because '4' > '3', while "2.100" does not.
        this.newSyncMethod = deviceVersion != null && deviceVersion.compareTo("2.32") >= 0;

        // Delayed message 1 on the main looper resumes the sync after an erase; see onMessage.
        this.handler = new WeakHandler(App.getInstance().getMainLooper(), this);
        // A new client syncs as soon as the count is read, unless a caller turns this off before
        // discovery completes.
        setSyncOnConnect(true);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        this.gatt = gatt;

        // The queue is built from the first gatt seen and is kept for later callbacks.
        if (gattQueue == null) {
            gattQueue = new GattCommandQueue(this.gatt);
        }

        // The queue learns of the state change before this client reacts to it.
        gattQueue.onConnectionStateChange(gatt, status, newState);

        switch (newState){
            case BluetoothProfile.STATE_CONNECTED:
                Log.i("DeviceClientV2", "Connected");
                // A connection that completes after disconnect() was requested is closed at once.
                if (disconnecting) {
                    gatt.close();
                } else {
                    gatt.discoverServices();
                }
                break;

            case BluetoothProfile.STATE_DISCONNECTED:
                // A link that drops mid-sync ends the sync, so DeviceManager still receives
                // onSyncFinished.
                if (syncing) {
                    resetSyncState();
                }
                service.resetConnection();
                if (disconnecting) {
                    gatt.close();
                }
                // After any disconnect the flag stays set, so a reconnect reported to this same
                // client is closed rather than rediscovered.
                disconnecting = true;
                Log.i("DeviceClientV2", "Disconnected");
                break;

            default:
                Log.i("DeviceClientV2", "onConnectionStateChange: "+newState);
                break;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The queue is told first, even on failure; after a failure no initialization runs, so no
        // reads or subscriptions are queued.
        gattQueue.onServicesDiscovered(gatt, status);

        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.w("DeviceClientV2", "onServicesDiscovered received: "+status);
        } else {
            Log.i("DeviceClientV2", "onServicesDiscovered received success");
            initializeDevice();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        gattQueue.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        gattQueue.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        gattQueue.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only a successful read is parsed, and status codes other than success and GATT_FAILURE
        // are skipped silently; in every case the queue is informed afterwards.
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                UUID uuid = characteristic.getUuid();
                if (uuid.equals(GattUuids.DeviceInfoUuids.DeviceInfoCharacteristics.firmwareVersion)) {
                    readFirmwareVersion(characteristic);
                } else if (uuid.equals(GattUuids.DeviceInfoUuids.DeviceInfoCharacteristics.serialNumber)) {
                    readSerialNumber(characteristic);
                } else if (uuid.equals(GattUuids.DeviceInfoUuids.DeviceInfoCharacteristics.battery)) {
                    readBattery(characteristic);
                } else if (uuid.equals(GattUuids.OfflineSyncUuids.OfflineSyncCharacteristics.sessionCount)) {
                    readOfflineSessionCount(characteristic);
                } else {
                    Log.e("DeviceClientV2", "single read data from " + characteristic.getUuid() + ": " + ByteUtils.toHex(characteristic.getValue()));
                }
                break;
            case BluetoothGatt.GATT_FAILURE:
                Log.e("DeviceClientV2", "Failed onCharacteristicRead from " + characteristic.getUuid());
                break;
        }
        gattQueue.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        // Live samples feed the position report and also serve as the stall timer during a sync;
        // sync control notifications carry stored session data.
        if (uuid.equals(GattUuids.LiveDataUuids.LiveDataCharacteristics.liveStream)) {
            handleLiveData(characteristic.getValue());
        } else if (uuid.equals(GattUuids.OfflineSyncUuids.OfflineSyncCharacteristics.syncControl)) {
            handleOfflineData(characteristic.getValue());
        } else {
            Log.e("DeviceClientV2", "STREAM from " + characteristic.getUuid() + ": " + ByteUtils.toHex(characteristic.getValue()));
        }

        gattQueue.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public BluetoothDevice getDevice() {
        // Throws if it is called before the first connection callback has set gatt.
        return this.gatt.getDevice();
    }

    @Override
    public void disconnect() {
        Log.i("DeviceClientV2", "Disconnecting from device...");
        // Set before the request, so the resulting disconnect callback closes gatt.
        disconnecting = true;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    @Override
    public void setSyncOnConnect(boolean syncOnConnect) {
        this.syncOnConnect = syncOnConnect;
    }

    @Override
    public String getFirmwareVersionCode() {
        // Returns the string read from the device, while getFirmwareVersionName returns the
        // version passed to the constructor.
        return firmwareVersion;
    }

    @Override
    public String getFirmwareVersionName() {
        return deviceVersion;
    }

    @Override
    public Integer getFirmwareBuildNumber() {
        return firmwareCode;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public Integer getBatteryPercentage() {
        // Returns the raw score from the first battery read, not a mapped level; it is null until
        // a battery read with data succeeds.
        return initialBatteryPercentage;
    }

    @Override
    public boolean isSyncing() {
        return syncing;
    }

    @Override
    public float getProgress() {
        float result = -1;
        if (syncing && totalSessions > 0) {
            // Example: currentSession 3 of totalSessions 12 gives 0.25. Before the first packet
            // currentSession is -1, which clamps to 0.
            result = MathUtils.clamp((float)currentSession / (float)totalSessions, 0, 1);
        }

        Log.i("DeviceClientV2", "Sync progress - current: " + currentSession + ", total: " + totalSessions + ", progress: " + result);
        return result;
    }

    @Override
    public boolean isBootloaderMode() {
        return false;
    }

    /**
     * Enqueue order matters. startSyncOnConnect sets syncing before the session count read, so
     * readOfflineSessionCount subscribes to syncControl instead of calling onReady. The count read
     * at the end serves both cases.
     */
    private void initializeDevice() {

        try {
            List<BluetoothGattService> services;
            // The dump is only logging; any exception is caught, so the setup below still runs.
            services = gatt.getServices();

            for (BluetoothGattService service: services) {
                Log.i("DeviceClientV2", "service: " + service.getUuid().toString());
                for (BluetoothGattCharacteristic characteristic: service.getCharacteristics()) {
                    byte[] value = characteristic.getValue();

                    Log.i("DeviceClientV2", " - characteristic: " + characteristic.getUuid().toString());
                    Log.i("DeviceClientV2", "   - value: " + (value != null ? new String(value) : "(null)"));
                    for (BluetoothGattDescriptor descriptor: characteristic.getDescriptors()) {
                        value = descriptor.getValue();
                        Log.i("DeviceClientV2", "   - descriptor: " + descriptor.getUuid().toString() + ": " + (value != null ? new String(value) : "(null)"));
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("DeviceClientV2", "Dumping characteristics failed with an exception:");
            ex.printStackTrace();
        }


        // On success this client is handed to DeviceManager as connected; on failure the link is
        // dropped.
        subscribeCharacteristic(GattUuids.LiveDataUuids.serviceUuid, GattUuids.LiveDataUuids.LiveDataCharacteristics.liveStream, (command, status) -> {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DeviceManager.INSTANCE.onConnected(DeviceClient.this);
            } else {
                Log.e("DeviceClientV2", "Failed to subscribe to live data, disconnecting...");
                disconnect();
            }
        });

        //read some stuff :)
        requestFirmwareVersion(null);

        requestSerialNumber();

        requestBattery();

        // Marks the client as syncing and resets the counters without reading the count, because
        // the read at the end of this method does that.
        if (syncOnConnect) {
            startSyncOnConnect();
        }

        requestOfflineSessionCount();
    }

    private void handleLiveData(byte[] value) {
        // The six bytes hold three two-byte axis readings, decoded from offset 0.
        if (value.length < 6) {
            Log.e("DeviceClientV2", "Invalid live session data (length): " + ByteUtils.toHex(value));
            return;
        }

        int angleInDegrees = decodeAngle(value, 0);

        DeviceManager.INSTANCE.reportPosition(angleInDegrees);

        // While live data keeps arriving, more than 3000 ms without an offline packet is treated
        // as the end of the transfer and triggers the erase; the erasing flag blocks repeats.
        if (syncing && !erasing && lastPacketTime < System.currentTimeMillis() - 3000) {
            // With no session downloaded yet, nothing is erased (-1 would be sent as 0xFFFF).
            if (currentSession != -1)
                sessionToErase = currentSession;
            startErase();
        }
    }

    private void handleOfflineData(byte[] value) {
        if (erasing) {
            // ignore this if we're in the middle of deleting sessions
            return;
        }

        // A 4-byte all-zero notification ends the round. It is checked before the length test
        // because it is shorter than a data packet.
        if (value.length == 4 && ByteUtils.readIntLE(value, 0) == 0) {
            // probably normal stop signal sent after all sessions are sent
            Log.i("DeviceClientV2", "Received end of sync marker 0x00000000");
            if (currentSession != -1)
                sessionToErase = currentSession;
            startErase();
            return;
        }

        // Data packets hold the session index in bytes 0-1 and the remaining packet count in bytes
        // 2-3 (both big-endian), the timestamp in bytes 4-9, and the three axis readings in bytes
        // 10-15.
        if (value.length < 16) {
            Log.e("DeviceClientV2", "Invalid offline session data (length): " + ByteUtils.toHex(value));
            return;
        }

        // Refreshes the stall timer that handleLiveData checks.
        lastPacketTime = System.currentTimeMillis();

        int sessionIndex = ByteUtils.readUnsignedShortBE(value, 0);
        int currentPacketCount = ByteUtils.readUnsignedShortBE(value, 2);

        // Passing true means the rescaling still depends on legacyTimestamps.
        long timestamp = decodeTimestamp(value, 4, true);
        int angleInDegrees = decodeAngle(value, 10);

        // A new index starts a session in DeviceManager with this packet's timestamp, and the
        // previous index becomes the erase argument.
        if (sessionIndex != currentSession) {
            if (currentSession != -1) {
                // erase previous session since it's completed now...
                sessionToErase = currentSession;
            }

            DeviceManager.INSTANCE.startOfflineSession(sessionIndex, timestamp);
            currentSession = sessionIndex;
        }

        if (newSyncMethod) {
            Log.d("DeviceClientV2", "SYNC:::: angle: " + angleInDegrees + ", remaining: " + currentPacketCount);
            // One packet stands for the whole session. The loop runs currentPacketCount + 1 times,
            // so a remaining count of 4 gives 5 identical samples, and the session is then erased
            // at once.
            for (int i = 0; i <= currentPacketCount; i++) {
                DeviceManager.INSTANCE.updateOfflineSession(timestamp, angleInDegrees);
            }
            Log.i("DeviceClientV2", "Received first angle & using new sync method -> finishing this session");
            sessionToErase = currentSession;
            startErase();
            return;
        }

        // determine how many packets to fill in the gap with...
        int missingPackets = packetCount - currentPacketCount - 1;
        // Remaining counts fall by one per packet: a previous count of 10 and a current count of 7
        // give 2 missing samples, filled with this packet's angle. On the first packet packetCount
        // is 0, so the result is negative and nothing is filled.
        if (missingPackets > 0) {
            Log.w("DeviceClientV2", "Missed " + missingPackets + " packets");
        }

        Log.d("DeviceClientV2", "SYNC:::: angle: " + angleInDegrees + ", remaining: " + currentPacketCount);

        for (int i = 0; i < missingPackets; i++) {
            DeviceManager.INSTANCE.updateOfflineSession(timestamp, angleInDegrees);
        }

        // Both branches store the remaining count; only the first packet of a round resets
        // missedPackets from -1 to 0 instead of adding to it.
        if (missedPackets != -1) {
            missedPackets += missingPackets;
            packetCount = currentPacketCount;
        } else {
            missedPackets = 0;
            packetCount = currentPacketCount;
        }

        // The packet's own sample is added after any gap fillers.
        DeviceManager.INSTANCE.updateOfflineSession(timestamp, angleInDegrees);
    }

    private void resumeSync() {
        // The old method ends the sync after one erase; the new method re-reads the count and
        // downloads again.
        if (newSyncMethod) {
            continueSync();
        } else {
            resetSyncState();
        }
    }

    private void readFirmwareVersion(BluetoothGattCharacteristic characteristic) {
        // Read as a string from offset 0; parseFirmwareVersion turns it into a build number, or
        // null if it does not parse.
        firmwareVersion = characteristic.getStringValue(0);
        Log.i("DeviceClientV2", "Firmware version: "+firmwareVersion);
        firmwareCode = parseFirmwareVersion(firmwareVersion);
        DeviceManager.INSTANCE.setFirmwareVersion(this.firmwareVersion, deviceVersion, firmwareCode);
    }

    private void readSerialNumber(BluetoothGattCharacteristic characteristic) {
        serialNumber = characteristic.getStringValue(0);
        Log.i("DeviceClientV2", "Serial Number: "+serialNumber);
        DeviceManager.INSTANCE.setSerialNumber(serialNumber);
    }

    private void readBattery(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();

        // An empty value is ignored, leaving both battery fields unchanged.
        if (value.length < 1) {
            return;
        }

        byte batteryScore = value[0];

        // Only the first score is kept and later reads leave it unchanged. The byte is signed, so
        // scores above 127 are stored as negative numbers.
        if (initialBatteryPercentage == null) {
            initialBatteryPercentage = (int)batteryScore;
        }

        Integer newBatteryLevel = ByteUtils.levelFromScore(batteryScore);
        // When no level maps from the score, the previous level stays and DeviceManager is
        // not told.
        if (newBatteryLevel != null) {
            batteryLevel = newBatteryLevel;

            DeviceManager.INSTANCE.handleBatteryLevel(batteryScore, newBatteryLevel);
        }
    }

    private void readOfflineSessionCount(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();

        // A value shorter than two bytes is ignored, leaving the sync state as it was.
        if (value.length < 2) {
            return;
        }

        int count = ByteUtils.readUnsignedShortBE(value, 0);
        Log.i("DeviceClientV2", "Offline session count: " + count);

        // Example: a count of 3 while syncing subscribes to sync control, so packets start to
        // flow; when not syncing, the device is only reported ready.
        if (count > 0) {
            this.totalSessions = count;
            if (syncing) {
                subscribeCharacteristic(GattUuids.OfflineSyncUuids.serviceUuid, GattUuids.OfflineSyncUuids.OfflineSyncCharacteristics.syncControl, null);
            } else {
                DeviceManager.INSTANCE.onReady();
            }
        } else {
            // The clock is written only when no sessions are pending.
            if (!timestampSent) {
                sendTimestamp();
            }
            if (syncing) {
                // we're done if there are no pending offline sessions...
                resetSyncState();
            }
        }
    }

    private void requestFirmwareVersion(OperationListener listener) {
        gattQueue.enqueue(new CharacteristicReadCommand("firmware version", GattUuids.DeviceInfoUuids.serviceUuid, GattUuids.DeviceInfoUuids.DeviceInfoCharacteristics.firmwareVersion), listener);
    }

    private void requestSerialNumber() {
        gattQueue.enqueue(new CharacteristicReadCommand("serial number", GattUuids.DeviceInfoUuids.serviceUuid, GattUuids.DeviceInfoUuids.DeviceInfoCharacteristics.serialNumber));
    }

    private void requestBattery() {
        gattQueue.enqueue(new CharacteristicReadCommand("battery", GattUuids.DeviceInfoUuids.serviceUuid, GattUuids.DeviceInfoUuids.DeviceInfoCharacteristics.battery));
    }

    /**
     * Writes the UTC day, month (1-based), year minus 2000, hour, minute and second into the first
     * six of ten bytes, and the rest stay zero. decodeTimestamp reads the same layout.
     */
    private void sendTimestamp() {
        byte[] buffer = new byte[10];
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        ByteUtils.writeByte(buffer, 0, cal.get(Calendar.DAY_OF_MONTH));
        ByteUtils.writeByte(buffer, 1, cal.get(Calendar.MONTH) + 1);
        ByteUtils.writeByte(buffer, 2, cal.get(Calendar.YEAR) - 2000);
        ByteUtils.writeByte(buffer, 3, cal.get(Calendar.HOUR_OF_DAY));
        ByteUtils.writeByte(buffer, 4, cal.get(Calendar.MINUTE));
        ByteUtils.writeByte(buffer, 5, cal.get(Calendar.SECOND));

        // mostly used for legacy timestamp support
        ProfilePrefs.getInstance(App.getInstance()).setLastSentTimestamp(cal.getTimeInMillis());

        // The send time stored just above lets decodeTimestamp rescale legacy device clocks
        // against it.
        gattQueue.enqueue(new CharacteristicWriteCommand("timestamp", GattUuids.DeviceInfoUuids.serviceUuid, GattUuids.DeviceInfoUuids.DeviceInfoCharacteristics.timestamp, buffer));

        // Set as soon as the write is queued, not when it completes.
        timestampSent = true;
    }

    public void enterDfuMode() {
        byte[] buffer = new byte[1];
        buffer[0] = 0;
        // Writes a single zero byte to the DFU mode characteristic.
        gattQueue.enqueue(new CharacteristicWriteCommand("dfu mode", GattUuids.DeviceInfoUuids.serviceUuid, GattUuids.DeviceInfoUuids.DeviceInfoCharacteristics.dfuMode, buffer));
    }

    private void requestOfflineSessionCount() {
        gattQueue.enqueue(new CharacteristicReadCommand("offline session count", GattUuids.OfflineSyncUuids.serviceUuid, GattUuids.OfflineSyncUuids.OfflineSyncCharacteristics.sessionCount));
    }

    private void eraseSessions(int count, OperationListener operationListener) {
        // Big-endian 16-bit value: 300 becomes 0x01 0x2C. Values above 65535 lose their high bits.
        byte[] buffer = new byte[] {
            (byte)((count >> 8) & 0xFF),
            (byte)((count) & 0xFF)
        };
        gattQueue.enqueue(new CharacteristicWriteCommand("downloaded sessions to erase", GattUuids.OfflineSyncUuids.serviceUuid, GattUuids.OfflineSyncUuids.OfflineSyncCharacteristics.eraseSessions, buffer), operationListener);
    }

    public void clearFlash() {
        byte[] buffer = new byte[] {
                (byte) 0xAA,
                (byte) 0xAA,
                (byte) 0xAA,
                (byte) 0xAA
        };
        // Writes four 0xAA bytes to the clear-flash characteristic.
        gattQueue.enqueue(new CharacteristicWriteCommand("clear all flash", GattUuids.OfflineSyncUuids.serviceUuid, GattUuids.OfflineSyncUuids.OfflineSyncCharacteristics.clearFlash, buffer));
    }

    private void subscribeCharacteristic(UUID serviceUuid, UUID characteristicUuid, OperationListener operationListener) {
        // Queued like every other command, so it runs in order with pending reads and writes.
        gattQueue.enqueue(new NotificationCommand("subscribe", serviceUuid, characteristicUuid, true), operationListener);
    }

    private void unsubscribeCharacteristic(UUID serviceUuid, UUID characteristicUuid, OperationListener operationListener) {
        gattQueue.enqueue(new NotificationCommand("unsubscribe", serviceUuid, characteristicUuid, false), operationListener);
    }

    private static int decodeAngle(byte[] buffer, int pos) {
        int accelX = ByteUtils.readSigned12Bit(buffer, pos);

        // Y is negated before the angle is taken.
        int accelY = -ByteUtils.readSigned12Bit(buffer, pos + 2);
        int accelZ = ByteUtils.readSigned12Bit(buffer, pos + 4);

        // atan2(Y, Z) gives -180..180, which is folded into 0..360, shifted by -90 and folded
        // again. Example: raw Y -100 and Z 0 give Y 100, 90 degrees and a result of 0; raw Y 0 and
        // Z 100 give 0, then -90, and a result of 270.
        double rotationInDegrees = Math.atan2(accelY, accelZ) * 180.0 / Math.PI;
        if (rotationInDegrees < 0.0) {
            rotationInDegrees = 360.0 + rotationInDegrees;
        }

        rotationInDegrees -= 90.0;
        if (rotationInDegrees < 0.0) {
            rotationInDegrees = 360.0 + rotationInDegrees;
        }

        // Rounding can return 360 for values just under it.
        return (int)Math.round(rotationInDegrees);
    }

    public long decodeTimestamp(byte[] value, int index, boolean useLegacyTimestamps) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Bytes index..index+5 hold the day, month, year minus 2000, hour, minute and second, all
        // unsigned and read as UTC.
        calendar.set(Calendar.YEAR, ByteUtils.readUnsignedByte(value, index + 2) + 2000);
        calendar.set(Calendar.MONTH, ByteUtils.readUnsignedByte(value, index + 1) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, ByteUtils.readUnsignedByte(value, index));
        calendar.set(Calendar.HOUR_OF_DAY, ByteUtils.readUnsignedByte(value, index + 3));
        calendar.set(Calendar.MINUTE, ByteUtils.readUnsignedByte(value, index + 4));
        calendar.set(Calendar.SECOND, ByteUtils.readUnsignedByte(value, index + 5));
        calendar.set(Calendar.MILLISECOND, 0);

        long result = calendar.getTimeInMillis();

        // Only legacy devices have their offset from the last sent time divided by 8. Example: a
        // last sent time of 1,000,000 ms and a decoded time of 1,080,000 ms give 1,010,000.
        if (useLegacyTimestamps && this.legacyTimestamps) {
            long lastSentTimestamp = ProfilePrefs.getInstance(App.getInstance()).getLastSentTimestamp();

            // With no stored time, or a decoded time that is not after it, the value is returned
            // unscaled.
            if (lastSentTimestamp == 0 || lastSentTimestamp >= result) {
                Log.e("DeviceClientV2", "Can't fix timestamp: stored timestamp (" + lastSentTimestamp + ") is wrong. Using original (" + result + ") instead");
                return result;
            }

            result = lastSentTimestamp + (result - lastSentTimestamp) / 8;
        }

        return result;
    }

    @Override
    public void startSync() {
        beginSync(true);
    }

    private void resetSyncState() {
        this.syncing = false;
        this.erasing = false;
        // Dropping any pending message 1 stops a scheduled resume from restarting work after the
        // sync has ended.
        this.handler.removeMessages(1);
        DeviceManager.INSTANCE.onSyncFinished();
    }

    private void startErase() {
        // Set first, so further sync-control notifications and the stall check are ignored until
        // the resume.
        erasing = true;
        unsubscribeCharacteristic(GattUuids.OfflineSyncUuids.serviceUuid, GattUuids.OfflineSyncUuids.OfflineSyncCharacteristics.syncControl, null);
        DeviceManager.INSTANCE.onSyncCleanupStarted();
        Log.i("DeviceClientV2", "Erasing "+sessionToErase+" session(s)");
        // The erase argument is a session index; the resume is scheduled from the write's
        // callback.
        eraseSessions(sessionToErase, (command, status) -> onEraseSent(command, status));
    }

    private void onEraseSent(GattCommand command, int status) {
        Log.i("DeviceClientV2", "Erase sent, waiting for 5 seconds...");
        // Status is not checked, so the resume runs 5 seconds later whatever the outcome of the
        // write.
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    private void startSyncOnConnect() {
        beginSync(false);
    }

    private void beginSync(boolean readSessionCount) {

        // A no-op while syncing. With readSessionCount false, the caller must request the session
        // count.
        if (!syncing) {
            syncing = true;
            totalSessions = 0;
            currentSession = -1;
            missedPackets = -1;
            packetCount = 0;

            sessionToErase = 0;
            erasing = false;

            // Starting the timer here gives the device 3 seconds from the sync start before the
            // stall check fires.
            lastPacketTime = System.currentTimeMillis();

            DeviceManager.INSTANCE.onSyncStarted();

            if (readSessionCount) {
                requestOfflineSessionCount();
            }
        }
    }

    private void continueSync() {
        if (!newSyncMethod) {
            // Valid only for the new method; resumeSync guards this call.
            throw new RuntimeException("continueSyncImpl called while using old sync method");
        }

        Log.i("DeviceClientV2", "Continuing sync");

        lastPacketTime = System.currentTimeMillis();
        // These are the same resets as in beginSync, but syncing stays set and DeviceManager is
        // not told of a new start.
        totalSessions = 0;
        currentSession = -1;
        missedPackets = -1;
        packetCount = 0;

        sessionToErase = 0;
        erasing = false;

        // A count of zero ends the sync through readOfflineSessionCount; a positive count
        // subscribes again.
        requestOfflineSessionCount();
    }

    private Integer parseFirmwareVersion(String firmwareVersion) {
        try {
            // "v1.18" -> 118
            String cleanVersion = firmwareVersion.replace("v", "");
            String[] split = cleanVersion.split("\\.");
            // The minor part is parsed as a number, so leading zeros are dropped: "v2.05" gives
            // 25. Any other shape, or a part that is not numeric, yields null.
            if (split.length == 2) {
                return Integer.parseInt(
                        Integer.toString(
                                Integer.parseInt(split[0], 10)) +
                                Integer.toString(
                                        Integer.parseInt(split[1], 10)));
            }
        } catch (NumberFormatException ignored) { }

        return null;
    }

    @Override
    public void onMessage(Message message) {
        // Only message 1, which is sent after an erase, is acted on.
        if (message.what == 1) {
            resumeSync();
        }
    }
}
