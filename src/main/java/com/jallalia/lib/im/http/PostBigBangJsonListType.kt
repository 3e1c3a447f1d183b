/*
 * Gson type token capturing List<String> for deserializing JSON string arrays.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class PostBigBangJsonListType : TypeToken<List<String>>()
