package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.features.WbxStandInActivity;

/**
 * Stand-in for the SDK's photo source choice screen (payment service, not rebuilt).
 */
public class OcrSelectPhotoSourceActivity extends WbxStandInActivity {
}
