package com.fenretix.sdk.wepay.features.payment;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's checkout counter screen (payment service, not rebuilt).
 */
public class CheckoutCounterActivity extends WbxStandInActivity {
}
