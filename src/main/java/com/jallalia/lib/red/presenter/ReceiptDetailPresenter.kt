/*
 * Loads one transfer's detail by its number through RedSocketApi and passes it to the view. The
 * request is registered with addSubscribe, and failures go to renderReceiptFail.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.http.RedSocketApi

class ReceiptDetailPresenter : SocketLiveData<ReceiptDetailContract.View>() {


    fun subReceipt(no: String) {

    }

    fun subReturn(no: String) {

    }

    /**
     * A success reply with null data calls no view method.
     */
    fun getReceiptDetail(no: String) {
        addSubscribe(RedSocketApi.getTransferDetail(no).setOnFail { _, msg, _ ->
            view?.renderReceiptFail(msg)
        }.setOnSuss { tData, tDes ->
            if (tData != null) {
                view?.renderReceiptDetail(tData)
            }
        })
    }
}
