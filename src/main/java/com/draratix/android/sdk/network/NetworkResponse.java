/*
 * Result of a network call: either Success, with status code, body, headers and receipt time, or
 * Failure, with an error message and status code. Callers can read getStatusCode without first
 * checking which one they hold.
 */
package com.draratix.android.sdk.network;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class NetworkResponse<T> {
    public NetworkResponse() {
    }

    /**
     * The int argument is ignored, so this behaves exactly like the no-argument constructor.
     */
    public NetworkResponse(int i) {
        this();
    }

    public abstract int getStatusCode();

    public static final class Success<T> extends NetworkResponse<T> {
        public final int statusCode;
        public final T body;
        public final Map<String, List<String>> headers;
        public final long receivedAt;

        public Success(int statusCode, T body, Map<String, ? extends List<String>> headers, long receivedAt) {
            super();
            Intrinsics.checkNotNullParameter(headers, "headers");
            this.statusCode = statusCode;
            // body is not null-checked and may be null, unlike headers.
            this.body = body;
            // The cast changes only the static type: the field refers to the caller's own map, so
            // later changes to that map show through here.
            this.headers = (Map<String, List<String>>) (Map) headers;
            this.receivedAt = receivedAt;
        }

        @Override
        public final int getStatusCode() {
            return this.statusCode;
        }
    }

    public static final class Failure<T> extends NetworkResponse<T> {
        public final int statusCode;
        public final String errorMessage;

        /**
         * The message comes first and the status second, the reverse of Success's order.
         */
        public Failure(String errorMessage, int statusCode) {
            super();
            Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
            this.statusCode = statusCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public final int getStatusCode() {
            return this.statusCode;
        }
    }
}
