/*
 * Defines the file-assistant official account: a fixed id, a localized name and an asset icon.
 * initFileAideConversation runs once per user on a background coroutine, writing an intro system
 * message and then a single-chat conversation whose last time is that message's create time. A
 * per-user preference flag, set only after both steps finish, keeps the intro from being written
 * again.
 */
package com.jallalia.lib.im.utils.offical

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.makeConversionData
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils

/**
 *  文件助手
 */
object FileAccount : IOfficalAccount {


    fun initFileAideConversation() {
        mLaunch(mDefault) {
            // The key includes the user id, so each account on the device gets its own intro.
            if (!SPUtils.get("fileAide", "file${UserInfoUtils.getInstance().userId}", false)) {
                val saveSystemMsg = SystemMsgUtils.saveSystemMsg(
                    officalId,
                    IMConversationType.Single,
                    str = Utils.getContext().getString(R.string.im_file_helper_account_desc)
                )
                // The conversation's lastAt comes from the saved message, so the message must be
                // saved first.
                IMManagerExt.getInstance().conversationManager.makeConversionData(
                    fromId = officalId,
                    type = IMConversationType.Single, lastAt = saveSystemMsg.createTime
                )
                // Set last, so a failure in an earlier step leaves the flag unset and the intro is
                // retried.
                SPUtils.put("fileAide", "file${UserInfoUtils.getInstance().userId}", true)
            }
        }
    }

    override val officalId: Long
        get() = 1529065300000L
    /**
     * The JVM name is changed because a plain getOfficalId would clash with the getter generated
     * for officalId.
     */
    @JvmName("officalIdOf") fun getOfficalId() = officalId

    override fun officalName(): String {
        return StringUtils.getString(R.string.im_file_helper_account)
    }

    override fun getOfficalIcon(): String =
        "file:///android_asset/file_assistant_202006301457.png"
}
