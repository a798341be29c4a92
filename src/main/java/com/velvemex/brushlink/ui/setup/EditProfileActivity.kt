/*
 * Runs a step-by-step profile editing wizard in which each screen reports its answer through a
 * ProfileListener callback, which writes it into the working LocalUserProfile and shows the next
 * fragment. The steps go in a fixed order: name, year of birth, gender, brush type, brushing hand,
 * then start position. After the last step the profile is saved through ProfileManager. Only users
 * who are neither dental nor insurance users are then asked for a session length, which is
 * uploaded as a brushing plan before the activity closes. The profile and flags are @State fields,
 * so a recreated activity keeps the answers given so far.
 */
package com.velvemex.brushlink.ui.setup

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import butterknife.BindView
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.api.entities.BrushingPlan
import com.velvemex.brushlink.api.entities.LocalBrushingPlan
import com.velvemex.brushlink.api.entities.LocalUserProfile
import com.velvemex.brushlink.api.enums.SessionLength
import com.velvemex.brushlink.brushing.ProfileManager
import com.velvemex.brushlink.ui.showAsToast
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
import kotlinx.coroutines.launch

class EditProfileActivity : BaseSetupActivity(), ProfileListener {

    /**
     * Container view that is animated in when the gender step is shown.
     */
    @BindView(R.id.container) internal lateinit var containerView: View

    /**
     * Working profile that every callback edits. It stays null until onCreate fills it from the
     * current user or saved state restores it.
     */
    @State var userProfile: LocalUserProfile? = null
    /**
     * Copied once from the current user together with isInsuranceUser. Both flags decide whether a
     * successful save leads to the session-length step or closes the activity.
     */
    @State var isDentalUser = false
    @State var isInsuranceUser = false
    /**
     * Holds the picked length as an int, which is the type saved state stores it with.
     */
    @State var preferredSessionLength = SessionLength.TWO_MINUTES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the restored profile is not null, so answers already entered are kept
        // and not reloaded from ProfileManager.
        if (userProfile == null) {
            val currentUser = ProfileManager.currentUser
            if (currentUser != null) {
                userProfile = LocalUserProfile(currentUser)
                isDentalUser = currentUser.isDentalUser
                isInsuranceUser = currentUser.isInsuranceUser
            } else {
                // Without a current user there is no profile to edit, so exit
                finish()
                return
            }
        }

