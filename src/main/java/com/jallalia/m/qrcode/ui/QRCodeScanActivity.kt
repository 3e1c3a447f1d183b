/*
 * Keeps this scan screen closed while an RTC call is active. It refuses to open when
 * isRtcCallIng() already returns true, registers for RTC lifecycle callbacks in initEventAndData,
 * and finishes on onRtcStart. finish() unregisters that callback and deletes the picture picker's
 * image cache before closing.
 */
package com.jallalia.m.qrcode.ui


import com.alibaba.android.arouter.facade.annotation.Route
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.base.BaseActivity
import com.jallalia.m.qrcode.R
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils

@Route(path = "/qrcode/qr_scan")
class QRCodeScanActivity : BaseActivity(), ICallProvider.RtcLifecycleCallback {

    override fun initViewBefore() {
        if (AroProviderApi.getCallApi()?.isRtcCallIng() == true) {
            finish()
            return
        }
        // Returning before super skips the base setup for an activity that is already finishing.
        super.initViewBefore()
    }

    override fun finish() {
        AroProviderApi.getCallApi()?.removeRtcLifecycleCallback(this)
        PictureFileUtils.deleteCacheDirFile(this@QRCodeScanActivity, PictureMimeType.ofImage())
        super.finish()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_qr_code_scan
    }

    override fun initEventAndData() {
        AroProviderApi.getCallApi()?.addRtcLifecycleCallback(this)
    }

    override fun onRtcStart() {
        finish()
    }

    override fun onRtcEnd() {
    }
}
