package com.fenretix.sdk.wepay.features.payment;

/**
 * The checkout counter's presenter, as handed to its payment window.
 */
public interface CheckoutCounterPresenterApi {
}