        // If no activity state to restore, start new
        if (savedInstanceState == null) {
            // On recreation the fragment manager brings back whichever step was showing, so only a
            // fresh start opens the first screen.
            showFragment(NameFragment::class.java, R.string.setup_name_title)
        }
    }

    override fun onNameSubmitted(name: String) {
        // Each step callback throws AssertionError when no profile exists. onCreate only leaves it
        // null on the path where it finishes.
        userProfile?.let {
            // Surrounding spaces are dropped, so "  Ana " is stored as "Ana". lastName is always
            // cleared, so the whole entry ends up in firstName.
            it.firstName = name.trim()
            it.lastName = ""

            showFragment(YearOfBirthFragment::class.java, R.string.setup_year_of_birth_title)
        } ?: throw AssertionError("userProfile is null")
    }

    override fun onBirthYearPicked(yearOfBirth: Int?) {
        userProfile?.let {
            // A null year is stored as it is, and a later return to this step then shows no
            // initial value.
            it.yearOfBirth = yearOfBirth

            showFragment(GenderFragment::class.java, R.string.setup_gender_title)
        } ?: throw AssertionError("userProfile is null")
    }

    override fun onGenderPicked(newGender: String?) {
        userProfile?.let {
            it.gender = newGender

            showFragment(BrushTypeFragment::class.java, R.string.setup_brush_type_title)
        } ?: throw AssertionError("userProfile is null")
    }

    override fun onBrushTypePicked(brushTypePickerValue: Int) {
        userProfile?.let {
            it.brushType = brushTypePickerValue

            showFragment(BrushingHandFragment::class.java, R.string.setup_hand_title)
        } ?: throw AssertionError("userProfile is null")
    }

    override fun onBrushingHandPicked(brushingHandPickerValue: Int) {
        userProfile?.let {
            it.brushingHand = brushingHandPickerValue

            showFragment(BrushingPositionFragment::class.java, R.string.setup_cheek_title)
        } ?: throw AssertionError("userProfile is null")
    }

    /**
     * This is the last profile step, so it saves instead of showing another fragment.
     */
    override fun onStartBrushPositionPicked(startBrushPositionPickerValue: Int) {
        userProfile?.let {
            it.startBrushPosition = startBrushPositionPickerValue

            performSaveProfile()
        } ?: throw AssertionError("userProfile is null")
    }

    /**
     * Only reached from the session-length step, which appears only after a successful save for a
     * user with neither flag set.
     */
    override fun onSessionLengthPicked(preferredSessionLength: Int) {
        this.preferredSessionLength = preferredSessionLength

        performUploadSessionLength()
    }

    /**
     * UNDISPATCHED runs the body at once on the caller's thread up to its first suspension.
     * NoLocalUser closes the activity and success either moves to the session-length step or
     * closes. Failure keeps the current step open with a toast, so picking a position again
     * retries the save.
     */
    private fun performSaveProfile() = launch(start = CoroutineStart.UNDISPATCHED) {
        when (val result = ProfileManager.saveUserProfile(userProfile ?: throw AssertionError("userProfile is null"))) {
            is ProfileManager.SaveProfileResult.NoLocalUser -> finish()
            is ProfileManager.SaveProfileResult.SaveProfileSuccess ->
                if (isNeitherDentalNorInsurance()) {
                    showFragment(SessionLengthFragment::class.java, R.string.setup_session_length_title)
                } else {
                    finish()
                }
            is ProfileManager.SaveProfileResult.SaveProfileFailure ->{
                if (result.response != null) {
                    // When the failure carries a response, that response produces the toast.
                    // Otherwise a generic long toast is shown.
                    result.response.showAsToast(self, R.string.unable_to_save_profile)
                } else {
                    showToast(R.string.unable_to_save_profile, Toast.LENGTH_LONG)
                }
            }
        }
    }

    private fun performUploadSessionLength() {
        // Maps the picked length to its preset BrushingPlan, then wraps it as a LocalBrushingPlan
        // for the upload.
        val brushingPlan = LocalBrushingPlan.fromBrushingPlan(BrushingPlan.getBrushingPlanForSessionLength(preferredSessionLength))

        launch(start = CoroutineStart.UNDISPATCHED) {
            // Success closes the activity. Failure leaves the session-length step open so the user
            // can pick again.
            when (val result = ApiManager.setCurrentBrushingPlan(brushingPlan)) {
                is Result.Success -> finish()
                is Result.Failure -> result.showAsToast(self, R.string.internal_error)
            }
        }
    }

    private fun isNeitherDentalNorInsurance() = !isDentalUser && !isInsuranceUser

    /**
     * Builds the fragment through its no-argument constructor by reflection and rethrows any
     * creation error as a RuntimeException.
     */
    private fun showFragment(clazz: Class<out Fragment>, @StringRes titleRes: Int) {
        val fragment: Fragment = try {
            clazz.newInstance()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
        // Only the name and year-of-birth steps get prefilled. Both use the "initial_value" key,
        // as a String and as an Int respectively.
        if (clazz == NameFragment::class.java) {
            val userProfile = this.userProfile ?: throw AssertionError("userProfile is null")
            val arguments = Bundle()
            if (userProfile.firstName != null) {
                arguments.putString("initial_value", userProfile.firstName)
            }
            fragment.arguments = arguments
        }
        if (clazz == YearOfBirthFragment::class.java) {
            val userProfile = this.userProfile ?: throw AssertionError("userProfile is null")
            val arguments = Bundle()
            // A missing year leaves the bundle empty, so that fragment gets no initial value.
            if (userProfile.yearOfBirth != null) {
                arguments.putInt("initial_value", userProfile.yearOfBirth)
            }
            fragment.arguments = arguments
        }

        showFragmentWithTitleRes(fragment, titleRes)
        // The animation runs after the fragment has been shown and only for the gender step.
        if (clazz == GenderFragment::class.java) {
            ViewHelpers.animateIn(containerView)
        }
    }

}
