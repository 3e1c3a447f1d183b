/*
 * Type token capturing IMBeanFriend so that Gson deserializes straight into that bean.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanFriend

class RelationSearchParsedType : TypeToken<IMBeanFriend>() {

}
