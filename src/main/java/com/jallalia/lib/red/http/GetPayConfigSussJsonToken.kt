/*
 * Captures the nullable BeanUserPaymentMethodData type for Gson when it parses a JsonElement
 * directly.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanUserPaymentMethodData

class GetPayConfigSussJsonToken : TypeToken<BeanUserPaymentMethodData?>()
