/*
 * Handles a wallet init failure by mapping the error code to a stored wallet status, saving it in
 * JrWalletInfoUtils and passing the same status to the optional callback.
 */
package com.jallalia.lib.red

import com.google.gson.JsonElement
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import com.jallalia.utlis.ToastUtil

internal class InitMoWalletFailCallback(private val res: ((Int) -> Unit)?) : (Int, String, JsonElement?) -> Unit {
    override fun invoke(i: Int, errMsg: String, element: JsonElement?) {
        //重置本地钱包状态
        JrWalletInfoUtils.getInstance().walletStatus = 0

        // Example: 803 folds into 802, while 801 and 804 pass through as they are; any other code
        // shows errMsg as a long toast and yields 0.
        val status = when (i) {
            801 -> {
                801
            }

            802, 803 -> {
                802
            }

            804 -> {
                804
            }

            else -> {
                ToastUtil.showLong(errMsg)
                0
            }
        }

        //本地保存状态
        JrWalletInfoUtils.getInstance().walletStatus = status
        //错误回调
        res?.invoke(status)
    }
}
