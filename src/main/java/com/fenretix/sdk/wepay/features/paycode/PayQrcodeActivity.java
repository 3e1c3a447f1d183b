package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's payment QR code screen (payment service, not rebuilt).
 */
public class PayQrcodeActivity extends WbxStandInActivity {
}
