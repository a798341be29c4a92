/*
 * Hosts the main screen: a bottom bar swaps the child fragment in R.id.container, while a title
 * area shows the device's connection, sync and battery state. selectedTabId, restored by
 * StateSaver in onCreate, drives both replaceTabFragment and updateDeviceViews, so the views must
 * be bound before either runs. Each onStart requests Bluetooth and location, starts profile and
 * invitation checks as coroutines and queues sync work. onResume refreshes the title and registers
 * two local broadcast receivers that onPause removes. The brush tab never becomes a tab and starts
 * BrushActivity instead, and firmware updates from DeviceManager or a broadcast open
 * UserFirmwareUpdateActivity.
 */
package com.velvemex.brushlink.ui.main.main

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick
import com.velvemex.brushlink.App
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.api.entities.FirmwareUpdate
import com.velvemex.brushlink.api.entities.User
import com.velvemex.brushlink.api.enums.BatteryLevel
import com.velvemex.brushlink.api.enums.UserType
import com.velvemex.brushlink.brushing.ProfileManager
import com.velvemex.brushlink.device.DeviceManager
import com.velvemex.brushlink.prefs.ProfilePrefs
import com.velvemex.brushlink.services.DeviceTokenSyncService
import com.velvemex.brushlink.services.SessionSyncService
import com.velvemex.brushlink.ui.BaseBluetoothActivity
import com.velvemex.brushlink.ui.CoroutineFragment
import com.velvemex.brushlink.ui.brush.BrushActivity
import com.velvemex.brushlink.ui.device.DeviceActivity
import com.velvemex.brushlink.ui.main.IntroTipsActivity
import com.velvemex.brushlink.ui.main.UserViewModel
import com.velvemex.brushlink.ui.main.firmware_update.UserFirmwareUpdateActivity
import com.velvemex.brushlink.ui.main.main.fragments.ActivityFragment
import com.velvemex.brushlink.ui.main.main.fragments.DentalRewardsFragment
import com.velvemex.brushlink.ui.main.main.fragments.DentistFragment
import com.velvemex.brushlink.ui.main.main.fragments.DentistTipsFragment
import com.velvemex.brushlink.ui.main.main.fragments.InsuranceRewardsFragment
import com.velvemex.brushlink.ui.main.main.fragments.OnlineRewardsFragment
import com.velvemex.brushlink.ui.main.main.fragments.ProfileFragment
import com.velvemex.brushlink.ui.main.main.widget.CustomBottomBar
import com.velvemex.brushlink.ui.setup.PendingInvitationActivity
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver
import eu.oblalix.toolkit.util.Preconditions
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

class MainFragment : CoroutineFragment() {

    /**
     * Menu item id of the shown tab, saved and restored through StateSaver and read by
     * replaceTabFragment and updateDeviceViews; only the four ids handled in replaceTabFragment
     * are valid, any other throws there.
     */
    @State
    var selectedTabId = R.id.action_activity

    /**
     * Saved so a completed profile fetch is not repeated after the fragment is recreated.
     */
    @State
    var userProfileUpdated = false

    /**
     * Copied from the current user in initMainScreen and again after a successful profile fetch;
     * when true the battery icon stays hidden.
     */
    private var internalTester = false

    /**
     * One instance each, so onPause unregisters the same receiver object that onResume registered.
     */
    private val syncReceiver = SyncReceiver()

    private val firmwareUpdateReceiver = FirmwareUpdateReceiver()

    /**
     * Time of the last brush tab tap in milliseconds; starting at 0 lets the first tap always pass
     * the 500 ms check.
     */
    private var lastTabTapTime = 0L

    @BindView(R.id.bottom_bar)
    lateinit var bottomBar: CustomBottomBar

    @BindView(R.id.btn_device_info)
    lateinit var deviceInfoButton: ImageButton

    @BindView(R.id.device_sync_progress_bar)
    lateinit var deviceSyncProgressBar: ProgressBar

    @BindView(R.id.device_battery_icon)
    lateinit var deviceBatteryIconView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the @State fields before onCreateView reads selectedTabId.
        StateSaver.restoreInstanceState(this, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_main_main, container, false)
        // Binding must come first, because replaceTabFragment ends in updateDeviceViews, which
        // writes to the bound views.
        ButterKnife.bind(this, rootView)
        // Not forced, so after recreation a tab fragment of the same class already restored by the
        // child fragment manager is kept instead of replaced.
        replaceTabFragment(false)

