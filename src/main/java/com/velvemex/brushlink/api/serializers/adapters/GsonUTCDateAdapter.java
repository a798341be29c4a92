/*
 * Writes and reads java.util.Date values as UTC timestamps with millisecond precision, using one
 * SimpleDateFormat kept for the adapter's lifetime. Both directions are synchronized because
 * SimpleDateFormat keeps mutable state and is not thread-safe.
 */
package com.velvemex.brushlink.api.serializers.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Custom serializer / deserializer that lets Gson convert Dates to and from
 * ISO 8601 timestamps in UTC.
 */
public class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private final DateFormat format;

    /**
     * Default constructor with default UTC format
     */
    public GsonUTCDateAdapter() {
        // The trailing Z is a literal, not a zone pattern. The start of the epoch is written as
        // 1970-01-01T00:00:00.000Z, and input with an offset such as +02:00 fails to parse.
        // Locale.US keeps the digits ASCII.
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(format.format(date));
    }

    @Override
    public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        try {
            return format.parse(jsonElement.getAsString());
        } catch (ParseException e) {
            // Wrapping the error lets Gson report a malformed timestamp as its own parse failure.
            throw new JsonParseException(e);
        }
    }
}
