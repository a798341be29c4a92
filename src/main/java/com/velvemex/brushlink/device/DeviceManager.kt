/*
 * DeviceManager is a process-wide singleton that follows one brush device through scanning,
 * connecting, connecting up, syncing, entering bootloader mode and disconnecting. Position reports
 * are posted to a main-looper handler and fanned out to listeners, and a 2000 ms watchdog
 * disconnects the client when reports stop. During a sync, offline samples build an
 * OfflineBrushHandler that is finished on cleanup, on finish or on disconnect. The update checker
 * lives from onConnected to onBootloaderEntered or onDisconnected and is guarded by its own lock.
 * tryStartSync starts a sync only after onReady, finished app setup, and no pending update check
 * or undismissed update; every state change is announced as a local broadcast.
 */
package com.velvemex.brushlink.device

import android.content.Intent
import android.content.IntentFilter
import android.os.Message
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvemex.brushlink.App
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.entities.BrushingPlan
import com.velvemex.brushlink.api.entities.FirmwareUpdate
import com.velvemex.brushlink.api.entities.User
import com.velvemex.brushlink.bluetooth.gatt.DeviceGattCallback
import com.velvemex.brushlink.brushing.OfflineBrushHandler
import com.velvemex.brushlink.brushing.PositionListener
import com.velvemex.brushlink.brushing.ProfileManager
import com.velvemex.brushlink.prefs.ProfilePrefs
import com.velvemex.brushlink.services.SessionSyncService
import eu.oblalix.toolkit.util.WeakHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Messages sent through handler come back to onMessage, so this object is both the sender and the
 * receiver of its own position and timeout messages.
 */
object DeviceManager : WeakHandler.Callback {

    /**
     * Called from onMessage in insertion order. A listener added twice is called twice, and one
     * removeListener call removes only one of those entries.
     */
    private val listeners: MutableList<PositionListener>
    private val handler: WeakHandler
    private val lock: Any

    /**
     * Holds one of the CONNECTION_STATE_* values; the initial 0 equals
     * CONNECTION_STATE_DISCONNECTED.
     */
    var connectionState: Int = 0
        private set
    /**
     * Cleared on every connect and disconnect and set only by onReady; it is the first gate
     * tryStartSync checks.
     */
    private var deviceReady: Boolean = false
    var deviceClient: DeviceGattCallback? = null
        private set
    private var updateChecker: FirmwareUpdateChecker? = null
    /**
     * Non-null between startOfflineSession and the next commit; at most one session is open at a
     * time.
     */
    private var offlineSession: OfflineBrushHandler? = null

    // Set when the update checker should be stopped as soon as it is created
    private var pendingUpdateCancel: Boolean = false

    /**
     * Each device getter below reads from the current client. With no client the nullable ones
     * return null, the Boolean ones false, and syncProgress returns -1, which is outside any real
     * progress value.
     */
    val batteryLevel: Int?
        get() = if (deviceClient != null) deviceClient!!.batteryLevel else null

    val batteryPercentage: Int?
        get() = if (deviceClient != null) deviceClient!!.batteryPercentage else null

    val firmwareVersionCode: String?
        get() = if (deviceClient != null) deviceClient!!.firmwareVersionCode else null

    val firmwareVersionName: String?
        get() = if (deviceClient != null) deviceClient!!.firmwareVersionName else null

    val firmwareBuildNumber: Int?
        get() = if (deviceClient != null) deviceClient!!.firmwareBuildNumber else null

    val isBootloaderMode: Boolean
        get() = deviceClient != null && deviceClient!!.isBootloaderMode

    val serialNumber: String?
        get() = if (deviceClient != null) deviceClient!!.serialNumber else null

    val isSyncing: Boolean
        get() = deviceClient != null && deviceClient!!.isSyncing

    val syncProgress: Float
        get() = if (deviceClient != null) deviceClient!!.progress else -1f

