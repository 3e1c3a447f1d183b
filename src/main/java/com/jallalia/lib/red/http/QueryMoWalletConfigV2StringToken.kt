/*
 * Gson type token for BeanWalletConfigV2, used to parse decoded reply text.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanWalletConfigV2

class QueryMoWalletConfigV2StringToken : TypeToken<BeanWalletConfigV2>()
