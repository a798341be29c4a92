/*
 * Writes a fixed byte array to one descriptor, found through its service and characteristic, as a
 * queued command. execute looks up each level in turn, throwing GattException at the first one
 * missing, then sets the value and starts the write. The queue completes the command when
 * onDescriptorWrite delivers a descriptor that matchesDescriptor accepts with code 2.
 * NotificationCommand extends this class and reuses both the matching and the write.
 */
package eu.oblalix.toolkit.gatt.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import eu.oblalix.toolkit.gatt.GattException;

import java.util.UUID;

public class DescriptorWriteCommand extends GattCommand {

    protected UUID serviceUuid, characteristicUuid, descriptorUuid;
    protected byte[] value;


    public DescriptorWriteCommand(String details, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] value) {
        super("descriptor write", details);
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
        this.value = value;
    }

    @Override
    public boolean matchesDescriptor(BluetoothGattDescriptor descriptor, int operation) {
        // All three UUIDs must agree, so the same descriptor UUID under another characteristic or
        // service does not complete this command.
        return operation == 2 &&
               descriptor.getUuid().equals(descriptorUuid) && 
               descriptor.getCharacteristic().getUuid().equals(characteristicUuid) &&
               descriptor.getCharacteristic().getService().getUuid().equals(serviceUuid);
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

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
        if (descriptor == null) {
            throw new GattException("descriptor not found: " + serviceUuid.toString() + " / " + characteristicUuid.toString() + " / " + descriptorUuid.toString());
        }

        // writeDescriptor sends the value held by the descriptor object, so it is set just before
        // the call.
        descriptor.setValue(value);
        if (!gatt.writeDescriptor(descriptor)) {
            throw new GattException("failed to write descriptor: " + serviceUuid.toString() + " / " + characteristicUuid.toString() + " / " + descriptorUuid.toString());
        }
    }

}
