package com.velvemex.brushlink.api.serializers.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.realm.RealmList;
import io.realm.RealmModel;

import java.lang.reflect.Type;

/**
 * Custom Gson adapter used to parse Realm lists. Lets Realm objects / arrays
 * be parsed from the API.
 */
public class RealmListConverter<T extends RealmModel> implements JsonDeserializer<RealmList<T>>, JsonSerializer<RealmList<T>> {

    /**
     * typeOfT is never read; this class alone picks the element type, so each element type needs
     * its own converter.
     */
    private final Class<T> elementClass;

    /**
     * Instantiate a new Realm List Converter for the given class type.
     *
     * @param clazz class to convert.
     */
    public RealmListConverter(Class<T> clazz) {
        this.elementClass = clazz;
    }

    @Override
    public RealmList<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return parseItems(json, typeOfT, context);
    }

    /**
     * Parse the given array of JSON elements in to a Realm list.
     *
     * @param json Array to parse.
     * @param typeOfT Type of the array.
     * @param context deserialization context.
     * @return RealmList of type T.
     * @throws JsonParseException failure to parse
     */
    public RealmList<T> parseItems(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A non-array element makes getAsJsonArray throw IllegalStateException. An empty array
        // yields an empty list.
        JsonArray array = json.getAsJsonArray();
        // Unmanaged list, not attached to any Realm.
        RealmList<T> items = new RealmList<>();

        for (JsonElement elem : array) {
            // Going through the context lets registered adapters, such as the Date one, apply to
            // nested fields.
            T item = context.deserialize(elem, elementClass);
            items.add(item);
        }

        return items;
    }

    @Override
    public JsonElement serialize(RealmList<T> src, Type typeOfSrc, JsonSerializationContext context) {

        JsonArray array = new JsonArray();

        // Order is preserved; an empty list serializes as [].
        for (T item : src) {
            JsonElement elem = context.serialize(item);
            array.add(elem);
        }

        return array;
    }
}
