package com.jallalia.module.im.ui.chat

import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.AroUtils

internal object OpenQrScanAction : () -> Unit {
    override fun invoke() {
        // Scanning is not allowed while an RTC call is in progress
        if (AroProviderApi.getCallApi()?.isRtcCallIng() == true) {
            // Returns without showing anything to the user.
            return
        }
        AroUtils.goActivity("/qrcode/qr_scan")
    }
}
