/*
 * Shows the user's dental rewards in one RecyclerView. A ConcatAdapter stacks a points header, a
 * titled list of available rewards and a titled history list. loadRewards fetches the rewards from
 * ApiManager and fixes up the response. It stores the result in lastResponse, which StateSaver
 * keeps across recreation, and then calls updateRewardViews to render it. Claiming a reward opens
 * a confirmation dialog. On OK, redeemReward calls the API and then reloads.
 */
package com.velvemex.brushlink.ui.main.main.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.api.entities.DentalReward
import com.velvemex.brushlink.api.responses.RewardsResponse
import com.velvemex.brushlink.ui.CoroutineFragment
import com.velvemex.brushlink.ui.main.main.adapters.DentalRewardAdapter
import com.velvemex.brushlink.ui.showAsError
import com.velvemex.brushlink.ui.showAsToast
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver
import eu.oblalix.toolkit.ui.recycler.ConcatAdapter
import eu.oblalix.toolkit.ui.views.EmptyViewHolder
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Swipe refresh, the retry button on the empty view and claim taps from both adapters all call
 * back into this fragment.
 */
class DentalRewardsFragment : CoroutineFragment(),
    SwipeRefreshLayout.OnRefreshListener,
    DentalRewardAdapter.OnClaimListener,
    EmptyViewHolder.RetryListener {

    @Suppress("RedundantVisibilityModifier")
    public class TitleViewHolder(val rootView: View) {

        @BindView(R.id.text)
        lateinit var textView: TextView

        init {
            ButterKnife.bind(this, rootView)
        }

        fun setTitle(@StringRes titleRes: Int) {
            textView.setText(titleRes)
        }

        fun setVisible(visible: Boolean) {
            // GONE collapses the title, so an empty section leaves no blank row.
            textView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /////////////////////
    ///   Life cycle
    /////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the @State fields, lastResponse among them, before onCreateView reads it.
        StateSaver.restoreInstanceState(this, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dental_rewards, container, false)

        // Must run before any @BindView field below is touched.
        ButterKnife.bind(this, view)

        emptyViewHolder = EmptyViewHolder(emptyView)
        emptyViewHolder.setRetryListener(this)
        emptyViewHolder.showEmpty()

        enrollContainer.visibility = View.GONE
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent)
        refreshLayout.setOnRefreshListener(this)

        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        val itemAnimator = DefaultItemAnimator()
        // Turning off change animations lets setItems refresh rows in place without cross-fading
        // them.
        itemAnimator.supportsChangeAnimations = false
        recyclerView.itemAnimator = itemAnimator

        // The order of the addView and addAdapter calls below sets the on-screen order: header,
        // available title, available rewards, history title, history rewards.
        mergeAdapter = ConcatAdapter()

        // Available points header
        val layoutInflater = LayoutInflater.from(recyclerView.context)
        headerTextView = layoutInflater.inflate(
            R.layout.row_dental_reward_header,
            recyclerView, false
        ) as TextView
        // Left blank until updateRewardViews writes the point balance.
        headerTextView.text = ""
        mergeAdapter.addView(headerTextView)

        // Available rewards adapter
        availableTitleViewHolder = createTitleViewHolder(
            recyclerView,
            R.string.available_rewards
        )
        mergeAdapter.addView(availableTitleViewHolder.rootView)

        availableRewardsAdapter = DentalRewardAdapter()
        availableRewardsAdapter.setClaimListener(this)
        mergeAdapter.addAdapter(availableRewardsAdapter)

        // Historic rewards adapter
        historyTitleViewHolder = createTitleViewHolder(
            recyclerView,
            R.string.rewards_history
        )
        mergeAdapter.addView(historyTitleViewHolder.rootView)

        historicRewardsAdapter = DentalRewardAdapter()
        historicRewardsAdapter.setClaimListener(this)
        mergeAdapter.addAdapter(historicRewardsAdapter)

        recyclerView.adapter = mergeAdapter

        // The list stays hidden until loadRewards or updateRewardViews decides what to show.
        refreshLayout.visibility = View.GONE

        // After recreation, the restored response fills the views at once, with no network call.
        if (lastResponse != null) {
            updateRewardViews()
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        // Fetches only when nothing is cached, so a return to the screen does not refetch.
        // Reloading otherwise happens through swipe, retry or a successful claim.
        if (lastResponse == null) {
            loadRewards()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        StateSaver.saveInstanceState(this, outState)
    }

    /////////////////////
    ///   Callbacks
    /////////////////////

    override fun onRetryClick(view: View) {
        loadRewards()
    }

    override fun onRefresh() {
        loadRewards()
    }

    override fun onClaim(reward: DentalReward) {
        // OK hands the reward to redeemReward. Cancel only dismisses the dialog.
        AlertDialog.Builder(activity!!)
            .setTitle(R.string.claim_reward_confirmation_title)
            .setMessage(R.string.claim_reward_confirmation_message)
            .setPositiveButton(R.string.btn_ok) { _, _ ->
                redeemReward(reward)
            }
            .setNegativeButton(R.string.btn_cancel, ClaimCancelListener)
            .show()
    }

    /////////////////////
    ///   Callbacks
    /////////////////////

    @Suppress("unused")
    @OnClick(R.id.enroll_link)
    fun onEnrollLinkClick() {
        // Opens the enrollment page with ACTION_VIEW in whatever app handles it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://rewards.example/dental")))
    }

    /////////////////////
    ///   Helpers
    /////////////////////

    private lateinit var emptyViewHolder: EmptyViewHolder
    private lateinit var mergeAdapter: ConcatAdapter
    private lateinit var headerTextView: TextView
    private lateinit var historyTitleViewHolder: TitleViewHolder
    private lateinit var availableTitleViewHolder: TitleViewHolder
    private lateinit var availableRewardsAdapter: DentalRewardAdapter
    private lateinit var historicRewardsAdapter: DentalRewardAdapter

    @State
    var lastResponse: RewardsResponse? = null

    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.refresh_layout)
    lateinit var refreshLayout: SwipeRefreshLayout

    @BindView(R.id.enroll_container)
    lateinit var enrollContainer: View

    @BindView(R.id.empty_container)
    lateinit var emptyView: View

    /**
     * Expects lastResponse to be set, as both callers ensure. Example: both lists empty shows the
     * enroll prompt; one available reward shows the list with only the available title visible.
     * Redeemed entries play no part in the empty decision.
     */
    private fun updateRewardViews() {
        val rewardsResponse = lastResponse

        if (rewardsResponse != null &&
            rewardsResponse.rewards.isEmpty() &&
            rewardsResponse.historical.isEmpty()
        ) {
            emptyViewHolder.showEmpty()
            enrollContainer.visibility = View.VISIBLE

            refreshLayout.visibility = View.GONE
        } else {
            emptyViewHolder.showContent()
            enrollContainer.visibility = View.GONE

            refreshLayout.visibility = View.VISIBLE
        }

        // Stops the swipe spinner in either branch.
        refreshLayout.isRefreshing = false

        headerTextView.text = headerTextView.context.getString(
            R.string.rewards_available_points_fmt,
            rewardsResponse!!.availablePoints
        )

        availableTitleViewHolder.setVisible(rewardsResponse.rewards.isNotEmpty())
        historyTitleViewHolder.setVisible(rewardsResponse.historical.isNotEmpty())

        // Both adapters get the same balance, so each rendering sees one consistent point total.
        availableRewardsAdapter.setUserPoints(rewardsResponse.availablePoints)
        historicRewardsAdapter.setUserPoints(rewardsResponse.availablePoints)

        availableRewardsAdapter.setItems(rewardsResponse.rewards)
        historicRewardsAdapter.setItems(rewardsResponse.historical)
    }

    /**
     * UNDISPATCHED runs the block in the caller up to the first suspension. The loading UI
     * therefore changes before loadRewards returns.
     */
    private fun loadRewards() = launch(
        start = CoroutineStart.UNDISPATCHED
    ) {
        // A swipe refresh already shows its spinner, so the list stays visible. Any other trigger
        // hides the list and shows the full loading state instead.
        if (!refreshLayout.isRefreshing) {
            emptyViewHolder.showLoading()
            refreshLayout.visibility = View.INVISIBLE
            enrollContainer.visibility = View.GONE
        } else {
            emptyViewHolder.showEmpty()
        }

        val result = ApiManager.listRewards()

        when (result) {
            is Result.Success -> {
                emptyViewHolder.showEmpty()
                val response = result.value

                // Just in case!
                if (response.rewards == null) {
                    // Empty lists replace null ones so the loops, sorts and isEmpty checks below
                    // can run.
                    response.rewards = ArrayList()
                }

                if (response.redeemed == null) {
                    response.redeemed = ArrayList()
                }

                if (response.historical == null) {
                    response.historical = ArrayList()
                }

                // We will loop the available rewards and update their claimed dates, using
                // the redeemed rewards.
                for (redeemedReward in response.redeemed) {
                    for (reward in response.rewards) {
                        if (reward.id == redeemedReward.rewardOfferId) {
                            reward.createdAt = redeemedReward.createdAt
                        }
                    }
                }

                // Available rewards go in ascending order of points. Lists of size zero or one
                // skip sorting.
                if (response.rewards.size > 1) {
                    response.rewards.sortWith(PointsComparator())
                }

                if (response.historical.size > 1) {
                    // History is shown newest first.
                    response.historical.sortWith(DateComparator())
                }

                // Save so it can be restored later.
                lastResponse = response

                updateRewardViews()
            }

            is Result.Failure -> {
                // Clears the swipe spinner; the previously shown data and lastResponse stay as
                // they were.
                refreshLayout.isRefreshing = false

                result.showAsError(
                    emptyViewHolder,
                    R.string.internal_error
                )
            }
        }
    }

    /**
     * Also starts UNDISPATCHED, so the request begins at once from the dialog callback.
     */
    private fun redeemReward(reward: DentalReward) = launch(
        start = CoroutineStart.UNDISPATCHED
    ) {
        val result = ApiManager.redeemReward(reward.id)

        when (result) {
            is Result.Success -> {
                // On success, the list reloads before the success dialog appears. The undispatched
                // part of loadRewards runs first.
                loadRewards()

                // The request can finish after the fragment is detached; this check keeps
                // activity!! from throwing.
                if (isAdded) {
                    AlertDialog.Builder(activity!!)
                        .setTitle(R.string.reward_successfully_claimed_title)
                        .setMessage(R.string.reward_successfully_claimed)
                        .setPositiveButton(R.string.btn_ok, RewardOkListener)
                        .setNegativeButton(R.string.btn_cancel, RewardCancelListener)
                        .show()
                }
            }
            is Result.Failure -> {
                // A failed claim only shows a toast; the list is not reloaded.
                result.showAsToast(
                    requireContext(),
                    R.string.internal_error
                )
            }
        }
    }

    /**
     * Inflates with the parent for layout params but does not attach, because ConcatAdapter adds
     * the view itself.
     */
    private fun createTitleViewHolder(
        parent: ViewGroup,
        @StringRes headerRes: Int
    ): TitleViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(
            R.layout.row_dental_reward_title,
            parent, false
        )

        val viewHolder = TitleViewHolder(view)
        viewHolder.setTitle(headerRes)

        return viewHolder
    }
}
