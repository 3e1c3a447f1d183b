/*
 * Gson type token for BeanWalletConfigV2, used to bind a JsonElement reply directly.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanWalletConfigV2

class QueryMoWalletConfigV2ElementToken : TypeToken<BeanWalletConfigV2>()
