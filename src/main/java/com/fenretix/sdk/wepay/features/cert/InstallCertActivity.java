package com.fenretix.sdk.wepay.features.cert;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's certificate install screen (payment service, not rebuilt).
 */
public class InstallCertActivity extends WbxStandInActivity {
}
