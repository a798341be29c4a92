/*
 * Android-State saver for ChildAuthorizationFragment: save writes currentState into the
 * instance-state Bundle and restore reads it back, both under the key "CurrentState".
 */
package com.velvemex.brushlink.ui.main.child_authorization

import android.os.Bundle

import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

import java.util.HashMap

class `ChildAuthorizationFragment$$StateSaver`<T : ChildAuthorizationFragment> : Injector.Object<T>() {

    override fun save(target: T, state: Bundle) {
        HELPER.putInt(state, "CurrentState", target.currentState)
    }

    override fun restore(target: T, state: Bundle) {
        // A bundle without the key gives 0.
        target.currentState = HELPER.getInt(state, "CurrentState")
    }

    companion object {

        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * The helper prefixes each key with this saver's class name, so keys from several savers
         * can share one Bundle. BUNDLERS stays empty because only built-in types are stored.
         */
        private val HELPER = InjectionHelper(
            "com.velvemex.brushlink.ui.main.child_authorization.ChildAuthorizationFragment\$\$StateSaver",
            BUNDLERS
        )
    }
}
