/*
 * Open TypeToken subclass that lets Gson read stored JSON into a BeanPrivacyPemission through its
 * type.
 */
package com.jallalia.module.setting.provider

import com.google.gson.reflect.TypeToken
import com.jallalia.module.setting.bean.BeanPrivacyPemission

open class PrivacyPermissionTypeToken : TypeToken<BeanPrivacyPemission>() {
}
