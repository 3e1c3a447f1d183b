/*
 * Same Any target; Gson reads JSON numbers into Double here.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken

class ScreenChangeJsonTypeToken : TypeToken<Any>(){

}
