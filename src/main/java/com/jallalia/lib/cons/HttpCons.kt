/*
 * Keeps the app's current server addresses and handles their failover. The getters read addresses
 * held in BHttpCons, and the page URLs built from the web address get a language parameter added.
 * Addresses come from three sources: entrance and SaaS lists cached in SharedPreferences and
 * merged with ServerEndpoint's in-memory lists, a gzip-compressed BeanServerInfo stored under
 * "saddr"/"server_info", and an encrypted remote IP list whose JSON replaces those lists.
 * getProRecordServiceAddr restores the cached addresses before requests run, and
 * recordSassEntrance and updateProAddr later refresh them from the network. Request failures
 * reported to changeDefaultAddr are counted per address type, and the third failure of a type
 * triggers a new server-info fetch.
 */
package com.jallalia.lib.cons

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.R
import com.jallalia.lib.bean.BeanSassEntrance
import com.jallalia.lib.bean.BeanServerInfo
import com.jallalia.lib.bean.SystemConfig
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.http.AddrApi
import com.jallalia.lib.http.SassCheckServerIdHttpApi
import com.jallalia.lib.http.SpeedTest
import com.jallalia.lib.imageload.utils.ImgLoaderUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.SassConfigHelper
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.SingleChatKeywordManager
import com.jallalia.lib.utlis.SingleChatWarnKeywordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.AESHelper
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import cons.BHttpCons
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import com.blankj.utilcode.util.ToastUtils
import com.jallalia.lib.extend.subscribeResWithCode
import com.jallalia.lib.utlis.cache.CacheHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Process-wide singleton, so isGetServiceAddr, the failure counters and systemConfig are shared by
 * every caller, and the code shows no locking around them.
 */
object HttpCons {

    /**
     * Stays false until updateProAddr copies the server's features flag.
     */
    @JvmField
    var isSupport10K = false
    fun isSupport10K() = isSupport10K
    val HTTP_ADDR_CUSTOMER_SEV = ""
    /**
     * Each read resolves the string resource again, so the message follows the app's current
     * language instead of the language active when the object was created.
     */
    var ERROR_NET = StringUtils.getString(R.string.txt_net_error)
        get() = StringUtils.getString(R.string.txt_net_error)

    /**
     * These are plain result codes that callers compare against responses. 301 and 302 each appear
     * twice under different names, so a numeric code alone cannot tell those pairs apart.
     */
    const val ERROR_CODE = -1000
    const val ERROR_NULL = 2333
    const val ERRO_BAN_CODE = 401
    const val ERRO_LIMIT_REACHED = 302
    const val ERRO_LOGIN_PWD = 400
    const val ERRO_GET_FREQUENTLY = 301
    const val PART_BANNED = 301
    const val UN_REAL_AUTH = 302
    const val HIGH_DANGER_ACCOUNT = 303
    const val ERROR_IP_LIMIT = 601

    const val SELECT_MEMBER_HIGH_DANGER = 417

    const val HIGH_DANGER_ACCOUNT_NEW = 600

    /**
     * token过期
     */
    const val ERROR_TOKEN_OUT_TIME = 10919

    /**
     * Set to true when a server-info fetch starts and to false when getProServerInfo finds no
     * network. isGetDefaultAddr reads it to decide whether a new fetch is needed.
     */
    @JvmField
    var isGetServiceAddr = false
    fun isGetServiceAddr() = isGetServiceAddr
    /**
     * Stays null until fetchSystemConfig receives a response with non-null data, so readers must
     * handle null.
     */
    var systemConfig: SystemConfig? = null

    /**
     * Created on first access and then reused for the life of the process.
     */
    internal val speedTest: SpeedTest by lazy { SpeedTest() }

    // Property forms of the address getters, as callers read them.
    @get:JvmName("webAddr") val webAddr get() = getWebAddr()
    @get:JvmName("webDownAddr") val webDownAddr get() = getWebDownAddr()
    @get:JvmName("httpAddr") val httpAddr get() = getHttpAddr()
    @get:JvmName("HttpOfflineAddr") val HttpOfflineAddr get() = getHttpOfflineAddr()
    @get:JvmName("httpOpenAddr") val httpOpenAddr get() = getHttpOpenAddr()
    @get:JvmName("httpUnionGame") val httpUnionGame get() = getHttpUnionGame()
    @get:JvmName("HttpSm") val HttpSm get() = getHttpSm()
    @get:JvmName("privacyUrl") val privacyUrl get() = getPrivacyUrl()
    @get:JvmName("belongUrl") val belongUrl get() = getBelongUrl()
    @get:JvmName("workBench") val workBench get() = getWorkBench()
    @get:JvmName("sassServices") val sassServices get() = getSassServices()
    @get:JvmName("entranceServices") @set:JvmName("entranceServices")
    var entranceServices
        get() = getEntranceServices()
        set(value) = setEntranceServices(value)

    /**
     * HTTP_GET_WEB_ADDR is overwritten by the "home" value in updateProAddr. The literal is used
     * only while that field is empty.
     */
    fun getWebAddr(): String {
        return if(!TextUtils.isEmpty(BHttpCons.HTTP_GET_WEB_ADDR)){
            BHttpCons.HTTP_GET_WEB_ADDR
        } else{
            "http://www.webapp.example"
        }
    }
    fun getWebDownAddr(): String {
        return getWebAddr() + "/download"
    }

    fun getWebScoketAddr(): String {
        return BHttpCons.HTTP_GET_WEBSOCKET_ADDR
    }

    fun getHttpAddr(): String {
        return BHttpCons.HTTP_GET_SHORT_ADDR
    }

    fun getHttpOfflineAddr(): String {
        return BHttpCons.HTTP_GET_OFFLINE_ADDR
    }

    //我们自己的钱包地址
    fun getHttpWalletAddr(): String {
        // Returns an empty string when no wallet address is configured, so callers must treat ""
        // as "not available". The open-API, union and save-money getters below follow the same
        // rule.
        if (BHttpCons.HTTP_GET_OURPAY_ADDR.isNotEmpty()) {
            return BHttpCons.HTTP_GET_OURPAY_ADDR
        }
        return ""
    }

