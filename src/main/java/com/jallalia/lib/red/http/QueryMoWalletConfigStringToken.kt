/*
 * Gson type token capturing BeanWalletConfig, used when parsing decoded reply text.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanWalletConfig

class QueryMoWalletConfigStringToken : TypeToken<BeanWalletConfig>()
