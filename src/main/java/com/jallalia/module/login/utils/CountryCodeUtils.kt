/*
 * Derives a telephone dial code from the SIM card's country. The lookup goes from the SIM's
 * lowercase ISO code, or a default chosen by the international build flag when that code is blank,
 * into a fixed ISO-to-code table. Any code missing from the table falls back to 86.
 */
package com.jallalia.module.login.utils

import android.content.Context
import android.telephony.TelephonyManager
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.cons.SassCons
import com.tencent.mars.xlog.Mloger

object CountryCodeUtils {

    /**
     * 根据SIM卡获取国家ISO代码
     */
    private fun getSimCountryIso(): String {
        // The ISO code is lowercased to match the table's keys, and a null value becomes "".
        val simCountryIso = (BaseApp.instance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso?.lowercase() ?: ""
        Mloger.d("获取SIM卡国家ISO: $simCountryIso")
        return simCountryIso.ifBlank {
            // 如果SIM卡信息不可用，使用默认值
            getDefaultCountryIso()
        }
    }

    /**
     * 根据国家ISO代码获取对应的拨号区号
     */
    private fun getDialCodeByCountryIso(countryIso: String): String {
        // Lowercases again and adds the plus sign, so "JP" gives "+81" and an unlisted code such
        // as "xx" gives "+86".
        return "+${countryIsoToDialCode[countryIso.lowercase()] ?: "86"}"
    }

    /**
     * 获取当前国家的拨号区号（带+号）
     */
    fun getCurrentDialCode(): String {
        return getDialCodeByCountryIso(getSimCountryIso())
    }

    /**
     * No lowercasing is needed here, because getSimCountryIso and the default already return
     * lowercase codes.
     */
    fun getCurrentDialCodeWithoutPlus() = countryIsoToDialCode[getSimCountryIso()] ?: "86"

    /**
     *  获取默认的国家代码
     *  国际版默认为印尼，国内版默认中国
     */
    private fun getDefaultCountryIso(): String {
        return if (SassCons.isInternational()) "id" else "cn"
    }

    // 支持的国家ISO代码到拨号区号的映射表
    private val countryIsoToDialCode = mapOf(
        // 亚洲
        "cn" to "86",   // 中国
        "hk" to "852",  // 香港
        "tw" to "886",  // 台湾
        "jp" to "81",   // 日本
        "kr" to "82",   // 韩国
        "th" to "66",   // 泰国
        "sg" to "65",   // 新加坡
        "my" to "60",   // 马来西亚
        "id" to "62",   // 印度尼西亚
        "ph" to "63",   // 菲律宾
        "vn" to "84",   // 越南
        "in" to "91",   // 印度
        "bd" to "880",  // 孟加拉国
        "pk" to "92",   // 巴基斯坦
        "np" to "977",  // 尼泊尔
        "mm" to "95",   // 缅甸

        // 欧美
        "us" to "1",    // 美国
        "ca" to "1",    // 加拿大
        "mx" to "52",   // 墨西哥
        "gb" to "44",   // 英国
        "de" to "49",   // 德国
        "fr" to "33",   // 法国
        "it" to "39",   // 意大利
        "es" to "34",   // 西班牙
        "ru" to "7",    // 俄罗斯

        // 其他地区
        "au" to "61",   // 澳大利亚
        "nz" to "64",   // 新西兰
        "br" to "55",   // 巴西
        "ar" to "54",   // 阿根廷
        "za" to "27",   // 南非
        "eg" to "20"    // 埃及
    )
}
