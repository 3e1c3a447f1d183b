/*
 * Declares an ARouter provider for message alerts: offline alerts come from a push event or a
 * nullable time, and online alerts from one message.
 */
package com.jallalia.lib.im.bean

import com.alibaba.android.arouter.facade.template.IProvider
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.event.EventPushOffline

interface IIMService : IProvider {
    /**
     * 离线消息提醒
     * @param event
     */
    fun sendOfflineMsgNotice(event: EventPushOffline)

    /**
     * 自定义离线消息提醒
     */
    fun sendOfflineMsgNoticeByCustomer(time: Long?)

    /**
     * 实时消息提醒
     * @param msg
     */
    fun sendOnlineMsgNotice(msg: IMBeanMessage)
}
