/*
 * Forwards payType of a non-null wallet config to onNext; null data and the message are ignored.
 */
package com.jallalia.lib.red

import com.jallalia.lib.red.bean.BeanWalletConfig

class MoWalletConfigHandler(
    private val onNext: ((Int) -> Unit)?
) : (BeanWalletConfig?, String) -> Unit {
    override fun invoke(data: BeanWalletConfig?, msg: String) {
        data?.let {
            onNext?.invoke(it.payType)
        }
    }
}
