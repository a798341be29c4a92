/*
 * Checks how extractUserMessage turns each kind of Failure into the text and resource it hands to
 * its callback. The message helper records that pair and renders it as "[text, res]", so each
 * assertion below states one expected outcome as a single string.
 */
package com.velvemex.brushlink.ui;

import static org.junit.Assert.assertEquals;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.Result.Failure;
import com.velvemex.brushlink.api.responses.ErrorResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Unit;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The failure-to-message rule every setup screen shows its errors with. */
@RunWith(RobolectricTestRunner.class)
public class UiMessagesTest {

    @Test
    public void eachFailureKindHasItsMessage() {
        ErrorResponse withText = new ErrorResponse();
        // The one field error is expected back as "email is not registered" with resource 0: when
        // the server sends text, the text is shown and no resource is given.
        withText.errors = new LinkedHashMap<>();
        withText.errors.put("email", Collections.singletonList("is not registered"));

        assertEquals("[null, " + R.string.unable_to_save_profile + "]",
                message(new Failure.CodedFailure<>(null, "m", R.string.unable_to_save_profile)));
        // A code of 0 counts as no resource, so the result is internal_error and not the
        // invalid_password default.
        assertEquals("[null, " + R.string.internal_error + "]", message(new Failure.CodedFailure<>(null, "m", 0)));
        assertEquals("[email is not registered, 0]", message(new Failure.HttpFailure.ServerHttpFailure<>(http(), withText)));
        // With an empty ErrorResponse there is no text, so the default passed in by message
        // (invalid_password) is what comes back.
        assertEquals("[null, " + R.string.invalid_password + "]",
                message(new Failure.HttpFailure.ServerHttpFailure<>(http(), new ErrorResponse())));
        assertEquals("[null, " + R.string.internal_error + "]", message(new Failure.HttpFailure.BareHttpFailure<>(http())));
        assertEquals("[null, " + R.string.network_error + "]", message(new Failure.ThrowableFailure<>(new IOException())));
    }

    /** What extractUserMessage hands to its block, with invalid_password as the default. */
    private static String message(Failure<Object> failure) {
        List<Object> shown = new ArrayList<>();
        // The callback is a Kotlin function type seen from Java, so it must return Unit.INSTANCE.
        UiMessagesKt.extractUserMessage(failure, R.string.invalid_password, (text, res) -> {
            shown.add(text);
            shown.add(res);
            return Unit.INSTANCE;
        });
        // List.toString prints a null text as "null" and the resource as a plain int, which gives
        // the "[text, res]" strings compared above.
        return shown.toString();
    }

    private static HttpException http() {
        // A 422 error response with body "{}" only gives HttpException something to wrap; the
        // cases differ only in the ErrorResponse passed next to it.
        return new HttpException(Response.error(422, ResponseBody.create(MediaType.parse("application/json"), "{}")));
    }
}
