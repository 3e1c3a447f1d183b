/*
 * Captures List<BeanHistory> as a Gson Type, the same type that VipHistoryCmdTypeToken holds.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanHistory

class VipHistoryJsonTypeToken : TypeToken<List<BeanHistory>>()
