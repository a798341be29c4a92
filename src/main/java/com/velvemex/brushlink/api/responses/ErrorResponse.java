/*
 * Error reply holding an int status and a map from keys to message lists, made Parcelable through
 * a hand-written format: the status, then the map size or -1 for no map, then each key followed by
 * its string list. getSomeError builds one readable line from the first entry and falls back to
 * the status; unlike the other responses here, it does not extend AbstractResponse.
 */
package com.velvemex.brushlink.api.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ErrorResponse implements Parcelable {
    public int status;
    public Map<String, List<String>> errors;

    public ErrorResponse() {
    }

    protected ErrorResponse(Parcel in) {
        status = in.readInt();
        int size = in.readInt();
        // A size of -1 leaves errors null, mirroring writeToParcel, while a size of 0 gives an
        // empty map.
        if (size != -1) {
            // LinkedHashMap keeps entries in the order they were written, so the first entry after
            // unparceling is the first one written.
            errors = new LinkedHashMap<>();
            for (int i = 0; i < size; ++i) {
                String key = in.readString();
                ArrayList<String> value = in.createStringArrayList();
                errors.put(key, value);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);

        // a size of -1 marks a missing errors map
        if (errors != null) {
            dest.writeInt(errors.size());

            for (Map.Entry<String, List<String>> entry : errors.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringList(entry.getValue());
            }
        } else {
            dest.writeInt(-1);
        }
    }

    public static final Creator<ErrorResponse> CREATOR = new Creator<ErrorResponse>() {
        @Override
        public ErrorResponse createFromParcel(Parcel in) {
            return new ErrorResponse(in);
        }

        @Override
        public ErrorResponse[] newArray(int size) {
            return new ErrorResponse[size];
        }
    };

    public String getSomeError() {
        // Unlike the other getSomeError methods, this never returns null: without a usable first
        // message it gives e.g. "status: 500".
        if (errors == null || errors.isEmpty()) return "status: " + status;
        Map.Entry<String, List<String>> someError = errors.entrySet().iterator().next();
        String key = someError.getKey();
        List<String> value = someError.getValue();
        if (value != null && !value.isEmpty() && value.get(0) != null && !value.get(0).isEmpty()) {
            return key + " " + value.get(0);
        }
        return "status: " + status;
    }

    public boolean hasSomeError() {
        return errors != null && !errors.isEmpty();
    }

}
