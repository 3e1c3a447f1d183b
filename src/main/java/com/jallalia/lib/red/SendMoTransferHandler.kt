/*
 * Calls onNext on every invocation, whatever the message, even when the order is null.
 */
package com.jallalia.lib.red

import com.jallalia.lib.red.bean.BeanMoWalletOrder

class SendMoTransferHandler(
    private val onNext: (() -> Unit)?
) : (BeanMoWalletOrder?, String) -> Unit {
    override fun invoke(order: BeanMoWalletOrder?, msg: String) {
        onNext?.invoke()
    }
}
