/*
 * TypeToken for String that Gson uses to read decoded payload text.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken

class SetPayConfigCreditStringToken : TypeToken<String>()
