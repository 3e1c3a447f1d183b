package com.fenretix.sdk.wepay.features.sensetime;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's liveness check dialog screen (payment service, not rebuilt).
 */
public class WbxSilentLivenessDialog extends WbxStandInActivity {
}