    /**
     * Written by onSyncFinished with the wall-clock time in milliseconds.
     */
    val lastSyncTime: Long
        get() = ProfilePrefs.get(App.getInstance()).lastSyncTime

    /**
     * Read back from the value that saveLastSyncSessionId stores.
     */
    val lastSyncSessionId: Int
        get() = ProfilePrefs.get(App.getInstance()).lastSyncSessionId

    /**
     * Gives null when there is no checker or while suppressFirmwareUpdateNotifications has suppressed
     * notifications.
     */
    val pendingFirmwareUpdate: FirmwareUpdate?
        get() {
            // Read under lock so the checker cannot be replaced or stopped between the null check
            // and the field reads.
            synchronized(lock) {
                return if (updateChecker == null || updateChecker!!.notificationsSuppressed) {
                    null
                } else updateChecker!!.firmwareUpdate
            }
        }

    init {
        this.listeners = ArrayList()
        // Bound to the main looper, so positions reported from any thread reach listeners on the
        // main thread.
        this.handler = WeakHandler(App.getInstance().mainLooper, this)
        this.lock = Any()
    }

    fun addListener(listener: PositionListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PositionListener) {
        listeners.remove(listener)
    }

    @Synchronized
    fun onScanStarted() {
        Log.i(TAG, "Connection state changed: scanning")

        connectionState = CONNECTION_STATE_SCANNING
        broadcastConnectionState()
    }

    @Synchronized
    fun onConnecting() {
        Log.i(TAG, "Connection state changed: connecting")

        connectionState = CONNECTION_STATE_CONNECTING
        broadcastConnectionState()
    }

    /**
     * deviceReady is reset so a new client cannot sync before its own onReady. A cancel requested
     * earlier through markPendingUpdateCancel stops the fresh checker right away, and the flag is
     * cleared either way, so it affects only one connection.
     */
    @Synchronized
    fun onConnected(deviceClient: DeviceGattCallback) {
        Log.i(TAG, "Connection state changed: connected")

        connectionState = CONNECTION_STATE_CONNECTED
        this.deviceClient = deviceClient
        this.deviceReady = false

        synchronized(lock) {
            this.updateChecker = FirmwareUpdateChecker(deviceClient)

            if (pendingUpdateCancel)
                updateChecker!!.stop()

            pendingUpdateCancel = false
        }

        broadcastConnectionState()
    }

    @Synchronized
    fun reportPosition(position: Int) {
        // Each report re-arms the timeout that fires when the device goes silent
        handler.removeMessages(MESSAGE_TIMEOUT)
        // Each report pushes the timeout 2000 ms further out. If it fires, onMessage calls
        // disconnect on the client.
        handler.sendEmptyMessageDelayed(MESSAGE_TIMEOUT, 2000)

        // The position travels in arg1; arg2 is unused and set to 0.
        handler.obtainMessage(MESSAGE_POSITION, position, 0).sendToTarget()
    }

    @Synchronized
    fun onSyncStarted() {
        Log.i(TAG, "Sync started")
    }

    @Synchronized
    fun onSyncCleanupStarted() {
        Log.i(TAG, "Sync cleanup started")

        // Any session still open when cleanup begins is finished here, so its samples are not
        // lost.
        if (offlineSession != null)
            commitOfflineSession()

        offlineSession = null
    }

    @Synchronized
    fun startOfflineSession(sessionId: Int, timestamp: Long) {
        // Finishing the previous session before starting a new one keeps at most one open.
        if (offlineSession != null)
            commitOfflineSession()

        Log.i(TAG, "Starting offline session (id: $sessionId, timestamp: $timestamp)...")

        val user: User = ProfileManager.requireCurrentUser
        val plan =
            BrushingPlan.getBrushingPlanForSessionLength(2)

        offlineSession = OfflineBrushHandler.start(user, plan, ProfileManager.getAngles(),
                0.1f,
                timestamp)

        // Tells receivers that offline data has started arriving.
        broadcastSyncChanged()
    }

