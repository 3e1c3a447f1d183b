package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's payment card choice screen (payment service, not rebuilt).
 */
public class PayCardListDialogActivity extends WbxStandInActivity {
}
