/*
 * TypeToken for Any?, given to the api Gson for decoded op 252 payloads.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class SetVipAccountParsedType : TypeToken<Any?>() {

}
