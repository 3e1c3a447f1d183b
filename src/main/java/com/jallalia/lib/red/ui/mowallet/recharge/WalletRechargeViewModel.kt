/*
 * Wraps the bank recharge socket calls, each reporting back through a caller-supplied lambda.
 * preOrder yields an order number, which is the kind of value createOrder and verifyOrderNo take.
 */
package com.jallalia.lib.red.ui.mowallet.recharge

import androidx.lifecycle.ViewModel
import com.jallalia.lib.red.bean.BeanMoWalletOrder
import com.jallalia.lib.red.bean.BeanWalletPhone
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.ToastUtil

class WalletRechargeViewModel : ViewModel() {
    /**
     * On success the lambda gets the server's orderNo and phone, plus the caller's own bankId and
     * amount. A null bean calls nothing, and a failure only shows a toast.
     */
    fun preOrder(bankId: Long, amount: Int, isResend: Boolean, orderNo: String = "", block: ((orderNo: String?, bankId: Long, amount: Int, phoneNum: String?) -> Unit)?) {
        RedSocketApi.sendMoBankSMS(bankId, amount, isResend, orderNo).setOnSuss { phoneBean: BeanWalletPhone?, _ ->
            if (null != phoneBean) {
                block?.invoke(phoneBean.orderNo, bankId, amount, phoneBean.phone)
            }
        }.setOnFail { _, errMsg, _ ->
            ToastUtil.showShort(errMsg)
        }
    }

    /**
     * The lambda receives the orderNo that was passed in, not a value from the response, and it
     * runs only for a non-null bean.
     */
    fun createOrder(bankId: Long, amount: Int, code: String, orderNo: String, block: ((orderNo: String) -> Unit)?) {
        RedSocketApi.createMoRecharge(bankId, amount, code, orderNo).setOnSuss { orderBean: BeanMoWalletOrder?, msg: String ->
            if (null != orderBean) {
                block?.invoke(orderNo)
            }
        }.setOnFail { _, errMsg, _ ->
            ToastUtil.showShort(errMsg)
        }
    }

    /**
     * Unlike the others, this does not toast. Success reports code 200 with an empty message, and
     * failure forwards the server's code and message.
     */
    fun verifyOrderNo(orderNo: String, block: (isSuccess: Boolean, errCode: Int, errMsg: String) -> Unit) {
        RedSocketApi.verifyMoRecharge(orderNo).setOnSuss { _, _ ->
            block(true, 200, "")
        }.setOnFail { errCode: Int, errMsg: String, _ ->
            block(false, errCode, errMsg)
        }
    }

}
