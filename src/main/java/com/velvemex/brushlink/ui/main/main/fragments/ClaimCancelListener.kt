/*
 * Dismisses the claim confirmation dialog when its cancel button is pressed.
 */
package com.velvemex.brushlink.ui.main.main.fragments

import android.content.DialogInterface

internal object ClaimCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
