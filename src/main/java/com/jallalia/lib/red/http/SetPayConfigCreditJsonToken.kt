/*
 * TypeToken for String that Gson uses to read the element directly.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken

class SetPayConfigCreditJsonToken : TypeToken<String>()
