package com.fenretix.sdk.wepay.features.cert;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's certificate disabled screen (payment service, not rebuilt).
 */
public class CertDisableBottomDialogActivity extends WbxStandInActivity {
}
