/*
 * Integer status codes for a pretty number, running from 0 (normal) through 3 (recycled).
 */
package com.jallalia.module.user.utils

object LiangCons {
    // 待作
    const val PRETTY_STATUS_NORMAL = 0
    // 靓号待支付
    const val PRETTY_STATUS_PAY_WAITING = 1
    // 已发售
    const val PRETTY_STATUS_SALE = 2
    // 回收状态（用户交易之前，会切换为回收，最终交易成功后，只能为回收，交易失败需要切勿其他任意状态）
    const val PRETTY_STATUS_RECYCLE = 3
}
