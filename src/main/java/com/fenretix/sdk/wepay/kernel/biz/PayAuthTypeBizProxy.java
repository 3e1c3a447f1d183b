package com.fenretix.sdk.wepay.kernel.biz;

/**
 * How the checkout counter asks the user to confirm a payment.
 */
public enum PayAuthTypeBizProxy {
    UNKNOWN,
    PAY_PASSWORD,
    KAPTCHA_AUTH
}
