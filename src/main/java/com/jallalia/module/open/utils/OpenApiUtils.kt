/*
 * Reports open-SDK usage events (daily active, share and click) to the server through
 * OpenSocketApi, and caches lookups in SPUtils preferences. Callers pass either an appkey or an
 * ap. When only ap is given, the appkey is read from a cache keyed by the MD5 of ap, which holds
 * the gzip-compressed appkey. On a cache miss it is queried from the server, which fills the
 * cache. Availability checks cache the server result per appkey, and daily-active reports remember
 * the last reported day, so repeat calls can skip the network.
 */
package com.jallalia.module.open.utils

import android.text.TextUtils
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.open.http.OpenSocketApi
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.SPUtils

class OpenApiUtils {
    /**
     * 分享调取接口（每日统计1次）
     */
    fun subCountByEveryDayForOne(appkey: String?,ap:String?=null) {
        if (TextUtils.isEmpty(appkey)){
            return
        }
        // The preference name is the MD5 of appkey, and its value is the day string of the last
        // successful report.
        val key = EncryptUtils.encryptMD5ToString(appkey)
        val keyFlag = SPUtils.get(SP_OPEN, key, "") as String
        val nowDay = TimeUtils.getNowString(TimeUtils.LOCALE_FORMAT_DAY)
        // A different stored day, such as yesterday's, or none at all triggers a report. Today is
        // written only on success, so a failed report is retried on the next call.
        if (!keyFlag.equals(nowDay)){
            OpenSocketApi.sdkDau(appkey!!).setOnSuss { data, msg ->
                SPUtils.put(SP_OPEN, key, nowDay)
            }
        }
    }

    /**
     * 通过appkey 获取sdk应用是否可用状态
     */
    fun checkOpenSDKAp(appKey: String?,back:(Boolean) -> Unit) {
        if (appKey.isNullOrEmpty()){
//            失败
            back(false)
            return
        }
        // -1 marks a missing entry. Any cached value returns at once and is never refreshed here.
        val type = SPUtils.get(SP_OPEN_S, appKey, -1) as Int
        if (type != -1){
            back(type.toBoolean())
            return
        }
        OpenSocketApi.sdkCheckAp(appKey).setOnFail { code, errMsg, data ->
            //            失败
            back(false)
        }.setOnSuss { data, msg ->
            data?.run {
                // Only a non-null success is cached, so failures are queried again next time.
                SPUtils.put(SP_OPEN_S, appKey, data)
                back(data.toBoolean())
            }?:run {
                //            失败
                back(false)
            }
        }
    }
    companion object {

        const val SP_OPEN = "openCount"
        const val SP_OPEN_KEY = "openKey"
        const val SP_OPEN_S = "open_s"
        /**
         * Renaming the getter stops it from clashing on the JVM with the explicit getInstance()
         * below.
         */
        @get:JvmName("instance")
        val instance: OpenApiUtils by lazy { OpenApiUtils() }
        @JvmStatic fun getInstance() = instance
    }

    fun subShareCountByEach(appKey: String?,ap: String?,sv: String?,os:String,type:Int){
        // Exits only when sv and appKey are both empty, so an ap given without sv reports nothing.
        if (TextUtils.isEmpty(sv)&&TextUtils.isEmpty(appKey)){
           return
        }
        if (!TextUtils.isEmpty(appKey)){
            subShareCount(appKey!!,os,type)
        }else if (!TextUtils.isEmpty(ap)){
            val key = EncryptUtils.encryptMD5ToString(ap)
            val appkey = SPUtils.get(SP_OPEN_KEY, key, "") as String
            if (!TextUtils.isEmpty(appkey)){
                // The cached value is gzip-compressed text and must be uncompressed before use.
                subShareCount(GzipUtil.uncompress(appkey), os, type)
            }else{
                OpenSocketApi.sdkQueryKey(ap!!).setOnSuss { data, msg ->
                    if (!TextUtils.isEmpty(data)){
                        subShareCount(data!!, os, type)
                        // The cache is written only for a non-empty key. A failed query here calls
                        // nothing.
                        SPUtils.put(SP_OPEN_KEY, EncryptUtils.encryptMD5ToString(ap),GzipUtil.compress(data))
                    }
                }
            }
        }

    }

    fun subShareCount(appKey: String,os:String,type:Int){
        // Every share also attempts the once-per-day activity report for this appkey.
        subCountByEveryDayForOne(appKey)
        OpenSocketApi.sdkShare(appKey,os,type).setOnSuss { data, msg ->
        }

    }

    fun subCheckCountByEach(appKey: String?,ap: String?,sv: String?,os:String){
        if (TextUtils.isEmpty(appKey)&&TextUtils.isEmpty(ap)){
            return
        }
        if (!TextUtils.isEmpty(appKey)){
            OpenSocketApi.sdkClick(appKey!!,os).setOnSuss { data, msg ->
            }
        }else if (!TextUtils.isEmpty(ap)){
            // appKey is empty in this branch, so the lookup always goes through the cache or the
            // query. It may yield "", hence the check.
            getAppkeyByAp(ap,appKey){
                appKey->
            if (!TextUtils.isEmpty(appKey)){
            OpenSocketApi.sdkClick(appKey,os).setOnSuss { data, msg ->
            }
            }
            }
        }

    }

    /**
     * 通过ap获取appkey，查询结果以gzip压缩后缓存
     */
    fun getAppkeyByAp(ap: String?,appKey:String?,onRes:(String)->Unit){
        if (!TextUtils.isEmpty(appKey)){
            onRes(appKey!!)
            return
        }
        val key = EncryptUtils.encryptMD5ToString(ap)
        val appkey = SPUtils.get(SP_OPEN_KEY, key, "") as String
        if (!TextUtils.isEmpty(appkey)){
            onRes(GzipUtil.uncompress(appkey))
        }else{
            // On failure or an empty reply, onRes receives "" and nothing is cached.
            OpenSocketApi.sdkQueryKey(ap!!).setOnFail { code, errMsg, data ->
                onRes("")
            }.setOnSuss { data, msg ->
                if (!TextUtils.isEmpty(data)){
                    SPUtils.put(SP_OPEN_KEY, EncryptUtils.encryptMD5ToString(ap),GzipUtil.compress(data))
                }
                onRes(data?:"")
            }
        }
    }
}
