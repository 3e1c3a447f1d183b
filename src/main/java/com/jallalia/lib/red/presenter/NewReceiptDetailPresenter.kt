/*
 * Sends transfer-receipt actions as socket requests and reports each outcome to the attached view.
 * Each method builds one RedSocketApi call and registers it with addSubscribe. Every result takes
 * one of two routes: a failure callback or a null bean calls a fail renderer with the server
 * message, and a non-null bean calls a success renderer. Only the Mo receive path checks the
 * failure code, and it can open a face check and then resend itself.
 */
package com.jallalia.lib.red.presenter

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog

/**
 * There are no fields, and every callback reaches the view through getView(), so a result that
 * arrives with no view attached updates nothing.
 */
class NewReceiptDetailPresenter : SocketLiveData<NewReceiptDetailContract.View>() {

    fun getNewReceiptDetail(no: String) {
        // A success with a null bean is handled like a failure, so each callback renders either a
        // detail or a failure, never both.
        addSubscribe(RedSocketApi.sxTransferQuery(no)
            .setOnFail { _, errMsg, _ ->
                getView()?.renderReceiptFail(errMsg)
            }
            .setOnSuss { bean, errMsg ->
                if(bean != null){
                    getView()?.renderReceiptDetail(bean)
                }else{
                    getView()?.renderReceiptFail(errMsg)
                }
            })
    }

    /**
     * 查询马币红包详情
     */
    fun getMoTransferDetail(no: String) {
        addSubscribe(RedSocketApi.getMoTransferDetail(no)
            .setOnFail { _, errMsg, _ ->
                getView()?.renderReceiptFail(errMsg)
            }
            .setOnSuss { bean, errMsg ->
                if(bean != null){
                    // Converts the Mo detail to the older transfer-detail type so both query paths
                    // share renderReceiptDetail.
                    getView()?.renderReceiptDetail(bean.toOldTransferDetail())
                }else{
                    getView()?.renderReceiptFail(errMsg)
                }
            })
    }


    fun subNewReceipt(no: String) {
        // no must parse as a Long, because toLong throws on any other text before the request is
        // sent.
        addSubscribe(RedSocketApi.sxConfirmTransfer(no.toLong())
            .setOnFail { _, errMsg, _ ->
                getView()?.renderSubFail(errMsg)
            }.setOnSuss { bean, errMsg ->
                if(bean != null){
                    getView()?.renderReceiptSuss()
                }else{
                    getView()?.renderSubFail(errMsg)
                }
            })
    }

    /**
     * 收马币红包
     */
    fun receiveMoTransfer(no: String, passAuth: Boolean = false) {
        // passAuth defaults to false, and the face-check branch below resends with it set to true.
        // For code 810 the view gets no fail call, and if the top activity is not a
        // FragmentActivity no dialog appears either.
        addSubscribe(RedSocketApi.receiveMoTransfer(no, passAuth)
            .setOnFail { code, errMsg, _ ->
                // 810: face verification is required before receiving
                if (code == 810) {
                    (ActivityUtils.getTopActivity() as? FragmentActivity)?.let { context ->
                        ConfirmCancelDialog()
                            .setTitle("请先进行人脸验证")
                            .setContent("为了您的账户安全，请先进行人脸验证")
                            .setConfirm("去验证")
                            .setConfirmListener {
                                // Confirming starts the face check with a callback that reissues
                                // this same request, so a second 810 answer would raise the dialog
                                // again.
                                WalletClient.instance.authFace { receiveMoTransfer(no, true) }
                            }.show(context.supportFragmentManager)
                    }
                } else {
                    getView()?.renderSubFail(errMsg)
                }
            }.setOnSuss { bean, errMsg ->
                if(bean != null){
                    getView()?.renderReceiptSuss()
                }else{
                    getView()?.renderSubFail(errMsg)
                }
            })
    }

    fun subNewReturn(no: String) {
        // Like subNewReceipt, this converts no with toLong, while the Mo refund below sends it as
        // text.
        addSubscribe(RedSocketApi.sxReturnTransfer(no.toLong())
            .setOnFail { _, errMsg, _ ->
                getView()?.renderSubFail(errMsg)
            }.setOnSuss { bean, errMsg ->
                if(bean != null){
                    getView()?.renderReturnSuss()
                }else{
                    getView()?.renderSubFail(errMsg)
                }
            })
    }

    /**
     * 退回马币红包
     */
    fun returnMoTransfer(no: String) {
        addSubscribe(RedSocketApi.refundMoTransfer(no)
            .setOnFail { _, errMsg, _ ->
                getView()?.renderSubFail(errMsg)
            }.setOnSuss { bean, errMsg ->
                if(bean != null){
                    getView()?.renderReturnSuss()
                }else {
                    getView()?.renderSubFail(errMsg)
                }
            })
    }
}
