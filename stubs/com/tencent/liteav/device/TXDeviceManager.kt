// Stand-in for Tencent LiteAV (com.tencent.liteav.device.TXDeviceManager, native-only): the camera settings of a call.
// The camera is a device that is not rebuilt here; the choices are kept for the TRTCCloud that owns them.
package com.tencent.liteav.device

class TXDeviceManager internal constructor() {

    var isFrontCamera = true
        private set
    var isCameraAutoFocusOn = false
        private set

    val isAutoFocusEnabled: Boolean
        get() = true

    fun switchCamera(frontCamera: Boolean): Int {
        isFrontCamera = frontCamera
        return 0
    }

    fun enableCameraAutoFocus(enabled: Boolean): Int {
        isCameraAutoFocusOn = enabled
        return 0
    }
}
