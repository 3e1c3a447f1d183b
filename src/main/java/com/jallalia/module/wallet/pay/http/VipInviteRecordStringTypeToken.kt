/*
 * Gson type token for List<BeanVipInviter>, used on the decoded-text parsing path.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanVipInviter

class VipInviteRecordStringTypeToken : TypeToken<List<BeanVipInviter>>()
