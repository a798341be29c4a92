package eu.oblalix.toolkit.gatt;

import eu.oblalix.toolkit.gatt.command.GattCommand;

/**
 * Receives the GATT status once the queue sees a command's matching callback.
 */
public interface OperationListener {

    /**
     * A command whose execute throws is reported with GATT_FAILURE.
     */
    void onOperationFinished(GattCommand op, int status);

}
