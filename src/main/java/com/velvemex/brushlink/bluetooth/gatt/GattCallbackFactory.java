/*
 * Chooses which device client handles a Bluetooth connection, based on the name the device
 * advertises.
 */
package com.velvemex.brushlink.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;

import com.velvemex.brushlink.device.client.DeviceClientV1;
import com.velvemex.brushlink.device.client2.DeviceClient;
import com.velvemex.brushlink.services.BrushlinkBluetoothService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GattCallbackFactory {

    public static DeviceGattCallback createCallback(BrushlinkBluetoothService service, BluetoothDevice device) {

        String deviceName = device.getName();
        if (deviceName == null) deviceName = "";

        // Newer devices carry "logo" or "2." in their name
        if(deviceName.contains("logo") || deviceName.contains("2.")){
            String cleanName = deviceName.replaceAll("Brushlink", "").trim();
            String version = "";

            // Take the text between the parentheses
            Matcher matcher = Pattern.compile("\\((.+)\\)").matcher(cleanName);
            // matches() must cover the whole cleaned name. "Brushlink (2.0)" gives the version
            // "2.0", while "Brushlink logo (2.1)" leaves "logo (2.1)", which fails to match and
            // keeps the version empty.
            if(matcher.matches()){
                version = matcher.group(1).trim();
            }

            return new DeviceClient(service, version);
        }

        // Reached for any other name, including a null name that was replaced by the empty string.
        return new DeviceClientV1(service);
    }
}
