/*
 * Captures BeanVipInviter as a runtime Type that Gson can deserialize into.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanVipInviter

class GetInviteHomeGsonType : TypeToken<BeanVipInviter>()
