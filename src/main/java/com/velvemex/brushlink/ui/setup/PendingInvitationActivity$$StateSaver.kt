/*
 * Saves the invitation activity's invitation as a Parcelable under the key "Invitation" and reads
 * it back with a cast to Invitation?, which accepts a null value. Unlike the pairing saver, it
 * extends Injector.Object directly and calls no superclass save or restore.
 */
package com.velvemex.brushlink.ui.setup

import android.os.Bundle
import com.velvemex.brushlink.api.entities.Invitation
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

open class `PendingInvitationActivity$$StateSaver`<T : PendingInvitationActivity> : Injector.Object<T>() {
    override fun save(target: T, state: Bundle) {
        HELPER.putParcelable(state, "Invitation", target.invitation)
    }

    override fun restore(target: T, savedState: Bundle) {
        target.invitation = HELPER.getParcelable(savedState, "Invitation") as Invitation?
    }

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<out Any>>()
        private val HELPER = InjectionHelper(
            PendingInvitationActivity::class.java.name + "\$\$StateSaver",
            BUNDLERS
        )
    }
}
