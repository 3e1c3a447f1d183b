/*
 * Reports the current push ID to the server once per change while the user is logged in. The
 * provider's push ID is compared with the last one stored under "new_login_push_id". The new ID is
 * stored only after the upload succeeds, so a failed upload is attempted again on the next check.
 */
package com.jallalia.module.login.utils

import android.text.TextUtils
import com.jallalia.lib.push.PushApp
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.http.SettingSocketApi
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.SPUtils

class PushUtils {

    /**
     * 检查推送id是否已经更新
     */
    fun checkPushIdChange() {
        if (UserInfoUtils.getInstance().isLogin) {
            // The "000" default makes an empty store compare unequal to any real push ID.
            val newPushId = SPUtils.get("login", "new_login_push_id", "000")

            //推送记录
            val pushId = PushApp.getInstance().getPushId()

            // Nothing is sent if the push ID is empty or was already recorded.
            if (TextUtils.isEmpty(pushId) || newPushId == pushId)
                return

            SettingSocketApi.userAddDeviceId(
                PushApp.getInstance().getPushId(),
                PushApp.getInstance().getBrand(),
                AppUtils.getSystemModel()
            )
                .setOnSuss { _, _ ->
                    //保存本地标记
                    savePushId(pushId)
                }


        }
    }

    /**
     * 保存pushId
     */
    fun savePushId(pushId: String?) {
        // Empty or null IDs are ignored, so the stored marker is never overwritten with nothing.
        if (!TextUtils.isEmpty(pushId)) {
            SPUtils.put("login", "new_login_push_id", pushId!!)
        }
    }


}
