/*
 * Decides, as the app moves between background and foreground, whether the album's number-password
 * page must be shown again. Going to background sets EncryptAlbumUtils.hasBackground. Coming back
 * asks needShowAlbumPwdFirst, which reads and clears that flag, and then the flag is cleared here
 * too so the next check starts fresh.
 */
package com.jallalia.encryptalbum.utils

import com.jallalia.encryptalbum.ui.pwd.AlbumPwdActivity
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.utlis.Foreground
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils

/**
 * @Desc:加密相册的全局后台切换到前台监听
 */
class AlbumPwdForegroundListener : Foreground.Listener {

    override fun onBecameForeground() {
        LogUtil.d("onBecameForeground")
        //已开启屏幕密码时，不弹加密相册验证
        if (!ScreenPwdUtils.isScreenPwdEnable()) {
            if (EncryptAlbumUtils.needShowAlbumPwdFirst()) {
                //打开数字密码界面
                if (AppManager.getInstance().topActivity()?.componentName?.className?.contains("com.jallalia.encryptalbum") == true) {
                    AroUtils.get("/encrypt_album/number_pwd")
                        .withInt("extraType", AlbumPwdActivity.TYPE_PWD_ENTER)
                        .navigation()
                }
            }
        }
        EncryptAlbumUtils.hasBackground = false
    }

    override fun onBecameBackground() {
        EncryptAlbumUtils.hasBackground = true
    }
}
