/*
 * Shows the web-version address from ConfigManager. Tapping the scan view asks for storage and
 * camera permissions through RxPermissions, then routes to the QR scanner. Nothing opens if either
 * permission is refused or an RTC call is in progress.
 */
package com.jallalia.module.im.ui.chat

import android.Manifest
import androidx.appcompat.widget.AppCompatTextView
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.module.im.R
import com.jallalia.module.login.utils.ConfigManager
import com.tbruyelle.rxpermissions2.RxPermissions

class ToWebActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_to_web

    override fun initEventAndData() {
        findViewById<AppCompatTextView>(R.id.tv_first_content).text="电脑访问网页版地址：\n${ConfigManager.getInstance().moWebUrl()}"
        findViewById<AppCompatTextView>(R.id.tv_scan).setOnClickListener {
            RxPermissions(mActivity)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
                .subscribe {
                    // RxPermissions emits true here only when both requested permissions are
                    // granted.
                    if (it) {
                        val callApi = AroProviderApi.getCallApi()
                        // A null call API skips the call check, so the scanner still opens.
                        if (callApi != null) {
                            // Returning here leaves the scanner closed while a call is active,
                            // which keeps the camera away from the call.
                            if (callApi.isRtcCallIng()) return@subscribe
                        }
                        AroUtils.goActivity("/qrcode/qr_scan")
                    }
                }
        }
    }
}
