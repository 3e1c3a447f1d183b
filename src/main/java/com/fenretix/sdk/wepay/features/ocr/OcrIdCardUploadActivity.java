package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's ID card upload screen (payment service, not rebuilt).
 */
public class OcrIdCardUploadActivity extends WbxStandInActivity {
}
