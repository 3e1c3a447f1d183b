package com.fenretix.sdk.wepay.features.agreement;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's agreement screen (payment service, not rebuilt).
 */
public class AgreementActivity extends WbxStandInActivity {
}
