package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's ID card upload result screen (payment service, not rebuilt).
 */
public class OcrIdCardUploadResultActivity extends WbxStandInActivity {
}
