/*
 * Routed IScreenPwd provider that other modules reach by path; each method hands its work to a
 * setting-module helper. Bug reports are posted to the UI thread before upload. The hide-online
 * flag is changed by reading the privacy JSON from UserInfoUtils, editing it and saving it back.
 * Fingerprint clearing and auto logout go straight to ScreenPwdUtils.
 */
package com.jallalia.module.setting.provider


import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.Gson
import com.jallalia.lib.arouter.provider.IScreenPwd
import com.jallalia.lib.bean.BeanLogAutoReport
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.bean.BeanPrivacyPemission
import com.jallalia.module.setting.utils.LogAutoReportHelper
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils

@Route(path = "/i_set/screen_pwd")
class ScreenPwdProvider : IScreenPwd {
    override fun init(context: Context?) {

    }

    override fun uploadBugReport(logAutoReport: BeanLogAutoReport) {
        // Posted to the main thread, so the upload helper runs there whatever thread calls this
        // method.
        ThreadUtils.runOnUiThread {
            LogAutoReportHelper.uploadBugReport(logAutoReport)
        }
    }

    /**
     * 修改hideOnline
     */
    override fun updateUserHideOnline(status: Int) {
        val privacyPermission = UserInfoUtils.getInstance().privacyPermission
        var privacyBean: BeanPrivacyPemission? = null
        if (!TextUtils.isEmpty(privacyPermission)) {
            try {
                privacyBean = Gson().fromJson<BeanPrivacyPemission>(
                    privacyPermission,
                    object : PrivacyPermissionTypeToken() {
                    }.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // If the stored string is empty or fails to parse, privacyBean stays null and nothing is
        // saved, so the new status is dropped.
        if (privacyBean != null) {
            privacyBean.hideOnline = status
            // 保存最新的数据
            UserInfoUtils.getInstance().savePrivacyPermission(Gson().toJson(privacyBean))
        }
    }

    override fun clearFingerprintAndAutoLogout() {
        ScreenPwdUtils.clearFingerprintAndAutoLogout()
    }

}
