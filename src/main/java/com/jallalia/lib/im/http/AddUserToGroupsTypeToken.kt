/*
 * A Gson TypeToken subclass whose captured generic type is Any.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class AddUserToGroupsTypeToken : TypeToken<Any>()
