/*
 * Share target kinds, each mapped to a fixed integer value.
 */
package com.jallalia.lib.common.http

enum class MaidianShareType(val value: Int) {

    // 1-APP好友
    AppFriend(1),

    // 2-微信好友
    WXFriend(2),

    // 3-微信朋友圈
    WXCircle(3)
}
