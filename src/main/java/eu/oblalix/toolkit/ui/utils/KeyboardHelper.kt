/*
 * hideKeyboard is the Kotlin extension, and KeyboardHelper exposes it to Java as a static call
 * through @JvmStatic.
 */
package eu.oblalix.toolkit.ui.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard shown for this view's window.
 */
fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Flags 0 hides the keyboard however it was opened.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

object KeyboardHelper {
    @JvmStatic
    fun hideSoftKeyboard(view: View) = view.hideKeyboard()
}
