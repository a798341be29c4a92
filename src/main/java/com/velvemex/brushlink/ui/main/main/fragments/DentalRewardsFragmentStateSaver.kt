/*
 * Saver for DentalRewardsFragment: the last RewardsResponse goes into the instance-state Bundle as
 * a Parcelable and comes back into lastResponse on restore.
 */
package com.velvemex.brushlink.ui.main.main.fragments

import android.os.Bundle

import com.velvemex.brushlink.api.responses.RewardsResponse
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

import java.util.HashMap

class `DentalRewardsFragment$$StateSaver`<T : DentalRewardsFragment> : Injector.Object<T>() {

    override fun save(target: T, state: Bundle) {
        HELPER.putParcelable(state, "LastResponse", target.lastResponse)
    }

    override fun restore(target: T, state: Bundle) {
        // A missing entry restores lastResponse as null. The type argument tells the helper which
        // Parcelable type to return.
        target.lastResponse = HELPER.getParcelable<RewardsResponse>(state, "LastResponse")
    }

    companion object {

        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper(
            "com.velvemex.brushlink.ui.main.main.fragments.DentalRewardsFragment\$\$StateSaver",
            BUNDLERS
        )
    }
}
