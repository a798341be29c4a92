/*
 * Finds the separator row's required title TextView in the row view and stores it in the holder's
 * titleView field, which the holder's init then fills; unbind does nothing.
 */
package com.velvemex.brushlink.ui.main

import android.view.View
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.velvemex.brushlink.R

class `SupportActivity$SeparatorViewHolder_ViewBinding` : Unbinder {

  private val target: SupportActivity.SeparatorViewHolder

  constructor(target: SupportActivity.SeparatorViewHolder, view: View) {
    this.target = target

    target.titleView = Utils.findRequiredViewAsType(view, R.id.title, "field 'titleView'", TextView::class.java)
  }

  override fun unbind() {
  }
}
