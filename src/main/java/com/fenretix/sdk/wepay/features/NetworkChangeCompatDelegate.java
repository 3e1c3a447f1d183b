package com.fenretix.sdk.wepay.features;

import com.fenretix.utils.function.Blocker;

/**
 * Runs a block each time the network becomes available while the screen is started.
 */
public interface NetworkChangeCompatDelegate {
    void setNetworkChange(Blocker blocker);
}
