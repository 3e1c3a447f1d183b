/*
 * Gson type token for BeanInviteHome, used when an undecoded response element is parsed.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanInviteHome

class GetInviteHomeElementToken : TypeToken<BeanInviteHome>()
