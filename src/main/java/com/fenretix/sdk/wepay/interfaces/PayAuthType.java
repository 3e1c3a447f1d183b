package com.fenretix.sdk.wepay.interfaces;

/**
 * How a payment is confirmed by the user.
 */
public enum PayAuthType {
    PAY_PASSWORD,
    UNKNOWN
}
