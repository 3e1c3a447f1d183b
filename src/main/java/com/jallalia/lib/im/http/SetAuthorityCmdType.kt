/*
 * Gson type token capturing Any?, so parsing with it yields untyped values.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class SetAuthorityCmdType : TypeToken<Any?>() {

}
