/*
 * Gson type token for parsing decoded text into a String.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class SinglePendantParseToken : TypeToken<String>()
