/*
 * Password-change response holding a success flag and a map from field name to messages;
 * hasSomeError means the map is non-empty.
 */
package com.velvemex.brushlink.api.responses;

import java.util.List;
import java.util.Map;

public class ChangePasswordResponse extends AbstractResponse {
    public boolean success;
    public Map<String, List<String>> errors;

    /**
     * Joins the first entry's key and its first message with a space, e.g. "password is too
     * short"; returns null if that message is missing or empty, even when later entries have one.
     */
    public String getSomeError() {
        if (errors == null || errors.isEmpty()) return null;
        Map.Entry<String, List<String>> someError = errors.entrySet().iterator().next();
        String field = someError.getKey();
        List<String> someErrorCondition = someError.getValue();
        if (someErrorCondition != null && !someErrorCondition.isEmpty() && someErrorCondition.get(0) != null && !someErrorCondition.get(0).isEmpty()) {
            return field + " " + someErrorCondition.get(0);
        }
        return null;
    }

    public boolean hasSomeError() {
        return errors != null && !errors.isEmpty();
    }
}
