/*
 * Holds BeanVipInviter as a reflective Type object for Gson's fromJson calls.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanVipInviter

class GetInviteHomeZstdType : TypeToken<BeanVipInviter>()
