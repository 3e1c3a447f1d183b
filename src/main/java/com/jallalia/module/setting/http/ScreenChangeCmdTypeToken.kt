/*
 * With Any as the target, Gson yields maps, lists, strings, doubles or booleans.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken

class ScreenChangeCmdTypeToken : TypeToken<Any>(){

}
