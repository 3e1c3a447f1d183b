package com.fenretix.sdk.wepay.features.auth;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's portrait authentication screen (payment service, not rebuilt).
 */
public class AuthPersonPortraitActivity extends WbxStandInActivity {
}
