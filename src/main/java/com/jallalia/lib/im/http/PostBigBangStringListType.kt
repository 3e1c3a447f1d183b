/*
 * Gson type token capturing List<String> for deserializing decoded JSON text.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class PostBigBangStringListType : TypeToken<List<String>>()
