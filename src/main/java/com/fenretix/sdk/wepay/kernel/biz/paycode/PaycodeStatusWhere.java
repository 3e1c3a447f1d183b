package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * A status condition of a query: the status, or with negate every other status.
 */
public final class PaycodeStatusWhere {
    private final PaycodeStatus status;
    private final boolean negate;

    public PaycodeStatusWhere(PaycodeStatus status, boolean negate) {
        this.status = status;
        this.negate = negate;
    }

    public PaycodeStatus getStatus() {
        return status;
    }

    public boolean isNegate() {
        return negate;
    }
}
