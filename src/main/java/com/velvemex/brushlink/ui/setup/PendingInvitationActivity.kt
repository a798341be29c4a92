/*
 * Shows a pending invitation's company name and lets the user accept or decline it. The invitation
 * is read from the launching intent's "invitation" extra in onCreate. If that extra is missing or
 * is not an Invitation, the field is null and both buttons do nothing. Each button starts a
 * coroutine that hides the main content, shows loading and calls ApiManager. On success it shows a
 * toast and finishes; on failure it restores the content and shows an error toast.
 */
package com.velvemex.brushlink.ui.setup

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import android.widget.Toast
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.api.entities.Invitation
import com.velvemex.brushlink.brushing.ProfileManager
import com.velvemex.brushlink.ui.CoroutineActivity
import com.velvemex.brushlink.ui.showAsToast
import com.evernote.android.state.State
import eu.oblalix.toolkit.ui.views.EmptyViewHolder
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PendingInvitationActivity : CoroutineActivity() {

    @State var invitation: Invitation? = null

    @BindView(R.id.main_container) internal lateinit var mainContainer: View
    @BindView(R.id.empty_container) internal lateinit var emptyContainer: View
    @BindView(R.id.company_name) lateinit var companyNameView: TextView

    /**
     * Built from emptyContainer in onCreate, so it cannot be used before then without a lateinit
     * error.
     */
    private lateinit var emptyViewHolder: EmptyViewHolder

    // **************************************************
    // Activity Methods
    // **************************************************

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_invitation)

        // Binding has to happen before emptyContainer and companyNameView are used below.
        ButterKnife.bind(this)

        // This reads the intent on every onCreate, including after recreation. A missing or
        // wrong-typed extra becomes null through the safe cast.
        invitation = intent.getParcelableExtra<Parcelable>("invitation") as? Invitation

        emptyViewHolder = EmptyViewHolder(emptyContainer)
        emptyViewHolder.showEmpty()

        // A null invitation or company name leaves the view with null text.
        companyNameView.text = invitation?.companyName
    }

    @OnClick
    fun onAcceptClick() {
        invitation?.let { performAcceptInvitation(it) }
    }

    @OnClick
    fun onDeclineClick() {
        invitation?.let { performDeclineInvitation(it) }
    }

    // **************************************************
    // Private Functions
    // **************************************************

    private fun performAcceptInvitation(invitation: Invitation): Job {
        return launch(start = CoroutineStart.UNDISPATCHED) {
            emptyViewHolder.showLoading()
            // Because the coroutine starts undispatched, the loading state appears within the
            // click itself, before the network call suspends.
            mainContainer.visibility = View.GONE

            when (val response = ApiManager.acceptInvitation(invitation.identifier)) {
                is Result.Success -> {
                    showToast(R.string.invitation_accepted, Toast.LENGTH_LONG)
                    finish()
                    // The profile fetch runs in GlobalScope rather than the activity's scope, so
                    // it is not tied to the activity that has just finished.
                    GlobalScope.launch {
                        ProfileManager.fetchUserProfile()
                    }
                }
                is Result.Failure -> {
                    // Restoring the empty state and the main content lets the user try again.
                    emptyViewHolder.showEmpty()
                    mainContainer.visibility = View.VISIBLE

                    response.showAsToast(self, R.string.failed_to_accept_invitation)
                }
            }
        }
    }

    private fun performDeclineInvitation(invitation: Invitation): Job {
        return launch(start = CoroutineStart.UNDISPATCHED) {
            emptyViewHolder.showLoading()
            mainContainer.visibility = View.GONE

            when (val response = ApiManager.declineInvitation(invitation.identifier)) {
                is Result.Success -> {
                    // Unlike accepting, declining does not refetch the user profile.
                    showToast(R.string.invitation_declined, Toast.LENGTH_LONG)
                    finish()
                }
                is Result.Failure -> {
                    emptyViewHolder.showEmpty()
                    mainContainer.visibility = View.VISIBLE

                    response.showAsToast(self, R.string.failed_to_decline_invitation)
                }
            }
        }
    }
}
