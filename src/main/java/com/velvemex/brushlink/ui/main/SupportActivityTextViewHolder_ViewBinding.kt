/*
 * Finds the text row's required title TextView in the row view and stores it in the holder's
 * titleView; updateText later changes that same view.
 */
package com.velvemex.brushlink.ui.main

import android.view.View
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.velvemex.brushlink.R

class `SupportActivity$TextViewHolder_ViewBinding` : Unbinder {

  private val target: SupportActivity.TextViewHolder

  constructor(target: SupportActivity.TextViewHolder, view: View) {
    this.target = target

    target.titleView = Utils.findRequiredViewAsType(view, R.id.title, "field 'titleView'", TextView::class.java)
  }

  override fun unbind() {
  }
}
