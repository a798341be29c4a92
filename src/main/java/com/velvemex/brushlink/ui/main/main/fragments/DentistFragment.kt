/*
 * Shows the user's current dentist. It fetches the dentist through ApiManager when none is held,
 * fills in the name, practice, address, opening hours and last visit, and offers dial, email and
 * brushing-tips actions. The response sits in a @State field that is restored in onCreate and
 * saved in onSaveInstanceState. After recreation, onCreateView can therefore populate the views at
 * once and onStart skips the network call. EmptyViewHolder switches between loading, error and
 * empty states, and its retry callback reruns the load.
 */
package com.velvemex.brushlink.ui.main.main.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.api.responses.DentistResponse
import com.velvemex.brushlink.ui.CoroutineFragment
import com.velvemex.brushlink.ui.main.TopBrushingTipsActivity
import com.velvemex.brushlink.ui.showAsError
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver
import eu.oblalix.toolkit.ui.views.EmptyViewHolder
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Fragment that shows the current dentist associated with the user.
 */
class DentistFragment : CoroutineFragment(), EmptyViewHolder.RetryListener {

    /**
     * Created in onCreateView, so loadDentist, which first runs from onStart, can rely on it being
     * set.
     */
    private lateinit var emptyViewHolder: EmptyViewHolder

    @BindView(R.id.empty_container)
    lateinit var emptyView: View

    @BindView(R.id.main_container)
    lateinit var mainContainer: View

    @BindView(R.id.dentist_practice_name)
    lateinit var dentistPracticeNameView: TextView

    @BindView(R.id.dentist_name)
    lateinit var dentistNameView: TextView

    @BindView(R.id.dentist_practice_address)
    lateinit var dentistPracticeAddressView: TextView

    @BindView(R.id.opening_times_value)
    lateinit var openingTimesValue: TextView

    @BindView(R.id.last_appointment_value)
    lateinit var lastAppointmentValue: TextView

    @BindView(R.id.btn_top_brushing_tips)
    lateinit var topBrushingTipsButton: Button

    @BindView(R.id.btn_call_clinic)
    lateinit var callClinicButton: Button

    @BindView(R.id.btn_email_clinic)
    lateinit var emailClinicButton: Button

    /**
     * Null means nothing has loaded yet, and onStart treats that as the cue to fetch; a value
     * saved by StateSaver survives recreation.
     */
    @State
    var dentistResponse: DentistResponse? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Restoring here, before onCreateView, lets the null check there see a saved response and
        // populate without a fetch.
        StateSaver.restoreInstanceState(this, bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, bundle: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_dentist, parent, false)
        ButterKnife.bind(this, root)

        emptyViewHolder = EmptyViewHolder(emptyView)
        emptyViewHolder.setRetryListener(this)
        // The holder starts in its empty state and the main container starts hidden; populateViews
        // is what makes the content visible.
        emptyViewHolder.showEmpty()

        mainContainer.visibility = View.GONE

        if (dentistResponse != null) {
            populateViews()
        }

