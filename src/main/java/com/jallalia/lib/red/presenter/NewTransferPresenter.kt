/*
 * Runs a transfer screen. It picks a coin transfer or a password-confirmed transfer from the
 * wallet config, creates the transfer, loads the receiver's info by user id or QR string, and
 * checks order status by request id. Each outcome reaches the view through a
 * NewTransferContract.View callback. Requests go through RedSocketApi or RedApi, and most are
 * registered with addSubscribe.
 */
package com.jallalia.lib.red.presenter

import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.http.RedApi
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import com.jallalia.utlis.extend.string

class NewTransferPresenter : SocketLiveData<NewTransferContract.View>() {

    /**
     * A config result of 1 shows loading and creates a coins transfer once the wallet-init check
     * passes. Any other result runs checkSendMoTransfer for the amount, then asks the view for the
     * password.
     */
    fun createTransfer(userId: Long, amount: Int) {
        WalletClient.instance.checkMoWalletConfig(3) { result ->
            if (result == 1) {
                WalletClient.instance.checkIsChangeWalletInit(ActivityUtils.getTopActivity()) {
                    view.showLoading()
                    createCoinsTransfer(userId, amount)
                }
            } else {
                WalletClient.instance.checkSendMoTransfer(amount) {
                    view.inputMoRedPwd(userId, amount)
                }
            }
        }
    }

    /**
     * The amount is widened to Long for the socket call. A success reply without data still counts
     * as a failure, and its description goes to createTransferFail.
     */
    fun createCoinsTransfer(userId: Long, amount: Int) {
        addSubscribe(RedSocketApi.sxCreateCoinsTransfer(userId, amount.toLong()).setOnFail { _, msg, _ ->
            mView?.createTransferFail(msg)
        }.setOnSuss { tData, tDes ->
            if (tData != null) {
                mView?.createTransferSuccess(tData)
            } else {
                mView?.createTransferFail(tDes)
            }
        })
    }

    /**
     * The configured payType picks the endpoint: 1 uses getUserTransferInfo and any other value
     * uses getMoTransferUserInfo. Both report through renderTransferSuccess or renderTransferFail.
     */
    fun getUserInfo(userId: Long) {
        JrWalletInfoUtils.instance.queryMoRedTransferConfig(3) {
            if (it.payType == 1) {
                getUserTransferInfo(userId)
            } else {
                getMoTransferUserInfo(userId)
            }
        }
    }

    /**
     * A success reply with null data calls no view method, unlike createCoinsTransfer, which
     * reports that case as a failure.
     */
    fun getUserTransferInfo(userId: Long) {
        addSubscribe(RedSocketApi.getUserTransferInfo(userId).setOnFail { _, msg, _ ->
            mView?.renderTransferFail(msg)
        }.setOnSuss { tData, tDes ->
            if (tData != null) {
                mView?.renderTransferSuccess(tData)
            }
        })
    }

    /**
     * The reply is converted with toOldTransferUser before it is passed to renderTransferSuccess.
     * A success without data shows nothing.
     */
    fun getMoTransferUserInfo(userId: Long) {
        addSubscribe(RedSocketApi.getMoTransferUserInfo(userId).setOnFail { _, msg, _ ->
            mView?.renderTransferFail(msg)
        }.setOnSuss { tData, tDes ->
            if (tData != null) {
                mView?.renderTransferSuccess(tData.toOldTransferUser())
            }
        })
    }

    fun getQRTransferInfo(str: String) {
        // Error code 400 is shown as an invalid QR code, and every other error shows its message.
        addSubscribe(subscribeRes(RedApi.instance.getQRTransferInfo(str), { errorCode, errorMsg, errorData ->
            if (errorCode == 400) {
                mView?.renderQrTransferInvalid()
            } else {
                mView?.renderTransferFail(errorMsg)
            }
        }, {
            mView?.renderTransferSuccess(it)
        }))
    }

    /**
     * "SUCCESS" and "SEND" both count as confirmed, and "PROCESS" reports nothing. Any other
     * status, including a null reply, reports a payment failure.
     */
    fun confirmPayStatus(requestId: String) {
        RedSocketApi.sxTransferQuery(requestId).setOnFail { _, msg, _ ->
            mView?.queryTransferFail(requestId, msg)
        }.setOnSuss { t, _ ->
            when (t?.orderStatus) {
                "SUCCESS", "SEND" -> {
                    // t is non-null here, because a null reply falls to the else branch.
                    mView?.confirmTransferSuccess(t!!)
                }
                "PROCESS" -> {

                }
                else -> {
                    mView?.createTransferFail(R.string.red_pay_fail.string())
                }

            }
        }
    }

    fun createMoTransfer(receiverId: Long, amount: Int, password: String) {
        RedSocketApi.createMoTransfer(amount, receiverId, password).setOnSuss { tData, _ ->
            tData?.orderNo?.let {
                view?.renderMoTransferSuccess(it)
            }
        }.setOnFail { errorCode, errorMsg, _ ->
            view?.renderMoTransferFail(receiverId, amount, errorCode, errorMsg)
        }
    }
}
