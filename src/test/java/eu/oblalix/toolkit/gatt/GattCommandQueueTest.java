/*
 * Robolectric test of GattCommandQueue on a shadow BluetoothGatt whose one service holds two
 * readable characteristics. Three reads are queued, and the test calls the queue's own callback
 * methods directly. A completion counts only for the command in flight, and only from the matching
 * callback type and characteristic. A read that cannot start reports GATT_FAILURE (257), and the
 * queue moves on to the next command. A disconnect drops the read in flight, so the next queued
 * command runs.
 */
package eu.oblalix.toolkit.gatt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import eu.oblalix.toolkit.gatt.command.CharacteristicReadCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The device clients' GATT operations run one at a time, in the order they were queued. */
@RunWith(RobolectricTestRunner.class)
public class GattCommandQueueTest {
    private static final UUID SERVICE = UUID.fromString("00031111-0000-2000-8000-00805f9b0210");
    private static final UUID FIRST = UUID.fromString("00033333-0000-2000-8000-00805f9b0211");
    private static final UUID SECOND = UUID.fromString("00033333-0000-2000-8000-00805f9b0212");
    /**
     * Never added to the service, so a read of it cannot be started.
     */
    private static final UUID MISSING = UUID.fromString("00033333-0000-2000-8000-00805f9b0219");

    @Test
    public void oneCommandInFlightCompletedOnlyByItsOwnCallbackAFailedOneReportedAndADisconnectDropsIt() {
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:09"));
        // An empty callback: the results reach the queue because the test calls its methods
        // itself.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() { });
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic first = readable(service, FIRST);
        BluetoothGattCharacteristic second = readable(service, SECOND);
        // The service is made discoverable before discoverServices(), so reads of FIRST and SECOND
        // can be found on the gatt.
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();

        List<String> finished = new ArrayList<>();
        GattCommandQueue queue = new GattCommandQueue(gatt);
        // Only this first read is in flight. The other two wait behind it.
        queue.enqueue(new CharacteristicReadCommand("first", SERVICE, FIRST), (op, status) -> finished.add("first " + status));
        queue.enqueue(new CharacteristicReadCommand("missing", SERVICE, MISSING), (op, status) -> finished.add("missing " + status));
        queue.enqueue(new CharacteristicReadCommand("second", SERVICE, SECOND), (op, status) -> finished.add("second " + status));

        // Ignored because SECOND is not in flight yet. Nothing is finished, as the next assertion
        // checks.
        queue.onCharacteristicRead(gatt, second, BluetoothGatt.GATT_SUCCESS); // not the one in flight
        queue.onCharacteristicWrite(gatt, first, BluetoothGatt.GATT_SUCCESS); // a write does not end a read
        assertEquals(Collections.emptyList(), finished);

        // Ends the first read with status 0. The queue then tries MISSING, cannot start it,
        // reports 257, and starts SECOND.
        queue.onCharacteristicRead(gatt, first, BluetoothGatt.GATT_SUCCESS);
        // Ends SECOND with GATT_FAILURE (257), which is passed on to its callback as given.
        queue.onCharacteristicRead(gatt, second, BluetoothGatt.GATT_FAILURE);
        assertEquals(Arrays.asList("first 0", "missing 257", "second 257"), finished);

        // the link drops with a read in flight; after the reconnect the next command runs
        queue.enqueue(new CharacteristicReadCommand("first", SERVICE, FIRST), (op, status) -> finished.add("lost"));
        // Disconnected state with GATT_SUCCESS status. The in-flight read of FIRST is dropped, not
        // left blocking the queue.
        queue.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        queue.enqueue(new CharacteristicReadCommand("second", SERVICE, SECOND), (op, status) -> finished.add("after reconnect " + status));
        // No connected-state callback comes first. The queue runs the newly queued read right
        // after the drop, so this callback completes it with status 0.
        queue.onCharacteristicRead(gatt, second, BluetoothGatt.GATT_SUCCESS);
        assertEquals("after reconnect 0", finished.get(finished.size() - 1));
    }

    private static BluetoothGattCharacteristic readable(BluetoothGattService service, UUID uuid) {
        // The read property and permission are set so a read of the characteristic can be issued.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(c);
        return c;
    }
}
