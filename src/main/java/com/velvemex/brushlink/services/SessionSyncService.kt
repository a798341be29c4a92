/*
 * Runs ProfileManager.syncBrushingSessions as queued JobIntentService work, with fixed job id 1766
 * for every enqueue of this class.
 */
package com.velvemex.brushlink.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.velvemex.brushlink.brushing.ProfileManager
import kotlinx.coroutines.runBlocking

class SessionSyncService : JobIntentService() {
    companion object {
        /** The companion itself, so callers can write X.factory.enqueueWork(...) */
        @JvmField val factory = this

        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(
                context,
                SessionSyncService::class.java,
                1766,
                work
            )
        }
    }

    override fun onHandleWork(intent: Intent) {
        // runBlocking keeps the worker thread busy until the sync suspends no more, since
        // JobIntentService treats the work as finished once onHandleWork returns.
        runBlocking { ProfileManager.syncBrushingSessions() }
    }
}
