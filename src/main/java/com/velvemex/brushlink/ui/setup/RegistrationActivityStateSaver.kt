/*
 * Top of the saver chain for RegistrationActivity. Each save or restore first runs the setup and
 * Bluetooth levels, then handles the registration form's own six fields, all in one Bundle. The
 * class is open, so a further subclass can add its fields the same way.
 */
package com.velvemex.brushlink.ui.setup

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper

open class `RegistrationActivity$$StateSaver`<T : RegistrationActivity> : `BaseSetupActivity$$StateSaver`<T>() {

    override fun save(target: T, state: Bundle) {
        super.save(target, state)
        // Each key written here must match the key read back in restore.
        HELPER.putBoolean(state, "DentalUser", target.isDentalUser)
        HELPER.putString(state, "Email", target.email)
        HELPER.putBoolean(state, "InsuranceUser", target.isInsuranceUser)
        HELPER.putInt(state, "PreferredSessionLength", target.preferredSessionLength)
        HELPER.putString(state, "SerialNumber", target.serialNumber)
        HELPER.putParcelable(state, "UserProfile", target.userProfile)
    }

    override fun restore(target: T, state: Bundle) {
        super.restore(target, state)
        target.isDentalUser = HELPER.getBoolean(state, "DentalUser")
        // Strings and the Parcelable profile come back as null when absent, while the boolean and
        // int fall back to false and 0.
        target.email = HELPER.getString(state, "Email")
        target.isInsuranceUser = HELPER.getBoolean(state, "InsuranceUser")
        target.preferredSessionLength = HELPER.getInt(state, "PreferredSessionLength")
        target.serialNumber = HELPER.getString(state, "SerialNumber")
        target.userProfile = HELPER.getParcelable(state, "UserProfile")
    }

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * This class has its own helper with its own name as prefix, separate from the one in
         * BaseSetupActivity's saver.
         */
        private val HELPER = InjectionHelper(RegistrationActivity::class.java.name + "\$\$StateSaver", BUNDLERS)
    }
}
