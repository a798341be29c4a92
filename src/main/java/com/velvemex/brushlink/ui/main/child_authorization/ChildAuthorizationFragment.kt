/*
 * Gates the app until a parent authorizes the child account, moving among three states (loading,
 * email entry, waiting) held in currentState and saved across recreation by StateSaver.
 * refreshViews maps each state to which containers are shown. sendRequest fetches the
 * authorization state from ApiManager. While the fragment is waiting and resumed,
 * scheduleAutoRefresh posts a delayed message to the WeakHandler, whose onMessage calls
 * sendRequest again; this forms a polling loop that onPause stops and onResume restarts.
 * Submitting a valid parent email moves to waiting, and a confirmed authorization or a 401 asks
 * MainActivity to refresh its fragment.
 */
package com.velvemex.brushlink.ui.main.child_authorization

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.velvemex.brushlink.App
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.brushing.ProfileManager
import com.velvemex.brushlink.brushing.Validators
import com.velvemex.brushlink.prefs.ProfilePrefs
import com.velvemex.brushlink.ui.CoroutineFragment
import com.velvemex.brushlink.ui.main.MainActivity
import com.velvemex.brushlink.ui.showAsError
import com.velvemex.brushlink.ui.showAsToast
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver
import eu.oblalix.toolkit.ui.helpers.ViewEnabler
import eu.oblalix.toolkit.ui.views.EmptyViewHolder
import eu.oblalix.toolkit.util.WeakHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

class ChildAuthorizationFragment : CoroutineFragment(), WeakHandler.Callback, EmptyViewHolder.RetryListener {

    companion object {
        /**
         * Delay between polls in STATE_WAITING, so a resumed fragment asks the server about every
         * five seconds plus the request time.
         */
        private const val REFRESH_INTERVAL_IN_MS = 5_000L

        private const val WHAT_REFRESH = 1

        private const val STATE_LOADING = 1
        private const val STATE_EMAIL = 2
        private const val STATE_WAITING = 3
    }

    @BindView(R.id.email_container) lateinit var emailContainer: View
    @BindView(R.id.email_input) lateinit var emailInput: EditText
    @BindView(R.id.empty_container) lateinit var emptyContainer: View
    @BindView(R.id.waiting_container) lateinit var waitingContainer: View

    /**
     * Starts at STATE_LOADING so the first resume fetches from the server; StateSaver restores it
     * after recreation.
     */
    @State
    var currentState = STATE_LOADING

    private lateinit var emptyViewHolder: EmptyViewHolder

    private lateinit var handler: WeakHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring here comes before onCreateView's refreshViews and onResume's check, both of
        // which read currentState.
        StateSaver.restoreInstanceState(this, savedInstanceState)

        handler = WeakHandler(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main_child_authorization, container, false)
        ButterKnife.bind(this, view)

        emptyViewHolder = EmptyViewHolder(emptyContainer)
        emptyViewHolder.setRetryListener(this)

        // Draws the current or restored state at once, before any request returns.
        refreshViews()

