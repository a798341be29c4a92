/*
 * Shows the user's insurance reward points. It fetches a rewards response through ApiManager,
 * keeps it in lastResponse, and fills a points meter and text views from it. onCreateView binds
 * the views and starts with the empty placeholder showing and the main container hidden. It fills
 * the views at once if a response was restored. onStart fetches only when no response is held, and
 * the empty view's retry button fetches again. lastResponse outlives fragment recreation because
 * StateSaver restores it in onCreate and saves it in onSaveInstanceState.
 */
package com.velvemex.brushlink.ui.main.main.fragments

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.api.responses.InsuranceRewardsResponse
import com.velvemex.brushlink.ui.CoroutineFragment
import com.velvemex.brushlink.ui.main.main.widget.RewardsSpeedometerView
import com.velvemex.brushlink.ui.showAsError
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver

import eu.oblalix.toolkit.ui.views.EmptyViewHolder

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class InsuranceRewardsFragment : CoroutineFragment(), EmptyViewHolder.RetryListener {

    /**
     * Non-null after a successful load or a restore; while it is non-null, onStart skips the
     * network call.
     */
    @State
    var lastResponse: InsuranceRewardsResponse? = null

    @BindView(R.id.company_name)
    lateinit var companyNameView: TextView
    @BindView(R.id.empty_container)
    lateinit var emptyView: View
    @BindView(R.id.main_container)
    lateinit var mainContainer: View
    @BindView(R.id.personal_points)
    lateinit var personalPointsView: TextView
    @BindView(R.id.points_meter)
    lateinit var pointsMeterView: RewardsSpeedometerView
    @BindView(R.id.points)
    lateinit var pointsTextView: TextView
    @BindView(R.id.reward_description)
    lateinit var rewardDescriptionView: TextView
    @BindView(R.id.reward_name)
    lateinit var rewardNameView: TextView
    @BindView(R.id.reward_perks)
    lateinit var rewardPerksView: TextView

    private lateinit var emptyViewHolder: EmptyViewHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before onCreateView, so a restored lastResponse is already set when
        // onCreateView checks it and binds without refetching.
        StateSaver.restoreInstanceState(this, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_insurance_rewards, container, false)
        ButterKnife.bind(this, view)

        // The holder starts in its empty state and stays on screen behind the content; loadRewards
        // switches it to loading and back.
        emptyViewHolder = EmptyViewHolder(emptyView)
        emptyViewHolder.setRetryListener(this)
        emptyViewHolder.showEmpty()

        // Hidden and reset to zero until bindRewards has a response to show.
        mainContainer.visibility = View.GONE
        pointsMeterView.updateValue(0, false)

        if (lastResponse != null) {
            bindRewards()
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        // After a successful load or a restore, coming back to the foreground reuses the held
        // response instead of fetching again.
        if (lastResponse == null) loadRewards()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        StateSaver.saveInstanceState(this, outState)
    }

    override fun onRetryClick(v: View) {
        loadRewards()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindRewards() {
        // Does nothing while lastResponse is null, so callers need not check it first.
        lastResponse?.also { response ->
            mainContainer.visibility = View.VISIBLE
            pointsMeterView.updateValue(response.averagePoints, true)
            pointsTextView.text = response.averagePoints.toString()
            when {
                response.reward != null -> {

                    if (response.companyName != null) {
                        companyNameView.text = response.companyName
                    } else {
                        companyNameView.setText(R.string.company_average)
                    }

                    // Wrapping the name lets one color span cover its whole length.
                    val spanner = SpannableStringBuilder(response.reward.name)
                    // With no color, the name keeps the view's normal color. A string that
                    // Color.parseColor rejects, such as "notacolor", falls back to the view's
                    // current default text color.
                    response.reward.color?.also { color ->
                        parseColor(color, rewardNameView.textColors.defaultColor)
                            .let { c ->
                                val span = ForegroundColorSpan(c)
                                spanner.setSpan(span, 0, spanner.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                    }

                    rewardNameView.text = spanner
                    rewardDescriptionView.text = response.reward.description
                    rewardPerksView.text = response.reward.perks
                    personalPointsView.text =
                        personalPointsView.context.getString(
                            R.string.rewards_personal_points_format,
                            response.personalAveragePoints
                        )
                }

                else -> {
                    // Every text view is set here too, so values from an earlier reward bind do
                    // not linger.
                    companyNameView.setText(R.string.company_average)
                    rewardNameView.setText(R.string.no_rewards_yet)
                    rewardDescriptionView.setText(R.string.perks_does_not_quality)
                    rewardPerksView.text = ""
                    personalPointsView.text = ""

                }
            }
        }
    }

    /**
     * UNDISPATCHED runs the block on the calling thread up to its first suspension, so the loading
     * state shows at once.
     */
    private fun loadRewards(): Job = launch(start = CoroutineStart.UNDISPATCHED) {
        emptyViewHolder.showLoading()
        val result =
            ApiManager.listInsuranceRewards()
        // Resets to empty whatever the result; on failure, showAsError then puts the error into
        // the same holder.
        emptyViewHolder.showEmpty()
        when (result) {
            is Result.Success -> {
                // Stored before binding so that a later onSaveInstanceState saves it and onStart
                // does not refetch.
                lastResponse = result.value
                bindRewards()
            }

            is Result.Failure -> {
                result.showAsError(emptyViewHolder, R.string.internal_error)
            }
        }
    }

    companion object {

        // Falls back to the default color when the string is empty or not a valid color
        fun parseColor(colorString: String?, defColor: Int): Int {
            // Null and "" return defColor without calling Color.parseColor.
            return if (colorString.isNullOrEmpty()) defColor
            else {
                try {
                    Color.parseColor(colorString)
                } catch (e: IllegalArgumentException) {
                    defColor
                }
            }
        }
    }
}
