package com.jallalia.lib.red.bean

//钱包配置类型 1.充值 2.提现 3.红包
object BeanWalletConfigType {

    /**
     * Plain Int constants, so the compiler accepts any Int in their place.
     */
    const val CONFIG_RECHARGE = 1
    const val CONFIG_WITHDRAW = 2
    const val CONFIG_RED = 3
}
