/*
 * Writes a fixed byte array to one characteristic, found by service and characteristic UUID, as a
 * queued command. execute stores the bytes on the characteristic and starts the write; completion
 * comes through onCharacteristicWrite, matched with code 2. Lookup failures or a refused write
 * throw GattException.
 */
package eu.oblalix.toolkit.gatt.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import eu.oblalix.toolkit.gatt.GattException;

import java.util.UUID;

public class CharacteristicWriteCommand extends GattCommand {

    protected UUID serviceUuid, characteristicUuid;
    /**
     * Kept by reference from the constructor, so changes to the caller's array before execute
     * change what is sent.
     */
    protected byte[] value;


    public CharacteristicWriteCommand(String details, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        super("characteristic write", details);
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.value = value;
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

        // writeCharacteristic sends whatever value the characteristic object holds, so the bytes
        // must be set on it first.
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            throw new GattException("failed to write characteristic: " + serviceUuid.toString() + " / " + characteristicUuid.toString());
        }
    }

}
