/*
 * Gson type token for String, used when reading a JsonElement directly.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class UserTodayExperienceJsonTypeToken : TypeToken<String>()
