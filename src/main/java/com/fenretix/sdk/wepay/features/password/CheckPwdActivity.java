package com.fenretix.sdk.wepay.features.password;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's pay password check screen (payment service, not rebuilt).
 */
public class CheckPwdActivity extends WbxStandInActivity {
}
