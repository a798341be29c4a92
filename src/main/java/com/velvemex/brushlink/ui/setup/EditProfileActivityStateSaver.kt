/*
 * Saves the four @State fields of EditProfileActivity into the instance-state Bundle and restores
 * them from it, each time after the base class handles its own state. The keys "DentalUser",
 * "InsuranceUser", "PreferredSessionLength" and "UserProfile" must match pair by pair between save
 * and restore.
 */
package com.velvemex.brushlink.ui.setup

import android.os.Bundle
import com.velvemex.brushlink.api.entities.LocalUserProfile
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import java.util.HashMap

class `EditProfileActivity$$StateSaver`<T : EditProfileActivity> : `BaseSetupActivity$$StateSaver`<T>() {

    override fun restore(target: T, savedState: Bundle) {
        super.restore(target, savedState)
        target.isDentalUser = HELPER.getBoolean(savedState, "DentalUser")
        target.isInsuranceUser = HELPER.getBoolean(savedState, "InsuranceUser")
        target.preferredSessionLength = HELPER.getInt(savedState, "PreferredSessionLength")
        // The nullable cast lets a missing profile restore as null, in which case onCreate reloads
        // it from ProfileManager.
        target.userProfile = HELPER.getParcelable(savedState, "UserProfile") as LocalUserProfile?
    }

    override fun save(target: T, state: Bundle) {
        super.save(target, state)
        HELPER.putBoolean(state, "DentalUser", target.isDentalUser)
        HELPER.putBoolean(state, "InsuranceUser", target.isInsuranceUser)
        HELPER.putInt(state, "PreferredSessionLength", target.preferredSessionLength)
        HELPER.putParcelable(state, "UserProfile", target.userProfile)
    }

    companion object {
        /**
         * This map stays empty, so every field goes through the plain typed put and get calls.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("com.velvemex.brushlink.ui.setup.EditProfileActivity\$\$StateSaver", BUNDLERS)
    }
}
