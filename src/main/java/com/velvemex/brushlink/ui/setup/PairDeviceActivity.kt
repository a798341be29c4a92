/*
 * Guides the user through Bluetooth pairing by swapping fragments in order: Bluetooth
 * instructions, device chooser, pairing, then success. The fragments report back through the
 * PairingListener callbacks, and each callback picks the next fragment or ends the activity.
 * Choosing a device stores its address app-wide before pairing starts. Once a serial number is
 * paired, it is sent to ApiManager, and the response decides between the success fragment and one
 * of two error dialogs. The serial number lives in a @State field, so it survives activity
 * recreation.
 */
package com.velvemex.brushlink.ui.setup

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.ContextThemeWrapper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.velvemex.brushlink.App
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.device.DeviceManager
import com.velvemex.brushlink.ui.setup.pairing.BluetoothInstructionsFragment
import com.velvemex.brushlink.ui.setup.pairing.DeviceChooserFragment
import com.velvemex.brushlink.ui.setup.pairing.PairingFragment
import com.velvemex.brushlink.ui.setup.pairing.PairingListener
import com.velvemex.brushlink.ui.setup.pairing.SuccessfullyPairedFragment
import com.evernote.android.state.State
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The activity that guides a user through pairing with a Bluetooth device.
 */
class PairDeviceActivity : BaseSetupActivity(), PairingListener {

    /**
     * Set as soon as a serial number is paired, before the server answers.
     * PairDeviceActivity$$StateSaver reads and writes it only through the getter and setter below.
     */
    @State private var serialNumber: String? = null

    fun setSerialNumber(serialNumber: String?) {
        this.serialNumber = serialNumber
    }

    fun getSerialNumber(): String? {
        return serialNumber
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first fragment is added only on a fresh start. On recreation, the fragment manager
        // brings back the fragment that was showing, so adding another would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(BluetoothInstructionsFragment::class.java, R.string.setup_empty_title)
        }
    }

    override fun onStop() {
        super.onStop()
        // The Bluetooth service is unbound every time the activity stops, not only when it
        // finishes.
        unbindBluetoothService()
    }

    // **************************************************
    // PairingListener Implementations
    // **************************************************

    override fun onPairingSkipped() {
        finish()
    }

    override fun onTurnOnBluetoothClicked() {
        enableRequested = false
        requestBluetoothEnable()
    }

    override fun onSearchNowClicked() {
        showFragment(DeviceChooserFragment::class.java, R.string.setup_device_chooser_title)
    }

    override fun onDeviceChosen(deviceAddress: String) {
        // The device address is stored as the paired one. A 401 from the pairing call clears
        // it again.
        App.getInstance().setPairedDeviceAddress(deviceAddress)
        DeviceManager.markPendingUpdateCancel()
        requestLocationPermission()

        showFragment(PairingFragment::class.java, R.string.setup_connecting_title)
    }

    override fun onSerialNumberPaired(serialNumber: String) {
        // UNDISPATCHED runs the block on the caller's thread until its first suspension, so
        // serialNumber is set before this callback returns.
        launch(start = CoroutineStart.UNDISPATCHED) {
            setSerialNumber(serialNumber)

            val response = ApiManager.setPairedDevice(serialNumber)

            // Don't process this result if the activity is no longer resumed
            if (!isResumed) return@launch

            // The ServerHttpFailure branch must come before the general Result.Failure branch,
            // because `when` takes the first match. Any other failure, and a Success whose success
            // flag is false, both end in the generic dialog.
            when (response) {
                is Result.Success -> {
                    if (response.value.success) {
                        showFragment(SuccessfullyPairedFragment::class.java, R.string.setup_connected_title)
                    } else {
                        showGenericPairingErrorDialog()
                    }
                }
                is Result.Failure.HttpFailure.ServerHttpFailure -> {
                    // On 401 the stored device address is dropped and the service unbound. The
                    // dialog then names the serial number.
                    if (response.statusCode == 401) {
                        // For example, a 401 after choosing a device clears the address stored in
                        // onDeviceChosen. The dialog then shows the serial number that was just
                        // sent.
                        App.getInstance().setPairedDeviceAddress(null)
                        unbindBluetoothService()
                        showPairingIssueDialog(serialNumber)
                    } else {
                        showGenericPairingErrorDialog()
                    }
                }
                is Result.Failure -> showGenericPairingErrorDialog()
            }
        }
    }

    override fun onNextClicked() {
        finish()
    }

    // **************************************************

    private fun showPairingIssueDialog(serialNumber: String) {
        // The serial number is formatted into the message. Linkify.ALL turns any web addresses,
        // email addresses and phone numbers in it into link spans.
        val message = SpannableString(getString(R.string.pairing_issue_dialog_message, serialNumber))
        Linkify.addLinks(message, Linkify.ALL)

        val dialog: AlertDialog =
            AlertDialog.Builder(ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_NoActionBar))
                .setTitle(R.string.pairing_issue_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    clearBackStack()
                }
                .show()
        // The message view can only be looked up after show(). Setting LinkMovementMethod makes
        // the link spans respond to taps, and the safe call skips this if the view is not found.
        val textView = dialog.findViewById<TextView>(android.R.id.message)
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showGenericPairingErrorDialog() {
        // Uses the same title and theme as the issue dialog, but with a fixed message that has no
        // links. OK dismisses the dialog and clears the back stack.
        AlertDialog.Builder(ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_NoActionBar))
            .setTitle(R.string.pairing_issue_dialog_title)
            .setMessage(R.string.pairing_issue_dialog_message_2)
            .setPositiveButton(R.string.btn_ok) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
                clearBackStack()
            }
            .show()
    }

    /**
     * Displays a fragment and sets the title on the toolbar.
     *
     * @param clazz      The class of the fragment.
     * @param titleResId The toolbar title resource identifier.
     */
    private fun showFragment(clazz: Class<out Fragment>, titleResId: Int) {
        // newInstance needs a public no-argument constructor on the fragment. Any reflection error
        // is rethrown unchecked, so a bad class crashes here rather than showing nothing.
        val fragment = try {
            clazz.newInstance()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
        showFragmentWithTitleRes(fragment, titleResId)
    }
}
