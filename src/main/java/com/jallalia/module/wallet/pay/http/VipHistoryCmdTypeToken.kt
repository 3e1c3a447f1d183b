/*
 * Captures List<BeanHistory> as a type, so Gson can deserialize it despite type erasure.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanHistory

class VipHistoryCmdTypeToken : TypeToken<List<BeanHistory>>()
