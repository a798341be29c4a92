package com.velvemex.brushlink.api;

public class ApiUrls {

    /**
     * Only "uk" and "us" are known. Any other id throws AssertionError, and a null id throws
     * NullPointerException from the string switch.
     */
    public static String baseUrlForRegion(String regionId) {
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
