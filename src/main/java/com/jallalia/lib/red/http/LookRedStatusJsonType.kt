/*
 * Gson TypeToken subclass capturing Int, read by the JSON-tree path of
 * LookRedStatusSuccessHandler.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken

class LookRedStatusJsonType : TypeToken<Int>()
