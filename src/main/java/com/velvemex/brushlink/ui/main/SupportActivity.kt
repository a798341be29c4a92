/*
 * Shows a support screen of rows with phone, Bluetooth, location, brush device and account
 * details, followed by help links and a support-email row. onCreate builds every row once into
 * mainContainer and keeps handles to the rows whose values change. updateData, the device
 * broadcast receiver and onResume later rewrite those rows from the @State fields. Each label
 * helper reads those fields or live system state. Several helpers take a humanReadable flag: true
 * gives localized text for the screen, and false gives fixed uppercase English for the email body.
 * Device broadcasts are received only between onResume and onPause.
 */
package com.velvemex.brushlink.ui.main

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import butterknife.BindView
import butterknife.ButterKnife
import com.velvemex.brushlink.App
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.device.DeviceManager
import com.velvemex.brushlink.ui.BaseBluetoothActivity
import com.velvemex.brushlink.ui.brush.BrushingTipsActivity
import com.velvemex.brushlink.ui.setup.PlacementActivity
import com.evernote.android.state.State
import eu.oblalix.toolkit.util.Preconditions
import eu.oblalix.toolkit.util.UrlUtils
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

class SupportActivity : BaseBluetoothActivity() {

  /**
   * Base for one inflated row. The row is inflated with attachToRoot false, so it stays out of
   * container until attach() is called.
   */
  open class RowViewHolder constructor(private val container: ViewGroup, layoutRes: Int) {

    private val rowView: View = LayoutInflater.from(container.context).inflate(layoutRes, container, false)

    init {
      // Binding here fills the subclasses' @BindView fields. A superclass init block runs before a
      // subclass init block, so the subclasses can set titleView in their own init.
      ButterKnife.bind(this, rowView)
    }

    /**
     * Adds the row to the container and returns this holder cast to the caller's type, so a row
     * can be built, attached and stored in one expression.
     */
    fun <T : RowViewHolder> attach(): T = apply {
      container.addView(rowView)
    } as T
  }

  /**
   * Section header row that shows only a title.
   */
  class SeparatorViewHolder constructor(parent: ViewGroup, title: String) : RowViewHolder(parent, R.layout.support_row_separator) {

    @BindView(R.id.title) lateinit var titleView: TextView

    init {
      titleView.text = title
    }
  }

  /**
   * Row with a fixed title and a value. setValue replaces only the value text.
   */
  class KeyValueViewHolder constructor(parent: ViewGroup, title: CharSequence, value: CharSequence) : RowViewHolder(parent, R.layout.support_row_key_value) {

    @BindView(R.id.title) lateinit var titleView: TextView
    @BindView(R.id.value) lateinit var valueView: TextView

    init {
      titleView.text = title
      valueView.text = value
    }

    fun setValue(newValue: CharSequence) {
      valueView.text = newValue
    }
  }

  /**
   * Title row that opens something when tapped.
   */
  class ChevronViewHolder constructor(parent: ViewGroup, title: String, listener: View.OnClickListener?) : RowViewHolder(parent, R.layout.support_row_chevron) {

    @BindView(R.id.title) lateinit var titleView: TextView

    init {
      titleView.text = title
      // TextView.setOnClickListener makes the view clickable, even when the listener is null, so
      // the isClickable = false below has to come after this call.
      titleView.setOnClickListener(listener)
      // If there is no listener, make the row unclickable.
      if (listener == null) {
        // Removing the compound drawables hides the row's chevron when there is nothing to open.
        titleView.setCompoundDrawables(null, null, null, null)
        titleView.isClickable = false
      }
    }
  }

  /**
   * Row with a single text line. The account row uses it to show the email address or the
   * unavailable text.
   */
  class TextViewHolder constructor(parent: ViewGroup, title: String) : RowViewHolder(parent, R.layout.support_row_text) {

    @BindView(R.id.title) lateinit var titleView: TextView

    init {
      titleView.text = title
    }

    fun updateText(newText: CharSequence) {
      titleView.text = newText
    }
  }

  @BindView(R.id.toolbar) lateinit var toolbar: Toolbar
  @BindView(R.id.main_container) lateinit var mainContainer: ViewGroup
  @BindView(R.id.title) lateinit var titleView: TextView

