/*
 * Unchecked error thrown by command execute; the queue reports it as GATT_FAILURE.
 */
package eu.oblalix.toolkit.gatt;

public class GattException extends RuntimeException {

    public GattException() {
        super();
    }

    public GattException(String msg) {
        super(msg);
    }

}
