/*
 * Gson TypeToken subclass that also captures Any as its deserialization type.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class GroupPaySwitchToken2 : TypeToken<Any>()
