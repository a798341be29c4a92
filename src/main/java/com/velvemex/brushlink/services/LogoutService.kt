/*
 * Completes a logout left pending by sending the saved logout access token and region to the API.
 * The pending flag, token and region stored in ProfilePrefs form a record that survives restarts,
 * so the job can be re-enqueued until the API confirms. All three are cleared together once the
 * logout is done or there is no token to send.
 */
package com.velvemex.brushlink.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.velvemex.brushlink.App
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.prefs.ProfilePrefs
import kotlinx.coroutines.runBlocking

class LogoutService : JobIntentService() {
    companion object {
        /** The companion itself, so callers can write X.factory.enqueueWork(...) */
        @JvmField val factory = this

        /**
         * JobIntentService needs one constant job id per service class, here 1239.
         */
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(
                context,
                LogoutService::class.java,
                1239,
                work
            )
        }
    }

    override fun onHandleWork(intent: Intent) {
        val prefs = ProfilePrefs.get(App.getInstance())

        // Check if a final logout is still pending
        if (!prefs.isLogoutPending) {
            return
        }

        // Get logout access token and region
        val accessToken = prefs.getLogoutAccessToken()
        // With no saved token the API cannot be called, so the pending logout is simply dropped.
        if (accessToken.isEmpty()) {
            // Mark the logout as complete
            prefs.isLogoutPending = false
            prefs.setLogoutAccessToken(null)
            prefs.logoutRegionId = null

            return
        }

        // An empty stored region falls back to "uk".
        val regionId = prefs.logoutRegionId.let {
            if (it.isEmpty()) {
                "uk"
            } else {
                it
            }
        }

        // Perform a final logout
        runBlocking {
            // On failure, or a reply whose success is false, all three stored values are kept so a
            // later run retries with the same token and region.
            val result = ApiManager.finishLogout(regionId, accessToken)
            when (result) {
                is Result.Success -> {
                    if (result.value.success) {
                        // Mark the logout as complete
                        prefs.isLogoutPending = false
                        prefs.setLogoutAccessToken(null)
                        prefs.logoutRegionId = null
                    }
                }
                is Result.Failure -> Unit
            }
        }

    }
}
