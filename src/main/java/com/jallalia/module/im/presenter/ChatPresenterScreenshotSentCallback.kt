/*
 * When invoked, it posts base on the event bus and then passes it to the presenter's
 * sendMessageWithPlump, whatever errCode, errMsg and payload hold.
 */
package com.jallalia.module.im.presenter

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.utlis.EventBusUtils

internal class ChatPresenterScreenshotSentCallback(
    private val base: IMBeanMessage,
    private val presenter: ChatPresenter
) : Function3<Int, String, JsonElement?, Unit> {

    override fun invoke(errCode: Int, errMsg: String, element: JsonElement?) {
        EventBusUtils.post(base)
        presenter.sendMessageWithPlump(base)
    }
}
