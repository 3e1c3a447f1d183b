package com.fenretix.sdk.wepay.features.bank;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's add bank card screen (payment service, not rebuilt).
 */
public class AddBankCardActivity extends WbxStandInActivity {
}