        return view
    }

    override fun onResume() {
        super.onResume()

        // STATE_EMAIL does not poll, because the user must submit an email first. In the other
        // states this fetch also restarts the polling that onPause cancelled.
        if (currentState == STATE_LOADING || currentState == STATE_WAITING) {
            sendRequest()
        }
    }

    override fun onPause() {
        super.onPause()

        // Drops the pending poll so nothing is requested while paused.
        handler.removeMessages(WHAT_REFRESH)
    }

    /**
     * Retry from the error shown in the empty view simply reruns the fetch.
     */
    override fun onRetryClick(v: View) {
        sendRequest()
    }

    override fun onMessage(msg: Message) {
        if (msg.what == WHAT_REFRESH) {
            sendRequest()
        }
    }

    @OnClick(R.id.btn_request_authorization)
    fun onRequestAuthorizationClick() {
        requestChildAuthorization()
    }

    /**
     * UNDISPATCHED runs the validation on the calling thread up to the first suspension, so input
     * errors appear immediately.
     */
    private fun requestChildAuthorization() = launch(start = CoroutineStart.UNDISPATCHED) {
        val email = emailInput.text.toString()
        emailInput.error = null

        // Whitespace-only input such as "  " gets the please-enter message, not the
        // invalid-address one.
        if (email.trim().isEmpty()) {
            emailInput.error = emailInput.context.getString(R.string.please_enter_parent_email)
            return@launch
        }
        if (!Validators.isValidEmail(email)) {
            emailInput.error = emailInput.context.getString(R.string.invalid_email_address)
            return@launch
        }

        // Keeps the inputs disabled while the request is in flight to block repeated submissions.
        // Failure re-enables them, and so does refreshViews in STATE_EMAIL.
        ViewEnabler.disable(emailContainer)

        val result = ApiManager.sendChildAuthorizationEmail(email)
        when (result) {
            is Result.Success -> {
                val profilePrefs = ProfilePrefs.getInstance(App.getInstance())
                // This persisted flag is what lets sendRequest choose waiting over email entry on
                // later loads.
                profilePrefs.isChildAuthorizationEmailSet = true

                setState(STATE_WAITING)

                // If setState changed the state it has already scheduled a poll.
                // scheduleAutoRefresh removes any pending message first, so this second call still
                // leaves one poll queued.
                if (isResumed) {
                    scheduleAutoRefresh()
                }
            }

            is Result.Failure -> {
                // If the request failed, we'll let the user retry the request
                ViewEnabler.enable(emailContainer)

                val context = requireContext()

                result.showAsToast(context, R.string.unable_to_set_child_authorization_email)
            }
        }
    }

    @OnClick(R.id.btn_change_email)
    fun onChangeEmailClick() {
        val profilePrefs = ProfilePrefs.getInstance(App.getInstance())
        // Clearing the flag makes a later unauthorized result lead back to email entry instead of
        // waiting.
        profilePrefs.isChildAuthorizationEmailSet = false

        setState(STATE_EMAIL)
    }

    private fun setState(state: Int) {
        // An unchanged state still refreshes the views, which clears an error that a failed poll
        // showed. The early return skips scheduling. Callers that are already in STATE_WAITING
        // schedule the next poll themselves.
        if (currentState == state) {
            refreshViews()
            return
        }

        currentState = state

        refreshViews()

        // Entering WAITING while paused schedules nothing, and onResume's sendRequest starts
        // polling instead.
        if (isResumed && currentState == STATE_WAITING) {
            scheduleAutoRefresh()
        }
    }

    private fun refreshViews() {
        when (currentState) {
            STATE_LOADING -> {
                emptyViewHolder.showLoading()
                waitingContainer.visibility = View.GONE
                emailContainer.visibility = View.GONE
            }

            STATE_EMAIL -> {
                emptyViewHolder.showEmpty()
                waitingContainer.visibility = View.GONE
                emailContainer.visibility = View.VISIBLE
                // Re-enables inputs that a submission disabled.
                ViewEnabler.enable(emailContainer)
            }

            STATE_WAITING -> {
                emptyViewHolder.showEmpty()
                emailContainer.visibility = View.GONE
                waitingContainer.visibility = View.VISIBLE
            }
        }
    }

    private fun scheduleAutoRefresh() {
        // Removing first keeps at most one WHAT_REFRESH message pending, however often this is
        // called.
        handler.removeMessages(WHAT_REFRESH)
        handler.sendEmptyMessageDelayed(WHAT_REFRESH, REFRESH_INTERVAL_IN_MS)
    }

    private fun sendRequest() = launch(start = CoroutineStart.UNDISPATCHED) {
        // Only the first load shows the spinner. Polls in STATE_WAITING run without changing the
        // waiting view.
        if (currentState == STATE_LOADING) {
            emptyViewHolder.showLoading()
        }

        val result = ApiManager.getChildAuthorizationState()
        when (result) {
            is Result.Success -> {
                if (result.value.isChildAuthorized) {
                    // The child is authorized
                    ProfileManager.isInitialized = true

                    // activityOf can yield null, in which case the refresh is skipped.
                    MainActivity.activityOf(this@ChildAuthorizationFragment)?.refreshFragment()
                } else {
                    // The child is not authorized. We want to check if the authorization email
                    // has been set or not
                    val profilePrefs = ProfilePrefs.getInstance(App.getInstance())
                    // While unauthorized, the saved flag picks the state: set means an email was
                    // already sent, so keep waiting.
                    if (profilePrefs.isChildAuthorizationEmailSet) {
                        setState(STATE_WAITING)

                        // When the state was already WAITING, setState returns early without
                        // scheduling, so this call keeps the loop alive.
                        if (isResumed) {
                            scheduleAutoRefresh()
                        }
                    } else {
                        setState(STATE_EMAIL)
                    }
                }
            }

            is Result.Failure -> {
                when (result) {
                    is Result.Failure.HttpFailure.ServerHttpFailure -> {
                        result.showAsError(emptyViewHolder, R.string.unable_to_fetch_child_authorization)

                        // A 401 logs out and refreshes the activity, and polling stops. Other
                        // server errors keep polling while waiting.
                        if (result.statusCode == 401) {
                            ProfileManager.logout()
                            MainActivity.activityOf(this@ChildAuthorizationFragment)?.refreshFragment()
                        } else if (currentState == STATE_WAITING && isResumed) {
                            scheduleAutoRefresh()
                        }
                    }

                    else -> {
                        // Failures of any other kind also keep polling in STATE_WAITING. In
                        // STATE_LOADING the error stays on screen until the user taps retry.
                        if (currentState == STATE_WAITING && isResumed) {
                            scheduleAutoRefresh()
                        }

                        result.showAsError(emptyViewHolder, R.string.unable_to_fetch_child_authorization)
                    }
                }
            }
        }
    }
}
