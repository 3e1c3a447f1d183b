/*
 * Holds a Gson type token that describes List<JsonElement>.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class SingleNextListToken {

    class StringListToken : TypeToken<List<JsonElement>>()
}
