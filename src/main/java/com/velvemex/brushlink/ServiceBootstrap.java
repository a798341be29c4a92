package com.velvemex.brushlink;

import android.app.Application;

public class ServiceBootstrap {
    /**
     * Called early in App.onCreate; currently a no-op.
     */
    public static void initializeApp(Application application) {
        // Nothing to initialize
    }

    /**
     * Currently a no-op.
     */
    public static void initializeWithKey(String userEmail) {
        // Nothing to initialize
    }
}
