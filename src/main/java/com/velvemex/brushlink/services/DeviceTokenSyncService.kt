/*
 * Uploads the stored device token to the API as queued JobIntentService work. It returns early
 * when there is no device token, no access token, or the profile already marks the token as sent.
 * The sent flag is set only after a successful reply, and only if the app reports it is ready to
 * sync, so later runs keep uploading until then.
 */
package com.velvemex.brushlink.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.velvemex.brushlink.App
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.prefs.DevicePrefs
import com.velvemex.brushlink.prefs.ProfilePrefs
import kotlinx.coroutines.runBlocking

class DeviceTokenSyncService : JobIntentService() {
    companion object {
        /** The companion itself, so callers can write X.factory.enqueueWork(...) */
        @JvmField val factory = this

        /**
         * JobIntentService requires the same job id for every enqueue of a given service class, so
         * 1317 must stay fixed.
         */
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(
                context,
                DeviceTokenSyncService::class.java,
                1317,
                work
            )
        }
    }

    override fun onHandleWork(intent: Intent) {
        // Get the token
        val token = DevicePrefs.get(App.getInstance()).deviceToken
        if (token.isNullOrEmpty()) {
            return
        }

        val accessToken = App.getInstance().accessToken
        if (accessToken.isNullOrEmpty()) {
            return
        }

        // Check if the token is already synced
        val tokenSent = ProfilePrefs.get(App.getInstance()).getDeviceTokenSentOr(false)
        if (tokenSent) {
            return
        }

        // Upload to API
        runBlocking {
            when (val result = ApiManager.updateDeviceToken(token)) {
                is Result.Success -> {
                    if (result.value.success) {
                        val readyToSync = App.getInstance().isReadyToSync
                        // When the app is not ready, the flag stays false even though the upload
                        // succeeded, so the next run sends the token again.
                        if (readyToSync) {
                            // Write sent to prefs
                            ProfilePrefs.get(App.getInstance()).isDeviceTokenSent = true
                        }
                    }
                }
                is Result.Failure -> Unit
            }
        }
    }
}
