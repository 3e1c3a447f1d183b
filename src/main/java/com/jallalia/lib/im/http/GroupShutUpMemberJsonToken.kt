/*
 * Gives Gson the Any type for parsing plain JSON generically.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class GroupShutUpMemberJsonToken : TypeToken<Any>() {
}