    fun getHttpOpenAddr(): String {
        if (BHttpCons.HTTP_GET_OPENAPI_ADDR.isNotEmpty()) {
            return BHttpCons.HTTP_GET_OPENAPI_ADDR
        }
        return ""
    }

    //新联合支付地址
    fun getHttpUnion(): String {
        if (BHttpCons.HTTP_GET_UNION_ADDR.isNotEmpty()) {
            return BHttpCons.HTTP_GET_UNION_ADDR
        }
        return ""
    }

    //新联合支付-游戏地址
    fun getHttpUnionGame(): String {
        return BHttpCons.HTTP_GET_GAME_ADDR
    }


    //省钱地址
    fun getHttpSm(): String {
        if (BHttpCons.HTTP_GET_SM_ADDR.isNotEmpty()) {
            return BHttpCons.HTTP_GET_SM_ADDR
        }
        return ""
    }
    fun getLongService(): String {
        return BHttpCons.HTTP_GET_LONG_SERVICE_ADDR
    }

    /**
     * Runs asynchronously. A response whose data is null leaves the previous systemConfig in
     * place.
     */
    fun fetchSystemConfig() {
        val observable = AddrApi.getInstance().systemFunction()
        observable.subscribeBase(onSuccess = {
            it?.data?.let { data ->
                systemConfig = data
            }
        })
    }

    /**
     * Success and failure go to the handlers returned by sassEntranceSuccess and
     * sassEntranceError, which are evaluated when this call subscribes.
     */
    internal fun getSassEntrance() {
        val observable = SassCheckServerIdHttpApi.getInstance().getSassEntrance()
        observable.subscribeRes(
            onFailure = SassEntranceErrorHandler,
            onSuccess = SassEntranceSuccessHandler
        )
    }

    internal fun initKeyWord() {
        // The sensitive-word manager is given the current top activity as its context. The two
        // single-chat keyword managers take no arguments.
        SensitiveWordManager.getInstance().init(ActivityUtils.getTopActivity())
        SingleChatKeywordManager.getInstance().init()
        SingleChatWarnKeywordManager.getInstance().init()
    }

    /**
     * 企业检查
     */
    fun checkServerId(id: String, listener: (Boolean, Int, String) -> Unit) {
        // When offline, the listener is called synchronously with (false, 1, message) and a toast
        // is shown. No job is launched, and isGetServiceAddr keeps its previous value.
        if (!NetworkUtil.isNetworkAvailable()) {
            listener.invoke(false, 1, StringUtils.getString(R.string.txt_net_error))
            ToastUtil.showShort(R.string.txt_net_error)
            return
        }
        // The flag is set before the job launches, so an isGetDefaultAddr call during the fetch
        // reports true instead of starting a second fetch.
        isGetServiceAddr = true
        mLaunchJob { checkServerIdJob(id, listener) }
    }

