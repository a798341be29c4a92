/*
 * Wraps the outcome of an API call as either a Success carrying the value or a Failure carrying
 * the Throwable behind it. Failures come in three kinds: CodedFailure holds a message or throwable
 * plus an int code. HttpFailure holds a retrofit2.HttpException, either bare or with a parsed
 * ErrorResponse from the server. ThrowableFailure holds any other Throwable.
 */
package com.velvemex.brushlink.api;

import com.velvemex.brushlink.api.responses.ErrorResponse;

import retrofit2.HttpException;

/**
 * Sealed, with private constructors, so subclasses are only the ones nested here. Callers can
 * therefore branch with instanceof (or an exhaustive Kotlin when) over Success and the Failure kinds.
 */
public abstract sealed class Result<T> {

    private Result() {
    }

    public static final class Success<T> extends Result<T> {

        private final T value;

        public Success(T value) {
            super();
            this.value = value;
        }

        public final T getValue() {
            return this.value;
        }

        /**
         * Returns the same field as getValue.
         */
        public final T getData() {
            return this.value;
        }
    }

    public abstract static sealed class Failure<T> extends Result<T> {

        private final Throwable throwable;

        private Failure(Throwable throwable) {
            super();
            this.throwable = throwable;
        }

        public static final class CodedFailure<T> extends Failure<T> {

            private final int code;
            private final String message;

            /**
             * The check runs after both fields are set, so a call with neither throwable nor
             * message throws AssertionError before the object can be used; the code is stored as
             * given, with no range check.
             */
            public CodedFailure(Throwable throwable, String message, int code) {
                super(throwable);

                this.message = message;
                this.code = code;

                if (throwable == null && message == null) {
                    throw new AssertionError("One of throwable or message has to be provided");
                }
            }

            public final int getCode() {
                return this.code;
            }
        }

        public abstract static sealed class HttpFailure<T> extends Failure<T> {

            private final HttpException httpException;

            public HttpException getHttpException() {
                return this.httpException;
            }

            /**
             * The same HttpException is stored both as the Failure cause and here, so
             * getHttpException needs no cast.
             */
            private HttpFailure(HttpException httpException) {
                super(httpException);
                this.httpException = httpException;
            }

            /**
             * Carries only the HttpException, with no ErrorResponse.
             */
            public static final class BareHttpFailure<T> extends HttpFailure<T> {

                public BareHttpFailure(HttpException throwable) {
                    super(throwable);
                }
            }

            public static final class ServerHttpFailure<T> extends HttpFailure<T> {

                private final ErrorResponse errorResponse;

                /**
                 * errorResponse is not null-checked; hasError and getErrorMessage call into it
                 * directly, so callers must pass a parsed response.
                 */
                public ServerHttpFailure(HttpException throwable, ErrorResponse errorResponse) {
                    super(throwable);
                    this.errorResponse = errorResponse;
                }

                public final boolean hasError() {
                    return this.errorResponse.hasSomeError();
                }

                public final String getErrorMessage() {
                    return this.errorResponse.getSomeError();
                }

                /**
                 * The status comes from the stored HttpException, e.g. 401 for an unauthorized
                 * reply.
                 */
                public final int getStatusCode() {
                    return this.getHttpException().code();
                }
            }
        }

        /**
         * Wraps any other Throwable, keeping it in a field of its own as well as in Failure.
         */
        public static final class ThrowableFailure<T> extends Failure<T> {

            private final Throwable throwable;

            public ThrowableFailure(Throwable throwable) {
                super(throwable);
                this.throwable = throwable;
            }
        }
    }
}
