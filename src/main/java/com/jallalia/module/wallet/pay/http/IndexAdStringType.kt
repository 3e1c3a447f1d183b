/*
 * Gson TypeToken for Any, applied to the decoded 252 payload string.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class IndexAdStringType : TypeToken<Any>() {

}
