/*
 * Converts between a JSON array and a RealmList of BrushingSession objects for Gson.
 * Deserialization goes through parseSessions, which hands each array element back to the Gson
 * context so that BrushingSession's own mapping applies. Serialization does the same for each item
 * in the other direction, and both directions keep the element order.
 */
package com.velvemex.brushlink.api.serializers.adapters;

import com.velvemex.brushlink.api.entities.BrushingSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.realm.RealmList;

import java.lang.reflect.Type;

/**
 * Custom Gson adapter used to parse Brushing sessions from the API.
 */
public class BrushingSessionRealmListConverter implements JsonDeserializer<RealmList<BrushingSession>>, JsonSerializer<RealmList<BrushingSession>> {


    @Override
    public RealmList<BrushingSession> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return parseSessions(json, typeOfT, context);
    }

    public RealmList<BrushingSession> parseSessions(JsonElement json,
                                                    Type typeOfT,
                                                    JsonDeserializationContext context) throws JsonParseException {

        // Throws if the element is not a JSON array, for example an object or a primitive; an
        // empty array yields an empty list.
        JsonArray array = json.getAsJsonArray();
        RealmList<BrushingSession> sessions = new RealmList<>();

        for (JsonElement item : array) {
            // Delegating to the context means any adapter registered for BrushingSession or for
            // its fields, such as dates, is applied to each element.
            BrushingSession session = context.deserialize(item, BrushingSession.class);
            sessions.add(session);
        }

        return sessions;
    }

    @Override
    public JsonElement serialize(RealmList<BrushingSession> src, Type typeOfSrc, JsonSerializationContext context) {

        JsonArray array = new JsonArray();

        for (BrushingSession session : src) {
            JsonElement item = context.serialize(session);
            array.add(item);
        }

        return array;
    }
}
