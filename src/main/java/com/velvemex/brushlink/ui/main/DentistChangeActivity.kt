/*
 * Lets the user enter a company ID, sends it through ApiManager.setCompanyId and reports the
 * result in a dialog. onCreate binds the views, connects the keyboard action of the input to
 * submitCompanyId and shows the form. While the request runs, showLoading hides the instructions
 * and the input behind the loading state of the EmptyViewHolder. showForm brings them back once a
 * result arrives. Back and Up both leave through finishWithAnimation, which plays a slide
 * transition.
 */
package com.velvemex.brushlink.ui.main

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.ui.BaseBluetoothActivity
import eu.oblalix.toolkit.ui.utils.hideKeyboard
import eu.oblalix.toolkit.ui.views.EmptyViewHolder
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DentistChangeActivity : BaseBluetoothActivity() {
  @BindView(R.id.instructions)
  lateinit internal var instructionsView: View

  @BindView(R.id.company_id_input)
  lateinit var companyIdInput: EditText

  @BindView(R.id.empty_container)
  internal lateinit var emptyContainer: View

  private lateinit var emptyViewHolder: EmptyViewHolder

  @BindView(R.id.toolbar)
  lateinit var toolbar: Toolbar

  @BindView(R.id.title)
  lateinit var titleView: TextView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_change_dentist)
    ButterKnife.bind(this)
    setSupportActionBar(toolbar)
    supportActionBar?.run {
      setDisplayShowHomeEnabled(false)
      setDisplayHomeAsUpEnabled(true)
    }

    emptyViewHolder = EmptyViewHolder(emptyContainer)
    emptyViewHolder.showEmpty()

    // The editor action fires on the keyboard's action key, and the keyboard is hidden in every
    // case. Returning false for an empty entry leaves the event unconsumed, so nothing is
    // submitted.
    companyIdInput.setOnEditorActionListener { v, _, _: KeyEvent? ->
      v.hideKeyboard()
      val text = companyIdInput.text.toString()
      if (!TextUtils.isEmpty(text)) {
        submitCompanyId(text)
        true
      } else {
        false
      }
    }

    setTitle(R.string.setup_change_dentist_title)

    showForm()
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

  private fun showForm() {
    // Reset ui to show the instructions and the input
    emptyViewHolder.showEmpty()
    instructionsView.visibility = View.VISIBLE
    companyIdInput.visibility = View.VISIBLE
  }

  private fun showLoading() {
    emptyViewHolder.showLoading()
    instructionsView.visibility = View.GONE
    companyIdInput.visibility = View.GONE
  }

  private fun finishWithAnimation() {
    // This calls the superclass handler directly because onBackPressed in this class routes here,
    // and calling it would recurse. The transition is applied right after the finish that the call
    // triggers.
    super.onBackPressed()
    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out)
  }

  /**
   * UNDISPATCHED runs the body on the calling thread up to its first suspension. The loading state
   * therefore shows before the request starts, not on a later dispatch.
   */
  private fun submitCompanyId(companyId: String): Job = launch(start = CoroutineStart.UNDISPATCHED) {
    showLoading()
    val result = ApiManager.setCompanyId(companyId)
    // The form is restored before the resume check, so the input is usable again even when no
    // dialog is shown.
    showForm()

    // Ignore if no longer resumed
    if (!this@DentistChangeActivity.isResumed) {
      return@launch
    }

    when (result) {
      is Result.Success -> showSuccessDialog(result.value.companyName)
      is Result.Failure -> showFailureDialog()
    }
  }

  private fun showSuccessDialog(companyName: String) {
    AlertDialog.Builder(this)
        .setTitle(R.string.set_company_id_success_title)
        .setMessage(getString(R.string.set_company_id_success_text, companyName))
        .setPositiveButton(R.string.btn_ok, DentistSuccessDismissListener)
        .show()
  }

  private fun showFailureDialog() {
    AlertDialog.Builder(this)
        .setTitle(R.string.set_company_id_fail_title)
        .setMessage(R.string.set_company_id_fail_text)
        .setPositiveButton(R.string.btn_ok, DentistFailureDismissListener)
        .show()
  }
}
