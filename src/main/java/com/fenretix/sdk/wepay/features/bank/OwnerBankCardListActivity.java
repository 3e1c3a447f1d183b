package com.fenretix.sdk.wepay.features.bank;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's bank card list screen (payment service, not rebuilt).
 */
public class OwnerBankCardListActivity extends WbxStandInActivity {
}
