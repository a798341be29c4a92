/*
 * Saves and restores BaseBluetoothActivity's enableRequested flag in a Bundle under the key
 * EnableRequested, using the Android-State injector. Subclass savers call save and restore here
 * first, then handle their own fields.
 */
package com.velvemex.brushlink.ui

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

open class `BaseBluetoothActivity$$StateSaver`<T : BaseBluetoothActivity> : Injector.Object<T>() {

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper(
                "com.velvemex.brushlink.ui.BaseBluetoothActivity\$\$StateSaver",
                BUNDLERS)
    }

    override fun save(activity: T, bundle: Bundle) {
        HELPER.putBoolean(bundle, "EnableRequested", activity.enableRequested)
    }

    override fun restore(activity: T, bundle: Bundle) {
        activity.enableRequested = HELPER.getBoolean(bundle, "EnableRequested")
    }
}
