/*
 * Extends the base saver so that OTAUpdateListActivity's updates list is also kept. save and
 * restore call the base first, which handles enableRequested, then write or read the list as a
 * parcelable ArrayList under the key Updates.
 */
package com.velvemex.brushlink.ui.device

import android.os.Bundle
import com.velvemex.brushlink.ui.`BaseBluetoothActivity$$StateSaver`
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import java.util.HashMap

open class `OTAUpdateListActivity$$StateSaver`<T : OTAUpdateListActivity> : `BaseBluetoothActivity$$StateSaver`<T>() {

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper(
                "com.velvemex.brushlink.ui.device.OTAUpdateListActivity\$\$StateSaver",
                BUNDLERS)
    }

    override fun save(activity: T, bundle: Bundle) {
        super.save(activity, bundle)
        HELPER.putParcelableArrayList(bundle, "Updates", activity.updates)
    }

    override fun restore(activity: T, bundle: Bundle) {
        super.restore(activity, bundle)
        // Filling updates here is what lets onCreate show the list and onStart skip the network
        // load.
        activity.updates = HELPER.getParcelableArrayList(bundle, "Updates")
    }
}
