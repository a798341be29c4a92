/*
 * Runs the live toothbrushing screen, using a 3D renderer on high-density screens and a 2D
 * fallback view elsewhere. The start button is enabled only after the brushing plan is refreshed,
 * a device is paired and connected, and, in 3D, the tooth scene has finished loading in the
 * background. Starting a session creates a LiveBrushHandler with this activity as its listener.
 * Its callbacks drive the angle readout, camera, highlights and countdowns, and finally the score
 * screen with weekly statistics. Device status arrives through local broadcasts registered in
 * onResume and removed in onPause, and a lost connection or onStop ends a running session. The
 * loaded scene is passed to the recreated activity across configuration changes and released in
 * onDestroy only when the activity is not being recreated.
 */
package com.velvemex.brushlink.ui.brush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.velvemex.brushlink.App
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.entities.BrushingSession
import com.velvemex.brushlink.api.entities.FirmwareUpdate
import com.velvemex.brushlink.api.entities.User
import com.velvemex.brushlink.api.enums.AngleQuality
import com.velvemex.brushlink.api.enums.BrushingPosition
import com.velvemex.brushlink.api.enums.BrushingSection
import com.velvemex.brushlink.api.enums.EnumHelpers
import com.velvemex.brushlink.brushing.LiveBrushHandler
import com.velvemex.brushlink.brushing.PositionListener
import com.velvemex.brushlink.brushing.ProfileManager
import com.velvemex.brushlink.prefs.ProfilePrefs
import com.velvemex.brushlink.device.DeviceManager
import com.velvemex.brushlink.ui.BaseBluetoothActivity
import com.velvemex.brushlink.ui.DensityUtils
import com.velvemex.brushlink.ui.brush.model.SceneLoader
import com.velvemex.brushlink.ui.brush.model.TeethModelRenderer
import com.velvemex.brushlink.ui.brush.model.ToothRegion
import com.velvemex.brushlink.ui.brush.model.ToothScene
import com.velvemex.brushlink.ui.brush.model.ToothSection
import com.velvemex.brushlink.ui.brush.model.ViewPosition
import com.velvemex.brushlink.ui.brush.widget.BrushingInstructionsView
import com.velvemex.brushlink.ui.brush.widget.BrushingProgressBar
import com.velvemex.brushlink.ui.brush.widget.TeethModelView
import com.velvemex.brushlink.ui.device.DeviceActivity
import com.velvemex.brushlink.ui.main.firmware_update.UserFirmwareUpdateActivity
import com.velvemex.brushlink.ui.main.main.widget.BrushingSpeedometerView
import com.velvemex.brushlink.ui.setup.PairDeviceActivity
import com.evernote.android.state.State

import eu.oblalix.toolkit.ui.span.CenteredDrawableSpan

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Locale
import java.util.regex.Pattern

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.rajawali3d.view.SurfaceView

class BrushActivity : BaseBluetoothActivity(), LiveBrushHandler.LiveBrushListener, PositionListener {

    /**
     * Both receivers are registered in onResume and unregistered in onPause. The same instances
     * must be passed to unregisterReceiver, which is why they are created once per activity.
     */
    private val deviceStateReceiver = DeviceStateReceiver()
    private val firmwareUpdateReceiver = FirmwareUpdateReceiver()

    // Views
    @BindView(R.id.brushing_container) lateinit internal var brushingContainer: View
    @BindView(R.id.score_container) lateinit internal var scoreContainer: View
    /**
     * surfaceView and progressBar are expected only in the 3D layout and teethModelView only in
     * the fallback layout. The code that uses them throws AssertionError when the one for the
     * active mode is null.
     */
    @BindView(R.id.surface_view) @JvmField var surfaceView: SurfaceView? = null
    @BindView(R.id.progress_bar) @JvmField var progressBar: ProgressBar? = null

    @BindView(R.id.device_battery_icon) lateinit internal var deviceBatteryIconView: TextView
    @BindView(R.id.device_sync_progress_bar) lateinit internal var deviceSyncProgressBar: ProgressBar
    @BindView(R.id.btn_device_info) lateinit internal var deviceInfoButton: ImageButton
    @BindView(R.id.overall_duration) lateinit internal var overallDurationView: TextView
    @BindView(R.id.btn_pause) lateinit internal var pauseButton: TextView
    @BindView(R.id.current_angle) lateinit internal var currentAngleView: TextView
    @BindView(R.id.left_sign) lateinit internal var leftSignView: TextView
    @BindView(R.id.right_sign) lateinit internal var rightSignView: TextView
    @BindView(R.id.current_side) lateinit internal var currentSideView: TextView
    @BindView(R.id.instructions) lateinit internal var instructionsView: BrushingInstructionsView
    @BindView(R.id.btn_start_brushing) lateinit internal var startBrushingButton: Button
    @BindView(R.id.visual_bar) lateinit internal var brushingProgressBar: BrushingProgressBar
    @BindView(R.id.score_title) lateinit internal var scoreTitleView: TextView
    @BindView(R.id.score) lateinit internal var scoreView: TextView
    @BindView(R.id.speedometer_sessions) lateinit internal var sessionsSpeedometerView: BrushingSpeedometerView
    @BindView(R.id.speedometer_sessions_target) lateinit internal var sessionsSpeedometerTargetView: TextView
    @BindView(R.id.speedometer_duration) lateinit internal var durationSpeedometerView: BrushingSpeedometerView
    @BindView(R.id.speedometer_duration_target) lateinit internal var durationSpeedometerTargetView: TextView
    @BindView(R.id.speedometer_points) lateinit internal var pointsSpeedometerView: BrushingSpeedometerView
    @BindView(R.id.speedometer_points_target) lateinit internal var pointsSpeedometerTargetView: TextView

