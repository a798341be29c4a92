/*
 * Lets a user request a password reset email. The send button is enabled only while the input is a
 * well-formed address, and this is checked again after every edit. Pressing the button hides the
 * form, shows a loading state and calls ApiManager. Success shows a toast and closes the activity,
 * while failure brings the form back and shows the error.
 */
package com.velvemex.brushlink.ui.setup

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.ui.CoroutineActivity
import com.velvemex.brushlink.ui.showAsToast
import eu.oblalix.toolkit.ui.views.EmptyViewHolder
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

class ForgottenPasswordActivity : CoroutineActivity() {

    @BindView(R.id.toolbar) lateinit var toolbar: Toolbar

    @BindView(R.id.email_input) lateinit var emailInput: EditText
    @BindView(R.id.btn_send_password_reset) lateinit var sendPasswordResetButton: Button

    @BindView(R.id.main_container) internal lateinit var mainContainer: View

    @BindView(R.id.empty_container) internal lateinit var emptyContainer: View
    private lateinit var emptyViewHolder: EmptyViewHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgotten_password)
        ButterKnife.bind(this)

        setSupportActionBar(toolbar)

        // This holder and mainContainer take turns being visible. It shows the empty state while
        // the form is visible and the loading state while a request runs.
        emptyViewHolder = EmptyViewHolder(emptyContainer)
        emptyViewHolder.showEmpty()

        // The prefill from the "email" extra happens only on first creation. After recreation the
        // EditText restores its own text.
        if (savedInstanceState == null && intent.hasExtra("email")) {
            emailInput.setText(intent.getStringExtra("email"))
        }

        // The initial state is set here because the watcher only fires on later edits, including
        // the prefill above.
        sendPasswordResetButton.isEnabled = isValidEmail(emailInput.text.toString())
        emailInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                sendPasswordResetButton.isEnabled = isValidEmail(s.toString())
            }
        })

        // Shows the up arrow, which onOptionsItemSelected handles by finishing.
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    @OnClick
    fun onSendPasswordResetClick() {
        performPasswordReset()
    }

    private fun performPasswordReset() = launch(start = CoroutineStart.UNDISPATCHED) {
        // The email is read when the request starts. It is not validated again here because the
        // button's enabled state already depends on it.
        val email = emailInput.text.toString()

        emptyViewHolder.showLoading()
        mainContainer.visibility = View.GONE

        // This call suspends while the loading state stays on screen until a result arrives.
        when (val result = ApiManager.requestPasswordReminder(email)) {
            is Result.Success -> {
                showToast(R.string.password_reset_sent, Toast.LENGTH_LONG)
                finish()
            }
            is Result.Failure -> {
                emptyViewHolder.showEmpty()
                mainContainer.visibility = View.VISIBLE
                // The failure is shown as a toast with invalid_email_address passed as the message
                // resource.
                result.showAsToast(self, R.string.invalid_email_address)
            }
        }
    }

    companion object {

        fun isValidEmail(target: CharSequence): Boolean {
            return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }

    }
}
