/*
 * Keeps the SaaS configuration for the current server in memory and in a key-value store,
 * refreshes it over the network, and reports changes through event posts. getConfig skips a
 * request that is already running or one that falls inside a five-second window. Otherwise it
 * seeds mConfig from the cache and passes a successful reply to onConfigLoad, which stores it,
 * records the time and posts the refresh events. The readers use the in-memory copy first, then
 * the cache, and fall back to fixed defaults when no method is enabled.
 */
package com.jallalia.lib.utlis

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.jallalia.lib.R
import com.jallalia.lib.api.bean.EventRegisterConfigRefresh
import com.jallalia.lib.api.bean.EventSassConfigRefresh
import com.jallalia.lib.bean.BeanSaasConfig
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.SassHttpApi
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

object SassConfigHelper {

    /**
     * The same store name is used by the write in onConfigLoad, the read in getCacheConfig and the
     * clear in deleteCurrentSaasConfig. Each key adds an underscore and SassCons.serverId, so
     * every server keeps its own entry.
     */
    private const val SP_SASS_CONFIG_NAME = "saas_config"
    private const val SP_SASS_CONFIG_KEY = "saas_config_key"

    /**
     * Set before getConfig's request starts and cleared in both callbacks, so a second call made
     * while a request is in flight returns at once.
     */
    internal var isRequesting = false

    /**
     * Set only after onConfigLoad stores a non-null config, and reset when a new request starts;
     * together with timeNow it enables the short-circuit.
     */
    private var isGetConfig: Boolean = false

    private var timeNow: Long = 0

    /**
     * 当前版本是否处于审核状态
     */
    @get:JvmName("isUnderReviewValue")
    var isUnderReview = false
        private set
    /**
     * Renaming the getter with JvmName keeps it from clashing with this function's JVM signature.
     */
    fun isUnderReview() = isUnderReview

    private var mConfig: BeanSaasConfig? = null

    /**
     * Returns the localized server error text and sets nothing; fetchConfig passes it on in place
     * of the server's message.
     */
    internal fun setDefaultServerErrorMessage(): String =
        Utils.getContext().resources.getString(R.string.txt_server_error)

    /**
     * 获取saas版本配置
     */
    fun getConfig() {
        Mloger.d("[SassConfigHelper] getConfig called, isRequesting: $isRequesting, isGetConfig: $isGetConfig")

        if (isRequesting) {
            Mloger.d("[SassConfigHelper] Already requesting config, skipping duplicate request")
            return // 防抖，不重复做请求
        }

        // Example: a load at server time 10000 and a call at 13000 give a difference of 3000,
        // below 5000, so the cached configs are reposted as a success and no request is sent. A
        // call at 16000 gives 6000 and goes to the network.
        if (isGetConfig) {
            val currentTime = TimeUtils.getServerMillis()
            val timeDiff = currentTime - timeNow
            if (timeDiff < 5000) {
                Mloger.d("[SassConfigHelper] Recently fetched config, skipping request")
                mConfig?.let {
                    EventBusUtils.post(
                        EventRegisterConfigRefresh(
                            it.registerConfigV2,
                            it.loginConfigV2,
                            true,
                            null
                        )
                    )
                }
                return
            }
        }

        // Seeding mConfig lets getCurrentSaasConfig answer while the request runs. Clearing
        // isGetConfig means a failed request leaves no freshness window behind.
        mConfig = getCacheConfig()
        isGetConfig = false
        isRequesting = true

        // On failure, listeners get null configs, a false flag and a "statusCode: message" text.
        SassHttpApi.instance.getConfig()
            .subscribeRes(
                onFailure = { statusCode, errMsg, errObj ->
                    Mloger.d("[getConfig] onFailure [statusCode]$statusCode [errMsg]$errMsg [errObj]$errObj")
                    isRequesting = false
                    EventBusUtils.post(
                        EventRegisterConfigRefresh(
                            null,
                            null,
                            false,
                            "$statusCode: $errMsg"
                        )
                    )
                },
                onSuccess = {
                    isRequesting = false
                    onConfigLoad(it)
                }
            )

    }

    /**
     * 配置加载成功
     */
    internal fun onConfigLoad(data: BeanSaasConfig?) {
        // A null reply is ignored: no state changes, nothing is stored and no event is posted.
        data?.let {
            isGetConfig = true
            mConfig = it

            // 保存配置到SP
            SPUtils.put(
                SP_SASS_CONFIG_NAME,
                SP_SASS_CONFIG_KEY + "_" + SassCons.serverId,
                JsonUtils.toJsonData(data)
            )

            // 保存备案信息到SP
            SPUtils.put("switch_config", "bei_an", it.filings)

            // 记录成功获取的时间
            timeNow = TimeUtils.getServerMillis()

            // 发送配置更新事件
            EventBusUtils.post(
                EventRegisterConfigRefresh(
                    it.registerConfigV2,
                    it.loginConfigV2,
                    true,
                    null
                )
            )
            EventBusUtils.post(EventSassConfigRefresh(timeNow))
        }
    }

    /**
     * 获取本地缓存的saas版本配置
     */
    private fun getCacheConfig(): BeanSaasConfig? {
        val jsonString = MMKVUtils.getString(
            SP_SASS_CONFIG_NAME,
            SP_SASS_CONFIG_KEY + "_" + SassCons.serverId,
            ""
        )
        // Yields null when the current server's key holds nothing or an empty string; otherwise
        // the JSON is parsed with Gson.
        return if (TextUtils.isEmpty(jsonString)) null
        else GsonUtils.fromJson(jsonString, BeanSaasConfig::class.java)
    }

