package com.jallalia.lib.api.arouter.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * What the moments (friend circle) module offers the others: a moment notice that arrived over
 * the IM socket, from senderId at date (milliseconds), with its content.
 */
interface IMomentProvider : IProvider {
    fun sendMomentMsg(senderId: Long, spContent: String, date: Long)
}
