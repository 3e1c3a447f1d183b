/*
 * Captures the nullable BeanUserPaymentMethodData type for Gson when it parses the decoded text of
 * opcode 252.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanUserPaymentMethodData

class GetPayConfigSussStringToken : TypeToken<BeanUserPaymentMethodData?>()
