/*
 * Token for Any: Gson returns its default maps, lists, numbers or strings.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class RequestFriendStringType : TypeToken<Any>()