    // 3D
    private var threeDEnabled: Boolean = false
    @BindView(R.id.teeth_model) @JvmField var teethModelView: TeethModelView? = null
    /**
     * Created in onCreate only when 3D is enabled, and set back to null at the end of onDestroy.
     */
    private var renderer: TeethModelRenderer? = null
    /**
     * Holds the loaded scene. It can come from the previous activity instance through
     * lastCustomNonConfigurationInstance, and is returned again by
     * onRetainCustomNonConfigurationInstance.
     */
    private var teethModel: ToothScene? = null
    /**
     * Set while a SceneLoader request is in flight so that repeated onStart calls do not begin a
     * second load. It is cleared on both success and error.
     */
    private var modelLoadStarted = false

    // Info
    private var user: User? = null
    /**
     * Null until the first start tap. It is kept after the session finishes because onFinished
     * reads elapsedSeconds and the score screen reads its plan.
     */
    private var brushHandler: LiveBrushHandler? = null
    private var paused: Boolean = false
    /**
     * True while the connection warning is shown in place of the side label.
     */
    private var connectionWarningShown: Boolean = false
    /**
     * Both flags are saved and restored by the generated state saver, so a recreated activity does
     * not repeat an update that already succeeded.
     */
    @State var anglesUpdated: Boolean = false
    @State var brushingPlanUpdated: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Decide whether the 3D teeth model is used
        this@BrushActivity.threeDEnabled = DensityUtils.isHighDensity(this@BrushActivity)

        // The layout depends on threeDEnabled, so which optional views exist depends on the
        // density check above.
        this.setContentView(
            if (this@BrushActivity.threeDEnabled)
                R.layout.activity_brush_3d
            else
                R.layout.activity_brush_fallback
        )
        // Binding must follow setContentView because the bound views come from the layout that was
        // just set.
        ButterKnife.bind(this)

        // Configure 3D view
        if (this@BrushActivity.threeDEnabled) {
            // Render the SurfaceView opaque
            val surfaceView = (this@BrushActivity.surfaceView ?: throw AssertionError("3D is enabled but surfaceView is null"))
            surfaceView.setTransparent(false)

            // Create 3D renderer
            this@BrushActivity.renderer = TeethModelRenderer(this.applicationContext)
            surfaceView.setSurfaceRenderer(this@BrushActivity.renderer!!)

            // Restore the model retained across configuration changes
            this@BrushActivity.teethModel = lastCustomNonConfigurationInstance as? ToothScene
            if (this@BrushActivity.teethModel != null) {
                this@BrushActivity.renderer!!.setModel(this@BrushActivity.teethModel)
            }
        }

        // Configure speedometer labels
        this@BrushActivity.sessionsSpeedometerView.label = getString(R.string.brushing_score_label_sessions)
        this@BrushActivity.durationSpeedometerView.label = getString(R.string.brushing_score_label_duration)
        this@BrushActivity.pointsSpeedometerView.label = getString(R.string.brushing_score_label_points)

        // Configure other views
        this@BrushActivity.updateStartButtonState()
        this@BrushActivity.user = ProfileManager.currentUser
        // The raw angle readout is visible only to internal testers. A null user also takes the
        // GONE branch.
        this@BrushActivity.currentAngleView.visibility = if (this@BrushActivity.user?.isInternalTester == true)
            View.VISIBLE
        else
            View.GONE
        this@BrushActivity.showStartScreen()

