package eu.oblalix.toolkit.util;

import android.net.Uri;

public class UrlUtils {
    /**
     * Percent-encodes a URL part. Spaces become %20, not "+", so the result also fits mailto links.
     */
    public static String encode(String s) {
        return Uri.encode(s);
    }
}
