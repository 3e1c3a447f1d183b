package com.fenretix.volley;

/**
 * Timeout and retries of a request: each retry multiplies the timeout by (1 + backoff).
 */
public class DefaultRetryPolicy {
    private final int initialTimeoutMs;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getMaxNumRetries() {
        return maxNumRetries;
    }

    /**
     * The timeout of the attempt (0 for the first).
     */
    public int getTimeoutMs(int attempt) {
        float timeout = initialTimeoutMs;
        for (int i = 0; i < attempt; i++) {
            timeout += timeout * backoffMultiplier;
        }
        return (int) timeout;
    }
}
