/*
 * Gson type token for List<BeanSGMeal>, used when converting a JsonElement directly.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.wallet.pay.bean.BeanSGMeal

class SuperGroupListJsonTypeToken : TypeToken<List<BeanSGMeal>>()
