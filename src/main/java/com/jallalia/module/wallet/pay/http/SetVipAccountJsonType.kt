/*
 * Gson TypeToken for Any, so Gson returns maps, lists or primitives.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class SetVipAccountJsonType : TypeToken<Any>() {

}
