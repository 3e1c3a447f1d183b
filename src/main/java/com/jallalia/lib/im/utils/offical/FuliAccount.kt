/*
 * Defines the welfare official account, with a fixed id, a localized name and an asset icon.
 * sendFuliFirstTips writes a one-time intro system message of child type Fulihao, then a
 * single-chat conversation whose last time is that message's create time, and finally sets a
 * per-user flag. Unlike the file assistant, this runs on the caller's thread, and its flag is kept
 * in the same "fileAide" preference file under a "fulihao" key prefix.
 */
package com.jallalia.lib.im.utils.offical

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.makeConversionData
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils

object FuliAccount : IOfficalAccount {

    /**
     * 首次发送福利号提示
     */
    fun sendFuliFirstTips() {
        if (!SPUtils.get("fileAide", "fulihao${UserInfoUtils.getInstance().userId}", false)) {
            val saveSystemMsg = SystemMsgUtils.saveSystemMsg(
                officalId,
                IMConversationType.Single,
                str = Utils.getContext().getString(R.string.im_fuli_account_desc),
                childType = IMSystemType.Fulihao
            )
            // Uses the saved message's createTime, so this must follow the save.
            IMManagerExt.getInstance().conversationManager.makeConversionData(
                fromId = officalId,
                type = IMConversationType.Single, lastAt = saveSystemMsg.createTime
            )
            // Set only after both writes, so a failure before this point lets the tip be sent
            // again.
            SPUtils.put("fileAide", "fulihao${UserInfoUtils.getInstance().userId}", true)
        }
    }

    override val officalId: Long
        get() = 1529065400000L
    /**
     * The JVM name is renamed so it does not clash with the generated getter for officalId.
     */
    @JvmName("officalIdOf") fun getOfficalId() = officalId

    override fun officalName(): String {
        return StringUtils.getString(R.string.im_fuli_account)
    }

    override fun getOfficalIcon(): String =
        "file:///android_asset/mw_fulihao_icon_202006301457.webp"
}
