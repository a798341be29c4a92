/*
 * Shows the current user's brushing activity: a chart of daily averages, a total-points header and
 * a list of the sessions for the selected day. onCreateView binds the layout and stacks a header,
 * a session list and an empty-state row in one RecyclerView through a combined adapter. Each
 * emission of the UserViewModel's user triggers updateView, which computes the statistics in a
 * coroutine, fills the chart and selects today. The chart's day-selection callback leads to
 * selectDay, which loads that day's sessions and slides the list left or right depending on
 * whether the new day is before or after the previous one.
 */
package com.velvemex.brushlink.ui.main.main.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.entities.BrushingSession
import com.velvemex.brushlink.api.entities.User
import com.velvemex.brushlink.brushing.DailyStatistics
import com.velvemex.brushlink.brushing.ProfileManager
import com.velvemex.brushlink.ui.CoroutineFragment
import com.velvemex.brushlink.ui.device.OTAUpdateListActivity
import com.velvemex.brushlink.ui.main.UserViewModel
import com.velvemex.brushlink.ui.main.main.adapters.ActivityHeaderAdapter
import com.velvemex.brushlink.ui.main.main.adapters.ActivitySessionAdapter
import com.velvemex.brushlink.ui.main.main.adapters.EmptyStateAdapter
import com.velvemex.brushlink.ui.main.main.widget.ActivityChartView
import eu.oblalix.toolkit.ui.animation.ViewRemovalAnimator
import eu.oblalix.toolkit.ui.recycler.ConcatAdapter
import eu.oblalix.toolkit.ui.views.EmptyViewHolder
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate

class ActivityFragment : CoroutineFragment(), ActivityChartView.DaySelectedListener, EmptyViewHolder.RetryListener {

    /**
     * Statistics from the last updateView run; while null, selectDay ignores every selection.
     */
    private var activityData: DailyStatistics? = null
    /**
     * Cleared on each refresh, so the next selection counts as the first one and is not animated.
     */
    private var selectedDay: LocalDate? = null

