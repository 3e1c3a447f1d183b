package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanSGMeal

/**
 * 【业务】VIP 套餐列表 (解析 JsonElement 数据)
 */
class VipListJsonTypeToken : TypeToken<List<BeanSGMeal>>()
