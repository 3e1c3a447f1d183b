package com.fenretix.sdk.wepay.platform.exception;

/**
 * Shows failures to the user.
 */
public interface FailureHandler {
    /**
     * Handles the failure, e.g. ends the business or asks for a certificate.
     */
    void handleFailure(Failure failure);

    /**
     * Shows the failure's message.
     */
    void renderFailure(Failure failure);
}
