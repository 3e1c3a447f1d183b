/*
 * Gson type token for Int, used when an undecoded response element is parsed.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class BindInviterElementToken : TypeToken<Int>()
