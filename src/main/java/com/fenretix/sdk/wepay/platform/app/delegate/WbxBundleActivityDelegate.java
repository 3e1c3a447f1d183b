/*
 * Declares read access to a screen's evoke, its code and its origin code, an auth check, and three
 * ways to replace the evoke.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;

/**
 * The business data a screen works on.
 */
public interface WbxBundleActivityDelegate {
    EvokeBO getEvoke();

    EvokeCode getEvokeCode();

    EvokeCode getOriginEvokeCode();

    boolean isAuthItem();

    void updateCheckoutCounterEvoke(EvokeBO evoke);

    void updateEvoke(EvokeBO evoke);

    void updateRootEvoke(EvokeBO evoke);
}
