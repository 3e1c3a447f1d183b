/*
 * Supplies the Any? type to Gson for parsing JsonElement payloads.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken

class DisallowMemberOpenRedJsonTypeToken : TypeToken<Any?>() {}
