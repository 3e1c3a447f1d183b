/*
 * Passes the message through unchanged as newMsg and reports success immediately.
 */
package com.jallalia.module.im.send.renew

class IUnknowRenew(msg: String) : IRenew(msg) {
    override fun startMake() {
        newMsg = msg
        back?.invoke(true)

    }

}
