/*
 * Gson type token for BeanOrderStatus, used when binding the JsonElement directly.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanOrderStatus

class QueryWxPayStatusElementToken : TypeToken<BeanOrderStatus>()