    @Synchronized
    fun updateOfflineSession(timestamp: Long, position: Int) {
        // The watchdog is re-armed before the null check, so offline samples keep the connection
        // alive even with no session open. Samples at 0 ms and 1500 ms move the timeout from 2000
        // ms to 3500 ms.
        handler.removeMessages(MESSAGE_TIMEOUT)
        handler.sendEmptyMessageDelayed(MESSAGE_TIMEOUT, 2000)

        if (offlineSession == null)
            return

        offlineSession!!.setUpdatedAt(timestamp)
        offlineSession!!.recordSample(position)
    }

    @Synchronized
    fun onSyncFinished() {
        Log.i(TAG, "Sync finished")

        val now = System.currentTimeMillis()
        val prefs = ProfilePrefs.get(App.getInstance())

        prefs.lastSyncTime = now

        // The session is finished before the sync service work is enqueued below.
        if (offlineSession != null)
            commitOfflineSession()

        broadcastSyncChanged()

        // Hands the upload of stored sessions to SessionSyncService in the background.
        SessionSyncService.enqueueWork(App.getInstance(),
                Intent(App.getInstance(), SessionSyncService::class.java))
    }

    @Synchronized
    fun handleBatteryLevel(batteryPercentage: Int, batteryLevel: Int?) {
        // The broadcast goes out at once on the caller's thread. The upload runs on the IO
        // dispatcher in GlobalScope, not tied to any lifecycle, and its result is not awaited.
        broadcastBatteryLevel(batteryPercentage, batteryLevel)

        GlobalScope.launch(Dispatchers.IO) {
            ApiManager.setBatteryLevel(batteryPercentage)
        }
    }

    @Synchronized
    fun setFirmwareVersion(versionCode: String, versionName: String, buildNumber: Int?) {
        // The broadcast reads version values from the client getters, not from these parameters;
        // the parameters go only to the checker. With no checker, as after bootloader entry, no
        // check runs.
        broadcastFirmwareChanged()

        synchronized(lock) { updateChecker?.checkForUpdates(versionCode, versionName, buildNumber) }
    }

    @Synchronized
    fun setSerialNumber(serialNumber: String) {
        // The serial is stored before the broadcast, and the broadcast's extra comes from the
        // client's serialNumber getter.
        ProfilePrefs.get(App.getInstance()).setPairedSerialNumber(serialNumber)
        broadcastSerialNumberChanged()
    }

    /**
     * Marks the client ready and tries to sync; tryStartSync may still hold it back.
     */
    fun onReady() {
        deviceReady = true
        tryStartSync()
    }

    /**
     * Runs the sync gates again, which may now pass once the checker has finished checking.
     */
    fun onFirmwareUpdateAvailable(update: FirmwareUpdate?) {
        tryStartSync()
    }

    @Synchronized
    fun onBootloaderEntered() {
        Log.i(TAG, "Device is entering bootloader mode")

        // The watchdog is cancelled because position reports stop in bootloader mode. The
        // connection state and client stay as they are; only the checker is stopped and dropped.
        handler.removeMessages(MESSAGE_TIMEOUT)

        if (offlineSession != null)
            // An open offline session goes through the full finish path: sync time stored, session
            // committed, upload enqueued.
            onSyncFinished()

        synchronized(lock) {
            if (updateChecker != null) {
                updateChecker!!.stop()
                updateChecker = null
            }
        }
    }

    @Synchronized
    fun onDisconnected() {
        Log.i(TAG, "Connection state changed: disconnected")

        // Cleared first so a pending timeout cannot call disconnect after the client is
        // dropped.
        handler.removeMessages(MESSAGE_TIMEOUT)

        if (offlineSession != null)
            // A disconnect during a sync still stores the sync time, commits the session and
            // enqueues the upload.
            onSyncFinished()

        deviceReady = false
        connectionState = CONNECTION_STATE_DISCONNECTED
        // With the client gone, every device getter falls back to its no-client value.
        deviceClient = null

        synchronized(lock) {
            if (updateChecker != null) {
                updateChecker!!.stop()
                updateChecker = null
            }
        }

        broadcastConnectionState()
    }

