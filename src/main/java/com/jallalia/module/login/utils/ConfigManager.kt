/*
 * Keeps the server's feature switches for the whole app as one lazily created instance. The
 * switches live in an in-memory ConfigSwitch and also as JSON in shared preferences.
 * getConfigSwitch first loads the cached copy, so getters have values while the request is
 * pending. onConfigLoad then replaces the config, persists it and posts a refresh event. Most
 * getters read only the in-memory copy and return defaults when it is null, while moWebUrl,
 * isOpenChangeSwitch and isOpenMoWallet re-read the cache. Setters change only the in-memory copy,
 * so the next cache load or server response overwrites them.
 */
package com.jallalia.module.login.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.jallalia.lib.api.bean.EventConfigRefresh
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.login.bean.BeanWithdrawTip
import com.jallalia.module.login.bean.ConfigSwitch
import com.jallalia.module.login.bean.SwitchGroupTip
import com.jallalia.module.login.http.ConfigSocketApi
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils

class ConfigManager {
    /**
     * Server time of the last successful load, sent with the refresh event.
     */
    private var timeNow: Long = 0
    // 一些开关
    private var config: ConfigSwitch? = null
    /**
     * True only after a non-null server response since the last getConfigSwitch call, which resets
     * it.
     */
    var isGetConfig = false
    /**
     * The JvmName keeps this from clashing on the JVM with the property's own generated setter.
     */
    @JvmName("assignGetConfig") fun setGetConfig(isGetConfig: Boolean) { this.isGetConfig = isGetConfig }
    // 一些缓存
    var groupOwnerAuthTips: String
        get() = SPUtils.get(SP_NAME_SWITCH_CONFIG, "group_owner_auth_tip", "") ?: ""
        set(value) {SPUtils.put(SP_NAME_SWITCH_CONFIG, "group_owner_auth_tip", value)}
    /**
     * Persisted separately, so groupOwnerAuth has an answer before any config is in memory.
     */
    private var groupOwnerAuthSwitch: Boolean
        get() = SPUtils.get(SP_NAME_SWITCH_CONFIG, "group_owner_auth", false) ?: false
        set(value) {SPUtils.put(SP_NAME_SWITCH_CONFIG, "group_owner_auth", value)}
    //备案号
    var beiAn: String
        get() = SPUtils.get(SP_NAME_SWITCH_CONFIG, "bei_an", "") ?: ""
        set(value) {SPUtils.put(SP_NAME_SWITCH_CONFIG, "bei_an", value)}
    //开屏广告时间
    var showSplashAdTime: Long
        get() = SPUtils.get(SP_NAME_SWITCH_CONFIG, "show_splash_ad_time", 0L)
        set(value) {SPUtils.put(SP_NAME_SWITCH_CONFIG, "show_splash_ad_time", value)}
    // 青少年模式
    var teenagerMod: Boolean
        get() = SPUtils.get(SP_NAME_SWITCH_CONFIG, "teenager_mod", false) ?: false
        set(value) {SPUtils.put(SP_NAME_SWITCH_CONFIG, "teenager_mod", value)}

    /**
     * Both requests complete later through callbacks, so on return only the cached config is
     * available.
     */
    fun getConfigSwitch() {
        config = getCacheConfigSwitch()
        isGetConfig = false
        // 读取开关配置
        ConfigSocketApi.indexMoneyUsable().setOnSuss { data, _ -> onConfigLoad(data) }
        // 获取用户ip地址
        ConfigSocketApi.getIpArea().setOnSuss { area, msg ->
            UserInfoUtils.instance.nowUserIp = area?.area ?: ""
        }
    }

    /**
     * A null response is ignored, leaving the cached config in place and isGetConfig false.
     */
    private fun onConfigLoad(data: ConfigSwitch?) {
        if (data != null) {
            isGetConfig = true
            config = data
            teenagerMod = data.teenagerMod
            // This JSON is what getCacheConfigSwitch parses on the next start.
            SPUtils.put(SP_NAME_SWITCH_CONFIG, "config", JsonUtils.toJsonData(data))
            groupOwnerAuthSwitch = data.group_owner_auth.toBoolean()
            groupOwnerAuthTips = data.auth_tip ?: ""
            timeNow = TimeUtils.getServerMillis()
            EventBusUtils.post(EventConfigRefresh(timeNow))
        }
    }

