/*
 * Lets the user type a custom ID into one text field, submit it through ApiManager.setCustomId,
 * and see whether it was accepted. onCreate binds the views and connects the keyboard's editor
 * action to submitCustomId. submitCustomId launches a coroutine that swaps the form for a loading
 * indicator, calls the API, restores the form and then shows either a success or a failure dialog.
 * The toolbar's up button and the back key both leave through closeWithTransition, so the exit
 * animation is the same either way.
 */
package com.velvemex.brushlink.ui.main

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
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
import eu.oblalix.toolkit.ui.utils.KeyboardHelper
import eu.oblalix.toolkit.ui.views.EmptyViewHolder
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ReferenceIdActivity : BaseBluetoothActivity() {

    @BindView(R.id.instructions)
    internal lateinit var instructionsView: View
    @BindView(R.id.empty_container)
    internal lateinit var emptyContainer: View
    @BindView(R.id.title)
    lateinit var titleView: TextView
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar
    @BindView(R.id.custom_id_input)
    lateinit var customIdInput: EditText

    private lateinit var emptyViewHolder: EmptyViewHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_custom_id)

        // This must run after setContentView so the @BindView fields can find their views. Until
        // it runs, reading any of those lateinit fields throws.
        ButterKnife.bind(this)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
        actionBar?.setDisplayHomeAsUpEnabled(true)

        emptyViewHolder = EmptyViewHolder(emptyContainer)
        emptyViewHolder.showEmpty()

        // Non-empty text is submitted and the action is marked handled by returning true. Empty
        // text returns false, so nothing is sent and the event falls through to default handling.
        // The keyboard is hidden in both cases.
        customIdInput.setOnEditorActionListener { v, _, _ ->
            KeyboardHelper.hideSoftKeyboard(v)

            val customId = customIdInput.text.toString()
            if (!TextUtils.isEmpty(customId)) {
                submitCustomId(customId)
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

        titleView.setText(R.string.setup_change_custom_id_title)
        showForm()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                closeWithTransition()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        closeWithTransition()
    }

    private fun showForm() {
        emptyViewHolder.showEmpty()
        instructionsView.visibility = View.VISIBLE
        customIdInput.visibility = View.VISIBLE
    }

    private fun showLoading() {
        emptyViewHolder.showLoading()
        instructionsView.visibility = View.GONE
        customIdInput.visibility = View.GONE
    }

    private fun closeWithTransition() {
        // Calls the parent class's back handling directly, because calling this class's
        // onBackPressed here would re-enter closeWithTransition endlessly.
        super@ReferenceIdActivity.onBackPressed()
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out)
    }

    private fun submitCustomId(customId: String): Job {
        // UNDISPATCHED runs showLoading right away on the calling thread, before the first
        // suspension point, so the form is hidden before the editor callback returns.
        return launch(start = CoroutineStart.UNDISPATCHED) {
            showLoading()
            val result = ApiManager.setCustomId(customId)

            // The form comes back whatever the outcome, so after a failure the input is visible
            // again for another try.
            showForm()

            // Only report the outcome while the screen is still in front
            if (!isResumed) return@launch

            // A Success whose value has success set to false still leads to the failure dialog,
            // just like a Failure result does.
            when (result) {
                is Result.Success -> if (result.value.success) showSuccessDialog() else showFailureDialog()
                is Result.Failure -> showFailureDialog()
            }
        }
    }

    private fun showSuccessDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.set_custom_id_success_title)
                .setMessage(R.string.set_custom_id_success_text)
                .setPositiveButton(R.string.btn_ok, SuccessDialogListener)
                .show()
    }

    private fun showFailureDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.set_custom_id_fail_title)
                .setMessage(R.string.set_custom_id_fail_text)
                .setPositiveButton(R.string.btn_ok, FailDialogListener)
                .show()
    }

    /**
     * Both listeners only dismiss the dialog. As objects, they hold no reference to the activity.
     */
    private object SuccessDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, i: Int) {
            dialog.dismiss()
        }
    }

    private object FailDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, i: Int) {
            dialog.dismiss()
        }
    }
}
