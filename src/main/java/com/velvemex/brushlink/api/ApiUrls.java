/*
 * Maps a region id to the backend's base URL, with a JVM system property taking precedence over
 * the region.
 */
package com.velvemex.brushlink.api;

public class ApiUrls {

    public static String baseUrlForRegion(String regionId) {
        // A set brushlink.api.url (e.g. a local stand-in backend) replaces both region hosts.
        String overrideUrl = System.getProperty("brushlink.api.url");
        if (overrideUrl != null) return overrideUrl;

        // Without an override, a null regionId makes the String switch throw NullPointerException;
        // any id other than "uk" or "us" throws AssertionError.
        switch (regionId) {
            case "uk":
                return "https://admin.api-service.example/api/v1/";

            case "us":
                return "https://admin-us.api-service.example/api/v1/";

            default:
                throw new AssertionError("Unknown region id: " + regionId);
        }
    }

}
