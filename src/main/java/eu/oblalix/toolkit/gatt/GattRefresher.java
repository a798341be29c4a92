/*
 * Calls the platform's refresh method on a BluetoothGatt by reflection, since it is looked up by
 * name at run time rather than called directly.
 */
package eu.oblalix.toolkit.gatt;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.lang.reflect.Method;

public class GattRefresher {

    /**
     * Refresh GATT cache of device
     * @return true if successful, false otherwise
     */
    public static boolean refresh(BluetoothGatt gatt) {
        try {
            // If no public no-argument method named refresh exists, getMethod throws, the catch
            // logs it, and refresh returns false.
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                return ((Boolean) refreshMethod.invoke(gatt)).booleanValue();
            }
        } catch (Exception ex) {
            Log.e("BluetoothGattHacks", "An exception occured while refreshing device");
        }
        return false;
    }

}
