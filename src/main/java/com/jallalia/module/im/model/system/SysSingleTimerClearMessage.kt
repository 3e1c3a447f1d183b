/*
 * Turns a burn-after-reading toggle in a single chat into summary text. getSingleTimerClear parses
 * the inherited systemInfo's sysMsg into a sysSingleTimerClear, but only when the system type is
 * SingleTimerClear. getSummary builds its sentence from the name property, the status word from
 * getClearStatus and the duration from getTimeStr. If the payload already supplies its own msg,
 * getSummary returns that instead.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage

class SysSingleTimerClearMessage(message: IMBeanMessage) : BaseSystemMessage() {

    init {
        this.message = message
    }

    override fun getSummary(): String {
        val singleTimerClear = getSingleTimerClear()
        // A non-empty msg in the payload is returned as is; otherwise the built sentence adds the
        // timer duration only when status converts to true.
        return if (!TextUtils.isEmpty(singleTimerClear?.msg)) singleTimerClear?.msg!!
        else name + getClearStatus(singleTimerClear) + "了“阅后即焚”" + if (singleTimerClear?.status?.toBoolean() == true) "\n设置了已读消息在" + getTimeStr(singleTimerClear.time) + "后消失" else ""
    }

    /**
     * 获取阅后即焚状态
     */
    private fun getClearStatus(auth: SystemMsg.sysSingleTimerClear?): String? {
        // A null payload or a null status counts as off.
        return if (auth?.status?.toBoolean() == true) "开启" else "关闭"
    }

    private val name: String
        /**
         * 获取切换阅后即焚的人的名称
         */
        get() {
            // A toggle by the user themself uses a fixed pronoun. Anyone else is named from the
            // contact list, looked up with 0 when contactId is null, and an empty string is
            // returned when no contact or friend name is found.
            if (isSelf()) {
                return "你"
            }
            val contactInfo = IMFriendsManager.getInstance().getContactInfo(message?.contactId
                    ?: 0)
            if (contactInfo != null) {
                getFriendName(contactInfo)?.let {
                    return it
                }
            }
            return ""
        }

    override fun showMessage(bubbleView: RelativeLayout?, text: ViewHolder, context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_single_timer_clear, null)
                .findViewById<TextView>(R.id.tv_update)
    }


    fun getSingleTimerClear(): SystemMsg.sysSingleTimerClear? {
        val systemInfo = systemInfo
        var sysSingleTimerClear: SystemMsg.sysSingleTimerClear? = null
        // Any other system type, an empty sysMsg or a parse failure leaves the result null.
        if (systemInfo.sysType == IMSystemType.SingleTimerClear) {
            if (!TextUtils.isEmpty(systemInfo.sysMsg)) {
                try {
                    sysSingleTimerClear = Gson().fromJson(systemInfo.sysMsg, SystemMsg.sysSingleTimerClear::class.java)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        return sysSingleTimerClear
    }


    fun getTimeStr(time: Int?): String {
        if (time == null) return ""
        return when {
            // Values under 60 are shown in seconds; otherwise integer division gives whole
            // minutes, so 90 becomes 1 minute and the 30 leftover seconds are dropped.
            time < 60 -> {
                time.toString() + "秒"
            }
            else -> (time / 60).toString() + "分"
        }
    }
}
