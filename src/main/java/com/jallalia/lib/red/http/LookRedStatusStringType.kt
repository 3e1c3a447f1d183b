/*
 * Gson TypeToken subclass capturing Int, read after text decoding in LookRedStatusSuccessHandler.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken

class LookRedStatusStringType : TypeToken<Int>()
