/*
 * Asks the API for firmware updates on the main dispatcher and keeps the newest build that is
 * higher than the installed one. checkForUpdates uses an atomic flag so only one check runs at a
 * time. It scans the returned list for the highest build number, then either publishes that update
 * through a local broadcast and DeviceManager or reports null to DeviceManager. After stop, no new
 * check starts, because the job is cancelled and the stopped flag is tested first, and
 * publishUpdate does nothing.
 */
package com.velvemex.brushlink.device

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvemex.brushlink.App
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.api.entities.FirmwareUpdate
import com.velvemex.brushlink.bluetooth.gatt.DeviceGattCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

class FirmwareUpdateChecker(private val deviceClient: DeviceGattCallback) : CoroutineScope {

    /**
     * Written only by a successful check: it holds the last published update and is reset to null
     * when a later check finds nothing newer, while a failed check leaves it unchanged.
     */
    var firmwareUpdate: FirmwareUpdate? = null
        private set
    private var stopped = false

    var notificationsSuppressed = false

    var dismissed = false

    /**
     * True while a check is in flight; the compareAndSet below makes an overlapping call return at
     * once, and every exit path clears it again.
     */
    private val checking = AtomicBoolean(false)
    val isChecking: Boolean
        get() = checking.get()

    private val job = Job()
    /**
     * Every check runs on the main thread under one shared job, so stop cancels them all together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job


    /**
     * UNDISPATCHED runs the body up to its first suspension in the caller's frame, so the stopped
     * and busy tests finish before the Job is returned.
     */
    fun checkForUpdates(
        firmwareVersionCode: String,
        firmwareVersionName: String,
        buildNumber: Int?
    ) = launch(start = CoroutineStart.UNDISPATCHED) {
        if (stopped) {
            return@launch
        }
        if (!checking.compareAndSet(false, true)) {
            return@launch
        }

        val accessToken = App.getInstance().accessToken
        if (accessToken == null) {
            checking.set(false)
            return@launch
        }

        // Without an installed build number there is nothing to compare against, so the flag is
        // released and no result is reported.
        if (buildNumber == null) {
            checking.set(false)
            return@launch
        }

        when (val result = ApiManager.listUpdates()) {
            is Result.Success -> {
                checking.set(false)

                // Pick the update with the highest build number
                var bestUpdate: FirmwareUpdate? = null
                var bestBuildNumber = 0
                for (update in result.value.updates) {
                    // Using strict less-than lets a later entry with an equal build replace an
                    // earlier one, and an entry with build 0 can still be picked. For example,
                    // builds 5, 7, 7 against installed 6 pick the second 7, and 7 > 6 publishes
                    // it.
                    if (update.buildNumber < bestBuildNumber) {
                        continue
                    }
                    bestBuildNumber = update.buildNumber
                    bestUpdate = update
                }
                if (bestUpdate == null || bestBuildNumber <= buildNumber) {
                    // Reached when the best build is not newer than the installed one, including
                    // when the list is empty. An update found by an earlier check is dropped.
                    firmwareUpdate = null
                    DeviceManager.onFirmwareUpdateAvailable(null)
                } else {
                    publishUpdate(bestUpdate)

                    // Notify device manager
                    DeviceManager.onFirmwareUpdateAvailable(bestUpdate)
                }
            }
            is Result.Failure -> {
                // A failure leaves firmwareUpdate as it was but still tells DeviceManager there is
                // no update.
                checking.set(false)

                // Notify device manager
                DeviceManager.onFirmwareUpdateAvailable(null)
            }
        }
    }

    fun stop() {
        stopped = true
        job.cancel()
    }

    private fun publishUpdate(update: FirmwareUpdate) {
        if (stopped) {
            return
        }
        this.firmwareUpdate = update

        // Receivers read the update from the "firmware_update" extra.
        val intent = Intent(DeviceManager.ACTION_FIRMWARE_UPDATE_AVAILABLE)
        intent.putExtra("firmware_update", update)
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent)
    }
}
