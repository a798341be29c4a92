/*
 * Runs first-time setup as a chain of fragments in one activity: Bluetooth instructions, device
 * choice and pairing, login, then profile questions, band placement steps and an optional
 * placement test before opening the main screen. Each fragment reports back through a listener
 * method here, and that method records the answer and calls showFragment for the next screen.
 * userProfile is filled in by a successful login and edited by every profile step, so those steps
 * throw if it is still null. The @State fields carry the serial number, user flags, session length
 * and profile across recreation.
 */
package com.velvemex.brushlink.ui.setup

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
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
import com.velvemex.brushlink.prefs.ProfilePrefs
import com.velvemex.brushlink.ui.DensityUtils
import com.velvemex.brushlink.ui.main.MainActivity
import com.velvemex.brushlink.ui.showAsToast
import com.velvemex.brushlink.ui.setup.login.LoginCallbacks
import com.velvemex.brushlink.ui.setup.login.LoginFragment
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
import com.evernote.android.state.State
import eu.oblalix.toolkit.ui.helpers.ViewHelpers
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginActivity : BaseSetupActivity(), LoginCallbacks, PairingListener, OrientationStepListener, PlacementTestListener, ProfileListener {
    @State var serialNumber: String? = null
    @State var isDentalUser = false
    @State var isInsuranceUser = false
    @State var preferredSessionLength = SessionLength.TWO_MINUTES
    @State var userProfile: LocalUserProfile? = null

    @BindView(R.id.container) internal lateinit var containerView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a fresh start shows the first screen; on recreation the fragment manager restores
        // whichever step was active.
        if (savedInstanceState == null) {
            showFragment(BluetoothInstructionsFragment::class.java, R.string.setup_empty_title)
        }
    }

    override fun onStop() {
        super.onStop()

        // The Bluetooth service is unbound each time the activity stops, not only when it is
        // destroyed.
        unbindBluetoothService()
    }

    override fun onPairingSkipped() {
        showFragment(LoginFragment::class.java, R.string.setup_login_title)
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

        app.setPairedDeviceAddress(deviceAddress)

        // The address is stored app-wide before pairing begins; onFinalStep and showFragment later
        // call hasPairedDeviceAddress to decide about the placement test.
        requestLocationPermission()

        showFragment(PairingFragment::class.java, R.string.setup_connecting_title)
    }

    override fun onSerialNumberPaired(serialNumber: String) {
        // An empty serial from pairing is replaced with a string of dashes, so login always
        // receives non-empty text once pairing has succeeded; if pairing was skipped, it stays
        // null.
        this.serialNumber = if (TextUtils.isEmpty(serialNumber)) "--------" else serialNumber

        showFragment(SuccessfullyPairedFragment::class.java, R.string.setup_connected_title)
    }

    override fun onNextClicked() {
        showFragment(LoginFragment::class.java, R.string.setup_login_title)
    }

    override fun requestPasswordReset(currentEmail: String) {
        val intent = Intent(this, ForgottenPasswordActivity::class.java)
        intent.putExtra("email", currentEmail)
        startActivity(intent)
    }

    override fun login(email: String, password: String){
        // UNDISPATCHED runs the block at once on the calling thread until loginUser first
        // suspends.
        launch(start = CoroutineStart.UNDISPATCHED) {
            val result = ProfileManager.loginUser(serialNumber, email, password)
            when (result) {
                is ProfileManager.LoginResult.LoginSuccess -> {
                    userProfile = LocalUserProfile(result.user)
                    isDentalUser = result.user.isDentalUser
                    isInsuranceUser = result.user.isInsuranceUser

                    // A user whose profile is incomplete goes through the question screens
                    // starting with the name; a completed profile skips setup entirely.
                    if (!result.user.isProfileSetupCompleted) {
                        onNavigationReady()
                        showFragment(NameFragment::class.java, R.string.setup_name_title)
                    } else {
                        navigateToMain()
                    }
                }

                is ProfileManager.LoginResult.LoginFailure -> {
                    // A server message, if present, is shown with invalid_password as its fallback
                    // text; otherwise only the generic string appears.
                    val message = result.response
                    if (message != null) {
                        message.showAsToast(self, R.string.invalid_password)
                    } else {
                        showToast(R.string.invalid_password, Toast.LENGTH_LONG)
                    }
                }
            }
        }
    }

    override fun onNameSubmitted(name: String) {
        userProfile?.also {
            // Only a first name is collected, so any stored last name is cleared.
            it.firstName = name.trim()
            it.lastName = ""
            showFragment(YearOfBirthFragment::class.java, R.string.setup_year_of_birth_title)
        } ?: throw AssertionError("userProfile is null")
    }

    override fun onBirthYearPicked(yearOfBirth: Int?) {
        userProfile?.also {
            it.yearOfBirth = yearOfBirth
            showFragment(GenderFragment::class.java, R.string.setup_gender_title)
        } ?: throw AssertionError("userProfile is null")
    }

    /**
     * This step stores the gender and moves on to brush type.
     */
    override fun onGenderPicked(gender: String?) {
        userProfile?.also {
            it.gender = gender
            showFragment(BrushTypeFragment::class.java, R.string.setup_brush_type_title)
        } ?: throw AssertionError("userProfile is null")
    }

    override fun onBrushTypePicked(brushType: Int) {
        userProfile?.also {
            it.brushType = brushType
            showFragment(BrushingHandFragment::class.java, R.string.setup_hand_title)
        } ?: throw AssertionError("userProfile is null")
    }

    override fun onBrushingHandPicked(brushingHand: Int) {
        userProfile?.also {
            it.brushingHand = brushingHand
            showFragment(BrushingPositionFragment::class.java, R.string.setup_cheek_title)
        } ?: throw AssertionError("userProfile is null")
    }

    override fun onStartBrushPositionPicked(startBrushPosition: Int) {
        userProfile?.also {
            it.startBrushPosition = startBrushPosition
            // The last profile question saves the profile remotely instead of showing a screen;
            // performSaveProfile picks the next screen.
            performSaveProfile()
        } ?: throw AssertionError("userProfile is null")
    }

    override fun onSessionLengthPicked(preferredSessionLength: Int) {
        // Session length is asked only of consumer users, and it is uploaded as a brushing plan
        // before the band sizes screen.
        this.preferredSessionLength = preferredSessionLength
        performUploadSessionLength()
    }

    override fun onFirstStep() {
        showFragment(DeviceOrientationFragment::class.java, R.string.onboarding_page_2_title)
    }

    override fun onSecondStep() {
        showFragment(DeviceLocationFragment::class.java, R.string.onboarding_page_3_title)
    }

    /**
     * Begins the placement test when a paired device is present and the screen is high density.
     * Otherwise the placement screens are marked as shown and the main screen is opened.
     */
    override fun onFinalStep() {
        val app = App.getInstance()
        if (app.hasPairedDeviceAddress() && DensityUtils.isHighDensity(this)) {
            showFragment(PlacementTestFragment::class.java, R.string.placement_test_title)
        } else {
            val preferences = ProfilePrefs.get(this)
            preferences.setPlacementScreensShown(true)

            navigateToMain()
        }
    }

    override fun onBackToOnboarding() {
        // Pop the back stack back to the band sizes screen.
        supportFragmentManager.popBackStack(BandSizesFragment::class.java.canonicalName, 0)
    }

    override fun onTestClosed() {
        val preferences = ProfilePrefs.get(this)

        preferences.setPlacementScreensShown(true)

        navigateToMain()
    }

    override fun onTestFinished() {
        val preferences = ProfilePrefs.get(this)
        preferences.setPlacementScreensShown(true)

        navigateToMain()
    }

    /**
     * Saves the edited profile; on success, consumers (neither dental nor insurance) get the
     * session length screen, and the others go straight to band sizes. Example: isDentalUser true
     * gives isConsumerUser false, so BandSizesFragment follows. On failure the user stays on the
     * current screen and sees a toast.
     */
    private fun performSaveProfile(): Job = launch(start = CoroutineStart.UNDISPATCHED) {
        userProfile?.also { profile ->
            when (val result = ProfileManager.saveUserProfile(profile)) {
                // No local user here means the session ended between login and this save, which
                // this flow does not handle.
                ProfileManager.SaveProfileResult.NoLocalUser -> throw AssertionError("user already logged out during login")

                is ProfileManager.SaveProfileResult.SaveProfileSuccess -> {
                    if (isConsumerUser()) {
                        showFragment(SessionLengthFragment::class.java, R.string.setup_session_length_title)
                    } else {
                        showFragment(BandSizesFragment::class.java, R.string.onboarding_page_1_title)
                    }
                }

                is ProfileManager.SaveProfileResult.SaveProfileFailure -> {
                    val message = result.response
                    if (message != null) {
                        message.showAsToast(self, R.string.unable_to_save_profile)
                    } else {
                        showToast(R.string.unable_to_save_profile, Toast.LENGTH_LONG)
                    }
                }
            }
        } ?: throw AssertionError("userProfile is null")
    }

    private fun performUploadSessionLength() {
        // The chosen length is turned into a plan before the coroutine starts, so the upload uses
        // the value picked now.
        val plan = LocalBrushingPlan.fromBrushingPlan(BrushingPlan.getBrushingPlanForSessionLength(this.preferredSessionLength))

        launch(start = CoroutineStart.UNDISPATCHED) {
            when (val result = ApiManager.setCurrentBrushingPlan(plan)) {
                is Result.Success -> {
                    showFragment(BandSizesFragment::class.java, R.string.onboarding_page_1_title)
                }

                is Result.Failure<*> -> {
                    // On failure the user remains on the session length screen and can pick again.
                    result.showAsToast(self, R.string.internal_error)
                }
            }
        }
    }

    private fun isConsumerUser(): Boolean {
        return !isDentalUser && !isInsuranceUser
    }

    private fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP together with finish() means Back from the main screen does not return to
        // setup.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        startActivity(intent)

        finish()
    }

    /**
     * Creates the fragment by reflection, so each fragment class needs a public no-argument
     * constructor; any creation error is rethrown unchecked. Before display, three screens get
     * arguments: name and year of birth are prefilled from userProfile under initial_value, and
     * the device location screen gets last_page.
     */
    private fun showFragment(fragmentClass: Class<out Fragment>, @StringRes titleId: Int) {
        val fragment: Fragment
        try {
            fragment = fragmentClass.newInstance()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

        if (fragmentClass == NameFragment::class.java) {
            userProfile?.also { userProfile ->
                val args = Bundle()
                // With no first name yet, an empty bundle is still attached, so the fragment sees
                // no initial_value key.
                if (userProfile.firstName != null) {
                    args.putString("initial_value", userProfile.firstName)
                }

                fragment.arguments = args
            } ?: throw AssertionError("userProfile is null")
        }

        if (fragmentClass == YearOfBirthFragment::class.java) {
            userProfile?.also { userProfile ->
                val args = Bundle()
                if (userProfile.yearOfBirth != null) {
                    args.putInt("initial_value", userProfile.yearOfBirth)
                }

                fragment.arguments = args
            } ?: throw AssertionError("userProfile is null")
        }

        if (fragmentClass == DeviceLocationFragment::class.java) {
            val app = App.getInstance()
            // last_page is true when the placement test will be skipped, e.g. with no paired
            // device or a low-density screen.
            val isLastPage = !app.hasPairedDeviceAddress() || !DensityUtils.isHighDensity(this)
            val args = Bundle()
            args.putBoolean("last_page", isLastPage)
            fragment.arguments = args
        }

        showFragmentWithTitleRes(fragment, titleId)

        // The container animation runs after the fragment is shown, and only for the gender
        // screen.
        if (fragmentClass == GenderFragment::class.java) {
            ViewHelpers.animateIn(containerView)
        }
    }
}
