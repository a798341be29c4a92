/*
 * Saves and restores MainFragment's selected tab id and its userProfileUpdated flag through the
 * instance-state Bundle, with the same two keys on both sides.
 */
package com.velvemex.brushlink.ui.main.main

import android.os.Bundle

import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

import java.util.HashMap

class `MainFragment$$StateSaver`<T : MainFragment> : Injector.Object<T>() {

    override fun save(target: T, state: Bundle) {
        HELPER.putInt(state, "SelectedTabId", target.selectedTabId)
        HELPER.putBoolean(state, "UserProfileUpdated", target.userProfileUpdated)
    }

    override fun restore(target: T, state: Bundle) {
        // With no saved values, the tab id comes back as 0 and the flag as false.
        target.selectedTabId = HELPER.getInt(state, "SelectedTabId")
        target.userProfileUpdated = HELPER.getBoolean(state, "UserProfileUpdated")
    }

    companion object {

        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * Keys are prefixed with this saver's own class name.
         */
        private val HELPER = InjectionHelper(
            "com.velvemex.brushlink.ui.main.main.MainFragment\$\$StateSaver",
            BUNDLERS
        )
    }
}
