/*
 * Copies the pairing activity's serial number into a Bundle and back under the key "SerialNumber".
 * Each method runs the base setup saver first, so the base fields are handled before this one.
 * Both methods go through one helper, keyed by the activity's class name, with an empty bundler
 * map.
 */
package com.velvemex.brushlink.ui.setup

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper

open class `PairDeviceActivity$$StateSaver`<T : PairDeviceActivity> : `BaseSetupActivity$$StateSaver`<T>() {

    override fun save(target: T, state: Bundle) {
        super.save(target, state)

        HELPER.putString(state, "SerialNumber", target.getSerialNumber())
    }

    override fun restore(target: T, savedState: Bundle) {
        super.restore(target, savedState)

        // The value goes back through the public setter, so a missing entry simply leaves
        // serialNumber as whatever the helper returns.
        target.setSerialNumber(HELPER.getString(savedState, "SerialNumber"))
    }

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<out Any>>()
        private val HELPER = InjectionHelper(
            PairDeviceActivity::class.java.name + "\$\$StateSaver",
            BUNDLERS
        )
    }
}
