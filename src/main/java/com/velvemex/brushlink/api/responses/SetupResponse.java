/*
 * Setup reply with a success flag, a map from field name to messages, an access token and the
 * user; the constructor is protected.
 */
package com.velvemex.brushlink.api.responses;

import com.velvemex.brushlink.api.entities.User;

import java.util.List;
import java.util.Map;

public class SetupResponse extends AbstractResponse {
    protected SetupResponse() { }

    public boolean success;

    public Map<String, List<String>> errors;
    public String accessToken;
    public User user;

    /**
     * Same rule as in ChangePasswordResponse: the key and the first entry's first message joined
     * by a space, or null when the map is empty or that message is missing or empty.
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
