package com.jallalia.lib.cons

import android.content.Context

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.R
import com.jallalia.lib.bean.BeanServerInfo
import com.jallalia.lib.bean.SystemConfig
import com.jallalia.lib.extend.subscribeResWithCode
import com.jallalia.lib.http.SassCheckServerIdHttpApi
import com.jallalia.lib.utlis.cache.CacheHelper
import com.tencent.mars.xlog.Mloger

import cons.BHttpCons

import okhttp3.Request

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object HttpCons {

    var systemConfig: SystemConfig? = null

    var getServiceAddr = false

    /**
     * At most one fetch runs at a time. getServiceAddr is set before the launch and cleared on
     * every exit path, and no fetch starts once systemConfig is set.
     */
    fun getProRecordServiceAddr(){
        if (systemConfig == null&&!getServiceAddr){
            getServiceAddr = true
            mainScope.launch {
                // Read before the channel download so the address read again afterwards can be
                // compared with it.
                val beanServerInfo = CacheHelper.getInstance().proServerInfo//默认地址

                val deferredList = Url.SassChannel.channelDomainList.map {url->
                    async {
                        CloudFileDownloader.downloadSingleUrl(url)
                    }
                }

                val results = deferredList.awaitAll()
                // Failed downloads are null and are skipped while merging
                val mergedMap = mutableMapOf<String, String>()
                for (item in results) {
                    item?.stringToMap()?.let { mergedMap.putAll(it) }
                }

                // A key missing from every downloaded map keeps the current value. If several
                // files share a key, the one later in channelDomainList order wins.
                channelHttpApiString = mergedMap.getOrDefault("channelHttpApiString", null)?:channelHttpApiString
                channelHttpApiString3 = mergedMap.getOrDefault("channelHttpApiString3", null)?:channelHttpApiString3
                channelHttpApiString4 = mergedMap.getOrDefault("channelHttpApiString4", null)?:channelHttpApiString4
                channelHttpApiString5 = mergedMap.getOrDefault("channelHttpApiString5", null)?:channelHttpApiString5




                val beanServerInfo2 = CacheHelper.getInstance().proServerInfo//默认地址

                // Only a cached address whose ipAddr differs from the earlier snapshot is checked.
                // Otherwise the flag is just cleared.
                if (beanServerInfo2 != null&&beanServerInfo?.addr?.ipAddr != beanServerInfo2.addr.ipAddr){
                    if (checkSetProAddrSuccess(beanServerInfo2)){
                        Mloger.d("检查缓存線上地址 2 success")
                        // systemConfig is set both from this return value and in the success
                        // callback.
                        systemConfig = BHttpCons.getSystemConfig(
                            null,
                            { Mloger.d("fetchSystemConfig $it")
                            systemConfig = it
                            getServiceAddr = false
                        }){
                            getServiceAddr = false
                        }
                    }else{
                        Mloger.d("檢查緩存線上地址 2 fail")
                        getServiceAddr = false
                    }
                }else{
                    getServiceAddr = false
                }


            }
        }

    }

    class ProServerInfoCallback(val listener:(Boolean)->Unit):
        IRequestCallback {
        override fun invoke(proServerInfoSuccess: Boolean) {
            listener.invoke(false)
        }

    }

    class ProServerInfoErrorCallback(val listener:(Boolean)->Unit):
        IRequestErrorCallback {
        /**
         * The flag is cleared first so the retry is not skipped as already running.
         */
        override fun invoke(errCode: Int, errMsg: String, data: Any) {
            getServiceAddr = false
            getProRecordServiceAddr()
            listener.invoke(false)
        }

    }

    fun checkServerId(id: String, listener:(Boolean, errObj: Int, str: String)->Unit) {
        mainScope.launch {
            // The id is set for the config updates below but only persisted with saveServerId once
            // the check succeeds.
            SassCons.serverId = id

            updateEntranceConfig()

            updateSassConfig()

            val defaultUrlInList = ensureDefaultUrlInList(HttpCons.entranceServices)

            var socketServices = withContext(Dispatchers.IO) {
                HttpCons.speedTest.speedTest(defaultUrlInList)
            }
            Mloger.d("测速完成:${socketServices}")

            socketServices = ensureDefaultUrlAfterSpeedTest(socketServices, defaultUrlInList)
            Mloger.d("更新测速后的域名:${socketServices}")
            HttpCons.entranceServices = socketServices

            // socketServices must not be empty here, because first() throws NoSuchElementException
            // on an empty list.
            updateEntranceAdd(socketServices.first())

            SassCheckServerIdHttpApi.getInstance().checkServerId(id).subscribeResWithCode(
                {code, errObj, errMsg, responseBody->
                    getServiceAddr = false
                    if (code == 200){
                        listener.invoke(false,errObj,errMsg)}

                    if(code != 200){
                        listener.invoke(false,errObj,StringUtils.getString(R.string.txt_server_error))
                    }
                },
                {serverInfoBean->
                    SassCons.saveServerId(id)
                    Mloger.d("updateProAddr from checkServerId")

                    updateProAddr(serverInfoBean)

                    listener.invoke(true,0,"")

                    recordProServiceAddr(serverInfoBean)

                    HttpCons.sassEntrance

                    HttpCons.initKeyWord()
                    CacheHelper.getInstance().saveCountryList("")

                })
        }
    }

    fun getKeyWord(){
        mainScope.launch(Dispatchers.IO) {
            // This is whole days since the epoch in UTC, so 86,400,000 ms gives 1. The key changes
            // once per day.
            val key = System.currentTimeMillis()/(60*60*24*1000L)

            BHttpCons.getSystemConfig(key, {
                CacheHelper.getInstance().saveKeyWord(it.word)
            },{},) {
                ToastUtils.showShort(StringUtils.getString(R.string.txt_pls_check_network_to_use_app))
            }
        }

    }


    object CloudFileDownloader {

        suspend fun downloadIpList(context: Context) : List<String?>? {
            return withContext(Dispatchers.IO) {
                try {
                    Mloger.d("開始併發下載 IP 列表，URL 數量: ${BHttpCons.CLOUD_FILE_SERVICE.size}")
                    val deferredList = BHttpCons.CLOUD_FILE_SERVICE.map { url ->
                        async {
                            downloadSingleUrl(url)
                        }
                    }
                    val results = deferredList.awaitAll()
                    // 找到第一个成功的结果
                    val successfulResult = results.firstNotNullOfOrNull { it }
                    if (successfulResult != null) {
                        saveToFile(successfulResult, context)
                        updateLastUpdateTime(context)
                        Mloger.d("IP 列表下載並保存成功")
                    } else {
                        Mloger.e("所有 URL 下載都失敗")
                    }

                    // Every result is returned, with null for each failed URL. The whole list is
                    // null only when an exception escapes.
                    results
                } catch (e: Exception) {
                    Mloger.e("下載 IP 列表失敗: ${e.message}")
                    null
                }
            }
        }

        suspend fun downloadSingleUrl(url: String): String? {
            return withContext(Dispatchers.IO) {
                try {
                    Mloger.d("開始下載: $url")
                    val request = Request.Builder().url(url).build()
                    val response = okHttpClient.newCall(request).execute()
                    if (response.isSuccessful) {
                        val content = response.body?.string()
                        // An empty body counts as a failure, so callers skip it like an error.
                        if (!content.isNullOrEmpty()) {
                            Mloger.d("下載成功: $url, 內容長度: ${content.length}")
                            content
                        } else {
                            Mloger.e("下載成功但內容為空: $url")
                            null
                        }
                    } else {
                        Mloger.e("下載失敗: $url, 狀態碼: ${response.code}")
                        null
                    }
                } catch (e: Exception) {
                    Mloger.e("下載異常: $url, 錯誤: ${e.message}")
                    null
                }
            }
        }
    }

    /**
     * The subclass keeps the generic type at runtime for Gson.
     */
    class BeanServerInfoType : TypeToken<BeanServerInfo>()

}
