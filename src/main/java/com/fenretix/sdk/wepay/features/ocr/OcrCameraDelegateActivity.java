package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's OCR camera delegate screen (payment service, not rebuilt).
 */
public class OcrCameraDelegateActivity extends WbxStandInActivity {
}
