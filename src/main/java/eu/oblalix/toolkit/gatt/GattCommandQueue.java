/*
 * Runs GATT commands one at a time for a single BluetoothGatt and turns its callbacks into
 * completion events. enqueue appends to pending and calls runNext, which takes commands from the
 * front until one starts a request. That command stays in current until a read or write callback
 * on the same gatt matches it, using code 1 for reads and 2 for writes. complete then calls the
 * listener and starts the next command. A command whose execute throws GattException is completed
 * at once with GATT_FAILURE, and a disconnect drops everything.
 */
package eu.oblalix.toolkit.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import eu.oblalix.toolkit.gatt.command.GattCommand;

import java.util.ArrayList;
import java.util.List;

public class GattCommandQueue extends BluetoothGattCallback {

    /**
     * Commands waiting to run, in the order they were enqueued; runNext always takes index 0.
     */
    private List<GattCommand> pending = new ArrayList<GattCommand>();
    /**
     * The command whose request is in flight, or null when idle; while it is set, runNext starts
     * nothing.
     */
    private GattCommand current;
    private BluetoothGatt gatt;


    public GattCommandQueue(BluetoothGatt gatt) {
        this.gatt = gatt;
    }


    // === BluetoothGatt Callbacks ===
    // Operation codes passed to the match methods: 1 = read, 2 = write


    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (gatt != this.gatt) {
            return;
        }

        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Queued commands and the one in flight are dropped on disconnect, so a reconnect
            // starts with an empty queue.
            pending.clear();
            current = null;
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (gatt != this.gatt) {
            return;
        }

        if (current != null) {
            // A callback that does not match, such as a write to another descriptor, leaves
            // current waiting; the status is passed on unchanged, so listeners must check it for
            // failure.
            if (current.matchesDescriptor(descriptor, 2)) {
                complete(current, status);
            }
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (gatt != this.gatt) {
            return;
        }

        if (current != null) {
            if (current.matchesDescriptor(descriptor, 1)) {
                complete(current, status);
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (gatt != this.gatt) {
            return;
        }

        if (current != null) {
            if (current.matchesCharacteristic(characteristic, 2)) {
                complete(current, status);
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (gatt != this.gatt) {
            return;
        }

        if (current != null) {
            if (current.matchesCharacteristic(characteristic, 1)) {
                complete(current, status);
            }
        }
    }


    // === Main logic ===


    public void enqueue(GattCommand operation, OperationListener callback) {
        // The listener is stored on the command, so it may be null, and enqueuing the same command
        // again replaces it.
        operation.setListener(callback);
        pending.add(operation);
        runNext();
    }

    public void enqueue(GattCommand operation) {
        enqueue(operation, null);
    }

    private void complete(GattCommand op, int status) {
        OperationListener callback = op.getListener();
        // The listener runs while current still holds the finished command, so a command it
        // enqueues only waits in pending and is started by the runNext call below.
        if (callback != null)
            callback.onOperationFinished(op, status);
        current = null;
        runNext();
    }

    private void runNext() {
        if (current != null)
            return;

        while (!pending.isEmpty()) {
            current = pending.remove(0);
            Log.i("GattCommandQueue", "Performing " + current.getName() + ": " + current.getDetails());
            try {
                current.execute(gatt);
                break;
            } catch (GattException ex) {
                // The failed command's listener is told of the failure, and complete goes on with
                // the next one.
                Log.e("GattCommandQueue", "Failed to perform " + current.getName() + " (" + current.getDetails() + "): " + ex.getMessage());
                complete(current, BluetoothGatt.GATT_FAILURE);
                // The nested runNext may already have set current to a started command, so looping
                // on here would take another one from pending over it.
                return;
            }
        }
    }

}
