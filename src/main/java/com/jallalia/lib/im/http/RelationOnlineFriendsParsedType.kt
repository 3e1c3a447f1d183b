/*
 * Captures List<OnlineFriend> for parsing decoded text with the api's Gson.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.OnlineFriend

class RelationOnlineFriendsParsedType : TypeToken<List<OnlineFriend>>() {

}
