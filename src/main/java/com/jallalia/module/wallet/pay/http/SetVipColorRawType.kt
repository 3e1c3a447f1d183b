/*
 * Any? TypeToken for direct conversion of non-252 replies.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class SetVipColorRawType : TypeToken<Any?>() {

}