    /**
     * 获取配置
     */
    fun fetchConfig(
        onFailure: (statusCode: Int, message: String, errObj: Any?) -> Unit,
        result: (BeanSaasConfig) -> Unit
    ) {
        // Sends its own request without touching isRequesting, mConfig, the cache or the events,
        // so it is not debounced.
        SassHttpApi.instance.getConfig().subscribeRes(
            onFailure = { statusCode: Int, errMsg: String?, errObj: Any? ->
                Mloger.d("[fetchConfig] onFailure [statusCode]$statusCode [errMsg]$errMsg [errObj]$errObj")
                onFailure.invoke(statusCode, setDefaultServerErrorMessage(), errObj)
            },
            onSuccess = {
                result.invoke(it)
            }
        )
    }

    /**
     * 获取App版本状态
     */
    fun getVersionStatus(result: (Boolean) -> Unit) {

        // The server is asked only when this channel check passes and the network is up; in every
        // other case the review flag is false and the callback gets false.
        val showCheck = AppUtils.isYybChannel()
        Mloger.d("[getVersionStatus] showCheck $showCheck")

        if (!showCheck) {
            isUnderReview = false
            result.invoke(false)
            return
        }

        val networkAvailable = NetworkUtil.isNetworkAvailable()
        Mloger.d("[getVersionStatus] networkAvailable $networkAvailable")

        if (!networkAvailable) {
            isUnderReview = false
            result.invoke(false)
            return
        }

        // 获取App版本状态
        SassHttpApi.instance.getVersionStatus().subscribeRes(
            onFailure = { statusCode: Int, errMsg: String?, errObj: Any? ->
                Mloger.d("[getVersionStatus] onFailure [statusCode]$statusCode [errMsg]$errMsg [errObj]$errObj")
                result.invoke(false)
            },
            onSuccess = {
                Mloger.d("[getVersionStatus] onSuccess [statusCode]$it")
                isUnderReview = it.isUnderReview

                if (isUnderReview) {
                    // 处于审核状态，校验服务器 ID
                    HttpCons.checkServerId(it.appId) { success: Boolean, errorCode: Int, errorMsg: String? ->
                        Mloger.d("[getVersionStatus] [checkServerId] onSuccess [success]$success [errorCode]$errorCode [errorMsg]$errorMsg")
                        // The review flag stays true only if the server-id check succeeds, and the
                        // callback receives that check's result.
                        if (!success) isUnderReview = false
                        result.invoke(success)
                    }
                } else {
                    result.invoke(false)
                }
            }
        )
    }

    /**
     * 获取当前 Saas 配置
     */
    fun getCurrentSaasConfig(): BeanSaasConfig? = mConfig ?: getCacheConfig()

    /**
     * 删除当前 Saas 配置
     */
    fun deleteCurrentSaasConfig() {
        // Clears the whole store, so the entries for every server are removed, not just the
        // current one.
        mConfig = null
        SPUtils.clear(SP_SASS_CONFIG_NAME)
    }

    /**
     * 获取缓存的注册 V2 配置
     */
    fun getCachedRegisterConfigV2(): com.jallalia.lib.bean.AuthConfig? {
        val config = getCacheConfig()
        return config?.registerConfigV2
    }

    /**
     * 检查配置缓存是否为空
     */
    fun isFirstLaunch(): Boolean = getCacheConfig() == null

    /**
     * 获取带降级策略的注册 V2 配置
     */
    fun getRegisterConfigV2WithFallback(): com.jallalia.lib.bean.AuthConfig {
        val config = getCurrentSaasConfig()

        // The stored register config is used only if at least one method is enabled. A missing or
        // all-zero config yields the fixed default built here.
        return config?.registerConfigV2?.takeIf { authConfig ->
            authConfig.hasAnyRegisterV2MethodEnabled()
        } ?: com.jallalia.lib.bean.AuthConfig(
            mail = com.jallalia.lib.bean.AuthMethod(1, 1),
            phone = com.jallalia.lib.bean.AuthMethod(1, 1),
            account = 1
        )
    }

    /**
     * 获取带降级策略的登录配置 V2
     */
    fun getLoginConfigV2WithFallback(): com.jallalia.lib.bean.AuthConfig {
        val config = getCurrentSaasConfig()
        // Uses the same fallback rule and the same enabled test as the register getter, applied to
        // loginConfigV2.
        return config?.loginConfigV2?.takeIf { authConfig ->
            authConfig.hasAnyRegisterV2MethodEnabled()
        } ?: com.jallalia.lib.bean.AuthConfig(
            mail = com.jallalia.lib.bean.AuthMethod(1, 1),
            phone = com.jallalia.lib.bean.AuthMethod(1, 1),
            account = 1
        )
    }

    private fun com.jallalia.lib.bean.AuthConfig.hasAnyRegisterV2MethodEnabled(): Boolean {
        // Returns false only when all five values are zero. For example, mail and phone both 0/0
        // with account 1 still count as enabled.
        return mail.verify != 0 || mail.password != 0 || phone.verify != 0 || phone.password != 0 || account != 0
    }

    /**
     * 获取注册 V2 配置摘要描述
     */
    fun getRegisterConfigV2Summary(): String {
        // Goes through the fallback getter, so the summary is never built from a null config.
        val config = getRegisterConfigV2WithFallback()
        return "RegisterConfigV2[mail=${config.mail}, phone=${config.phone}, account=${config.account}]"
    }
}