  // User information
  @State var networkAccessState: Boolean? = null
  /**
   * Null until updateData's server check returns; a failed check sets it to null again.
   */
  @State var userEmail: String? = null

  // Rows that get updated
  private lateinit var bluetoothStatusRow: KeyValueViewHolder
  /**
   * These lateinit handles are set only in buildRows, so each update method must run after
   * onCreate has built the rows.
   */
  private lateinit var networkAccessRow: KeyValueViewHolder
  private lateinit var deviceSerialRow: KeyValueViewHolder
  private lateinit var deviceBatteryRow: KeyValueViewHolder
  private lateinit var deviceFirmwareRow: KeyValueViewHolder
  private lateinit var locationPermissionRow: KeyValueViewHolder
  private lateinit var locationServicesRow: KeyValueViewHolder
  private lateinit var userAccountRow: TextViewHolder

  // State persistence
  @State var bluetoothStatus: Boolean? = null
  /**
   * Null means not yet known: getBluetoothStatusLabel and the device label helpers show an empty
   * string or the not-connected text in that case.
   */
  @State var deviceSerialNumber: String? = null
  @State var deviceBatteryLevel: Int? = null
  @State var deviceFirmwareVersion: String? = null

  // BroadcastReceiver to receive DeviceManager messages
  private val receiver = DeviceStateReceiver()

