/*
 * Provides time and status helpers for @-mention messages. getSevenDayAgo finds the local midnight
 * that starts a seven-day window ending today, based on server time. getAtMsgStatus maps a message
 * to 0, 1 or 2 from its content type, delete status and self-destroy fields.
 */
package com.jallalia.module.im.utils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

import java.text.SimpleDateFormat

object AtMessageUtils {

    /**
     * 获取包括今天的七天前的零点时间
     */
    fun getSevenDayAgo(): Long {
        var millis = TimeUtils.getServerMillis()
        // Only six days are subtracted because today counts as one of the seven. The product,
        // 518,400,000, fits in an Int.
        millis -= 6 * 24 * 60 * 60 * 1000
        Mloger.d("包括今天的七天前 millis：$millis")
        // Formatting to a date and parsing back with 00:00:00 truncates to midnight in the default
        // time zone. For example, 15:00 on the 20th minus six days gives midnight on the 14th.
        val str = TimeUtils.millis2String(millis, SimpleDateFormat("yyyy-MM-dd"))
        Mloger.d("包括今天的七天前 str：$str")
        val mills = TimeUtils.string2Millis("$str 00:00:00")
        Mloger.d("包括今天的七天前 mills：$mills")
        return mills
    }

    /**
     * 获取@通知的状态
     */
    fun getAtMsgStatus(message: IMBeanMessage): Int {
        Mloger.d("${message.destroy} ------------  ${message.delStatus} --------- ${message.contentType} -------------- ${message.lookTime}")
        // The result stays 0 unless a branch below matches. Branches are checked in order, so a
        // system message is 1 even if deleted.
        var sts = 0

        //如果是系统通知
        if (message.contentType == IMElemType.System) {
            sts = 1
        } else if (message.delStatus == 2) {
            sts = 2
        } else if (message.destroy == 1 && message.lookTime > 0) {
            // A destroy value of exactly 1 yields 2 as soon as lookTime is set, without any
            // elapsed-time check.
            sts = 2
        } else if (message.destroy > 0 && message.lookTime > 0) {
            // lookTime is treated as milliseconds and destroy as seconds. For example, destroy 30
            // and a look 40 s ago gives lt 40 > 30, so the status is 2. At 20 s it stays 0.
            val lt = ((TimeUtils.getServerMillis() - message.lookTime) / 1000).toInt()
            if (lt > message.destroy) {
                sts = 2
            }
        }

        return sts
    }
}
