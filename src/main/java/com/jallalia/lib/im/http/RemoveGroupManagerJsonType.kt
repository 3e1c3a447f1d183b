/*
 * Gson type token for Any?, used to parse other replies directly.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class RemoveGroupManagerJsonType : TypeToken<Any?>() {

}
