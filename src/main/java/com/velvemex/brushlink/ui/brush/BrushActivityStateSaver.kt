/*
 * Saves and restores BrushActivity's two @State flags in a Bundle through InjectionHelper. Both
 * save and restore run the base saver first so that inherited fields are handled. The key strings
 * link save to restore, so they must stay identical in both methods.
 */
package com.velvemex.brushlink.ui.brush

import android.os.Bundle

import com.velvemex.brushlink.ui.`BaseBluetoothActivity$$StateSaver`
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper

import java.util.HashMap

open class `BrushActivity$$StateSaver`<T : BrushActivity> : `BaseBluetoothActivity$$StateSaver`<T>() {

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("com.velvemex.brushlink.ui.brush.BrushActivity\$\$StateSaver", BUNDLERS)
    }

    override fun save(target: T, state: Bundle) {
        super.save(target, state)
        // A missing key on restore reads whatever HELPER.getBoolean returns for absent entries.
        HELPER.putBoolean(state, "AnglesUpdated", target.anglesUpdated)
        HELPER.putBoolean(state, "BrushingPlanUpdated", target.brushingPlanUpdated)
    }

    override fun restore(target: T, state: Bundle) {
        super.restore(target, state)
        target.anglesUpdated = HELPER.getBoolean(state, "AnglesUpdated")
        target.brushingPlanUpdated = HELPER.getBoolean(state, "BrushingPlanUpdated")
    }
}
