package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's own payment code screen (payment service, not rebuilt).
 */
public class OwnPaycodeActivity extends WbxStandInActivity {
}
