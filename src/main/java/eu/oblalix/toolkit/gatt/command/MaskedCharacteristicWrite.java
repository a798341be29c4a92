/*
 * Writes one characteristic whose bytes are prepared by caller code just before sending. execute
 * finds the characteristic by service and characteristic UUID, hands it to the WriteCallback, then
 * starts the write with whatever value the characteristic then holds. Completion comes through
 * onCharacteristicWrite, matched with code 2; a missing service or characteristic, or a refused
 * write, throws GattException.
 */
package eu.oblalix.toolkit.gatt.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import eu.oblalix.toolkit.gatt.GattException;

import java.util.UUID;

public class MaskedCharacteristicWrite extends GattCommand {

    public interface WriteCallback {
        /**
         * Receives the found characteristic and may read its current value and set the one to be
         * written.
         */
        void prepare(BluetoothGattCharacteristic characteristic);
    }

    protected UUID serviceUuid, characteristicUuid;
    protected WriteCallback callback;


    public MaskedCharacteristicWrite(String details, UUID serviceUuid, UUID characteristicUuid, WriteCallback callback) {
        super("masked characteristic write", details);
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.callback = callback;
    }

    @Override
    public boolean matchesCharacteristic(BluetoothGattCharacteristic characteristic, int operation) {
        return operation == 2 &&
               characteristic.getUuid().equals(characteristicUuid) && characteristic.getService().getUuid().equals(serviceUuid);
    }


    @Override
    public void execute(BluetoothGatt gatt) throws GattException {
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            throw new GattException("service not found: " + serviceUuid.toString());
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            throw new GattException("characteristic not found: " + serviceUuid.toString() + " / " + characteristicUuid.toString());
        }

        // Runs at execute time rather than at enqueue time, so it sees the characteristic as it is
        // when the command reaches the front of the queue.
        callback.prepare(characteristic);

        if (!gatt.writeCharacteristic(characteristic)) {
            throw new GattException("failed to write characteristic: " + serviceUuid.toString() + " / " + characteristicUuid.toString());
        }
    }

}
