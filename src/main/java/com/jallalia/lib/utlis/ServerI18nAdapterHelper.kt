/*
 * Maps a fixed set of Chinese server messages to localized string resources: new version, business
 * error, merchant banned, plan expired, and four group-ban reasons. Any other text comes back
 * unchanged.
 */
package com.jallalia.lib.utlis

import com.jallalia.lib.R
import com.jallalia.utlis.extend.string

object ServerI18nAdapterHelper {

    fun adapt(input: String): String {
        var tips = input
        // Matching is exact whole-string equality, so a message with extra spaces or punctuation
        // falls through unchanged.
        when (tips) {
            "有新版本了" ->  tips = string(R.string.base_tip_has_new_version)
            "业务错误，请联系企业管理员" ->  tips = string(R.string.base_tip_business_error)
            "商户已被封禁，无法使用" ->  tips = string(R.string.base_tip_account_banned)
            "套餐已过期，无法使用" ->  tips = string(R.string.base_tip_account_expired)
            "该群因群成员存在赌博行为已被封禁，不能使用" -> tips = string(R.string.groupBanned1)
            "该群因群成员存在欺诈骗钱行为已被封禁，不能使用" -> tips = string(R.string.groupBanned2)
            "该群因群成员发布不适当的信息对群成员造成困扰已被封禁，不能使用" -> tips = string(R.string.groupBanned3)
            "该群因群成员传播谣言信息已被封禁，不能使用" -> tips = string(R.string.groupBanned4)
        }
        return tips
    }
}
