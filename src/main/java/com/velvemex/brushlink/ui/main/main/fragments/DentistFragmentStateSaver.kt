/*
 * Saver for DentistFragment: dentistResponse is written as a Parcelable under "DentistResponse"
 * and read back under the same key.
 */
package com.velvemex.brushlink.ui.main.main.fragments

import android.os.Bundle

import com.velvemex.brushlink.api.responses.DentistResponse
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

import java.util.HashMap

class `DentistFragment$$StateSaver`<T : DentistFragment> : Injector.Object<T>() {

    override fun save(target: T, state: Bundle) {
        HELPER.putParcelable(state, "DentistResponse", target.dentistResponse)
    }

    override fun restore(target: T, state: Bundle) {
        // Gives null when the bundle holds no such entry.
        target.dentistResponse = HELPER.getParcelable<DentistResponse>(state, "DentistResponse")
    }

    companion object {

        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * Key prefix for this saver, built from its own class name.
         */
        private val HELPER = InjectionHelper(
            "com.velvemex.brushlink.ui.main.main.fragments.DentistFragment\$\$StateSaver",
            BUNDLERS
        )
    }
}