    @Synchronized
    fun onDfuTargetFound(deviceAddress: String, deviceName: String) {
        broadcastDfuTargetFound(deviceAddress, deviceName)
    }

    /**
     * Consumed by the next onConnected, which stops the newly created checker.
     */
    fun markPendingUpdateCancel() {
        pendingUpdateCancel = true
    }

    fun suppressFirmwareUpdateNotifications() {
        // Affects only the current checker and does nothing while none exists;
        // pendingFirmwareUpdate then returns null.
        synchronized(lock) { updateChecker?.notificationsSuppressed = true }
    }

    fun dismissFirmwareUpdate() {
        // Setting dismissed clears the last gate in tryStartSync, so the retry can start a sync
        // that an available update was blocking.
        synchronized(lock) { updateChecker?.dismissed = true }
        tryStartSync()
    }

    /**
     * Runs on the main looper. A timeout only asks the client to disconnect; state is reset later,
     * when onDisconnected is called.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            MESSAGE_POSITION ->
                for (l in listeners)
                    l.onPositionChanged(msg.arg1)
            MESSAGE_TIMEOUT -> {
                Log.w(TAG, "Device timed out")
                deviceClient?.disconnect()
            }
        }
    }

    fun saveLastSyncSessionId(sessionId: Int) {
        ProfilePrefs.get(App.getInstance()).lastSyncSessionId = sessionId
    }

    /**
     * Skipped while a sync is running. Otherwise it makes the same client call that
     * tryStartSync ends with, but without that method's readiness checks.
     */
    fun requestSync() {
        if (isSyncing)
            return

        deviceClient?.startSync()
    }

    @JvmStatic
    fun createStatusFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction(ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(ACTION_BATTERY_LEVEL_CHANGED)
        filter.addAction(ACTION_FIRMWARE_CHANGED)
        filter.addAction(ACTION_SERIAL_NUMBER_CHANGED)
        filter.addAction(ACTION_SYNC_CHANGED)
        return filter
    }

