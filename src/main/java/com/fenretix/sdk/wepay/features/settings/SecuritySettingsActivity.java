package com.fenretix.sdk.wepay.features.settings;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's security settings screen (payment service, not rebuilt).
 */
public class SecuritySettingsActivity extends WbxStandInActivity {
}
