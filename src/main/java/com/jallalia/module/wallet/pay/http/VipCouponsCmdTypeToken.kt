/*
 * Gson type token for List<BeanCoupon>, used on the cmd-252 decode path.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanCoupon

class VipCouponsCmdTypeToken : TypeToken<List<BeanCoupon>>()
