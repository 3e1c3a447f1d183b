/*
 * Gson TypeToken describing a nullable Int result.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class VipAwardParsedType : TypeToken<Int?>()
