/*
 * Gson TypeToken for BeanBase, used when the response arrives as plain JSON.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class GroupProtectJsonToken : TypeToken<BeanBase>() {
}