        bottomBar.setItems(R.menu.main_bottombar)
        bottomBar.selectedItemId = selectedTabId
        bottomBar.setOnMenuTabClickListener(object : CustomBottomBar.OnMenuTabClickListener {
            override fun onTabSelected(newTabId: Int): Boolean {
                // Taps after the fragment is detached are rejected, since replaceTabFragment needs
                // its child fragment manager.
                if (!isAdded) {
                    return false
                }
                // For the brush tab selectedTabId is left as it is, so the shown tab fragment
                // stays.
                if (handleBrushTab(newTabId)) {
                    return false
                }
                selectedTabId = newTabId
                // Forced, so the transaction runs even if the container already holds the same
                // class.
                replaceTabFragment(true)
                return true
            }
            override fun onTabReselected(tabId: Int) {}
        })

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Reload the current tab once the user is known
        val viewModel = ViewModelProviders.of(this)[UserViewModel::class.java]
        // Observed with the view lifecycle, so the observer goes away with the view. A non-forced
        // replace only swaps the fragment when the user's type now maps to a different class, e.g.
        // from DentalRewardsFragment to OnlineRewardsFragment on the rewards tab; a null user
        // leaves the tab unchanged.
        viewModel.user.observe(viewLifecycleOwner, Observer<User?> { user ->
            if (user != null) {
                replaceTabFragment(false)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        initMainScreen()
    }

    override fun onResume() {
        super.onResume()

        // The title is refreshed first, since device broadcasts sent while paused were not
        // received.
        updateDeviceViews()

        // Picks up an update that was announced while the receivers were unregistered.
        DeviceManager.pendingFirmwareUpdate?.let {
            showFirmwareUpdate(it)
        }

        // Paired with the unregistration in onPause, so the receivers only run while the fragment
        // is resumed.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(syncReceiver, DeviceManager.createStatusFilter())
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(firmwareUpdateReceiver, DeviceManager.createFirmwareUpdateFilter())
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(firmwareUpdateReceiver)
    }

    override fun onStop() {
        super.onStop()
        // The Bluetooth service is unbound on every stop; the next onStart asks for Bluetooth and
        // location again through initMainScreen.
        val activity = BaseBluetoothActivity.activityFor(this)
        Preconditions.checkNotNull(activity, "activity")
        activity!!.unbindBluetoothService()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }

    @OnClick(R.id.btn_device_info)
    fun onDeviceInfoClick() {
        startActivity(Intent(activity, DeviceActivity::class.java))
    }

    @OnLongClick(R.id.btn_device_info)
    fun onDeviceInfoLongClick(): Boolean {
        // Returning false leaves the long press unconsumed.
        return false
    }

    private fun initMainScreen() {
        // Request bluetooth
        val baseBluetoothActivity = BaseBluetoothActivity.activityFor(this) ?: throw AssertionError("activity is null")
        baseBluetoothActivity.requestBluetoothEnable()
        baseBluetoothActivity.requestLocationPermission()

        // Cached from the stored user so the battery visibility is right before the server profile
        // arrives.
        internalTester = ProfileManager.requireCurrentUser.isInternalTester

        // Take the server's profile changes into the local user
        if (!userProfileUpdated) {
            // updateUserProfile sets the flag synchronously, so another onStart while the fetch is
            // suspended does not start a second one.
            updateUserProfile()
        }

        // Check for pending invitations
        checkForPendingInvitations()

        // Send the device token if we have one stored and it wasn't sent before
        if (App.getInstance().deviceToken != null && !ProfilePrefs.get(App.getInstance()).getDeviceTokenSentOr(false)) {
            // Queued only when a token exists and has not been marked sent; the flag defaults to
            // false, so a missing value counts as not sent.
            DeviceTokenSyncService.factory.enqueueWork(App.getInstance(), Intent(App.getInstance(), DeviceTokenSyncService::class.java))
        }

        // Sync the brushing sessions
        SessionSyncService.factory.enqueueWork(App.getInstance(), Intent(App.getInstance(), SessionSyncService::class.java))

        // Show the intro tips on first startup
        val profilePrefs = ProfilePrefs.get(requireContext())
        if (!profilePrefs.introTipsShown) {
            // Marked shown before starting the activity, so a later onStart does not open it
            // again.
            ProfilePrefs.get(requireContext()).introTipsShown = true
            startActivity(Intent(activity, IntroTipsActivity::class.java))
        }

        // Clear the highlight of the brush item
        bottomBar.setHighlightedItemId(0)
    }

    private fun handleBrushTab(newTabId: Int): Boolean {
        // The brush tab opens the brush activity instead of a tab; taps within 500 ms of the
        // previous one are ignored.
        if (newTabId != R.id.action_brush) {
            return false
        }
        // Example: with the last tap at 10,000 ms, a new tap at 10,300 ms fails 10,300 > 10,500,
        // so nothing starts. lastTabTapTime still becomes 10,300, so taps each under 500 ms apart
        // keep being ignored until a pause of more than 500 ms.
        if (System.currentTimeMillis() > lastTabTapTime + 500) {
            bottomBar.setHighlightedItemId(R.id.action_brush)
            startActivity(Intent(activity, BrushActivity::class.java))
        }
        lastTabTapTime = System.currentTimeMillis()
        // True for every brush tap, whether it started the activity or not, so the caller never
        // selects the brush tab.
        return true
    }

    /**
     * Picks the fragment class for selectedTabId and, unless force is set, skips the transaction
     * when the container already holds that class. The new instance is made by reflection, so each
     * tab fragment needs a public no-argument constructor.
     */
    @SuppressLint("SwitchIntDef")
    private fun replaceTabFragment(force: Boolean) {
        // userType 1 gets online rewards and dentist tips. 2 and null get dental rewards, 3 gets
        // insurance rewards; 2, 3 and null get the dentist screen. Any other userType throws on the
        // rewards tab.
        val tabFragmentClass = when (selectedTabId) {
            R.id.action_activity -> ActivityFragment::class.java
            R.id.action_rewards -> {
                val user = ProfileManager.requireCurrentUser
                when (user.userType) {
                    UserType.ONLINE -> OnlineRewardsFragment::class.java
                    UserType.DENTAL, null -> DentalRewardsFragment::class.java
                    UserType.INSURANCE -> InsuranceRewardsFragment::class.java
                    else -> throw AssertionError("Unhandled userType: ${user.userType}")
                }
            }
            R.id.action_dentist -> {
                val userType = ProfileManager.requireCurrentUser.userType
                if (userType == null || userType == UserType.DENTAL || userType == UserType.INSURANCE) {
                    DentistFragment::class.java
                } else {
                    DentistTipsFragment::class.java
                }
            }
            R.id.action_profile -> ProfileFragment::class.java
            else -> throw AssertionError("Unhandled tab: $selectedTabId")
        }
        if (!force) {
            // Compares the exact runtime class, so a subclass of the wanted class would still be
            // replaced.
            val current = childFragmentManager.findFragmentById(R.id.container)
            if (current?.javaClass == tabFragmentClass) {
                return
            }
        }
        // commit is asynchronous, so the new fragment is not yet in the container when
        // updateDeviceViews runs; the title depends only on selectedTabId, not on the fragment.
        childFragmentManager.beginTransaction()
            .replace(R.id.container, tabFragmentClass.newInstance())
            .commit()
        // Refreshes the title because battery and device info visibility depend on the new
        // selectedTabId; the early return above skips this refresh.
        updateDeviceViews()
    }

    private fun updateDeviceViews() {
        // Set the visibility of views in the title
        val showBattery = !internalTester && selectedTabId == R.id.action_activity
        val showDeviceInfo = selectedTabId != R.id.action_dentist
        // Connection state 3 means connected
        val isConnected = DeviceManager.connectionState == DeviceManager.CONNECTION_STATE_CONNECTED
        // A disconnected device shows the button dimmed to half opacity.
        deviceInfoButton.alpha = if (isConnected) 1.0f else 0.5f
        val syncInProgress = DeviceManager.isSyncing

        // Show/hide the content
        deviceInfoButton.visibility = if (showDeviceInfo) View.VISIBLE else View.INVISIBLE
        deviceSyncProgressBar.visibility = if (showDeviceInfo && syncInProgress) View.VISIBLE else View.INVISIBLE
        // INVISIBLE rather than GONE keeps each view's layout space, so the title does not shift
        // when the state changes.
        deviceBatteryIconView.visibility = if (!showBattery || !isConnected) View.INVISIBLE else View.VISIBLE

        // Battery text is only written while connected; when disconnected the previous text stays
        // but the view is hidden by the line above. A null level clears the text.
        if (isConnected) {
            // Update battery
            when (DeviceManager.batteryLevel) {
                BatteryLevel.FULL -> {
                    deviceBatteryIconView.setText(R.string.device_battery_icon_full)
                    deviceBatteryIconView.setTextColor(ContextCompat.getColor(deviceBatteryIconView.context, R.color.white_text))
                }
                BatteryLevel.OK -> {
                    deviceBatteryIconView.setText(R.string.device_battery_icon_ok)
                    deviceBatteryIconView.setTextColor(ContextCompat.getColor(deviceBatteryIconView.context, R.color.white_text))
                }
                BatteryLevel.MEDIUM -> {
                    deviceBatteryIconView.setText(R.string.device_battery_icon_medium)
                    deviceBatteryIconView.setTextColor(ContextCompat.getColor(deviceBatteryIconView.context, R.color.white_text))
                }
                BatteryLevel.LOW -> {
                    deviceBatteryIconView.setText(R.string.device_battery_icon_low)
                    deviceBatteryIconView.setTextColor(ContextCompat.getColor(deviceBatteryIconView.context, R.color.white_text))
                }
                // REPLACE is the only level drawn in red.
                BatteryLevel.REPLACE -> {
                    deviceBatteryIconView.setText(R.string.device_battery_icon_empty)
                    deviceBatteryIconView.setTextColor(ContextCompat.getColor(deviceBatteryIconView.context, R.color.brushingColorRedLight))
                }
                null -> {
                    deviceBatteryIconView.text = ""
                    deviceBatteryIconView.setTextColor(ContextCompat.getColor(deviceBatteryIconView.context, R.color.white_text))
                }
            }
        }

        // Show 'replace battery' dialog if the battery is low
        if (isConnected) {
            // The check compares BatteryLevel values by their declared order, so reordering the
            // enum changes which levels show the dialog.
            val batteryLevel = DeviceManager.batteryLevel
            // isLowBatteryDialogShown acts as a once-flag. It is set before show, so repeated
            // refreshes show the dialog once; nothing here clears it. Levels 1 and 2 trigger it.
            if (batteryLevel != null && batteryLevel <= BatteryLevel.LOW && !App.getInstance().isLowBatteryDialogShown) {
                App.getInstance().isLowBatteryDialogShown = true
                // The ContextThemeWrapper gives the dialog a light AppCompat theme, and
                // DismissDialogListener only closes it on OK.
                AlertDialog.Builder(ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light_NoActionBar))
                        .setTitle(R.string.replace_battery_dialog_title)
                        .setMessage(R.string.replace_battery_dialog_text)
                        .setPositiveButton(R.string.btn_ok, DismissDialogListener)
                        .show()
            }
        }
    }

    /**
     * Called from onResume and from FirmwareUpdateReceiver; the isAdded check stops a start on a
     * detached fragment, whose activity would be null.
     */
    private fun showFirmwareUpdate(update: FirmwareUpdate) {
        if (!isAdded) {
            return
        }
        val intent = Intent(activity, UserFirmwareUpdateActivity::class.java)
        // Passed under the same "firmware_update" key that FirmwareUpdateReceiver reads from the
        // broadcast.
        intent.putExtra("firmware_update", update)
        startActivity(intent)
        // Reached only after the activity was started; an early return for a detached fragment
        // leaves the notifications as they are.
        DeviceManager.suppressFirmwareUpdateNotifications()
    }

    /**
     * Update the local user profile from the server.
     */
    private fun updateUserProfile() = launch(start = CoroutineStart.UNDISPATCHED) {
        // UNDISPATCHED runs this line on the caller's thread before launch returns, so
        // initMainScreen sees the flag set at once.
        userProfileUpdated = true
        val user = ProfileManager.fetchUserProfile()
        if (user != null) {
            // The title is not redrawn here, so a changed tester flag affects the battery icon
            // only on the next updateDeviceViews call.
            internalTester = user.isInternalTester
        } else {
            // No updated user came back, so the next onStart tries again.
            userProfileUpdated = false
        }
    }

    /**
     * Check for pending invitations and open the invitation screen if there is one.
     */
    private fun checkForPendingInvitations() = launch(start = CoroutineStart.UNDISPATCHED) {
        // UNDISPATCHED starts the request right away; the check runs on each onStart, so a failure
        // is retried the next time the screen starts.
        when (val result = ApiManager.checkForPendingInvitation()) {
            is Result.Success -> {
                // The fragment may have been detached while the request was suspended, so the
                // result is dropped unless the fragment is still added.
                if (isAdded) {
                    val res = result.value
                    if (res.pendingInvitation != null) {
                        val intent = Intent(activity, PendingInvitationActivity::class.java)
                        intent.putExtra("invitation", res.pendingInvitation)
                        startActivity(intent)
                    }
                }
            }
            is Result.Failure -> {
                // Ignore errors
            }
        }
    }

    //Receivers
    private inner class SyncReceiver : BroadcastReceiver() {
        /**
         * Each of the three DeviceManager status actions redraws the whole title; other actions
         * are ignored.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                DeviceManager.ACTION_SYNC_CHANGED -> updateDeviceViews()
                DeviceManager.ACTION_CONNECTION_STATE_CHANGED -> updateDeviceViews()
                DeviceManager.ACTION_BATTERY_LEVEL_CHANGED -> updateDeviceViews()
            }
        }
    }

    private inner class FirmwareUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                DeviceManager.ACTION_FIRMWARE_UPDATE_AVAILABLE -> {
                    // A broadcast without a FirmwareUpdate extra is ignored.
                    val update = intent.getParcelableExtra<FirmwareUpdate>("firmware_update")
                    update?.let { showFirmwareUpdate(it) }
                }
            }
        }
    }

    companion object
}