    private suspend fun checkServerIdJob(id: String, listener:(Boolean, errObj: Int, str: String)->Unit) {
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
                    isGetServiceAddr = false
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

                    HttpCons.getSassEntrance()

                    HttpCons.initKeyWord()
                    CacheHelper.getInstance().saveCountryList("")

                })
    }

    fun getProServerInfo(isMain: Boolean = false,listener: (Boolean) -> Unit) {
        val mServiceId = SassCons.getServerId()
        Mloger.d("getProServerInfo [serverId]${mServiceId}")
        // Cached addresses are restored first, so every branch below, including the failing ones,
        // leaves BHttpCons filled from the last stored server info.
        getProRecordServiceAddr()
        // With no server id, control goes to the version-status path. The network check and the
        // isGetServiceAddr flag are both skipped.
        if (mServiceId.isNullOrEmpty()) {
            SassConfigHelper.getVersionStatus(ProServerInfoCallback(listener))
            return
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            // Clearing the flag makes the next isGetDefaultAddr call try getProServerInfo again
            // instead of reporting success.
            isGetServiceAddr = false
            getProRecordServiceAddr()
            listener.invoke(false)
            return
        }
        isGetServiceAddr = true
        // isMain is passed as the receiver of the extension job, together with the server id read
        // above.
        mLaunchJob { fetchProServerInfo(isMain, mServiceId, listener) }
    }

    fun changeDefaultAddr(errorUrl: String, t: Throwable?, code: Int?) {
        Mloger.d(
            "请求失败 错误地址 $errorUrl || $t " +
                    "||  $code ||  ${t?.message} ||  ${t?.cause}"
        )
        // Only HTTP 400, 404, 500 and 502, or a socket timeout, TLS handshake or connect
        // exception, count as address failures. Any other code or exception is only logged.
        if (code == 400 || code == 404 || code == 502 || code == 500
            || t is SocketTimeoutException || t is SSLHandshakeException || t is ConnectException
        ) {
            val errorUrlType = getErrorUrlType(errorUrl)
            upErrorAddr(errorUrl, errorUrlType)
        }
    }

    /**
     * Failure counts keyed by DUrlEnum name. Only upErrorAddr writes to this map and nothing
     * removes entries, so once a type reaches three, every later failure of that type triggers
     * isGetDefaultAddr again.
     */
    private val map = hashMapOf<String, Int>()
    private fun upErrorAddr(errUrl: String?, type: DUrlEnum) {
        val url = type.name
        if (TextUtils.isEmpty(url))
            return
        // URLs that match no known prefix are counted too, under the key "NONE".
        map[url] = (map[url] ?: 0) + 1
        val integer = map[url] ?: return
        Mloger.d("upErrorAddr  累加次数  $errUrl  $url  $integer")
        // Example: the first and second failures of a short-address request return here. The third
        // calls isGetDefaultAddr, which refetches only if no fetch has been started.
        if (integer < 3) {
            return
        } else {
            isGetDefaultAddr(UpErrorAddrCallback)
        }
    }


    /**
     * 获取真实地址 更新服务地址
     */
    internal fun updateProAddr(info: BeanServerInfo) {
        // The log shows the addresses as they were before this update overwrites them.
        Mloger.d(
            "updateProAddr $info" + " [HTTP_GET_SHORT_ADDR]:" + BHttpCons.HTTP_GET_SHORT_ADDR +
                    " [HTTP_GET_SHORT_ADDR_ARRAY]:" + BHttpCons.HTTP_SHORT_SERVICES.toList()
                    + " [HTTP_GET_OFFLINE_ADDR]:" + BHttpCons.HTTP_GET_OFFLINE_ADDR
                    + " [HTTP_GET_WEBSOCKET_ADDR]:" + BHttpCons.HTTP_GET_WEBSOCKET_ADDR
                    + " [HTTP_GET_LONG_SERVICE_ADDR]:" + BHttpCons.HTTP_GET_LONG_SERVICE_ADDR
                    + " [HTTP_GET_WEB_ADDR]:" + BHttpCons.HTTP_GET_WEB_ADDR
        )
        ImgLoaderUtils.initCloudProvider(info.resourceConfig.storageProvider)
        isSupport10K = info.features.isSupport10k
        // The company name replaces SassCons.mServiceName only when it is non-empty. Otherwise the
        // previous name is kept.
        if (info.resourceConfig.companyName.isNotEmpty()) SassCons.mServiceName =
            info.resourceConfig.companyName
        else Mloger.d("糟糕，返回的企业名称不存在")
        // A cached short address is kept if it still appears in the server's list. Otherwise the
        // first entry is used. Example: cached "s2" with list [s1, s2] stays "s2", while list [s1,
        // s3] switches to "s1".
        if (info.addresses.shortArrayAddress.isNotEmpty()) {
            BHttpCons.HTTP_SHORT_SERVICES = info.addresses.shortArrayAddress.toTypedArray()
            // 初始化short地址
            var cacheShortAdd = getCacheShortAddress()
            Mloger.d("初始化short地址:\n cacheShortAdd:${cacheShortAdd}\n shortList:${info.addresses.shortArrayAddress}")
            if (cacheShortAdd.isNotEmpty()) {
                if (!info.addresses.shortArrayAddress.contains(cacheShortAdd)) {
                    Mloger.d("short地址有缓存，不在shorList中")
                    cacheShortAdd = info.addresses.shortArrayAddress.firstOrNull() ?: ""
                }else{
                    Mloger.d("short地址有缓存，且在shorList中")
                }
            }else{
                Mloger.d("short地址无缓存，从shorList中更新")
                cacheShortAdd = info.addresses.shortArrayAddress.firstOrNull() ?: ""
            }

            updateShortAdd(cacheShortAdd)
        } else {
            Mloger.d("糟糕，shortArrayAddress返回空")
            // Without a list, the single shortAddr value becomes both the list and the current
            // address, even when it is empty.
            BHttpCons.HTTP_SHORT_SERVICES = listOf(info.addresses.shortAddr).toTypedArray()
            updateShortAdd(info.addresses.shortAddr)
        }
        // For the offline, socket, long-service and home addresses, an empty server value keeps
        // the current one, so a partial response never blanks an address that is already set.
        val offline = info.baseInfo.offline
        BHttpCons.HTTP_GET_OFFLINE_ADDR = if (offline.isEmpty())
            BHttpCons.HTTP_GET_OFFLINE_ADDR else offline
        val socket = info.baseInfo.socket
        BHttpCons.HTTP_GET_WEBSOCKET_ADDR = if (socket.isEmpty())
            BHttpCons.HTTP_GET_WEBSOCKET_ADDR else socket
        val longService = info.baseInfo.longService
        BHttpCons.HTTP_GET_LONG_SERVICE_ADDR =
            if (longService.isEmpty()) BHttpCons.HTTP_GET_LONG_SERVICE_ADDR else longService
        val home = info.baseInfo.home
        BHttpCons.HTTP_GET_WEB_ADDR = if (home.isEmpty())
            BHttpCons.HTTP_GET_WEB_ADDR else home
    }


    private fun getErrorUrlType(errUrl: String?): DUrlEnum {
        if (TextUtils.isEmpty(errUrl))
            return DUrlEnum.NONE
        BHttpCons.HTTP_GET_SHORT_ADDR.let {
            // The non-null assertion cannot fail here, because the empty check above has already
            // returned for a null URL.
            if (it.isNotEmpty() && errUrl!!.startsWith(it)) {
                return DUrlEnum.short
            }
        }
        BHttpCons.HTTP_GET_OFFLINE_ADDR.let {
            if (it.isNotEmpty() && errUrl!!.startsWith(it)) {
                return DUrlEnum.offline
            }
        }
        BHttpCons.HTTP_GET_OPENAPI_ADDR.let {
            if (it.isNotEmpty() && errUrl!!.startsWith(it)) {
                return DUrlEnum.openApi
            }
        }
        BHttpCons.HTTP_GET_OURPAY_ADDR.let {
            if (it.isNotEmpty() && errUrl!!.startsWith(it)) {
                return DUrlEnum.ourPay
            }
        }
        BHttpCons.HTTP_GET_WEBSOCKET_ADDR.let {
            if (it.isNotEmpty() && errUrl!!.startsWith(it)) {
                return DUrlEnum.socket
            }
        }
        BHttpCons.HTTP_GET_ANALYSIS_ADDR.let {
            if (it.isNotEmpty() && errUrl!!.startsWith(it)) {
                return DUrlEnum.analysis
            }
        }
        BHttpCons.HTTP_GET_SM_ADDR.let {
            if (it.isNotEmpty()  && errUrl!!.startsWith(it)) {
                return DUrlEnum.saveMoney
            }
        }
        BHttpCons.HTTP_GET_LONG_SERVICE_ADDR.let {
            if (it.isNotEmpty() && errUrl!!.startsWith(it)) {
                return DUrlEnum.longService
            }
        }
        BHttpCons.HTTP_GET_UNION_ADDR.let {
            if (it.isNotEmpty() && errUrl!!.startsWith(it)) {
                return DUrlEnum.unite
            }
        }
        BHttpCons.HTTP_GET_SX_ADDR.let {
            if (it.isNotEmpty() && errUrl!!.startsWith(it)) {
                return DUrlEnum.newPay
            }
        }
        return DUrlEnum.NONE
    }

    /** 存储获取到的企业信息*/
    internal fun recordProServiceAddr(addr: BeanServerInfo?) {
        Mloger.d("recordProServiceAddr $addr")
        // Stored as gzip-compressed JSON under file "saddr", key "server_info".
        // getProRecordServiceAddr reverses this, and clearSassEntranceCache overwrites it with an
        // empty string.
        SPUtils.put(
            "saddr", "server_info",
            GzipUtil.compress(JsonUtils.toJsonData(addr))
        )
    }

    /** 加载存储的真实地址*/
    internal fun getProRecordServiceAddr() {
        // 1、在初始化时，先加载入口地址
        // 2、获取入口地址信息，更新进入url
        Mloger.i("getProRecordServiceAddr 初始化请求地址")
        // The entrance and SaaS addresses are chosen before the stored server info is applied, so
        // both are ready even when no server info has been saved yet.
        updateEntranceConfig()
        updateSassConfig()
        SPUtils.get("saddr", "server_info", "")?.let {
            val json = GzipUtil.uncompress(it)
            var fromJson: BeanServerInfo? = null
            if (!TextUtils.isEmpty(json)) {
                // Malformed stored JSON is printed and ignored, which leaves every current address
                // unchanged.
                try {
                    fromJson = Gson().fromJson(json, object : TypeToken<BeanServerInfo>() {}.type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            fromJson?.let {
                Mloger.d("updateProAddr from sp getProRecordServiceAddr")
                updateProAddr(it)
            }
        }
    }

    fun updateShortAdd(shortAdd: String){
        // Updates memory and the cache together, so the next start prefers the same short address
        // as long as the server list still contains it.
        BHttpCons.HTTP_GET_SHORT_ADDR = shortAdd
        setCacheShortAddress(BHttpCons.HTTP_GET_SHORT_ADDR)
        Mloger.d("BHttpCons.HTTP_GET_SHORT_ADDR 更新:${BHttpCons.HTTP_GET_SHORT_ADDR}")
    }

    /** 读取后台缓存更新入口地址*/
    internal fun updateEntranceConfig() {
        // Uses the same rule as the short address: the cached entrance is kept if it is in the
        // merged list, otherwise the first list entry is used. If the list is empty, the result is
        // "". Example: cached "e9" with list [e1, e2] gives "e1".
        var entranceAdd = getCacheEntranceAddress()
        val entranceServices = getEntranceServices()
        var newEntranceAdd = entranceServices.firstOrNull() ?: ""
        Mloger.d("BHttpCons.HTTP_GET_ENTRANCE_ADD开始初始化\n" +
                "entranceAdd:${entranceAdd}\n" +
                "entranceServices:${entranceServices}\n" +
                "newEntranceAdd:${newEntranceAdd}")
        if (entranceAdd.isNotEmpty()) {
            if (entranceServices.contains(entranceAdd)) {
                Mloger.d("cacheEntranceAddress有缓存，并包含在地址列表中")
            }else{
                Mloger.d("cacheEntranceAddress有缓存，不包含在地址列表中,从缓存列表更新")
                entranceAdd = newEntranceAdd
            }
        }else{
            Mloger.d("cacheEntranceAddress缓存为空，从缓存列表取")
            entranceAdd = newEntranceAdd
        }
        updateEntranceAdd(entranceAdd)
    }

    fun updateEntranceAdd(entranceAdd: String){
        // The cache is written before the memory field, so both hold the same value once this
        // returns.
        setCacheEntranceAddress(entranceAdd)
        BHttpCons.HTTP_GET_ENTRANCE_ADD = entranceAdd
        Mloger.d("BHttpCons.HTTP_GET_ENTRANCE_ADD更新:${BHttpCons.HTTP_GET_ENTRANCE_ADD}")
    }

    /** 读取后台缓存更新SASS地址*/
    internal fun updateSassConfig() {
        // Selects the SaaS address with the same keep-if-listed, else-first rule as
        // updateEntranceConfig, using the SaaS cache keys.
        var sassAdd = getCacheSassAddress()
        val sassServices = getSassServices()
        var newSassAdd = sassServices.firstOrNull() ?: ""
        Mloger.d("BHttpCons.HTTP_GET_SASS_ADD开始初始化\n" +
                "sassAdd:${sassAdd}\n" +
                "sassServices:${sassServices}\n" +
                "newSassAdd:${newSassAdd}")
        if (sassAdd.isNotEmpty()) {
            if (sassServices.contains(sassAdd)) {
                Mloger.d("cacheSassAddress有缓存，并包含在地址列表中")
            }else{
                Mloger.d("cacheSassAddress有缓存，不包含在地址列表中,从缓存列表更新")
                sassAdd = newSassAdd
            }
        }else{
            Mloger.d("cacheSassAddress缓存为空，从缓存列表取")
            sassAdd = newSassAdd
        }
        updateSassAdd(sassAdd)
    }

    fun updateSassAdd(sassAdd: String){
        setCacheSassAddress(sassAdd)
        BHttpCons.HTTP_GET_SASS_ADD = sassAdd
        Mloger.d("BHttpCons.HTTP_GET_SASS_AD更新:${BHttpCons.HTTP_GET_SASS_ADD}")
    }

    internal fun recordSassEntrance(entrance: BeanSassEntrance) {
        // entrance
        getEntranceUpdateTime().let { ut ->
            val centerCfg = entrance.centerCfg
            Mloger.d("centerCfg lastUpdateTime:${ut} remoteTime:${centerCfg.entranceTime}")
            // 时间比本地新，以网络返回的为准
            if (centerCfg.entranceTime > ut && centerCfg.entranceList.isNotEmpty()) {
                Mloger.d("更新entranceList缓存地址 ${centerCfg.entranceList}")
                setEntranceServices(centerCfg.entranceList)
                setEntranceUpdateTime(centerCfg.entranceTime)
                updateEntranceConfig()
            }
        }
        getSassUpdateTime().let { ut ->
            // 时间比本地新，以网络返回的为准
            val saasCfg = entrance.saasCfg
            Mloger.d("saasService lastUpdateTime:${ut} remoteTime:${saasCfg.entranceTime}")
            // Follows the same newer-and-non-empty rule for the SaaS list, tracked by its own
            // timestamp key.
            if (saasCfg.entranceTime > ut && saasCfg.entranceList.isNotEmpty()) {
                Mloger.d("更新sassList缓存地址 ${saasCfg.entranceList}")
                setSassServices(saasCfg.entranceList)
                setSassUpdateTime(saasCfg.entranceTime)
                updateSassConfig()
            }
        }
    }

    private fun getEntranceUpdateTime(): Long{
        // Returns 0 when nothing has been stored or after clearSassEntranceCache resets it.
        val cached = SPUtils.get("entranceAddrTime", 0L)
        Mloger.d("entranceUpdateTime缓存get：$cached")
        return cached
    }
    private fun setEntranceUpdateTime(value: Long){
        Mloger.d("entranceUpdateTime缓存set：$value")
        SPUtils.put("entranceAddrTime", value)
    }
    fun getEntranceServices(): List<String>{
        // 获取后台缓存的入口地址信息
        val serviceList = SPUtils.get("entranceAddrList", "") ?: ""
        // ServerEndpoint's in-memory list is always the fallback and is appended after any cached
        // entries.
        val destDomains = ServerEndpoint.entranceServices.toList()
        // A missing cache, a cached empty list or unparseable JSON all return only the local list.
        if(serviceList.isEmpty()){
            Mloger.d("entrance地址列表无缓存,使用本地的 $destDomains")
            return destDomains
        }
        // 解析列表
        var parsed: List<String>? = null
        if (!TextUtils.isEmpty(serviceList)) {
            try {
                parsed = Gson().fromJson(serviceList, object : TypeToken<List<String>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val fromJson: List<String> = parsed ?: emptyList()
        if(fromJson.isEmpty()){
            Mloger.d("entrance地址列表无缓存,使用本地的 $destDomains")
        }else{
            // 合并地址列表
            val commonList = (fromJson + destDomains).distinct()
            Mloger.d("合并后的entrance地址列表: $commonList")
            return commonList
        }
        return destDomains
    }
    fun setEntranceServices(value: List<String>){
        Mloger.d("更新entranceServices缓存:$value")
        // Stored as a JSON array string under "entranceAddrList". getEntranceServices parses it
        // back.
        SPUtils.put("entranceAddrList", JsonUtils.toJsonData(value))
    }
    private fun getCacheEntranceAddress(): String{
        // 获取后台缓存的入口地址信息
        val cached = SPUtils.get("entranceAddr", "") ?: ""
        Mloger.d("cacheEntranceAddress缓存get：$cached")
        return cached
    }
    private fun setCacheEntranceAddress(value: String){
        Mloger.d("cacheEntranceAddress缓存set:$value")
        SPUtils.put("entranceAddr", value)
    }
    private fun getSassUpdateTime(): Long{
        val cached = SPUtils.get("sassAddrTime", 0L)
        Mloger.d("sassUpdateTime缓存get：$cached")
        return cached
    }
    private fun setSassUpdateTime(value: Long){
        Mloger.d("sassUpdateTime缓存set：$value")
        SPUtils.put("sassAddrTime", value)
    }
    /**
     * Mirrors getEntranceServices for the SaaS list: cached entries first, merged with
     * ServerEndpoint.sassServices and deduplicated, or the local list alone when nothing usable is
     * cached.
     */
    fun getSassServices(): List<String>{
        val serviceList = SPUtils.get("sassAddrList", "") ?: ""
        val destDomains = ServerEndpoint.sassServices.toList()
        if(serviceList.isEmpty()){
            Mloger.d("sass地址列表无缓存,使用本地的 $destDomains")
            return destDomains
        }
        // 解析列表
        var parsed: List<String>? = null
        if (!TextUtils.isEmpty(serviceList)) {
            try {
                parsed = Gson().fromJson(serviceList, object : TypeToken<List<String>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val fromJson: List<String> = parsed ?: emptyList()
        if(fromJson.isEmpty()){
            Mloger.d("sass地址列表无缓存,使用本地的 $destDomains")
        }else{
            // 合并地址列表
            val commonList = (fromJson + destDomains).distinct()
            Mloger.d("合并后的sass地址列表: $commonList")
            return commonList
        }

        return destDomains
    }
    fun setSassServices(value: List<String>){
        Mloger.d("更新sassServices缓存:$value")
        SPUtils.put("sassAddrList", JsonUtils.toJsonData(value))
    }
    private fun getCacheSassAddress(): String{
        val cached = SPUtils.get("sassAddr", "") ?: ""
        Mloger.d("cacheSassAddress缓存get：$cached")
        return cached
    }
    private fun setCacheSassAddress(value: String){
        Mloger.d("cacheSassAddress缓存set:$value")
        SPUtils.put("sassAddr", value)
    }
    private fun getCacheShortAddress(): String{
        // Read only by updateProAddr to prefer the previously chosen short address.
        val cached = SPUtils.get("shortAddr", "") ?: ""
        Mloger.d("cacheShortAddress缓存get：$cached")
        return cached
    }
    private fun setCacheShortAddress(value: String){
        Mloger.d("cacheShortAddress缓存set:$value")
        SPUtils.put("shortAddr", value)
    }
    /**
     * 清除入口、SASS及short缓存地址
     */
    fun clearSassEntranceCache() {
        // Resets only persisted values. The BHttpCons fields and ServerEndpoint lists in memory
        // keep their contents until getProRecordServiceAddr or recordSassEntrance runs again. The
        // zero timestamps let the next remote lists be accepted.
        setCacheEntranceAddress("")
        setEntranceServices(emptyList())
        setEntranceUpdateTime(0L)
        setCacheSassAddress("")
        setSassServices(emptyList())
        setSassUpdateTime(0L)
        setCacheShortAddress("")
        SPUtils.put("saddr", "server_info", "")
        SassCons.clearServiceId()
    }

    /**
     * 获取地址
     */
    fun isGetDefaultAddr(listener: (Boolean) -> Unit) {
        // If a fetch has already been started, the listener gets true at once without any network
        // call. Otherwise a non-main getProServerInfo runs and reports through the same listener.
        if (isGetServiceAddr) listener(true)
        else getProServerInfo(false, listener)
    }

    fun getPrivacyUrl() = IntlUtils.appendLanguageParam("${getWebAddr()}/proto")
    fun getBelongUrl(): String {
        val companyName = if (UserInfoUtils.getInstance().isLogin()) SassCons.mServiceName else ""
        return IntlUtils.appendLanguageParam(
            "${getWebAddr()}/belong?channel=${AppUtils.getChannel()}&companyName=${
                companyName
            }" )
    }

    fun getWorkBench() = IntlUtils.appendLanguageParam("${getWebAddr()}/workbench")

    /**
     * 云端Ip列表文件更新器
     */
    internal object CloudFileDownloader {

        // A dedicated client with a 5-second connect timeout and 10-second read and write
        // timeouts, separate from the app's API clients.
        internal val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()

        private const val UPDATE_INTERVAL = 60 * 60 * 1000L // 1小时更新间隔
        // Caps the whole parallel download. Each request has its own 5-second limit inside it.
        private const val OVERALL_TIMEOUT = 10000L  // 超时时间
        private const val TIMEOUT_PER_REQUEST = 5000L // 单次请求超时时间

        /**
         * 尝试从所有可用的云端 URL 下载 IP 列表内容
         *
         * 使用 withTimeoutOrNull 实现总体超时控制，当超时时返回 null
         */
        suspend fun downloadIpList(context: Context): List<String>? {
            // All cloud URLs are fetched in parallel and failed ones (null) are dropped, with
            // results kept in cloudServices order. If every request fails the result is an empty
            // list. It is null only when the 10-second overall limit expires first. The first
            // result is saved (readFromFile's fallback for a later start without the cloud).
            return withTimeoutOrNull(OVERALL_TIMEOUT) {
                ServerEndpoint.cloudServices.map { url ->
                    async {
                        downloadSingleUrl(url)
                    }
                }.awaitAll().filterNotNull()
            }?.also { results ->
                results.firstOrNull()?.let {
                    saveToFile(it, context)
                    updateLastUpdateTime(context)
                }
            }
        }

        /**
         * 从单个云端 URL 下载 IP 列表内容
         *
         * 使用 withTimeoutOrNull 实现单次请求超时控制，超时后返回 null
         * 这样可以避免单个请求超时影响整个下载过程
         */
        internal suspend fun downloadSingleUrl(url: String): String? {
            // A non-2xx status, any exception and the per-request timeout all return null, so one
            // bad URL never fails the whole batch.
            return withTimeoutOrNull(TIMEOUT_PER_REQUEST) {
                try {
                    val request = Request.Builder()
                        .url(url)
                        .build()

                    val response = okHttpClient.newCall(request).execute()
                    response.use {
                        if (it.isSuccessful) {
                            it.body?.string()
                        } else {
                            null
                        }
                    }
                } catch (e: Exception) {
                    null
                }
            }
        }

        /**
         * 保存内容到本地文件
         */
        internal fun saveToFile(content: String, context: Context) {
            try {
                // Parent directories are created as needed and an existing file is overwritten.
                // Write errors are only logged, so the caller is not told about them.
                val file = File(getIpListFilePath(context))
                file.parentFile?.mkdirs()
                file.writeText(content)
                Mloger.d("檔案保存成功: ${file.absolutePath}")
            } catch (e: Exception) {
                Mloger.e("保存檔案失敗: ${e.message}")
            }
        }

        /**
         * 从本地文件读取 IP 列表内容
         */
        fun readFromFile(context: Context): String? {
            // Returns null when the file is missing or cannot be read, and the reason is logged.
            return try {
                val file = File(getIpListFilePath(context))
                if (file.exists()) {
                    val content = file.readText()
                    Mloger.d("從本地檔案讀取成功: ${file.absolutePath}, 內容長度: ${content.length}")
                    content
                } else {
                    Mloger.d("本地檔案不存在: ${file.absolutePath}")
                    null
                }
            } catch (e: Exception) {
                Mloger.e("讀取本地檔案失敗: ${e.message}")
                null
            }
        }

        /**
         * 获取IP列表文件路径
         */
        private fun getIpListFilePath(context: Context): String {
            // The file lives in the app-private files directory, so no storage permission is
            // involved.
            return "${context.filesDir.absolutePath}/ip_list.json"
        }

        /**
         * 获取最后更新时间
         */
        private fun getLastUpdateTime(context: Context): Long {
            // Defaults to 0 when no update has been recorded. The context parameter is not read.
            return SPUtils.get("ip_list_update_time", 0L)
        }

        /**
         * 更新最后更新时间
         */
        internal fun updateLastUpdateTime(context: Context) {
            // Stores the current wall-clock time in milliseconds.
            SPUtils.put("ip_list_update_time", System.currentTimeMillis())
        }
    }

    /**
     * 更新IP列表
     */
    fun updateIpListFromCloud(context: Context, callback: (Boolean, List<String>?) -> Unit) {
        // Returns immediately. The callback is invoked from updateIpListFromCloudJob once the
        // coroutine finishes.
        mLaunchJob {
            updateIpListFromCloudJob(context, callback)
        }
    }

    /**
     * 从文件内容解析并更新IP列表
     */
    fun parseIpListContent(content: String): Boolean {
        return try {
            Mloger.d("開始解析 IP 列表內容")
            Mloger.d("內容預覽: ${content.take(200)}...")

            // The content is decrypted with AESHelper.decryptV2 before parsing. The result is
            // false only for empty content or when decryption or logging throws, because
            // updateIpListFromJson always returns true.
            if (content.isNotEmpty()) {
                Mloger.d("IP 列表內容解析成功")
                val decryptV2 = AESHelper.decryptV2(content)
                Mloger.d("內容解碼解析：$decryptV2")

                // 解析JSON内容并更新相关配置
                val updateSuccess = updateIpListFromJson(decryptV2)
                if (updateSuccess) {
                    Mloger.d("IP 列表更新成功")
                } else {
                    Mloger.e("IP 列表更新失敗")
                }
                updateSuccess
            } else {
                Mloger.e("IP 列表內容為空")
                false
            }
        } catch (e: Exception) {
            Mloger.e("解析 IP 列表內容失敗: ${e.message}")
            false
        }
    }

    /**
     * 从JSON内容更新IP列表
     */
    private fun updateIpListFromJson(jsonContent: String?): Boolean {
        // Always returns true. Every failure path falls back to defaultUrl lists instead of
        // reporting an error. The expected shape is
        // {"saas_entrance":{"entrance":[...]},"center_entrance":{"entrance":[...]}}.
        return try {
            Mloger.d("開始解析 JSON 內容")

            // 解析JSON内容
            var jsonMap: Map<String, Any?>? = null
            if (!TextUtils.isEmpty(jsonContent)) {
                try {
                    jsonMap = Gson().fromJson(jsonContent, object : TypeToken<Map<String, Any?>>() {}.type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Null here means the decrypted text was empty or was not a JSON object.
            if (jsonMap == null) {
                Mloger.e("JSON 解析失敗，使用 defaultUrl 作為保底")
                // 即使解析失败，也确保使用 defaultUrl 作为保底
                useDefaultUrlAsFallback()
                return true
            }

            var entranceUpdated = false
            var centerUpdated = false

            // 更新 saas_entrance 配置
            val saasEntrance = jsonMap["saas_entrance"] as? Map<String, Any?>
            // A missing key, a non-object value, or an absent or empty entrance list leaves the
            // SaaS list untouched and entranceUpdated false.
            if (saasEntrance != null) {
                @Suppress("UNCHECKED_CAST")
                val entranceList = saasEntrance["entrance"] as? List<String>
                if (!entranceList.isNullOrEmpty()) {
                    Mloger.d("更新 saas_entrance: $entranceList")

                    // 验证域名格式
                    val validEntrances = entranceList.filter { url ->
                        val isValid = isValidUrl(url)
                        if (!isValid) {
                            Mloger.w("無效的 saas_entrance URL: $url")
                        }
                        isValid
                    }

                    // The in-memory list is replaced, and defaultUrl is put first if missing. The
                    // cache gets the same order. Example: valid [x, y] with default d gives [d, x,
                    // y] both in memory and in the cache.
                    if (validEntrances.isNotEmpty()) {
                        Mloger.d("更新 saas_entrance: $validEntrances")
                        // 同时更新内存和缓存
                        ServerEndpoint.sassServices.clear()
                        ServerEndpoint.sassServices.addAll(validEntrances)
                        // 确保 defaultUrl 始终在列表中作为保底
                        if (!ServerEndpoint.sassServices.contains(ServerEndpoint.defaultUrl)) {
                            ServerEndpoint.sassServices.add(0, ServerEndpoint.defaultUrl)
                        }
                        // 保存到缓存：如果更新后的列表里没有 defaultUrl，保存时加上
                        val listToSave = if (!validEntrances.contains(ServerEndpoint.defaultUrl)) {
                            listOf(ServerEndpoint.defaultUrl) + validEntrances
                        } else {
                            validEntrances
                        }
                        setSassServices(listToSave)
                    } else {
                        Mloger.w("saas_entrance 中沒有有效的 URL，使用 defaultUrl 作為保底")
                        useDefaultUrlForSass()
                    }
                    // Set even when every entry was invalid, because the defaultUrl fallback has
                    // then been applied to the SaaS list.
                    entranceUpdated = true
                }
            }

            // 更新 center_entrance 配置
            val centerEntrance = jsonMap["center_entrance"] as? Map<String, Any?>
            // Handles center_entrance the same way as saas_entrance, but writes to
            // ServerEndpoint.entranceServices and the entrance cache.
            if (centerEntrance != null) {
                @Suppress("UNCHECKED_CAST")
                val ipList = centerEntrance["entrance"] as? List<String>
                if (!ipList.isNullOrEmpty()) {
                    // 验证IP地址格式
                    val validIps = ipList.filter { ip ->
                        val isValid = isValidUrl(ip)
                        if (!isValid) {
                            Mloger.w("無效的 center_entrance IP 地址: $ip")
                        }
                        isValid
                    }

                    if (validIps.isNotEmpty()) {
                        Mloger.d("更新 center_entrance: $validIps")
                        // 同时更新内存和缓存
                        ServerEndpoint.entranceServices.clear()
                        ServerEndpoint.entranceServices.addAll(validIps)
                        // 确保 defaultUrl 始终在列表中作为保底
                        if (!ServerEndpoint.entranceServices.contains(ServerEndpoint.defaultUrl)) {
                            ServerEndpoint.entranceServices.add(0, ServerEndpoint.defaultUrl)
                        }
                        // 保存到缓存：如果更新后的列表中没有 defaultUrl，保存时加上
                        val listToSave = if (!validIps.contains(ServerEndpoint.defaultUrl)) {
                            listOf(ServerEndpoint.defaultUrl) + validIps
                        } else {
                            validIps
                        }
                        setEntranceServices(listToSave)
                    } else {
                        Mloger.w("center_entrance 中沒有有效的 IP 地址，使用 defaultUrl 作為保底")
                        useDefaultUrlForCenter()
                    }
                    centerUpdated = true
                }
            }

            // 如果 JSON 中既没有 saas_entrance 也没有 center_entrance，使用 defaultUrl 作为保底
            if (!entranceUpdated && !centerUpdated) {
                // Reached only when neither key had a non-empty entrance list. Both lists are then
                // reset to defaultUrl alone.
                Mloger.w("JSON 中沒有有效的 saas_entrance 或 center_entrance，使用 defaultUrl 作為保底")
                useDefaultUrlAsFallback()
            }

            Mloger.d("JSON 解析完成，IP 列表更新成功")
            true
        } catch (e: Exception) {
            // Any exception after parsing still resets both lists to defaultUrl, so the caller
            // always sees success.
            Mloger.e("更新 IP 列表失敗: ${e.message}，使用 defaultUrl 作為保底")
            // 发生异常时，也确保使用 defaultUrl 作为保底
            useDefaultUrlAsFallback()
            true
        }
    }


    /**
     * 使用 defaultUrl 作为 sass 服务的保底
     */
    private fun useDefaultUrlForSass() {
        // Memory and cache are both set to a single-element list, so getSassServices afterwards
        // yields defaultUrl merged with nothing else.
        Mloger.d("使用 defaultUrl 作為 saas 服務保底: ${ServerEndpoint.defaultUrl}")
        ServerEndpoint.sassServices.clear()
        ServerEndpoint.sassServices.add(ServerEndpoint.defaultUrl)
        setSassServices(listOf(ServerEndpoint.defaultUrl))
    }

    /**
     * 使用 defaultUrl 作为 center 服务的保底
     */
    private fun useDefaultUrlForCenter() {
        Mloger.d("使用 defaultUrl 作為 center 服務保底: ${ServerEndpoint.defaultUrl}")
        ServerEndpoint.entranceServices.clear()
        ServerEndpoint.entranceServices.add(ServerEndpoint.defaultUrl)
        setEntranceServices(listOf(ServerEndpoint.defaultUrl))
    }

    /**
     * 使用 defaultUrl 作为所有服务的保底
     */
    private fun useDefaultUrlAsFallback() {
        // Resets the SaaS list first and then the entrance list.
        Mloger.d("使用 defaultUrl 作為所有服務保底: ${ServerEndpoint.defaultUrl}")
        useDefaultUrlForSass()
        useDefaultUrlForCenter()
    }

    /**
     * 確保 entranceServices 包含 defaultUrl，並將其放在最前面
     * @param services 原始的 entranceServices 列表
     * @return 處理後的列表，確保包含 defaultUrl 且在最前面
     */
    internal fun ensureDefaultUrlInList(services: List<String>): List<String> {
        // If defaultUrl already appears anywhere, the list is returned unchanged, so it is moved
        // to the front only when it is added here. Example: [a, d] stays [a, d], and [a, b]
        // becomes [d, a, b].
        return if (services.isEmpty()) {
            Mloger.d("entranceServices 為空，使用 defaultUrl 作為保底")
            listOf(ServerEndpoint.defaultUrl)
        } else if (!services.contains(ServerEndpoint.defaultUrl)) {
            Mloger.d("entranceServices 不包含 defaultUrl，添加到列表前面")
            listOf(ServerEndpoint.defaultUrl) + services
        } else {
            services
        }
    }

    /**
     * 確保 entranceServices 中的 defaultUrl 在最前面
     * @param testDomains 測試結果域名列表
     * @param originalServices 原始 entranceServices 列表（作為保底）
     * @return 確保 defaultUrl 在最前面的域名列表
     */
    internal fun ensureDefaultUrlAfterSpeedTest(testDomains: List<String>, originalServices: List<String>): List<String> {
        // 如果測試結果為空，使用 defaultUrl 作為保底
        if (testDomains.isEmpty()) {
            // An empty speed-test result is replaced by defaultUrl alone. The originalServices
            // parameter is not read.
            Mloger.w("測速結果為空，使用 defaultUrl 作為保底")
            return listOf(ServerEndpoint.defaultUrl)
        }

        // 確保 defaultUrl 在列表中
        val processedDomains = if (!testDomains.contains(ServerEndpoint.defaultUrl)) {
            Mloger.d("測速結果不包含 defaultUrl，添加到列表前面作為保底")
            listOf(ServerEndpoint.defaultUrl) + testDomains
        } else {
            // defaultUrl 在列表中，確保它在最前面
            val index = testDomains.indexOf(ServerEndpoint.defaultUrl)
            // Every copy of defaultUrl is filtered out and one is put first, so [a, d, b] becomes
            // [d, a, b]. A list already starting with it, such as [d, a], is returned as is.
            if (index > 0) {
                Mloger.d("defaultUrl 在列表中但不在前面，移動到前面")
                listOf(ServerEndpoint.defaultUrl) + testDomains.filter { it != ServerEndpoint.defaultUrl }
            } else {
                testDomains
            }
        }

        // 最終確保列表不為空
        return if (processedDomains.isEmpty()) {
            Mloger.w("最終結果為空，使用 defaultUrl 作為保底")
            listOf(ServerEndpoint.defaultUrl)
        } else {
            processedDomains
        }
    }

    /**
     * 验证URL格式是否有效
     */
    fun isValidUrl(url: String?): Boolean {
        // Requires a full-string match against Android's WEB_URL pattern, which also accepts hosts
        // and IP addresses without a scheme. Null and empty strings are rejected first.
        return !url.isNullOrEmpty() && Patterns.WEB_URL.matcher(url).matches()
    }

    /**
     * 测试方法：手动触发IP列表更新
     */
    fun testIpListUpdate() {
        // Only logs the in-memory lists and the cache-merged lists, and changes no state.
        Mloger.d("=== IP 列表更新測試 ===")

        // 打印当前配置
        Mloger.d("HTTP_SASS_SERVICES: ${ServerEndpoint.sassServices.joinToString()}")
        Mloger.d("HTTP_ENTRANCE_SERVICES: ${ServerEndpoint.entranceServices.joinToString()}")

        // 检查缓存中的列表
        Mloger.d("sassServices: ${getSassServices()}")
        Mloger.d("entranceServices: ${getEntranceServices()}")

        Mloger.d("=== 測試完成 ===")
    }


    var getServiceAddr = false

    /**
     * Scope of the jobs this object starts on its own; it lives as long as the process.
     */
    private val mainScope = MainScope()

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
            isGetServiceAddr = false
            getProRecordServiceAddr()
            listener.invoke(false)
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

    /**
     * The subclass keeps the generic type at runtime for Gson.
     */
    class BeanServerInfoType : TypeToken<BeanServerInfo>()
}
