/*
 * Wraps the speech-service Retrofit interface: a token comes from the app's own backend and is
 * then passed in by the caller, with the speech string, to one of two recognition endpoints. Both
 * post methods build the same request map, differing only in dev_pid and target, and every result
 * is passed through RxUtils.compose().
 */
package com.jallalia.lib.im.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.EncryptUtils
import io.reactivex.Observable

class BaiduApi : BaseApi<BaiduService>() {

    companion object {
        /**
         * Built on first access; Kotlin's lazy is synchronized by default, so callers share one
         * instance.
         */
        val instance : BaiduApi by lazy {
            BaiduApi()
        }
    }

    fun getBaiduToken() : Observable<BeanResponse<String>> = provideAppService().getBaiduToken().compose(RxUtils.compose())

    fun postBauduTranslationServer(token : String,speech : String,len : Int) : Observable<BeanBaiduT> {
        val map : MutableMap<String , Any> = HashMap()
        map["format"] = "amr"
        map["rate"] = 16000
        map["dev_pid"] = 1537
        map["channel"] = 1
        // cuid is the MD5 digest string of the user id, giving each user a stable identifier
        // without sending the raw id.
        map["cuid"] = EncryptUtils.encryptMD5ToString("${UserInfoUtils.instance.getUserId()}")
        map["token"] = token
        map["speech"] = speech
        map["len"] = len
        return provideAppJsonService().postBaiduServer(map).compose(RxUtils.compose())
    }

    /**
     * 语音转文字
     * @param token 百度token
     */
    fun postBaiduVop(token : String,speech : String,len : Int) : Observable<BeanBaiduT> {
        val map : MutableMap<String , Any> = HashMap()
        map["format"] = "amr"
        map["rate"] = 16000
        map["dev_pid"] = 80001
        map["channel"] = 1
        map["cuid"] = EncryptUtils.encryptMD5ToString("${UserInfoUtils.instance.getUserId()}")
        map["token"] = token
        map["speech"] = speech
        map["len"] = len
        return provideAppJsonService().postBaiduVop(map).compose(RxUtils.compose())
    }

    override fun getService(): Class<BaiduService> {
        return BaiduService::class.java
    }
}
