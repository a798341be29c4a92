/*
 * Builds one Gson set up for the API on first request and returns that same instance on every
 * later call. The configuration sets snake_case field names and a date format, and registers two
 * custom adapters: one for lists of brushing sessions and one for dates.
 */
package com.velvemex.brushlink.api.serializers;

import com.velvemex.brushlink.api.entities.BrushingSession;
import com.velvemex.brushlink.api.serializers.adapters.GsonUTCDateAdapter;
import com.velvemex.brushlink.api.serializers.adapters.RealmListConverter;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmList;

import java.util.Date;

public class GsonFactory {

    private static Gson gson;

    /**
     * Get the singleton Gson instance
     *
     * @return gson instance
     */
    public static Gson getGson() {

        if (gson == null) {
            gson = createGson();
        }

        return gson;
    }

    /**
     * Create Gson instance with custom serializers / deserializers
     *
     * @return gson instance
     */
    private static Gson createGson() {

        GsonBuilder builder = new GsonBuilder();

        // LOWER_CASE_WITH_UNDERSCORES maps a Java field such as brushDuration to the JSON key
        // brush_duration. The list adapter is registered for exactly RealmList<BrushingSession>,
        // so lists with other element types do not use it.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(new TypeToken<RealmList<BrushingSession>>() {}.getType(),
                        new RealmListConverter<>(BrushingSession.class))
                .registerTypeAdapter(Date.class, new GsonUTCDateAdapter());

        return builder.create();
    }
}
