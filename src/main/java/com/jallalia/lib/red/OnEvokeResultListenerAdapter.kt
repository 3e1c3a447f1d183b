/*
 * Receives result callbacks from the wallet SDK and turns the evoke result into a success flag
 * plus an optional message. That flag and message go to the callback held in the shared
 * WalletClient singleton's mEvokeCallBack. A result reaches that callback only when its AuthType
 * equals the callback's name, so a caller must store mEvokeCallBack before the SDK reports back.
 * Every other listener method only writes a debug log line.
 */
package com.jallalia.lib.red

import com.fenretix.sdk.wepay.interfaces.AuthType
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListener
import com.fenretix.sdk.wepay.interfaces.Status
import com.jallalia.lib.cons.HttpCons
import com.tencent.mars.xlog.Mloger

class OnEvokeResultListenerAdapter : OnEvokeResultListener {
    override fun onEvokeResult(p0: AuthType?, status: Status?, errorMessage: String?) {
        log("onEvokeResult    $p0 ||  $status  ||  $errorMessage")
        // Results whose type differs from the pending callback's name are dropped without any
        // reply.
        if (p0 != WalletClient.getInstance().mEvokeCallBack?.name) {
            return
        }
        when (status) {
            // SEND counts as success only for TRANSFER and REDPACKET; for any other type, SEND
            // invokes nothing, so that callback gets no answer.
            Status.SEND -> { //等待结果
                when (p0) {
                    AuthType.TRANSFER, AuthType.REDPACKET -> { //转账或红包
                        WalletClient.getInstance().mEvokeCallBack?.callBack?.invoke(true, null)
                    }
                    else -> {
                    }
                }

            }

            // SUCCESS and PROCESS both report true with no message, the same as SEND for transfers
            // and red packets.
            Status.SUCCESS -> { //成功
                WalletClient.getInstance().mEvokeCallBack?.callBack?.invoke(true, null)
            }
            Status.PROCESS -> {//进行中
                WalletClient.getInstance().mEvokeCallBack?.callBack?.invoke(true, null)
            }
            else -> {
                // Any other status, including null, reports false. A message containing "Unable to
                // resolve host", such as a failed DNS lookup, is replaced by HttpCons.ERROR_NET.
                // Any other message, which may be null, is passed through unchanged.
                WalletClient.getInstance().mEvokeCallBack?.callBack?.invoke(false
                        , if (errorMessage?.contains("Unable to resolve host") == true) HttpCons.ERROR_NET else errorMessage)
            }
        }
    }

    /**
     * This and each later override only log their status and message; they never touch
     * mEvokeCallBack.
     */
    override fun onVerifyCertResult(p0: Status?, p1: String?) {
        log("onVerifyCertResult  $p0 ||  $p1")
    }

    override fun onFirstPasswordResult(p0: Status?, p1: String?) {
        log("onFirstPasswordResult  $p0 ||  $p1")
    }

    override fun onAccessSafetyResult(p0: Status?, p1: String?) {
        log("onAccessSafetyResult  $p0 ||  $p1")
    }

    override fun onAccessOwnPaycodeResult(p0: Status?, p1: String?) {
        log("onAccessOwnPaycodeResult  $p0 ||  $p1")
    }

    override fun onAccessCardListResult(p0: Status?, p1: String?) {
        log("onAccessCardListResult $p0 ||  $p1")
    }

    override fun onValueAddedResult(p0: Status?, p1: String?) {
        log("onValueAddedResult  $p0 ||  $p1")
    }

    override fun onValidatePasswordResult(p0: Status?, p1: String?) {
        log("onValidatePasswordResult  $p0 ||  $p1")
    }

    override fun onInstallCerResult(p0: Status?, p1: String?) {
        log("onInstallCerResult  $p0 ||  $p1")
    }

    override fun onManualCheckCerResult(p0: Status?, p1: String?) {
        log("onManualCheckCerResult  $p0 ||  $p1")
    }

    override fun onAutoCheckCerResult(p0: Status?, p1: String?) {
        log("onAutoCheckCerResult $p0 ||  $p1")
    }

    override fun onAuthPersonResult(p0: Status?, p1: String?) {
        log("onAuthPersonResult $p0 ||  $p1")
    }

    override fun onRechargeResult(p0: Status?, p1: String?) {
        log("onRechargeResult $p0 ||  $p1")
    }

    override fun onTransferResult(p0: Status?, p1: String?) {
        log("onTransferResult $p0 ||  $p1")
    }

    override fun onWithholdingResult(p0: Status?, p1: String?) {
        log("onWithholdingResult $p0 ||  $p1")
    }

    override fun onRedPacketResult(p0: Status?, p1: String?) {
        log("onRedPacketResult $p0 ||  $p1")
    }

    override fun onOnlinePayResult(p0: Status?, p1: String?) {
        log("onOnlinePayResult $p0 ||  $p1")
    }

    override fun onAppPayResult(p0: Status?, p1: String?) {
        log("onAppPayResult $p0 ||  $p1")
    }

    override fun onWebPayResult(p0: Status?, p1: String?) {
        log("onWebPayResult  $p0 ||  $p1")
    }

    /**
     * Prefixes every line with a fixed tag so these SDK callbacks can be filtered in the debug
     * log.
     */
    fun log(v: String) {
        Mloger.d("微包回调日志输出   $v")
    }
}
