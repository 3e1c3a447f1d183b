/*
 * Empty TypeToken subclass capturing the generic type Any? for Gson.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class CreateOrDeleteFriendGroupTypeToken2 : TypeToken<Any?>() {

}
