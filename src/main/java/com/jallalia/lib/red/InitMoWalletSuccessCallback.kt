/*
 * Records successful wallet data: it sets the WalletInfoUtils status to 200, logs the info, stores
 * it through JrWalletInfoUtils and then reports true.toInt() to the callback.
 */
package com.jallalia.lib.red

import com.jallalia.lib.extend.toInt
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.tencent.mars.xlog.Mloger

internal class InitMoWalletSuccessCallback(private val res: ((Int) -> Unit)?) : (BeanWalletInfo?, String) -> Unit {
    override fun invoke(info: BeanWalletInfo?, msg: String) {
        // A null info does nothing at all: no status is changed and the callback is not invoked.
        info?.let {
            WalletInfoUtils.getInstance().walletStatus = 200
            Mloger.d("recordWalletData $it")
            JrWalletInfoUtils.getInstance().recordWalletData(it)
            res?.invoke(true.toInt())
        }
    }
}
