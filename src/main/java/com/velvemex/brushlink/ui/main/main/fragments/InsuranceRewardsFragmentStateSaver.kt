/*
 * Saves and restores InsuranceRewardsFragment.lastResponse as a Parcelable under the
 * "LastResponse" key in the fragment's state Bundle, through a shared InjectionHelper.
 */
package com.velvemex.brushlink.ui.main.main.fragments

import android.os.Bundle

import com.velvemex.brushlink.api.responses.InsuranceRewardsResponse
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

import java.util.HashMap

class `InsuranceRewardsFragment$$StateSaver`<T : InsuranceRewardsFragment> : Injector.Object<T>() {

    override fun save(target: T, state: Bundle) {
        HELPER.putParcelable(state, "LastResponse", target.lastResponse)
    }

    override fun restore(target: T, state: Bundle?) {
        // The restore side reads the same key as save, so renaming one key without the other loses
        // the response across recreation.
        target.lastResponse = HELPER.getParcelable<InsuranceRewardsResponse>(state, "LastResponse")
    }

    companion object {

        /**
         * Left empty because the only field goes through putParcelable and getParcelable.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper(
            "com.velvemex.brushlink.ui.main.main.fragments.InsuranceRewardsFragment\$\$StateSaver",
            BUNDLERS
        )

    }
}
