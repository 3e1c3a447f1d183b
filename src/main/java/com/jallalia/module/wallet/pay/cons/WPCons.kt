package com.jallalia.module.wallet.pay.cons

/**
 * @des 支付模块的常量
 */
object WPCons {
    //通用优惠券
    const val COUPON_TYPE_GS = 1

    //水果类优惠券
    const val COUPON_TYPE_SG = 2

    //靓号类优惠券
    const val COUPON_TYPE_LIANG = 3

}
