/*
 * Asks a separate address, BHttpCons.HTTP_GET_SASS_ADD, for app version data. checkSassAppVersion
 * puts the version name, version code, type 1, the app id and, when known, the phone into a map.
 * It turns the map into JSON and encrypts it with AESHelper.encryptV2. It then signs the result
 * with a server-clock timestamp and sends timestamp, signature and body through
 * provideSassJsonService().
 */
package com.jallalia.module.setting.http

import com.blankj.utilcode.util.GsonUtils
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanVersion
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.AESHelper
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import cons.BHttpCons
import io.reactivex.Observable

class SassVersionApi : BaseApi<VersionService>() {

    override fun getHttpAddr(): String {
        return BHttpCons.HTTP_GET_SASS_ADD
    }

    companion object {
        val instance by lazy { SassVersionApi() }
    }

    fun checkSassAppVersion(versionCode: Int = AppUtils.getAppVersionCode()): Observable<BeanResponse<BeanVersion>> {
        val params: HashMap<String, Any> = HashMap()
        params["outerVersionCode"] = AppUtils.getAppVersionName()
        params["innerVersionCode"] = versionCode
        params["type"] = 1
        // A null serverId is sent as an empty appid.
        params["appid"] = SassCons.serverId ?: ""
        UserInfoUtils.getInstance().userPhone?.let {
            params["phone"] = it
        }
        // The same timestamp string is used in the signature and sent with it.
        val nowTime = com.blankj.utilcode.util.TimeUtils.millis2String(TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")

        // If encryption returns null, an empty body is still signed and sent.
        val body = AESHelper.encryptV2(GsonUtils.toJson(params)) ?: ""
        Mloger.d("[getTestConfig][body]$body")
        val mac = AESHelper.sign(body, nowTime)
        return provideSassJsonService()
                .checkSassAppVersion(nowTime, mac, body)
                .compose(RxUtils.compose())
    }

    override fun getService(): Class<VersionService> {
        return VersionService::class.java
    }

}
