package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanVipLevelRanking

/**
 * 【业务】世界排行 (解析字符串数据)
 */
class WorldRankingStringTypeToken : TypeToken<BeanVipLevelRanking>()
