/*
 * Gson type token for String, used when decoded payload text is parsed.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class AddVipExperienceResultToken : TypeToken<String>()
