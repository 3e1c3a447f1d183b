/*
 * Gives Gson the same List<BeanBillV2>? type for reading decoded text.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanBillV2

class GetBillListV2StringTypeToken : TypeToken<List<BeanBillV2>?>() {}
