package com.fenretix.sdk.wepay.features;

import com.fenretix.utils.function.Consumer;

/**
 * The cool-down between two SMS code requests of a screen.
 */
public interface SmsAuthCodeCoolTimePresenterApi {
    void disposeTimer();

    boolean isCooling();

    void startSmsCodeCoolTimer(Consumer<Integer> action);
}
