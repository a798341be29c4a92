/*
 * Dismisses the claim success dialog when its OK button is pressed.
 */
package com.velvemex.brushlink.ui.main.main.fragments

import android.content.DialogInterface

internal object RewardOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
