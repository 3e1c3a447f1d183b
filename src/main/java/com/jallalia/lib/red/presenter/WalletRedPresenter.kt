/*
 * Loads a user's sent and received red-packet records over the socket API and deletes them,
 * pushing each outcome to the attached view. Every request is registered with addSubscribe. A null
 * bean or any failed load ends in renderWalletRedFail, while a failed delete only shows a
 * network-error toast.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.bean.BeanMyReceiveRed
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.ToastUtil

class WalletRedPresenter : SocketLiveData<WalletRedContract.View>() {


    /**
     * 获取钱包中的红包记录
     */
    fun getWalletRedPay(page: Int) {
        // Uses the sent-records call. A null bean is treated as a failure with an empty message;
        // otherwise both the totals and the recvs list reach the view.
        addSubscribe(RedSocketApi.getMySendRed(page).setOnSuss { bean: BeanMyReceiveRed?, _: String ->
            if (bean == null) {
                view.renderWalletRedFail("")
                return@setOnSuss
            }
            view.renderMoneyCount(bean.totalAmount, bean.totalNum)
            view.renderWalletRedList(bean.recvs.toMutableList())
        }.setOnFail { _, message, _ ->
            view.renderWalletRedFail(message)
        })
    }

    fun getWalletRedIncome(page: Int) {
        // Same handling as the sent variant, but for received records.
        addSubscribe(RedSocketApi.getMyReceiveRed(page).setOnSuss { bean: BeanMyReceiveRed?, _: String ->
            if (bean == null) {
                view.renderWalletRedFail("")
                return@setOnSuss
            }
            view.renderMoneyCount(bean.totalAmount, bean.totalNum)
            view.renderWalletRedList(bean.recvs.toMutableList())
        }.setOnFail { _, message, _ ->
            view.renderWalletRedFail(message)
        })
    }

    /**
     * 删除个人红包记录
     */
    fun delRedRecord(type: Int? = null, redId: Long? = null, allDel: Boolean = false) {
        // When allDel is true, type and redId are ignored.
        if (allDel) {
            // 全部红包记录 接口
            delAllRedRecord()
        } else {
            // 单个红包删除
            delSingleRedRecord(type, redId, allDel)
        }
    }

    private fun delAllRedRecord() {
        // Deleting everything goes over the socket, as the bills' clear-all does, with a false
        // argument. On success it reports a null id with true so the view clears the whole list.
        addSubscribe(RedSocketApi.delAllBillOrRedRecord(false).setOnSuss { _, _ ->
            view.renderRedRecordDeleted(null, true)
        }.setOnFail { _, _, _ ->
            ToastUtil.showShort(HttpCons.ERROR_NET)
        })
    }

    private fun delSingleRedRecord(type: Int?, redId: Long?, allDel: Boolean) {
        // Reached only from the else branch of delRedRecord, so allDel is always false here and
        // the view gets the single deleted id to remove.
        addSubscribe(RedSocketApi.delRedRecord(type, redId, allDel).setOnSuss { _, _ ->
            view.renderRedRecordDeleted(redId, allDel)
        }.setOnFail { code, message, responseObject ->
            ToastUtil.showShort(HttpCons.ERROR_NET)
        })
    }

}
