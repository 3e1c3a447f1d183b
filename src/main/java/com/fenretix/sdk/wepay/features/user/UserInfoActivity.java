package com.fenretix.sdk.wepay.features.user;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's user info screen (payment service, not rebuilt).
 */
public class UserInfoActivity extends WbxStandInActivity {
}
