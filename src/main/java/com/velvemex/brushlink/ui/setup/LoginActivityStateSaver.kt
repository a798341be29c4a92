/*
 * Writes LoginActivity's five @State fields into a Bundle and reads them back under the same
 * string keys, after the base setup activity's saver has handled its own fields. The save and
 * restore keys must match exactly, or that field is lost on recreation.
 */
package com.velvemex.brushlink.ui.setup

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper

open class `LoginActivity$$StateSaver`<T : LoginActivity> : `BaseSetupActivity$$StateSaver`<T>() {

    override fun save(target: T, state: Bundle) {
        super.save(target, state)
        HELPER.putBoolean(state, "DentalUser", target.isDentalUser)
        HELPER.putBoolean(state, "InsuranceUser", target.isInsuranceUser)
        HELPER.putInt(state, "PreferredSessionLength", target.preferredSessionLength)
        HELPER.putString(state, "SerialNumber", target.serialNumber)
        // The profile is stored as a Parcelable, so LocalUserProfile must implement it.
        HELPER.putParcelable(state, "UserProfile", target.userProfile)
    }

    override fun restore(target: T, state: Bundle) {
        super.restore(target, state)
        target.isDentalUser = HELPER.getBoolean(state, "DentalUser")
        target.isInsuranceUser = HELPER.getBoolean(state, "InsuranceUser")
        target.preferredSessionLength = HELPER.getInt(state, "PreferredSessionLength")
        target.serialNumber = HELPER.getString(state, "SerialNumber")
        target.userProfile = HELPER.getParcelable(state, "UserProfile")
    }

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * The helper is keyed by the activity's class name and has no custom bundlers registered.
         */
        private val HELPER = InjectionHelper(LoginActivity::class.java.name + "\$\$StateSaver", BUNDLERS)
    }
}
