package com.fenretix.sdk.wepay.platform.app;

/**
 * Shows or hides the loading state.
 */
public interface HandlerLoading {
    void handlerLoading(boolean isLoading);
}
