/*
 * Routes an activity after login either to the main screen or, when a link is given, through a
 * one-time screen-lock guide or to the main screen followed by opening that link. The guide flag
 * in ScreenPwdUtils decides the branch and is set before the guide starts, so the guide appears at
 * most once.
 */
package com.jallalia.module.login.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdGuideActivity
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import org.jetbrains.anko.startActivity

object AppLockLoginUtils {
    fun goMainOrLockSet(activity: Activity, url: String?, isAdded: Boolean = true) {
        // An already enabled screen password counts as having seen the guide, so a link then skips
        // the guide and is opened after the main screen.
        if (ScreenPwdUtils.isScreenPwdEnable()) {
            ScreenPwdUtils.hasLockGuide(true)
        }
        if (TextUtils.isEmpty(url)) {
            AroUtils.goMainActivity(activity = activity)
        } else {
            if (!ScreenPwdUtils.hasLockGuide()) {
                ScreenPwdUtils.hasLockGuide(true)
                activity.startActivity<ScreenPwdGuideActivity>(
                    "extraType" to 0,
                    "extraData" to true,
                    "extraUrl" to url
                )
            } else {
                AroUtils.goMainActivity(0, activity)
                // 等主页打开后再跳转链接
                mLaunch(mMain) {
                    mDelay(500)
                    // When isAdded is false, the main screen still opens but the link is dropped.
                    if (isAdded) {
                        val intent=Intent(Intent.ACTION_VIEW)
                        intent.data=Uri.parse(url)
                        activity.startActivity(intent)
                    }
                }
            }
        }
    }
}
