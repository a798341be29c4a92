/*
 * A click listener that only dismisses the dialog shown when the company ID fails.
 */
package com.velvemex.brushlink.ui.main

import android.content.DialogInterface

internal object DentistFailureDismissListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }
}
