/*
 * Empty TypeToken subclass capturing List<Long> so Gson keeps the element type.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class FriendGroupMemberTypeToken2 : TypeToken<List<Long>>() {

}
