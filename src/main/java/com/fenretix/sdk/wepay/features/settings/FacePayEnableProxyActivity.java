package com.fenretix.sdk.wepay.features.settings;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's face pay setting screen (payment service, not rebuilt).
 */
public class FacePayEnableProxyActivity extends WbxStandInActivity {
}
