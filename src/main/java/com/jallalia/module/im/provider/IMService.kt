/*
 * Routes offline and online push-notification requests from other modules to PushService, creating
 * a new PushService for every call so that no instance is shared between sends; init only stores
 * the given context.
 */
package com.jallalia.module.im.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.event.EventPushOffline
import com.jallalia.lib.im.bean.IIMService
import com.jallalia.module.im.service.PushService

@Route(path = "/i_im/service")
class IMService : IIMService {
    private var context: Context? = null

    override fun init(context: Context?) {
        this.context = context
    }

    override fun sendOfflineMsgNoticeByCustomer(time: Long?) {
        PushService().sendOfflineMsgNoticeByCustomer(time)
    }

    override fun sendOfflineMsgNotice(event: EventPushOffline) {
        PushService().sendOfflineMsgNotice(event)
    }

    override fun sendOnlineMsgNotice(msg: IMBeanMessage) {
        PushService().sendOnlineMsgNotice(msg)
    }

}
