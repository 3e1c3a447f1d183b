/*
 * A ViewModel that wraps three RedSocketApi withdrawal calls, a permission check, order creation
 * and order-number verification. Each method forwards the outcome to a block supplied by the
 * caller.
 */
package com.jallalia.lib.red.ui.mowallet.withdraw

import androidx.lifecycle.ViewModel
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.ToastUtil

class WalletWithdrawViewModel : ViewModel() {

    /**
     * 校验提现权限
     */
    fun checkWithdrawPermission(
        bankId: Long,
        amount: Int,
        block: ((bankId: Long, amount: Int) -> Unit)?
    ) {
        // The block is called only when the request succeeds with non-null data, and it gets back
        // the same bankId and amount. On failure the error message is shown as a toast and the
        // block is not called.
        RedSocketApi.checkMoWithdrawPermission(bankId, amount)
            .setOnSuss { data, _ ->
                data ?: return@setOnSuss
                block?.invoke(bankId, amount)
            }
            .setOnFail { code, errMsg, request ->
                ToastUtil.showShort(errMsg)
            }
    }

    /**
     * 创建提现订单
     */
    fun createOrder(
        bankId: Long,
        amount: Int,
        password: String,
        block: ((orderNo: String, code: Int, errMsg: String) -> Unit)?,
    ) {
        // Success passes the orderNo with code 200 and an empty message, while failure passes an
        // empty orderNo with the server's code and message. Success with null data calls nothing.
        RedSocketApi.createMoWithdraw(bankId, amount, password)
            .setOnSuss { data, _ ->
                data ?: return@setOnSuss
                block?.invoke(data.orderNo, 200, "")
            }
            .setOnFail { code, errMsg, request ->
                block?.invoke("", code, errMsg)
            }
    }


    /**
     * 校验申请提现的订单号
     */
    fun verifyOrderNo(
        orderNo: String,
        block: (isSusc: Boolean, code: Int, errMsg: String) -> Unit
    ) {
        // Any success counts as verified whatever the data holds and reports true with code 200.
        RedSocketApi.verifyMoWithdraw(orderNo)
            .setOnSuss { data, _ ->
                block(true, 200, "")
            }
            .setOnFail { code, errMsg, request ->
                block(false, code, errMsg)
            }
    }
}