    /**
     * Returns null when nothing is stored or when parsing throws.
     */
    private fun getCacheConfigSwitch(): ConfigSwitch? {
        val configStr: String = SPUtils.get(SP_NAME_SWITCH_CONFIG, "config", "") ?: ""
        if (TextUtils.isEmpty(configStr)) return null
        return try {
            Gson().fromJson(configStr, ConfigSwitch::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A loaded config with a null webUrl falls through to the cache, which can itself return null,
     * and "" is returned only when no cache exists.
     */
    fun moWebUrl(): String? {
        if (config != null && config?.webUrl != null) {
            return config?.webUrl
        }
        val config = getCacheConfigSwitch()
        return if (config != null) {
            config.webUrl
        } else ""
    }

    fun isOpenChangeSwitch(): Boolean {
        var config = config
        if (config == null) {
            config = getCacheConfigSwitch()
            if (config == null) {
                return false
            }
        }
        // walletUseTime is read from the same config as ourPay, the field or the cache fallback. A missing
        // value on either side counts as 0. Example: walletUseTime 1000 and register 900 give
        // true.
        if (config.ourPay && (config.walletUseTime ?: 0L) > (UserInfoUtils.instance.userInfo?.register ?: 0L)) {
            return true
        }
        return false
    }

    fun isOpenMoWallet(): Boolean {
        var config = config
        if (config == null) {
            config = getCacheConfigSwitch()
            if (config == null) {
                return false
            }
        }
        return config.walletSwitch
    }

    // 进群验证开关
    fun isVerifyStatus(): Boolean? {
        // Null when no config is loaded, so callers must treat null separately from false.
        return config?.verifyStatus
    }

    // 钱包红包入口开关
    fun isOpenWalletRed(): Boolean {
        return config?.walletRedStatus.toBoolean()
    }

    // 群红包开关
    fun isOpenGroupRed(): Int {
        return config?.groupRedPacket ?: 0
    }

    fun isOpenDestroy(): Boolean {
        return true
    }
    /**
     * The JvmName avoids a JVM signature clash between the property getter and the function of the
     * same name.
     */
    @get:JvmName("openDestroyValue") val isOpenDestroy: Boolean get() = isOpenDestroy()

    fun isOpenSDestroy(): Boolean {
        return true
    }
    @get:JvmName("openSDestroyValue") val isOpenSDestroy: Boolean get() = isOpenSDestroy()

    // 语音通话开关
    fun isOpenVoicecall(): Boolean {
        // The elvis return yields false when either the config or its field is null.
        return config?.avSwitch ?: return false
    }

    // 定时清理聊天记录
    fun isOpenClearTime(): Boolean {
        return config?.clear ?: return false
    }

    fun isOpenGoodLuckNotice(): Boolean {
        return config?.marquee ?: return false
    }

    // 网页扫码登录开关
    fun isOpenWebScan(): Boolean {
        return config?.webScan ?: return false
    }


    fun groupTip(): SwitchGroupTip? {
        return if (config != null && config?.groupTip != null) {
            config?.groupTip
        } else null
    }

    fun walletTip(): String {
        return config?.walletTip ?: ""
    }

    /**
     * Changes only the in-memory copy, and a later getConfigSwitch reloads the persisted value.
     */
    fun disableRtcSingleVoice() {
        config?.singleVoice = false
    }

    fun disableRtcSingleVideo() {
        config?.singleVideo = false
    }

    val isReadSwitch: Boolean
        get() = true

    /**
     * Each int is converted with the toBoolean extension, and nothing is written back to
     * preferences.
     */
    fun updateClearTimeAndDestroy(clear: Int, destroy: Int, marquee: Int) {
        config?.clear = clear.toBoolean()
        config?.destroy = destroy.toBoolean()
        config?.marquee = marquee.toBoolean()
    }

    // 提现开关和提示框
    fun getWithdrawSwitch(): BeanWithdrawTip? {
        return config?.withdrawTip
    }

    fun getAuthTip(): String {
        // Falls back to the persisted tip when there is no config or its auth_tip is null.
        return config?.auth_tip ?: groupOwnerAuthTips
    }

    fun groupOwnerAuth(): Boolean {
        // The persisted switch is used only while config is null, and once loaded the config's
        // value wins.
        return if (config == null) groupOwnerAuthSwitch else config?.group_owner_auth.toBoolean()
    }

    fun getPrivateConversationDescription(): String? {
        return config?.introduction
    }

    fun getMomentKey(): String? {
        return config?.momentKey
    }

    fun isMomentUsed(): Boolean {
        return config?.momentUsed ?: false
    }

    fun setMomentUsed() {
        config?.momentUsed = true
    }

    fun getMomentDayNum(): Int {
        return config?.momentDayNum ?: 0
    }

    fun getMomentInterval(): Int {
        return config?.momentInterval ?: 0
    }

    fun isGroupUsed(): Boolean {
        // Defaults to true when there is no config, unlike isMomentUsed, which defaults to false.
        return config?.groupUsed ?: true
    }

    fun setGroupUsed() {
        config?.groupUsed = true
    }

    fun isVipDoubleRecall(): Boolean {
        // Only mode 2 counts, so doubleRecall 1 or a missing config gives false.
        return config != null && config?.doubleRecall == 2
    }

    fun setDoubleRecallMode(mode: Int) {
        config?.doubleRecall = mode
    }
    /**
     * Reads 0 without a config, and writes go through setDoubleRecallMode, so they are dropped
     * when config is null.
     */
    var doubleRecallMode: Int get() = config?.doubleRecall ?: 0
        @JvmName("assignDoubleRecallMode") set(value) = setDoubleRecallMode(value)


    fun isRtcGroupVoiceEnable(): Boolean {
        // Fixed values that never read config, so disableRtcSingleVoice and disableRtcSingleVideo
        // do not affect these three checks.
        return false  // 多人语音是否开放
    }

    fun isRtcSingleVoiceEnable(): Boolean {
        return  true // 单人语音是否开放
    }
    @get:JvmName("rtcSingleVoiceEnableValue") val isRtcSingleVoiceEnable: Boolean get() = isRtcSingleVoiceEnable()

    fun isRtcSingleVideoEnable(): Boolean {
        return true // 单人视频是否开放
    }
    @get:JvmName("rtcSingleVideoEnableValue") val isRtcSingleVideoEnable: Boolean get() = isRtcSingleVideoEnable()

    fun showKnowledgeIncome(): Boolean {
        return config != null && config?.knowledgeAssets == true
    }

    companion object {
        const val SP_NAME_SWITCH_CONFIG = "switch_config"

        /**
         * The lazy delegate creates the instance on first access, and getInstance exposes it as a
         * static for Java callers.
         */
        @get:JvmName("instance")
        val instance: ConfigManager by lazy { ConfigManager() }
        @JvmStatic
        fun getInstance() = instance
    }
}
