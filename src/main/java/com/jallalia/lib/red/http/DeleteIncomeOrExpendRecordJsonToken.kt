/*
 * Supplies the BeanBase target type that DeleteIncomeOrExpendRecordSuccess uses when a new Gson
 * maps a JsonElement.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class DeleteIncomeOrExpendRecordJsonToken: TypeToken<BeanBase>()
