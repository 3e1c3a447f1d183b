/*
 * TypeToken for Any, used when parsing Base64 or zstd-decoded text.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class SetDecorateStringType : TypeToken<Any>() {

}
