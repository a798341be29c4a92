package com.velvemex.brushlink.prefs

/**
 * Turns an empty string into null and returns any other string unchanged.
 */
fun String.takeIfNotEmpty(): String? = if (length > 0) this else null
