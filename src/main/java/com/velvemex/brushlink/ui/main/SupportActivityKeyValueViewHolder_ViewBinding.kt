/*
 * Finds the key-value row's required title and value TextViews in the row view and stores them in
 * the holder's titleView and valueView fields. A missing view fails while binding.
 */
package com.velvemex.brushlink.ui.main

import android.view.View
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.velvemex.brushlink.R

class `SupportActivity$KeyValueViewHolder_ViewBinding` : Unbinder {

  private val target: SupportActivity.KeyValueViewHolder

  constructor(target: SupportActivity.KeyValueViewHolder, view: View) {
    this.target = target

    target.titleView = Utils.findRequiredViewAsType(view, R.id.title, "field 'titleView'", TextView::class.java)
    target.valueView = Utils.findRequiredViewAsType(view, R.id.value, "field 'valueView'", TextView::class.java)
  }

  override fun unbind() {
  }
}
