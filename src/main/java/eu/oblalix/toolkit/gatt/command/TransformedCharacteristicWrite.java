/*
 * Writes one characteristic after patching the bytes it currently holds. execute finds the
 * characteristic by service and characteristic UUID, applies the PatchList to its value in place,
 * stores the result and starts the write. Bytes not patched are sent as they were: a held value of
 * 01 02 03 with a patch at index 1 to 0x7F sends 01 7F 03. Completion comes through
 * onCharacteristicWrite, matched with code 2.
 */
package eu.oblalix.toolkit.gatt.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import eu.oblalix.toolkit.gatt.GattException;
import eu.oblalix.toolkit.gatt.PatchList;

import java.util.UUID;

public class TransformedCharacteristicWrite extends GattCommand {

    protected UUID serviceUuid, characteristicUuid;
    protected PatchList transform;


    public TransformedCharacteristicWrite(String details, UUID serviceUuid, UUID characteristicUuid, PatchList transform) {
        // Log lines show the same name as MaskedCharacteristicWrite, so the details text is what
        // tells them apart.
        super("masked characteristic write", details);
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.transform = transform;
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

        // The patches edit the value the characteristic object holds at execute time, such as one
        // left by an earlier read.
        byte[] data = characteristic.getValue();
        transform.apply(data);
        characteristic.setValue(data);

        if (!gatt.writeCharacteristic(characteristic)) {
            throw new GattException("failed to write characteristic: " + serviceUuid.toString() + " / " + characteristicUuid.toString());
        }
    }

}
