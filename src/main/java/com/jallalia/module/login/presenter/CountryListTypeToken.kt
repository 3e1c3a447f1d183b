/*
 * Captures the generic MutableList<BeanCountry> type so Gson can build country lists.
 */
package com.jallalia.module.login.presenter

import com.google.gson.reflect.TypeToken
import com.jallalia.module.setting.bean.BeanCountry

class CountryListTypeToken : TypeToken<MutableList<BeanCountry>>() {

}
