/*
 * Requests bill lists and bill deletions through RedSocketApi and relays each result to the
 * attached BillContract.View. List fetches are passed to addSubscribe. Delete failures show a
 * toast instead of reaching the view.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.bean.BeanBillV2
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.ToastUtil

class BillPresenter : SocketLiveData<BillContract.View>() {

    /**
     * 获取账单列表
     */
    fun getBillList(askType: Int, page: Int) {
        addSubscribe(
            RedSocketApi.getBillListV2(askType, page)
                .setOnFail { _, msg, _ ->
                    getView().renderBillFail(msg)
                }
                .setOnSuss { t: List<BeanBillV2>?, msg: String ->
                    if (t == null) {
                        getView().renderBillList(mutableListOf())
                    } else {
                        getView().renderBillList(t.toMutableList())
                    }
                }
        )
    }

    /**
     * 删除账单
     *
     * 若[allDel]为true，则清空所有账单，否则删除[billId]对应的账单
     */
    fun delBill(type: Int? = null, billId: Long? = null, allDel: Boolean = false) {
        // When allDel is true, type and billId are ignored and every bill is cleared. Otherwise
        // the single bill named by type and billId is deleted.
        if (allDel) {
            delAllBill(allDel)
        } else {
            delSingleBill(type, billId, allDel)
        }
    }

    /**
     * 删除所有账单
     */
    private fun delAllBill(allDel: Boolean) {
        // The request always sends true. The allDel argument only reaches the view, where a null
        // billId marks a full clear.
        RedSocketApi.delAllBillOrRedRecord(true)
            .setOnFail { _, msg, _ ->
                ToastUtil.showShort(msg)
            }
            .setOnSuss { _, _ ->
                getView().renderBillDel(null, allDel)
            }
    }

    /**
     * 删除单个账单
     */
    private fun delSingleBill(type: Int?, billId: Long?, allDel: Boolean) {
        // On failure this toasts the generic network error rather than the server message, unlike
        // the full clear, which toasts msg.
        RedSocketApi.delBillRecord(type, billId, allDel)
            .setOnFail { _, _, _ ->
                ToastUtil.showShort(HttpCons.ERROR_NET)
            }
            .setOnSuss { _, _ ->
                getView().renderBillDel(billId, allDel)
            }
    }
}
