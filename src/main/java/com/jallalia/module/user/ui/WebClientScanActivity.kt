/*
 * Shows a scan button that, once the camera permission for QR scanning is granted, routes to the
 * QR scanner screen; the screen loads no data of its own.
 */
package com.jallalia.module.user.ui

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.module.user.R
import kotlinx.android.synthetic.main.activity_web_client_scan.*

class WebClientScanActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_web_client_scan
    }

    override fun initViewClick() {
        bt_scan.setOnClickListener {
            PermissionHelper.requestQrCodeCameraPermission {
                AroUtils.goQrScan()
            }
        }
    }

    override fun initEventAndData() {
    }
}
