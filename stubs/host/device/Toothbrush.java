// Stand-in for the toothbrush tracker device (the sensor band on the brush). It plays the device's
// side of both GATT protocols over Robolectric's Bluetooth shadows: it advertises to the phone's LE
// scan, answers reads and writes, and sends notifications. What a test or start command gives it
// (brush angles, stored sessions with their start times, a battery score) it encodes into the
// packets the app's DeviceClient (V2) and DeviceClientV1 (V1) decode. In DFU mode it is the target of
// Nordic's legacy DFU at the next address, and takes its new firmware version from the image it
// receives. Runs on the main looper.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.velvemex.brushlink.device.client.GattUuids;
import com.velvemex.brushlink.device.client2.GattUuids.DeviceInfoUuids;
import com.velvemex.brushlink.device.client2.GattUuids.LiveDataUuids;
import com.velvemex.brushlink.device.client2.GattUuids.OfflineSyncUuids;

import eu.oblalix.toolkit.gatt.GattConstants;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public final class Toothbrush {
    private static final UUID V2_INFO = DeviceInfoUuids.serviceUuid;
    private static final UUID SERIAL = DeviceInfoUuids.DeviceInfoCharacteristics.serialNumber;
    private static final UUID FIRMWARE = DeviceInfoUuids.DeviceInfoCharacteristics.firmwareVersion;
    private static final UUID BATTERY = DeviceInfoUuids.DeviceInfoCharacteristics.battery;
    private static final UUID TIMESTAMP = DeviceInfoUuids.DeviceInfoCharacteristics.timestamp;
    private static final UUID DFU_MODE = DeviceInfoUuids.DeviceInfoCharacteristics.dfuMode;
    private static final UUID LIVE = LiveDataUuids.LiveDataCharacteristics.liveStream;
    private static final UUID COUNT = OfflineSyncUuids.OfflineSyncCharacteristics.sessionCount;
    private static final UUID SYNC = OfflineSyncUuids.OfflineSyncCharacteristics.syncControl;
    private static final UUID ERASE = OfflineSyncUuids.OfflineSyncCharacteristics.eraseSessions;
    private static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    private static final UUID DFU_CONTROL = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    private static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    private static final UUID DFU_VERSION = UUID.fromString("00001534-1212-efde-1523-785feabcd123");

    private final boolean v2;
    private final BluetoothDevice device;
    private final BluetoothDevice bootloader; // DFU mode: "DfuTarg" at the next address
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private String serialNumber = "SN-000101";
    private String firmware;
    private int battery = 80;
    private final List<Session> sessions = new ArrayList<>();
    private final Set<Integer> lost = new HashSet<>();
    private final ArrayDeque<Integer> motion = new ArrayDeque<>();
    private int angle = 90;
    private boolean awake, dfu;
    private int downloaded; // V1: sessions sent in the last download, freed once the app acknowledges them
    private int dfuOp, imageSize, receiptEvery, packets; // DFU: last control point op code, told size, packet receipts
    private boolean valid;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private Link link;

    private record Session(long start, List<Integer> angles) {
    }

    /** A second-generation brush, advertised as "Brushlink (hardwareVersion)". */
    public static Toothbrush v2(String address, String hardwareVersion) {
        return new Toothbrush(true, address, "Brushlink (" + hardwareVersion + ")", "v2.40");
    }

    /** A first-generation brush, advertised as "Brushlink". */
    public static Toothbrush v1(String address) {
        return new Toothbrush(false, address, "Brushlink", "1.07");
    }

    private Toothbrush(boolean v2, String address, String name, String firmware) {
        this.v2 = v2;
        this.firmware = firmware;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        int last = (Integer.parseInt(address.substring(address.length() - 2), 16) + 1) & 0xFF;
        bootloader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address.substring(0, address.length() - 2) + String.format("%02X", last));
        shadowOf(bootloader).setName("DfuTarg");
        shadowOf(bootloader).setGattConnectionInterceptor(this::connect);
    }

    public Toothbrush serialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        refresh();
        return this;
    }

    /** V2: "vX.Y"; V1: any version text. */
    public Toothbrush firmware(String firmware) {
        this.firmware = firmware;
        refresh();
        return this;
    }

    /** Battery score: V2 sends it as a byte, V1 as the number of set bits ((score - 20) / 10) of a status byte. */
    public Toothbrush battery(int score) {
        battery = score;
        refresh();
        return this;
    }

    /** A session recorded on the brush: one angle (degrees) per 0.1 s, from start (epoch ms). */
    public Toothbrush session(long start, List<Integer> angles) {
        sessions.add(new Session(start, angles));
        refresh();
        return this;
    }

    /** Stored-session packets first .. first + count - 1 (numbered from 0 in each download) get lost on the air. */
    public Toothbrush losing(int first, int count) {
        for (int i = first; i < first + count; i++) lost.add(i);
        return this;
    }

    /** Awake and in range (again): it advertises to the phone's scan, and while connected streams its angle at 10 Hz. */
    public Toothbrush inRange() {
        awake = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
        return this;
    }

    /** Falls asleep: sends nothing and stops advertising, but keeps any link the phone holds. */
    public void putDown() {
        awake = false;
    }

    /** Moves the brush through these angles, one per 0.1 s; it then holds the last one. */
    public void brushing(List<Integer> angles) {
        motion.addAll(angles);
    }

    public int storedSessions() {
        return sessions.size();
    }

    public boolean isConnected() {
        return link != null && shadowOf(link.gatt).isConnected();
    }

    public String address() {
        return device.getAddress();
    }

    private void tick() {
        if (!awake) return;
        if (link != null && shadowOf(link.gatt).isClosed()) link = null; // the phone closed its end: the link drops
        if (link == null) {
            advertise();
        } else if (link.notifying.contains(v2 ? LIVE : GattUuids.MEMS_DATA_CHARACTERISTIC)) {
            if (!motion.isEmpty()) angle = motion.poll();
            link.notify(v2 ? LIVE : GattUuids.MEMS_DATA_CHARACTERISTIC,
                    v2 ? axes(new byte[6], 0, angle) : packetV1(0xBAAB, angle, 0, sessions.size(), System.currentTimeMillis()));
        }
        handler.postDelayed(tick, 100);
    }

    private void advertise() {
        BluetoothDevice shown = dfu ? bootloader : device;
        byte[] name = shown.getName().getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 2, name.length);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            // Every advertisement reaches the scan at a fixed RSSI of -55 and carries only the
            // complete local name, where a radio's RSSI changes with distance.
            callback.onLeScan(shown, -55, record);
        }
    }

    /** The phone called connectGatt on this brush: set up its services and come up on the next looper turn. */
    private void connect(BluetoothGatt gatt) {
        if (dfu != gatt.getDevice().equals(bootloader)) return; // only the address of the current mode answers
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        link = new Link(gatt, shadow.getGattCallback(), dfu);
        shadow.setGattCallback(link);
        if (dfu) {
            // DFU version 0.8: a bootloader that takes the extended init packet. Read as the device holds it: the
            // DFU library clears the phone's copy before it reads.
            BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(DFU_VERSION, BluetoothGattCharacteristic.PROPERTY_READ, 0) {
                @Override
                public byte[] getValue() {
                    return new byte[] {8, 0};
                }
            };
            link.service(DFU_SERVICE, notifying(DFU_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE),
                    new BluetoothGattCharacteristic(DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0), version);
        } else if (v2) {
            link.service(V2_INFO, read(SERIAL), read(FIRMWARE), read(BATTERY), write(TIMESTAMP), write(DFU_MODE));
            link.service(LiveDataUuids.serviceUuid, notifying(LIVE));
            link.service(OfflineSyncUuids.serviceUuid, read(COUNT), notifying(SYNC), write(ERASE));
        } else {
            link.service(GattUuids.GENERIC_ACCESS_SERVICE, read(GattUuids.FIRMWARE_VERSION_CHARACTERISTIC));
            link.service(GattUuids.DATA_SERVICE, notifying(GattUuids.MEMS_DATA_CHARACTERISTIC),
                    new BluetoothGattCharacteristic(GattUuids.CONTROL_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        }
        refresh();
        Link pending = link;
        handler.post(() -> {
            if (link == pending && awake) shadow.notifyConnection(gatt.getDevice().getAddress());
        });
    }

    /** Puts the device's current state into its readable characteristics. */
    private void refresh() {
        if (link == null || dfu) return;
        if (v2) {
            link.set(SERIAL, serialNumber.getBytes(StandardCharsets.UTF_8));
            link.set(FIRMWARE, firmware.getBytes(StandardCharsets.UTF_8));
            link.set(BATTERY, new byte[] {(byte) battery});
            link.set(COUNT, new byte[] {(byte) (sessions.size() >> 8), (byte) sessions.size()});
        } else {
            link.set(GattUuids.FIRMWARE_VERSION_CHARACTERISTIC, firmware.getBytes(StandardCharsets.UTF_8));
            byte[] status = new byte[30];
            status[29] = (byte) ((1 << Math.max(0, Math.min(8, (battery - 20) / 10))) - 1);
            link.set(GattUuids.CONTROL_CHARACTERISTIC, status);
        }
    }

    /** The phone wrote a characteristic. */
    private void written(UUID uuid, byte[] value) {
        if (dfu) {
            dfuWritten(uuid, value);
            return;
        }
        if (uuid.equals(ERASE)) {
            int n = value.length == 4 && (value[0] & 0xFF) == 0xAA ? sessions.size() : ((value[0] & 0xFF) << 8) | (value[1] & 0xFF);
            sessions.subList(0, Math.min(n, sessions.size())).clear();
        } else if (uuid.equals(DFU_MODE)) {
            dfu = true;
            Link l = link;
            handler.post(() -> shadowOf(l.gatt).notifyDisconnection(device.getAddress()));
        } else if (uuid.equals(GattUuids.CONTROL_CHARACTERISTIC)) {
            if (value.length == 2 && (value[0] & 0xFF) == 0x80) { // last session id the phone holds
                sessions.subList(0, Math.min(downloaded, (value[1] & 0xFF) + 1)).clear();
                downloaded = 0;
            } else if (value.length > 13 && (value[13] & 0xFF) == 0x8D) {
                Link l = link;
                handler.post(() -> sendStoredV1(l));
            } else if (value.length > 12 && (value[12] & 0xFF) == 0x8E) {
                sessions.clear();
            }
        }
        refresh();
    }

    /** DFU mode: the legacy DFU bootloader's side of a control point or packet write. */
    private void dfuWritten(UUID uuid, byte[] value) {
        Link l = link;
        if (uuid.equals(DFU_PACKET)) {
            received.write(value, 0, value.length);
            if (dfuOp == 1 && received.size() == 12) { // soft device, bootloader and application sizes
                ByteBuffer sizes = ByteBuffer.wrap(received.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                imageSize = sizes.getInt() + sizes.getInt() + sizes.getInt();
                dfuRespond(l, 1, 1);
            } else if (dfuOp == 3 && received.size() >= imageSize) {
                dfuRespond(l, 3, received.size() == imageSize ? 1 : 4); // 4: data size exceeds limit
            } else if (dfuOp == 3 && receiptEvery > 0 && ++packets % receiptEvery == 0) {
                l.notify(DFU_CONTROL, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x11).putInt(received.size()).array());
            }
            return;
        }
        dfuOp = value[0];
        switch (dfuOp) {
            case 1: // start DFU: the image sizes follow
            case 3: // receive the image
                received.reset();
                packets = 0;
                valid = false;
                break;
            case 2: // init packet: start, complete
                // The init packet's bytes pile up in received and are dropped unchecked at the
                // next op 3, so any init packet passes, whereas the legacy DFU bootloader checks
                // it and can refuse it.
                if (value[1] == 0) received.reset();
                else dfuRespond(l, 2, 1);
                break;
            case 4: // validate: 5 is a CRC error
                // Only the received length is compared with the told size, so any image of that
                // length validates, whereas the legacy DFU bootloader checks the CRC that the init
                // packet carries.
                valid = received.size() == imageSize;
                dfuRespond(l, 4, valid ? 1 : 5);
                break;
            case 5: // activate and reset: the new application starts with the version written in its image
            case 6: // reset: without a valid image the bootloader starts again
                if (dfuOp == 5 && valid) {
                    byte[] image = received.toByteArray();
                    int end = 0;
                    while (end < image.length && image[end] != 0) end++;
                    firmware = new String(image, 0, end, StandardCharsets.UTF_8);
                    dfu = false;
                }
                handler.post(() -> shadowOf(l.gatt).notifyDisconnection(bootloader.getAddress())); // after the write's answer
                break;
            case 8: // packet receipt notification every n packets
                receiptEvery = (value[1] & 0xFF) | (value[2] & 0xFF) << 8;
                break;
        }
    }

    private static void dfuRespond(Link l, int op, int status) {
        l.notify(DFU_CONTROL, new byte[] {0x10, (byte) op, (byte) status});
    }

    /** V2: the phone subscribed to syncControl; every stored session follows, then the end marker. */
    private void sendStoredV2(Link l) {
        int packet = 0;
        boolean whole = device.getName().compareTo("Brushlink (2.32)") >= 0; // bands from 2.32 on: one packet a session, with its end time
        for (int s = 0; s < sessions.size(); s++) {
            Session session = sessions.get(s);
            for (int i = 0; i < (whole ? 1 : session.angles().size()); i++, packet++) {
                if (link != l || !l.notifying.contains(SYNC)) return;
                if (lost.contains(packet)) continue;
                int remaining = session.angles().size() - 1 - i;
                byte[] p = new byte[16];
                p[0] = (byte) ((s + 1) >> 8);
                p[1] = (byte) (s + 1);
                p[2] = (byte) (remaining >> 8);
                p[3] = (byte) remaining;
                time(p, 4, session.start() + (whole ? session.angles().size() : i) * 100L, TimeZone.getTimeZone("UTC"));
                l.notify(SYNC, axes(p, 10, session.angles().get(i)));
            }
        }
        if (link == l && l.notifying.contains(SYNC)) l.notify(SYNC, new byte[4]);
    }

    /** V1: the phone asked for a download; every stored session follows in slots 0, 1, ... */
    private void sendStoredV1(Link l) {
        int packet = 0;
        for (int s = 0; s < sessions.size(); s++) {
            Session session = sessions.get(s);
            for (int i = 0; i < session.angles().size(); i++, packet++) {
                if (link != l || !l.notifying.contains(GattUuids.MEMS_DATA_CHARACTERISTIC)) return;
                if (lost.contains(packet)) continue;
                l.notify(GattUuids.MEMS_DATA_CHARACTERISTIC,
                        packetV1(0xCAAC, session.angles().get(i), session.angles().size() - 1 - i, s, session.start() + i * 100L));
            }
            downloaded = s + 1;
        }
    }

    /** Three 12-bit axes at pos for an angle: 0, -sin, cos of (angle + 90). V2 reads them as x, y (negated), z and takes
     * atan2(-y, z) - 90; V1 as ay, ax, az and takes atan2(-ax, az) - 90. */
    private static byte[] axes(byte[] p, int pos, int angle) {
        double r = Math.toRadians(angle + 90);
        put12(p, pos, 0);
        put12(p, pos + 2, (int) -Math.round(1000 * Math.sin(r)));
        put12(p, pos + 4, (int) Math.round(1000 * Math.cos(r)));
        return p;
    }

    /** V1 20-byte MEMS packet: preamble (LE), axes, remaining (BE), slot (live: slot count), local time at 13. */
    private static byte[] packetV1(int preamble, int angle, int remaining, int slot, long time) {
        byte[] p = axes(new byte[20], 2, angle);
        p[0] = (byte) preamble;
        p[1] = (byte) (preamble >> 8);
        p[8] = (byte) (remaining >> 8);
        p[9] = (byte) remaining;
        p[10] = (byte) slot;
        time(p, 13, time, TimeZone.getDefault());
        return p;
    }

    private static void put12(byte[] p, int pos, int value) {
        p[pos] = (byte) ((value >> 8) & 0x0F);
        p[pos + 1] = (byte) value;
    }

    /** Day, month, year - 2000, hour, minute, second. */
    private static void time(byte[] p, int pos, long millis, TimeZone zone) {
        Calendar c = Calendar.getInstance(zone);
        c.setTimeInMillis(millis);
        int[] fields = {c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) - 2000,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        for (int i = 0; i < 6; i++) p[pos + i] = (byte) fields[i];
    }

    private static BluetoothGattCharacteristic read(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ, 0);
    }

    private static BluetoothGattCharacteristic write(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        return notifying(uuid, 0);
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid, int more) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY | more, 0);
        c.addDescriptor(new BluetoothGattDescriptor(GattConstants.clientConfigUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** One connection: sits between the radio (the gatt shadow) and the app's callback, so the brush sees what the phone writes. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
        final Set<UUID> notifying = new HashSet<>();
        final boolean later; // the DFU service waits for the answers on its own thread: they come on the next looper turn

        Link(BluetoothGatt gatt, BluetoothGattCallback app, boolean later) {
            this.gatt = gatt;
            this.app = app;
            this.later = later;
        }

        void answer(Runnable r) {
            if (later) handler.post(r);
            else r.run();
        }

        void service(UUID uuid, BluetoothGattCharacteristic... list) {
            BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (BluetoothGattCharacteristic c : list) {
                service.addCharacteristic(c);
                characteristics.put(c.getUuid(), c);
                shadowOf(gatt).allowCharacteristicNotification(c);
            }
            shadowOf(gatt).addDiscoverableService(service);
        }

        void set(UUID uuid, byte[] value) {
            characteristics.get(uuid).setValue(value);
        }

        void notify(UUID uuid, byte[] value) {
            BluetoothGattCharacteristic c = characteristics.get(uuid);
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c, value);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
                link = null;
                notifying.clear();
                handler.removeCallbacks(tick);
                handler.post(tick); // advertises again while awake
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            answer(() -> {
                c.setValue(value); // as the platform does before it calls back
                app.onCharacteristicRead(g, c, value, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone(); // the DFU service reuses its buffer
            answer(() -> {
                if (link == this) written(c.getUuid(), value);
                app.onCharacteristicWrite(g, c, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            UUID uuid = d.getCharacteristic().getUuid();
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(uuid);
                if (uuid.equals(SYNC)) {
                    handler.post(() -> sendStoredV2(this));
                } else { // the live stream starts at once
                    handler.removeCallbacks(tick);
                    handler.post(tick);
                }
            } else {
                notifying.remove(uuid);
            }
            answer(() -> app.onDescriptorWrite(g, d, status));
        }
    }
}
