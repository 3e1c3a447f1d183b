/*
 * Gson type token holding List<BeanVipAward>, so the element type survives erasure at runtime.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanVipAward

class VipAwardRecordJsonTypeToken : TypeToken<List<BeanVipAward>>()
