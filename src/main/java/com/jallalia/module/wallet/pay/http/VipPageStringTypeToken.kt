package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanVipReceiveNum

/**
 * 【业务】VIP 页面信息 (解析字符串数据)
 */
class VipPageStringTypeToken : TypeToken<BeanVipReceiveNum>()
