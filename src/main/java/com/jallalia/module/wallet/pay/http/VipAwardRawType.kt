/*
 * Gson TypeToken for a nullable Int value.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class VipAwardRawType : TypeToken<Int?>()
