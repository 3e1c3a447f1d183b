package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * The life of a stored payment code: unused, shown, used, invalid.
 */
public enum PaycodeStatus {
    UNUSED(0),
    DISPLAY(1),
    USAGE(2),
    INVALID(3);

    private final int status;

    PaycodeStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
