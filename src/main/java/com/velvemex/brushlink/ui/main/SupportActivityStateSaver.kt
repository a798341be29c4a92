/*
 * Saves and restores SupportActivity's six @State fields to and from a Bundle under fixed keys.
 * The base activity's state is handled first in both save and restore.
 */
package com.velvemex.brushlink.ui.main

import android.os.Bundle
import com.velvemex.brushlink.ui.`BaseBluetoothActivity$$StateSaver`
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import java.util.HashMap

open class `SupportActivity$$StateSaver`<T : SupportActivity> : `BaseBluetoothActivity$$StateSaver`<T>() {

  override fun save(target: T, state: Bundle) {
    super.save(target, state)
    // Boxed put and get calls keep null distinct from false or zero, so "not yet known" survives a
    // restore.
    HELPER.putBoxedBoolean(state, "BluetoothStatus", target.bluetoothStatus)
    HELPER.putBoxedInt(state, "DeviceBatteryLevel", target.deviceBatteryLevel)
    HELPER.putString(state, "DeviceFirmwareVersion", target.deviceFirmwareVersion)
    HELPER.putString(state, "DeviceSerialNumber", target.deviceSerialNumber)
    HELPER.putBoxedBoolean(state, "NetworkAccessState", target.networkAccessState)
    HELPER.putString(state, "UserEmail", target.userEmail)
  }

  /**
   * Reads the same keys that save writes; a key missing from the bundle gives null for these boxed
   * and string fields.
   */
  override fun restore(target: T, state: Bundle) {
    super.restore(target, state)
    target.bluetoothStatus = HELPER.getBoxedBoolean(state, "BluetoothStatus")
    target.deviceBatteryLevel = HELPER.getBoxedInt(state, "DeviceBatteryLevel")
    target.deviceFirmwareVersion = HELPER.getString(state, "DeviceFirmwareVersion")
    target.deviceSerialNumber = HELPER.getString(state, "DeviceSerialNumber")
    target.networkAccessState = HELPER.getBoxedBoolean(state, "NetworkAccessState")
    target.userEmail = HELPER.getString(state, "UserEmail")
  }

  companion object {

    private val BUNDLERS = HashMap<String, Bundler<*>>()
    /**
     * The helper is keyed by this saver's class name and uses an empty bundler map, since every
     * field here has a built-in Bundle type.
     */
    private val HELPER = InjectionHelper("com.velvemex.brushlink.ui.main.SupportActivity\$\$StateSaver", BUNDLERS)
  }
}
