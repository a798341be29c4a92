/*
 * Runs the first-run setup wizard as a chain of fragment steps: terms, Bluetooth pairing, email or
 * serial number and password, account creation, profile questions, an optional session length
 * choice, band placement onboarding and an optional placement test, then the main screen. Each
 * step reports back through one of the listener interfaces the activity implements, and the
 * callback stores the answer in a field and calls showFragment for the next step. userProfile
 * exists only after setupUser succeeds, and the profile callbacks throw if it is null, so those
 * steps must follow the password step. Network steps run in coroutines and move on only on
 * success, otherwise showing a toast.
 */
package com.velvemex.brushlink.ui.setup

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import butterknife.BindView
import com.velvemex.brushlink.App
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.api.entities.BrushingPlan
import com.velvemex.brushlink.api.entities.LocalBrushingPlan
import com.velvemex.brushlink.api.entities.LocalUserProfile
import com.velvemex.brushlink.api.enums.SessionLength
import com.velvemex.brushlink.brushing.ProfileManager
import com.velvemex.brushlink.brushing.ProfileManager.SaveProfileResult
import com.velvemex.brushlink.brushing.ProfileManager.SetupResult
import com.velvemex.brushlink.prefs.ProfilePrefs
import com.velvemex.brushlink.ui.DensityUtils
import com.velvemex.brushlink.ui.main.MainActivity
import com.velvemex.brushlink.ui.setup.pairing.BluetoothInstructionsFragment
import com.velvemex.brushlink.ui.setup.pairing.DeviceChooserFragment
import com.velvemex.brushlink.ui.setup.pairing.PairingFragment
import com.velvemex.brushlink.ui.setup.pairing.PairingListener
import com.velvemex.brushlink.ui.setup.pairing.SuccessfullyPairedFragment
import com.velvemex.brushlink.ui.setup.placement.BandSizesFragment
import com.velvemex.brushlink.ui.setup.placement.DeviceLocationFragment
import com.velvemex.brushlink.ui.setup.placement.DeviceOrientationFragment
import com.velvemex.brushlink.ui.setup.placement.OrientationStepListener
import com.velvemex.brushlink.ui.setup.placement_test.PlacementTestFragment
import com.velvemex.brushlink.ui.setup.placement_test.PlacementTestListener
import com.velvemex.brushlink.ui.setup.profile.BrushTypeFragment
import com.velvemex.brushlink.ui.setup.profile.BrushingHandFragment
import com.velvemex.brushlink.ui.setup.profile.BrushingPositionFragment
import com.velvemex.brushlink.ui.setup.profile.GenderFragment
import com.velvemex.brushlink.ui.setup.profile.NameFragment
import com.velvemex.brushlink.ui.setup.profile.ProfileListener
import com.velvemex.brushlink.ui.setup.profile.SessionLengthFragment
import com.velvemex.brushlink.ui.setup.profile.YearOfBirthFragment
import com.velvemex.brushlink.ui.setup.registration.RegistrationCallbacks
import com.velvemex.brushlink.ui.setup.registration.RegistrationEmailFragment
import com.velvemex.brushlink.ui.setup.registration.RegistrationPasswordFragment
import com.velvemex.brushlink.ui.setup.registration.RegistrationTosFragment
import com.velvemex.brushlink.ui.setup.registration.SerialNumberFragment
import com.velvemex.brushlink.ui.showAsToast
import com.evernote.android.state.State
import eu.oblalix.toolkit.ui.helpers.ViewHelpers
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RegistrationActivity : BaseSetupActivity(), PairingListener, OrientationStepListener, PlacementTestListener, ProfileListener, RegistrationCallbacks {
    @State
    var email: String? = null
    @State
    var serialNumber: String? = null
    @State
    var userProfile: LocalUserProfile? = null
    @State
    var isDentalUser = false
    @State
    var isInsuranceUser = false
    @State
    var preferredSessionLength = SessionLength.TWO_MINUTES
    @BindView(R.id.container)
    internal lateinit var containerView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; on recreation the fragment manager restores the current step,
        // and adding the terms step again would put a second one on top.
        if (savedInstanceState == null) {
            showFragment(RegistrationTosFragment::class.java, R.string.setup_tos_title)
        }
    }

    override fun onStop() {
        super.onStop()
        // The Bluetooth service binding is released whenever the activity stops being visible.
        unbindBluetoothService()
    }

    override fun onTosAccepted() {
        showFragment(BluetoothInstructionsFragment::class.java, R.string.setup_empty_title)
    }

    override fun onPairingSkipped() {
        showFragment(RegistrationEmailFragment::class.java, R.string.setup_email_title)
    }

    override fun onTurnOnBluetoothClicked() {
        enableRequested = false
        requestBluetoothEnable()
    }

    override fun onSearchNowClicked() {
        showFragment(DeviceChooserFragment::class.java, R.string.setup_device_chooser_title)
    }

    override fun onDeviceChosen(deviceAddress: String) {
        val app = App.getInstance()
        // The device address is stored as the paired one. hasPairedDeviceAddress later decides
        // whether the placement test is offered.
        app.setPairedDeviceAddress(deviceAddress)
        requestLocationPermission()
        showFragment(PairingFragment::class.java, R.string.setup_connecting_title)
    }

    override fun onSerialNumberPaired(serialNumber: String) {
        // Kept so that SerialNumberFragment is prefilled with it if that step is shown.
        this.serialNumber = serialNumber
        showFragment(SuccessfullyPairedFragment::class.java, R.string.setup_connected_title)
    }

    override fun onNextClicked() {
        showFragment(RegistrationEmailFragment::class.java, R.string.setup_email_title)
    }

    override fun onEmailSubmitted(email: String) {
        this.email = email
        showFragment(RegistrationPasswordFragment::class.java, R.string.setup_password_title)
    }

    override fun onSerialNumberSubmitted(serialNumber: String) {
        this.serialNumber = serialNumber
        // Shorter values stay on this step with a toast, but are still stored: a 6-character entry
        // is saved and does not advance, an 8-character one does.
        if (serialNumber.length >= 8) {
            showFragment(RegistrationPasswordFragment::class.java, R.string.setup_password_title)
        } else {
            showToast(R.string.please_enter_your_serial_number, Toast.LENGTH_LONG)
        }
    }

    override fun onPasswordSubmitted(password: String) {
        // Reaching the password step without the email step having run fails here.
        val email = this.email
                ?: throw AssertionError("email is null")

        // UNDISPATCHED runs the block at once on the calling thread up to its first suspension;
        // only the three handled result types lead anywhere, so any other result leaves the user
        // on the password step.
        launch(start = CoroutineStart.UNDISPATCHED) {
            // serialNumber can still be null here, because onPairingSkipped leads straight to the
            // email step without a serial number being set.
            val setupResult = ProfileManager.setupUser(serialNumber, null, email, password)
            if (setupResult is SetupResult.SetupSuccess) {
                // The server user is wrapped in a local profile that the following steps fill in
                // field by field before saveProfile sends it.
                userProfile = LocalUserProfile(setupResult.user)
                isDentalUser = setupResult.user.isDentalUser
                isInsuranceUser = setupResult.user.isInsuranceUser
                onNavigationReady()
                showFragment(NameFragment::class.java, R.string.setup_name_title)
            } else if (setupResult is SetupResult.SetupServerError) {
                // A server error shows the error text carried in the response body instead of a
                // fixed message.
                val error = setupResult.response.value.someError
                showToast(error, Toast.LENGTH_LONG)
            } else if (setupResult is SetupResult.SetupFailure) {
                if (setupResult.response != null) {
                    // With a response, the response builds its own toast and the resource is used
                    // as fallback; without one only the fixed message is shown.
                    setupResult.response.showAsToast(self, R.string.invalid_email_or_password)
                } else {
                    showToast(R.string.invalid_email_or_password, Toast.LENGTH_LONG)
                }
            }
        }
    }

    override fun onNameSubmitted(name: String) {
        if (userProfile == null) {
            throw AssertionError("userProfile is null")
        }
        // Surrounding spaces are removed; the wizard asks for a single name, so the last name is
        // set to empty.
        userProfile!!.firstName = name.trim()
        userProfile!!.lastName = ""
        showFragment(YearOfBirthFragment::class.java, R.string.setup_year_of_birth_title)
    }

    override fun onBirthYearPicked(yearOfBirth: Int?) {
        if (userProfile == null) {
            throw AssertionError("userProfile is null")
        }
        // Null is accepted and stored; YearOfBirthFragment then gets no initial_value the next
        // time it is shown.
        userProfile!!.yearOfBirth = yearOfBirth
        showFragment(GenderFragment::class.java, R.string.setup_gender_title)
    }

    override fun onGenderPicked(gender: String?) {
        if (userProfile == null) {
            throw AssertionError("userProfile is null")
        }
        userProfile!!.gender = gender
        showFragment(BrushTypeFragment::class.java, R.string.setup_brush_type_title)
    }

    override fun onBrushTypePicked(brushType: Int) {
        if (userProfile == null) {
            throw AssertionError("userProfile is null")
        }
        userProfile!!.brushType = brushType
        showFragment(BrushingHandFragment::class.java, R.string.setup_hand_title)
    }

    override fun onBrushingHandPicked(brushingHand: Int) {
        if (userProfile == null) {
            throw AssertionError("userProfile is null")
        }
        userProfile!!.brushingHand = brushingHand
        showFragment(BrushingPositionFragment::class.java, R.string.setup_cheek_title)
    }

    override fun onStartBrushPositionPicked(brushingPosition: Int) {
        if (userProfile == null) {
            throw AssertionError("userProfile is null")
        }
        userProfile!!.startBrushPosition = brushingPosition
        // The start position is the last profile question; the next step is chosen inside
        // saveProfile once the save has finished.
        saveProfile()
    }

    override fun onSessionLengthPicked(preferredSessionLength: Int) {
        this.preferredSessionLength = preferredSessionLength
        // The chosen length is stored first because uploadSessionLength reads the field, not a
        // parameter.
        uploadSessionLength()
    }

    override fun onFirstStep() {
        showFragment(DeviceOrientationFragment::class.java, R.string.onboarding_page_2_title)
    }

    override fun onSecondStep() {
        showFragment(DeviceLocationFragment::class.java, R.string.onboarding_page_3_title)
    }

    override fun onFinalStep() {
        val app = App.getInstance()
        // The placement test needs a paired device and a high density screen; otherwise
        // placement is marked as shown and setup ends.
        if (app.hasPairedDeviceAddress() && DensityUtils.isHighDensity(this)) {
            showFragment(PlacementTestFragment::class.java, R.string.placement_test_title)
        } else {
            val prefs = ProfilePrefs.get(this)
            // Without a test, placement is marked as shown here just as after a closed or finished
            // test.
            prefs.setPlacementScreensShown(true)
            openMainActivity()
        }
    }

    override fun onBackToOnboarding() {
        // Go back to the band sizes step, keeping it on the stack
        supportFragmentManager.popBackStack(BandSizesFragment::class.java.canonicalName, 0)
    }

    /**
     * Closing the test early ends setup the same way as finishing it.
     */
    override fun onTestClosed() {
        val prefs = ProfilePrefs.get(this)
        prefs.setPlacementScreensShown(true)
        openMainActivity()
    }

    override fun onTestFinished() {
        val prefs = ProfilePrefs.get(this)
        prefs.setPlacementScreensShown(true)
        openMainActivity()
    }

    private fun saveProfile(): Job {

        // The save result decides the route: users with neither dental nor insurance status go to
        // the session length step, the others skip it and go straight to band sizes.
        return launch(start = CoroutineStart.UNDISPATCHED) {
            if (userProfile == null) {
                throw AssertionError("userProfile is null")
            }
            val result = ProfileManager.saveUserProfile(userProfile!!)
            if (result is SaveProfileResult.NoLocalUser) {
                // Registration has just created a local user, so its absence here is treated as a
                // broken invariant rather than shown to the user.
                throw AssertionError("user already logged out during registration")
            } else if (result is SaveProfileResult.SaveProfileSuccess) {
                if (hasNoSpecialUserType()) {
                    showFragment(SessionLengthFragment::class.java, R.string.setup_session_length_title)
                } else {
                    showFragment(BandSizesFragment::class.java, R.string.onboarding_page_1_title)
                }
            } else if (result is SaveProfileResult.SaveProfileFailure) {
                if (result.response != null) {
                    // As with setup failures, the response's own message is preferred and the
                    // fixed text is the fallback.
                    result.response.showAsToast(self, R.string.unable_to_save_profile)
                } else {
                    showToast(R.string.unable_to_save_profile, Toast.LENGTH_LONG)
                }
            }
        }
    }

    private fun uploadSessionLength() {
        // The plan is derived from the stored length and converted to its local form before
        // upload.
        val brushingPlan = BrushingPlan.getBrushingPlanForSessionLength(preferredSessionLength)
        val selectedBrushingPlan = LocalBrushingPlan.fromBrushingPlan(brushingPlan)

        launch(start = CoroutineStart.UNDISPATCHED) {
            val result = ApiManager.setCurrentBrushingPlan(selectedBrushingPlan)
            if (result is Result.Success) {
                // Band sizes follow only after the server accepted the plan; on failure the user
                // stays on the session length step.
                showFragment(BandSizesFragment::class.java, R.string.onboarding_page_1_title)
            } else if (result is Result.Failure) {
                result.showAsToast(self, R.string.internal_error)
            }
        }
    }

    private fun hasNoSpecialUserType(): Boolean {
        // True only when both flags are false: dental true and insurance false gives false, so the
        // session length step is skipped.
        return !isDentalUser && !isInsuranceUser
    }

    private fun openMainActivity() {
        val mainIntent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, and finish
        // removes this wizard, so Back does not return to setup.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(mainIntent)
        finish()
    }

    /**
     * Every step is created through its no-argument constructor, and any failure is rethrown
     * unchecked; a few step classes get an argument bundle built from the current state before
     * being shown.
     */
    private fun showFragment(clazz: Class<out Fragment>, titleResId: Int) {
        val fragment = try {
            clazz.newInstance()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

        if (clazz == SerialNumberFragment::class.java) {
            val args = Bundle()
            // The bundle is attached even when no serial number is known, leaving the key absent.
            if (serialNumber != null) {
                args.putString("serial_number", serialNumber)
            }
            fragment.arguments = args
        }
        if (clazz == NameFragment::class.java) {
            // The name step is prefilled from the profile, so returning to it shows the name
            // entered before.
            val user = userProfile
                    ?: throw AssertionError("userProfile is null")

            val fragmentArgs = Bundle()
            if (user.firstName != null) {
                fragmentArgs.putString("initial_value", user.firstName)
            }
            fragment.arguments = fragmentArgs
        }
        if (clazz == YearOfBirthFragment::class.java) {
            val user = userProfile
                    ?: throw AssertionError("userProfile is null")

            val fragmentArgs = Bundle()
            if (user.yearOfBirth != null) {
                fragmentArgs.putInt("initial_value", user.yearOfBirth)
            }
            fragment.arguments = fragmentArgs
        }
        if (clazz == DeviceLocationFragment::class.java) {
            val app = App.getInstance()
            // last_page is true when no placement test follows, matching the branch taken in
            // onFinalStep.
            val hasPlacementTest = app.hasPairedDeviceAddress() && DensityUtils.isHighDensity(this)

            val fragmentArgs = Bundle()
            fragmentArgs.putBoolean("last_page", !hasPlacementTest)
            fragment.arguments = fragmentArgs
        }
        // Arguments must be set before this call, since the fragment is handed over here.
        showFragmentWithTitleRes(fragment, titleResId)

        if (clazz == GenderFragment::class.java) {
            // Only the gender step animates the container, and only after the fragment has been
            // handed over.
            ViewHelpers.animateIn(containerView)
        }
    }
}
