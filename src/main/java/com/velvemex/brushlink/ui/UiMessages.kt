/*
 * Every path here goes through extractUserMessage. It picks either text or a string resource id
 * from the failure's subtype and calls its block straight away, at most once. showAsError and
 * showAsToast differ only in where the chosen message is shown. The activity property finds the
 * Activity behind any Context, so a toast can go through a CoroutineActivity when there is one.
 */
package com.velvemex.brushlink.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.annotation.StringRes
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.Result.Failure
import eu.oblalix.toolkit.ui.views.EmptyViewHolder

/*
 * Turns a Failure into one user-visible message, given either as literal text or as a string
 * resource id, and hands it to a display callback.
 */

/**
 * Shows the failure's message in the empty-view holder. defaultMessageRes is used only for a
 * server failure that carries no error text.
 */
fun <T> Failure<T>.showAsError(emptyViewHolder: EmptyViewHolder, @StringRes defaultMessageRes: Int) {
    // Text takes priority over the resource id, and an id of 0 means "no resource". A call with
    // neither is a programming error, so it throws instead of showing a blank message.
    extractUserMessage(defaultMessageRes) { message, messageRes ->
        if (message != null) {
            emptyViewHolder.showError(message)
        } else if (messageRes != 0) {
            emptyViewHolder.showError(messageRes)
        } else {
            throw AssertionError("Both message and messageRes is empty")
        }
    }
}

/**
 * Shows the failure's message as a long toast.
 */
fun <T> Failure<T>.showAsToast(context: Context, @StringRes defaultMessageRes: Int) {
    // The same order as in showAsError applies here: text first, then the resource id, then the
    // throw.
    extractUserMessage(defaultMessageRes) { message, messageRes ->
        // Inside a CoroutineActivity the toast goes through that activity, which drops it while
        // not resumed. Any other context shows it at once.
        val activity = context.activity
        // Looked up on each call by unwrapping the context. An application context gives null, so
        // the toast is then shown directly.
        if (message != null) {
            if (activity is CoroutineActivity) {
                activity.showToast(message, Toast.LENGTH_LONG)
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        } else if (messageRes != 0) {
            if (activity is CoroutineActivity) {
                activity.showToast(messageRes, Toast.LENGTH_LONG)
            } else {
                Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
            }
        } else {
            // Reached, for example, by a server failure with no error text when the caller passed
            // 0 as defaultMessageRes.
            throw AssertionError("Both message and messageRes is empty")
        }
    }
}

/**
 * Coded failures use their own id, or internal_error when the code is 0. Server failures use
 * their error text, or defaultMessageRes when they have none. Bare HTTP failures map to
 * internal_error and throwable failures to network_error.
 */
fun <T> Failure<T>.extractUserMessage(@StringRes defaultMessageRes: Int, block: (String?, Int) -> Unit) {
    // A CodedFailure's code is passed on as the string resource id itself, and 0 in the second
    // slot means no resource. A ServerHttpFailure with text gives (errorMessage, 0), while a
    // CodedFailure with code 0 gives (null, R.string.internal_error).
    when (this) {
        is Failure.CodedFailure ->
            if (code != 0) block(null, code) else block(null, R.string.internal_error)
        is Failure.HttpFailure.ServerHttpFailure ->
            if (hasError()) block(errorMessage, 0) else block(null, defaultMessageRes)
        is Failure.HttpFailure.BareHttpFailure -> block(null, R.string.internal_error)
        is Failure.ThrowableFailure -> block(null, R.string.network_error)
    }
}

/**
 * Worked out anew on every read, not cached.
 */
val Context.activity: Activity?
    get() = findActivity(this)

/**
 * Unwraps ContextWrapper layers until an Activity is found. Returns null when the chain ends in
 * a non-wrapper context that is not an Activity.
 */
private fun findActivity(context: Context): Activity? {
    return if (context is Activity) {
        context
    } else {
        // A ContextThemeWrapper around an Activity yields that Activity after one step. The search
        // stops at the first context that is neither an Activity nor a ContextWrapper.
        if (context is ContextWrapper) findActivity(context.baseContext) else null
    }
}
