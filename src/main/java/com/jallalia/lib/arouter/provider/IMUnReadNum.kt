/*
 * Plain unread-count callback; unlike the other interfaces here, it does not extend IProvider.
 */
package com.jallalia.lib.arouter.provider

interface IMUnReadNum {
    fun setMsgUnread(num: Int)
}
