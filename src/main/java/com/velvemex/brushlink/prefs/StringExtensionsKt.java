package com.velvemex.brushlink.prefs;

public final class StringExtensionsKt {
    /**
     * Turns an empty string into null and returns any other string unchanged. A null argument
     * throws NullPointerException.
     */
    public static final String takeIfNotEmpty(String $receiver) {
        return $receiver.length() > 0 ? $receiver : (String) null;
    }
}
