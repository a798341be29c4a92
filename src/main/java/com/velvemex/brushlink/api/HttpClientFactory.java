/*
 * Builds the OkHttp client used for API calls: fixed timeouts, a BASIC-level logger, then any
 * settings AppBootstrap adds.
 */
package com.velvemex.brushlink.api;

import com.velvemex.brushlink.AppBootstrap;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientFactory {

    public static OkHttpClient.Builder newClientBuilder() {
        // Each call starts a fresh builder with 10-second connect, read and write limits. The
        // logger's replaceAll strips from "?" to the next whitespace, so "--> POST
        // .../users/logout?access_token=x http/1.1" becomes "--> POST .../users/logout http/1.1".
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS);
        // query strings carry access tokens, so they are cut from the logged lines
        builder.addInterceptor(new HttpLoggingInterceptor(message -> HttpLoggingInterceptor.Logger.DEFAULT.log(message.replaceAll("\\?\\S*", "")))
                .setLevel(HttpLoggingInterceptor.Level.BASIC));

        // Runs last, so it receives the builder with the timeouts and logger already in place.
        AppBootstrap.configureHttpClient(builder);

        return builder;
    }

    public static OkHttpClient createClient() {
        return HttpClientFactory.newClientBuilder().build();
    }
}
