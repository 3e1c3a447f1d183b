package com.jallalia.module.im.presenter

import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.utlis.vip.VipHelper

class CheckVipPermissionCallback(
    private val activity: AppCompatActivity,
    private val block: () -> Unit,
) : (Boolean?, String) -> Unit {
    override fun invoke(isSuccess: Boolean?, msg: String) {
        if (isSuccess == true) {
            if (VipHelper.checkOrShowVipOpenHintDialog(activity)) {
                block.invoke()
            }
        } else {
            block.invoke()
        }
    }
}
