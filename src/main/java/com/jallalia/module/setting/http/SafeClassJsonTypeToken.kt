/*
 * Names List<BeanSafeClass> for the fresh Gson instance on the non-252 path.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.setting.bean.BeanSafeClass

class SafeClassJsonTypeToken : TypeToken<List<BeanSafeClass>>(){

}
