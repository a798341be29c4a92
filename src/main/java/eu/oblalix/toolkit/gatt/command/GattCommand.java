/*
 * Base of every queued GATT command: it carries a name and details for log lines and the listener
 * the queue calls on completion. Subclasses start one request in execute and override a match
 * method so the queue can tell which callback finishes them.
 */
package eu.oblalix.toolkit.gatt.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import eu.oblalix.toolkit.gatt.GattException;
import eu.oblalix.toolkit.gatt.OperationListener;

public abstract class GattCommand {

    public String name;
    public String details;
    private OperationListener listener;


    public GattCommand(String name, String details) {
        this.name = name;
        this.details = details;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public OperationListener getListener() {
        return listener;
    }


    /**
     * Must either start exactly one request and return, leaving the queue waiting for a callback,
     * or throw GattException so the queue completes it with GATT_FAILURE.
     */
    public abstract void execute(BluetoothGatt gatt) throws GattException;

    /**
     * Both match methods return false by default; a command that overrides neither is never
     * matched and stays in current until disconnect.
     */
    public boolean matchesCharacteristic(BluetoothGattCharacteristic characteristic, int operation) {
        return false;
    }

    public boolean matchesDescriptor(BluetoothGattDescriptor descriptor, int operation) {
        return false;
    }

}
