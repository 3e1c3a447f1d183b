/*
 * Records the same BeanBase? type for Gson to use on decoded text.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class DeleteWithdrawRecordStringTypeToken : TypeToken<BeanBase?>() {}
