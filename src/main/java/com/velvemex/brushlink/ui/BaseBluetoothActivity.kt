/*
 * Handles Bluetooth setup for the activities that extend it: it asks for fine-location permission,
 * binds the Bluetooth service once that permission is granted, and asks the system to switch
 * Bluetooth on. requestLocationPermission is the entry point. It may show an explanatory dialog
 * first and then asks through Dexter; on grant the service is bound, and on denial either the app
 * settings page opens or a toast appears. The flags dialogShowing, settingsRequested and
 * serviceBound stop these steps from repeating, and enableRequested is kept across recreation by
 * the generated state saver.
 */
package com.velvemex.brushlink.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.velvemex.brushlink.R
import com.velvemex.brushlink.services.BrushlinkBluetoothService
import com.evernote.android.state.State
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import eu.oblalix.toolkit.util.Preconditions
import java.util.Locale

abstract class BaseBluetoothActivity : CoroutineActivity() {

    companion object {
        /**
         * Returns the fragment's host only when it extends this class; a detached fragment or any
         * other host gives null.
         */
        fun activityFor(fragment: Fragment): BaseBluetoothActivity? {
            val fragmentActivity = fragment.activity
            return when (fragmentActivity) {
                is BaseBluetoothActivity -> fragmentActivity
                else -> null
            }
        }
    }

    /**
     * dialogShowing blocks a second explanatory dialog while one is on screen; showRationale
     * holds, from before the system prompt, whether a rationale was due.
     */
    private var dialogShowing: Boolean = false
    private var showRationale: Boolean = false

    /**
     * Set when the settings screen is opened and never cleared here, so from then on the dialog is
     * skipped and later denials only show a toast.
     */
    private var settingsRequested: Boolean = false

    /**
     * Keeps bindService and unbindService paired; bluetoothService is filled in later by the
     * connection callback, so it can still be null right after binding.
     */
    private var serviceBound: Boolean = false
    protected var bluetoothService: BrushlinkBluetoothService? = null
    private val serviceConnection = BluetoothServiceConnection()

    /**
     * Saved and restored under the key EnableRequested, so a recreated activity does not prompt
     * again.
     */
    @State
    var enableRequested: Boolean = false

    val currentLocale: Locale
        get() {
            // Before API 24 there is only the single deprecated locale; from API 24 on, the first
            // entry of the locale list is used.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                resources.configuration.locale
            } else resources.configuration.locales.get(0)
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the one used in requestBluetoothEnable, and its result is consumed
        // here instead of going to super.
        if (requestCode == 1) {
            /* result of the Bluetooth enable request: nothing to do here */
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun requestLocationPermission() {
        if (serviceBound || dialogShowing) {
            return
        }

        // Read before the system prompt so that handlePermissionDenied can compare it with the
        // value after denial. Below API 23 it is false.
        showRationale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
        } else false

        // The dialog appears only while permission is missing and settings has not been opened;
        // otherwise Dexter runs at once, which also covers the case where permission is already
        // granted.
        if (!settingsRequested && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            dialogShowing = true
            AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.location_permission_dialog_title)
                    .setMessage(R.string.location_permission_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_continue, DismissClickListener)
                    .setOnDismissListener {
                        // The dialog is not cancelable, so Continue is the only way to close it,
                        // and closing it moves on to the real request.
                        dialogShowing = false
                        requestFineLocationPermission()
                    }
                    .show()
        } else {
            requestFineLocationPermission()
        }
    }

    private fun requestFineLocationPermission() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        bindBluetoothService()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        handlePermissionDenied(response)
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                        // The dialog above already explained the need, so the request goes on
                        // without showing a second rationale.
                        token.continuePermissionRequest()
                    }
                })
                .check()
    }

    private fun bindBluetoothService() {
        if (serviceBound) {
            return
        }

        val serviceIntent = Intent(this, BrushlinkBluetoothService::class.java)
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        // Set at once, before onServiceConnected arrives, so a second call does not bind twice.
        serviceBound = true
    }

    private fun handlePermissionDenied(response: PermissionDeniedResponse) {
        // Opens settings only when no rationale was due before the prompt and none is due after
        // it. Example: first denial without "don't ask again" leaves the after-value true, so a
        // toast is shown. With showRationale false and the after-value still false, the settings
        // page opens, once.
        if (!settingsRequested && !showRationale
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                ) {
            settingsRequested = true

            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // Lets the settings screen start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            showToast(R.string.location_permission_denied_message, Toast.LENGTH_LONG)
        }
    }

    fun unbindBluetoothService() {
        if (!serviceBound) {
            return
        }
        unbindService(serviceConnection)
        // Cleared here as well as in the callback, since the callback is not guaranteed to run on
        // a deliberate unbind.
        bluetoothService = null
        serviceBound = false
    }

    fun requestBluetoothEnable() {
        if (enableRequested) {
            return
        }
        val manager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        Preconditions.checkNotNull(manager)
        val adapter = manager.adapter
        // enableRequested is set only when the prompt is actually launched; if Bluetooth is
        // already on, the flag stays false and a later call checks again.
        if (adapter == null || !adapter.isEnabled) {
            val requestBtEnable = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(requestBtEnable, 1)
            enableRequested = true
        }
    }

    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private inner class BluetoothServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Log.d(this@BaseBluetoothActivity.javaClass.simpleName, "onServiceConnected")
            // The cast expects the service to return its LocalBinder, and bluetoothService becomes
            // usable only from this point.
            bluetoothService = (binder as BrushlinkBluetoothService.LocalBinder).service
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(this@BaseBluetoothActivity.javaClass.simpleName, "onServiceDisconnected")
            // serviceBound stays true here, so bindBluetoothService will not bind again after a
            // disconnect.
            bluetoothService = null
        }
    }
}
