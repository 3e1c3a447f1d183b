/*
 * Defines a closed set of failure kinds. Each is a final subclass, and the user-facing message
 * lives in the base class. ServerError adds the server's code, and WbxResultError keeps the
 * WbxResultException it came from. The three private-key failures fix their own messages, while
 * the other kinds take the message from the caller or from the exception.
 */
package com.fenretix.sdk.wepay.platform.exception;

import com.fenretix.sdk.wepay.network.WbxResultException;

/**
 * Why an SDK operation failed. getCause is the message shown to the user.
 */
public abstract class Failure {
    private final String cause;

    protected Failure(String cause) {
        this.cause = cause;
    }

    public String getCause() {
        return cause;
    }

    @Override
    public String toString() {
        // Uses the runtime subclass's simple name, so new NetworkConnectionError("timeout") prints
        // as NetworkConnectionError(timeout). A null cause prints as null.
        return getClass().getSimpleName() + "(" + cause + ")";
    }

    public static final class NetworkConnectionError extends Failure {
        public NetworkConnectionError(String cause) {
            super(cause);
        }
    }

    public static final class ServerError extends Failure {
        /**
         * The code is kept apart from the message. Being a String, it can be passed to
         * ErrorCode.toEnum, which gives NONE for unknown codes.
         */
        private final String code;

        public ServerError(String code, String cause) {
            super(cause);
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public static final class WbxResultError extends Failure {
        private final WbxResultException exception;

        public WbxResultError(WbxResultException exception) {
            // Requires a non-null exception. The stored message is the exception's message at
            // construction time.
            super(exception.getMessage());
            this.exception = exception;
        }

        public WbxResultException getException() {
            return exception;
        }
    }

    public static final class UnknownError extends Failure {
        public UnknownError(String cause) {
            super(cause);
        }
    }

    public static final class FetchPrivateKeyError extends Failure {
        public FetchPrivateKeyError() {
            super("The private key could not be read");
        }
    }

    public static final class SavePrivateKeyPathError extends Failure {
        public SavePrivateKeyPathError() {
            super("The private key file does not exist");
        }
    }

    public static final class CreatePrivateKeyFileError extends Failure {
        public CreatePrivateKeyFileError() {
            super("The private key file could not be created");
        }
    }
}
