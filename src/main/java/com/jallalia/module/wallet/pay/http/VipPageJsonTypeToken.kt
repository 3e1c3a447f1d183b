package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanVipReceiveNum

/**
 * 【业务】VIP 页面信息 (解析 JsonElement 数据)
 */
class VipPageJsonTypeToken : TypeToken<BeanVipReceiveNum>()
