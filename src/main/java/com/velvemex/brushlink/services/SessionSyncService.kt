package com.velvemex.brushlink.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.core.app.l
import com.velvemex.brushlink.brushing.ProfileManager
import kotlinx.coroutines.runBlocking

class SessionSyncService : l() {
    companion object {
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
        // Blocking keeps this work running until syncBrushingSessions finishes. The work ends when
        // this method returns.
        runBlocking { ProfileManager.syncBrushingSessions() }
    }
}
