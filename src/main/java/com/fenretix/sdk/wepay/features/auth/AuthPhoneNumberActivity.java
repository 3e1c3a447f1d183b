package com.fenretix.sdk.wepay.features.auth;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's phone number authentication screen (payment service, not rebuilt).
 */
public class AuthPhoneNumberActivity extends WbxStandInActivity {
}
