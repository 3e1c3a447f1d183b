/*
 * Fills a face-authentication request with the given user id and with the device id and brand from
 * PushApp. It then starts RealAuthHelper on the top activity, inside a job launched with
 * mLaunchJob on mMain. A progress dialog stays up until the result callback arrives.
 */
package com.jallalia.lib.red

import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.auth.BeanAuthFaceInfo
import com.jallalia.lib.auth.RealAuthHelper
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.push.PushApp
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil

class AuthFaceLauncher(
    private val userId: Long,
    private val block: (() -> Unit)?
) : (BeanAuthFaceInfo) -> Unit {
    override fun invoke(data: BeanAuthFaceInfo) {
        mLaunchJob(mMain) {
            ProgressDialog.getInstance().show(ActivityUtils.getTopActivity())
            data.userId = userId.toString()
            data.deviceId = PushApp.getInstance().getPushId()
            data.brand = PushApp.getInstance().getBrand()
            RealAuthHelper().init(
                ActivityUtils.getTopActivity(),
                data
            ) { isSuccess: Boolean, errMsg: String ->
                ProgressDialog.getInstance().dismiss()
                // On success a long toast confirms it and the optional block runs. On failure the
                // returned message is shown instead.
                if (isSuccess) {
                    ToastUtil.showLong("认证成功")
                    block?.invoke()

                } else {
                    ToastUtil.showLong(errMsg)
                }
            }
        }
    }
}
