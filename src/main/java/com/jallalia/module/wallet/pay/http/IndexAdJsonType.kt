/*
 * TypeToken capturing Any, so Gson builds untyped maps, lists or primitives.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class IndexAdJsonType : TypeToken<Any>() {

}