    @JvmStatic
    fun createDfuFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction(ACTION_DFU_TARGET_FOUND)
        return filter
    }

    @JvmStatic
    fun createFirmwareUpdateFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction(ACTION_FIRMWARE_UPDATE_AVAILABLE)
        return filter
    }

    /**
     * Called only from methods that already hold the object monitor.
     */
    private fun commitOfflineSession() {
        Log.i(TAG, "Committing offline session...")

        offlineSession?.finish()
        offlineSession = null
    }

    /**
     * Four gates in order: client ready, app setup finished, no update check running, and no
     * undismissed update. For example, with an update found and dismissed false it returns; after
     * dismissFirmwareUpdate the same call goes on to startSync.
     */
    private fun tryStartSync() {
        if (!deviceReady) {
            Log.d(TAG, "Not starting sync because the device is not ready yet")
            return
        }

        val app = App.getInstance()

        if (!app.isReadyToSync) {
            Log.d(TAG, "Not starting sync because setup is not finished yet")
            return
        }

        if (updateChecker != null && updateChecker!!.isChecking) {
            Log.d(TAG, "Not starting sync because update check is in progress")
            return
        }

        // With no checker both safe calls give null, so the gate passes; dismissed == false is
        // false for null, so only a present, undismissed update blocks.
        if (updateChecker?.firmwareUpdate != null && updateChecker?.dismissed == false) {
            Log.d(TAG, "Not starting sync because there is a new firmware update available")
            return
        }

        // With no client this is a no-op.
        deviceClient?.startSync()
    }

    private fun broadcastConnectionState() {
        val intent = Intent(ACTION_CONNECTION_STATE_CHANGED)
        intent.putExtra(EXTRA_DEVICE_STATUS, connectionState)
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent)
    }

    private fun broadcastBatteryLevel(batteryPercentage: Int, batteryLevel: Int?) {
        val intent = Intent(ACTION_BATTERY_LEVEL_CHANGED)
        // A null level is sent as -1.
        intent.putExtra(EXTRA_BATTERY_LEVEL, batteryLevel ?: -1)
        intent.putExtra(EXTRA_BATTERY_PERCENTAGE, batteryPercentage)
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent)
    }

    private fun broadcastFirmwareChanged() {
        val intent = Intent(ACTION_FIRMWARE_CHANGED)
        // These values come from the client getters and are null extras when no client is
        // connected.
        intent.putExtra(EXTRA_FIRMWARE_VERSION_CODE, firmwareVersionCode)
        intent.putExtra(EXTRA_FIRMWARE_VERSION_NAME, firmwareVersionName)
        intent.putExtra(EXTRA_BOOTLOADER_MODE, isBootloaderMode)
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent)
    }

    private fun broadcastSerialNumberChanged() {
        val intent = Intent(ACTION_SERIAL_NUMBER_CHANGED)
        intent.putExtra(EXTRA_SERIAL_NUMBER, serialNumber)
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent)
    }

    private fun broadcastSyncChanged() {
        val intent = Intent(ACTION_SYNC_CHANGED)
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent)
    }

    private fun broadcastDfuTargetFound(deviceAddress: String, deviceName: String) {
        val intent = Intent(ACTION_DFU_TARGET_FOUND)
        intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress)
        intent.putExtra(EXTRA_DEVICE_NAME, deviceName)
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent)
    }

    /**
     * Sent as the EXTRA_DEVICE_STATUS extra and stored in connectionState.
     */
    const val CONNECTION_STATE_DISCONNECTED = 0
    const val CONNECTION_STATE_SCANNING = 1
    const val CONNECTION_STATE_CONNECTING = 2
    const val CONNECTION_STATE_CONNECTED = 3

    /**
     * The what codes of handler messages, read in onMessage.
     */
    private const val MESSAGE_POSITION = 1
    private const val MESSAGE_TIMEOUT = 2

    /**
     * Delivered with LocalBroadcastManager, so they reach only receivers inside this app process.
     */
    const val ACTION_CONNECTION_STATE_CHANGED = "DeviceManager:connection_state_changed"
    const val ACTION_BATTERY_LEVEL_CHANGED = "DeviceManager:battery_level_changed"
    const val ACTION_FIRMWARE_CHANGED = "DeviceManager:firmware_changed"
    const val ACTION_SERIAL_NUMBER_CHANGED = "DeviceManager:serial_number_changed"
    const val ACTION_SYNC_CHANGED = "DeviceManager:sync_changed"
    const val ACTION_DFU_TARGET_FOUND = "DeviceManager:dfu_target_found"
    const val ACTION_FIRMWARE_UPDATE_AVAILABLE = "DeviceManager:firmware_update_available"

    const val EXTRA_DEVICE_STATUS = "device_status"
    const val EXTRA_BATTERY_LEVEL = "battery_level"
    const val EXTRA_BATTERY_PERCENTAGE = "battery_percentage"
    const val EXTRA_FIRMWARE_VERSION_CODE = "firmware_version_code"
    const val EXTRA_FIRMWARE_VERSION_NAME = "firmware_version_name"
    const val EXTRA_BOOTLOADER_MODE = "bootloader_mode"
    const val EXTRA_SERIAL_NUMBER = "serial_number"
    const val EXTRA_DEVICE_ADDRESS = "device_address"
    const val EXTRA_DEVICE_NAME = "device_name"

    private const val TAG = "DeviceManager"
}
