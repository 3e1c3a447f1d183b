/*
 * Abstract chat presenter built on SocketLiveData and bound to ChatContract.View. Subclasses
 * supply sending text, image and video messages, resending an existing message, and loading
 * messages for an optional time.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.http.SocketLiveData

abstract class BaseChatPresenter:SocketLiveData<ChatContract.View>() {
    abstract fun sendMessageRenew(oldMsg: IMBeanMessage) // 重新发送消息
    abstract fun sendImageMess(message: IMBeanMessage)

    abstract  fun sendMessage(message: IMBeanMessage)

    abstract fun getMessage(time: Long?)

    abstract fun sendVideoMessage(oldVideoPath: String, time: Int)
}
