package com.velvemex.brushlink;

import okhttp3.OkHttpClient;

public class AppBootstrap {

    /**
     * Called from App.onCreate; currently sets nothing.
     */
    public static void initDefaults() {
        // Nothing to set up
    }

    /**
     * Leaves the builder unchanged.
     */
    public static void configureHttpClient(OkHttpClient.Builder httpClient) {
        // Nothing to configure
    }
}
