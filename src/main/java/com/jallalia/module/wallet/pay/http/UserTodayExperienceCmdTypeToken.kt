/*
 * Gson type token for String, used on the cmd-252 parse path.
 */
package com.jallalia.module.wallet.pay.http

import com.google.gson.reflect.TypeToken

class UserTodayExperienceCmdTypeToken : TypeToken<String>()
