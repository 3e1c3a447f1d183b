package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's landscape barcode screen (payment service, not rebuilt).
 */
public class PayBarcodeLandActivity extends WbxStandInActivity {
}
