/*
 * One level in a chain of Android-State savers. BaseBluetoothActivity's saver handles its own
 * fields and this one adds the setup activity's fragment extras. Subclasses such as the
 * registration saver extend it again in the same way.
 */
package com.velvemex.brushlink.ui.setup

import android.os.Bundle
import com.velvemex.brushlink.ui.`BaseBluetoothActivity$$StateSaver`
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import java.util.HashMap

/**
 * Adds fragmentExtras under "FragmentExtras" to the fields the Bluetooth base saver writes. The
 * super calls run first, so every level's fields share one bundle.
 */
open class `BaseSetupActivity$$StateSaver`<T : BaseSetupActivity> : `BaseBluetoothActivity$$StateSaver`<T>() {

    override fun save(target: T, state: Bundle) {
        super.save(target, state)
        HELPER.putParcelableArrayList(state, "FragmentExtras", target.fragmentExtras)
    }

    override fun restore(target: T, state: Bundle) {
        super.restore(target, state)
        // A bundle without the list restores an empty ArrayList, so fragmentExtras is never null
        // after restore.
        target.fragmentExtras = HELPER.getParcelableArrayList(state, "FragmentExtras") ?: ArrayList()
    }

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * The name is built at run time from the class, which gives the same prefix a literal
         * class name would.
         */
        private val HELPER = InjectionHelper(BaseSetupActivity::class.java.name + "\$\$StateSaver", BUNDLERS)
    }
}
