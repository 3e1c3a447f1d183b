/*
 * Subclassing TypeToken keeps List<BeanSafeClass> readable at runtime for Gson.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.setting.bean.BeanSafeClass

class SafeClassCmdTypeToken : TypeToken<List<BeanSafeClass>>(){

}
