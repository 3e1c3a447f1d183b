package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanAd

/**
 * 【业务】首页广告 (解析字符串数据)
 */
class IndexAdStringTypeToken : TypeToken<List<BeanAd>>()