        return root
    }

    override fun onStart() {
        super.onStart()

        // Loads only when nothing is held, so returning to a fragment that already has data does
        // not refetch.
        if (dentistResponse == null) {
            loadDentist()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        StateSaver.saveInstanceState(this, outState)
    }

    @OnClick(R.id.btn_top_brushing_tips)
    fun onTopBrushingTipsClick() {
        val intent = Intent(activity, TopBrushingTipsActivity::class.java)
        startActivity(intent)
    }

    @OnClick(R.id.btn_call_clinic)
    fun onCallClinicClick() {
        // The button sits in mainContainer, which stays hidden until populateViews has run with a
        // response.
        val dentistResponse = this.dentistResponse ?: throw AssertionError(
                "dentistResponse is null")

        val phoneNumber = dentistResponse.dentist.phoneNumber
        // Only spaces are removed, so "01 23 45" becomes "tel:012345"; other characters are kept.
        // ACTION_DIAL opens the dialer without placing the call.
        val numbersOnly = phoneNumber.replace(" ".toRegex(), "")
        val dialUri = Uri.parse("tel:" + numbersOnly)
        val intent = Intent(Intent.ACTION_DIAL, dialUri)
        startActivity(intent)
    }

    @OnClick(R.id.btn_email_clinic)
    fun onEmailClinicClick() {
        val dentistResponse = this.dentistResponse ?: throw AssertionError(
                "dentistResponse is null")

        val emailUri = Uri.parse("mailto:" + dentistResponse.dentist.email)
        // A mailto: URI with ACTION_VIEW asks an email app to open a compose screen for that
        // address.
        val intent = Intent(Intent.ACTION_VIEW, emailUri)
        startActivity(intent)
    }

    override fun onRetryClick(view: View) {
        loadDentist()
    }

    private fun populateViews() {
        val dentistResponse = this.dentistResponse ?: throw AssertionError(
                "dentistResponse is null")

        mainContainer.visibility = View.VISIBLE
        dentistNameView.text = String.format("%s %s", dentistResponse.dentist.firstName,
                dentistResponse.dentist.lastName)
        dentistPracticeNameView.text = dentistResponse.dentist.practiceName
        dentistPracticeAddressView.text = dentistResponse.dentist.fullAddress

        val openFrom = dentistResponse.openFrom
        val openTo = dentistResponse.openTo
        if (openFrom != null && openTo != null) {
            // FORMAT_UTC renders the time of day in UTC instead of shifting it into the device's
            // time zone.
            val openFromString = DateUtils.formatDateTime(openingTimesValue.context, openFrom.time,
                    DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_UTC)
            val openToString = DateUtils.formatDateTime(openingTimesValue.context, openTo.time,
                    DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_UTC)
            openingTimesValue.text = openingTimesValue.context.getString(R.string.dentist_opening_times_format, openFromString, openToString)
        } else {
            // If either bound is missing, the practice is shown as closed rather than with a
            // partial range.
            openingTimesValue.setText(R.string.closed)
        }

        val lastVisit = dentistResponse.lastVisit
        if (lastVisit != null) {
            // Shows the date with its year and no time; a missing last visit reads as "never".
            lastAppointmentValue.text = DateUtils.formatDateTime(lastAppointmentValue.context, lastVisit.time,
                    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
        } else {
            lastAppointmentValue.setText(R.string.never)
        }

        val dentist = dentistResponse.dentist
        if (dentist == null || dentist.phoneNumber == null) {
            // Disabled when there is no phone number, so onCallClinicClick is only reachable with
            // one.
            callClinicButton.isEnabled = false
        } else {
            callClinicButton.isEnabled = true
        }
        if (dentist == null || dentist.email == null) {
            emailClinicButton.isEnabled = false
        } else {
            emailClinicButton.isEnabled = true
        }
    }

    /**
     * UNDISPATCHED runs showLoading right away on the calling thread until the first suspension,
     * so the loading state appears without waiting for a dispatch.
     */
    private fun loadDentist() = launch(start = CoroutineStart.UNDISPATCHED) {
        emptyViewHolder.showLoading()

        when (val result = ApiManager.getCurrentDentist()) {
            is Result.Success -> {
                val dentistResponse = result.value

                // A successful response without a dentist is shown as an error and not stored, so
                // the next onStart or retry fetches again.
                if (dentistResponse.hasDentist()) {
                    // Clears the loading indicator; the data itself becomes visible through
                    // mainContainer in populateViews.
                    emptyViewHolder.showEmpty()
                    this@DentistFragment.dentistResponse = dentistResponse
                    populateViews()
                } else {
                    emptyViewHolder.showError(R.string.internal_error)
                }
            }
            is Result.Failure -> result.showAsError(emptyViewHolder, R.string.internal_error)
        }
    }
}