        // Prevent the screen from turning off
        this@BrushActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Redirect away when user is not signed in
        if (this@BrushActivity.user == null) {
            // By this point the views above are already configured. Only the null-user case closes
            // the screen.
            this@BrushActivity.finish()
        }
    }

    override fun onStart() {
        super.onStart()

        // Refresh angles
        if (!this@BrushActivity.anglesUpdated) {
            // The flag is set only on success, so a failed angle update is tried again on the next
            // onStart.
            launch {
                if (ProfileManager.updateAngles()) {
                    this@BrushActivity.anglesUpdated = true
                }
            }
        }

        // Refresh brushing plan
        if (!this@BrushActivity.brushingPlanUpdated) {
            launch {
                if (ProfileManager.updateBrushingPlan()) {
                    this@BrushActivity.brushingPlanUpdated = true
                }
                // The button is re-evaluated after the attempt whatever the result. On failure it
                // stays disabled with the updating label.
                this@BrushActivity.updateStartButtonState()
            }
        }

        this.requestBluetoothEnable()
        this.requestLocationPermission()

        // Show tips if we haven't done so yet
        if (!ProfilePrefs.get(this@BrushActivity).brushingTipsShown) {
            ProfilePrefs.get(this@BrushActivity).brushingTipsShown = true
            this@BrushActivity.startActivity(Intent(this@BrushActivity, BrushingTipsActivity::class.java))
        }

        if (this@BrushActivity.threeDEnabled) {
            // This runs on every onStart, but loadTeethModel returns at once when a scene exists
            // or a load is already running.
            this@BrushActivity.loadTeethModel()
        }
    }

    override fun onStop() {
        super.onStop()

        if (this@BrushActivity.threeDEnabled) {
            val renderer = (this@BrushActivity.renderer ?: throw AssertionError("3D is enabled but renderer is null"))
            // Resets the 3D view to its neutral centre pose with no brush animation or highlights,
            // matching what onFinished does.
            renderer.moveCamera(ViewPosition.CENTER)
            renderer.stopBrushAnimation()
            renderer.clearHighlights()
        }

        // Finish the brushing session if it is still running
        val handler = this.brushHandler
        // A session still running when the activity leaves the foreground is ended. The handler
        // object stays so its results remain readable.
        if (handler != null && !handler.isFinished) {
            this.brushHandler?.finish()
        }

        this.unbindBluetoothService()
    }

    override fun onResume() {
        super.onResume()

        // Update screen state
        this.refreshDeviceState()

        // Check if a firmware update is available
        val newFirmware = DeviceManager.pendingFirmwareUpdate
        // A pending firmware update opens the update screen as soon as the activity resumes.
        // launchFirmwareUpdate does nothing unless isResumed is true.
        if (newFirmware != null) {
            this.launchFirmwareUpdate(newFirmware)
        }

        // Subscribe for events
        val broadcastManager = LocalBroadcastManager.getInstance(this@BrushActivity)
        // These registrations are undone one-for-one in onPause, so events are handled only while
        // the activity is resumed.
        broadcastManager.registerReceiver(this@BrushActivity.deviceStateReceiver, DeviceManager.createStatusFilter())
        broadcastManager.registerReceiver(this@BrushActivity.firmwareUpdateReceiver, DeviceManager.createFirmwareUpdateFilter())
        DeviceManager.addListener(this@BrushActivity)
    }

    override fun onPause() {
        super.onPause()

        // Unsubscribe from events
        val broadcastManager = LocalBroadcastManager.getInstance(this@BrushActivity)
        broadcastManager.unregisterReceiver(this@BrushActivity.deviceStateReceiver)
        broadcastManager.unregisterReceiver(this@BrushActivity.firmwareUpdateReceiver)
        DeviceManager.removeListener(this)
    }

    override fun onRetainCustomNonConfigurationInstance(): Any? {
        // The value returned here is what the next instance reads as
        // lastCustomNonConfigurationInstance in onCreate. It is null if the scene had not loaded
        // yet, and the new instance then starts its own load.
        return this@BrushActivity.teethModel
    }

    override fun onDestroy() {
        super.onDestroy()

        if (this@BrushActivity.threeDEnabled) {
            val renderer = (this@BrushActivity.renderer ?: throw AssertionError("3D is enabled but renderer is null"))

            // Release the model's native resources unless the activity is being recreated
            if (this@BrushActivity.teethModel != null && !this.isChangingConfigurations) {
                renderer.runSynchronized {
                    this@BrushActivity.teethModel!!.release()
                }
            }
            renderer.release()

            // Drop the model unless it is retained for the recreated activity
            if (this@BrushActivity.teethModel != null && !this.isChangingConfigurations) {
                this@BrushActivity.teethModel = null
            }

            renderer.unregister()

            this@BrushActivity.renderer = null
        }
    }

    @OnClick(R.id.btn_close)
    fun onCloseButtonClick() {
        this@BrushActivity.finish()
    }

    @OnClick(R.id.btn_device_info)
    fun onDeviceInfoClick() {
        this@BrushActivity.startActivity(Intent(this@BrushActivity, DeviceActivity::class.java))
    }

    @OnClick(R.id.btn_start_brushing)
    fun onStartBrushingClick() {
        // With no paired device the button reads as "pair device" (see updateStartButtonState).
        // A tap opens pairing and starts no session.
        if (!App.getInstance().hasPairedDeviceAddress()) {
            this@BrushActivity.startActivity(Intent(this@BrushActivity, PairDeviceActivity::class.java))
            this@BrushActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
            return
        }

        // Clears any pause left from an earlier session and swaps the start-screen views for the
        // in-session views before the handler exists.
        this@BrushActivity.paused = false
        this@BrushActivity.leftSignView.visibility = View.GONE
        this@BrushActivity.rightSignView.visibility = View.GONE
        this@BrushActivity.startBrushingButton.visibility = View.GONE
        this@BrushActivity.instructionsView.visibility = View.VISIBLE
        this@BrushActivity.currentSideView.visibility = View.VISIBLE
        // Members of the control group brush without the progress bar. It starts red until a
        // sample with a better quality arrives.
        this@BrushActivity.brushingProgressBar.visibility = if (!ProfileManager.isMemberOfControlGroup()) View.VISIBLE else View.GONE
        this@BrushActivity.brushingProgressBar.setAngleColor(AngleQuality.RED)
        this@BrushActivity.currentAngleView.setText(R.string.waiting_for_angles)

        this@BrushActivity.pauseButton.visibility = View.VISIBLE
        this@BrushActivity.updatePauseButton()

        // Initialize
        this@BrushActivity.brushHandler = LiveBrushHandler.create(
            ProfileManager.requireCurrentUser,
            ProfileManager.plan,
            ProfileManager.getAngles(),
            this@BrushActivity
        )
    }

    @OnClick(R.id.btn_pause)
    fun onPauseClick() {
        // Toggles the state and mirrors it in every component. The handler, the active model view
        // (3D renderer or 2D view), the instructions and the progress bar are all paused or
        // resumed together.
        this.paused = !this.paused

        if (this.paused) {
            // Pause live brushing handler
            this@BrushActivity.brushHandler?.pause()

            // Pause animations
            if (this@BrushActivity.threeDEnabled) {
                val renderer = (this@BrushActivity.renderer ?: throw AssertionError("3D is enabled but renderer is null"))
                renderer.pause()
            } else {
                val teethModelView = (this@BrushActivity.teethModelView ?: throw AssertionError("3D is disabled but teethModelView is null"))
                teethModelView.pause()
            }
            instructionsView.pause()
            brushingProgressBar.pause()
        } else {
            // Resume live brushing handler
            this@BrushActivity.brushHandler!!.resume()

            // Resume animations
            if (this@BrushActivity.threeDEnabled) {
                val renderer = (this@BrushActivity.renderer ?: throw AssertionError("3D is enabled but renderer is null"))
                renderer.resume()
            } else {
                val teethModelView = (this@BrushActivity.teethModelView ?: throw AssertionError("3D is disabled but teethModelView is null"))
                teethModelView.resume()
            }
            instructionsView.resume()
            brushingProgressBar.resume()
        }

        // Update UI
        this.updatePauseButton()
    }

    override fun onPositionChanged(scalar: Int) {
        // Samples arriving while paused are dropped entirely: no readout, quality or animation
        // update.
        if (this.paused) {
            return
        }

        val handler = this.brushHandler
        if (handler != null) {
            // Show the current expected angle as well as the received scalar
            // First, find angle for current segment
            val currentSegment = handler.getCurrentSegment()
            val angle = if (currentSegment != null) handler.findAngleForSegment(currentSegment) else null
            if (angle != null) {
                this@BrushActivity.currentAngleView.text = String.format(Locale.getDefault(), "G: %03.0f - %03.0f      %03d", angle.from, angle.to, scalar)
            } else {
                this@BrushActivity.currentAngleView.text = String.format(Locale.getDefault(), "G: null      %03d", scalar)
            }

            // Show quality
            val matchedAngle = handler.evaluateSample(scalar)
            // A missing match counts as quality 3. Every value other than 3 counts as a usable
            // angle and clears the connection warning.
            val quality = matchedAngle?.quality ?: AngleQuality.RED
            // Only the first usable sample does this, because goodAngleSeen stays true afterwards.
            // It also replaces a shown connection warning with the current side label.
            if (quality != AngleQuality.RED && !this@BrushActivity.goodAngleSeen) {
                this@BrushActivity.goodAngleSeen = true
                this@BrushActivity.connectionWarningShown = false
                this@BrushActivity.updateSideLabel(handler.getCurrentSegment()!!)
            }
            this@BrushActivity.brushingProgressBar.setAngleColor(quality)

            // Animate device rotation in 3D
            if (this@BrushActivity.threeDEnabled && angle != null) {
                val renderer = (this@BrushActivity.renderer ?: throw AssertionError("3D is enabled but renderer is null"))
                // For from=80, to=120 the range is 40 and the centre 100, so scalar 110 gives a
                // roll of 10. When to is below from, the range is measured across 360; for
                // example, from=350, to=10 gives range 20 and centre 360.
                val angleRange = (if (angle.to < angle.from) angle.to + 360 else angle.to) - angle.from
                val angleCenter = angle.from + angleRange / 2
                renderer.setBrushRoll(scalar - angleCenter, quality)
            }
        } else {
            // Show just the scalar
            this@BrushActivity.currentAngleView.text = scalar.toString()
        }
    }

    /**
     * True once a sample with a usable angle quality arrived.
     * If still false after 10 seconds of brushing, the connection warning is shown.
     */
    private var goodAngleSeen: Boolean = false

    override fun onSegmentStarted(
        brushingPhase: LiveBrushHandler.Segment
    ) {
        // Start animation
        val user = this@BrushActivity.user ?: throw AssertionError("user is null in onSegmentStarted")
        if (this@BrushActivity.threeDEnabled) {
            val renderer = (this@BrushActivity.renderer ?: throw AssertionError("3D is enabled but renderer is null"))
            // Position: 0 bottom center, 1 top center, 2 bottom left, 3 top left, 4 bottom right, 5 top right
            // Zone: 0 inner, 1 cheek, 2 biting
            when (brushingPhase.position) {
                BrushingPosition.FRONT_LOW -> {
                    renderer.moveCamera(ViewPosition.BOTTOM_CENTER)
                    renderer.highlightSection(ToothSection.BOTTOM_CENTER)
                    when (brushingPhase.zone) {
                        BrushingSection.INNER -> renderer.animateBrush(
                            if (user.isRightHanded)
                                ToothRegion.BOTTOM_CENTER_INNER_RIGHT
                            else
                                ToothRegion.BOTTOM_CENTER_INNER_LEFT
                        )
                        BrushingSection.CHEEK -> renderer.animateBrush(
                            if (user.isRightHanded)
                                ToothRegion.BOTTOM_CENTER_CHEEK_RIGHT
                            else
                                ToothRegion.BOTTOM_CENTER_CHEEK_LEFT
                        )
                    }
                }
                BrushingPosition.FRONT_UP -> {
                    renderer.moveCamera(ViewPosition.TOP_CENTER)
                    renderer.highlightSection(ToothSection.TOP_CENTER)
                    when (brushingPhase.zone) {
                        BrushingSection.INNER -> renderer.animateBrush(
                            if (user.isRightHanded)
                                ToothRegion.TOP_CENTER_INNER_RIGHT
                            else
                                ToothRegion.TOP_CENTER_INNER_LEFT
                        )
                        BrushingSection.CHEEK -> renderer.animateBrush(
                            if (user.isRightHanded)
                                ToothRegion.TOP_CENTER_CHEEK_RIGHT
                            else
                                ToothRegion.TOP_CENTER_CHEEK_LEFT
                        )
                    }
                }
                BrushingPosition.LEFT_LOW -> {
                    renderer.highlightSection(ToothSection.BOTTOM_LEFT)
                    when (brushingPhase.zone) {
                        BrushingSection.INNER -> {
                            renderer.moveCamera(ViewPosition.BOTTOM_RIGHT)
                            renderer.animateBrush(ToothRegion.BOTTOM_LEFT_INNER)
                        }
                        BrushingSection.CHEEK -> {
                            renderer.moveCamera(ViewPosition.BOTTOM_LEFT)
                            renderer.animateBrush(ToothRegion.BOTTOM_LEFT_CHEEK)
                        }
                        BrushingSection.BITING -> {
                            renderer.moveCamera(ViewPosition.BOTTOM_LEFT)
                            renderer.animateBrush(ToothRegion.BOTTOM_LEFT_BITING)
                        }
                    }
                }
                BrushingPosition.LEFT_UP -> {
                    renderer.highlightSection(ToothSection.TOP_LEFT)
                    when (brushingPhase.zone) {
                        BrushingSection.INNER -> {
                            renderer.moveCamera(ViewPosition.TOP_RIGHT)
                            renderer.animateBrush(ToothRegion.TOP_LEFT_INNER)
                        }
                        BrushingSection.CHEEK -> {
                            renderer.moveCamera(ViewPosition.TOP_LEFT)
                            renderer.animateBrush(ToothRegion.TOP_LEFT_CHEEK)
                        }
                        BrushingSection.BITING -> {
                            renderer.moveCamera(ViewPosition.TOP_LEFT)
                            renderer.animateBrush(ToothRegion.TOP_LEFT_BITING)
                        }
                    }
                }
                BrushingPosition.RIGHT_LOW -> {
                    renderer.highlightSection(ToothSection.BOTTOM_RIGHT)
                    when (brushingPhase.zone) {
                        BrushingSection.INNER -> {
                            renderer.moveCamera(ViewPosition.BOTTOM_LEFT)
                            renderer.animateBrush(ToothRegion.BOTTOM_RIGHT_INNER)
                        }
                        BrushingSection.CHEEK -> {
                            renderer.moveCamera(ViewPosition.BOTTOM_RIGHT)
                            renderer.animateBrush(ToothRegion.BOTTOM_RIGHT_CHEEK)
                        }
                        BrushingSection.BITING -> {
                            renderer.moveCamera(ViewPosition.BOTTOM_RIGHT)
                            renderer.animateBrush(ToothRegion.BOTTOM_RIGHT_BITING)
                        }
                    }
                }
                BrushingPosition.RIGHT_UP -> {
                    renderer.highlightSection(ToothSection.TOP_RIGHT)
                    when (brushingPhase.zone) {
                        BrushingSection.INNER -> {
                            renderer.moveCamera(ViewPosition.TOP_LEFT)
                            renderer.animateBrush(ToothRegion.TOP_RIGHT_INNER)
                        }
                        BrushingSection.CHEEK -> {
                            renderer.moveCamera(ViewPosition.TOP_RIGHT)
                            renderer.animateBrush(ToothRegion.TOP_RIGHT_CHEEK)
                        }
                        BrushingSection.BITING -> {
                            renderer.moveCamera(ViewPosition.TOP_RIGHT)
                            renderer.animateBrush(ToothRegion.TOP_RIGHT_BITING)
                        }
                    }
                }
            }
        } else {
            val teethModelView = (this@BrushActivity.teethModelView ?: throw AssertionError("3D is disabled but teethModelView is null"))
            // The 2D view receives the raw position, zone and segment duration and handles its own
            // display.
            teethModelView.setState(brushingPhase.position, brushingPhase.zone, brushingPhase.durationMs)
        }

        // Show which side we are brushing, unless the connection warning is shown
        if (!connectionWarningShown) {
            updateSideLabel(brushingPhase)
        }

        // Show how much time left we have to switch to the next side
        instructionsView.startCountdown("Change side", brushingPhase.durationMs, 3)
        brushingProgressBar.animateCountdown(brushingPhase.durationMs)
    }

    override fun onProgress(totalPastTimeSeconds: Float) {
        // Update the shown duration
        overallDurationView.text = this.formatDuration(Math.round(totalPastTimeSeconds))

        // Warn about the device connection when no usable angle arrived after 10 seconds
        if (totalPastTimeSeconds > 10 && !this.goodAngleSeen) {
            this.showConnectionWarning()
        }
    }

    override fun onFinished(givenPoints: Int) {
        // The score screen is shown first, then the model is reset. The final time comes from
        // brushHandler, which must exist because this callback comes from it.
        this.showScoreScreen(givenPoints)
        if (this@BrushActivity.threeDEnabled) {
            val renderer = (this@BrushActivity.renderer ?: throw AssertionError("3D is enabled but renderer is null"))
            renderer.moveCamera(ViewPosition.CENTER)
            renderer.stopBrushAnimation()
            renderer.clearHighlights()
        } else {
            val teethModelView = (this@BrushActivity.teethModelView ?: throw AssertionError("3D is disabled but teethModelView is null"))
            teethModelView.reset()
        }
        this@BrushActivity.overallDurationView.text = this@BrushActivity.formatDuration(Math.round(this@BrushActivity.brushHandler!!.elapsedSeconds))
    }

    private fun showScoreScreen(score: Int) {
        if (this@BrushActivity.threeDEnabled) {
            (this@BrushActivity.surfaceView ?: throw AssertionError("3D is enabled but surfaceView is null")).visibility = View.GONE
        }

        this@BrushActivity.brushingContainer.visibility = View.GONE
        this@BrushActivity.scoreContainer.visibility = View.VISIBLE

        // Each branch covers a score band. For example, 74 falls into the 70–74 title, 84 into
        // 75–84, and 100 into the last branch. Only the top three bands go through emoji
        // processing.
        if (score < 60) {
            this@BrushActivity.scoreTitleView.setText(R.string.brushing_score_title_0_59)
        } else if (score < 70) {
            this@BrushActivity.scoreTitleView.setText(R.string.brushing_score_title_60_69)
        } else if (score < 75) {
            this@BrushActivity.scoreTitleView.setText(R.string.brushing_score_title_70_74)
        } else if (score < 85) {
            this@BrushActivity.scoreTitleView.text = this@BrushActivity.buildEmojiText(this@BrushActivity.scoreTitleView.context, R.string.brushing_score_title_75_84)
        } else if (score < 95) {
            this@BrushActivity.scoreTitleView.text = this@BrushActivity.buildEmojiText(this@BrushActivity.scoreTitleView.context, R.string.brushing_score_title_85_94)
        } else {
            this@BrushActivity.scoreTitleView.text = this@BrushActivity.buildEmojiText(this@BrushActivity.scoreTitleView.context, R.string.brushing_score_title_95_100)
        }

        this@BrushActivity.scoreView.text = score.toString()

        // Update week statistics
        runBlocking {
            val weekStatistics = ProfileManager.calculateWeeklyStatistics()
            this@BrushActivity.updateSessionsSpeedometer(weekStatistics.brushingSessions, weekStatistics.numberOfDays)
            this@BrushActivity.updateAverageTimeFromSessions(weekStatistics.brushingSessions)
            this@BrushActivity.updatePointsSpeedometer(weekStatistics.brushingSessions)
        }
    }

    private fun updateSessionsSpeedometer(sessions: List<BrushingSession>, numberOfDays: Int) {
        // Two sessions per day maps to a full dial. For example, 10 sessions over 7 days gives an
        // average of 1.43, a dial value of round(71.4) = 71 and the text "1.4".
        val average = sessions.size.toFloat() / numberOfDays
        this@BrushActivity.sessionsSpeedometerView.setCurrentValue(Math.round(100.0f * average / 2.0f))
        this@BrushActivity.sessionsSpeedometerView.valueAsText = String.format(Locale.getDefault(), "%.1f", average)
        this@BrushActivity.sessionsSpeedometerView.contentDescription = this@BrushActivity.sessionsSpeedometerView.label + ": " + this@BrushActivity.sessionsSpeedometerView.valueAsText
        this@BrushActivity.sessionsSpeedometerTargetView.text = "2"
    }

    private fun updateAverageTimeFromSessions(sessions: List<BrushingSession>) {
        // The target comes from the running handler's plan, so this requires a session to have
        // started in this activity instance.
        val plan = (this@BrushActivity.brushHandler?.plan ?: throw AssertionError("brushHandler is null in updateAverageTimeFromSessions"))

        // Calculate average brushing time
        var totalTime = 0
        for (session in sessions) {
            totalTime += session.overallTime
        }
        // Integer division with at least 1 as the divisor, so an empty list gives 0. Sessions of
        // 100 s and 140 s give 120.
        val overallTime = totalTime / Math.max(1, sessions.size)

        // The dial is capped at 100 percent of the plan time and reads 0 when the plan time is 0.
        // For example, an average of 90 s against a 120 s plan gives 75.
        this@BrushActivity.durationSpeedometerView.setCurrentValue(if (plan.overallTime != 0) Math.round(Math.min(overallTime / plan.overallTime.toFloat(), 1.0f) * 100) else 0)
        this@BrushActivity.durationSpeedometerView.valueAsText = this@BrushActivity.formatMinutesSeconds(overallTime)
        this@BrushActivity.durationSpeedometerView.contentDescription = this@BrushActivity.durationSpeedometerView.label + ": " + this@BrushActivity.durationSpeedometerView.valueAsText
        this@BrushActivity.durationSpeedometerTargetView.text = this@BrushActivity.formatMinutesSeconds(plan.overallTime)
    }

    private fun updatePointsSpeedometer(sessions: List<BrushingSession>) {
        // Calculate average brushing points
        var totalPoints = 0
        for (session in sessions) {
            totalPoints += session.points
        }
        // Integer division truncates: points of 85 and 90 give 175 / 2 = 87. An empty list gives
        // 0.
        val averagePoints = totalPoints / Math.max(1, sessions.size)

        this@BrushActivity.pointsSpeedometerView.setCurrentValue(averagePoints)
        this@BrushActivity.pointsSpeedometerView.valueAsText = averagePoints.toString()
        this@BrushActivity.pointsSpeedometerView.contentDescription = this@BrushActivity.pointsSpeedometerView.label + ": " + this@BrushActivity.pointsSpeedometerView.valueAsText
        this@BrushActivity.pointsSpeedometerTargetView.text = 100.toString()
    }

    private fun showConnectionWarning() {
        // This flag stops onSegmentStarted from overwriting the warning with the side label until
        // a usable angle arrives.
        this@BrushActivity.connectionWarningShown = true
        this@BrushActivity.currentSideView.setText(R.string.check_device_connection)
    }

    private fun loadTeethModel() {
        val surfaceView = (this@BrushActivity.surfaceView ?: throw AssertionError("3D is enabled but surfaceView is null"))
        val progressBar = (this@BrushActivity.progressBar ?: throw AssertionError("3D is enabled but progressBar is null"))
        val renderer = (this@BrushActivity.renderer ?: throw AssertionError("3D is enabled but renderer is null"))

        // If the model does not exist and we have not initiated the loading yet
        if (this@BrushActivity.teethModel == null && !this.modelLoadStarted) {
            // Show progress bar
            this.modelLoadStarted = true
            progressBar.visibility = View.VISIBLE

            // The scene is loaded with the renderer's texture manager, and both callbacks are
            // delivered on the main thread, so they can touch views directly.
            SceneLoader
                .loadScene(this@BrushActivity, renderer.textureManager)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    // On success
                    { model ->
                        // The activity might be destroyed by now
                        if (this@BrushActivity.isDestroyed) {
                            // Nobody will use the loaded model, release it
                            model.release()
                            model.destroy()
                        } else {
                            // Hide progress bar
                            this@BrushActivity.modelLoadStarted = false
                            progressBar.visibility = View.GONE

                            // Set teeth model
                            this@BrushActivity.teethModel = model
                            // Hand the model to the renderer
                            renderer.setModel(model)

                            // Update button state
                            this@BrushActivity.updateStartButtonState()
                        }
                    },
                    { throwable ->
                        // A later start loads again
                        this@BrushActivity.modelLoadStarted = false
                        // The error is rethrown only when isResumed is true. Otherwise it is
                        // dropped, and the cleared flag lets the next onStart try again.
                        if (this@BrushActivity.isResumed) {
                            throw RuntimeException("An error happened during model load", throwable)
                        }
                    }
                )
        }
    }

    private fun updateSideLabel(segment: LiveBrushHandler.Segment) {
        // The label combines the display names from EnumHelpers for the position and for the zone
        // within that position, in the form "<region> Teeth - <zone>".
        val region = EnumHelpers.positionToString(segment.position)
        val zone = EnumHelpers.sectionToString(segment.position, segment.zone)
        this@BrushActivity.currentSideView.text = "$region Teeth - $zone"
    }

    private fun updatePauseButton() {
        if (this@BrushActivity.paused) {
            // When paused, both the elapsed time and the button turn red and the button shows the
            // play tag. When running, both are white with the pause tag. contentDescription gives
            // the spoken label that matches each state.
            val red = ContextCompat.getColor(this@BrushActivity.overallDurationView.context, R.color.red_600)
            this@BrushActivity.overallDurationView.setTextColor(red)
            this@BrushActivity.pauseButton.setTextColor(red)
            this@BrushActivity.pauseButton.text = "{fa-play-circle-o}"
            this@BrushActivity.pauseButton.contentDescription = this@BrushActivity.pauseButton.context.getString(R.string.btn_resume)
        } else {
            val white = ContextCompat.getColor(this@BrushActivity.overallDurationView.context, R.color.white_text)
            this@BrushActivity.overallDurationView.setTextColor(white)
            this@BrushActivity.pauseButton.setTextColor(white)
            this@BrushActivity.pauseButton.text = "{fa-pause-circle-o}"
            this@BrushActivity.pauseButton.contentDescription = this@BrushActivity.pauseButton.context.getString(R.string.btn_pause)
        }
    }

    private fun formatDuration(durationSeconds: Int): String {
        // The sign is handled separately so that -75 becomes "01:15" with a leading minus, giving
        // "-01:15". 75 gives "01:15".
        val seconds = Math.abs(durationSeconds)
        val minutes = seconds / 60
        val text = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds % 60)
        return if (durationSeconds < 0) "-$text" else text
    }

    private fun refreshDeviceState() {
        // Connection state 3 means connected
        val isConnected = DeviceManager.connectionState == DeviceManager.CONNECTION_STATE_CONNECTED
        // The device info button is dimmed to half opacity while not connected, but it stays
        // clickable.
        this@BrushActivity.deviceInfoButton.alpha = (if (isConnected) 1.0f else 0.5f)

        // Syncing takes precedence: the progress bar replaces the battery icon even when the
        // device is connected.
        if (DeviceManager.isSyncing) {
            this@BrushActivity.deviceSyncProgressBar.visibility = View.VISIBLE
            this@BrushActivity.deviceBatteryIconView.visibility = View.INVISIBLE
        } else if (isConnected) {
            this@BrushActivity.deviceSyncProgressBar.visibility = View.INVISIBLE
            this@BrushActivity.deviceBatteryIconView.visibility = View.VISIBLE

            val level = DeviceManager.batteryLevel
            if (level != null) {
                // Levels 1 to 5 map to battery icons, and level 1 is drawn in the light red
                // colour. Any other non-null level leaves the previous icon text and colour
                // unchanged.
                when (level) {
                    5 -> {
                        this@BrushActivity.deviceBatteryIconView.setText(R.string.device_battery_icon_full)
                        this@BrushActivity.deviceBatteryIconView.setTextColor(ContextCompat.getColor(this@BrushActivity.deviceBatteryIconView.context, R.color.white_text))
                    }
                    4 -> {
                        this@BrushActivity.deviceBatteryIconView.setText(R.string.device_battery_icon_ok)
                        this@BrushActivity.deviceBatteryIconView.setTextColor(ContextCompat.getColor(this@BrushActivity.deviceBatteryIconView.context, R.color.white_text))
                    }
                    3 -> {
                        this@BrushActivity.deviceBatteryIconView.setText(R.string.device_battery_icon_medium)
                        this@BrushActivity.deviceBatteryIconView.setTextColor(ContextCompat.getColor(this@BrushActivity.deviceBatteryIconView.context, R.color.white_text))
                    }
                    2 -> {
                        this@BrushActivity.deviceBatteryIconView.setText(R.string.device_battery_icon_low)
                        this@BrushActivity.deviceBatteryIconView.setTextColor(ContextCompat.getColor(this@BrushActivity.deviceBatteryIconView.context, R.color.white_text))
                    }
                    1 -> {
                        this@BrushActivity.deviceBatteryIconView.setText(R.string.device_battery_icon_empty)
                        this@BrushActivity.deviceBatteryIconView.setTextColor(ContextCompat.getColor(this@BrushActivity.deviceBatteryIconView.context, R.color.brushingColorRedLight))
                    }
                }
            } else {
                this@BrushActivity.deviceBatteryIconView.text = ""
                this@BrushActivity.deviceBatteryIconView.setTextColor(ContextCompat.getColor(this@BrushActivity.deviceBatteryIconView.context, R.color.white_text))
            }
        } else {
            this@BrushActivity.deviceSyncProgressBar.visibility = View.INVISIBLE
            this@BrushActivity.deviceBatteryIconView.visibility = View.INVISIBLE
        }

        // Update button state
        this.updateStartButtonState()

        // Stop brushing session if device is no longer connected
        if (!isConnected) {
            val handler = this@BrushActivity.brushHandler
            if (handler != null && !handler.isFinished) {
                this@BrushActivity.brushHandler?.finish()
            }
        }
    }

    private fun launchFirmwareUpdate(firmwareUpdate: FirmwareUpdate) {
        // Launches only while resumed. The pending update is checked again in the next onResume.
        if (!this.isResumed) {
            return
        }

        val intent = Intent(this@BrushActivity, UserFirmwareUpdateActivity::class.java)
        intent.putExtra("firmware_update", firmwareUpdate)
        this.startActivity(intent)
        // Further update notifications are suppressed after the update screen is launched.
        DeviceManager.suppressFirmwareUpdateNotifications()
    }

    private fun updateStartButtonState() {
        // The checks run in priority order: plan not refreshed, then no paired device (enabled,
        // because a tap opens pairing), then not connected, then the 3D scene not loaded.
        if (!this@BrushActivity.brushingPlanUpdated) {
            this@BrushActivity.startBrushingButton.isEnabled = false
            this@BrushActivity.startBrushingButton.setText(R.string.updating_brushing_plan)
        } else if (!App.getInstance().hasPairedDeviceAddress()) {
            this@BrushActivity.startBrushingButton.isEnabled = true
            this@BrushActivity.startBrushingButton.setText(R.string.btn_pair_brushlink_device)
        } else {
            if (DeviceManager.connectionState != DeviceManager.CONNECTION_STATE_CONNECTED) {
                this@BrushActivity.startBrushingButton.isEnabled = false
                this@BrushActivity.startBrushingButton.setText(R.string.connect_to_start_brushing)
            } else {
                if (this@BrushActivity.threeDEnabled) {
                    // If 3D is enabled, we need to make sure we have the model
                    if (this@BrushActivity.teethModel == null) {
                        this@BrushActivity.startBrushingButton.isEnabled = false
                        this@BrushActivity.startBrushingButton.setText(R.string.btn_start_brushing)
                    } else {
                        this@BrushActivity.startBrushingButton.isEnabled = true
                        this@BrushActivity.startBrushingButton.setText(R.string.btn_start_brushing)
                    }
                } else {
                    this@BrushActivity.startBrushingButton.isEnabled = true
                    this@BrushActivity.startBrushingButton.setText(R.string.btn_start_brushing)
                }
            }
        }
    }

    private fun showStartScreen() {
        // This is the inverse of showScoreScreen. The 3D surface and the brushing container are
        // shown, and the in-session views are hidden until a start tap.
        this@BrushActivity.scoreContainer.visibility = View.GONE

        // Show the 3D view
        if (this@BrushActivity.threeDEnabled) {
            (this@BrushActivity.surfaceView ?: throw AssertionError("3D is enabled but surfaceView is null")).visibility = View.VISIBLE
        }

        this@BrushActivity.brushingContainer.visibility = View.VISIBLE
        this@BrushActivity.leftSignView.visibility = View.VISIBLE
        this@BrushActivity.rightSignView.visibility = View.VISIBLE
        this@BrushActivity.startBrushingButton.visibility = View.VISIBLE
        this@BrushActivity.brushingProgressBar.visibility = View.GONE
        this@BrushActivity.instructionsView.visibility = View.GONE
        this@BrushActivity.currentSideView.visibility = View.GONE
        this@BrushActivity.pauseButton.visibility = View.INVISIBLE
    }

    // Process {emoji_u1f600} tags and replace them with corresponding emojis.
    private fun buildEmojiText(context: Context, resId: Int): CharSequence {
        val originalText = context.getString(resId)
        val ssb = SpannableStringBuilder(originalText)

        // Search for parts with emoji tags
        val matcher = Pattern.compile("\\{emoji_([^\\}]+)\\}").matcher(originalText)
        while (matcher.find()) {
            // Extract emoji code from the tag
            val emojiCode = matcher.group(1)
            // Match to a drawable resource id
            var drawableId = 0
            when (emojiCode) {
                "u1f44f" -> drawableId = R.drawable.emoji_u1f44f_36dp
                "u1f600" -> drawableId = R.drawable.emoji_u1f600_36dp
                "u1f60a" -> drawableId = R.drawable.emoji_u1f60a_36dp
                "u1f642" -> drawableId = R.drawable.emoji_u1f642_36dp
            }

            // The span covers the whole tag, so the drawable is displayed in place of the tag
            // text. Codes outside the four known ones leave the tag text visible.
            if (drawableId != 0) {
                // Set the drawable instead of the tag
                ssb.setSpan(CenteredDrawableSpan(context, drawableId), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // Return as sequence
        return ssb
    }

    private fun formatMinutesSeconds(duration: Int): String {
        // 125 gives "2:05" and 0 gives "0:00". Unlike formatDuration, minutes are not zero-padded.
        val minutes = duration / 60
        val seconds = duration % 60
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds)
    }

    private inner class DeviceStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Sync, connection and battery changes all lead to the same full refresh, including
            // the start button and possibly ending a session.
            when (intent.action) {
                DeviceManager.ACTION_SYNC_CHANGED,
                DeviceManager.ACTION_CONNECTION_STATE_CHANGED,
                DeviceManager.ACTION_BATTERY_LEVEL_CHANGED -> this@BrushActivity.refreshDeviceState()
            }
        }
    }

    private inner class FirmwareUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                DeviceManager.ACTION_FIRMWARE_UPDATE_AVAILABLE -> {
                    // The broadcast must carry the update under "firmware_update". The same key is
                    // used when passing it to UserFirmwareUpdateActivity.
                    this@BrushActivity.launchFirmwareUpdate(intent.getParcelableExtra("firmware_update")!!)
                }
            }
        }
    }
}
