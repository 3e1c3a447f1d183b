/*
 * Refuses every message by reporting false to the end callback.
 */
package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage

class IUnknowSend(msg: IMBeanMessage) : ISend(msg) {
    override fun startMake() {
        back?.invoke(false)
    }
}