  private inner class DeviceStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
      // All four device actions refresh the same three device rows; any other action is ignored.
      when (intent.action) {
        DeviceManager.ACTION_SERIAL_NUMBER_CHANGED,
        DeviceManager.ACTION_CONNECTION_STATE_CHANGED,
        DeviceManager.ACTION_BATTERY_LEVEL_CHANGED,
        DeviceManager.ACTION_FIRMWARE_CHANGED -> updateDeviceInfoRows()
      }
    }

  }

  // region Lifecycle Methods

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_support)
    ButterKnife.bind(this)

    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      setDisplayShowTitleEnabled(false)
      setDisplayHomeAsUpEnabled(true)
    }

    titleView.setText(R.string.support_title)
    // The rows must exist before updateData, because its coroutine can reach the row setters at
    // once.
    buildRows()
    updateData()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        // The Up button leaves with the same slide animation as Back.
        exitWithTransition()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onStart() {
    super.onStart()
    requestLocationPermission()
  }

  override fun onResume() {
    super.onResume()
    // Refreshing before registering picks up any device changes broadcast while the activity was
    // paused.
    updateDeviceInfoRows()
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, DeviceManager.createStatusFilter())
  }

  override fun onPause() {
    super.onPause()
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
  }

  override fun onStop() {
    super.onStop()
    unbindBluetoothService()
  }

  override fun onBackPressed() {
    exitWithTransition()
  }

  protected fun exitWithTransition() {
    // overridePendingTransition has to follow the finish started by onBackPressed right away to
    // replace the default exit animation.
    super.onBackPressed()
    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out)
  }

  // endregion

  // region Private Methods

  private fun buildRows() {
    SeparatorViewHolder(mainContainer, getString(R.string.support_group_phone)).attach<SeparatorViewHolder>()
    KeyValueViewHolder(mainContainer, getString(R.string.support_phone_model), getPhoneModelLabel()).attach<KeyValueViewHolder>()
    KeyValueViewHolder(mainContainer, getString(R.string.support_phone_android_version), Build.VERSION.RELEASE).attach<KeyValueViewHolder>()
    KeyValueViewHolder(mainContainer, getString(R.string.support_phone_app_version), getAppVersionLabel()).attach<KeyValueViewHolder>()
    // Bluetooth and network labels are empty at this point unless their fields already hold
    // values; updateData fills them in afterwards.
    bluetoothStatusRow = KeyValueViewHolder(mainContainer, getString(R.string.support_phone_bluetooth), getBluetoothStatusLabel()).attach<KeyValueViewHolder>()
    networkAccessRow = KeyValueViewHolder(mainContainer, getString(R.string.support_phone_brushlink_network_access), getNetworkAccessLabel()).attach<KeyValueViewHolder>()
    // Permission and location-service rows are read only here and are never refreshed while the
    // screen stays open.
    locationPermissionRow = KeyValueViewHolder(mainContainer, getString(R.string.support_brushlink_location_permission), describeLocationPermission(true)).attach<KeyValueViewHolder>()
    locationServicesRow = KeyValueViewHolder(mainContainer, getString(R.string.support_brushlink_location_services), getLocationServicesLabel(true)).attach<KeyValueViewHolder>()

    SeparatorViewHolder(mainContainer, getString(R.string.support_group_brushlink_device)).attach<SeparatorViewHolder>()
    deviceSerialRow = KeyValueViewHolder(mainContainer, getString(R.string.support_brushlink_device_serial), getDeviceSerialLabel(true)).attach<KeyValueViewHolder>()
    deviceBatteryRow = KeyValueViewHolder(mainContainer, getString(R.string.support_brushlink_device_battery), getBatteryLevelLabel(true)).attach<KeyValueViewHolder>()
    deviceFirmwareRow = KeyValueViewHolder(mainContainer, getString(R.string.support_brushlink_device_firmware), getFirmwareVersionLabel(true)).attach<KeyValueViewHolder>()

    SeparatorViewHolder(mainContainer, getString(R.string.support_group_user_account)).attach<SeparatorViewHolder>()
    userAccountRow = TextViewHolder(mainContainer, getUserEmailLabel()).attach<TextViewHolder>()
    KeyValueViewHolder(mainContainer, getString(R.string.support_user_account_locale), currentLocale.toString()).attach<KeyValueViewHolder>()
    KeyValueViewHolder(mainContainer, getString(R.string.support_user_account_server), getServerRegionLabel()).attach<KeyValueViewHolder>()

    SeparatorViewHolder(mainContainer, getString(R.string.support_group_help_and_support)).attach<SeparatorViewHolder>()
    ChevronViewHolder(mainContainer, getString(R.string.support_links_onboarding), View.OnClickListener {
      val intent = Intent(this, PlacementActivity::class.java)
      startActivity(intent)
    }).attach<ChevronViewHolder>()
    ChevronViewHolder(mainContainer, getString(R.string.support_links_setup), View.OnClickListener {
      val intent = Intent(this, VideoPlayerActivity::class.java)
      intent.putExtra("video_url", getString(R.string.support_setup_video_url))
      startActivity(intent)
    }).attach<ChevronViewHolder>()
    ChevronViewHolder(mainContainer, getString(R.string.support_links_top_tips), View.OnClickListener {
      val intent = Intent(this, BrushingTipsActivity::class.java)
      // Asks the tips screen to show placement content through its show_placement extra.
      intent.putExtra("show_placement", true)
      startActivity(intent)
    }).attach<ChevronViewHolder>()
    ChevronViewHolder(mainContainer, getString(R.string.support_links_troubleshooting), View.OnClickListener {
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/technical-support/"))
      // The link needs an app that can view the URI; without one the user gets a toast instead of
      // a crash.
      try {
        startActivity(intent)
      }
      catch (e: ActivityNotFoundException) {
        Toast.makeText(this@SupportActivity, R.string.no_browser_application_installed, Toast.LENGTH_LONG).show()
      }
    }).attach<ChevronViewHolder>()

    SeparatorViewHolder(mainContainer, getString(R.string.support_group_contact_us)).attach<SeparatorViewHolder>()
    // This intent is used only to ask the package manager whether any app handles mailto links.
    val emailIntent = Intent(Intent.ACTION_SENDTO)
    emailIntent.data = Uri.parse("mailto:support@vendor.example?subject=test&body=test")
    val onEmailClickListener: View.OnClickListener?
    onEmailClickListener = if (packageManager.queryIntentActivities(emailIntent, 0).isEmpty()) {
      // If there isn't an email app installed don't let them click this.
      null
    }
    else {
      View.OnClickListener {
        // The body is built at tap time, so it reflects the values current at that moment. It uses
        // the non-humanReadable labels so the report stays in fixed English.
        var emailBody = ""
        emailBody += "Please describe your issue here:\n\n"
        emailBody += "\n\n"
        emailBody += "== SUPPORT INFORMATION ==\n\n"
        emailBody += "PHONE\n"
        emailBody += "Model: " + getPhoneModelLabel() + "\n"
        emailBody += "Android Version: " + Build.VERSION.RELEASE + "\n"
        emailBody += "App Version: " + getAppVersionLabel() + "\n"
        emailBody += "Bluetooth Status: " + getBluetoothStatusLabel() + "\n"
        emailBody += "Bluetooth Network Access: " + getNetworkAccessLabel() + "\n"
        emailBody += "Location Permission: " + describeLocationPermission(false) + "\n"
        emailBody += "Location Services: " + getLocationServicesLabel(false) + "\n"
        emailBody += "\n"
        emailBody += "BRUSHLINK DEVICE" + "\n"
        emailBody += "Serial Number: " + getDeviceSerialLabel(false) + "\n"
        emailBody += "Battery Level: " + getBatteryLevelLabel(false) + "\n"
        emailBody += "Firmware Version: " + getFirmwareVersionLabel(false) + "\n"
        emailBody += "\n"
        emailBody += "USER ACCOUNT\n"
        emailBody += getUserEmailLabel() + "\n"
        emailBody += currentLocale.toString() + "\n"
        emailBody += getServerRegionLabel().toString() + "\n"
        emailBody += "\n"
        // The subject and body are encoded so that newlines and spaces survive inside the mailto
        // URI.
        val emailUri = Uri.parse("mailto:support@vendor.example?subject=" + UrlUtils.encode("Brushlink support request") + "&body=" + UrlUtils.encode(emailBody))
        val newEmailIntent = Intent(Intent.ACTION_SENDTO)
        newEmailIntent.data = emailUri
        try {
          startActivity(newEmailIntent)
        }
        catch (e: ActivityNotFoundException) {
          Toast.makeText(this@SupportActivity, R.string.no_email_application_installed, Toast.LENGTH_LONG).show()
        }
      }
    }
    ChevronViewHolder(mainContainer, "support@vendor.example", onEmailClickListener).attach<ChevronViewHolder>()
  }

  /**
   * CoroutineStart.UNDISPATCHED runs the body at once on the calling thread until checkConnection
   * first suspends. Only then does control return to onCreate.
   */
  private fun updateData() = launch(start = CoroutineStart.UNDISPATCHED) {
    when (val result = ApiManager.checkConnection()) {
      is Result.Success -> {
        // If the request to check the brushlink server is successful
        // then we know network access is available.
        //
        // We also know what the user's email address is.
        networkAccessState = true
        userEmail = result.value.email

        updateNetworkAccessRow()
        updateUserAccountRow()
      }
      is Result.Failure -> {
        // We don't know what it was, but something failed.
        // Treat network access as unavailable and the email as unknown.
        networkAccessState = false
        userEmail = null

        updateNetworkAccessRow()
        updateUserAccountRow()
      }
    }

    // Runs after either result, so the Bluetooth row is filled only after the server check
    // returns.
    updateBluetoothRow()
  }

  private fun updateNetworkAccessRow() {
    networkAccessRow.setValue(getNetworkAccessLabel())
  }

  private fun updateBluetoothRow() {
    val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    Preconditions.checkNotNull(bluetoothManager)

    val bluetoothAdapter = bluetoothManager.adapter
    // A null adapter, meaning the phone has no Bluetooth adapter, counts as off rather than
    // unknown.
    bluetoothStatus = bluetoothAdapter != null && bluetoothAdapter.isEnabled
    bluetoothStatusRow.setValue(getBluetoothStatusLabel())
  }

  private fun updateDeviceInfoRows() {
    // DeviceManager values override the stored ones only when they are non-null, so the last known
    // serial, battery level and firmware stay on screen after the device stops reporting them.
    deviceSerialNumber = DeviceManager.serialNumber ?: deviceSerialNumber
    deviceBatteryLevel = DeviceManager.batteryPercentage ?: deviceBatteryLevel
    deviceFirmwareVersion = DeviceManager.firmwareVersionName ?: deviceFirmwareVersion
    deviceSerialRow.setValue(getDeviceSerialLabel(true))
    deviceBatteryRow.setValue(getBatteryLevelLabel(true))
    deviceFirmwareRow.setValue(getFirmwareVersionLabel(true))
  }

  private fun updateUserAccountRow() {
    userAccountRow.updateText(getUserEmailLabel())
  }

  // endregion

  // region Text Helper Methods

  private fun getPhoneModelLabel(): String {
    // The manufacturer is prefixed only when the model string lacks it. For example, model "Z5"
    // from maker "Maker" becomes "Maker Z5", while model "Maker Z5" is left as it is.
    var label = Build.MODEL
    val manufacturer = Build.MANUFACTURER
    if (!label.contains(manufacturer)) {
      label = "$manufacturer $label"
    }

    return label
  }

  private fun getAppVersionLabel(): String {
    return "2.23.116"
  }

  private fun getNetworkAccessLabel(): String {
    return when {
      // An empty label means the server check has not finished yet.
      networkAccessState == null -> ""
      networkAccessState == true -> getString(R.string.support_ok)
      else -> getString(R.string.support_unavailable)
    }
  }

  private fun getUserEmailLabel(): String {
    return userEmail ?: getString(R.string.support_unavailable)
  }

  private fun getServerRegionLabel(): CharSequence {
    val app = App.getInstance()
    // Returns "-" when no region is active. An unmapped id shows as "Unknown: " plus the id; for
    // example, "eu" gives "Unknown: eu".
    val regionId = app.activeRegionId ?: return "-"

    return when (regionId) {
      "us" -> return "US"
      "uk" -> return "GB"
      else -> "Unknown: $regionId"
    }
  }

  private fun getBluetoothStatusLabel(): String {
    return when {
      bluetoothStatus == null -> ""
      bluetoothStatus == true -> getString(R.string.support_on)
      else -> getString(R.string.support_off)
    }
  }

  private fun getDeviceSerialLabel(humanReadable: Boolean): String {
    return deviceSerialNumber ?: if (humanReadable) {
      getString(R.string.support_not_connected)
    }
    else {
      "NOT CONNECTED"
    }
  }

  private fun getBatteryLevelLabel(humanReadable: Boolean): String {
    // A level of 85 shows as "85%"; a null level falls back to the not-connected text.
    return deviceBatteryLevel?.let { "$it%" } ?: if (humanReadable) {
      getString(R.string.support_not_connected)
    }
    else {
      "NOT CONNECTED"
    }
  }

  private fun getFirmwareVersionLabel(humanReadable: Boolean): String {
    return deviceFirmwareVersion ?: if (humanReadable) {
      getString(R.string.support_not_connected)
    }
    else {
      "NOT CONNECTED"
    }
  }

  private fun describeLocationPermission(humanReadable: Boolean): String {
    // Only fine location is checked; the result is read fresh on each call.
    val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    return if (humanReadable) {
      if (granted) {
        getString(R.string.support_granted)
      }
      else {
        getString(R.string.support_not_granted)
      }
    }
    else {
      if (granted) {
        "GRANTED"
      }
      else {
        "NOT GRANTED"
      }
    }
  }

  private fun getLocationServicesLabel(humanReadable: Boolean): String {
    val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    Preconditions.checkNotNull(locationManager, "locationManager")
    var locationServicesEnabled = true
    // From KitKat onward LOCATION_MODE decides; older versions count services as on when any
    // provider is allowed. Services start as on and are switched off only by the checks below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        val locationMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
        if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
          locationServicesEnabled = false
        }
      }
      catch (e: Settings.SettingNotFoundException) {
        e.printStackTrace()
        // A missing setting counts as off rather than on.
        locationServicesEnabled = false
      }

    }
    else {
      val locationProviders = Settings.Secure.getString(contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
      // A null or empty provider list counts as off.
      if (TextUtils.isEmpty(locationProviders)) {
        locationServicesEnabled = false
      }
    }

    return if (humanReadable) {
      if (locationServicesEnabled) getString(R.string.support_on) else getString(R.string.support_off)
    }
    else {
      if (locationServicesEnabled) "ON" else "OFF"
    }
  }

  // endregion

}
