/*
 * Reads one characteristic, found by service and characteristic UUID, as a queued command. execute
 * only starts the read on the BluetoothGatt; the value arrives later through onCharacteristicRead,
 * where the queue asks matchesCharacteristic whether this command is the one that finished. Any
 * lookup failure or a refused read throws GattException, which the queue turns into a GATT_FAILURE
 * completion.
 */
package eu.oblalix.toolkit.gatt.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import eu.oblalix.toolkit.gatt.GattException;

import java.util.UUID;

public class CharacteristicReadCommand extends GattCommand {

    protected UUID serviceUuid, characteristicUuid;


    /**
     * This command reads specified value. Results are returned to OperationListener.
     * @param details Details of command for the log
     */
    public CharacteristicReadCommand(String details, UUID serviceUuid, UUID characteristicUuid) {
        // The details text is used in log lines.
        super("characteristic read", details);
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    @Override
    public boolean matchesCharacteristic(BluetoothGattCharacteristic characteristic, int operation) {
        // Only a read callback (code 1) matches, and both UUIDs must agree, so a characteristic
        // with the same UUID in another service does not complete this command.
        return operation == 1 &&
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

        // readCharacteristic returning false means the request was not started, so no callback
        // would ever arrive to complete the command; throwing hands it back to the queue instead.
        if (!gatt.readCharacteristic(characteristic)) {
            throw new GattException("failed to read characteristic: " + serviceUuid.toString() + " / " + characteristicUuid.toString());
        }
    }

}
