/*
 * Gson type token whose target type is plain String.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class SinglePendantDirectToken : TypeToken<String>()
