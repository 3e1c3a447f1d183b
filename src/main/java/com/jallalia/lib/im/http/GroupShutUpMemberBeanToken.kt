/*
 * Gives Gson the Any type for parsing decoded cmdOP 252 text.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class GroupShutUpMemberBeanToken : TypeToken<Any>() {
}
