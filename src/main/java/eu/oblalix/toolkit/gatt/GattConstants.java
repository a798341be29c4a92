/*
 * Holds the descriptor UUID that NotificationCommand writes to.
 */
package eu.oblalix.toolkit.gatt;

import java.util.UUID;

public class GattConstants {
    public final static UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
