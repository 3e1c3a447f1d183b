/*
 * Holds the ad and drama-tab switch configuration, cached as JSON in the switch_config preferences
 * and refreshed from AdApi. getConfigSwitch restores the cached copy and posts a sticky tab event
 * the first time one is found. loadConfig fetches from the server unless a fetch has already
 * succeeded, and onConfigLoad stores the result, persists it and posts refresh events. The show
 * getters fall back to false, 0 or empty when no config is loaded, and the needShow checks combine
 * them with the last shown times kept in preferences.
 */
package com.jallalia.lib.cons

import android.text.TextUtils
import com.google.gson.Gson
import com.jallalia.lib.api.bean.EventConfigRefresh
import com.jallalia.lib.api.bean.EventRefreshMainTab
import com.jallalia.lib.bean.PangolinAdInfo
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.AdApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.atomic.AtomicBoolean

object AdCons {

    /**
     * Set by loadConfig and getConfigSwitch; cleared when a fetch fails or when onConfigLoad runs.
     */
    internal val isFetchConfig = AtomicBoolean(false)
    private var isGetConfig = false
    fun isGetConfig(): Boolean {
        return this.isGetConfig
    }

    fun setGetConfig(isGetConfig: Boolean) {
        this.isGetConfig = isGetConfig
    }

    fun getShowSplashAdTime(): Long {
        // Server time in milliseconds when the splash ad was last shown; 0 means never.
        return SPUtils.get("switch_config", "show_splash_ad_time", 0L)
    }

    fun setShowSplashAdTime(value: Long) {
        SPUtils.put("switch_config", "show_splash_ad_time", value)
    }

    fun getShowFeedAdTime(): Long {
        return SPUtils.get("switch_config", "show_feed_ad_time", 0L)
    }

    fun setShowFeedAdTime(value: Long) {
        SPUtils.put("switch_config", "show_feed_ad_time", value)
    }

    // 配置信息
    private var config: PangolinAdInfo? = null

    private fun getCacheConfigSwitch(): PangolinAdInfo? {

        // A missing or empty cache yields null; unparseable JSON is printed and also yields null.
        val configStr = SPUtils.get("switch_config", "pangolin_ad_info", "")
        if (TextUtils.isEmpty(configStr)) {
            return null
        }

        return try {
            Gson().fromJson(configStr, PangolinAdInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getConfigSwitch() {
        // isFirst is true only when config is still null before this call, so the sticky tab event
        // is not repeated while a config stays loaded.
        var isFirst = false
        if (config == null) {
            isFirst = true
        }
        // Replaces any server-loaded config with the cached copy, which is the last one
        // onConfigLoad persisted.
        config = this.getCacheConfigSwitch()

        if (isFirst && config != null) {
            EventBusUtils.postSticky(EventRefreshMainTab(showDramaTab(), config?.dramaTabName ?: ""))
        }

        // Clearing isGetConfig makes the next loadConfig call go to the server again.
        isGetConfig = false
        if (isFetchConfig.get()) {
            return
        }
        isFetchConfig.set(true)
    }

    internal fun onConfigLoad(config: PangolinAdInfo) {
        Mloger.d("onConfigLoad $config")

        this.config = config
        isGetConfig = true
        // Persisting here lets getConfigSwitch restore this config on the next start.
        SPUtils.put("switch_config", "pangolin_ad_info", JsonUtils.toJsonData(config))
        EventBusUtils.post(EventConfigRefresh(TimeUtils.getServerMillis()))

        EventBusUtils.postSticky(EventRefreshMainTab(config.showDramaTab, config.dramaTabName))

        isFetchConfig.set(false)
    }

    fun loadConfig(result: () -> Unit) {
        // Once a fetch has succeeded, result runs immediately without a request.
        if (isGetConfig) {
            result()
            return
        }
        isFetchConfig.set(true)
        AdApi.getInstance()
            .getAdInfo()
            .subscribeRes(
                { _, _, _ ->
                    isFetchConfig.set(false)
                    // On failure the flag is cleared and result still runs, leaving the previous
                    // config in place.
                    result()
                },
                {
                    // onConfigLoad clears isFetchConfig and sets isGetConfig before result runs.
                    onConfigLoad(it)
                    result()
                }
            )
    }

    fun showPangolinConversationAd(): Boolean {
        return config?.sessionListAd ?: false
    }

    fun showPangolinGroupSessionAd(): Boolean {
        return config?.groupSessionTopAd ?: false
    }

    fun showPangolinExploreAd(): Boolean {
        return config?.explorePageAd ?: false
    }

    fun showPangolinAddFriendAd(): Boolean {
        return config?.addFriendPageAd ?: false
    }


    private fun showSplashAd(): Boolean {
        return config?.openScreenAd ?: false
    }

    fun showFeedAd(): Boolean {
        return config?.openFeedAd ?: false
    }

    private fun showSplashAdInterval(): Int {
        return config?.openScreenAdInterval ?: 0
    }

    private fun showFeedAdInterval(): Int {
        return config?.feedAdInterval ?: 0
    }

    fun continuousCount(): Int? {
        return config?.continuousCount
    }

    fun unlockCount(): Int? {
        return config?.unlockCount
    }

    fun showDramaTab(): Boolean {
        return config?.showDramaTab ?: false
    }

    fun dramaTabTitle(): String {
        return config?.dramaTabName ?: ""
    }

    /**
     * True when splash ads are enabled and either none was ever shown or more than the interval
     * has passed. The interval is multiplied by 1000 to compare with milliseconds, e.g. interval
     * 30 with the last show 20000 ms ago gives 20000 > 30000, so false.
     */
    fun needShowSplashAd(): Boolean {
        if (!showSplashAd()) {
            return false
        }
        val currentShowSplashAdTime = getShowSplashAdTime()
        if (currentShowSplashAdTime == 0L) {
            return true
        }
        val diffTime = TimeUtils.getServerMillis() - currentShowSplashAdTime
        Mloger.d("needShowSplashAd $diffTime ${showSplashAdInterval() * 1000}")
        return diffTime > showSplashAdInterval() * 1000
    }


    /**
     * Same rule as needShowSplashAd, using the feed switch, feed interval and feed show time.
     */
    fun needShowFeedAd(): Boolean {
        if (!showFeedAd()) {
            return false
        }
        val currentShowFeedAdTime = getShowFeedAdTime()
        if (currentShowFeedAdTime == 0L) {
            return true
        }
        val diffTime = TimeUtils.getServerMillis() - currentShowFeedAdTime
        Mloger.d("needShowFeedAd $diffTime ${showFeedAdInterval() * 1000}")
        return diffTime > showFeedAdInterval() * 1000
    }

    fun reportClickDramaTab() {
        // Sends the report and ignores the response.
        AdApi.getInstance().reportDramaClick().subscribeBase { }
    }

}
