package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * The state of a batch of payment codes.
 */
public enum BatchStatus {
    VALID(0),
    INVALID(3);

    private final int status;

    BatchStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
