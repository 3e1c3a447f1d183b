/*
 * Wraps the UpLoadService endpoints for the upload module. Each method builds a fresh HashMap
 * request body. It then either returns an observable passed through RxUtils.compose(), or runs the
 * call on the calling thread and blocks until the result arrives. Callers share one lazily created
 * instance, and no request state is kept between calls.
 */
package com.jallalia.lib.upload.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.upload.bean.BeanAccess
import com.jallalia.lib.upload.bean.BeanFileService
import com.jallalia.lib.upload.bean.BeanUploadToken
import com.jallalia.lib.upload.bean.OssInfo
import com.tencent.mars.xlog.Mloger
import io.reactivex.Observable
import okhttp3.Interceptor
import java.io.IOException

class UpLoadApi : BaseApi<UpLoadService>(){

    override fun getService(): Class<UpLoadService> = UpLoadService::class.java

    override fun getInterceptor(): Interceptor {
        return shortInterceptor
    }

    fun getQiNiuToken(uploadBucket:String):Observable<BeanResponse<BeanUploadToken>>{
        val hashMap:HashMap<String, Any> = HashMap()
        hashMap["bucket"] = uploadBucket
        return provideAppJsonService().getQiNiuToken(hashMap).compose(RxUtils.compose())
    }
    /**
     * Any exception is logged and becomes null, and a missing body or data field also gives null,
     * so a null result does not say which case happened.
     */
    fun getQiNiuTokenBySync(uploadBucket:String):BeanUploadToken?{
        return try {
            val hashMap:HashMap<String, Any> = HashMap()
            hashMap["bucket"] = uploadBucket
            provideAppJsonService().getQiNiuTokenBySync(hashMap).execute().body()?.data
        }catch (e:Exception){
            Mloger.d("getQiNiuTokenBySync error $e")
            return null
        }
    }

    /**
     * IO errors reach the caller here instead of being caught, and no request body is sent.
     */
    @Throws(IOException::class)
    fun access(): BeanAccess? {
        return provideAppService().access().execute().body()?.data
    }

    /**
     * Renamed so that the JVM getter does not clash with getStsDomain() below.
     */
    @get:JvmName("stsDomainObservable")
    val stsDomain: Observable<BeanResponse<BeanFileService>>
        get() = getStsDomain()

    fun getStsDomain(): Observable<BeanResponse<BeanFileService>> {
        val hashMap:HashMap<String, Any> = HashMap()
        return provideAppJsonService().getStsDomain(hashMap).compose(RxUtils.compose())
    }

    /**
     * Passing flag = true adds flag = -1 next to ip, for example {ip=..., flag=-1}.
     */
    fun getTencentStsDomain(flag: Boolean = false): Observable<BeanResponse<OssInfo>> {
        val hashMap: HashMap<String, Any> = HashMap()
        hashMap["ip"] = SassCons.ossEndPoint
        if (flag) {
            hashMap["flag"] = -1
        }
        Mloger.d("getTencentStsDomain $hashMap")
        return provideAppJsonService().getTencentStsDomain(hashMap).compose(RxUtils.compose())
    }

    companion object {
        /**
         * Renamed to avoid the same clash with getInstance(). By default, lazy builds the instance
         * once with synchronized initialization.
         */
        @get:JvmName("instance")
        val instance: UpLoadApi by lazy {
            UpLoadApi()
        }
        @JvmStatic
        fun getInstance(): UpLoadApi = instance
    }

}
