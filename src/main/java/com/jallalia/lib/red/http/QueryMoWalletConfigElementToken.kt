/*
 * Gson type token capturing BeanWalletConfig, used when binding a JsonElement reply.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanWalletConfig

class QueryMoWalletConfigElementToken : TypeToken<BeanWalletConfig>()
