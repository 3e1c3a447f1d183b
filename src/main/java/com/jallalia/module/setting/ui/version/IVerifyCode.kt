/*
 * Contract for screens that request a verification code, with defaults that skip slide
 * verification and release the Captcha singleton.
 */
package com.jallalia.module.setting.ui.version

import android.content.Context
import android.webkit.JavascriptInterface
import com.jallalia.lib.utlis.IntlUtils
import com.netease.nis.captcha.Captcha

interface IVerifyCode {
    fun getViewContext(): Context

    fun getSuccessDelay(): Long = 1000L

    fun showSlideVerify(type: Int) {
        // Requests the code straight away with no validate token.
        requestCode(type, null)
    }

    fun requestCode(type: Int, validate: String? = null)

    fun getPhoneStr() : String

    fun destroy() {
        Captcha.getInstance().destroy()
    }

    open class TestJsInterface(val type: Int) {

        @JavascriptInterface
        open fun getLanguge(): String{
            return IntlUtils.getLanguage()
        }


        @JavascriptInterface
        open fun getSlideData(callData: String) {
        }

        @JavascriptInterface
        open fun error(msg: String) {
        }
    }

}
