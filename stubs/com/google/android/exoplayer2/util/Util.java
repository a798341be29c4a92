// Stand-in for ExoPlayer 2.6's Util (only 2.14 and later are served, without the 2.6 API
// VideoPlayerActivity calls; no media is decoded here): the user agent string.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** As ExoPlayer 2.6.1 builds it: "app/version (Linux;Android release) ExoPlayerLib/2.6.1". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.6.1";
    }
}
