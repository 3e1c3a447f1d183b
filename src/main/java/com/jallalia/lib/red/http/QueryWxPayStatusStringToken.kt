/*
 * Gson type token for BeanOrderStatus, applied to text decoded by Base64 or ZstdHelper.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanOrderStatus

class QueryWxPayStatusStringToken : TypeToken<BeanOrderStatus>()
