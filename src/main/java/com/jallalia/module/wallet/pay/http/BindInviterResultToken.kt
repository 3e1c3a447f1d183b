/*
 * Gson type token for Int, used when decoded payload text is parsed.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class BindInviterResultToken : TypeToken<Int>()
