package com.fenretix.sdk.wepay.features;

/**
 * Stand-in for the SDK's result screen (payment service, not rebuilt).
 */
public class WbxResultActivity extends WbxStandInActivity {
}
