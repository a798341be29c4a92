package eu.oblalix.toolkit.gatt;

import eu.oblalix.toolkit.gatt.command.GattCommand;

/**
 * Receives the GATT status once the queue sees a command's matching callback.
 */
public interface OperationListener {

    /**
     * Not called for a command whose execute throws; the queue only logs those.
     */
    void onOperationFinished(GattCommand op, int status);

}
