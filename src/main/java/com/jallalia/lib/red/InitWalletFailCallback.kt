/*
 * Handles a wallet init failure: it resets the stored status to 0, sets 201 or 401 for those
 * codes, and always ends by reporting false.toInt() to the callback.
 */
package com.jallalia.lib.red

import com.google.gson.JsonElement
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.utlis.ToastUtil

internal class InitWalletFailCallback(private val res: ((Int) -> Unit)?) : (Int, String, JsonElement?) -> Unit {
    override fun invoke(i: Int, errMsg: String, element: JsonElement?) {
        //重置本地钱包状态
        WalletInfoUtils.getInstance().walletStatus = 0
        when (i) {
            // For code 110 the callback is invoked twice, first with 110 and then with
            // false.toInt() after the when block.
            110 -> {
                ToastUtil.showLong(errMsg)
                res?.invoke(110)
            }
            201 -> {
                WalletInfoUtils.getInstance().walletStatus = 201
            }
            401 -> {
                WalletInfoUtils.getInstance().walletStatus = 401
            }
        }
        res?.invoke(false.toInt())
    }
}
