/*
 * Turns notifications for one characteristic on or off. It first enables or disables local
 * delivery with setCharacteristicNotification, then writes the matching value to the descriptor
 * named in GattConstants through the inherited descriptor write. The queue completes it on
 * onDescriptorWrite via the inherited match.
 */
package eu.oblalix.toolkit.gatt.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import eu.oblalix.toolkit.gatt.GattConstants;
import eu.oblalix.toolkit.gatt.GattException;

import java.util.UUID;

public class NotificationCommand extends DescriptorWriteCommand {

    private final boolean enable;


    public NotificationCommand(String details, UUID serviceUuid, UUID characteristicUuid, boolean enable) {
        // The descriptor value is fixed here from enable, one of the two platform constants.
        super(details, serviceUuid, characteristicUuid, GattConstants.clientConfigUuid,
                enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        this.enable = enable;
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

        // If enabling local delivery fails, no descriptor write is started; otherwise
        // super.execute looks up the service and characteristic again before writing.
        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            throw new GattException("failed to call setCharacteristicNotification: " + serviceUuid.toString() + " / " + characteristicUuid.toString());
        }

        super.execute(gatt);
    }

}
