/*
 * Gson type token for List<BeanVipAward>, used on the decoded-text parsing path.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanVipAward

class VipAwardRecordStringTypeToken : TypeToken<List<BeanVipAward>>()
