/*
 * Dismisses the dialog for any button; MainFragment uses it for the battery dialog's OK.
 */
package com.velvemex.brushlink.ui.main.main

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
