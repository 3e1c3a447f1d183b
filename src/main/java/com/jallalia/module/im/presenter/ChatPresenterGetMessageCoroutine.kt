/*
 * Runs ChatPresenterGetMessageData on mDefault, waits for its list and renders it in the view,
 * then scrolls to the last reverseMessage entry when one is given.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.module.im.model.BaseMessage
import com.tencent.mars.xlog.Mloger

internal suspend fun ChatPresenter.getMessageCoroutine(
    paramTime: Long?,
    reverseMessage: List<BaseMessage>?,
    senderId: Long?
) {
    Mloger.e("getMessage----------------------$paramTime")
    val deferred = mLaunch(mDefault, block = ChatPresenterGetMessageData(paramTime, this, reverseMessage, senderId))
    // 只有界面还在时才等待加载结果
    mView?.renderMsgList(deferred.await())

    // reverseMessage must be non-empty here, since last() throws on an empty list.
    if (reverseMessage != null) {
        mView?.renderScrollById(reverseMessage.last().dbId)
    }
}
