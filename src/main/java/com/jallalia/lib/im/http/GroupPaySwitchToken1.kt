/*
 * Gson TypeToken subclass capturing Any as the target deserialization type.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class GroupPaySwitchToken1 : TypeToken<Any>()