    /**
     * Shown by updateView only when the profile is an internal tester.
     */
    @BindView(R.id.ota_update_button)
    lateinit var otaUpdateButton: View
    @BindView(R.id.root)
    lateinit var rootView: ViewGroup
    @BindView(R.id.main_container)
    lateinit var mainContainer: View
    @BindView(R.id.empty_container)
    lateinit var emptyView: View
    @BindView(R.id.header)
    lateinit var headerView: TextView

    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.graph)
    lateinit var chartView: ActivityChartView

    private lateinit var headerAdapter: ActivityHeaderAdapter
    private lateinit var sessionAdapter: ActivitySessionAdapter
    private lateinit var emptyAdapter: EmptyStateAdapter
    private lateinit var mergeRecyclerAdapter: ConcatAdapter
    private lateinit var emptyViewHolder: EmptyViewHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_activity, container, false)
        ButterKnife.bind(this, view)

        // Starts in the loading state; updateView switches it to empty once statistics exist.
        emptyViewHolder = EmptyViewHolder(emptyView)
        emptyViewHolder.setRetryListener(this)
        emptyViewHolder.showLoading()
        chartView.setDaySelectedListener(this)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.setHasFixedSize(true)

        // The order of the addAdapter calls fixes the row order: header first, then sessions, then
        // the empty-state row.
        mergeRecyclerAdapter = ConcatAdapter()

        headerAdapter = ActivityHeaderAdapter()
        mergeRecyclerAdapter.addAdapter(headerAdapter)

        sessionAdapter = ActivitySessionAdapter()
        mergeRecyclerAdapter.addAdapter(sessionAdapter)

        emptyAdapter = EmptyStateAdapter()
        mergeRecyclerAdapter.addAdapter(emptyAdapter)

        recyclerView.adapter = mergeRecyclerAdapter

        // Kept hidden until updateView has statistics to show.
        mainContainer.visibility = View.GONE
        otaUpdateButton.visibility = View.GONE

        return view
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        val provider = ViewModelProviders.of(this)

        val userViewModel = provider.get(UserViewModel::class.java)
        // Tied to viewLifecycleOwner, so emissions stop once the view is destroyed; a null user
        // still calls updateView, which then returns without changes.
        userViewModel.user.observe(viewLifecycleOwner, Observer<User?> { this.onUserChanged(it) })
    }

    /**
     * The user argument is ignored; updateView reads ProfileManager.currentUser instead.
     */
    private fun onUserChanged(user: User?) {
        updateView()
    }

    override fun onRetryClick(v: View) {
        // Nothing to retry on this screen
    }

    override fun onDaySelected(day: LocalDate) {
        selectDay(day)
    }

    @OnClick(R.id.ota_update_button)
    fun onOTAUpdateButtonClick(v: View) {
        startActivity(Intent(activity, OTAUpdateListActivity::class.java))
    }

    /**
     * Returns the Job from launch; nothing changes when there is no current profile.
     */
    private fun updateView() = launch {
        val profile = ProfileManager.currentUser ?: return@launch

        val data = ProfileManager.calculateDailyStatistics()

        activityData = data
        // Cleared before selectDate so that reselecting today is not skipped by selectDay's
        // equality check.
        selectedDay = null
        mainContainer.visibility = View.VISIBLE
        emptyViewHolder.showEmpty()
        otaUpdateButton.visibility = if (profile.isInternalTester) View.VISIBLE else View.GONE

        headerView.text = headerView.resources.getString(R.string.activity_total_points_x, data.totalPoints)

        chartView.setData(data.anchorDay, data.averagesForDay)
        chartView.selectDate(data.today, true)
    }

    private fun selectDay(day: LocalDate) {
        // Returns early when the day equals the current selection; with no selection the safe call
        // yields null, which is not true, so selection proceeds.
        if (selectedDay?.isEqual(day) == true) {
            return
        }

        activityData?.let { data ->
            val hadSelection = selectedDay != null
            // Example: with day 10 selected and day 7 chosen, isAfter is true, so the content
            // moves backwards; with no prior selection this is false.
            val goBack = selectedDay?.isAfter(day) ?: false

            selectedDay = day

            // The day's session count and list come back through this callback and go straight to
            // the adapters.
            data.withSessionsForDay(day) { count, sessions ->
                updateSessions(count, sessions, hadSelection, goBack)
            }
        }
    }

    /**
     * shouldAnimate is false for the first selection after a refresh, so the first day appears
     * without sliding.
     */
    private fun updateSessions(count: Int, sessions: List<BrushingSession>, shouldAnimate: Boolean, reverse: Boolean) {
        if (shouldAnimate) {
            // Slide the new content in while the old content slides out the other way
            ViewRemovalAnimator.animateRemovalInGroup(rootView, recyclerView, object : ViewRemovalAnimator.AnimatorProvider {
                override fun createAnimator(viewToShow: View, viewToHide: View, rootView: ViewGroup): ViewPropertyAnimator {
                    val reverseFactor = if (reverse) -1f else 1f

                    // Example: a width of 400 gives an offset of +400, so the new view starts at
                    // +400 and the old one moves by -400. With reverse the offset is -400, so both
                    // views move in the opposite direction.
                    val offset = viewToShow.width.toFloat() * reverseFactor
                    viewToShow.translationX = offset
                    viewToShow.alpha = 0f
                    viewToShow.animate()
                            .setDuration(200)
                            .translationX(0f)
                            .alpha(1f).start()

                    // The show animation is started here, while the hide animation is returned
                    // without start().
                    return viewToHide.animate()
                            .setDuration(200)
                            .translationXBy(-1f * offset)
                            .alpha(0f)
                }
            })
        }

        // The header gets the count separately from the session list, and the empty-state row
        // appears only when the day has no sessions.
        headerAdapter.setCount(count)
        sessionAdapter.setItems(sessions)
        emptyAdapter.setShowEmpty(sessions.isEmpty())
    }

}
