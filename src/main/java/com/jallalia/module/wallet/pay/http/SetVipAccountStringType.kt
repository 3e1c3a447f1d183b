/*
 * TypeToken capturing Any; Gson parses into its default untyped representation.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class SetVipAccountStringType : TypeToken<Any>() {

}
