/*
 * Contract for items that a message cell binds and the shared countdown loop ticks.
 */
package com.jallalia.module.im.ui.chat.utils.timerclear

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder

interface ITimeClear {
    //减时
    fun lessTime(): Boolean
    //消息
    val msg: IMBeanMessage?
    fun init(viewHolder: ViewHolder, message: IMBeanMessage?)
}
