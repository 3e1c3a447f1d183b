package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.wepay.interfaces.AuthType;

/**
 * The SDK's internal business codes. The public AuthType values map to the codes of the same
 * name.
 */
public enum EvokeCode {
    RECHARGE(true),
    REDPACKET(true),
    TRANSFER(true),
    WITHHOLDING(true),
    INSTALL_CERT(false);

    private final boolean cashCounterBiz;

    EvokeCode(boolean cashCounterBiz) {
        this.cashCounterBiz = cashCounterBiz;
    }

    /**
     * True for the businesses paid through the checkout counter.
     */
    public boolean isCashCounterBiz() {
        return cashCounterBiz;
    }

    public static EvokeCode toEvokeCode(AuthType authType) {
        return EvokeCode.valueOf(authType.name());
    }

    /**
     * The public type of this code, or null when it has none.
     */
    public AuthType toAuthType() {
        for (AuthType authType : AuthType.values()) {
            if (authType.name().equals(name())) {
                return authType;
            }
        }
        return null;
    }
}
