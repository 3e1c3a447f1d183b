/*
 * Gson TypeToken for Any, used for plain JSON success payloads.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class SetDecorateJsonType : TypeToken<Any>() {

}
