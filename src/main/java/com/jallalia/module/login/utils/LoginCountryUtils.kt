/*
 * Supplies the phone dial code and phone-number digit limit used by login. Defaults are "62"/13
 * for international builds and "86"/11 otherwise. getCountryInfo first tries the cached country
 * list. If the cache is empty, it fetches the list from CountryApi and caches it. Either way, the
 * requested dial code is matched against the list and the result goes to the callback as a
 * (dialCode, limit) pair. An unmatched code falls back to getRegion.
 */
package com.jallalia.module.login.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.module.setting.bean.BeanCountry
import com.jallalia.module.setting.http.CountryApi

/**
 * 用户国家
 */
object LoginCountryUtils {

    // 获取地区号
    fun getRegion(): String {
        // The dial code depends solely on SassCons.isInternational. For example, an international
        // build yields "62".
        return if (SassCons.isInternational()) {
            "62"
        } else {
            "86"
        }
    }

    // 获取手机号位数
    fun getLimit(): Int {
        return if (SassCons.isInternational()) {
            13
        } else {
            11
        }
    }

    // 根据地区号获取位数
    private fun getRegionLimit(region: String): Int {
        // Every region except "86" gets 13 digits. For example, "62" gives 13 and "1" gives 13.
        return if (region == "86") 11 else 13
    }

    /**
     * 获取国家信息
     */
    fun getCountryInfo(dialCode: String, block: (Pair<String, Int>) -> Unit) {
        val cacheCountryList = CacheHelper.getInstance().getCountryList()
        // If nothing is cached, Gson returns null for a null or empty string, and isNullOrEmpty
        // treats that the same as an empty list.
        val countryList =
            Gson().fromJson<List<BeanCountry>>(cacheCountryList,
                object : TypeToken<List<BeanCountry>>() {}.type)
        if (!countryList.isNullOrEmpty()) {
            // On duplicate regionIds, the first matching entry wins.
            val country = countryList.firstOrNull { it.regionId == dialCode }
            // Both values fall back together. For example, a dialCode of "60" that is not in the
            // list becomes getRegion(), with that region's limit.
            val dialCodeRevert = country?.regionId ?: getRegion()
            val regionId = country?.regionId ?: getRegion()
            val limit = getRegionLimit(regionId)
            block(dialCodeRevert to limit)
            // Returning here skips the network request. On a cache hit the callback runs
            // synchronously; otherwise it runs when the request completes.
            return
        }
        // On request failure, the callback still fires, with the build's default region and limit.
        CountryApi.getInstance().getCountryCode()
            .subscribeRes({ code, tip, _ ->
                block(getRegion() to getLimit())
            }) {
                if (it.isNotEmpty()) {
                    // Caching the non-empty list makes later calls take the cache path.
                    CacheHelper.getInstance().saveCountryList(JsonUtils.toJsonData(it))
                    val country = it.firstOrNull { item -> item.regionId == dialCode }
                    val dialCodeRevert = country?.regionId ?: getRegion()
                    val regionId = country?.regionId ?: getRegion()
                    val limit = getRegionLimit(regionId)
                    block(dialCodeRevert to limit)
                } else {
                    // An empty response gives the same defaults as getLimit, because
                    // getRegionLimit maps "86" to 11 and "62" to 13.
                    block(getRegion() to getRegionLimit(getRegion()))
                }
            }
    }
}
