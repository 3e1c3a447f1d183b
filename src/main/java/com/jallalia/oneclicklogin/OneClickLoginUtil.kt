/*
 * Wraps the QuickLogin one-click SDK around a single registered Callback. The SDK instance exists
 * only when init's stored-preference check reads false; otherwise every SDK call here is skipped
 * through safe calls. getPreMobileNumber must run first: it installs the custom UI and prefetches
 * the number, and its success path calls onePass to fetch the token. isPreFetch is true after a
 * successful prefetch and is cleared by errors and by quitActivity.
 */
package com.jallalia.oneclicklogin

import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.SPUtils
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener

/**
 *  @description:一键登录
 *
 */

class OneClickLoginUtil {

    companion object {
        //易盾一键登录业务标识
        val BUSINESS_ID = "YOUR_BUSINESS_ID"
    }

    private var callback: Callback? = null
    var isPreFetch: Boolean = false
    private var login: QuickLogin? = null

    init {
        // The preference defaults to true when absent, so the SDK is initialised only after false
        // has been stored under this key.
        if (!SPUtils.get("jxim_privacy_agree_210816", true)) {
            login = QuickLogin.getInstance()
            login?.init(BaseApp.instance(), BUSINESS_ID)
        }
    }

    /**
     * Closes the SDK login activity and clears isPreFetch, so a later flow must prefetch again.
     */
    fun quitActivity() {
        login?.quitActivity()
        isPreFetch = false
    }

    fun setCallback(callback: Callback? = null) {
        this.callback = callback
    }

    /**
     * The quit lambda passed to the UI config is what the alternative-login links run to close the
     * SDK screen.
     */
    fun getPreMobileNumber() {
        login?.setUnifyUiConfig(
            QuickLoginUiConfig.getUiConfig(login, BaseApp.instance()) {
                login?.quitActivity()
            }
        )
        login?.prefetchMobileNumber(object : QuickLoginPreMobileListener {
            // Inside run the receiver is the Callback, so onePass resolves to this class's method.
            // If no callback is set, the token request is never started.
            override fun onGetMobileNumberSuccess(ydToken: String?, mobileNumber: String?) {
                isPreFetch = true
                this@OneClickLoginUtil.callback?.run {
                    mLaunchJob(mMain) {
                        onePass()
                        preFetch(true)
                        // Both paths wait 200 ms on the main coroutine before dismissing the
                        // shared ProgressDialog.
                        mDelay(200)
                        ProgressDialog.getInstance().dismiss()
                    }
                }
            }

            override fun onGetMobileNumberError(ydToken: String?, msg: String?) {
                isPreFetch = false
                this@OneClickLoginUtil.callback?.run {
                    mLaunchJob(mMain) {
                        preFetch(false)
                        onFail()
                        mDelay(200)
                        ProgressDialog.getInstance().dismiss()
                    }
                }
            }
        })
    }

    fun onePass() {
        login?.onePass(object : QuickLoginTokenListener {
            // The token pair goes to the callback first. quitActivity then closes the screen and
            // resets isPreFetch.
            override fun onGetTokenSuccess(ydToken: String, accessCode: String) {
                callback?.onSuccess(ydToken, accessCode)
                quitActivity()
            }

            override fun onGetTokenError(ydToken: String?, msg: String?) {
                // The flag is reset and the callback is told about the token error.
                isPreFetch = false
                callback?.onFail()
            }
        })
    }

    /**
     * Every method has an empty default body, so implementers override only the events they need.
     */
    interface Callback {
        fun preFetch(success: Boolean) {}
        fun onSuccess(token: String, accessCode: String) {}
        fun onFail() {}
    }

}
