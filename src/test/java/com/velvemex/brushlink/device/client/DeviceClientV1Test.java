/*
 * These tests give DeviceClientV1 characteristic values that stop short of the full layout and
 * check that it still reports what the bytes do hold. A live packet cut at 18 bytes still yields
 * one angle for DeviceManager's listeners. Control data shorter than 30 bytes leaves the battery
 * level unset. A remote device that has no name gets the first-generation client.
 */
package com.velvemex.brushlink.device.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.velvemex.brushlink.bluetooth.gatt.GattCallbackFactory;
import com.velvemex.brushlink.brushing.PositionListener;
import com.velvemex.brushlink.device.DeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First-generation packets are read only as far as they reach (J16, J18). */
@RunWith(RobolectricTestRunner.class)
public class DeviceClientV1Test {

    @Test
    public void shortPacketsAndNamelessDevices() {
        // Null is passed for the constructor argument and for every BluetoothGatt, so the paths
        // exercised here must not touch them.
        DeviceClientV1 client = new DeviceClientV1(null);
        client.onConnectionStateChange(null, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTING);
        List<Integer> angles = new ArrayList<>();
        PositionListener listener = angles::add;
        DeviceManager.INSTANCE.addListener(listener);
        try {
            // 18 bytes: a live angle without the slot fields and timestamp (bytes 13 to 18)
            byte[] live = new byte[18];
            live[0] = (byte) 0xAB;
            live[1] = (byte) 0xBA;
            live[7] = 100; // z only: the brush lies flat
            client.onCharacteristicChanged(null, characteristic(GattUuids.MEMS_DATA_CHARACTERISTIC, live));
            // The listener list is checked only after the main looper is idled, so an angle
            // delivered through that looper is counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList(270), angles);
        } finally {
            // Removing the listener in finally keeps the shared DeviceManager singleton from
            // holding this list once the test ends, even when the assertion fails.
            DeviceManager.INSTANCE.removeListener(listener);
        }

        // the battery byte is the 30th of the control data
        client.onCharacteristicRead(null, characteristic(GattUuids.CONTROL_CHARACTERISTIC, new byte[29]), BluetoothGatt.GATT_SUCCESS);
        // With 29 bytes the battery byte is out of reach, so the level stays null instead of
        // throwing.
        assertNull(client.getBatteryLevel());
        byte[] control = new byte[30];
        control[29] = 0x0F;
        client.onCharacteristicRead(null, characteristic(GattUuids.CONTROL_CHARACTERISTIC, control), BluetoothGatt.GATT_SUCCESS);
        // With the full 30 bytes and 0x0F in the last byte, the client reports level 3 and 60
        // percent.
        assertEquals(Integer.valueOf(3), client.getBatteryLevel());
        assertEquals(Integer.valueOf(60), client.getBatteryPercentage());

        // a device found by address may carry no name: first generation
        assertTrue(GattCallbackFactory.createCallback(null,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:01:09")) instanceof DeviceClientV1);
    }

    private static BluetoothGattCharacteristic characteristic(java.util.UUID uuid, byte[] value) {
        // Properties and permissions are 0 because the client code exercised here reads only the
        // UUID and the value.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, 0, 0);
        c.setValue(value);
        return c;
    }
}
