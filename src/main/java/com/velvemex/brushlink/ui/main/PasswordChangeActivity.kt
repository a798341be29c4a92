/*
 * Checks the new and confirmation passwords from three inputs, then submits the change through
 * ApiManager.changePassword. The register button runs performPasswordChange in a coroutine. Errors
 * are set on the fields that fail, and only a form that passes every check reaches the API. A
 * successful change finishes the activity and shows a toast. A server-reported error, a generic
 * failure and a transport failure each produce their own toast. Back and Up share
 * finishWithAnimation.
 */
package com.velvemex.brushlink.ui.main

import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.brushing.Validators
import com.velvemex.brushlink.ui.BaseBluetoothActivity
import com.velvemex.brushlink.ui.showAsToast
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PasswordChangeActivity : BaseBluetoothActivity() {

  @BindView(R.id.old_password_input)
  lateinit var oldPasswordInput: EditText

  @BindView(R.id.new_password_input)
  lateinit var newPasswordInput: EditText

  @BindView(R.id.password_confirmation_input)
  lateinit var passwordConfirmationInput: EditText

  @BindView(R.id.toolbar)
  lateinit var toolbar: Toolbar

  @BindView(R.id.title)
  lateinit var titleView: TextView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_password_change)
    ButterKnife.bind(this)
    setSupportActionBar(toolbar)
    supportActionBar?.run {
      setDisplayShowHomeEnabled(false)
      setDisplayHomeAsUpEnabled(true)
    }

    setTitle(R.string.setup_change_password_title)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        // Respond to the action bar's Up/Home button.
        finishWithAnimation()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onBackPressed() {
    finishWithAnimation()
  }

  @OnClick(R.id.btn_register)
  fun onNextButtonClick() {
    performPasswordChange()
  }

  /**
   * All three checks run without stopping, so several fields can show errors at once. When a later
   * check writes the same field, it replaces the earlier message. For example, an empty new
   * password ends up showing the invalid-password text if isValidPassword also rejects it.
   */
  private fun performPasswordChange(): Job = launch(start = CoroutineStart.UNDISPATCHED) {
    val oldPassword = oldPasswordInput.text.toString()
    val newPassword = newPasswordInput.text.toString()
    val confirmPassword = passwordConfirmationInput.text.toString()

    var hasError = false
    // Clears the errors from the previous attempt so that only current problems stay visible.
    newPasswordInput.error = null
    passwordConfirmationInput.error = null

    if (newPassword.isEmpty()) {
      newPasswordInput.error = newPasswordInput.context.getString(R.string.cannot_be_left_blank)
      hasError = true
    }

    if (newPassword != confirmPassword) {
      passwordConfirmationInput.error = passwordConfirmationInput.context.getString(R.string.passwords_do_not_match)
      hasError = true
    }

    if (!Validators.isValidPassword(newPassword)) {
      newPasswordInput.error = newPasswordInput.context.getString(R.string.invalid_password)
      hasError = true
    }

    if (hasError) {
      return@launch
    }

    // The old password is sent without any local check, so only the server judges it.
    when (val result = ApiManager.changePassword(oldPassword, newPassword)) {
      is Result.Success -> {
        if (result.value.success) {
          // finish is skipped if the activity is already destroyed, but the toast is still shown.
          if (!isDestroyed) {
            finish()
          }
          showToast(R.string.password_changed_successfully, Toast.LENGTH_LONG)

        } else if (result.value.hasSomeError()) {
          showToast(result.value.someError, Toast.LENGTH_LONG)
        } else {
          showToast(R.string.unable_to_change_password, Toast.LENGTH_LONG)
        }

      }
      is Result.Failure -> result.showAsToast(this@PasswordChangeActivity, R.string.unable_to_change_password)
    }
  }

  private fun finishWithAnimation() {
    // This calls super.onBackPressed directly because onBackPressed in this class routes here.
    super.onBackPressed()
    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out)
  }
}
